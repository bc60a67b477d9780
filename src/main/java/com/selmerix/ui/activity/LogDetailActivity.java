/*
 * Shows the entries of one call log group under a header, with a bottom button bar. The group
 * comes from the extras: by "name" through findGroupIndex, or otherwise by the "group" index
 * together with a "type" filter. onResume rebuilds the views, then loadDetails finds the group
 * again in the current call logs by key and number, keeps only one call type if a filter is set,
 * and gives the list a LogDetailAdapter. The activity registers with ContactRepository in onCreate and
 * unregisters in onDestroy. The menu items and footer buttons act on the number of the group's
 * latest entry.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.ImageLoader;
import com.selmerix.util.SystemUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.util.AppUtils;
import com.selmerix.data.CallLogList;
import com.selmerix.data.CallLogEntry;
import com.selmerix.data.ContactGroup;
import com.selmerix.data.Contact;
import com.selmerix.data.PhoneLocator;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.ui.LogDetailAdapter;
import com.selmerix.ui.LogDetailDeleteCallback;
import com.selmerix.view.IconBar;
import com.selmerix.view.ColorGroupedListView;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LogDetailActivity extends ContactActivity implements View.OnClickListener {
	private Contact contact;
	/**
	 * Number of the group when the screen opened. onContactChanged compares against it to tell
	 * whether the same index now holds a different number.
	 */
	private String number;
	/**
	 * 0 keeps all entries; 1, 2 or 3 keep only entries whose getType equals it. It stays 0
	 * when the "name" extra is present.
	 */
	private int filterType;
	/**
	 * Replaced in loadDetails by the filtered group, so the header count reflects the filter.
	 */
	public ContactGroup callLog;
	private LogDetailAdapter detailAdapter;
	private ColorGroupedListView detailList;

	private IconBar footBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ContactRepository contactEngine  = ContactRepository.getInstance(this);
		contactEngine.addListener(this);
		CallLogList callLogs = contactEngine.getCallLogs(false);
		// Checked only when assertions are enabled.
		assert callLogs != null;
		
		int group = 0;
		Bundle extras = getIntent().getExtras();
		if (extras.getString("name") != null) {
			group = findGroupIndex(callLogs, extras
					.getString("name"));
		} else {
			group = extras.getInt("group");
			filterType = extras.getInt("type");
		}
		callLog = callLogs.getGroup(group);
		// When no group is found, number and contact stay null.
		if (callLog != null) {
			number = callLog.getPhone();
			contact = contactEngine.getContact(callLog.getTimestamp());
		}
	}

	private void initViews() {
		setContentView(R.layout.calllog_detail);
		detailList = (ColorGroupedListView) findViewById(R.id.log_detail_list);
		if (AccountPrefs.getString(this, PrefKey.SKIN_ID, "selmerix.skin.default").equals("com.selmerix.skin.38")) {
			detailList.setPadding(0, 26, 0, 0);
		}
		LinearLayout ll = (LinearLayout)findViewById(R.id.ld_layout);
		// Removes the footer bar from an earlier call before a new one is attached, so repeated
		// calls from onResume, recreateViews and onContactChanged each leave a single bar.
		ll.removeView(footBar);
		
		// A known contact gets call, view-contact and sms buttons. An unknown number gets call,
		// new-contact and sms.
		if (contact != null) {
			int[] countEnables = {78, 82, 80};

			footBar = new IconBar(this, this, countEnables,
					new int[]{R.id.fb_call, R.id.fb_view_contact, R.id.fb_sms});
			footBar.attachTo((LinearLayout)findViewById(R.id.ld_layout));
		} else {
			int[] countEnables = {78, 75, 80};

			footBar = new IconBar(this, this, countEnables,
					new int[]{R.id.fb_call, R.id.fb_contact_new, R.id.fb_sms});
			footBar.attachTo((LinearLayout)findViewById(R.id.ld_layout));
		}
		bindHeader();
	}
	
	@Override
	public final void onSkinChanged() {
		initViews();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void bindHeader() {
		boolean showThumbnail = AccountPrefs.getBoolean(this,
				PrefKey.THUMBNAIL_DISPLAYS, true);
		ImageView yms_state = (ImageView) findViewById(R.id.yms_state); 
		
		if (callLog != null) {
			// Only a known contact has a YMS state to show.
			if (contact != null) {
				yms_state.setImageResource(CommonUtils.contactStateDrawable(contact));
			} else {
				yms_state.setVisibility(View.GONE);
			}
			ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
			Bitmap bmp = null;
			if (contact != null) {
				bmp = ImageLoader.getPhoto(this, contact.getPhotoId());
			}
			View thumbnailLayout = this.findViewById(R.id.thumbnail_layout);
			View gap = this.findViewById(R.id.gap);
			TextView displayName = (TextView) findViewById(R.id.displayname);
			TextView number = (TextView) findViewById(R.id.number);

			if (bmp != null && showThumbnail) {
				thumbnailLayout.setVisibility(View.VISIBLE);
				thumbnail.setImageBitmap(bmp);
				gap.setVisibility(View.VISIBLE);
			} else {
				thumbnailLayout.setVisibility(View.GONE);
				gap.setVisibility(View.GONE);
			}
			// A known contact shows its name over the number. An unknown number shows the number
			// as the name and, unless the display mode is 2, its location text below.
			if (contact != null) {
				displayName.setText(contact.getName());
				number.setText(callLog.getPhone());
			} else {
				displayName.setText(callLog.getPhone());
				if(PhoneLocator.readLocationMode(this)!=2){
					number.setText(PhoneLocator.lookupNumberLocation(this, callLog.getPhone()));
				}
			}
			TextView count = (TextView) findViewById(R.id.count);
			// Example: a group of three entries shows "(3)".
			count.setText("(" + callLog.getRecords().size() + ")");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViews();
		loadDetails();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.log_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem add = menu.findItem(R.id.menu_add_new_contact);
		MenuItem check = menu.findItem(R.id.menu_check_detail);
		// A number with no contact can only be added as a new contact. A known one can only open
		// the contact's details.
		boolean isStrangeNumber = (contact == null ? true : false);
		add.setVisible(isStrangeNumber);
		check.setVisible(!isStrangeNumber);
		CallHelper.updateIpCallMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_ip_call_17951:
		case R.id.menu_ip_call_12593:
		case R.id.menu_ip_call_buff:
		case R.id.menu_ip_call_manually:
			CallHelper.callNumberWithoutCountryCode(callLog.getFirst().getNumber(), this, item.getItemId());
			break;
		case R.id.menu_delete:
			CommonUtils.showConfirmDialog(this, R.string.log_delete_confirm,
					new LogDetailDeleteCallback(this));
			break;
		case R.id.menu_add_new_contact:
			AppUtils.addNewContact(this, callLog.getFirst().getNumber());
			break;
		case R.id.menu_check_detail:
			AppUtils.openContactDetail(this, callLog.getTimestamp());
			break;
		case R.id.menu_copy_number:
			SystemUtils.copyToClipboard(this, callLog.getFirst().getNumber());
			CommonUtils.showToast(this, R.string.copy_number_to_clipboard);
			break;
		}
		return true;
	}

	@Override
	public final void onDataChanged(ContactRepository repository, DataEvent changeEvent) {
		if (changeEvent == DataEvent.SETUP_CALLLOGS) {
			CallLogList callLogs = contactManager.getCallLogs(false);
			assert callLogs != null;
			int group = 0;
			Bundle extras = getIntent().getExtras();
			// Resolves the group again the same way onCreate does, because the call logs were
			// rebuilt.
			if (extras.getString("name") != null) {
				group = findGroupIndex(callLogs, extras.getString("name"));
			} else {
				group = extras.getInt("group");
				filterType = extras.getInt("type");
			}
			callLog = callLogs.getGroup(group);
			// Example: if a new call moved a different number into group index 2, the numbers
			// differ and the screen backs out.
			if (callLog == null || !callLog.getPhone().equals(number)) {
				onBackPressed();
			} else {
				if (callLog != null) {
					contact = contactManager.getContact(callLog.getTimestamp());
				}
				initViews();
				loadDetails();
			}
		}
	}

	/**
	 * A group holding only this entry, built the way the call log list builds its groups.
	 */
	private static ContactGroup newGroup(CallLogEntry log) {
		CallLogList list = new CallLogList();
		list.addRecord(log);
		return list.getGroup(0);
	}

	/**
	 * Index of the first group whose label (the name of its latest call, or its number) or number
	 * equals name, as a recent caller is named by its number; -1 when none does.
	 */
	private static int findGroupIndex(CallLogList callLogs, String name) {
		List groups = callLogs.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			ContactGroup group = (ContactGroup) groups.get(i);
			if (name.equals(group.getLabel()) || name.equals(group.getPhone())) {
				return i;
			}
		}
		return -1;
	}

	private void loadDetails() {
		// Nothing happens until ContactActivity has provided the repository.
		if (contactManager == null) {
			return;
		}
		// A number no longer in the call log, such as one cleared since, has no calls to show.
		if (callLog == null) {
			finish();
			return;
		}
		
		CallLogList callLogs = contactManager.getCallLogs(false);
		// Looks the group up by its key and number rather than by index, so it is still found if
		// its position changed.
		ContactGroup tempLog = 
				callLogs.findGroup(callLog.getDate(),callLog.getPhone());
		
		// If the group is gone, callLog and the list are left as they were.
		if (tempLog != null) {
		ContactGroup newCallLog = null;
		// The three filter loops differ only in the call type they compare.
		if (filterType != 0) {
			if (filterType == 1) {
				for (CallLogEntry log : (ArrayList<CallLogEntry>) tempLog.getRecords()) {
					if (log.getType() == CallLog.Calls.INCOMING_TYPE) {
						if (newCallLog == null)
							newCallLog = newGroup(log);
						else
							newCallLog.getRecords().add(log);
					}
				}
			} else if (filterType == 2) {
				for (CallLogEntry log : (ArrayList<CallLogEntry>) tempLog.getRecords()) {
					if (log.getType() == CallLog.Calls.OUTGOING_TYPE) {
						if (newCallLog == null)
							newCallLog = newGroup(
									log);
						else
							newCallLog.getRecords().add(log);
					}
				}
			} else if (filterType == 3) {
				for (CallLogEntry log : (ArrayList<CallLogEntry>) tempLog.getRecords()) {
					if (log.getType() == CallLog.Calls.MISSED_TYPE) {
						if (newCallLog == null)
							newCallLog = newGroup(log);
						else
							newCallLog.getRecords().add(log);
					}
				}
			}
			// Example: filter 2 on entries of types 1, 2 and 2 builds a group of the two type-2
			// entries and copies over the contact id and info. If no entry matches, the whole
			// unfiltered group is used instead.
			if (newCallLog != null) {
				newCallLog.setTimestamp(tempLog.getTimestamp());
				newCallLog
						.setDisplayName(tempLog.getDisplayName());
			} else {
				newCallLog = tempLog;}
		} else {
			newCallLog = tempLog;
		}
		
		

		if (newCallLog == null) {
			finish();
		} else {
			callLog = newCallLog;
			bindHeader();
			detailAdapter = new LogDetailAdapter(this);
			List adapters = new ArrayList();
			adapters.add(detailAdapter);
			detailList.setAdapters(adapters);
		}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The new-contact and view-contact buttons exist only in their matching initViews branch,
		// so view-contact always has a non-null contact.
		case R.id.fb_contact_new:
			AppUtils.addNewContact(this, callLog.getFirst().getNumber());
			break;
		case R.id.fb_call:
			CallHelper.callNumber(this, callLog.getFirst().getNumber());
			break;
		case R.id.fb_sms:
			CallHelper.smsNumber(this, callLog.getFirst().getNumber());
			break;
		case R.id.fb_view_contact:
			AppUtils.openContactDetail(this, contact.getId());
			break;
		}
	}

	public final void onCallLogsChanged(boolean arrived) {
		loadDetails();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 29 with RESULT_OK, the latest number is added to the first contact id in the
		// "sel" extra. A missing or empty selection does nothing.
		if (resultCode == RESULT_OK && requestCode == 29) {
			long[] sel = data.getLongArrayExtra("sel");
			if (sel != null && sel.length > 0) {
				String number = callLog.getFirst().getNumber();
				AppUtils.addNumberToContact(this, sel[0], number);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener that onCreate registered, so the engine stops calling this
		// activity.
		ContactRepository.getInstance(this).removeListener(this);
		callLog = null;
		detailAdapter = null;
		detailList = null;
		footBar = null;
		super.onDestroy();
	}
}
