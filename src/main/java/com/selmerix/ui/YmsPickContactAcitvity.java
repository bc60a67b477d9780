/*
 * Lets the user pick YMS contacts to add to a group and returns their YMS uids. loadSampleItems
 * flattens every contact that has YMS accounts into two parallel lists: contacts holds one
 * ContactInfo per account and items holds its label, so one index in checkedStates points
 * into both. OK returns the checked uids as the "selection" extra with RESULT_OK, and cancel
 * finishes with no result.
 */
package com.selmerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.Contact;
import com.selmerix.util.ContactFilter;
import com.selmerix.view.IconBar;
import com.selmerix.yms.model.ContactInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YmsPickContactAcitvity extends SimpleSelectorActivity implements View.OnClickListener {

	private List contacts = new ArrayList();
	private IconBar buttonBar;
	/**
	 * Walks checkedStates by index and reads contacts at the same index, so the two must line up.
	 * The values returned are YMS uids, which the server takes as group members.
	 */
	private ArrayList getSelectedIds() {
		ArrayList ids = new ArrayList();
		for (int i = 0; i < checkedStates.size(); i++) {
			Boolean b = (Boolean) checkedStates.get(i);
			if (b) {
				ContactInfo info = (ContactInfo) contacts.get(i);
				ids.add(info.getUid());
			}
		}
		return ids;
	}
	@Override
	protected final void hideTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.menu_yms_group_add_member);
	}

	@Override
	public final void onDataChanged(ContactRepository data, DataEvent evt) {

	}

	/**
	 * Contacts are sorted before flattening, so a contact with two YMS accounts gives two adjacent
	 * rows such as "X 123" and "X 456". Contacts without YMS accounts are skipped. Both lists are
	 * cleared first, so a second call does not append duplicates.
	 */
	@Override
	protected final void loadSampleItems() {
		int[] icons = { 45, 46 };
		int[] ids = { R.id.fb_ok, R.id.fb_cancel };
		buttonBar = new IconBar(this, this, icons, ids);
		buttonBar.attachTo((ViewGroup) findViewById(R.id.root_layout));
		ContactRepository contactManager = ContactRepository.getInstance(this);
		List loaded = contactManager.getContacts(false);
		ContactFilter.sortContacts(loaded, 1);

		contacts.clear();
		items.clear();
		
		Iterator iter = loaded.iterator();
		while (iter.hasNext()) {
			Contact contact = (Contact) iter.next();
			if (!contact.hasYmsContacts())
				continue;

			ArrayList<ContactInfo> ymses = (ArrayList<ContactInfo>) contact.getYmsContacts();
			for (ContactInfo info : ymses) {
				contacts.add(info);
				String display = contact.getDisplayName() + " " + info.getPhone();
				items.add(display);
			}
		}
		adapter.setItems(items);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fb_ok) {
			Intent intent = new Intent();
			intent.putExtra("selection", getSelectedIds());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.fb_cancel) {
			finish();
		}
	}

}
