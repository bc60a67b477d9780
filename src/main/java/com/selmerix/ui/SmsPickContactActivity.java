/*
 * Contacts tab of the SMS recipient picker. It lists the sorted names of contacts that have at
 * least one phone, checks those whose ids the parent activity received, and reports the checked
 * contact ids as a sorted set. A RulerView pinned to the right edge calls onPicked, which jumps
 * the list to the picked position and shows the picked text in a PositionHint overlay. The overlay
 * is enabled on resume and disabled on pause, stop and destroy.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selmerix.util.BitmapUtils;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.Contact;
import com.selmerix.util.ContactFilter;
import com.selmerix.view.PickListener;
import com.selmerix.view.PositionHint;
import com.selmerix.view.RulerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Contacts tab of the SMS picker; list rows, items and checkedStates share one index into contacts.
 */
public class SmsPickContactActivity extends SimpleSelectorActivity implements PickListener {

	protected List contacts = new ArrayList();
	int scrollPosition;
	RulerView rulerView;
	PositionHint progressOverlay;
	private Handler handler = new SmsPickHandler(this);

	/**
	 * Receives picks from rulerView, which registers this activity as its listener in onCreate.
	 */
	@Override
	public final void onPicked(final int searchPos, final String text) {
		scrollPosition = 0;
		progressOverlay.setTextColor(presenter.getSkinResources().getColor(18));
		progressOverlay.show(text);
		// Skips setSelection when the list has no rows.
		if (this.findListView().getCount() > 0) {
			this.findListView().setSelection(searchPos);
		}
	}

	@Override
	public final void onDataChanged(ContactRepository source, DataEvent e){
		
	}	

	@Override
	protected final void loadSampleItems() {
		List list = repository.getContacts(false);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Contact c = (Contact) iter.next();
			// Contacts without phone numbers are left out, so they never get a row.
			if (c.getPhoneCount() > 0) {
				// Appends without clearing, so a second call adds the same contacts again and
				// leaves contacts longer than items.
				contacts.add(c);
			}
		}
		// Sorting happens before names are copied, so items follows the sorted order of contacts
		// that initCheckedStates and createSelectionSet index into.
		ContactFilter.sortContacts(contacts, 1);
		items.clear();
		for (Iterator iter = contacts.iterator(); iter.hasNext();) {
			Contact contact = (Contact) iter.next();
			items.add(contact.getName());
		}
		adapter.setItems(items);
		this.findListView().setOnScrollListener(new SmsPickScrollListener(this));
	}

	@Override
	protected final void initCheckedStates() {
		super.initCheckedStates();
		long[] selectedIds = ((SmsPickMainActivity) getParent())
				.getSelectedIdsFromIntent();
		for (int i = 0; i < items.size(); ++i) {
			boolean checked = false;
			// Stops at the first matching id; a contact whose id is not among selectedIds stays
			// unchecked.
			for (int j = 0; j < selectedIds.length && !checked; ++j) {
				// Index i into items is also used on contacts, which relies on both being filled
				// in the same order by loadItems.
				if (((Contact) contacts.get(i)).getId() == selectedIds[j]) {
					checked = true;
				}
			}
			checkedStates.set(i, checked);
		}
	}

	@Override
	public final TreeSet createSelectionSet() {
		// The TreeSet keeps ids ordered and collapses duplicates, so a contact present twice in
		// contacts is reported once.
		TreeSet set = new TreeSet();
		for (int i = 0; i < checkedStates.size(); ++i) {
			if (((Boolean) checkedStates.get(i)).booleanValue()) {
				// The index into checkedStates is used on contacts directly.
				set.add(((Contact) contacts.get(i)).getId());
			}
		}
		return set;
	}

	@Override
	protected void onCreate(Bundle savedState){
		super.onCreate(savedState);
		rulerView = new RulerView(this);
		ViewGroup root = (ViewGroup)getWindow().getDecorView();
		// The ruler is 40 dp wide and fills the height, is placed on the right edge of the decor
		// view above the list, and sits 1 dp below the top.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BitmapUtils.dpToPx(this,40),
				FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.RIGHT;
		params.topMargin = BitmapUtils.dpToPx(this, 1);
		root.addView(rulerView, params);
		rulerView.setListener(this);
		// Posts message 0 to SmsPickHandler 10 ms later, after onCreate has returned.
		handler.sendEmptyMessageDelayed(0, 10);
        progressOverlay = new PositionHint(this, (ViewGroup)getWindow().getDecorView());
		
		//bottom border
		ViewGroup rowParent = (ViewGroup)getWindow().getDecorView();
		ImageView dummyRow = new ImageView(this);
		dummyRow.setBackgroundDrawable(presenter.getSkinResources().getDrawable(107));				
		FrameLayout.LayoutParams images = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		images.gravity = Gravity.BOTTOM;
		rowParent.addView(dummyRow,images);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		progressOverlay.setEnabled(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On pause the overlay is hidden as well as disabled, so no hint text stays on screen.
		progressOverlay.hide().setEnabled(false);
	}

	@Override
	protected void onResume() {
		// The overlay is enabled before super.onResume runs, so it is already usable during the
		// base resume.
		progressOverlay.setEnabled(true);
		super.onResume();		
	}

	@Override
	protected void onStop() {
		super.onStop();
		progressOverlay.setEnabled(false);
	}
}
