/*
 * Composes a new SMS or MMS. It combines a receiver editor (chips plus an input field typed
 * through either the built-in DialKeypad or the system keyboard, chosen by the SMS_KEYBOARD
 * preference), a content editor holding text, attachments and faces, and a search list that
 * filters contacts as receiver input arrives. The static helpers take the activity as a parameter
 * so the separate listener and handler classes can drive it. sendMessage first commits any
 * half-typed receiver, then either sends one plain SMS inline or runs group SMS or MMS on a
 * background thread behind a progress dialog. Back presses unwind the keypad, then the typed
 * input, then save a draft or confirm leaving.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmerix.app.AppState;
import com.selmerix.R;
import com.selmerix.util.FileUtil;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactLookup;
import com.selmerix.data.ContactMatch;
import com.selmerix.data.PrefKey;
import com.selmerix.data.StringPair;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.ContactFilter;
import com.selmerix.util.SimInfo;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.DialKeypad;
import com.selmerix.view.FaceGrid;
import com.selmerix.view.KeypadListener;
import com.selmerix.view.SelectionListener;
import com.selmerix.view.SmsEditText;
import com.selmerix.view.ContactMatchAdapter;
import com.selmerix.view.Refreshable;
import com.selmerix.view.RecipientInputView;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;
import java.util.List;

public class NewMessageActivity extends SmsBaseActivity implements SelectionListener, KeypadListener, Refreshable {
  /**
   * Reloaded on every onResume; onSelected filters this list together with recentContacts.
   */
  private List allContacts;

  private List recentContacts;

  TextView msgLengthCount;

  ContactMatchAdapter searchAdapter;

  private ImageView switchKeyboardImage;

  /**
   * Counts onResume calls; only the first one focuses the content editor and shows the keyboard.
   */
  private int resumeCount = 0;

  SmsEditText contentEditor;

  private View receiverTextView;

  private View receiverEditorView;

  private TextView receiverAllView;

  DialKeypad keyboardPanel;

  RecipientInputView receiverEditor;

  ListView searchResultList;

  /**
   * Static, so every instance hands the same empty list to its adapter when there is no search
   * input.
   */
  static final ArrayList emptyList = new ArrayList();

  private ScrollView scrollView;

  MessageStore messageSender;

  FaceGrid faceGrid;

  /**
   * Field initializers like this one run during construction, before onCreate, so initViews can
   * already attach them.
   */
  private AdapterView.OnItemClickListener itemClickListener = new NewMessageItemClickListener(
      this);

  // Switches between the built-in keypad and the system soft keyboard for entering receivers.
  static void toggleKeyboard(NewMessageActivity activity) {
    // Clears pending input and hides both input methods before the mode flips, so nothing typed in
    // one mode carries into the other.
    activity.receiverEditor.getInputField().setText("");
    SystemUtils.hideKeyboard(activity.receiverEditor.getInputField());
    activity.keyboardPanel.hide();
    // The flipped value is persisted first, because refreshKeyboardState and onViewLongClick read
    // the preference back rather than taking a parameter.
    boolean enabled = !activity.isKeyboardEnabled();
    AccountPrefs.setBoolean(activity, PrefKey.SMS_KEYBOARD, enabled);
    activity.updateKeyboardIcon(enabled);
    activity.refreshKeyboardState();
    activity.onViewLongClick(activity.receiverEditor.getInputField());
  }

  static void sendMessage(NewMessageActivity activity, String channel) {
    // Called with false so text still sitting in the receiver input becomes a receiver before
    // getPhoneNumbers is read.
    activity.setReceiverDisplay(false);
    String content = activity.contentEditor.getText().toString();
    ArrayList phones = activity.receiverEditor.getPhoneNumbers();
    if (TextUtils.isEmpty(content)) {
      CommonUtils.showToast(activity, R.string.new_message_empty_content);
    } else if (phones.size() == 0) {
      CommonUtils.showToast(activity, R.string.new_message_empty_receiver);
    } else {
      // Attachments are parsed out of the editor's text; any attachment at all takes the MMS path,
      // whatever the number of receivers.
      ArrayList attachments = SmsEditText.extractAttachments(activity.contentEditor.getEditableText().toString());
      // The thread id is resolved before sending so both the background tasks and openMessage
      // target the same conversation.
      long threadId = MessageStore.getThreadId(activity, phones);
      if (attachments.size() > 0) {
        ProgressDialog dialog = CommonUtils.createProgressDialog(activity, "",
            activity.getString(R.string.sending_mms), false);
        dialog.show();
        new Thread(new MessageSendTask(activity, attachments, phones, channel, dialog, threadId)).start();
      } else if (phones.size() == 1) {
        // Only a single plain-text receiver is sent on the UI thread, after which the conversation
        // opens and this screen closes.
        activity.messageSender.sendMessage(phones, content, channel);
        activity.contentEditor.setText("");
        AppUtils.openMessage(activity, threadId);
        activity.finish();
      } else {
        ProgressDialog dialog = CommonUtils.createProgressDialog(activity, "",
            activity.getString(R.string.sending_group_sms), false);
        dialog.show();
        new Thread(new SendAfterDelayTask(activity, phones, content, channel, dialog, threadId)).start();
      }
    }
  }

  /**
   * Passes the current receivers to the picker as parallel arrays (contact id and number at the
   * same index); the result returns under request code 100 to onActivityResult.
   */
  static void pickReceivers(NewMessageActivity activity) {
    Intent intent = new Intent(activity, SmsPickMainActivity.class);
    intent.setAction(Intent.ACTION_PICK);
    ArrayList phones = activity.receiverEditor.getPhoneNumbers();
    long[] ids = new long[phones.size()];
    String[] numbers = new String[phones.size()];
    for (int i = 0; i < phones.size(); i++) {
      ContactMatch match = ContactLookup.findMatch((String) phones.get(i));
      activity.receiverEditor.getPhoneNumbers();
      ids[i] = match.getContactId();
      numbers[i] = (String) phones.get(i);
    }
    intent.putExtra("selected_ids", ids);
    intent.putExtra("selected_nums", numbers);
    activity.startActivityForResult(intent, 100);
  }

  final void updateKeyboardIcon(boolean visible) {
    // Skin drawable 131 when the built-in keypad is enabled, otherwise 130.
    int icon = visible ? 131 : 130;
    switchKeyboardImage.setImageDrawable(presenter.getSkinResources().getDrawable(icon));
  }

  static void hideKeypad(NewMessageActivity activity) {
    activity.keyboardPanel.hide();
  }

  private void initViews() {
    // Also runs from onSkinChanged, so every theme change rebuilds all views from the layout and
    // reads the intent again.
    setContentView(R.layout.new_message);

    receiverEditorView = findViewById(R.id.receiver_editor);
    receiverTextView = findViewById(R.id.receiver_text);
    receiverTextView.setOnClickListener(new NewMessageSelectorClickListener(this));
    receiverAllView = (TextView) findViewById(R.id.receiver_all);
    receiverAllView.setOnClickListener(new NewMessageConfirmClickListener(this));

    scrollView = (ScrollView) findViewById(R.id.scrollview);
    receiverEditor = new RecipientInputView(this, scrollView, this);
    receiverEditor.resizeScrollView();

    keyboardPanel = new DialKeypad(findViewById(R.id.sms_keyboard), this);
    keyboardPanel.hide();
    switchKeyboardImage = (ImageView) findViewById(R.id.switch_keyboard_image);
    // Needs receiverEditor and switchKeyboardImage assigned above, since it touches both.
    refreshKeyboardState();
    findViewById(R.id.switch_keyboard).setOnClickListener(new SwitchKeyboardClickListener(this));
    findViewById(R.id.new_contact).setOnClickListener(new NewContactClickListener(this));
    msgLengthCount = (TextView) findViewById(R.id.msg_length_count);
    contentEditor = (SmsEditText) findViewById(R.id.content);
    contentEditor.addTextChangedListener(textWatcher);
    contentEditor.setListener(this);
    contentEditor.setOnFocusChangeListener(new NewMessageFocusListener(this));

    searchResultList = (ListView) findViewById(R.id.search_result_listview);
    // Starts with the shared empty list; onSelected swaps in filtered data as the user types.
    searchAdapter = new ContactMatchAdapter(this, presenter, R.layout.dial_list_entry, emptyList);
    searchResultList.setAdapter(searchAdapter);
    searchResultList.setCacheColorHint(0);
    searchResultList.setOnItemClickListener(itemClickListener);
    searchResultList.setOnScrollListener(new NewMessageScrollListener(this));

    View footbar = findViewById(R.id.footbar);
    ImageView attachView = (ImageView) findViewById(R.id.new_sms_attach);
    attachView.setOnClickListener(clickListener);

    ImageView okView = (ImageView) findViewById(R.id.new_sms_ok);
    okView.setOnClickListener(clickListener);

    // The footer uses the alternate skin drawables 121 and 122 exactly when canInsertFace is true.
    if (canInsertFace()) {
      attachView.setImageDrawable(presenter.getSkinResources().getDrawable(121));
      okView.setImageDrawable(presenter.getSkinResources().getDrawable(122));
    }

    Intent intent = getIntent();
    ArrayList addresses = CommonUtils.getSmsAddresses(intent);
    receiverEditor.addReceivers(addresses);

    String sms_body = intent.getStringExtra("sms_body");
    contentEditor.setText(sms_body);

    String attachType = intent.getType();
    Uri attachment = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
    // An attachment is taken only when both a MIME type and an EXTRA_STREAM Uri are present; image
    // and audio types are appended to the content editor as the Uri string.
    if (!TextUtils.isEmpty(attachType) && attachment != null) {
      if (attachType.startsWith("image/")) {
        contentEditor.appendImage(attachment.toString());
      } else if (attachType.startsWith("audio/")) {
        contentEditor.appendAudio(attachment.toString());
      } else if (attachType.startsWith("video/")) {
      }
    }

    faceGrid = (FaceGrid) findViewById(R.id.face_grid);
    faceGrid.setupAdapter(this, contentEditor);
  }

  /**
   * True only when the secondary SIM is available and the device reports both CDMA and GSM; this
   * also decides the visibility of the insert-face menu item.
   */
  final boolean canInsertFace() {
    SimInfo simInfo = new SimInfo(this);
    return SimInfo.isSecondaryAvailable() && simInfo.getHasCdma() && simInfo.getHasGsm();
  }

  private View.OnClickListener clickListener = new NewMessageActionClickListener(this);

  private Handler delayHandler = new NewMessageHandler(this);

  Handler focusHandler = new NewMessageFocusHandler(this);

  final boolean isKeyboardEnabled() {
    // Defaults to true, so the built-in keypad is used until the user switches.
    return AccountPrefs.getBoolean(NewMessageActivity.this, PrefKey.SMS_KEYBOARD, true);
  }

  // True when the search result list does not show all of its entries at once.
  static boolean isSearchResultScrollable(NewMessageActivity activity) {
    int firstVisible = activity.searchResultList.getFirstVisiblePosition();
    int lastVisible = activity.searchResultList.getLastVisiblePosition();
    // For example, with 10 entries the list is scrollable when the first visible entry is 2, and
    // not when 0..9 are all shown. An empty list reports last position -1, so -1 + 1 equals count
    // 0 and the result is false.
    return firstVisible != 0 || lastVisible + 1 != activity.searchAdapter.getCount();
  }

  final void refreshKeyboardState() {
    boolean shown = isKeyboardEnabled();
    updateKeyboardIcon(shown);
    // The text input field is hidden whenever the built-in keypad is the input method.
    receiverEditor.setInputHidden(shown);
  }

  static void showKeypad(NewMessageActivity activity) {
    activity.keyboardPanel.show();
  }

  static void superOnBackPressed(NewMessageActivity activity) {
    activity.callSuperOnBackPressed();
  }

  private TextWatcher textWatcher = new MessageCounterWatcher(this);

  @Override
  public final void onKey(int key) {
    switch (key) {
    // Key -1 acts as submit and commits the typed receiver; every other key is forwarded to the
    // receiver editor.
    case -1: {
      onSubmit();
      break;
    }
    default:
      receiverEditor.sendKeyEvent(key);
      break;
    }
  }

  @Override
  public final void applyOrientation(Configuration newConfig) {
    // Landscape is chosen when a hardware keyboard is open, otherwise portrait; a new orientation
    // is requested only when it differs from the current one.
    int or = newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    if (newConfig.orientation != (or == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
        : Configuration.ORIENTATION_PORTRAIT)) {
      setRequestedOrientation(or);
      if (or == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        // In landscape the keypad is hidden and its switch icon made invisible, leaving text input
        // to the hardware keyboard.
        keyboardPanel.hide();
        switchKeyboardImage.setVisibility(View.INVISIBLE);
      } else {
        switchKeyboardImage.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public final void onDataChanged(ContactRepository contactRepository, DataEvent dataEvent) {

  }

  @Override
  public final void onSelected(String cmd) {
    // The null check covers calls that arrive before initViews has created the adapter.
    if (searchAdapter != null) {
      if (cmd.length() > 0) {
        searchResultList.setVisibility(View.VISIBLE);
        List allContactList = allContacts;
        // A non-empty cmd filters all and recent contacts; an empty cmd hides the list and resets
        // it to the shared empty list.
        ArrayList filtedContacts = ContactFilter.filterConatcts(allContactList, recentContacts, cmd);
        searchAdapter.setData(filtedContacts);
      } else {
        searchResultList.setVisibility(View.GONE);
        searchAdapter.setData(emptyList);
      }
    }
  }

  /**
   * 
   * @param on
   *          {@code on} 为true, 显示receiverEditor. 否则显示receiverText
   */
  protected final void setReceiverDisplay(boolean on) {
    if (on) {
      receiverEditorView.setVisibility(View.VISIBLE);
      receiverTextView.setVisibility(View.GONE);
      // Message 0 is posted to ReceiverEditorHandler 10 ms later rather than handled at once,
      // after the visibility changes.
      delayHandler.sendEmptyMessageDelayed(0, 10);
    } else {
      String numText = receiverEditor.getInputText();
      // A pending typed number is committed as a receiver, labelled with the matched contact's
      // display name or else with the number itself.
      if (numText.length() > 0) {
        ContactMatch contactMatch = ContactLookup.findMatch(numText);
        StringPair pair;
        if (contactMatch == null) {
          pair = new StringPair(numText, numText);
        } else {
          pair = new StringPair(contactMatch.getDisplayName(), numText);
        }
        receiverEditor.addReceiver(pair);
      }

      TextView textView = receiverAllView;
      int textColor = presenter.getSkinResources().getColor(35);
      final String prefix = getString(R.string.new_message_send_to) + " ";
      ArrayList receiverNames = receiverEditor.getReceiverNames();
      int receiverCount = receiverNames.size();
      String content;
      // Builds the "send to" summary from receiver names joined by commas, or a prompt when there
      // are none; only the part after the prefix gets the skin colour 35.
      if (receiverCount == 0) {
        content = getString(R.string.new_message_plz_enter_receiver);
      } else {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < receiverNames.size(); i++) {
          b.append((String) receiverNames.get(i));
          if (i < receiverNames.size() - 1) {
            b.append(",");
          }
        }
        content = b.toString();
      }
      String s = prefix + content;
      if (receiverCount > 0) {
        // do measure text
        DisplayMetrics dm = new DisplayMetrics();
        dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        TextPaint paint = receiverAllView.getPaint();
        float len = paint.measureText(s);
        // The full list must fit within 7/8 of the screen; for example, a 480 px screen allows 420
        // px. Wider text falls back to the prefix, the first name and a count line.
        int maxLen = screenWidth * 7 / 8;
        if (len > maxLen) {
          String firstReceiver = (String) receiverNames.get(0);
          String recvText = String.format(getString(R.string.new_message_recerver_fmt), receiverNames.size());
          s = prefix + firstReceiver + " " + recvText;
          if (paint.measureText(s) > maxLen) {
            // If even the short form is too wide, the first name is cut to what fits in maxLen
            // minus the width of prefix + "..." + count text; breakText returns how many leading
            // characters fit.
            float len1 = paint.measureText(prefix + "..." + recvText);
            float charsLimit = maxLen - len1;
            int measured = paint.breakText(firstReceiver, true, charsLimit, null);
            firstReceiver = firstReceiver.substring(0, measured);
            s = prefix + firstReceiver + " " + recvText;
          }
          SpannableString imgSpan = new SpannableString(s);
          ForegroundColorSpan foregroundImgSpan = new ForegroundColorSpan(textColor);
          // Here only the first receiver's name is coloured, not the count text after it.
          imgSpan.setSpan(foregroundImgSpan, prefix.length(), prefix.length() + firstReceiver.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(imgSpan);
        } else {
          s = prefix + content;
          int totalLength = s.length();
          SpannableString imgSpan = new SpannableString(s);
          ForegroundColorSpan foregroundImgSpan = new ForegroundColorSpan(textColor);
          imgSpan.setSpan(foregroundImgSpan, prefix.length(), totalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          textView.setText(imgSpan);
        }
      } else {
        int totalLength = s.length();
        SpannableString imgSpan = new SpannableString(s);
        ForegroundColorSpan foregroundImgSpan = new ForegroundColorSpan(textColor);
        imgSpan.setSpan(foregroundImgSpan, prefix.length(), totalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(imgSpan);
      }
      receiverEditorView.setVisibility(View.GONE);
      receiverTextView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final boolean onViewLongClick(View v) {
    boolean hidden = true;
    // In keypad mode the soft keyboard is hidden from the content editor and focusHandler gets
    // message 0 after 10 ms. Otherwise the soft keyboard is shown for v. The return value is true
    // only in keypad mode.
    if (isKeyboardEnabled()) {
      SystemUtils.hideKeyboard(contentEditor);
      focusHandler.sendEmptyMessageDelayed(0, 10);
    } else {
      hidden = false;
      SystemUtils.showKeyboard(v);
    }
    return hidden;
  }

  @Override
  public final void onSkinChanged() {
    // Theme changes rebuild the whole screen through initViews, which fills it from the intent; an
    // empty one is set first, so the receivers and text typed so far are put back instead.
    ArrayList receivers = receiverEditor.getPhoneNumbers();
    CharSequence content = contentEditor.getText();
    setIntent(new Intent());
    this.initViews();
    receiverEditor.addReceivers(receivers);
    contentEditor.setText(content);
  }

  @Override
  public final void refresh() {
    if (faceGrid.getVisibility() == View.VISIBLE) {
      faceGrid.setShown(false);
    }
  }

  @Override
  public final void onSubmit() {
    String s = receiverEditor.getInputText();
    if (!TextUtils.isEmpty(s)) {
      // The typed text becomes a receiver named after the contact with that number, or after the
      // number itself.
      Long contactId = contactManager.findContactId(s);
      Contact contactInfo = contactId == null ? null : contactManager.getContact(contactId.longValue());
      if (contactInfo == null) {
        StringPair entry = new StringPair(s, s);
        receiverEditor.addReceiver(entry);
      } else {
        StringPair entry = new StringPair(contactInfo.getName(), s);
        receiverEditor.addReceiver(entry);
      }
    }
    // The input is cleared and refocused so the next receiver can be typed at once.
    receiverEditor.getInputField().setText("");
    receiverEditor.getInputField().requestFocus();
  }

  @Override
  public final void onClearAll() {
    receiverEditor.getInputField().setText("");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 100 is the receiver picker started by pickReceivers; "log_numbers" entries are added
    // with the number used as both name and number.
    if (requestCode == 100) {
      if (resultCode == RESULT_OK) {
        ArrayList addressList = new ArrayList();
        String[] numbers = data.getStringArrayExtra("log_numbers");
        for (int i = 0; i < numbers.length; i++) {
          StringPair entry = new StringPair(numbers[i], numbers[i]);
          addressList.add(entry);
        }
        String sizeText = "receiver size = " + addressList.size();
        long[] contacts = data.getLongArrayExtra("contacts");
        if (contacts != null) {
          List contactList = new ArrayList();
          for (int i = 0; i < contacts.length; i++) {
            Contact contact = contactManager.getContact(contacts[i]);
            // Only contacts with at least one phone are passed on; CallHelper then lets the user
            // pick their numbers and reports through ContactListCallback together with
            // addressList.
            if (contact.getPhoneCount() > 0) {
              contactList.add(contact);
            }
          }
          CallHelper helper = new CallHelper(this, new ContactListCallback(this, addressList));
          helper.pickPhones(contactList, false, false);
        }
      }
      // Sent after any picker result, even a cancelled one, 100 ms later.
      focusHandler.sendEmptyMessageDelayed(1, 100);

    } else if (resultCode == RESULT_OK) {
      // Other request codes belong to the content editor's attachment handling; it returns the Uri
      // of an accepted attachment.
      Uri uri = contentEditor.handleActivityResult(this, requestCode, resultCode, data);
      if (uri != null) {
        ArrayList phones = receiverEditor.getPhoneNumbers();

        // The direct path needs exactly one receiver that YmsClient knows by name while a login is
        // in progress.
        boolean loggedIn = phones.size() == 1 && LoginHelper.isLoggingIn() && YmsClient.getInstance() != null
            && YmsClient.getInstance().getContactInfoByName((String) phones.get(0)) != null;

        // In that case the attachment is applied to that receiver, the conversation opens and this
        // screen closes, without going through sendMessage.
        if (loggedIn && FileUtil.isAttachRequest(requestCode)) {
          phones = receiverEditor.getPhoneNumbers();
          long threadId = MessageStore.getThreadId(this, phones);

          String sender = (String) phones.get(0);
          AppUtils.applyUri(sender, uri);
          AppUtils.openMessage(this, threadId);
          finish();
        }

      }
    }
  }

  @Override
  public void onBackPressed() {
    // Each back press undoes one layer: the visible keypad first, then the typed receiver text,
    // then the draft handling below.
    if (keyboardPanel.isVisible()) {
      keyboardPanel.hide();
      return;
    }
    if (receiverEditor.getInputText().length() > 0) {
      receiverEditor.getInputField().setText("");
      return;
    }
    String content = contentEditor.getText().toString();
    if (!TextUtils.isEmpty(content)) {
      // Content with no receivers cannot be saved as a draft, so the user is asked to confirm
      // before leaving.
      if (receiverEditor.getPhoneNumbers().size() <= 0) {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setMessage(R.string.new_message_draft)
            .setPositiveButton(R.string.ok, new NewMessageConfirmListener(this))
            .setNegativeButton(R.string.cancel, null).create().show();
        return;
      }
      // With at least one receiver, the content is saved as a draft and the back press continues.
      messageSender.saveDraft(receiverEditor.getPhoneNumbers(), content);
      CommonUtils.showToast(this, R.string.save_draft_propt);
    }

    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Resize mode makes the layout shrink instead of being covered when the soft keyboard opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    messageSender = MessageStore.getInstance(this);
    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.new_sms_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_setting: {
      AppUtils.openSettings(this);
      break;
    }
    case R.id.menu_insert_file: {
      FileUtil.chooseFile(this, false);
      break;
    }
    case R.id.menu_yms_upload_file: {
      FileUtil.chooseFile(this, true);
      break;
    }
    case R.id.menu_insert_face: {
      faceGrid.setShown(true);
      break;
    }
    }
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with searchAdapter.resume and the AppState flag in onResume.
    searchAdapter.pause();
    AppState.setPaused(true);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem uploadFile = menu.findItem(R.id.menu_yms_upload_file);
    // The upload item is always hidden; the face item is shown only when canInsertFace is true.
    uploadFile.setVisible(false);
    MenuItem insertFace = menu.findItem(R.id.menu_insert_face);
    insertFace.setVisible(canInsertFace());
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppState.setPaused(false);
    searchAdapter.resume();
    boolean vibrate = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_VIBRATE, true);
    boolean sound = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_SOUND, true);
    keyboardPanel.setFeedback(vibrate, sound);
    resumeCount++;
    // Reloaded on every resume, so search filtering works on the lists as they stood at the latest
    // resume.
    allContacts = contactManager.getContacts(false);
    recentContacts = contactManager.getRecentContacts();
    if (resumeCount == 1) {
      contentEditor.requestFocus();
      SystemUtils.showKeyboard(contentEditor);
    }

  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    getWindow().setFormat(PixelFormat.RGBA_8888);
  }

  /**
   * Lets the static superOnBackPressed helper skip this class's draft handling, since other
   * classes cannot call super.onBackPressed on this activity.
   */
  private void callSuperOnBackPressed() {
    super.onBackPressed();
  }
}
