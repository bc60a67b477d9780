/*
 * Binds Contact items into list rows that use a three-view holder. ItemAdapter inflates or reuses
 * the row, and bindView casts the item and passes it to bindContact. bindContact fills the name
 * and state icon and hands the thumbnail to the inherited asynchronous image loading.
 */
package com.selmerix.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.util.CommonUtils;

import java.util.List;

public class ContactListAdapter extends ImageListAdapter {

    public ContactListAdapter(Context context, int layoutRes, List items) {
        // The thumbnail pixel size comes from this dimension resource and is passed on to the
        // image loader.
        super(context, layoutRes, items, R.dimen.image_size_conatct_list);
    }

    @Override
    public final Object createViewHolder(View view) {
        ContactViewHolder holder = new ContactViewHolder();
        holder.stateIcon = (ImageView)view.findViewById(R.id.cl_state);
        holder.thumbnail = (ImageView)view.findViewById(R.id.cl_thumnail);
        holder.nameView = (TextView)view.findViewById(R.id.cl_displayname);
        return holder;
    }

    /**
     * bind the contact to the item view
     */
    public void bindContact(Contact contact, int position, View convertView) {
        // The holder is cached in the row's tag, so findViewById runs only the first time a row is
        // bound.
        ContactViewHolder holder = (ContactViewHolder)this.getViewHolder(convertView, contact);
        // A pending contact shows the contact_mycard string resource instead of its own name.
        if (contact.isPending()) {
            holder.nameView.setText(R.string.contact_mycard);
        } else {
            holder.nameView.setText(contact.getName());
        }
        holder.stateIcon.setImageResource(CommonUtils.contactStateDrawable(contact));
        this.loadImage(holder.thumbnail, contact.getPhotoId());
    }

    @Override
    public void bindView(Object item, int position, View convertView) {
        Contact contact = (Contact)item;
        this.bindContact(contact, position, convertView);
    }

}
