/*
 * Lists every call log entry that belongs to one contact, chosen by the "cid" extra. onCreate
 * resolves the contact and builds the views. onResume either closes the screen when no contact was
 * found, or binds the header and reloads the entries. Loading gathers the entries of every call
 * log group whose contact id matches, sorts them and gives the list a fresh LogByContactAdapter. A
 * long press remembers the row position in selectedPosition, and the context menu handler acts on
 * that entry. Engine callbacks reload the list or close the screen.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.ImageLoader;
import com.selmerix.util.SystemUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.util.DualSimOption;
import com.selmerix.data.CallLogList;
import com.selmerix.data.CallLogEntry;
import com.selmerix.data.ContactGroup;
import com.selmerix.data.Contact;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.ui.DeleteLogByContactCallback;
import com.selmerix.ui.DeleteLogsCallback;
import com.selmerix.ui.LogByContactAdapter;
import com.selmerix.view.ColorGroupedListView;
import com.selmerix.view.BaseContentAdapter;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogByContactActivity extends ContactActivity {
	
	/**
	 * Defaults to 0 when the "cid" extra is missing.
	 */
	private long contactId;
	/**
	 * These ids match the items added in onCreateContextMenu. Id 1 is the IP-call submenu, whose
	 * items come from CallHelper.buildIpCallMenu and are matched by their R.id values.
	 */
	private static final int CM_CALL = 0;
	private static final int CM_SMS = 2;
	private static final int CM_COPY = 3;
	private static final int CM_DEL = 4;
	
	public Contact contact;
	private TextView emptyHint;
	private BaseContentAdapter logAdapter;
	/**
	 * Holds CallLogEntry objects. loadLogs refills it in place, and the context menu indexes into
	 * it by row position.
	 */
	public List logs = new ArrayList();
	private ColorGroupedListView logList;

	// Collects the views of one call log row.
	public static LogItemHolder createViewHolder(View view) {
		LogItemHolder holder = new LogItemHolder();
		holder.number = (TextView) view.findViewById(R.id.log_contact_number);
		holder.type = (TextView) view.findViewById(R.id.log_contact_type);
		holder.duration = (TextView) view.findViewById(R.id.log_contact_duration);
		holder.time = (TextView) view.findViewById(R.id.log_contact_time);
		holder.callTypeIcon = (ImageView) view.findViewById(R.id.log_contact_calltype);
		holder.extraIcon = (ImageView) view.findViewById(R.id.cg);
		return holder;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		contactId = i.getLongExtra("cid", 0);
		ContactRepository contactEngine = ContactRepository.getInstance(this);
		contact = contactEngine.getContact(contactId);		
		initViews();
		// Must come after initViews, which is where logList is assigned.
		registerForContextMenu(logList);
		
	}
	
	

	@Override
	public void onDestroy() {
		contact = null;
		logAdapter = null;
		logs = null;
		logList = null;
		emptyHint = null;
		super.onDestroy();
	}
	
	private void initViews() {
		setContentView(R.layout.calllog_detail);
		logList = (ColorGroupedListView) findViewById(R.id.log_detail_list);
		emptyHint = (TextView) findViewById(R.id.empty_hint);
		// One skin id gets a 26 px top padding on the list. Every other skin, including the
		// default, gets none.
		if (AccountPrefs.getString(this, PrefKey.SKIN_ID, "selmerix.skin.default").equals("com.selmerix.skin.38")) {
			logList.setPadding(0, 26, 0, 0);
		}
	}
	
	@Override
	public final void onSkinChanged() {
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A failed lookup in onCreate leaves contact null, so the screen closes instead of
		// binding.
		if (contact == null) {
			finish();
		} else {
			bindContactHeader();
			loadLogs();
		}
	}
	
	private void bindContactHeader() {
		boolean showThumbnail = AccountPrefs.getBoolean(this,
				PrefKey.THUMBNAIL_DISPLAYS, true);
		ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
		Bitmap bmp = null;
		if (contact != null) {
			bmp = ImageLoader.getPhoto(this, contact.getPhotoId());
		}
		// Runs even when bmp is null, which clears any earlier image.
		thumbnail.setImageBitmap(bmp);
		TextView displayName = (TextView) findViewById(R.id.displayname);
		TextView number = (TextView) findViewById(R.id.number);
		TextView count = (TextView) findViewById(R.id.count);
		View thumbnailLayout = this.findViewById(R.id.thumbnail_layout);
		View gap = this.findViewById(R.id.gap);

		if (contact.getName() == null) {
			displayName.setText("");
		} else {
			displayName.setText(contact.getName());
		}
		number.setVisibility(View.GONE);
		count.setVisibility(View.GONE);

		// The photo area and gap are shown only when a bitmap loaded and the thumbnail setting,
		// which defaults to true, is on.
		if (bmp != null && showThumbnail) {
			thumbnailLayout.setVisibility(View.VISIBLE);
			gap.setVisibility(View.VISIBLE);
		} else {
			thumbnailLayout.setVisibility(View.GONE);
			gap.setVisibility(View.GONE);
		}
		ImageView ymsState = (ImageView) findViewById(R.id.yms_state);
		ymsState.setImageResource(
				CommonUtils.contactStateDrawable(contact));
	}
	
	private void loadLogs() {
		// Clearing first keeps repeated loads from duplicating entries.
		logs.clear();
		CallLogList callLogs = contactManager.getCallLogs(false);
		for (ContactGroup log : (ArrayList<ContactGroup>) callLogs.getGroups()) {
			// Entries from several groups can match one contact; all of them are merged into one
			// list.
			if (log.getTimestamp() == contactId)
				logs.addAll(log.getRecords());
		}
		if (logs.size() > 0) {
			Collections.sort(logs, NEWEST_FIRST);
			logList.setVisibility(View.VISIBLE);
			emptyHint.setVisibility(View.GONE);
			// A new adapter is built on every load rather than refreshing the old one.
			logAdapter = new LogByContactAdapter(this);
			List adapters = new ArrayList();
			adapters.add(logAdapter);
			logList.setAdapters(adapters);

		} else {
			logList.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);
			String strCount = getString(R.string.log_recent_count);
			// With no entries the list is hidden and the hint shows the recent-count label
			// followed by " 0".
			emptyHint.setText(strCount + " 0");
		}
	}
	
	@Override
	public final void onDataChanged(ContactRepository repository, DataEvent changeEvent) {
		// After contacts reload, the screen closes if the contact no longer exists. New call logs
		// only refresh the list.
		if (changeEvent == DataEvent.LOAD_CONTACTS) {
			Contact c =contactManager.getContact(contactId);
			if (c== null)
				finish();
		} else if (changeEvent == DataEvent.SETUP_CALLLOGS) {
			loadLogs();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.log_contact_detail_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CallHelper.updateIpCallMenu(this, menu);
		// Deleting no ids would delete every call log row, so an empty list offers no delete.
		menu.findItem(R.id.menu_log_clearall).setVisible(!logs.isEmpty());
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_ip_call_17951:
		case R.id.menu_ip_call_12593:
		case R.id.menu_ip_call_buff:
		case R.id.menu_ip_call_manually:
			// All four IP-call items share one call, which passes along the chosen item id.
			CallHelper.smsContactByMenu(contact, this, item.getItemId(), DualSimOption.DCDS_NULL);
			break;
		case R.id.menu_log_clearall:
			// Collects the ids of every entry shown, in list order, for the confirm dialog's
			// listener.
			long[] ids = new long[logs.size()];
			for (int i = 0; i < logs.size(); i++) {
				ids[i] = ((CallLogEntry) logs.get(i)).getRowId();
			}
			CommonUtils.showConfirmDialog(this, R.string.log_delete_confirm,
					new DeleteLogByContactCallback(this, ids));
			break;
		case R.id.menu_call:
			CallHelper.dialContact(contact, this, 1, DualSimOption.DCDS_NULL);
			break;
		case R.id.menu_sms:
			CallHelper.callContactOfType(contact, this, 2);
			break;
		default:
			break;
		}
		// Every item is reported as handled, including ids that no case matches.
		return true;
	}
	
	/**
	 * Row last long-pressed, or -1 before any. It is set in onCreateContextMenu and read in
	 * onContextItemSelected.
	 */
	private int selectedPosition=-1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu is built only for positions inside the current list; other positions get no
		// items.
		if (info.position >= 0 && info.position < logs.size()) {
			logs.get(info.position);
			selectedPosition = info.position;
			menu.setHeaderTitle(R.string.cmenu_log_title);
			menu.add(0, 0, 0, R.string.cmenu_log_call);
			SubMenu sub = menu.addSubMenu(0, 1, 0, R.string.cmenu_log_ipcall);
			CallHelper.buildIpCallMenu(this,sub);
			menu.add(0, 2, 0, R.string.cmenu_log_sms);
			menu.add(0, 3, 0, R.string.cmenu_log_copy);
			menu.add(0, 4, 0, R.string.cmenu_log_del);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Checked again because logs can be reloaded between opening the menu and choosing an
		// item.
		if (selectedPosition < 0 || selectedPosition >= logs.size()) {
			return true;
		}
		CallLogEntry log = (CallLogEntry) logs.get(selectedPosition);
		switch (item.getItemId()) {
		case CM_CALL:
			CallHelper.dialNumber(this, log.getNumber(), DualSimOption.DCDS_NULL);
			return true;
		case R.id.menu_ip_call_17951:
		case R.id.menu_ip_call_12593:
		case R.id.menu_ip_call_buff:
		case R.id.menu_ip_call_manually:
			CallHelper.callNumberWithoutCountryCode(log.getNumber(), this, item.getItemId());
			return true;
		case CM_SMS:
			CallHelper.smsNumber(this, log.getNumber());
			return true;
		case CM_COPY:
			SystemUtils.copyToClipboard(this, log.getNumber());
			CommonUtils.showToast(this, R.string.copy_number_to_clipboard);
			return true;
		case CM_DEL:
			long[] deleteid = new long[1];
			// The single-element array lets the same delete-by-ids path handle one entry.
			deleteid[0] = ((CallLogEntry) logs.get(selectedPosition)).getRowId();
			CommonUtils.showConfirmDialog(this, R.string.log_delete_confirm,
					new DeleteLogsCallback(this, deleteid));
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	public final void onCallLogsChanged(boolean arrived) {
		// Re-reads the contact so the header shows fresh data. The entry list itself is not
		// reloaded here.
		contact = ContactRepository.getInstance(this).getContact(contactId);
		bindContactHeader();
	}
	
	/**
	 * Newest call first.
	 */
	private static final Comparator NEWEST_FIRST = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			return ((CallLogEntry) b).getDate().compareTo(((CallLogEntry) a).getDate());
		}
	};
}
