/*
 * Binds favourite entries into grid cells: a FavItem with a contact shows that contact's photo and
 * name, while one with no contact shows the add-new-favourite cell. Views are cached in a holder
 * built by createViewHolder. Loaded photos pass through onImageLoaded, which frames them or falls
 * back to the activity's default photo.
 */
package com.selmerix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.data.Contact;
import com.selmerix.view.ImageListAdapter;

import java.util.List;

public final class FavGridAdapter extends ImageListAdapter {
	
	private FavActivity activity;
	
	public FavGridAdapter(FavActivity activity, Context context, List list)
	{
		super(context, R.layout.fav_item, list, R.dimen.image_size_favorite_list);
		this.activity = activity;
	}
    
	@Override
	public final boolean isEnabled(int position)
	{
		// Rows never take list selection; FavActivity.onTouch, the grid's touch listener, takes the
		// taps.
		return false;
	}
	
	@Override
	public final boolean areAllItemsEnabled()
	{
		return false;
	}
	
	/**
	 * Ids are positions, so an id names a slot rather than a contact and changes whenever the list
	 * order changes.
	 */
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final Object createViewHolder(View view)
	{
		ItemViewHolder holder = new ItemViewHolder();
		holder.iconA = (ImageView)view.findViewById(R.id.fav_thumnail);
		holder.iconB = (ImageView)view.findViewById(R.id.fav_add);
		holder.textView = (TextView)view.findViewById(R.id.fav_name);
		holder.divider = view.findViewById(R.id.img_layout);
		return holder;
	}
	
	@Override
	public final void onImageLoaded(ImageView view, Bitmap bitmap)
	{
		super.onImageLoaded(view, bitmap);
		// A loaded bitmap is framed before display; a null bitmap gets the activity's default
		// photo instead.
		if(bitmap != null)
			view.setImageBitmap(BitmapUtils.frameBitmap(activity, bitmap, 1));
		else
			view.setImageBitmap(activity.defaultPhoto);
	}
	
	@Override
	public final void bindView(Object obj, int position, View view)
	{
		FavItem item = (FavItem)obj;
        ItemViewHolder holder = (ItemViewHolder)getViewHolder(view, item);
        Contact contact = item.contact;
        // A null contact marks the new-favourite cell; each branch hides the other icon so a
        // reused cell never shows both.
        if(contact == null)
        {
        	holder.iconA.setVisibility(View.GONE);
        	holder.iconB.setVisibility(View.VISIBLE);
        	holder.iconB.setImageBitmap(activity.newFavPhoto);
        	
            holder.textView.setText(R.string.new_fav);
        } else
        {
        	holder.iconB.setVisibility(View.GONE);
        	holder.iconA.setVisibility(View.VISIBLE);
            setImage(holder.iconA, contact.getPhotoId(), activity.defaultPhoto);
            holder.textView.setText(contact.getName());
        }
	}
}
