package com.selmerix.ui.activity;

import android.content.res.Resources;
import android.provider.ContactsContract.CommonDataKinds.Event;

/** Dates; a new item is a birthday set to today, in the yyyy-mm-dd form the picker reads. */
final class EventSection extends Section {
	EventSection(ContactEditActivity activity, String title, int type) {
		super(activity, title, type);
	}

	@Override
	FieldItem createItem(Resources res) {
		return new FieldItem(defaultType(), labelFor(defaultType()),
				new java.sql.Date(System.currentTimeMillis()).toString(), null);
	}

	@Override
	int defaultType() {
		return Event.TYPE_BIRTHDAY;
	}

	@Override
	String labelFor(int subtype) {
		return activity.getString(Event.getTypeResource(Integer.valueOf(subtype)));
	}

	@Override
	int[] subtypes() {
		return new int[] { Event.TYPE_BIRTHDAY, Event.TYPE_ANNIVERSARY, Event.TYPE_OTHER };
	}
}
