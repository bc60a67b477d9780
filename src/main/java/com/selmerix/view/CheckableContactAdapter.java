/*
 * Binds contact rows that carry a checkbox: each row first gets the base contact binding, then its
 * checkbox is passed with the contact's id to the selection tracker given at construction.
 */
package com.selmerix.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.selmerix.R;
import com.selmerix.data.Contact;

import java.util.List;

public final class CheckableContactAdapter extends ContactListAdapter {
	private SelectionTracker selectionListener;

	public CheckableContactAdapter(Context context,int resouce, List list, SelectionTracker selectionListener) {
		super(context, resouce, list);
		this.selectionListener = selectionListener;
	}

	@Override
	public final void bindContact(Contact contact, int index, View view) {
		super.bindContact(contact, index, view);
		// The row layout must contain cl_checkbox, because the checkbox is looked up again on
		// every bind.
		CheckBox cb = (CheckBox) view.findViewById(R.id.cl_checkbox);
		selectionListener.bindCheckBox(contact.getId(), cb);
	}

	@Override
	public final void bindView(Object object, int index, View view) {
		Contact contact = (Contact) object;
		bindContact(contact, index, view);
	}
}
