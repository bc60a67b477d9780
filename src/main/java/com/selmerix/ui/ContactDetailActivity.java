/*
 * Shows one contact's details: the name, an optional photo, and a sectioned list of phone-like
 * entries. Floating call, edit and SMS buttons and the context and options menus act on those
 * numbers. onCreate reads the contact id and my-card flag from the intent and builds the views.
 * onResume registers a friend-list broadcast receiver and calls reloadContact, which refetches the
 * contact, splits its entries into phone, header and ringtone slots, and rebuilds the list
 * sections. Repository change events and default-number menu actions also go through
 * reloadContact, while a ringtone pick only rebuilds sections; contextEntry and primaryPhoneIndex
 * carry state from menu or picker setup to the later selection callbacks.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.GroupRingtoneStore;
import com.selmerix.contacts.ImageLoader;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.Contact;
import com.selmerix.data.FlaggedContact;
import com.selmerix.data.ContactInfo;
import com.selmerix.data.PhoneEntry;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.ColorGroupedListView;
import com.selmerix.view.IconBar;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactDetailActivity
    extends ContactActivity
    implements View.OnClickListener {

  /**
   * Created in onCreate; inflateRow depends on it, so rows can only be built after onCreate has
   * run.
   */
  LayoutInflater inflater;

  /* =====[UI]=======================================================*/
  private TextView displayNameView;
  private ColorGroupedListView listView;
  private IconBar floatingButtons;

  /* ======[DATA]====================================================*/
  long contactId;
  /**
   * Taken from the "mycard" intent extra; when true, reloadContact tolerates a missing ymsContact
   * and onDestroy asks AppDataLoader to refresh its my-card data.
   */
  private boolean isMyCard = false;
  ContactInfo contactData;

  /**
   * Fetched once and then cached, because reloadContact only queries it while it is still null;
   * when non-null, phone rows look up their per-number state icon in it.
   */
  Contact ymsContact = null;

  /**
   * Rebuilt on every categorizeEntries call; its size decides whether buildSections adds the
   * middle section and whether onCreateContextMenu builds any menu.
   */
  ArrayList phoneList; // entries shown in the phone section
  PhoneEntry headerEntry;
  /**
   * Set only when an entry with sort key 21 appears; pickRingtone and onActivityResult read its
   * number as the current ringtone URI string, with null meaning no custom ringtone.
   */
  PhoneEntry ringtoneEntry;

  // the primary phone number index when set default call/sms
  int primaryPhoneIndex = 0;

  /* =====[ACTION LISTENERS]=========================================*/
  private CopyTextClickListener smsClickListener = new CopyTextClickListener();
  TagClickListener callClickListener = new TagClickListener();

  /**
   * Registered in onResume for the friend-list update action and unregistered in onDestroy.
   */
  private FriendListReceiver friendListReceiver = new FriendListReceiver(this);

  /* =====[HELPER]===================================================*/
  private PhoneEntry contextEntry = null; // used when context menu clicked

  /**
   * Persists the contact's ringtone and resolves ringtone titles for the ringtone entry's display
   * text.
   */
  GroupRingtoneStore ringtoneHelper;

  /* ======[PRIVATE HELPER]==========================================*/

  private View inflateRow(int layoutId, PhoneEntry element) {
    // Rows are inflated without a parent; both layouts used must contain TextView01 for the
    // display text and TextView02 for the number.
    View result = inflater.inflate(layoutId, null);
    TextView bigText = (TextView) result.findViewById(R.id.TextView01);
    bigText.setText(element.getDisplayText());

    TextView smallText = (TextView) result.findViewById(R.id.TextView02);
    smallText.setText(element.getNumber());

    return result;
  }

  /**
   * Sorts entries by sort key into three slots: keys 0 to 3, 11 to 13, 15 and 16 go to phoneList
   * in input order, 20 becomes headerEntry, 21 becomes ringtoneEntry, and any other key is
   * dropped. headerEntry and phoneList are reset first so a reload keeps no stale rows; if two
   * entries share key 20 or 21, the last one wins.
   */
  private void categorizeEntries(ArrayList entrys) {
    headerEntry = null;
    phoneList = new ArrayList();
    for (PhoneEntry entry : (ArrayList<PhoneEntry>) entrys) {
      int type = entry.getSortKey();
      switch (type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 11:
        case 12:
        case 13:
        case 15:
        case 16:
          phoneList.add(entry);
          break;
        case 20:
          headerEntry = entry;
          break;
        case 21:
          ringtoneEntry = entry;
          break;
      }
    }
  }

  /**
   * Opens a single-choice dialog of the contact's phones with the current primary one preselected.
   * For calls an entry counts as primary when getGroup() is non-zero, for SMS when getPosition()
   * is non-zero, and the first match wins.
   */
  private void showPrimaryPicker(boolean isForCall) {
    ArrayList phones = contactData.getPhones();
    // find position of current primary item
    int idx = -1;
    for (int i = 0; i < phones.size(); i++) {
      PhoneEntry entry = (PhoneEntry) phones.get(i);
      if (isForCall && entry.getGroup() != 0 || !isForCall && entry.getPosition() != 0) {
        idx = i;
        break;
      }
    }
    // Stays -1 when no entry matches, which the single-choice dialog treats as nothing checked;
    // the OK listener receives the item labels and the call-or-SMS flag.
    primaryPhoneIndex = idx;
    String[] items = CommonUtils
        .toStringArray((Collection) contactData.getPhones());
    new AlertDialog.Builder(this)
        .setTitle(R.string.select_primary_number)
        .setSingleChoiceItems(items, primaryPhoneIndex, new ContactDetailChoiceListener(this))
        .setPositiveButton(R.string.ok, new ContactDetailSingleChoiceListener(this, items, isForCall))
        .setNegativeButton(R.string.cancel, new NoopDialogClickListener()).create().show();
  }

  private void initViews() {
    setContentView(R.layout.contact_detail);
    this.displayNameView = (TextView) this.findViewById(R.id.displayname);
    this.listView = (ColorGroupedListView) this.findViewById(R.id.dt_contactdetail);

    // The icon ids pair by position with the three button view ids that follow.
    int[] icons = {54, 55, 56};
    this.floatingButtons = new IconBar(this, this, icons, new int[]{R.id.fb_call,
        R.id.fb_edit, R.id.fb_sms});
    this.floatingButtons.applyPadding(this.findViewById(R.id.cd_layout));
  }

  /**
   * Recomputes everything shown from the repository; it runs from onResume, from data-change
   * events and after a default number is set from the context menu.
   */
  final void reloadContact() {
    this.contactData = this.contactManager.loadContactDetail(this.contactId);
    if (this.ymsContact == null) {
      this.ymsContact = this.contactManager.getContact(this.contactId);
    }

    // A missing ContactInfo always closes the screen; a missing linked Contact closes it only when
    // isMyCard is false.
    if (this.contactData == null || (!this.isMyCard && this.ymsContact == null)) {
      this.finish();
      return;
    }

    // Uses the contact's own isMyCard flag here, not the intent flag: a non-empty my-card name is
    // shown, otherwise the generic my-card string.
    if (this.contactData.isMyCard()) {
      // show mycard
      String name = this.contactData.getMyCardName();
      if (!TextUtils.isEmpty(name)) {
        this.displayNameView.setText(name);
      } else {
        this.displayNameView.setText(this.getString(R.string.contact_mycard));
      }
      String logText = "@@show contact name: " + name;
    } else {
      this.displayNameView.setText(this.contactData.getName());
      String logText = "@@show contact name: " + this.contactData.getName();
    }

    Bitmap photo = null;
    if (this.contactData != null) {
      photo = ImageLoader.getPhoto(this, this.contactData.getPhotoId());
    }

    ImageView thumbnail = (ImageView) this.findViewById(R.id.thumbnail);
    View thumbnailLayout = this.findViewById(R.id.thumbnail_layout);
    View gap = this.findViewById(R.id.gap);
    // The thumbnail frame and the gap view are hidden or shown together, depending only on whether
    // a photo was found.
    if (photo == null) {
      thumbnailLayout.setVisibility(View.GONE);
      gap.setVisibility(View.GONE);
    } else {
      thumbnailLayout.setVisibility(View.VISIBLE);
      thumbnail.setImageBitmap(photo);
      gap.setVisibility(View.VISIBLE);
    }

    // buildSections must run after categorizeEntries because it reads the freshly built phoneList.
    categorizeEntries(this.contactData.phoneList());
    buildSections();
    // Call and SMS buttons are disabled when the contact has no phone numbers; onClick checks the
    // count again before acting.
    this.floatingButtons.setChildEnabled(R.id.fb_call, this.contactData
        .getPhoneCount() > 0);
    this.floatingButtons.setChildEnabled(R.id.fb_sms, this.contactData
        .getPhoneCount() > 0);
  }

  /**
   * Always adds the first and last sections, with the middle one only when phoneList is non-empty;
   * the list view's sections are replaced as a whole each time.
   */
  private void buildSections() {
    ArrayList sections = new ArrayList();
    sections.add(new ContactDetailLogAdapter(this));
    if (this.phoneList.size() > 0) {
      sections.add(new ContactDetailItemAdapter(this));
    }
    sections.add(new ContactDetailPagerAdapter(this));

    this.listView.setSections(sections);
  }

  // shows the groups with the contact's memberships checked
  static void showGroupPicker(ContactDetailActivity activity) {
    // Groups come from getGroups(false); each one is pre-checked when its id is among the
    // contact's group ids.
    List groups = activity.contactManager.getGroups(false);
    List memberGroupIds = activity.contactManager.getGroupIdsOf(activity.contactId);
    String[] names = new String[groups.size()];
    boolean[] checked = new boolean[groups.size()];
    for (int i = 0; i < groups.size(); i++) {
      FlaggedContact group = (FlaggedContact) groups.get(i);
      names[i] = group.getName();
      checked[i] = memberGroupIds.contains(group.getId());
    }
    // The same checked array instance is handed to the check listener and to the OK listener, and
    // the groups list keeps the same order as names.
    new AlertDialog.Builder(activity)
        .setTitle(R.string.add_to_groups)
        .setMultiChoiceItems(names, checked, new MultiChoiceListener2(checked))
        .setPositiveButton(R.string.ok, new ContactDetailMultiChoiceListener(activity, checked, groups))
        .create().show();
  }

  // opens the ringtone picker; the result arrives with request code 1
  static void pickRingtone(ContactDetailActivity activity) {
    // Passes the current ringtone string from ringtoneEntry, empty meaning the default tone, so
    // ringtoneEntry must be non-null when this is called.
    activity.startActivityForResult(GroupRingtoneStore.buildPickerIntent(
        TextUtils.isEmpty(activity.ringtoneEntry.getNumber()) ? null : activity.ringtoneEntry.getNumber()), 1);
  }

  /**
   * Builds the row view for one entry and tags it with that entry. Sort key 0 gets the phone
   * layout with tappable call and SMS areas; every other key gets the icon layout, with the icon
   * chosen by key and a fallback icon for unlisted keys.
   */
  public final View createEntryView(PhoneEntry entry) {
    int nType = entry.getSortKey();
    View view;
    if (nType == 0) {
      view = this.inflateRow(R.layout.contact_detail_phone, entry);
      view.setTag(entry);

      ImageView callIcon = (ImageView) view.findViewById(R.id.ImageView01);
      ImageView smsIcon = (ImageView) view.findViewById(R.id.ImageView02);

      LinearLayout callArea = (LinearLayout) view.findViewById(R.id.call_area);
      LinearLayout smsArea = (LinearLayout) view.findViewById(R.id.sms_area);

      callArea.setTag(entry);
      callArea.setOnClickListener(this.callClickListener);
      // Only the call area is registered for a context menu; it carries the entry as its tag,
      // which onCreateContextMenu reads back.
      this.registerForContextMenu(callArea);

      smsArea.setTag(entry);
      smsArea.setOnClickListener(this.smsClickListener);

      // set the call icon and sms icon
      String nDefaultPhone = this.contactData.getDefaultPhone();
      String nDefaultSms = this.contactData.getDefaultSms();

      String nNumber = entry.getNumber();
      // The icons mark whether this number equals the contact's default call and default SMS
      // number, compared as exact strings.
      boolean isCallDefault = nDefaultPhone.equals(nNumber);
      boolean isSmsDefault = nDefaultSms.equals(nNumber);

      callIcon.setImageDrawable(isCallDefault ? this.presenter.getSkinResources().getDrawable(179)
          : this.presenter.getSkinResources().getDrawable(180));
      smsIcon.setImageDrawable(isSmsDefault ? this.presenter
          .getSkinResources().getDrawable(181) : this.presenter.getSkinResources().getDrawable(182));

      // setup yms state icon
      ImageView stateImageView = (ImageView) view.findViewById(R.id.yms_state);
      // State 0 means no YMS info; when LoginHelper.isLoggingIn() is true and a matching
      // YmsContactInfo exists, it becomes 3 if active, else 2 if online, else 1. For example, an
      // online but inactive match yields 2.
      int state = 0;
      if (this.ymsContact != null) {
        com.selmerix.yms.model.ContactInfo ymsInfo = null;
        if (LoginHelper.isLoggingIn()) {
          ymsInfo = this.ymsContact.findYmsContact(nNumber);
        }
        if (ymsInfo != null) {
          state =
              ymsInfo.isActive() ? 3 : (ymsInfo.isOnline() ? 2 : 1);
        }
      }
      stateImageView.setImageResource(CommonUtils.stateDrawable(state));
    } else {
      view = this.inflateRow(R.layout.contact_detail_withicon, entry);
      view.setTag(entry);
      ImageView image = (ImageView) view.findViewById(R.id.ImageView1);
      switch (nType) {
        case 1:
          image.setImageDrawable(this.presenter.getSkinResources().getDrawable(183));
          break;
        case 2:
          image.setImageDrawable(this.presenter.getSkinResources().getDrawable(184));
          break;
        case 3:
          image.setImageDrawable(this.presenter.getSkinResources().getDrawable(186));
          break;
        case 12:
          image.setImageDrawable(this.presenter.getSkinResources().getDrawable(187));
          break;
        case 15:
          image
              .setImageDrawable(this.presenter.getSkinResources().getDrawable(185));
          break;
        case 16:
          image.setImageDrawable(this.presenter.getSkinResources().getDrawable(188));
          break;
        default:
          image.setImageDrawable(this.presenter.getSkinResources().getDrawable(189));
          break;
      }
    }

    return view;
  }

  /* ======[OVERRIDES]===============================================*/
  @Override
  public final void onDataChanged(ContactRepository repository, DataEvent what) {
    // Only contact-load and call-log-setup events trigger a reload; other events are ignored.
    if (what == DataEvent.LOAD_CONTACTS
        || what == DataEvent.SETUP_CALLLOGS) {
      this.reloadContact();
    }
  }

  @Override
  public final void reloadContent() {

    this.initViews();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only successful results with request code 1, the ringtone picker, are handled.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1:
          Uri nRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
          // A null or default ringtone URI is stored as null, meaning no custom ringtone.
          String strRingtone = (nRingtoneUri != null)
              && !RingtoneManager.isDefault(nRingtoneUri) ?
              nRingtoneUri.toString() : null;

          // Nothing is saved when the choice matches the current value, for example both null, or
          // the same URI string picked again.
          if (strRingtone == null && this.ringtoneEntry.getNumber() == null
              || strRingtone != null
              && strRingtone.equals(this.ringtoneEntry.getNumber())) {
            break;
          }

          // Persists first, then updates the in-memory entry and its display title, then rebuilds
          // the sections so the new title shows without a full reload.
          this.ringtoneHelper.setContactRingtone(this.contactId,
              strRingtone);
          this.ringtoneEntry.setNumber(strRingtone);
          this.ringtoneEntry.composeDisplayText("", this.ringtoneHelper
              .getRingtoneTitle(strRingtone));
          this.buildSections();
          break;
      }
    }

  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    Window window = this.getWindow();
    // Switches the window to a 32-bit RGBA pixel format once it is attached.
    window.setFormat(PixelFormat.RGBA_8888);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fb_call:
        // Call and SMS are guarded by the phone count, matching the disabled state set in
        // reloadContact; the trailing 1 or 2 tells CallHelper which of the two buttons was
        // pressed.
        if (this.contactData.getPhoneCount() > 0) {
          CallHelper.callContactOfType(this.contactData, this, 1);
        }
        break;
      case R.id.fb_sms:
        if (this.contactData.getPhoneCount() > 0) {
          CallHelper.callContactOfType(this.contactData, this, 2);
        }
        break;
      case R.id.fb_edit:
        AppUtils.editContact(this, this.contactData);
        break;
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // contextEntry is set only for phone rows in onCreateContextMenu; with none set, the selection
    // is consumed and ignored.
    if (this.contextEntry == null) {
      return true;
    }
    PhoneEntry entry = this.contextEntry;
    switch (item.getItemId()) {
      case 0:
        CallHelper.callNumber(this, entry.getNumber());
        return true;
      case 2:
        CallHelper.smsNumber(this, entry.getNumber());
        return true;
      case 3:
        SystemUtils.copyToClipboard(this, entry.getNumber());
        return true;
      case 4:
      // Items 4 and 5 both set a default number: the flag is true for 4 (default call) and false
      // for 5 (default SMS), and the screen then reloads so the row icons update.
      case 5:
        this.contactManager.setPrimary(this.contactData.getId(), entry.getNumber(), item
            .getItemId() == 4);
        this.reloadContact();
        return true;
      // IP call submenu items are passed to CallHelper by item id together with this entry's
      // number.
      case R.id.menu_ip_call_17951:
      case R.id.menu_ip_call_12593:
      case R.id.menu_ip_call_buff:
      case R.id.menu_ip_call_manually:
        CallHelper.callNumberWithoutCountryCode(entry.getNumber(), this, item
            .getItemId());
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.inflater = LayoutInflater.from(this);
    this.ringtoneHelper = new GroupRingtoneStore(this);

    // The intent must carry extras with a long "id"; "mycard" defaults to false.
    Bundle extras = this.getIntent().getExtras();
    this.contactId = extras.getLong("id");
    this.isMyCard = this.getIntent().getBooleanExtra("mycard", false);

    // Only the views are built here; contact data is first loaded in onResume through
    // reloadContact.
    this.initViews();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Only phone rows with sort key 0 get a menu, and only when phoneList is non-empty; the item
    // ids 0 to 5 here match the cases in onContextItemSelected, with 1 being the IP call submenu.
    if (this.phoneList.size() > 0) {
      PhoneEntry entry = (PhoneEntry) v.getTag();

      if (entry != null) {
        int type = entry.getSortKey();
        switch (type) {
          case 0:
            this.contextEntry = entry;
            menu.setHeaderTitle(R.string.cmenu_dl_title);
            menu.add(0, 0, 0, R.string.cmenu_cl_call);
            SubMenu ipCallMenu = menu.addSubMenu(0, 1, 0, R.string.cmenu_cl_ipcall);
            CallHelper.buildIpCallMenu(this, ipCallMenu);
            menu.add(0, 2, 0, R.string.cmenu_cl_sms);
            menu.add(0, 3, 0, R.string.cmenu_dl_copy);
            // The default-number choices appear only when the contact has more than one phone.
            if (this.contactData.getPhones().size() > 1) {
              menu.add(0, 4, 0, R.string.cmenu_dl_default_call);
              menu.add(0, 5, 0, R.string.cmenu_dl_default_sms);
            }
            break;
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.contact_detail_menu, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    // When opened as my card, AppDataLoader refreshes its my-card data before the screen goes
    // away.
    if (this.isMyCard) {
      AppDataLoader.getInstance(this).refreshMyCard();
    }
    try {
      this.unregisterReceiver(this.friendListReceiver);
    } catch (Exception e) {
      // the receiver may not be registered
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // star or unstar this contact
      case R.id.menu_star:
      case R.id.menu_unstar:
        // One case serves both items: the item id decides whether to star or unstar, and the toast
        // text follows the same choice.
        boolean nStar = item.getItemId() == R.id.menu_star;
        this.contactManager.setStarred(new long[]{this.contactData
            .getId()}, nStar);
        Toast.makeText(this, this.getString(nStar ? R.string.star_prpt
            : R.string.unstar_prpt), Toast.LENGTH_SHORT).show();
        break;
      case R.id.menu_default_call_number:
        this.showPrimaryPicker(true);
        break;
      case R.id.menu_default_sms_number:
        this.showPrimaryPicker(false);
        break;
      case R.id.menu_delete:
        // Deletion happens only through DeleteContactCallback once the user confirms.
        CommonUtils.showConfirmDialog(this, R.string.contact_delete_confirm, new DeleteContactCallback(this));
        break;
      case R.id.menu_share:
        AppUtils.sendContactInfo(this, this.contactData.getId());
        break;
      case R.id.menu_ip_call_17951:
      case R.id.menu_ip_call_12593:
      case R.id.menu_ip_call_buff:
      case R.id.menu_ip_call_manually:
        CallHelper.smsContactOfType(this.contactData, this, item.getItemId());
        break;
    }
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Visibility follows the contact each time the menu opens: the default pickers need at least
    // two phones, IP call at least one, star and unstar exclude each other, and delete is hidden
    // for my card. For example, a contact with one phone shows IP call but hides both default
    // pickers.
    MenuItem miSel1 = menu.findItem(R.id.menu_default_call_number);
    MenuItem miSel2 = menu.findItem(R.id.menu_default_sms_number);
    MenuItem miIpCall = menu.findItem(R.id.menu_ip_call);
    boolean disable1 = this.contactData.getPhones().size() <= 1;
    boolean disableIpCall = this.contactData.getPhones().size() == 0;
    miSel1.setVisible(!disable1);
    miSel2.setVisible(!disable1);
    miIpCall.setVisible(!disableIpCall);
    menu.findItem(R.id.menu_star).setVisible(!this.contactData.isStarred());
    menu.findItem(R.id.menu_unstar).setVisible(this.contactData.isStarred());
    menu.findItem(R.id.menu_delete).setVisible(!this.contactData.isMyCard());
    CallHelper.updateIpCallMenu(this, menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The receiver is registered on every resume, and the contact is reloaded each time the screen
    // returns to the foreground.
    this.registerReceiver(this.friendListReceiver, new IntentFilter("com.selmerix.friendlist.update"));
    this.reloadContact();
  }
}
