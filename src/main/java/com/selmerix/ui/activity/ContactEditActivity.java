/*
 * Edits one contact, or creates one when the intent carries no "id" extra. onCreate turns intent
 * extras (pre-filled phones, emails, a name, a dialed number or scanned card bytes) into a
 * ContactInfo. It builds one Section per code in fieldTypes, and loadContact then sorts each
 * stored PhoneEntry into those sections by its sort key. refreshList rebuilds the visible rows
 * from the sections on every resume. saveContact flattens the sections back into PhoneEntry
 * records and applies them as content provider operations, and only then writes the groups and the
 * ringtone, which need the contact id. The static helpers and listener classes share state through
 * the package-visible fields: sections, groupIds, focusedEdit, photoHash and the modified flag.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.accounts.Account;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.barcode.CardParser;
import com.selmerix.util.BitmapUtils;
import com.selmerix.util.SystemUtils;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactInfo;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.GroupRingtoneStore;
import com.selmerix.util.FileUtil;
import com.selmerix.view.IconBar;
import com.selmerix.view.ColorGroupedListView;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Many fields are package-private because the static helpers below take the activity as an
 * argument and read or write them directly.
 */
public class ContactEditActivity extends ContactActivity implements View.OnClickListener {
	/** Contact id. **/
	private long contactId = -1;
	/** 1 when creating a new contact. **/
	private int creationMode = 0;
	/** original dial number. when create contact **/
	private String initialNumber = null;
	/** modification flag for exit without save prompt. **/
	boolean modified;
	/** Contact data. **/
	private ContactInfo contactData;
	/** widget list. **/
	ColorGroupedListView groupedListView;
	/** button bar view **/
	private IconBar buttonBar;
	/** Layout inflater. **/
	LayoutInflater inflater;
	/** Group name view. **/
	TextView groupNameView;
	/** Group Ids. **/
	ArrayList groupIds = new ArrayList();
	
	/**
	 * Account the save goes to: the raw contact's own account, the store's current account, or the
	 * one chosen in pickAccount.
	 */
	Account selected;
	/**
	 * Gives ringtone titles for display and stores the per-contact ringtone once the contact id is
	 * known.
	 */
	GroupRingtoneStore ringtoneStore;
	/**
	 * Label that onActivityResult updates with the title of a newly picked ringtone.
	 */
	TextView ringtoneNameView;

	ImageView photoView;
	/**
	 * Starts as defaultPhoto and is replaced by a stored photo or a picked bitmap.
	 */
	Bitmap photoBitmap;
	Bitmap defaultPhoto;
	/**
	 * Base64 text of the photo, either loaded from a type 14 entry or produced from a picked
	 * bitmap; saveContact writes it back only when it is non-empty.
	 */
	String photoHash = null;
	/**
	 * Set by bindDateField when it opens the date picker for this edit.
	 */
	EditText dateEdit;

	/**
	 * Section type codes in display order; sections and blockNames share this order. For example,
	 * indexOfType(20) gives 9 and indexOfType(21) gives 10, the last two slots, which saveContact
	 * skips with its "size() - 2" bound.
	 */
	private int[] fieldTypes;
	/**
	 * Pixel size for a square crop of 80dp, set in loadContact and passed as outputX and outputY.
	 */
	private int cropSize;
	/**
	 * Section titles from a string array, read with the same index as fieldTypes, so the array
	 * needs at least as many entries.
	 */
	String[] blockNames;
	/**
	 * Name parts taken from type 17 entries: subtype 1 under "data3" and subtype 0 under "data2".
	 * saveContact writes both back even when they are empty.
	 */
	HashMap extraFields = new HashMap();
	ArrayList sections = new ArrayList();
	/**
	 * bindTypeRow compares rows against this item to find the EditText that refreshList should
	 * focus again after rebuilding.
	 */
	FieldItem focusedSection = null;
	EditText focusedEdit = null;
	/** Section type of the focused edit field. **/
	int focusedType;
	/** Contact store. **/
	ContactRepository contactEngine;

	/**
	 * The account of a raw contact, or null when the row is missing or has no account.
	 */
	private Account rawContactAccount(long id) {
		// Returns null unless a row exists and both the account name and the account type are
		// non-empty.
		Account account = null;
		Cursor cursor = getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE }, "_id=?", new String[] { String.valueOf(id) }, null);
		if (cursor != null) {
			if (cursor.moveToNext() && !TextUtils.isEmpty(cursor.getString(0)) && !TextUtils.isEmpty(cursor.getString(1))) {
				account = new Account(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return account;
	}

	/**
	 * Gives helper classes access to the private indexOfType; the result is -1 when the type is
	 * not in fieldTypes.
	 */
	static int sectionIndex(ContactEditActivity activity, int type) {
		return activity.indexOfType(type);
	}

	/**
	 * Shows the item's label, or hides both the label and its edit button when the label is empty.
	 * The click listener is attached in both cases. When the bound item is the focused one, its
	 * EditText and section type are recorded for refreshList.
	 */
	static void bindTypeRow(ContactEditActivity activity, View view, Section section, FieldItem item) {
		TextView typeView = (TextView) view.findViewById(R.id.type_name);
		View editButton = view.findViewById(R.id.contact_edit);
		if (item.label != null && item.label.length() > 0) {
			typeView.setText(item.label);
		} else {
			typeView.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		}
		editButton.setOnClickListener(new TypeEditClickListener(activity, section, item, view, typeView));
		if (item == activity.focusedSection) {
			EditText edit = (EditText) view.findViewById(R.id.edit_value);
			if (edit != null) {
				activity.focusedEdit = edit;
				activity.focusedType = section.type;
			}
		}
	}

	/**
	 * Parses values[0] with java.sql.Date.valueOf, which expects yyyy-mm-dd text. Any parse
	 * failure leaves the field without a touch listener.
	 */
	static void bindDateField(ContactEditActivity activity, FieldItem item, EditText edit, boolean showPicker) {
		try {
			Date date = Date.valueOf((String) item.values.get(0));
			DateSetListener listener = new DateSetListener(activity, date, item);
			edit.setOnTouchListener(new DateTouchListener(activity, edit, listener, date));
			if (showPicker) {
				activity.dateEdit = edit;
				// Date keeps years since 1900 and zero-based months. For "1990-05-17", getYear()
				// is 90, so the picker opens at 1990 with month 4 and day 17.
				new DatePickerDialog(activity, listener, date.getYear() + 1900, date.getMonth(), date.getDate()).show();
			}
		} catch (Exception e) {
			// value is not a valid date: leave the field without a picker
		}
	}

	/**
	 * An empty name, or createGroup returning -1, shows a warning and reopens the name dialog. On
	 * success the new id joins groupIds, and the name becomes the group row's text and value. The
	 * list is then rebuilt.
	 */
	static void addNewGroup(ContactEditActivity activity, String name) {
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, R.string.warning_create_group_name_err, Toast.LENGTH_LONG).show();
			activity.showNewGroupDialog();
		} else {
			ContactRepository gm = ContactRepository.getInstance(activity);
			long groupId = gm.createGroup(name);
			if (groupId == -1) {
				Toast.makeText(activity, R.string.warning_create_group_err, Toast.LENGTH_LONG).show();
				activity.showNewGroupDialog();
			} else {
				gm.getGroups(true);
				activity.groupIds.add(Long.valueOf(groupId));
				StringBuilder builder = new StringBuilder();
				builder.append(name);
				if (builder.length() == 0) {
					builder.append(activity.getString(R.string.group_none));
				}
				activity.groupNameView.setText(builder.toString());
				// Index 9 holds the group section, and loadContact always gives it at least one
				// item, so get(0) has a row to replace.
				FieldItem item = (FieldItem) ((Section) activity.sections.get(activity.indexOfType(20))).items.get(0);
				item.values.clear();
				item.values.add(builder.toString());
				if (!activity.modified) {
					activity.modified = true;
				}
				activity.refreshList();
			}
		}
	}

	/**
	 * Returns the value it assigned, so a caller can clear the field and use the result in one
	 * expression.
	 */
	static EditText clearFocusedEdit(ContactEditActivity activity) {
		activity.focusedEdit = null;
		return null;
	}

	static int resetFocusedType(ContactEditActivity activity) {
		activity.focusedType = 1000;
		return 1000;
	}

	/**
	 * Passes false as cancelFinish, while loadContact passes true for a new contact.
	 */
	static void repickAccount(ContactEditActivity activity) {
		activity.pickAccount(false);
	}

	/**
	 * With at least one group, shows a multi-choice list whose ticks start from groupIds.
	 * Otherwise it offers a single "create new group" entry. The same checked array goes to both
	 * listeners, so ticks made in the dialog are what the OK handler reads.
	 */
	static void showGroupDialog(ContactEditActivity activity) {
		int i = 0;
		if (ContactRepository.getInstance(activity).getGroups(false).size() > 0) {
			List list = ContactRepository.getInstance(activity).getGroups(false);
			String[] names = new String[list.size()];
			boolean[] checked = new boolean[list.size()];
			for (; i < list.size(); i++) {
				Contact group = (Contact) list.get(i);
				names[i] = group.getName();
				checked[i] = activity.groupIds.contains(group.getId());
			}
			new AlertDialog.Builder(activity).setTitle(R.string.add_to_groups)
					.setMultiChoiceItems(names, checked, new GroupCheckListener(checked))
					.setPositiveButton(R.string.ok, new GroupSelectListener(activity, checked, list, names)).create().show();
		} else {
			String[] items = { activity.getString(R.string.create_new_group) };
			new AlertDialog.Builder(activity).setTitle(R.string.create_new_group_title)
					.setItems(items, new CreateGroupClickListener(activity))
					.setPositiveButton(R.string.cancel, new DismissListener()).create().show();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();

		// A missing "id" extra gives -1, which turns on creation mode and reads the pre-fill
		// extras below.
		contactId = intent.getLongExtra("id", -1);
		if (contactId == -1) {
			creationMode = 1;

			Bundle bun = intent.getExtras();
			if (bun != null) {
				contactData = new ContactInfo();
				if (bun.getString("phone") != null) {
					String num = bun.getString("phone");
					// When no type extra is given, type 2 is used, and its label comes from
					// Phone.getTypeLabel.
					int t = bun.getInt("phone_type", 2);
					boolean isPrimary = bun.getBoolean("phone_isprimary", false);
					PhoneEntry cf = new PhoneEntry(num, 0, t);
					cf.composeDisplayText("", Phone.getTypeLabel(getResources(), t, "").toString());
					// Group 1 marks the number as primary and 0 marks it as not primary;
					// saveContact copies group and position back only for phone rows that kept
					// their original entry.
					cf.setGroup(isPrimary ? 1 : 0);
					contactData.addPhoneSorted(cf);
				}
				if (bun.getString("secondary_phone") != null) {
					String num = bun.getString("secondary_phone");
					int t = bun.getInt("secondary_phone_type", 2);
					boolean isPrimary = bun.getBoolean("phone_isprimary", false);
					PhoneEntry cf = new PhoneEntry(num, 0, t);
					cf.composeDisplayText("", Phone.getTypeLabel(getResources(), t, "").toString());
					cf.setGroup(isPrimary ? 1 : 0);
					contactData.addPhoneSorted(cf);
				}
				if (bun.getString("tertiary_phone") != null) {
					String num = bun.getString("tertiary_phone");
					int t = bun.getInt("tertiary_phone_type", 2);
					boolean isPrimary = bun.getBoolean("phone_isprimary", false);
					PhoneEntry cf = new PhoneEntry(num, 0, t);
					cf.composeDisplayText("", Phone.getTypeLabel(getResources(), t, "").toString());
					cf.setGroup(isPrimary ? 1 : 0);
					contactData.addPhoneSorted(cf);
				}
				if (bun.getString("name") != null) {
					// A name extra becomes a type 17 entry with subtype 0, which loadContact then
					// places under "data2" in extraFields.
					PhoneEntry cf = new PhoneEntry(bun.getString("name"), 17, 0);
					contactData.addPhoneSorted(cf);
				}
				if (bun.getString("email") != null) {
					String email = bun.getString("email");
					int t = bun.getInt("email_type", 2);
					PhoneEntry cf = new PhoneEntry(email, 1, t);
					cf.composeDisplayText("", Email.getTypeLabel(getResources(), t, "").toString());
					contactData.addPhoneSorted(cf);
				}
				if (bun.getString("secondary_email") != null) {
					String email = bun.getString("secondary_email");
					int t = bun.getInt("secondary_email_type", 2);
					PhoneEntry cf = new PhoneEntry(email, 1, t);
					cf.composeDisplayText("", Email.getTypeLabel(getResources(), t, "").toString());
					contactData.addPhoneSorted(cf);
				}
				if (bun.getString("tertiary_email") != null) {
					String email = bun.getString("tertiary_email");
					int t = bun.getInt("tertiary_email_type", 2);
					PhoneEntry cf = new PhoneEntry(email, 1, t);
					cf.composeDisplayText("", Email.getTypeLabel(getResources(), t, "").toString());
					contactData.addPhoneSorted(cf);
				}
			}
		}

		// A dialed number that loadContact adds as a type 2 phone item; adding it also marks the
		// form as modified.
		initialNumber = intent.getStringExtra("num");

		String msg = "@@show contact id: " + contactId;

		blockNames = getResources().getStringArray(R.array.edit_block);
		ringtoneStore = new GroupRingtoneStore(this);
		fieldTypes = new int[] { 0, 1, 3, 2, 12, 13, 15, 11, 16, 20, 21 };

		// Scanned card bytes are parsed as UTF-8 and replace any data built from the extras above.
		// The result is flagged as modified, so leaving without saving prompts first.
		byte[] barcode = intent.getByteArrayExtra("barcode");
		if (barcode != null) {
			contactData = CaptureActivity.buildContact(this, CardParser.parse(barcode, "utf8"));
			modified = true;
		}

		// Order matters: loadContact indexes sections, so createSections must run first.
		setupViews();
		createSections();
		loadContact();

	}

	private void setupViews() {
		setContentView(R.layout.contact_edit);

		groupedListView = (ColorGroupedListView) findViewById(R.id.dt_contactdetail);
		// One skin gets an extra 7-pixel top padding on the list.
		String skin = AccountPrefs.getString(this, PrefKey.SKIN_ID, "selmerix.skin.default");
		if (skin.equals("com.selmerix.skin.38")) {
			groupedListView.setPadding(0, 7, 0, 0);
		}

		// setup button bar.
		int[] btnKinds = { 45, 46 };
		int[] btnIds = { R.id.fb_ok, R.id.fb_cancel };
		buttonBar = new IconBar(this, this, btnKinds, btnIds);
		buttonBar.attachTo((ViewGroup) findViewById(R.id.list_layout));
	}

	private void createSections() {
		defaultPhoto = BitmapUtils.loadBitmap(this, 61);
		photoBitmap = defaultPhoto;

		// Every code in fieldTypes has a case, so sections ends up with exactly one section per
		// code, in the same order.
		for (int i = 0; i < fieldTypes.length; i++) {
			Section section = null;
			switch (fieldTypes[i]) {
			case 2:
				section = new NameSection(this, blockNames[i], fieldTypes[i]);
				break;

			case 0:
				section = new PhoneSection(this, blockNames[i], fieldTypes[i]);
				break;
			case 13:
				section = new EventSection(this, blockNames[i], fieldTypes[i]);
				break;
			case 1:
				section = new EmailSection(this, blockNames[i], fieldTypes[i]);
				break;
			case 11:
				section = new NoteSection(this, blockNames[i], fieldTypes[i]);
				break;
			case 3:
				section = new AddressSection(this, blockNames[i], fieldTypes[i]);
				break;
			case 12:
				section = new OrganizationSection(this, blockNames[i], fieldTypes[i]);
				break;
			case 15:
				section = new RelationSection(this, blockNames[i], fieldTypes[i]);
				break;
			case 16:
				section = new WebsiteSection(this, blockNames[i], fieldTypes[i]);
				break;
			// The group (20) and ringtone (21) sections use the plain Section class.
			case 20:
				section = new Section(this, blockNames[i], fieldTypes[i]);
				break;
			case 21:
				section = new Section(this, blockNames[i], fieldTypes[i]);
				break;
			}
			if (section != null) {
				sections.add(section);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the rows on every resume, so values changed while a picker or dialog was open
		// show up.
		refreshList();
	}

	@Override
	public final void onSkinChanged() {
		setupViews();
	}

	/**
	 * Linear search that returns the first matching position, or -1 when the code is absent.
	 */
	private int indexOfType(int type) {
		int index = -1;
		for (int i = 0; i < this.fieldTypes.length; ++i) {
			if (this.fieldTypes[i] == type) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the current value or photo stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // pick ringtone.
				Uri ringUri = data.getParcelableExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				String rsUri = null;
				// Both the default ringtone and no selection give null.
				if (ringUri != null && !RingtoneManager.isDefault(ringUri)) {
					rsUri = ringUri.toString();
				}
				Section ringSection = (Section) this.sections.get(indexOfType(21));

				// Nothing changes when the pick equals the current value: null against an empty
				// value, or the same URI string.
				if ((rsUri == null && TextUtils.isEmpty((String) ((FieldItem) ringSection.items.get(0)).values.get(0)))
						|| (rsUri != null && rsUri.equals(((FieldItem) ringSection.items.get(0)).values.get(0)))) {
					break;
				}
				((FieldItem) ringSection.items.get(0)).values.clear();
				((FieldItem) ringSection.items.get(0)).values.add(rsUri);
				modified = true;
				// An empty title means the ringtone could not be resolved; a toast says so, but
				// the URI is still stored.
				String ringName = ringtoneStore.getRingtoneTitle(rsUri);
				if (TextUtils.isEmpty(ringName)) {
					Toast.makeText(this, R.string.ring_has_deleted, Toast.LENGTH_LONG).show();
				}
				((FieldItem) ringSection.items.get(0)).label = ringName;
				ringtoneNameView.setText(ringName);
				break;
			// If the result carries an EXTRA_OUTPUT uri, that image is cropped. Otherwise the code
			// falls back to thumbnail.jpg in the storage directory, if that file exists.
			case 3: // capture image with camera.
				Uri output = null;
				if (data != null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						output = (Uri) extra.getParcelable(MediaStore.EXTRA_OUTPUT);
					}

					if (output != null) {
						startCrop(output);
					}
				}
				if (data != null && output != null)
					break;

				// fall back to the thumbnail file in the storage directory
				String filePath = FileUtil.getStorageDir();
				File file = new File(filePath + "/" + "thumbnail.jpg");
				Uri uri = Uri.fromFile(file);
				if (file.exists()) {
					startCrop(uri);
				}
				break;
			// Request 2 is the crop started by startCrop and 4 is pickImage. Both ask for
			// return-data, so the bitmap arrives in the "data" extra.
			case 2:
			case 4: // pick image.
				if (data != null) {
					Bundle extra = data.getExtras();
					// A picker that ignores return-data answers without a bitmap; the photo stays.
					if (extra != null && extra.getParcelable("data") != null) {
						// get bitmap and update display value
						photoBitmap = (Bitmap) extra.getParcelable("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// bytes.
						photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						// The PNG bytes are kept as Base64 text, the form in which the store
						// writes the photo field.
						photoHash = ImageUtils.bytesToString(stream.toByteArray());
						if (photoView != null) {
							photoView.setImageBitmap(photoBitmap);
						}
						if (modified == false)
							modified = true;
					}
				}
				break;
			}
		}
	}

	private void loadContact() {

		// Obtains the repository once and registers this activity as its listener; onDataChanged
		// does nothing.
		if (contactEngine == null) {
			contactEngine = ContactRepository.getInstance((Context) this);
			contactEngine.setListener(this);
		}

		TextView title = (TextView) findViewById(R.id.displayname);
		title.setText(R.string.contact_edit_title);
		// Crop size is computed here, before any picker can be started.
		cropSize = BitmapUtils.dipToPx(this, 80.0F);

		// The dialed number becomes a type 2 phone row with its label taken from the section.
		if (this.initialNumber != null) {
			Section phoneSection = (Section) this.sections.get(indexOfType(0));
			phoneSection.addItem(new FieldItem(2, phoneSection.labelFor(2), this.initialNumber, null));
			modified = true;
		}

		// An existing contact's account comes from its raw contact row. A new contact uses the
		// account currently set in the store.
		if (contactId != -1) {
			this.contactData = contactEngine.loadContact(contactId);
			if (rawContactAccount(this.contactId) != null) {
				this.selected = rawContactAccount(this.contactId);
			}
		} else {
			this.selected = contactEngine.getAccountHelper().getAccount();
		}
		// For a new contact, cancelFinish is true.
		if (selected == null) {
			pickAccount(contactId == -1);
		}
		if (contactData != null) {
			String msg = "@@show contact name: " + contactData.getName();

			Bitmap bmp = contactEngine.loadPhoto(contactData.getPhotoId());
			if (bmp != null) {
				photoBitmap = bmp;
			}
			ArrayList fieldArray = contactData.phoneList();
			PhoneEntry cf;

			// Routes each stored entry by its sort key. One entry can take more than one branch
			// below, such as type 21, which passes both its own branch and the generic one at the
			// end.
			for (int j = 0; j < fieldArray.size(); j++) {
				cf = (PhoneEntry) fieldArray.get(j);
				// Keys not in fieldTypes, such as 14, 17 or 4 to 10, give -1 and are skipped by
				// the generic branch.
				Integer index = indexOfType(cf.getSortKey());

				// Type 14 carries the photo as text; it is kept so an unchanged photo is written
				// back on save.
				if (cf.getSortKey() == 14) {
					photoHash = cf.getNumber();
				}
				if (cf.getSortKey() == 21) {
					Section ringSection = (Section) sections.get(index);
					FieldItem ringItem = new FieldItem(cf.getSubtype(), cf.getLabel(), cf.getNumber(), null);
					ringSection.addItem(ringItem);
				}
				if (cf.getSortKey() == 17) {
					if (cf.getSubtype() == 1) {
						extraFields.put("data3", cf.getNumber());
					} else if (cf.getSubtype() == 0) {
						extraFields.put("data2", cf.getNumber());
					}
				}
				// The store splits an address into one entry per part (sort keys 4 to 10), all
				// parts of one address sharing its subtype; they are gathered into one item here.
				if (cf.getSortKey() >= 4 && cf.getSortKey() <= 10) {
					Section addrSection = (Section) sections.get(indexOfType(3));
					FieldItem addrItem = null;
					for (Object o : addrSection.items) {
						if (((FieldItem) o).type == cf.getSubtype()) {
							addrItem = (FieldItem) o;
						}
					}
					if (addrItem == null) {
						addrItem = addrSection.createItem(getResources());
						addrItem.type = cf.getSubtype();
						addrItem.label = cf.getLabel() != null ? cf.getLabel() : addrSection.labelFor(cf.getSubtype());
						addrSection.addItem(addrItem);
					}
					{
						{

							PhoneEntry child = cf;
							String data = child.getNumber();
							if (data == null)
								data = "";

							// Needs an item with at least three values. Key 4 fills slot 0, key 7
							// fills slot 1, and every other part key fills slot 2, with the last
							// one loaded winning. saveContact writes the slots back as keys 4, 7
							// and 9.
							if (child.getSortKey() == 4) {
								addrItem.values.remove(0);
								addrItem.values.add(0, data);
							} else if (child.getSortKey() == 7) {
								addrItem.values.remove(1);
								addrItem.values.add(1, data);
							} else {
								addrItem.values.remove(2);
								addrItem.values.add(2, data);
							}
						}
					}
				}

				// An organization uses a single item: subtype 0 fills values[0] and any other
				// subtype fills values[1].
				if (cf.getSortKey() == 12) {
					Section orSection = (Section) sections.get(index);
					if (orSection.items.size() == 0) {
						FieldItem orItem = orSection.createItem(getResources());
						orSection.addItem(orItem);
					}
					String data = cf.getNumber();
					if (data == null)
						data = "";

					if (cf.getSubtype() == 0) {
						((FieldItem) orSection.items.get(0)).values.remove(0);
						((FieldItem) orSection.items.get(0)).values.add(0, data);
					} else {
						((FieldItem) orSection.items.get(0)).values.remove(1);
						((FieldItem) orSection.items.get(0)).values.add(1, data);
					}
				}

				// Each group membership (type 20) holds a group id; a comma-separated list, e.g.
				// "3,7,12", yields 3, 7 and 12. A leading comma stops the loop early because
				// indexOf returns 0.
				if (cf.getSortKey() == 20) {
					String list = cf.getNumber();
					int len;

					for (len = list.indexOf(','); len > 0; len = list.indexOf(',')) {
						this.groupIds.add(Long.valueOf(list.substring(0, len)));
						list = list.substring(len + 1);
					}
					if (list.length() > 0) {
						this.groupIds.add(Long.valueOf(list));
					}

				}

				// Addresses, organizations and groups were already taken above, so they are
				// excluded here to avoid a second entry.
				if (index >= 0 && cf.getSortKey() != 3 && cf.getSortKey() != 12 && cf.getSortKey() != 20) {
					Section section = (Section) sections.get(index);
					if (section != null) {
						if (cf.getSortKey() == 2) {
							FieldItem item = new FieldItem(cf.getSubtype(), cf.getLabel() != null ? cf.getLabel() : section.labelFor(cf.getSubtype()), cf.getNumber(), cf);
							section.addItem(item);
						} else {
							FieldItem item = new FieldItem(cf.getSubtype(), cf.getLabel() != null ? cf.getLabel() : section.labelFor(cf.getSubtype()), cf.getNumber(), cf);
							section.addItem(item);
						}
					}
				}
			}
		}

		Section notesSection = (Section) this.sections.get(indexOfType(11));

		Section phoneSection = (Section) this.sections.get(indexOfType(0));
		// Guarantees at least one empty phone row to type into.
		if (phoneSection.items.size() == 0) {
			FieldItem phoneItem = phoneSection.createItem(getResources());
			phoneSection.addItem(phoneItem);
		}

		// A contact without a ringtone entry shows the system default ringtone URI.
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		Section section = (Section) this.sections.get(indexOfType(21));
		if (section.items.size() == 0) {
			FieldItem item = new FieldItem(0, "", uri.toString(), null);
			section.addItem(item);
		}

		Section groupSection = (Section) this.sections.get(indexOfType(20));
		// The group row shows the "none" text until groups are chosen.
		if (groupSection.items.size() == 0) {
			FieldItem item = new FieldItem(0, "", getString(R.string.group_none), null);
			groupSection.addItem(item);
		}

	}

	/**
	 * With fewer than two accounts, no dialog appears: a single account is taken, and with none
	 * the current selection stays. Otherwise the dialog preselects the current account, or the
	 * first entry when no account matches.
	 */
	final void pickAccount(boolean cancelFinish) {
		ArrayList arrayList = ContactRepository.getInstance(this).getAccounts();
		if (arrayList.size() < 2) {
			if (arrayList.size() > 0) {
				selected = (Account) arrayList.get(0);
			}
			return;
		}
		String[] accountArray = new String[arrayList.size()];
		int pos = 0;
		for (int i = 0; i < arrayList.size(); ++i) {
			Account account = (Account) arrayList.get(i);
			accountArray[i] = AccountPrefs.getAccountLabel(this, account);
			if (selected != null && account.name.equals(selected.name) && account.type.equals(selected.type)) {
				pos = i;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_account_title).setOnCancelListener(
				new AccountCancelListener(this, cancelFinish)).setSingleChoiceItems(accountArray, pos,
				new AccountChoiceListener(this, arrayList, cancelFinish)).show();
	}

	final void refreshList() {

		// The account row appears only when creating a contact. The row sections read their data
		// from sections through the activity.
		ArrayList list = new ArrayList();

		if (this.contactId == -1) {
			list.add(new AccountSection(this));
		}
		list.add(new TitleSection(this));

		list.add(new GenericSection(this, 0));
		list.add(new GenericSection(this, 1));
		list.add(new GenericSection(this, 2));
		list.add(new GenericSection(this, 13));
		list.add(new MultiFieldSection(this, 3));
		list.add(new MultiFieldSection(this, 12));
		list.add(new GenericSection(this, 15));
		list.add(new GenericSection(this, 16));
		list.add(new GenericSection(this, 11));
		list.add(new SpacerSection(this));
		list.add(new FooterSection(this));

		this.groupedListView.populate(list);

		// Focus is requested now and again through a message delayed 10ms, after the list has laid
		// out its new rows.
		if (focusedEdit != null) {
			focusedEdit.requestFocus();
			DelayedFocusHandler hd = new DelayedFocusHandler(this, Looper.myLooper());
			hd.sendEmptyMessageDelayed(0, 10);
		}

	}

	@Override
	public void onBackPressed() {
		SystemUtils.hideKeyboard(groupedListView);
		// Unsaved changes lead to a confirmation dialog instead of leaving.
		if (modified == false) {
			super.onBackPressed();
		} else {
			CommonUtils.showConfirmDialog(this, R.string.exit_without_save, new ExitListener(this));
		}
	}

	@Override
	public void onDestroy() {
		ringtoneStore = null;
		contactEngine = null;

		groupedListView = null;
		defaultPhoto = null;
		photoBitmap = null;
		contactData = null;
		photoHash = null;
		buttonBar = null;
		inflater = null;

		groupNameView = null;
		groupIds = null;

		ringtoneNameView = null;

		photoView = null;
		dateEdit = null;

		fieldTypes = null;
		blockNames = null;
		photoHash = null;
		extraFields = null;
		super.onDestroy();
	}

	@Override
	public final void onDataChanged(ContactRepository repository, DataEvent changeEvent) {

	}

	/**
	 * Button clicks from the icon bar arrive here, matched by the ids passed in setupViews.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fb_ok:
			saveContact();
			break;
		case R.id.fb_cancel:
			onBackPressed();
			break;
		}
	}

	final void saveContact() {

		// do we have any name/number to save?
		boolean doSave = false, hasData = false;
		// Looks for any non-empty value, excluding the last two sections. Those always hold the
		// default ringtone URI and the "none" group text from loadContact, so counting them would
		// make every form look non-empty.
		for (int i = 0; i < sections.size() - 2; i++) {
			Section section = (Section) this.sections.get(i);
			Iterator iterator = section.items.iterator();
			while (iterator.hasNext()) {
				FieldItem item = (FieldItem) iterator.next();
				for (String s : (ArrayList<String>) item.values) {
					if (!TextUtils.isEmpty(s)) {
						hasData = true;
						break;
					}
				}
				if (hasData)
					break;
			}
			if (hasData)
				break;
		}

		doSave = hasData;

		// Name parts alone are enough to save.
		if (!doSave) {
			if (!TextUtils.isEmpty((String) extraFields.get("data3")) || !TextUtils.isEmpty((String) extraFields.get("data2"))) {
				doSave = true;
			}
		}

		// A new contact with nothing entered is dropped. Clearing modified makes onBackPressed
		// leave without the prompt.
		if (!doSave && creationMode == 1) {
			modified = false;
			onBackPressed();
			return;
		}

		ContactInfo record = new ContactInfo();
		// Keeps the id and starred state so the update targets the same contact and keeps its
		// star.
		if (contactId != -1 && this.contactData != null) {
			record.setId(Long.valueOf(contactId));
			record.setStarred(this.contactData.isStarred());
		}

		// Both name parts are always added, empty text included.
		PhoneEntry cf = new PhoneEntry();
		cf.setSortKey(Integer.valueOf(17));
		cf.setSubtype(Integer.valueOf(1));
		String data = (String) extraFields.get("data3");
		if (data == null)
			data = "";
		cf.setNumber(data);
		record.addPhoneSorted(cf);

		cf = new PhoneEntry();
		cf.setSortKey(Integer.valueOf(17));
		cf.setSubtype(Integer.valueOf(0));
		data = (String) extraFields.get("data2");
		if (data == null)
			data = "";
		cf.setNumber(data);
		record.addPhoneSorted(cf);

		cf = new PhoneEntry();
		cf.setSortKey(Integer.valueOf(14));
		cf.setSubtype(Integer.valueOf(0));
		// setNumber takes photoHash whether or not it is set, but the entry is added only when the
		// text is non-empty.
		cf.setNumber(photoHash);
		// The store writes the photo row from this text (Base64 of the image); without a photo
		// no row is written.
		if (!TextUtils.isEmpty(photoHash))
			record.addPhoneSorted(cf);

		// Same bound as the emptiness check: groups and ringtone are written through the repository
		// and GroupRingtoneStore only after the contact id is known, never as fields of the record.
		for (int i = 0; i < sections.size() - 2; i++) {
			Section section = (Section) this.sections.get(i);
			Iterator fieldIter = section.items.iterator();
			while (fieldIter.hasNext()) {
				FieldItem fieldItem = (FieldItem) fieldIter.next();
				// Single-value sections give one entry per item with a non-empty values[0]; the
				// sort key is the section type and the subtype is the item type.
				if (section.type != 3 && section.type != 12) {
					if (!TextUtils.isEmpty((String) fieldItem.values.get(0))) {
						cf = new PhoneEntry();
						cf.setSortKey(Integer.valueOf(section.type));
						cf.setSubtype(Integer.valueOf(fieldItem.type));
						if (fieldItem.values.size() != 0) {
							cf.setNumber((String) fieldItem.values.get(0));
							cf.composeDisplayText("", fieldItem.label);
							if (section.type == 0 && fieldItem.field != null) {
								cf.setGroup(fieldItem.field.getGroup());
								cf.setPosition(fieldItem.field.getPosition());
							}
							record.addPhoneSorted(cf);
						}
					}
					continue;
				}
				if (section.type == 3) {
					// An address gives one entry for each non-empty part, keyed 4, 7 or 9 by slot,
					// plus an empty parent entry of type 3. For ["Main St 1", "", "12345"] this
					// adds keys 4 and 9 and the parent. An address with all three parts empty adds
					// nothing.
					PhoneEntry parent = new PhoneEntry("", section.type, fieldItem.type);
					if (fieldItem.values.size() != 0) {
						String street = (String) fieldItem.values.get(0);
						int size = street.length() + ((String) fieldItem.values.get(1)).length();
						if (((String) fieldItem.values.get(2)).length() + size != 0) {
							for (int l = 0; l < 3; l++) {
								if (!TextUtils.isEmpty((String) fieldItem.values.get(l))) {
									cf = new PhoneEntry();
									cf.setSortKey(Integer.valueOf(l == 0 ? 4 : l == 1 ? 7 : 9));
									cf.setSubtype(Integer.valueOf(fieldItem.type));
									cf.setNumber((String) fieldItem.values.get(l));
									cf.composeDisplayText("", fieldItem.label);
									record.addPhoneSorted(cf);
								}
							}
							record.addPhoneSorted(parent);
						}
					}
					continue;
				}
				// An organization always gives two entries, subtypes 0 and 1, once either part has
				// text. An empty part gets no number.
				if (fieldItem.values.size() != 0) {
					int org = ((String) fieldItem.values.get(0)).length() + ((String) fieldItem.values.get(1)).length();
					if (org != 0) {
						for (int l = 0; l < 2; l++) {
							cf = new PhoneEntry();
							cf.setSortKey(Integer.valueOf(section.type));
							cf.setSubtype(Integer.valueOf(l == 0 ? 0 : 1));
							cf.composeDisplayText("", fieldItem.label);
							if (!TextUtils.isEmpty((String) fieldItem.values.get(l))) {
								cf.setNumber((String) fieldItem.values.get(l));
							}

							record.addPhoneSorted(cf);
						}

					}
				}
			}
		}

		record.buildDisplayName();
		ArrayList list = new ArrayList();
		ContentProviderResult[] results = null;
		// The chosen account takes the save; the account the contact store shows is put back after.
		Account shown = contactEngine.getAccountHelper().getAccount();
		if (creationMode != 1) {
			// A raw contact that is gone or has no account gives null, and no account update is
			// queued.
			Account account = rawContactAccount(contactId);
			if (selected != null && account != null) {
				if (selected.name != account.name || selected.type != account.type) {
					// Queues an update that moves the raw contact to the chosen account, ahead of
					// the field updates.
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newUpdate(RawContacts.CONTENT_URI);
					ContentValues ct = new ContentValues();
					ct.put(RawContacts.ACCOUNT_TYPE, selected.type);
					ct.put(RawContacts.ACCOUNT_NAME, selected.name);
					builder.withSelection("_id=" + contactId, null);
					builder.withValues(ct);
					list.add(builder.build());
				}
			}
			String accountName = null, accountType = null;
			if (selected != null) {
				contactEngine.setAccount(selected);
				accountName = selected.name;
				accountType = selected.type;
			}
			// Checks that the raw contact is still there; the account change above is only queued,
			// so the row is looked up by its id. When the row is found the fields are updated in
			// place, and when the query fails outright the record is inserted as new instead.
			String selection = "_id='" + contactId + "'";
			Cursor cursor = getContentResolver().query(RawContacts.CONTENT_URI, new String[] { "_id" }, selection, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					list.addAll(contactEngine.buildUpdateOps(record));
				}
				cursor.close();
			} else {
				// A null cursor means the query itself failed, and the record is then inserted as
				// a new contact.
				list.addAll(contactEngine.buildInsertOps(record, 0));
			}
		} else {
			if (selected != null) {
				contactEngine.setAccount(selected);
			}
			list.addAll(contactEngine.buildInsertOps(record, 0));
		}
		// All queued operations are applied as one list.
		results = contactEngine.applyOperations(list);

		// The contact id is read from the first result's uri; an update result has a count instead
		// of a uri, so an existing id is kept.
		if (results != null && results[0].uri != null) {
			contactId = ContentUris.parseId(results[0].uri);
		}

		if (contactId != -1) {
			ContactRepository gm = ContactRepository.getInstance(this);
			long groupId = gm.getDefaultGroupId();
			// With no group chosen, the contact joins the default group, if there is one.
			if (groupIds.size() == 0 && groupId != -1) {
				groupIds.add(groupId);
			}
			ContactRepository.getInstance(this).setContactGroups(contactId, groupIds);

			Section section = (Section) this.sections.get(indexOfType(21));
			String uri = null;
			if (section.items.size() > 0 && ((FieldItem) section.items.get(0)).values.size() > 0) {
				uri = 	(String) ((FieldItem) ((Section) this.sections.get(indexOfType(21))).items
										.get(0)).values.get(0);
			}
			
			// An empty ringtone value falls back to the system default ringtone URI.
			if (TextUtils.isEmpty(uri)) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
			}
			ringtoneStore.setContactRingtone(contactId, uri);

		}
		contactEngine.setAccount(shown);

		Toast.makeText(this, this.getString(R.string.contact_success_saved), Toast.LENGTH_SHORT).show();
		// Clearing modified lets onBackPressed finish at once instead of asking to discard
		// changes.
		modified = false;
		onBackPressed();

	}

	private void startCrop(Uri output) {
		// The crop result comes back as request 2 and is handled like a picked image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Tell Gallery to crop the image.
		if (output != null) {
			intent.setDataAndType(output, "image/*");
		}
		applyCropExtras(intent);
		startActivityForResult(intent, 2);
	}

	public final void pickImage() {
		// The picked image is also cropped through applyCropExtras and comes back as request 4.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		applyCropExtras(intent);
		startActivityForResult(intent, 4);
	}

	/**
	 * Asks for a 1:1 crop of cropSize pixels, returned inline as a bitmap in the "data" extra that
	 * onActivityResult reads.
	 */
	private void applyCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropSize);
		intent.putExtra("outputY", cropSize);
		intent.putExtra("return-data", true);
	}

	final void showNewGroupDialog() {
		// The entered name reaches addNewGroup through NewGroupListener, and addNewGroup reopens
		// this dialog on failure.
		CommonUtils.showEditDialog(this, R.string.new_group_propt, new NewGroupListener(this), 20);
	}

}
