/*
 * Shows one contact's details, with the contact picked by the "id" intent extra and its fields
 * merged from the contact and its hidden linked contacts. onResume and data events call refresh,
 * which rebuilds mergedContact. sortDetailItems then splits the fields into detailItems, noteItem
 * and ringtoneItem, and populateList turns them into list rows that render fields through
 * createItemView. The action bar, options menu and context menu all act on mergedContact; the
 * context menu also uses the long-pressed phone field kept in contextItem. Static helpers serve
 * the group and ringtone dialogs, and the ringtone picker reports back through request code 1 in
 * onActivityResult.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.barcode.QREncoder;
import com.selmerix.helper.ActivityThemeHelper;
import com.selmerix.helper.CallHelper;
import com.selmerix.helper.CallType;
import com.selmerix.helper.ContactEditLauncher;
import com.selmerix.helper.NotifyIconUtil;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactField;
import com.selmerix.data.ContactRecord;
import com.selmerix.data.ContactSettings;
import com.selmerix.data.Group;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.engine.AccountHelper;
import com.selmerix.engine.ContactChangeEvent;
import com.selmerix.engine.ContactGroups;
import com.selmerix.engine.RingtoneStore;
import com.selmerix.engine.ThumbnailLoader;
import com.selmerix.ui.view.ButtonBarView;
import com.selmerix.view.ColorGroupedListView;
import com.selmerix.util.ConversationUtils;
import com.selmerix.util.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactDetailActivity extends ContactActivity implements
		View.OnClickListener {

	/**
	 * The record the screen shows. It is built from the primary contact plus its hidden linked
	 * contacts, or fetched as a record when no Contact exists, and stays null until refresh runs.
	 */
	private ContactRecord mergedContact;

	private LayoutInflater inflater;

	/**
	 * Store Contact for contactId, falling back to mergedContact. Only the YMS state icon reads
	 * it.
	 */
	private Contact contact = null;

	/**
	 * Row preselected in the primary-number picker; -1 when no phone carries the primary flag, so
	 * nothing starts checked.
	 */
	int selectedPhoneIndex = 0;

	/**
	 * Fields shown as detail rows, replaced on every sortDetailItems. Its size decides whether the
	 * group row is added and whether the context menu is built.
	 */
	ArrayList detailItems;

	ContactField noteItem;

	/**
	 * Type 21 field whose value is the current ringtone URI string, or null for the default;
	 * pickRingtone and onActivityResult read it.
	 */
	ContactField ringtoneItem;

	RingtoneStore ringtoneEngine;

	Bitmap photo = null;

	/**
	 * One shared listener for the SMS button of every phone row; the row's ContactField travels in
	 * the view tag.
	 */
	private CallButtonListener smsClickListener = new CallButtonListener();

	/**
	 * One shared listener for the call area of every phone row; the field is read from the tag as
	 * well.
	 */
	CallAreaListener callClickListener = new CallAreaListener();

	private ContactSettings settings;

	/**
	 * Ringtone and account rows are only added when this is above -1.
	 */
	long contactId;

	private ColorGroupedListView listView;

	private TextView nameView;

	private ButtonBarView actionBar;

	boolean loaded = false;

	/**
	 * Accounts of the primary contact then each hidden contact, cleared and refilled on every
	 * populateList before the AccountsRow is added.
	 */
	ArrayList accountList = null;

	/**
	 * An empty name warns and reopens the input dialog, and so does a createGroup result of -1. On
	 * success the contact is added to the new group only, and the screen refreshes.
	 */
	static void createGroupAndAdd(ContactDetailActivity activity, String name) {
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, R.string.warning_create_group_name_err,
					Toast.LENGTH_LONG).show();
			activity.showNewGroupDialog();
		} else {
			long groupId = activity.groupStore.createGroup(name);
			if (groupId == -1) {
				Toast.makeText(activity, R.string.warning_create_group_err,
						Toast.LENGTH_LONG).show();
				activity.showNewGroupDialog();
			} else {
				// Called with true after creating the group, while the dialogs call
				// getGroups(false).
				activity.groupStore.getGroups(true);
				ArrayList groupIds = new ArrayList();
				groupIds.add(groupId);
				activity.groupStore.addToGroups(activity.contactId, groupIds);
				activity.refresh();
			}
		}
	}

	static void showAddToGroupDialog(ContactDetailActivity activity) {
		// With existing groups a multi-choice list opens; otherwise a one-item list offers to
		// create a group.
		if (activity.groupStore.getGroups(false).size() > 0) {
			List groups = activity.groupStore.getGroups(false);
			List memberGroupIds = ContactGroups.getGroupIds(activity.contactId);
			String[] names = new String[groups.size()];
			boolean[] checked = new boolean[groups.size()];
			for (int i = 0; i < groups.size(); i++) {
				Group group = (Group) groups.get(i);
				names[i] = group.getName();
				// A box is pre-checked exactly when the group's id is among the contact's current
				// group ids.
				checked[i] = memberGroupIds.contains(group.getId());
			}
			// The same checked array goes to both listeners, so toggles made in the list are what
			// the OK handler sees.
			new AlertDialog.Builder(activity)
					.setTitle(R.string.add_to_groups)
					.setMultiChoiceItems(names, checked,
							new GroupCheckListener(checked))
					.setPositiveButton(R.string.ok,
							new GroupAddOkListener(activity, checked, groups))
					.create().show();
		} else {
			// no groups yet: offer to create one
			String[] items = { activity.getString(R.string.create_new_group) };
			new AlertDialog.Builder(activity)
					.setTitle(R.string.create_new_group_title)
					.setItems(items, new GroupSelectListener(activity))
					.setPositiveButton(R.string.cancel,
							new GroupCancelListener()).create().show();
		}
	}

	static void pickRingtone(ContactDetailActivity activity) {
		// The picker opens with the current ringtone preselected. ringtoneItem must be non-null
		// here, and the result comes back as request code 1.
		activity.startActivityForResult(
				RingtoneStore.createPickerIntent(activity.ringtoneItem.getValue()), 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		ringtoneEngine = new RingtoneStore(this);
		// The intent must carry extras; getExtras returns null without them, and getLong gives 0
		// when the "id" key is missing.
		contactId = getIntent().getExtras().getLong("id");
		settings = new ContactSettings(this);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.contact_detail);
		nameView = (TextView) findViewById(R.id.displayname);
		listView = (ColorGroupedListView) findViewById(R.id.dt_contactdetail);
		LinearLayout contact_layout = (LinearLayout) findViewById(R.id.contactdetail_layout);
		// An unset skin reads as "selmerix.skin.default". Only the exact id compared below gets a top
		// padding of 35 px, and the bottom padding is kept.
		String id = AccountPrefs.getString(this, PrefKey.SKIN_ID, "selmerix.skin.default");
		if(id.equals("com.selmerix.skin.38")) {	
			contact_layout.setPadding(0, 35, 0, contact_layout.getPaddingBottom());
		}
		
		int[] viewIds = new int[] { R.id.fb_call, R.id.fb_edit, R.id.fb_sms };
		// Passing this as the listener routes every bar button to onClick; the int array pairs
		// with viewIds by position.
		actionBar = new ButtonBarView(this, this, new int[] { 78, 79, 80 },
				viewIds);
		actionBar.attachTo(findViewById(R.id.list_layout));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up edits made in other activities, such as the editor
		// started from onClick.
		refresh();
		settings.reload();
	}

	@Override
	public final void onDataEvent(ContactChangeEvent event, int index) {
		// Only these two events trigger a refresh; the index is not used.
		if (event == ContactChangeEvent.LOAD_CONTACTS
				|| event == ContactChangeEvent.SETUP_CALLLOGS) {
			refresh();
		}
	}

	@Override
	public final void onDataRefresh(boolean contactOnly) {
		// contactStore is set to null in onDestroy, and refresh would dereference it.
		if (contactStore != null)
			refresh();

	}

	@Override
	public final void reloadLayout() {
		// Only re-inflates the views; the list is filled again on the next refresh.
		initViews();
	}

	@Override
	protected void onDestroy() {
		contactStore = null;
		mergedContact = null;
		contact = null;
		detailItems = null;
		noteItem = null;
		ringtoneItem = null;
		ringtoneEngine = null;
		settings = null;
		listView = null;
		nameView = null;
		actionBar = null;
		if (photo != null) {
			// The bitmap is recycled before the reference is dropped, so its pixel memory is freed
			// right away.
			photo.recycle();
			photo = null;
		}
		smsClickListener = null;
		callClickListener = null;
		super.onDestroy();
	}

	// merges the fields of all linked contacts, skipping duplicates
	private ContactRecord buildMergedContact(List contacts) {
		// An empty list yields null, which makes refresh finish the activity.
		if (contacts.size() == 0)
			return null;
		ContactRecord merged = new ContactRecord();
		for (int i = 0; i < contacts.size(); i++) {
			// Identity (account, id, name, photo, call count, phones) comes from the first contact
			// only. Fields come from every contact that has a record.
			if (i == 0) {
				merged.setAccountId(((Contact) contacts.get(0)).getAccountId());
				merged.setId(((Contact) contacts.get(0)).getId());
				merged.setName(((Contact) contacts.get(0)).getName());
				merged.setPhotoId(((Contact) contacts.get(0)).getPhotoId());
				merged.setCallCount(((Contact) contacts.get(0)).getCallCount());
				merged.setPhones(((Contact) contacts.get(0)).getPhones());
			}
			// Each contact's fields come from its store record; a contact with no record adds
			// nothing.
			ContactRecord c = contactStore
					.getRecord(((Contact) contacts.get(i)).getId());
			if (c == null)
				continue;
			for (int j = 0; j < c.getFields().size(); j++) {
				ContactField itemX = (ContactField) c.getFields().get(j);
				boolean match = false;
				for (int k = 0; k < merged.getFields().size(); k++) {
					// The first copy wins. Example: primary has phone A, hidden has phone A and
					// email B, so merged gets A once, then B.
					if (itemX.isSameAs((ContactField) merged.getFields().get(k))) {
						match = true;
						break;
					}
				}
				if (!match) {
					merged.addField(itemX);
				}
			}
		}

		return merged;
	}

	final void refresh() {

		// With a store Contact the primary is put at index 0 ahead of its hidden contacts;
		// otherwise only a plain record exists and is used directly.
		Contact slaveContact = contactStore.getContact(contactId);
		if (slaveContact != null) {
			ArrayList arlist = new ArrayList();
			if (slaveContact != null) {
				if (slaveContact.getHiddenContact() != null) {
					arlist.addAll(slaveContact.getHiddenContact());
				}
				// Index 0 matters because buildMergedContact takes the identity fields from the
				// first element.
				arlist.add(0, slaveContact);
				this.mergedContact = this.buildMergedContact(arlist);
			}
		} else {
			mergedContact = contactStore.getRecord(contactId);
		}
		this.contact = contactStore.getContact(this.contactId);
		// ContactRecord stands in for Contact when no store Contact exists.
		if (contact == null)
			contact = this.mergedContact;

		// Either being null means the contact is gone, for example deleted while this screen was
		// in the background, so the screen closes.
		if (this.mergedContact == null || this.contact == null) {
			finish();
			return;
		}

		nameView.setText(mergedContact.getName());
		Bitmap avatar = null;
		if (mergedContact != null)
			avatar = ThumbnailLoader.load(this, mergedContact.getPhotoId());
		ImageView thumbnailView = (ImageView) findViewById(R.id.thumbnail);
		View layout  = findViewById(R.id.thumbnail_layout);
		View line = findViewById(R.id.gap);
		boolean showThumbnail = AccountPrefs.getBoolean(this, PrefKey.THUMBNAIL_DISPLAYS, true);
		// The thumbnail and its gap line show only when the setting allows it and the loader
		// returns a bitmap for the photo id.
		if (showThumbnail && avatar != null) {
			layout.setVisibility(View.VISIBLE);
			thumbnailView.setImageBitmap(avatar);
			line.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// Must run before populateList, which reads detailItems.
		sortDetailItems(this.mergedContact.getFields());
		populateList();
		// Call and SMS are disabled with zero phones; onClick checks the count again.
		actionBar.setButtonEnabled(R.id.fb_call, this.mergedContact.getPhoneCount() > 0);
		actionBar.setButtonEnabled(R.id.fb_sms, this.mergedContact.getPhoneCount() > 0);
	}

	final void populateList() {
		ArrayList items = new ArrayList();
		// Row order is a blank title, the group row (only with detail items), ringtone, notes,
		// then accounts.
		items.add(new TitleRow(this).setTitle(" "));
		if (detailItems.size() > 0)
			items.add(new GroupRow(this).setShowHeader(true));

		if (contactId > -1)
			items.add(new RingtoneRow(this).setShowHeader(true));

		items.add(new NotesRow(this).setShowHeader(true));

		if (this.contactId > -1) {
			if (this.accountList == null) {
				accountList = new ArrayList();
			} else {
				this.accountList.clear();
			}
			// With no store Contact for the merged id the account list stays empty.
			if (contactStore.getContact(mergedContact.getId())!=null) {
				accountList.add(contactStore.getContact(mergedContact.getId()).getAccount());
				if (contactStore.getContact(mergedContact.getId()).getHiddenContact() != null) {
					for (Contact contact : (ArrayList<Contact>) contactStore.getContact(mergedContact.getId()).getHiddenContact()) {
						accountList.add(contact.getAccount());
					}
				}
			}
			items.add(new AccountsRow(this).setShowHeader(false));
		}

		listView.setItems(items);
	}

	public final View createItemView(ContactField contactField) {
		int nType = contactField.getType();
		// Type 0 is a phone and gets the layout with call and SMS controls. Every other type gets
		// the icon layout.
		if (nType == 0) {
			View phoneView = inflateItem(R.layout.contact_detail_phone,
					contactField);

			String idle = contactField.getValue();
			String phone = contactField.getLabel();
			// The two spaces appended below put the location right after label length + 2.
			// Example: label "Mobile" (6) starts the spans at 8, covering only the location text.
			int phoneLabelLen = phone.length() + 2;
			// Only mode 0 appends the number's location, and only when it is non-empty; other
			// modes keep the text set by inflateItem.
			int displayType = settings.getDisplayMode();
			if (displayType == 2)
				;
			else if (displayType == 0) {
				String phoneLoc = settings.getLocation(idle);
				if (!TextUtils.isEmpty(phoneLoc)) {
					StringBuilder b = new StringBuilder();
					b.append(phone);
					b.append("  ");
					b.append(phoneLoc);

					String title = b.toString();
					SpannableString iphone = new SpannableString(title);
					// The location part is drawn at 14 dp, normal style, in the skin colour, while
					// the label keeps the layout's style.
					iphone.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL,
							BitmapUtils.dpToPx(this,
									14f), null, null),
							phoneLabelLen, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					iphone.setSpan(new ForegroundColorSpan(GroupSelectListener.getSkin().getColor(267, 0)), phoneLabelLen, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView) phoneView.findViewById(R.id.TextView01)).setText(iphone);
				}
			}

			phoneView.setTag(contactField);
			ImageView callButton = (ImageView) phoneView
					.findViewById(R.id.ImageView01);
			ImageView smsButton = (ImageView) phoneView
					.findViewById(R.id.ImageView02);
			LinearLayout callArea = (LinearLayout) phoneView
					.findViewById(R.id.call_area);
			phoneView.findViewById(R.id.sms_area);
			// The tag on the call area is what onCreateContextMenu reads, and registering it makes
			// a long press open the phone menu.
			callArea.setTag(contactField);
			callArea.setOnClickListener(callClickListener);

			this.registerForContextMenu(callArea);

			smsButton.setTag(contactField);
			smsButton.setOnClickListener(smsClickListener);

			// The number is compared with the contact's default call and SMS numbers to pick the
			// highlighted or plain drawable. Both defaults must be non-null for equals to run.
			String dcall = mergedContact.getDefaultPhone();
			String dsms = mergedContact.getDefaultSms();
			String andPhone = phoneView.getTag() == null ? ""
					: ((ContactField) phoneView.getTag()).getValue();
			boolean isCallPhone = dcall.equals(andPhone);
			boolean isSmsPhone = dsms.equals(andPhone);
			callButton
					.setImageDrawable(isCallPhone ? GroupSelectListener.getSkin()
							.getDrawable(252)
							: GroupSelectListener.getSkin().getDrawable(
									253));

			smsButton.setImageDrawable(isSmsPhone ? GroupSelectListener.getSkin().getDrawable(
					254) : GroupSelectListener.getSkin().getDrawable(
					255));

			ImageView yalert = (ImageView) phoneView
					.findViewById(R.id.yms_state);

			// Uses the store Contact, not the merged record.
			NotifyIconUtil.showYmsState(contact, andPhone, yalert);
			return phoneView;
		}
		View itemView = inflateItem(R.layout.contact_detail_withicon,
				contactField);
		itemView.setTag(contactField);
		ImageView icon = (ImageView) itemView.findViewById(R.id.ImageView1);
		// Types 11 and 13, which sortDetailItems keeps, fall to the default icon; the merged name
		// row is type 12.
		switch (nType) {
		case 1:
			icon.setImageDrawable(GroupSelectListener.getSkin().getDrawable(
					256));
			break;
		case 2:
			icon.setImageDrawable(GroupSelectListener.getSkin().getDrawable(
					257));
			break;
		case 3:
			icon.setImageDrawable(GroupSelectListener.getSkin().getDrawable(
					259));
			break;
		case 12:
			icon.setImageDrawable(GroupSelectListener.getSkin().getDrawable(
					260));
			break;
		case 15:
			icon.setImageDrawable(GroupSelectListener.getSkin().getDrawable(
					258));
			break;
		case 16:
			icon.setImageDrawable(GroupSelectListener.getSkin()
					.getDrawable(261));
			break;
		default:
			icon.setImageDrawable(GroupSelectListener.getSkin().getDrawable(
					262));
			break;
		}
		return itemView;
	}

	private void sortDetailItems(ArrayList fields) {
		// Listed types go straight to detailItems. Type 12 name parts become one row, type 20 is
		// the note and type 21 the ringtone, and all other types are dropped.
		String lastname = null, firstname = null;
		this.noteItem = null;
		detailItems = new ArrayList();
		ContactField nameField = null;
		for (Object obj : fields) {
			ContactField item = (ContactField) obj;
			switch (item.getType()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 11:
			case 13:
			case 15:
			case 16:
				detailItems.add(item);
				break;

			case 12:

				// Kind 0 is the last name and always becomes the row's field. Another kind gives
				// the first name and is used only if no kind 0 field came first.
				if (item.getKind() == 0) {
					lastname = item.getValue();
					nameField = item;
				} else {
					firstname = item.getValue();
					if(nameField == null) {
						nameField = item;
					}
				}
				break;
			case 20:
				this.noteItem = item;
				break;
			case 21:
				ringtoneItem = item;
				break;
			}
		}
		// the name parts are shown as a single detail row
		if (null != nameField
				&& (!TextUtils.isEmpty(lastname) || !TextUtils.isEmpty(firstname))) {
			// Result is "last first". Example: "Wang" and "Li" give "Wang Li", and only "Li" gives
			// " Li". The row is added after all other detail items.
			String name = ((lastname == null ? "" : lastname));
			String ss = (firstname == null ? "" : firstname);
			name += (" " + ss);
			// Writes the combined name into the field object itself.
			nameField.setValue(name);
			detailItems.add(nameField);
		}
	}

	private View inflateItem(int resId, ContactField contactField) {
		// Inflated without a parent. Both layouts must contain TextView01 for the label and
		// TextView02 for the value.
		View itemView = inflater.inflate(resId, null);
		((TextView) itemView.findViewById(R.id.TextView01))
				.setText(contactField.getLabel());
		((TextView) itemView.findViewById(R.id.TextView02))
				.setText(contactField.getValue());
		return itemView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem defaultCallNumber = menu
				.findItem(R.id.menu_default_call_number);
		MenuItem defaultSmsNumber = menu.findItem(R.id.menu_default_sms_number);
		MenuItem ipCall = menu.findItem(R.id.menu_ip_call);

		ArrayList phones = mergedContact.getPhones();
		boolean disableDefault, disableClick;
		if (phones != null) {
			// Default-number items need two or more phones and IP call needs one, so a null phone
			// list hides them all.
			disableDefault = phones.size() <= 1;
			disableClick = phones.size() == 0;
		} else {
			disableDefault = disableClick = true;
		}
		defaultCallNumber.setVisible(!disableDefault);
		defaultSmsNumber.setVisible(!disableDefault);
		ipCall.setVisible(!disableClick);

		// Star and unstar are shown one at a time, according to the current starred state.
		menu.findItem(R.id.menu_star).setVisible(!this.mergedContact.isStarred());
		menu.findItem(R.id.menu_unstar).setVisible(this.mergedContact.isStarred());
		menu.findItem(R.id.menu_delete).setVisible(true);

		CallHelper.prepareIpCallMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// All four IP-call entries share one handler, which gets the chosen id.
		case R.id.menu_ip_call_17951:
		case R.id.menu_ip_call_12593:
		case R.id.menu_ip_call_buff:
		case R.id.menu_ip_call_manually:
			CallHelper.ipCallContact(this, this.mergedContact, item.getItemId(),
					CallType.DCDS_NULL);
			break;
		case R.id.menu_star:
		case R.id.menu_unstar:
			// Both star items share this branch; the boolean picks the direction and the toast
			// text.
			boolean statValue = item.getItemId() == R.id.menu_star;
			contactStore.setStarred(new long[] { this.mergedContact.getId() },
					statValue);
			Toast.makeText(
					this,
					getString(statValue ? R.string.star_prpt
							: R.string.unstar_prpt), Toast.LENGTH_SHORT).show();
			break;
		case R.id.menu_default_call_number:
			showPrimaryPicker(true);
			break;
		case R.id.menu_default_sms_number:
			showPrimaryPicker(false);
			break;
		case R.id.menu_share:
			ConversationUtils.shareContact(this, this.mergedContact.getId());
			break;
		case R.id.menu_delete:
			DialogUtils.showConfirm(
					this,
					String.format(
							getString(R.string.contact_delete_confirm),
							this.mergedContact.getName()),
					new DeleteConfirmListener2(this));
			break;
		}
		// Returns true for every id, unhandled ones included.
		return true;
	}

	private void showPrimaryPicker(boolean isPhone) {
		int idx = -1;
		ArrayList phones = this.mergedContact.getPhones();
		// The first phone flagged primary for the chosen use is preselected. Example: phones [A, B
		// with callPrimary 1] gives 1 for calls. The phone list must be non-null, which the menu
		// guarantees by showing this item only with two or more phones.
		for (int i = 0; i < phones.size(); i++) {
			if ((isPhone && ((ContactField) phones.get(i)).getCallPrimary() != 0)
					|| (!isPhone && ((ContactField) phones.get(i)).getSmsPrimary() != 0)) {
				idx = i;
				break;
			}
		}
		this.selectedPhoneIndex = idx;
		String[] array = DialogUtils.toPhoneLabels(this.mergedContact.getPhones());
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_primary_number)
				.setSingleChoiceItems(array, this.selectedPhoneIndex,
						new PrimaryNumberSelectListener(this))
				.setPositiveButton(R.string.ok,
						new PrimaryNumberOkListener(this, array, isPhone))
				.setNegativeButton(R.string.cancel,
						new PrimaryNumberCancelListener()).create().show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fb_call:
			if (this.mergedContact.getPhoneCount() > 0)
				CallHelper.callContact(this, this.mergedContact, CallType.DCDS_NULL);
			break;
		case R.id.fb_sms:
			if (this.mergedContact.getPhoneCount() > 0)
				NotifyIconUtil.sendSmsToContact(this.mergedContact, this);
			break;
		case R.id.fb_edit:
			// Editing needs a store Contact; for a record-only contact the button does nothing.
			Contact ctInfo = contactStore.getContact(this.mergedContact.getId());
			if (ctInfo != null) {
				AccountHelper.init(this);
				ArrayList hidden = null;
				if (ctInfo.getHiddenContact() != null) {
					// A clone is used, so removing entries below leaves the contact's own hidden
					// list unchanged.
					hidden = (ArrayList) ctInfo.getHiddenContact().clone();
				}
				if (hidden != null && hidden.size() > 0) {
					// let the user choose which linked account to edit
					String[] accTitles = new String[hidden.size() + 1];
					for (int i = 0; i < hidden.size(); i++) {
						Account ac = ((Contact) hidden.get(i)).getAccount();
						accTitles[i + 1] = ac.name;
						// Read-only accounts are removed from the list given to
						// HiddenAccountListener, and i steps back so the element shifted into slot
						// i is still checked.
						if (AccountHelper.isReadOnly(ac)) {
							hidden.remove(i);
							i--;
						} else {
							accTitles[i + 1] = AccountHelper.getDisplayName(this, ac);
						}
					}
					accTitles = Arrays.copyOf(accTitles, hidden.size() + 1);
					Account pAc = ctInfo.getAccount();
					if (pAc != null) {
						accTitles[0] = AccountHelper.getDisplayName(this, pAc);
					}

					new android.app.AlertDialog.Builder(this)
							.setTitle(R.string.cmenu_cl_title)
							.setItems(accTitles,
									new HiddenAccountListener(this, hidden))
							.show();
				} else {
					// With no linked contacts the editor opens directly on the merged id.
					ContactEditLauncher.edit(this, this.mergedContact.getId(), false);
				}
			}
			break;
		}
	}

	final void showNewGroupDialog() {
		// createGroupAndAdd reopens this dialog after an invalid or failed name.
		DialogUtils.showInput(this, R.string.new_group_propt,
				new NewGroupListener2(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful picker result with request code 1 is handled.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				Uri uri = (Uri) data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				String uriString = null;
				// A missing URI or the system default is stored as null, which means the default
				// ringtone.
				if (uri != null && !RingtoneManager.isDefault(uri)) {
					uriString = uri.toString();
				}
				// nothing to do when the ringtone did not change
				if ((uriString == null && (this.ringtoneItem != null && ringtoneItem
						.getValue() == null))
						|| (uriString != null && uriString
								.equals(ringtoneItem.getValue()))) {
					break;
				}
				ringtoneEngine.setRingtone(contactId, uriString);
				ringtoneItem.setValue(uriString);
				String name = ringtoneEngine.getRingtoneName(uriString);
				// An empty name for the stored URI triggers the "ring has deleted" warning.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(this, R.string.ring_has_deleted,
							Toast.LENGTH_LONG).show();
				}
				ringtoneItem.setDisplayText("", ringtoneEngine.getRingtoneName(ringtoneItem.getValue()));
				// Only the list is rebuilt; a full refresh would re-read the contact from the
				// store.
				populateList();
				break;
			}
			break;
		}
	}
	
	/**
	 * Phone field from the last long press, read by onContextItemSelected; it keeps its value
	 * after the menu closes.
	 */
	private ContactField contextItem = null;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (this.detailItems.size() <= 0)
			return;
		ContactField item = (ContactField) v.getTag();
		// Only phone fields (type 0) get a menu. Local ids 0 to 5 are handled below, and the
		// IP-call submenu items come from CallHelper.
		if (item == null || item.getType() != 0)
			return;
		contextItem = item;
		menu.setHeaderTitle(R.string.cmenu_dl_title);
		menu.add(0, 0, 0, R.string.cmenu_cl_call);
		SubMenu ipCall = menu.addSubMenu(0, 1, 0, R.string.cmenu_cl_ipcall);
		CallHelper.addIpCallItems(this, ipCall);
		menu.add(0, 2, 0, R.string.cmenu_cl_sms);
		menu.add(0, 3, 0, R.string.cmenu_dl_copy);
		// Default-number choices only appear with more than one phone.
		if (this.mergedContact.getPhoneCount() > 1) {
			menu.add(0, 4, 0, R.string.cmenu_dl_default_call);
			menu.add(0, 5, 0, R.string.cmenu_dl_default_sms);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Null when no phone menu was ever built.
		if (this.contextItem == null)
			return true;
		int itemId = item.getItemId();
		String phoneNum =  contextItem.getValue();
		switch(itemId){
		case 0:
			CallHelper.callNumber(this, phoneNum, CallType.DCDS_NULL);
			return true;
		case 1:
			// Id 1 is the submenu itself. Its items carry the IP-call resource ids, which are
			// generated values distinct from 0 to 5, so the second switch matches them.
			break;
		case 2:
			NotifyIconUtil.sendSms(this, phoneNum);
			return true;
		case 3:
			ActivityThemeHelper.copyToClipboard(this, phoneNum);
			DialogUtils.showToast(this, R.string.copy_number_to_clipboard);
			return true;
		case 4:
		case 5:
			// Id 4 sets the default call number and 5 the default SMS number; refresh redraws the
			// highlight icons.
			contactStore.setDefaultNumber(mergedContact.getId(), phoneNum, itemId == 4);
			refresh();
			return true;
		}
		switch (itemId) {
		case R.id.menu_ip_call_17951:
		case R.id.menu_ip_call_12593:
		case R.id.menu_ip_call_buff:
		case R.id.menu_ip_call_manually:
			CallHelper.ipCallNumber(this, phoneNum, itemId,
					CallType.DCDS_NULL);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	// QR payload: a type byte, a space, then the UTF-8 share text
	final Bitmap buildQrCode() {
		String url = ConversationUtils.getShareText(this,
				this.mergedContact.getId());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(1);
		bytes.write(32);
		try {
			// On failure the stack trace is printed and the code holds only the two prefix bytes.
			// UnsupportedEncodingException must be caught first because it is an IOException
			// subclass.
			bytes.write(url.getBytes("utf8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		QREncoder encoder = QREncoder.encode(bytes.toByteArray());
		return encoder.createBmp(2, 10);
	}
}
