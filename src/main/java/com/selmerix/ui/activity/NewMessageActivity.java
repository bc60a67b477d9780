/*
 * Screen for composing a new SMS, MMS or YMS message. Receivers are collected through a
 * ReceiverSelector, driven either by the system soft input or by the built-in SmsKeyboard, and the
 * body is edited in an SmsEditText. The message is sent through SmsEngine or on background tasks.
 * Typed receiver text flows into onSearchKeyChanged, which filters the contact and group lists
 * loaded in onResume into the match list, and into onKeywordDone, which turns it into a Recipient.
 * Whether YMS applies is recomputed from network state, a single receiver and its YmsContact, and
 * this drives the send and attach buttons, the character counter and the menu. Separate listener
 * and handler classes call back into the activity through the static entry points at the end.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.SmsBaseActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactEntry;
import com.selmerix.data.ContactLookup;
import com.selmerix.data.Recipient;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.device.ActivityThemeHelper;
import com.selmerix.device.IntentExtras;
import com.selmerix.engine.ContactChangeEvent;
import com.selmerix.engine.SmsCounter;
import com.selmerix.engine.SmsEngine;
import com.selmerix.media.AttachmentHelper;
import com.selmerix.util.BitmapUtils;
import com.selmerix.status.ActivityVisibility;
import com.selmerix.ui.view.BackKeyListener;
import com.selmerix.ui.view.FaceArea;
import com.selmerix.ui.view.FaceAreaListener;
import com.selmerix.ui.view.MatchResultAdapter;
import com.selmerix.ui.view.ReceiverEditListener;
import com.selmerix.ui.view.ReceiverSelector;
import com.selmerix.view.SmsEditText;
import com.selmerix.ui.view.SmsKeyboard;
import com.selmerix.ui.view.SwipeDismissListener;
import com.selmerix.util.ContactFilter;
import com.selmerix.util.ConversationUtils;
import com.selmerix.util.DialogUtils;
import com.selmerix.util.NetworkUtil;
import com.selmerix.yms.YmsManager;
import com.selmerix.yms.account.YmsUtils;
import com.selmerix.yms.model.YmsContact;

import java.util.ArrayList;
import java.util.List;

public class NewMessageActivity extends SmsBaseActivity implements ReceiverEditListener, BackKeyListener,
		SwipeDismissListener, FaceAreaListener {
	
	/**
	 * Shared by every instance and handed to the adapter whenever the search key is empty; nothing
	 * here ever adds to it.
	 */
	static final ArrayList emptyList = new ArrayList();
	private ImageView keyboardSwitchImage;
	SmsEditText contentEditor;
	private TextView msgLengthCount;
	ListView searchResultList;
	private ImageView sendButton;
	private ImageView attachButton;
	private ScrollView scrollView;
	SmsEngine smsSender;
	ReceiverSelector receiverSelector;

	MatchResultAdapter matchAdapter;
	/**
	 * Snapshot used for receiver search, reloaded in onResume and onContactsLoaded and cleared in
	 * onDestroy, so onSearchKeyChanged relies on a resume having happened first.
	 */
	private List contactList;
	private List groupList;
	
	SmsKeyboard smsKeyboard;
	View editorView;
	View receiverTextView;
	private TextView receiverAllText;
	/**
	 * Counts resumes since creation so the body editor is focused and the soft input shown only on
	 * the first one.
	 */
	private int resumeCount = 0;
	
	/**
	 * Last over-limit state seen by updateCharCount, so buttons are rebuilt only when the state
	 * flips rather than on every keystroke.
	 */
	private boolean lastOverLimit = false;
	
	private AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(this);
	
	private View.OnClickListener attachClickListener = new AttachClickListener(this);
	
	FaceArea faceArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		smsSender = SmsEngine.getInstance(this);
		initViews();
	}
	
	/**
	 * Field initializers run during construction, so both handlers exist before onCreate calls
	 * initViews even though they are declared after it.
	 */
	private Handler keyboardHandler = new ReceiverEditorHandler(this);
	Handler delayHandler = new DelayedActionHandler(this);
	
	private void initViews() {
		setContentView(R.layout.new_message);
		editorView = findViewById(R.id.receiver_editor);
		receiverTextView = findViewById(R.id.receiver_text);
		receiverTextView.setOnClickListener(new ReceiverTextClickListener(this));
		receiverAllText = (TextView)findViewById(R.id.receiver_all);
		receiverAllText.setOnClickListener(new ReceiverAllClickListener(this));
		
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		
		receiverSelector = new ReceiverSelector(this, scrollView, this);
		// The column count is a static on ReceiverSelector, so it applies to every selector; it
		// follows the requested orientation, not the current one, and is set before init.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			ReceiverSelector.columnCount = 5;
		} else {
			ReceiverSelector.columnCount = 3;
		}
		receiverSelector.init();
		
		smsKeyboard = new SmsKeyboard(findViewById(R.id.sms_keyboard), this);
		smsKeyboard.hide();
		keyboardSwitchImage = (ImageView)findViewById(R.id.switch_keyboard_image);
		// Needs receiverSelector created first, because refreshKeyboardState pushes the keyboard
		// mode into it.
		refreshKeyboardState();
		View switchKeyboard = findViewById(R.id.switch_keyboard);
		switchKeyboard.setOnClickListener(new SwitchKeyboardClickListener(this));
		findViewById(R.id.new_contact).setOnClickListener(new NewContactClickListener(this));
		msgLengthCount = (TextView)findViewById(R.id.msg_length_count);
		
		contentEditor = (SmsEditText)findViewById(R.id.content);
		contentEditor.setPadding(35, 6, 30, 3); //留出空以便绘制指示
		contentEditor.addTextChangedListener(textWatcher);
		contentEditor.setBackKeyListener(this);
		contentEditor.setOnFocusChangeListener(new ContentFocusListener(this));
		
		searchResultList = (ListView)findViewById(R.id.search_result_listview);
		matchAdapter = new MatchResultAdapter(this, skinManager, R.layout.match_result_entry, emptyList);
		searchResultList.setAdapter(matchAdapter);
		searchResultList.setCacheColorHint(0);
		searchResultList.setOnItemClickListener(itemClickListener);
		searchResultList.setOnScrollListener(new SearchResultScrollListener(this));
		
		IntentExtras extras = new IntentExtras(this);
		// SIM readiness is read once here and fixed into the send button listener; later checks go
		// through canInsertFace instead.
		boolean canSend2Sim1 = extras.isSim1Ready();
		boolean canSend2Sim2 = extras.isSim2Ready();
		
		findViewById(R.id.footbar);
		
		sendButton = (ImageView)findViewById(R.id.new_sms_ok);
		attachButton = (ImageView)findViewById(R.id.new_sms_attach);
		attachButton.setOnClickListener(attachClickListener);
		sendButton.setOnClickListener(new SendClickListener(this, canSend2Sim2, canSend2Sim1));
		// Receivers are not added until after this, so the first state shown assumes no receivers;
		// onResume and onReceiversChanged bring it up to date.
		updateButtons();
		
		Intent intent = getIntent();
		// Prefills from the launching intent: receivers via DialogUtils, the body from the
		// sms_body extra, and one shared attachment from EXTRA_STREAM when a MIME type is present.
		ArrayList names = DialogUtils.getReceivers(intent);
		
		receiverSelector.addReceivers(names);
		String body = intent.getStringExtra("sms_body");
		contentEditor.setText(body);
		String type = intent.getType();
		Uri attach = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// Only image and audio types are appended to the editor.
		if (!TextUtils.isEmpty(type) && attach != null) {
			if(type.startsWith("image/")) {
				contentEditor.appendImage(attach.toString());
			} else if (type.startsWith("audio/")) {
				contentEditor.appendAudio(attach.toString());
			} else if (type.startsWith("video/")){
			}
		}

		faceArea = (FaceArea)findViewById(R.id.face_area);
		faceArea.setup(this, this, contentEditor);
    }

	@Override
	public final void onReload() {
		// Re-runs all of initViews, which inflates the layout again, builds new selector and
		// keyboard objects and reapplies the intent's receivers and body.
		initViews();
	}
	
	//TODO : 有空修复为使用动画
	protected final void updateReceiverLabel(boolean showReceiverLabel){
		// True shows the receiver editor; false collapses it into a single summary line.
		if (showReceiverLabel) {
			editorView.setVisibility(View.VISIBLE);
			receiverTextView.setVisibility(View.GONE);
			// Message 0 reaches keyboardHandler 10 ms after the visibility change.
			keyboardHandler.sendEmptyMessageDelayed(0, 10);
		} else {
			// Editing is finished before getNames is read below, so the summary is built after
			// editing ends.
			receiverSelector.finishEditing();
			editorView.setVisibility(View.GONE);
			receiverTextView.setVisibility(View.VISIBLE);
			
			SpannableString str;
			
			TextView name = receiverAllText;
			int TEXT_COLOR = skinManager.getCurrentSkin().getColor(43, 0);
			
			// The summary is the send-to prefix, a space, then the names joined by ", "; prefixLen
			// marks where the coloured span starts.
			String hint = getString(R.string.new_message_send_to) + " ";
			int prefixLen = hint.length();
			String receivers = "";
			ArrayList list = receiverSelector.getNames();
			if (list.size() == 0) {
				receivers = getString(R.string.new_message_plz_enter_receiver);
			} else {
				for (int i = 0; i < list.size(); i++) {
					String rx = (String) list.get(i);
					receivers = receivers + rx;
					if (i < list.size() - 1) {
						receivers += ", ";
					}
				}
				new DisplayMetrics();
				int screenWidth = getApplicationContext().getResources()
						.getDisplayMetrics().widthPixels;
				// Example: a 480 px wide screen gives max_width 420; if prefix plus all names
				// measure more, only the first name and a count string are shown.
				int max_width = 7 * screenWidth / 8;
				TextPaint paint = receiverAllText.getPaint();
				float namesWidth = paint.measureText(hint+receivers);
				if (namesWidth > max_width) {
					String firstReceiver = (String) list.get(0);
					String countString = String.format(getString(R.string.new_message_recerver_fmt), list.size());
					String newReceivers = hint
							+ firstReceiver + " " + countString;
					float width = paint.measureText(newReceivers);
					// If even that is too wide, the first name is cut to the character count
					// breakText reports as fitting in max_width minus the widths of the
					// prefix, "..." and the count string.
					if (width > max_width) {
						firstReceiver = firstReceiver.substring(0, paint
								.breakText(firstReceiver, true, max_width
										- paint.measureText(hint + "..." + countString),
										null));
						newReceivers = hint + firstReceiver + " " + countString;
					}
					str = new SpannableString(newReceivers);
					// In the shortened form only the first name is coloured, not the count.
					str.setSpan(new ForegroundColorSpan(TEXT_COLOR), prefixLen, prefixLen
							+ firstReceiver.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					name.setText(str);
					// Returns so the full-list text below is not applied over the shortened one.
					return;
				}
			}
			
			// Also covers the no-receiver case, where the whole enter-receiver prompt after the
			// prefix is coloured.
			str = new SpannableString(hint + receivers);
			str.setSpan(new ForegroundColorSpan(TEXT_COLOR), prefixLen, str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
			name.setText(str);
		}
	}
	
	private void updateButtons() {
		// YMS mode needs a network connection, exactly one receiver that YmsManager knows with YMS
		// enabled, and a body within the editor's limit.
		boolean canSendYMS = canSendYms() && !contentEditor.isOverLimit() && isYmsFeatureOn();
		if (canSendYMS) {
			// canInsertFace is true only with dual SIM support and both SIMs ready; only then are
			// the attach icon and click handler swapped, otherwise whichever listener was set last
			// stays.
			if (canInsertFace()) {
				attachButton.setImageDrawable(skinManager.getCurrentSkin().getDrawable(164));
				attachButton.setOnClickListener(new YmsAttachClickListener(this));
			}
			sendButton.setImageDrawable(skinManager.getCurrentSkin().getDrawable(166));
		} else {
			if(canInsertFace()) {
				attachButton.setImageDrawable(skinManager.getCurrentSkin().getDrawable(167));
				sendButton.setImageDrawable(skinManager.getCurrentSkin().getDrawable(168));
				attachButton.setOnClickListener(new FaceAttachClickListener(this));
			} else {
				sendButton.setImageDrawable(skinManager.getCurrentSkin().getDrawable(165));
			}
		} 
		
	}

	/**
	 * Used both to choose the attach button behaviour and to decide whether a SIM choice dialog
	 * comes before sending.
	 */
	final boolean canInsertFace() {
		IntentExtras extras = new IntentExtras(this);
		return IntentExtras.isDualSimSupported() && extras.isSim1Ready() && extras.isSim2Ready();
	}
	
	private void sendMessage(String simID, boolean canSendWithYMS) {
		// 保证收起接收者列表框
		updateReceiverLabel(false);
		
		String content = contentEditor.getText().toString();
		ArrayList receivers = receiverSelector.getNumbers();

		// Checks run in order, empty body then no receivers; each shows a toast and changes
		// nothing else.
		if (TextUtils.isEmpty(content)) {
			DialogUtils.showToast(this, R.string.new_message_empty_content);
			return;
		}

		if (receivers.size() == 0) {
			DialogUtils.showToast(this, R.string.new_message_empty_receiver);
			return;
		}
		
		// Any parsed slide sends the message as MMS, even with a single receiver.
		ArrayList slides = SmsEditText.parseSlides(contentEditor.getEditableText().toString());
		
		// The thread id is looked up before sending so every branch can open the conversation.
		long threadId = SmsEngine.getThreadId(this, receivers);
		if (slides.size() > 0) {
			// for MMS
			ProgressDialog dialog = DialogUtils.createProgressDialog(this, "", getString(R.string.sending_mms), false);
			dialog.show();
			// MMS and group sends run on their own threads; each task receives the progress dialog
			// and the thread id.
			new Thread(new MmsSendTask(this, slides, receivers, simID, dialog, threadId)).start();
			
		} else if (receivers.size() == 1) {
			// A single plain SMS is sent on the UI thread, then the editor is cleared, the
			// conversation opened and this screen closed.
			smsSender.send(receivers, content, simID, canSendWithYMS);
			contentEditor.setText("");
			ConversationUtils.openConversation(this, threadId);
			finish();
		} else {
			ProgressDialog dialog = DialogUtils.createProgressDialog(this, "", getString(R.string.sending_group_sms), false);
			dialog.show();
			new Thread(new GroupSmsSendTask(this, receivers, content, simID, canSendWithYMS, dialog, threadId)).start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityVisibility.setInBackground(false);
		matchAdapter.resume();
		// Keyboard vibrate and sound default to on when never stored.
		boolean vibrateSetting = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_VIBRATE, true);
		boolean soundSetting = AccountPrefs.getBoolean(this, PrefKey.KEYBOARD_SOUND, true);
		smsKeyboard.setFeedback(vibrateSetting, soundSetting);
		resumeCount++;
		
		// Reloaded on each resume so search matches contacts changed while the screen was hidden.
		contactList= contactManager.getContacts(false);
		groupList = groupManager.getGroups();
		
		if (resumeCount == 1) {
			contentEditor.requestFocus();
			ActivityThemeHelper.showSoftInput(contentEditor);
		}
		// Counter and buttons are refreshed because network and YMS state may have changed while
		// paused.
		updateCharCount();
		updateButtons();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		matchAdapter.pause();
		ActivityVisibility.setInBackground(true);
	}

	final void updateCharCount() {
		String content = contentEditor.getText().toString();
		String text = "";
		if (content.length() > 0) {
			msgLengthCount.setVisibility(View.VISIBLE);
			// Example: a 5-character body shows 5/capacity(segments) from SmsCounter; when YMS
			// applies the same body shows 5/500 instead.
			SmsCounter counter = new SmsCounter(content);
			text = "" + content.length() + "/" + counter.getCapacity() + "("
					+ counter.getSegmentCount() + ")";
			
			boolean canSendYMs = canSendYms();
			boolean overLimit = contentEditor.isOverLimit();
			String ymsText = content.length() + "/500";
			text = canSendYMs && !overLimit && isYmsFeatureOn() ? ymsText : text;
			
			msgLengthCount.setText(text);
		} else {
			msgLengthCount.setVisibility(View.GONE);
		}
		
		// Runs even for an empty body so the buttons follow a drop back under the limit.
		boolean overLimit = contentEditor.isOverLimit();
		if (lastOverLimit != overLimit) {
			lastOverLimit = overLimit;
			updateButtons();
		}
	}
	
	@Override
	public final void onContactChanged(ContactChangeEvent event, int groupID) {
		
	}
	
	@Override
	public final void onSearchKeyChanged(String key) {
		if (matchAdapter != null) {
			if (key.length() > 0) {
				searchResultList.setVisibility(View.VISIBLE);
				// A non-empty key needs contactList loaded; its size is passed as the last
				// argument to the filter.
				ArrayList matchList = ContactFilter.filterConatcts(contactList, groupList, key, contactList.size());
				matchAdapter.setData(matchList);
			} else {
				searchResultList.setVisibility(View.GONE);
				matchAdapter.setData(emptyList);
			}
		}
	}

	@Override
	public final void onKeyPressed(int index) {
		switch (index) {
		// -1 from the keyboard means the keyword is done; any other value is a key index passed on
		// to the selector.
		case -1:
			onKeywordDone();
			break;
		default:
			receiverSelector.inputKey(index);
			break;
		}
	}
	
	final boolean isSmsKeyboard() {
		// Defaults to the built-in keyboard when the setting was never stored.
		return AccountPrefs.getBoolean(this, PrefKey.SMS_KEYBOARD, true);
	}
	 
	final void refreshKeyboardState() {
		boolean isSmsKeyboard =  isSmsKeyboard();
		setKeyboardIcon(isSmsKeyboard);
		receiverSelector.setSmsKeyboardMode(isSmsKeyboard);
	}
	
	final void setKeyboardIcon(boolean isSmsKeyboard) {
		int resId = isSmsKeyboard ? 179 : 178;
		keyboardSwitchImage.setImageDrawable(skinManager.getCurrentSkin().getDrawable(resId));	
	}
	
	@Override
	public final boolean onRequestKeyboard(View editor) {
		boolean need2showKeyboard = false;
		if (isSmsKeyboard()) {
			ActivityThemeHelper.hideSoftInput(contentEditor);
			delayHandler.sendEmptyMessageDelayed(0, 10);
			need2showKeyboard = true;
		} else {
			ActivityThemeHelper.showSoftInput(editor);
		}
		return need2showKeyboard;
	}
	
	@Override
	public final void onKeywordDone() {
		String keyword = receiverSelector.getKeyword();
		if (!TextUtils.isEmpty(keyword)) {
			// The typed keyword is the number; it takes the contact's name when findContact
			// matches, otherwise the keyword doubles as the name.
			Contact contact = contactManager.findContact(keyword);
			String name = (contact == null) ? keyword : contact.getName();
			Recipient receiver = new Recipient(name, keyword);
			receiverSelector.addRecipient(receiver);
		}
		// Input is cleared and refocused even when the keyword was empty.
		receiverSelector.getInputView().setText("");
		receiverSelector.getInputView().requestFocus();
	}
	
	@Override
	public void onBackPressed() {
		if (smsKeyboard.isShowing()) {
			smsKeyboard.hide();
		} else if (receiverSelector.getKeyword().length() > 0) {
			receiverSelector.getInputView().setText("");
		} else {
			String content = contentEditor.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				ArrayList receivers = receiverSelector.getNumbers();
				// A body with no receivers is not saved as a draft; a dialog is shown instead and
				// the screen stays open.
				if (receivers.size() <= 0) {
					new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
					.setMessage(R.string.new_message_draft)
					.setPositiveButton(R.string.ok, new DiscardDraftListener(this))
					.setNegativeButton(R.string.cancel, null)
					.create().show();
					
					return;
				}
				SmsEngine.saveDraft(receiverSelector.getNumbers(), content);
				DialogUtils.showToast(this, R.string.save_draft_propt);
			}
			super.onBackPressed();
		}
	}
	
	@Override
	public final void onClearKeyword() {
		receiverSelector.getInputView().setText("");		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.new_sms_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Unlike updateButtons, the menu ignores YmsContact.isEnabled; both send items need
		// canSendYms, a body within the limit and a non-empty body.
		boolean canSendYMs = canSendYms();
		boolean overLimit =  contentEditor.isOverLimit();
		canSendYMs = canSendYMs && !overLimit;
		
		MenuItem sendYMS = menu.findItem(R.id.menu_send_yms);
		MenuItem sendSMS = menu.findItem(R.id.menu_send_sms);
		MenuItem insertFile = menu.findItem(R.id.menu_insert_file);
		MenuItem insertFace = menu.findItem(R.id.menu_insert_face);
		
		boolean empty = TextUtils.isEmpty(contentEditor.getText().toString());
		
		insertFace.setVisible(canInsertFace());
		
		sendSMS.setVisible(canSendYMs && !empty);
		insertFile.setVisible(true);
		sendYMS.setVisible(canSendYMs && !empty);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_send_yms:
		case R.id.menu_send_sms:
			// Both send items share this path; only which item was chosen sets the YMS flag.
			boolean canSendWithYMS = item.getItemId() == R.id.menu_send_yms;
			// With two ready SIMs a SIM choice dialog comes first; otherwise simID stays null.
			if(canInsertFace()) {
				new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setItems(R.array.simcard, new SimChoiceListener(this,
						canSendWithYMS)).create().show();
			} else {
				sendMessage(null, canSendWithYMS);
			}
			break;
		case R.id.menu_insert_file:
			 AttachmentHelper.showAttachMenu(this, false);
			break;
		case R.id.menu_insert_face:
			faceArea.setShown(true);
			break;
		case R.id.menu_setting:
			ConversationUtils.openSettings(this);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the receiver picker started in pickReceivers.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				ArrayList receivers = new ArrayList();
				String logNumbers[] = data.getStringArrayExtra("log_numbers");
				// Call-log numbers become Recipients whose name is the number itself.
				for (int i = 0; i < logNumbers.length; i++) {
					Recipient receiver = new Recipient(logNumbers[i], logNumbers[i]);
					receivers.add(receiver);
				}
				
				String debug = "receiver size = " + receivers.size();
				
				long ids[] = data.getLongArrayExtra("contacts");
				if (ids != null && contactManager != null) {
					List contacts = new ArrayList();
					
					for (int i = 0; i < ids.length; i++) {
						Contact contact = contactManager.getContact(ids[i]);
						// Contacts without a phone are dropped before resolving; the call-log
						// receivers are handed to the listener alongside them.
						if (contact.getPhoneCount() > 0) {
							contacts.add(contact);
						}
					}
					
					new NetworkUtil(this, new ContactsResolvedListener(this, receivers)).resolve(contacts, false, false);
				} else {
					for (int i = 0; i < receivers.size(); i++) {
						receiverSelector.addRecipient((Recipient) receivers.get(i));
					}
				}
			}
			// Message 1 is posted 100 ms later whatever the result code, including a cancel.
			delayHandler.sendEmptyMessageDelayed(1, 100);
		} else if (resultCode == RESULT_OK) {
			// Every other OK result is treated as a possible attachment for the editor.
			Uri attachment = contentEditor.getResultUri(this, requestCode, resultCode, data);
			if (attachment != null) {
				ArrayList receivers = receiverSelector.getNumbers();
				// mustBeYms needs exactly one receiver, a logged-in account, a YmsManager instance
				// and a YmsContact for that number; the && chain short-circuits, so findContact
				// runs only once the instance is known to be non-null.
				boolean mustBeSms = receivers.size() == 1;
				boolean mustBeYms = mustBeSms && YmsUtils.isLoggedIn();
				mustBeYms = mustBeYms && YmsManager.getInstance() != null;
				mustBeYms = mustBeYms && YmsManager.getInstance().findContact((String) receivers.get(0)) != null;
				// Only file requests to a YMS contact are sent at once as a file, followed by
				// opening the conversation and closing this screen; unsupported files get an alert
				// instead.
				if (mustBeYms && AttachmentHelper.isFileRequest(requestCode)) {
					if (ConversationUtils.isSupportedFile(this, attachment)) {
						receivers = receiverSelector.getNumbers();
						long threadId = SmsEngine.getThreadId(this, receivers);
						ConversationUtils.sendFile((String) receivers.get(0), attachment, true);
						ConversationUtils.openConversation(this, threadId);
						this.finish();
					} else {
						DialogUtils.showAlert(this, R.string.dialog_title, R.string.file_not_support);
					}
				}
			}
		}
	}
	
	@Override
	public final void hideFaceArea() {
		if (faceArea.getVisibility() == View.VISIBLE) {
			faceArea.setShown(false);
		}
	}
	
	@Override
	public final void onContactsLoaded(boolean contactsChanged) {
		if(contactManager != null) {
			contactList= contactManager.getContacts(false);
		}
		if (groupManager != null) {
			groupList = groupManager.getGroups();
		}
		// Refresh runs with batch update switched on, and it is switched off right after.
		receiverSelector.setBatchUpdate(true);
		receiverSelector.refresh();
		receiverSelector.setBatchUpdate(false);
		
		updateButtons();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the face area only closes it and is consumed, so it never reaches the
		// view underneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && faceArea.getVisibility() == View.VISIBLE) {
			Point position = new Point((int)ev.getRawX(), (int)ev.getRawY());
			if (!BitmapUtils.containsPoint(position, faceArea)) {
				faceArea.setShown(false);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public final void onAttachRequest(int requestCode) {
		// Same YMS condition as updateButtons, passed on to AttachmentHelper.
		boolean mustBeYms = canSendYms() && !contentEditor.isOverLimit() && isYmsFeatureOn();
		AttachmentHelper.startAttach(this, requestCode, mustBeYms, 0);
	}
	
	@Override
	public final void onReceiversChanged() {
		updateButtons();
	}

	final boolean canSendYms() {
		// No network returns false before the receivers are looked at.
		boolean ret = NetworkUtil.isConnected();
		if (!ret) {
			return false;
		}
		
		ArrayList recs = receiverSelector.getNumbers();
		
		// Zero or several receivers never qualify for YMS.
		if (recs.size() != 1) {
			return false;
		}
		
		String rec = (String) recs.get(0);
		YmsContact ymsContact = YmsManager.getInstance() == null ? null : YmsManager.getInstance().findContact(rec);
		return ymsContact != null;
	}
	
	private boolean isYmsFeatureOn() {
		ArrayList recs = receiverSelector.getNumbers();
		
		if (recs.size() != 1) {
			return false;
		}
		
		String rec = (String) recs.get(0);
		YmsContact ymsContact = YmsManager.getInstance().findContact(rec);
		// Differs from canSendYms by requiring isEnabled and by skipping the network check.
		return ymsContact != null && ymsContact.isEnabled();
	}
	
	@Override
	public void onDestroy() {
		// References are dropped before the base class runs its own teardown.
		smsSender = null;
		contactList = null;
		groupList = null;
		super.onDestroy();
	}
	
	/**
	 * Declared last but assigned at construction like the other field initializers, so it exists
	 * when initViews attaches it.
	 */
	private TextWatcher textWatcher = new ContentTextWatcher(this);

	@Override
	public final void applyOrientationSetting() {
		boolean ymsSettingForNewMessage = AccountPrefs.getBoolean(this, PrefKey.ORIENTATION, true);
		// Portrait is forced only when the setting is false; when true the requested orientation
		// is left as it is.
		if (!ymsSettingForNewMessage) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	// entry points used by the listener and handler classes of this screen
	static void toggleKeyboardType(NewMessageActivity activity) {
		// Clears the keyword and closes both keyboards, flips the stored mode, updates the icon
		// and selector, then asks for the keyboard of the new mode.
		activity.receiverSelector.getInputView().setText("");
		ActivityThemeHelper.hideSoftInput(activity.receiverSelector.getInputView());
		activity.smsKeyboard.hide();
		boolean useSmsKeyboard = !activity.isSmsKeyboard();
		AccountPrefs.putBoolean(activity, PrefKey.SMS_KEYBOARD, useSmsKeyboard);
		activity.setKeyboardIcon(useSmsKeyboard);
		activity.refreshKeyboardState();
		activity.onRequestKeyboard(activity.receiverSelector.getInputView());
	}
	
	static void requestSend(NewMessageActivity activity, String simID, boolean canSendWithYMS) {
		activity.sendMessage(simID, canSendWithYMS);
	}
	
	/**
	 * Current receivers go out as parallel arrays of contact ids and numbers; the picker's answer
	 * returns to onActivityResult with request 100.
	 */
	static void pickReceivers(NewMessageActivity activity) {
		Intent intent = new Intent(activity, SmsPickMainActivity.class);
		intent.setAction(Intent.ACTION_PICK);
		ArrayList numbers = activity.receiverSelector.getNumbers();
		long[] ids = new long[numbers.size()];
		String[] nums = new String[numbers.size()];
		for (int i = 0; i < numbers.size(); i++) {
			ContactEntry entry = ContactLookup.lookup((String) numbers.get(i));
			activity.receiverSelector.getNumbers();
			ids[i] = entry.getContactId();
			nums[i] = (String) numbers.get(i);
		}
		intent.putExtra("selected_ids", ids);
		intent.putExtra("selected_nums", nums);
		activity.startActivityForResult(intent, 100);
	}
	
	static void hideSmsKeyboard(NewMessageActivity activity) {
		activity.smsKeyboard.hide();
	}
	
	static boolean isResultListScrollable(NewMessageActivity activity) {
		int first = activity.searchResultList.getFirstVisiblePosition();
		int last = activity.searchResultList.getLastVisiblePosition();
		// True unless the first item is at the top and the last visible one is the final item;
		// with 10 items and positions 0 to 9 visible it returns false.
		return first != 0 || last + 1 != activity.matchAdapter.getCount();
	}
	
	static boolean isContentOverLimit(NewMessageActivity activity) {
		return activity.contentEditor.isOverLimit();
	}
	
	static void showSmsKeyboard(NewMessageActivity activity) {
		activity.smsKeyboard.show();
	}
	
	static void leaveWithoutDraft(NewMessageActivity activity) {
		// Calls the base back handling directly, skipping the draft checks in onBackPressed.
		activity.superOnBackPressed();
	}
	
	private void superOnBackPressed() {
		super.onBackPressed();
	}
	
}
