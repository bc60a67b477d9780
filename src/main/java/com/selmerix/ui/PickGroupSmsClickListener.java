/*
 * Passes the adapter's activity2, the stored position and the contact's id to
 * SmsPickGroupActivity.toggleGroupExpanded on each click; a null contact throws before that call.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.Contact;

final class PickGroupSmsClickListener implements View.OnClickListener {

	private SmsPickGroupAdapter adapter; 
    private int position;
    private Contact contact;
	
	PickGroupSmsClickListener(SmsPickGroupAdapter adapter, int position, Contact contact)
	{
		this.adapter = adapter;
		this.position = position;
		this.contact = contact;
	}
	
	@Override
	public final void onClick(View view)
	{
		SmsPickGroupActivity.toggleGroupExpanded(adapter.activity2, position, contact.getId());
	}
}
