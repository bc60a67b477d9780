/*
 * Shows a checkable list and reports selection changes to a callback. checkedStates holds one
 * Boolean per entry of items. toggle, selectAll and deselectAll change it, redraw the adapter and
 * call actionCallback.onRefresh. onCreate sets up the list, fills it with placeholder items and
 * then the states, so initCheckedStates depends on items being loaded already. The activity
 * listens to ContactRepository from onResume until onStop.
 */
package com.selmerix.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.contacts.ContactListener;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.sms.SmsDialogManager;
import com.selmerix.sms.SmsNotifyManager;

import java.util.ArrayList;
import java.util.TreeSet;

public class SimpleSelectorActivity extends BaseActivity implements ContactListener {
	protected ArrayList checkedStates;
	protected ArrayList items;
	protected ActionCallback actionCallback;
	protected SimpleSelectorAdapter adapter;
	protected ListView listView;
	protected ContactRepository repository;

	public SimpleSelectorActivity() {
		items = new ArrayList();
		checkedStates = new ArrayList();
	}

	protected void hideTitleBar() {
		View v = findViewById(R.id.title_layout);
		v.setVisibility(View.GONE);
	}

	protected final void toggle(int position) {
		// position must be within checkedStates, which initCheckedStates sized to match items.
		boolean state = ((Boolean) checkedStates.get(position)).booleanValue();
		checkedStates.set(position, Boolean.valueOf(!state));
		adapter.notifyDataSetChanged();
		if (actionCallback != null)
			actionCallback.onRefresh();
	}

	@Override
	public final void applyOrientation(Configuration config) {
		// An open hard keyboard requests landscape (0), otherwise portrait (1). The request is
		// made only when the current orientation differs; for example, an open keyboard while in
		// portrait calls setRequestedOrientation(0).
		int current = 1;
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
			current = 0;
		if (config.orientation != (current == 0 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT))
			setRequestedOrientation(current);
	}

	public void onDataChanged(ContactRepository contactrepository, DataEvent dataevent) {
	}

	protected void loadSampleItems() {
		// Twenty placeholder entries, "item 0" to "item 19".
		for (int i = 0; i < 20; i++)
			items.add("item " + i);
	}

	protected void initCheckedStates() {
		// Appends one unchecked state per item. It adds rather than resets, so it runs once, after
		// the items are loaded.
		for (int i = 0; i < items.size(); i++)
			checkedStates.add(Boolean.valueOf(false));
	}

	protected void setupList() {
		listView = findListView();
		listView.setCacheColorHint(0);
		listView.setItemsCanFocus(true);
		adapter = new SimpleSelectorAdapter(this, this, R.layout.simple_select_list_entry, items);
		listView.setAdapter(adapter);
	}

	protected final ListView findListView() {
		// Reuses the cached list once setupList has stored it.
		return listView != null ? listView : (ListView) findViewById(R.id.list);
	}

	public final void selectAll() {
		for (int i = 0; i < checkedStates.size(); i++)
			checkedStates.set(i, Boolean.valueOf(true));
		adapter.notifyDataSetChanged();
		if (actionCallback != null)
			actionCallback.onRefresh();
	}

	public final void deselectAll() {
		for (int i = 0; i < checkedStates.size(); i++)
			checkedStates.set(i, Boolean.valueOf(false));
		adapter.notifyDataSetChanged();
		if (actionCallback != null)
			actionCallback.onRefresh();
	}

	protected TreeSet createSelectionSet() {
		// Subclasses can override this to supply another set; here it is a new empty TreeSet.
		return new TreeSet();
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		applyOrientation(config);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		// getParent() is null when the activity is not embedded, and the cast keeps null, which
		// the null checks on actionCallback cover. A non-null parent must be an
		// SmsPickMainActivity.
		actionCallback = (SmsPickMainActivity) getParent();
		repository = ContactRepository.getInstance((Context) this);
		hideTitleBar();
		setupList();
		loadSampleItems();
		initCheckedStates();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		SmsDialogManager.setEnabled(true);
		applyOrientation(getResources().getConfiguration());
		// The listener is added on every resume and removed in onStop.
		repository.addListener(this);
		if (actionCallback != null)
			actionCallback.onRefresh();
		// Same check as in SmsBaseActivity: a launch from SmsNotifyManager acknowledges it, and
		// any exception is printed and ignored.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String comp = bundle.getString("compname");
				if (comp != null && comp.equals("SmsNotifyManager")) {
					SmsNotifyManager notifyManager = SmsNotifyManager.getInstance(this);
					notifyManager.acknowledge();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onStop() {
		if (repository != null)
			repository.removeListener(this);
		super.onStop();
	}
}
