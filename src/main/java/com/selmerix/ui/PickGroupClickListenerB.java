/*
 * Each click passes the position fixed when this listener was built to toggleItem on activity2;
 * the contact must not be null, since getId runs on it first.
 */
package com.selmerix.ui;

import android.view.View;

import com.selmerix.data.Contact;

final class PickGroupClickListenerB implements View.OnClickListener {

	private SmsPickGroupAdapter adapter;
	private int position;
	private Contact contact;
	
	PickGroupClickListenerB(SmsPickGroupAdapter a, int i, Contact c)
	{
		adapter = a;
		position = i;
		contact = c;
	}
	
	@Override
	public final void onClick(View view)
	{
        SmsPickGroupActivity pickActivity = adapter.activity2;
        int index = position;
        contact.getId();
        pickActivity.toggleItem(index);
	}
}
