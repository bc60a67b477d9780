/*
 * Contact cell for the favorites view, showing a photo, a name and call and SMS icons. initViews
 * must run before bind, since bind writes into the image and name views that initViews finds. bind
 * records the contact, checks whether its id appears in ContactEngine's favorites and stores the
 * result in favorite. updateFavorite later passes that flag to ContactEngine along with the id.
 * One click listener, created with this mask, is attached to the root and to each child control.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.engine.ContactEngine;
import com.selmerix.engine.ThumbnailLoader;

import java.util.Iterator;

public class FavoriteMask extends RelativeLayout {

	static void updateFavorite(FavoriteMask mask) {
		// Sends the stored favorite flag for just this contact, as a one-element id array.
		long[] ids = {mask.contact.getId()};
		ContactEngine.getInstance(mask.context).updateFavorites(ids, mask.favorite);
	}

	public FavoriteMask(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	Contact contact;
	Context context;
	private ImageView galleryImage = null;
	TextView galleryName;
	private TextView nameView = null;
	boolean favorite = false;
	

	
	private ImageView favTag;
	private ImageView callIcon;
	private ImageView smsIcon;
	FavoriteListener listener;

	public final void bind(Contact item) {
		contact = item;

		Iterator<Contact> iter = ContactEngine.getInstance(context).getFavorites().iterator();
		
		// true while the contact has not been found among the favorites
		boolean isFav = true;

		while (iter.hasNext()) {
        	Contact obj = iter.next();
			if (obj.getId() == contact.getId()) {
				isFav = false;
                break;
			}
			// Reset on each entry that does not match; only a match followed by break leaves it
			// false, and an empty favorites list leaves it true.
			isFav = true;
		}

		favTag = ((ImageView) findViewById(R.id.fav_tag));
		galleryName = ((TextView) findViewById(R.id.gallery_name));

		if (isFav) {
			favTag.setBackgroundResource(R.drawable.mask_fav_tag);
			favorite = false;
		}else {
			favTag.setBackgroundResource(R.drawable.mask_fav_tag_s);
			favorite = true;
		}
		
		// 8 is GONE: the tag's drawable is chosen, but the tag stays hidden.
		favTag.setVisibility(8);
		favTag.setOnClickListener(clickListener);

		Bitmap bitmap = ThumbnailLoader.loadPhoto(context,
				contact.getPhotoId());
		// A missing photo falls back to a transparent drawable, so the image view does not keep an
		// earlier bitmap.
		if (bitmap == null) {
			galleryImage.setImageResource(R.drawable.transparent);
		} else {
			galleryImage.setImageBitmap(bitmap);
		}
		nameView.setText(contact.getName());
	}

	private OnClickListener clickListener = new FavoriteMaskClickListener(this);

	public final void initViews() {
		this.galleryImage = ((ImageView) findViewById(R.id.gal_img));
		this.galleryImage.setOnClickListener(clickListener);
		this.nameView = ((TextView) findViewById(R.id.gallery_name));
		this.callIcon = ((ImageView) findViewById(R.id.gal_call_img));
		this.callIcon.setOnClickListener(clickListener);
		this.smsIcon = ((ImageView) findViewById(R.id.gal_sms_img));
		this.smsIcon.setOnClickListener(clickListener);
		setOnClickListener(clickListener);
	}

	public final void setListener(FavoriteListener listener) {
		this.listener = listener;
	}
}
