/*
 * Dial screen that pairs a numeric keypad with two lists: contacts matching the typed digits, and
 * the call log, which is shown only while nothing is typed. Keypad changes come in through the
 * ComposeCallback methods; setText checks for dial codes and then posts to the handler, while
 * refreshList filters contacts and swaps which list is visible. Contacts and favorites are loaded
 * in onResume and on repository events. onCreateContextMenu records the long-pressed call log
 * entry or match position, and onContextItemSelected acts on that record, so menu creation must
 * come first. Actions that leave the screen end with scheduleRefresh.
 */
package com.selmerix.ui;

import static com.selmerix.data.AccountPrefs.getBoolean;
import static com.selmerix.data.AccountPrefs.getInt;
import static com.selmerix.data.PrefKey.DCDS_DEFAULT;
import static com.selmerix.data.PrefKey.KEYBOARD_SOUND;
import static com.selmerix.data.PrefKey.KEYBOARD_VIBRATE;
import static com.selmerix.util.DualSimOption.DCDS_CDMA_ONLY;
import static com.selmerix.util.DualSimOption.DCDS_CDMA_SELECTED;
import static com.selmerix.util.DualSimOption.DCDS_GSM_ONLY;
import static com.selmerix.util.DualSimOption.DCDS_GSM_SELECTED;
import static com.selmerix.util.DualSimOption.DCDS_NULL;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.data.CallLogEntry;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactGroup;
import com.selmerix.data.MatchResult;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.ui.activity.MainActivity;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.ContactFilter;
import com.selmerix.util.DualSimOption;
import com.selmerix.util.SimInfo;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.ComposeCallback;
import com.selmerix.view.ContactMatchAdapter;
import com.selmerix.view.DialCode;
import com.selmerix.view.KeyboardController;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Dial" activity. Contains a simple numeric keypad and a ListView for
 * matching contacts
 */
public final class DialActivity extends ContactActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ComposeCallback {
	/**
	 * Shared empty list given to the dial adapter as its first item set and whenever the typed
	 * number is empty; static, so every instance uses the same list.
	 */
	private static final ArrayList emptyList = new ArrayList();
	/**
	 * Receives message 0 from setText, message 1 from refreshList after 10 ms, and message 2 from
	 * scheduleRefresh after one second; DialHandler decides what each one does.
	 */
	private Handler handler = new DialHandler(this);

	private KeyboardController keyboard;
	private SimInfo simInfo;

	private ListView dialList, callLogList;
	private ContactMatchAdapter dialAdapter;
	private CallLogAdapter callLogAdapter;
	/**
	 * Row of the dial list whose context menu was opened, or INVALID_POSITION (-1) before any;
	 * onContextItemSelected ignores it when it falls outside the adapter's range.
	 */
	private int selectedPosition = AdapterView.INVALID_POSITION;
	/**
	 * Tag of the long-pressed call log row; while it is null, call log menu actions do nothing.
	 */
	private ContactGroup selectedCallLog = null;

	/**
	 * @return The calllog account slot of the call
	 */
	private static int getCallLogSlot(ContactGroup callLog) {
		// A null group maps to 0, which onItemClick reads as "no slot known" and so leaves the SIM
		// state unchanged.
		return callLog != null ? callLog.getKind() : 0;
	}

	/**
	 * Sets the text of the keyboard
	 * 
	 * @param number
	 */
	final void showNumber(String number) {
		// The keyboard is set first so that setText runs the dial-code check and posts the refresh
		// exactly as it would for typed input.
		keyboard.setNumber(number);
		setText(number);
	}

	private void initViews() {
		setContentView(R.layout.dial_list);

		keyboard = new KeyboardController(findViewById(R.id.keyboard), this);
		// SIM state: DCDS_NULL without a secondary SIM; with both radios the DCDS_DEFAULT
		// preference decides (1, also the default, selects GSM, any other value selects CDMA, e.g.
		// 2 gives DCDS_CDMA_SELECTED); with GSM alone it is GSM_ONLY, otherwise CDMA_ONLY.
		DualSimOption sim = DCDS_NULL;
		if (SimInfo.isSecondaryAvailable()) {
			boolean hasGsm = simInfo.getHasGsm();
			boolean hasCdma = simInfo.getHasCdma();
			if (hasGsm && hasCdma) {
				int dcdsDefault = getInt(this, DCDS_DEFAULT, 1);
				sim = (dcdsDefault == 1 ? DCDS_GSM_SELECTED: DCDS_CDMA_SELECTED);
			} else if (hasGsm) {
				sim = DCDS_GSM_ONLY;
			} else {
				sim = DCDS_CDMA_ONLY;
			}

		}
		String dss = "state = " + sim;
		keyboard.setSimState(sim);
		// The editor and the dial list both get context menus; onCreateContextMenu picks the
		// call-log menu whenever the call log list is visible.
		registerForContextMenu(keyboard.getEditor());
		dialList = (ListView) findViewById(R.id.dialList);
		dialList.setCacheColorHint(0);
		dialAdapter = new ContactMatchAdapter(this, presenter,
				R.layout.dial_list_entry, emptyList);
		dialList.setAdapter(dialAdapter);
		dialList.setOnItemClickListener(this);
		dialList.setOnScrollListener(this);
		registerForContextMenu(dialList);

		callLogList = (ListView) findViewById(R.id.calllog_list);
		callLogList.setCacheColorHint(0);
		callLogAdapter = new CallLogAdapter(this, this,
				R.layout.calllog_entry, new ArrayList());
		callLogList.setAdapter(callLogAdapter);
		// The call log adapter handles its own scroll events, while the dial list reports
		// scrolling to this activity.
		callLogList.setOnScrollListener(callLogAdapter);
		callLogList.setOnItemClickListener(new DialLogItemClickListener(this));
	}

	/**
	 * @return Whether the hardware keyboard is currently hidden
	 */
	final boolean isHardKeyboardHidden() {
		return getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
	}

	/**
	 * All contacts loaded from the contact manager.
	 */
	private List contacts;

	/**
	 * Favorite contacts loaded from the contact manager.
	 */
	private List favorites;

	/**
	 * Reloads contacts and favorites, then refreshes the list
	 */
	private void loadContacts() {
		contacts = contactManager.getContacts(false);
		// Favorites are passed to ContactFilter next to the full contact list, and SETUP_CALLLOGS
		// also refreshes them.
		favorites = contactManager.getRecentContacts();
		refreshList();
	}

	/**
	 * Responsible for visibilities of both lists, and refreshing the dial
	 * entries list
	 */
	final void refreshList() {
		String s = keyboard.getNumber();
		// A typed number replaces the matches and hides the call log; an empty one clears the
		// matches and shows the call log again. For example, typing "5" and then deleting it goes
		// back to the call log.
		if (s.length() > 0) {
			ArrayList filterd = ContactFilter.filterConatcts(contacts, favorites, s);
			dialAdapter.setItems(filterd);
			callLogList.setVisibility(View.GONE);
		} else {
			dialAdapter.setItems(emptyList);
			callLogList.setVisibility(View.VISIBLE);
		}
		// Message 1 is posted after every refresh, whichever branch ran.
		handler.sendEmptyMessageDelayed(1, 10);
	}

	/**
	 * Pushes a refresh to our handler after a delay of 1 second
	 */
	private void scheduleRefresh() {
		// Posts message 2 after 1000 ms; callers invoke this after starting a call, an SMS or
		// another screen.
		handler.sendEmptyMessageDelayed(2, 1 * 1000);
	}

	@Override
	public final void applyOrientation(Configuration newConfig) {
		super.applyOrientation(newConfig);

		setHideButtonVisible(true);
		// Orientation 1 is Configuration.ORIENTATION_PORTRAIT, so the soft keypad is shown in
		// portrait and hidden otherwise.
		boolean flag = newConfig.orientation == 1;
		keyboard.setSoftKeyboardVisible(flag);
	}

	@Override
	public final void onDataChanged(ContactRepository repository, DataEvent dataEvent) {
		// LOAD_CONTACTS reloads and refilters; SETUP_CALLLOGS replaces the call log rows and
		// favorites without refiltering; other events are ignored.
		if (dataEvent == DataEvent.LOAD_CONTACTS) {
			loadContacts();
		} else if (dataEvent == DataEvent.SETUP_CALLLOGS) {
			callLogAdapter.setItems(contactManager.getCallLogs(false).getGroups());
			// The recent callers searched by the pad come with the call logs.
			favorites = contactManager.getRecentContacts();
		}
	}

	@Override
	public final void setText(String number) {
		// Only non-empty text with a printable character is checked; when handleDialCode consumes
		// it, message 0 is not posted.
		if (!TextUtils.isEmpty(number) && TextUtils.isGraphic(number)) {
			if (DialCode.handleDialCode(this, number)) {
				return;
			}
		}
		handler.sendEmptyMessage(0);
	}

	@Override
	public final void setTextWithSim(String phone, DualSimOption state) {
		// A non-empty number is dialed on the given SIM; an empty one only fills the keypad with a
		// recent number and never dials.
		if (!TextUtils.isEmpty(phone)) {
			String dss = "state1 = " + state;
			CallHelper.dialNumber(this, phone, state);
			scheduleRefresh();
		} else {
			// The call log keeps the latest CDMA call as its primary record and the latest GSM
			// call as its secondary one.
			if (state == DCDS_GSM_SELECTED) {
				phone = CallLogEntry.getLatestSecondaryNumber();
			} else if (state == DCDS_CDMA_SELECTED) {
				phone = CallLogEntry.getLatestPrimaryNumber();
			} else {
				//Reset to last outcoming number
				List callLogs = contactManager.getCallLogs(false).getGroups();
				int vusim = 0;
				phone = "";
				// Walks the call logs in list order and stops at the first outgoing entry with a
				// non-empty phone. If there is none, phone stays "" and the keyboard is left as it
				// is.
				while (vusim < callLogs.size() && TextUtils.isEmpty(phone)) {
					ContactGroup log = (ContactGroup) callLogs.get(vusim);
					phone = log.getSourceType() == CallLog.Calls.OUTGOING_TYPE ? log.getPhone() : phone;
					vusim++;
				}
			}
			// If no number was found, the keypad keeps its current contents.
			if (!TextUtils.isEmpty(phone)) {
				keyboard.setNumber(phone);
			}
		}
	}

	@Override
	public final void setHideButtonVisible(boolean enabled) {
		keyboard.setHideButtonVisible(enabled);
	}

	@Override
	public final void onSkinChanged() {
		// Rebuilds the layout and then calls onResume directly, so the new views get adapters,
		// preferences and call logs again.
		initViews();
		onResume();
	}

	final void deleteCallLogs() {
		contactManager.deleteCallLogs((long[]) null);
	}

	@Override
	public final void onBackPressed() {
		// The first back press clears a typed number; only with an empty keypad does back reach
		// the parent.
		if (keyboard.getNumber().toString().length() > 0) {
			showNumber("");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// The branch follows call log visibility, i.e. whether the keypad is empty, matching the
		// choice made in onCreateContextMenu.
		int focus = callLogList.getVisibility();
		if (focus == View.VISIBLE) {
			if (selectedCallLog == null) {
				return handled;
			}
			final ContactGroup log = selectedCallLog;
			// The log's timestamp is used as the contact key here and in case 7; a timestamp of 0
			// means no linked contact, which is why case 9 is offered only when it is non-zero.
			final Contact contact = contactManager.getContact(log.getTimestamp());
			int result = item.getItemId();
			switch (result) {
			// Ids 4 to 13 are the items added by the call-log branch of onCreateContextMenu.
			case 4:
				CallHelper.callNumber(this, log.getPhone());
				return handled;

			case 6:
				CallHelper.smsNumber(this, log.getPhone());
				return handled;

			case 9:
				AppUtils.openContact(this, contact);
				return handled;

			case 10:
				AppUtils.insertContact(this, log.getPhone());
				return handled;

			case 13:
				CommonUtils.showConfirmDialog(this, R.string.log_delete_confirm,
						new DialDeleteCallback(this, log));
				return handled;

			case 7:
				AppUtils.sendContactInfo(this, log.getTimestamp());
				return handled;

			case 8:
				SystemUtils.copyToClipboard(this, log.getPhone());
				return handled;

			case R.id.menu_ip_call_17951:
			case R.id.menu_ip_call_12593:
			case R.id.menu_ip_call_buff:
			case R.id.menu_ip_call_manually:
				// The chosen item id is passed on so CallHelper can tell the four IP-call options
				// apart.
				CallHelper.callNumberWithoutCountryCode(log.getPhone(), this, result);
				return handled;

			default:
				return super.onContextItemSelected(item);
			}
		} else if (selectedPosition < 0 || selectedPosition >= dialAdapter.getCount())
			return handled;

		final MatchResult matchResult = (MatchResult) dialAdapter.getItem(selectedPosition);
		final Contact contact = matchResult.mContact;
		int result = item.getItemId();
		switch (result) {
		// Phone choice: a local contact always uses phone 0; otherwise the matched phone index if
		// it is at least 0, else a helper that takes the whole contact.
		case 0:
			if (contact.isLocal()) {
				CallHelper.dialNumber(this, contact.getPhone(0), keyboard.getSimState());
			} else {
				if (matchResult.mPhonePos >= 0) {
					CallHelper.dialNumber(this, contact.getPhone(matchResult.mPhonePos), keyboard.getSimState());
				} else {
					CallHelper.dialContact(contact, this, 1, keyboard.getSimState());
				}
			}
			scheduleRefresh();
			return handled;

		case 2:
			if (contact.isLocal()) {
				CallHelper.smsNumber(this, contact.getPhone(0));
			} else {
				if (matchResult.mPhonePos >= 0) {
					CallHelper.smsNumber(this, contact.getPhone(matchResult.mPhonePos));
				} else {
					CallHelper.callContactOfType(contact, this, 2);
				}
			}
			scheduleRefresh();
			return handled;

		case 3:
			AppUtils.openContact(this, contact);
			scheduleRefresh();
			return handled;

		case R.id.menu_ip_call_17951:
		case R.id.menu_ip_call_12593:
		case R.id.menu_ip_call_buff:
		case R.id.menu_ip_call_manually:

			if (contact.isLocal()) {
				CallHelper.callNumberByMenu(contact.getPhone(0), this, result,
						keyboard.getSimState());
			} else {
				if (matchResult.mPhonePos >= 0) {
					CallHelper.callNumberByMenu(contact.getPhone(matchResult.mPhonePos),
							this, result, keyboard.getSimState());
				} else {
					CallHelper.smsContactByMenu(contact, this, result, keyboard.getSimState());
				}
			}
			scheduleRefresh();
			// Falls through to return handled, the same result as the other cases.
			break;

		default:
			return super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected final void onCreate(Bundle state) {
		super.onCreate(state);
		// initViews reads simInfo, so it must be created before the views.
		simInfo = new SimInfo(this);

		initViews();
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		int focus = callLogList.getVisibility();
		if (focus == View.VISIBLE) {
			// Call log rows carry their ContactGroup as the view tag; a null tag adds no items.
			selectedCallLog = (ContactGroup) view.getTag();
			if (selectedCallLog == null) {
				return;
			}
			final ContactGroup log = selectedCallLog;
			boolean noContact = log.getTimestamp() == 0;
			menu.setHeaderTitle(R.string.cmenu_log_title);
			menu.add(Menu.NONE, 4, 0, R.string.cmenu_log_call);
			SubMenu subMenu = menu.addSubMenu(Menu.NONE, 5, 0,
					R.string.cmenu_log_ipcall);
			CallHelper.buildIpCallMenu(this, subMenu);
			menu.add(Menu.NONE, 6, 0, R.string.cmenu_log_sms);

			// Logs linked to a contact offer send-card and open-contact; unknown numbers offer
			// copy and add-contact instead.
			if (!noContact) {
				menu.add(Menu.NONE, 7, 0,
						R.string.cmenu_cl_send_card);
				menu.add(Menu.NONE, 9, 0,
						R.string.cmenu_log_open_contact);
			} else {
				menu.add(Menu.NONE, 8, 0,
						R.string.cmenu_log_copy);
				menu.add(Menu.NONE, 10, 0,
						R.string.cmenu_log_add_contact);
			}
			menu.add(Menu.NONE, 13, 0, R.string.cmenu_log_del);
		} else if (view == dialList) {
			// The menu info is an AdapterContextMenuInfo only because this branch runs for the
			// dial list view.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			selectedPosition = info.position;
			menu.setHeaderTitle(R.string.cmenu_cl_title);
			// Ids 0 to 3 belong to the dial-list branch; submenu id 1 itself is never handled,
			// only its IP-call children.
			menu.add(Menu.NONE, 0, 0, R.string.cmenu_cl_call);
			SubMenu subMenu = menu.addSubMenu(Menu.NONE, 1, 0,
					R.string.cmenu_cl_ipcall);
			CallHelper.buildIpCallMenu(this, subMenu);
			menu.add(Menu.NONE, 2, 0, R.string.cmenu_cl_sms);

			menu.add(Menu.NONE, 3, 0, R.string.cmenu_log_open_contact);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dial_menu, menu);
		return true;
	}

	//-----------------------------------------------------------------
	//Implements AdapterView.OnItemClickListener
	//-----------------------------------------------------------------
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int pos,
			long id) {
		final MatchResult matchResult = (MatchResult) dialAdapter.getItem(pos);

		// Takes the matched phone when its index is in range, else the first phone, else "", then
		// keeps only the dialable network part. Example: mPhonePos 2 on a contact with two phones
		// falls back to phone 0.
		String phone = PhoneNumberUtils.extractNetworkPortion(matchResult.mPhonePos >= 0
				&& matchResult.mPhonePos < matchResult.getContact().getPhoneCount() ? matchResult
				.getContact().getPhone(matchResult.mPhonePos)
				: matchResult.getContact().getPhoneCount() > 0 ? matchResult
						.getContact().getPhone(0) : "");
		// On a device with both GSM and CDMA, a click only fills the keypad and takes the SIM slot
		// from the first call log group whose label matches; elsewhere the number is dialed at
		// once.
		if (SimInfo.isSecondaryAvailable() && simInfo.getHasCdma() && simInfo.getHasGsm()) {
			keyboard.setNumber(phone);
			// Use the slot of the matching call log entry, if any
			int stateNumberType = getCallLogSlot(null);
			List<ContactGroup> callLogGroup = contactManager.getCallLogs(false).getGroups();
			for (ContactGroup sim : callLogGroup) {
				if (PhoneNumberUtils.compare(sim.getLabel(), phone)) {
					stateNumberType = getCallLogSlot(sim);
					break;
				}
			}
			// Slot 0 (no match) keeps the current SIM state; a GSM slot selects GSM and any other
			// non-zero slot selects CDMA.
			if (stateNumberType != 0) {
				keyboard
						.setSimState(stateNumberType == SimInfo.typeGsm ? DCDS_GSM_SELECTED
								: DCDS_CDMA_SELECTED);
			}
		} else {
			CallHelper.dialNumber(this, phone, keyboard.getSimState());
			scheduleRefresh();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// While the hardware keyboard is hidden, these keys go straight to the editor. The
		// SOFT_LEFT to SEARCH range covers key codes 1 to 84, including CALL and SEARCH, so the
		// switch below sees those two only while the hardware keyboard is out.
		if (isHardKeyboardHidden()
				&& ((keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
						|| (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
						|| (keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR) || (keyCode >= KeyEvent.KEYCODE_SOFT_LEFT && keyCode <= KeyEvent.KEYCODE_SEARCH))) {

			return keyboard.getEditor().handleKeyDown(keyCode, event);
		}
		// Keys not listed return false, so the system handles them.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			if (!keyboard.isVisible()) {
				setHideButtonVisible(true);
			}
			handled = true;
			break;

		case KeyEvent.KEYCODE_CALL:
			if (!keyboard.isVisible()) {
				handled = true;
				setHideButtonVisible(true);
			} else {
				// With the keypad showing, CALL dials the typed number and closes the activity, or
				// fills in a recent one when the number is empty and stays open.
				String number = keyboard.getNumber();
				setTextWithSim(number, keyboard.getSimState());
				if (!TextUtils.isEmpty(number)) {
					finish();
				}
				handled = true;
			}
			break;
		}
		return handled;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.menu_keyboard_add:
			String number = keyboard.getNumber();
			// With nothing typed, an empty new contact is opened; otherwise the typed number is
			// inserted into a contact.
			if (number == null || number.length() <= 0) {
				AppUtils.addContact(this);
			} else {
				AppUtils.insertContact(this, number);
			}
			scheduleRefresh();
			break;

		case R.id.menu_keyboard_msg:
			CallHelper.smsNumber(this, keyboard.getNumber());
			scheduleRefresh();
			break;

		case R.id.menu_setting:
			AppUtils.openSettings(this);
			break;

		case R.id.menu_log_clearall:
			// Clearing the whole call log waits for the user to confirm.
			CommonUtils.showConfirmDialog(this, R.string.log_clear_confirm,
					new DialConfirmCallback(this));
			break;
		}
		return true;
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// The dial adapter is paused here and resumed in onResume, while the call log adapter
		// pauses in onStop.
		dialAdapter.pause();
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Add and message make sense only with a typed number, so they are disabled while the
		// keypad is empty.
		final boolean enabled = keyboard.getNumber().length() > 0;
		menu.findItem(R.id.menu_keyboard_add).setEnabled(enabled);
		menu.findItem(R.id.menu_keyboard_msg).setEnabled(enabled);
		return true;
	}

	@Override
	protected final void onResume() {
		super.onResume();

		dialAdapter.resume();

		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		loadContacts();

		final boolean keyboardVibrate = getBoolean(
				DialActivity.this, KEYBOARD_VIBRATE, true);
		final boolean keyboardSound = getBoolean(
				DialActivity.this, KEYBOARD_SOUND, true);
		keyboard.setFeedback(keyboardVibrate, keyboardSound);

		// Take a pending number from the parent activity if exists.
		if (getParent() != null && getParent() instanceof MainActivity) {
			MainActivity parent = (MainActivity) getParent();
			String number = parent.takePendingNumber();
			if (number != null) {
				showNumber(number);
			}
		}
		// Marks the call logs as changed before reading them, clears missed-call notices, and
		// reloads the call log rows.
		contactManager.setCallLogChanged(true);
		SystemUtils.cancelMissedCalls((Context) this);
		callLogAdapter.resume();
		callLogAdapter.setItems(contactManager.getCallLogs(false).getGroups());
	}

	//-----------------------------------------------------------------
	//Implements AbsListView.OnScrollListener
	//-----------------------------------------------------------------
	@Override
	public final void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		// Do nothing
	}

	//-----------------------------------------------------------------
	//Implements AbsListView.OnScrollListener
	//-----------------------------------------------------------------
	@Override
	public final void onScrollStateChanged(AbsListView oldView, int scrollState) {
		// Touch-scrolling a non-empty match list while the hardware keyboard is out calls
		// setHideButtonVisible(false).
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& !isHardKeyboardHidden() && dialAdapter.getCount() > 0) {
			setHideButtonVisible(false);
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		callLogAdapter.pause();
	}
}
