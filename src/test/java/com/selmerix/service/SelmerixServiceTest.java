package com.selmerix.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;

import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.stub.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelmerixServiceTest {

	/** The service starts, registers its observers, and a contacts change reaches the listeners. */
	@Test
	public void contactsChangeReachesListeners() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SystemProviders.install();
		Robolectric.buildService(SelmerixService.class).create();
		final List<DataEvent> events = Collections.synchronizedList(new ArrayList<DataEvent>());
		ContactRepository.getInstance(context).addListener((r, e) -> events.add(e));

		ContentValues v = new ContentValues();
		v.put("aggregation_mode", 3);
		context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v);
		for (int i = 0; i < 250 && !events.contains(DataEvent.LOAD_CONTACTS); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(events.contains(DataEvent.LOAD_CONTACTS));
	}
}
