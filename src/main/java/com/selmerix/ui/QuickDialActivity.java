/*
 * Shows nine quick-dial slots in a grid and lets the user assign, type or clear a number for each.
 * Each slot's number is kept in AccountPrefs under one of quickDialKeys, and quickDialPhotos holds
 * the matching ContactPhoto per slot, null when the slot is unset. onCreate reads all nine keys.
 * showOptionsDialog records the tapped slot in selectedIndex, and a contact picked through
 * onActivityResult is stored with setQuickDial, which writes the preference and pushes the list to
 * the adapter.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactLookup;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PrefKey;
import com.selmerix.media.image.avatar.AvatarLoader;

import java.util.ArrayList;

public class QuickDialActivity extends BaseActivity {
	/**
	 * Grid slot i uses key i, so this order fixes which preference each cell reads and writes.
	 */
	public static final PrefKey[] quickDialKeys = new PrefKey[] {
			PrefKey.QUICK_DIAL_1, PrefKey.QUICK_DIAL_2, PrefKey.QUICK_DIAL_3,
			PrefKey.QUICK_DIAL_4, PrefKey.QUICK_DIAL_5, PrefKey.QUICK_DIAL_6,
			PrefKey.QUICK_DIAL_7, PrefKey.QUICK_DIAL_8, PrefKey.QUICK_DIAL_9 };
	Bitmap defaultAvatar;
	Bitmap defaultThumb;
	View.OnClickListener clickListener = new QuickDialClickListener(this);
	private QuickDialAdapter adapter;
	private GridView gridView;
	String noSetText;
	ArrayList quickDialPhotos = new ArrayList();
	/**
	 * Slot last opened by showOptionsDialog; -1 until then.
	 */
	int selectedIndex = -1;

	/**
	 * An empty or null phone gives null, which marks an unset slot. A number that resolves to a
	 * contact id above 0 takes that contact's display name and photo id. Otherwise the number
	 * itself is used as the name, with photo id 0.
	 */
	private ContactPhoto toContactPhoto(String phone) {
		ContactPhoto photo = null;
		ContactRepository repo = ContactRepository.getInstance(this);
		if (!TextUtils.isEmpty(phone)) {
			long contactId = ContactLookup.find(phone).getContactId();
			if (contactId > 0) {
				Contact c = repo.getContact(contactId);
				photo = new ContactPhoto(c.getDisplayName(), c.getPhotoId());
			} else
				photo = new ContactPhoto(phone, 0L);
		}
		return photo;
	}

	final void setQuickDial(int index, ContactPhoto photo, String phone) {
		quickDialPhotos.set(index, photo);
		// The key comes from selectedIndex, not index, so showOptionsDialog must have set the slot
		// before this runs.
		AccountPrefs.putString(this, quickDialKeys[selectedIndex], phone);
		refresh();
	}

	final void refresh() {
		adapter.setItems(quickDialPhotos);
	}

	// Offers picking from contacts, typing a number and, when the slot is set, clearing it
	static void showOptionsDialog(QuickDialActivity activity, int index) {
		activity.selectedIndex = index;
		ContactPhoto photo = (ContactPhoto) activity.quickDialPhotos.get(index);
		String pickText = activity.getString(R.string.pick_from_contact);
		String inputText = activity.getString(R.string.ipcall_input);
		String clearText = activity.getString(R.string.clear_quick_dial);
		ArrayList options = new ArrayList();
		options.add(pickText);
		options.add(inputText);
		// Clear is offered only for a set slot, so the dialog has two or three entries and the
		// position handed to QuickDialOptionListener depends on that.
		if (photo != null)
			options.add(clearText);
		String labels[] = new String[options.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = (String) options.get(i);
		new AlertDialog.Builder(activity).setTitle(R.string.dialog_title)
				.setItems(labels, new QuickDialOptionListener(activity, activity)).create().show();
	}

	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		if (resCode == RESULT_OK && reqCode == 0) {
			long ids[] = data.getLongArrayExtra("sel");
			// Only the first id of the picked contacts is used.
			if (ids != null && ids.length > 0) {
				ContactRepository repo = ContactRepository.getInstance(this);
				Contact contact = repo.getContact(ids[0]);
				ArrayList plist = contact.getPhones();
				// A single number is stored at once. With several numbers the user picks one from
				// a dialog, and QuickDialContactListener gets the contact and the numbers array so
				// it can map the chosen position.
				if (plist.size() == 1)
					setQuickDial(selectedIndex,
							new ContactPhoto(contact.getName(), contact.getPhotoId()),
							((PhoneEntry) plist.get(0)).getNumber());
				else {
					String numbers[] = new String[plist.size()];
					for (int i = 0; i < numbers.length; i++)
						numbers[i] = ((PhoneEntry) plist.get(i)).getNumber();
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.selectnumber)
							.setItems(numbers, new QuickDialContactListener(this, contact, numbers))
							.create();
					dialog.show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.quick_dial);
		adapter = new QuickDialAdapter(this, this, quickDialPhotos);
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setAdapter(adapter);
		noSetText = getString(R.string.no_set);
		defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.fav_thumbnail);
		defaultAvatar = AvatarLoader.loadAvatar(this, 111);
		setTitle(R.string.quick_dial);
		// The list is cleared first so it ends with exactly nine entries in key order, with index
		// i matching quickDialKeys[i].
		quickDialPhotos.clear();
		PrefKey keys[] = quickDialKeys;
		for (PrefKey k : keys) {
			String value = AccountPrefs.getString(this, k, "");
			ContactPhoto photo = toContactPhoto(value);
			quickDialPhotos.add(photo);
		}
	}
}
