/*
 * Shows incoming SMS in a popup that can appear over the lock screen, holds several messages,
 * flips between them by swipe and allows an inline reply. Messages and their reply drafts live in
 * two parallel lists indexed by currentIndex. showMessage renders one entry and rebinds every
 * button listener to it. Touches pass through onTouch to swipeView; then switchTab snapshots the
 * old and new layouts as bitmaps, drawPendingFrame refreshes the new snapshot, and endTabSwitch
 * removes the overlay and can return to pendingIndex. Later messages arrive through addMessage,
 * and MessageStore holds this activity from onCreate until onDestroy.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.SmsBaseActivity;
import com.selmerix.ui.SmsInputWatcher;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.util.SystemUtils;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.CallHelper;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.ImageLoader;
import com.selmerix.contacts.MessageStore;
import com.selmerix.sms.SmsDialogManager;
import com.selmerix.skin.SkinManager;
import com.selmerix.ui.view.ActivityContentView;
import com.selmerix.ui.view.FaceArea;
import com.selmerix.ui.view.SlidingOverlayView;
import com.selmerix.view.SmsEditText;
import com.selmerix.ui.view.SwipeDismissListener;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Emoticons;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.ContactInfo;

import java.util.ArrayList;

public class SmsPopupActivity extends SmsBaseActivity implements
	View.OnTouchListener, Animation.AnimationListener, SwipeDismissListener,
	ActivityContentView {
    /**
     * Intent extra that onCreate reads as the popup style; it defaults to 0 when absent.
     */
    public final static String typeExtraKey = "popup_style";

    LinearLayout sendSmsLayout;
    RelativeLayout deleteReplyLayout;
    FrameLayout outLayout;
    LinearLayout mainLayout;
    ScrollView textScroll;
    private LinearLayout simpleLayout;
    private TextView simpleText;
    private ImageView simpleExit;

    private TextView nameText;
    private TextView bodyText;
    TextView timeText;
    private LinearLayout popLayout;

    /**
     * Position in messages and drafts of the message on screen. showMessage resets it to 0 when it
     * is out of range.
     */
    int currentIndex = 0;
    /**
     * -1 means no flip is pending; set on touch down and used by endTabSwitch.
     */
    private int pendingIndex = -1;
    /**
     * PopupMessage entries in arrival order: the intent's message sits at 0, and addMessage
     * appends later ones.
     */
    ArrayList messages = new ArrayList();
    /**
     * Reply text for each message, parallel to messages but possibly shorter. showMessage,
     * switchTab and addMessage pad it or store into it at currentIndex.
     */
    ArrayList drafts = new ArrayList();

    /**
     * Snapshot of outLayout taken before a flip; inBitmap holds the one taken after, and both are
     * handed to swipeView.
     */
    private Bitmap outBitmap;
    private Bitmap inBitmap;

    private ImageView ymsState;

    SlidingOverlayView swipeView;

    private TextView messageCount;
    private View thumbnailBar;
    private ImageView thumbnail;

    private FrameLayout dialogFrame;

    FaceArea faceArea;
    TextView unfoldContent;
    private ImageView replyImage;
    private ImageView deleteImage;
    ImageView sendButton;
    public SmsEditText messageText;
    private ImageView attachButton;
    public TextView textCount;

    // Entry points used by the popup's listener and handler classes
    static void showMessageOf(SmsPopupActivity activity, int index) {
	activity.showMessage(index);
    }

    static void onReplyDone(SmsPopupActivity activity, boolean removeMessage) {
	// Removing from both lists keeps them aligned. For example, with 3 messages and currentIndex
	// 2, removal leaves 2 entries, so the index drops to 1 and that message is shown.
	if (removeMessage) {
	    activity.messages.remove(activity.currentIndex);
	    activity.drafts.remove(activity.currentIndex);
	    activity.messageText.setText("");
	    if (activity.currentIndex >= activity.messages.size()) {
		activity.currentIndex--;
	    }
	    activity.showMessage(activity.currentIndex);
	    activity.adjustScrollHeight();
	} else {
	    activity.messageText.setText("");
	    SystemUtils.hideKeyboard(activity.messageText);
	    // Keeps the message and only clears the editor; message 1 reaches the handler 10 ms later,
	    // after the keyboard hide has been issued.
	    activity.handler.sendEmptyMessageDelayed(1, 10L);
	}
    }

    /**
     * With several messages the shown one leaves the popup; the last one closes it (message 0).
     */
    static void removeCurrent(SmsPopupActivity activity, boolean hasMultiple) {
	if (hasMultiple) {
	    onReplyDone(activity, true);
	} else {
	    activity.messages.remove(activity.currentIndex);
	    activity.handler.sendEmptyMessage(0);
	}
    }

    static boolean isYmsNumber(String number) {
	// True only when a YmsClient instance exists and it has a contact whose name matches the
	// number.
	return YmsClient.getInstance() != null
		&& YmsClient.getInstance().getContactInfoByName(number) != null;
    }

    static void enterReplyMode(SmsPopupActivity activity) {
	activity.deleteReplyLayout.setVisibility(View.GONE);
	activity.textScroll.setVisibility(View.GONE);
	activity.timeText.setVisibility(View.GONE);
	// The character counter reappears only if a draft is already in the editor; otherwise a touch
	// on the editor shows it in onTouch.
	if (activity.messageText.getText().length() > 0) {
	    activity.textCount.setVisibility(View.VISIBLE);
	}
	activity.unfoldContent.setVisibility(View.VISIBLE);
	activity.sendSmsLayout.setVisibility(View.VISIBLE);
	// Focus is taken before the soft keyboard is requested so the keyboard attaches to this
	// editor.
	activity.messageText.setFocusable(true);
	activity.messageText.requestFocus();
	SystemUtils.showKeyboard(activity.messageText);
    }

    static void exitReplyMode(SmsPopupActivity activity) {
	// Reverses enterReplyMode: the read view returns, the composer and counter hide, and the
	// keyboard closes.
	activity.deleteReplyLayout.setVisibility(View.VISIBLE);
	activity.textScroll.setVisibility(View.VISIBLE);
	activity.timeText.setVisibility(View.VISIBLE);
	activity.textCount.setVisibility(View.GONE);
	activity.unfoldContent.setVisibility(View.GONE);
	activity.sendSmsLayout.setVisibility(View.GONE);
	SystemUtils.hideKeyboard(activity.messageText);
    }

    static boolean isSwipeActive(SmsPopupActivity activity) {
	return activity.swipeView.isSliding();
    }

    static void fadeOutAndFinish(SmsPopupActivity activity) {
	// Fades mainLayout from opaque to clear over 500 ms. The activity is the listener, so
	// onAnimationEnd finishes it once the fade completes.
	Animation anim = new AlphaAnimation(1.0f, 0.0f);
	anim.setDuration(500);
	anim.setAnimationListener(activity);
	activity.mainLayout.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Locks portrait orientation; the window pans instead of resizing when the keyboard opens, and
	// the keyboard starts hidden.
	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
			| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	// requestWindowFeature must run before setContentView, because Android rejects it afterwards.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Lets the popup appear over the lock screen.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

	setContentView(R.layout.sms_pop_dialog);

	outLayout = (FrameLayout) findViewById(R.id.sms_pop_out_layout);
	dialogFrame = (FrameLayout) findViewById(R.id.sms_pop_dialog);
	// Most parts of the layout route touches to onTouch, so a swipe that starts anywhere on the
	// popup reaches swipeView.
	dialogFrame.setOnTouchListener(this);
	popLayout = (LinearLayout) findViewById(R.id.sms_pop_layout);
	popLayout.setOnTouchListener(this);
	sendSmsLayout = (LinearLayout) findViewById(R.id.send_sms);
	sendSmsLayout.setOnTouchListener(this);
	deleteReplyLayout = (RelativeLayout) findViewById(R.id.delete_reply);
	deleteReplyLayout.setOnTouchListener(this);
	mainLayout = (LinearLayout) findViewById(R.id.layout);
	mainLayout.setOnTouchListener(this);
	textScroll = (ScrollView) findViewById(R.id.scrollview);
	textScroll.setOnTouchListener(this);

	// ctrl elements for simple layout
	simpleLayout = (LinearLayout) findViewById(R.id.simple_layout);
	simpleText = (TextView) findViewById(R.id.simple_text);

	ymsState = (ImageView) findViewById(R.id.yms_state);
	nameText = (TextView) findViewById(R.id.name);
	messageCount = (TextView) findViewById(R.id.message_count);
	timeText = (TextView) findViewById(R.id.time);
	nameText.setOnTouchListener(this);
	bodyText = (TextView) findViewById(R.id.text);
	bodyText.setOnTouchListener(this);
	simpleExit = (ImageView) findViewById(R.id.simple_exit);
	simpleExit.setOnTouchListener(this);

	thumbnailBar = (View) findViewById(R.id.thumbnail_bar);
	thumbnailBar.setOnTouchListener(this);
	thumbnail = (ImageView) findViewById(R.id.thumbnail);
	thumbnail.setOnTouchListener(this);

	messageText = (SmsEditText) findViewById(R.id.message_text);
	messageText.setOnTouchListener(this);
	messageText.setInputType(InputType.TYPE_CLASS_TEXT);
	messageText.setSingleLine(false);
	messageText.setMaxLines(3);
	messageText.setMinLines(3);

	readButton = (TextView) findViewById(R.id.pop_read);
	messageText.setOnTouchListener(this);
	deleteButtonLayout = (LinearLayout) findViewById(R.id.pop_del);
	deleteButtonLayout.setOnTouchListener(this);
	replyButtonLayout = (LinearLayout) findViewById(R.id.pop_reply);
	replyButtonLayout.setOnTouchListener(this);
	textCount = (TextView) findViewById(R.id.text_count);
	textCount.setOnTouchListener(this);
	// The counter stays hidden until the editor is touched or reply mode starts with text already
	// present.
	textCount.setVisibility(View.INVISIBLE);
	messageText.addTextChangedListener(textWatcher);

	sendButton = (ImageView) findViewById(R.id.msg_send);
	sendButton.setOnTouchListener(this);

	// A view keeps only one touch listener, so this replaces the earlier setOnTouchListener(this)
	// calls on messageText.
	messageText.setOnTouchListener(new MessageTextTouchListener(this));

	mainLayout.setBackgroundResource(R.drawable.cd_unfocus);

	simpleExit.setOnClickListener(new SmsPopupCloseClickListener(this));

	attachButton = (ImageView) findViewById(R.id.msg_attach);
	attachButton.setOnTouchListener(this);
	faceArea = (FaceArea) findViewById(R.id.face_area);
	faceArea.setup(this, this, messageText);
	faceArea.findViewById(R.id.button_area).setVisibility(View.GONE);
	unfoldContent = (TextView) findViewById(R.id.unfold_sms_content);
	replyImage = (ImageView) findViewById(R.id.sms_pop_reply_img);
	replyImage.setOnClickListener(new ReplyImageClickListener(this));
	deleteImage = (ImageView) findViewById(R.id.sms_pop_delete_img);

	final Intent intent = getIntent();

	// Get message information and store it in the message list
	String name = intent.getStringExtra("name");
	String body = intent.getStringExtra("text");
	String number = intent.getStringExtra("number");
	// Missing extras fall back to -1 for the conversation id and photo id; showMessage treats a
	// photoId of -1 as no photo to load.
	long convId = intent.getLongExtra("convid", -1);
	int photoId = intent.getIntExtra("photoid", -1);
	int style = intent.getIntExtra(typeExtraKey, 0);
	intent.getIntExtra("type", 1);
	final Uri smsMessageUri = intent.getData();
	long date = intent.getLongExtra("date", 0l);

	// The launching message becomes entry 0, and currentIndex is still 0, so onResume shows it.
	messages.add(0, new PopupMessage(this, name, number, body, convId, photoId, style,
		smsMessageUri, date));

	// Registers this popup with MessageStore; onDestroy clears the registration by passing null.
	MessageStore.getInstance(this).setPopupActivity(this);

	swipeView = new SlidingOverlayView(this);
	swipeView.setSlideListener(this, false);

    }

    @Override
    protected void onResume() {
	super.onResume();

	// Re-enables the SMS dialog manager each time the popup comes to the front.
	SmsDialogManager.setEnabled(true);

	// Redraws the current message, which also restores any text that onPause saved into draftText.
	showMessage(currentIndex);
	updateYmsState(false);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

	// Retrieve message display detail mode
	boolean isShowDetail = AccountPrefs.getBoolean(this,
		PrefKey.SHOW_NEW_SMS_DLG_DETAIL, false);

	event.getRawX();
	event.getRawY();

	// The editor and the scroll area get the event directly unless a slide is in progress, so
	// typing and scrolling are not taken as flips.
	if (v == messageText && !swipeView.isSliding()) {
	    messageText.onTouchEvent(event);
	    SystemUtils.showKeyboard(messageText);
	    textCount.setVisibility(View.VISIBLE);
	    return true;
	}

	// if in scroll
	if (v == textScroll && !swipeView.isSliding()) {
	    textScroll.onTouchEvent(event);
	    return true;
	}

	// With several messages in detail mode, a touch down records where a flip started. The first
	// value stays until endTabSwitch resets it to -1.
	if (messages.size() > 1 && isShowDetail) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		if (pendingIndex == -1) {
		    pendingIndex = currentIndex;
		}
		break;
	    }
	}

	// All other touches, and touches on the editor or scroll area during a slide, go to swipeView,
	// and its result is returned.
	boolean isHandled = swipeView.onTouch(v, event);

	return isHandled;
    }

    @Override
    protected void onPause() {
	// Keeps the editor text so the next showMessage can put it back once.
	draftText = messageText.getText().toString();
	super.onPause();
    }

    @Override
    protected void onDestroy() {

	MessageStore.getInstance(this).setPopupActivity((SmsPopupActivity) null);

	super.onDestroy();

    }

    private TextView readButton;

    private LinearLayout deleteButtonLayout;
    private LinearLayout replyButtonLayout;

    private String draftText = null;

    private void showMessage(int msg_index) {
	// An out-of-range index falls back to 0; for example, with 3 messages, an index of 5 or -1
	// shows message 0.
	if (msg_index < 0 || msg_index >= messages.size())
	    msg_index = 0;

	currentIndex = msg_index;

	// Pads drafts with empty strings up to currentIndex; for example, a size of 1 with index 2
	// adds two entries, giving a size of 3.
	for (int i = drafts.size(); i < currentIndex + 1; i++)
	    drafts.add("");

	// Loads the stored draft of the shown message into the editor.
	for (int i = 0; i < drafts.size(); i++) {
	    if (i == currentIndex) {
		messageText.setText((CharSequence) drafts.get(i));
	    }
	}

	// A draft saved on pause replaces the edit text once, when the popup is shown again.
	if (draftText != null) {
	    messageText.setText(draftText);
	    draftText = null;
	}

	Editable edit = messageText.getText();
	// Moves the caret to the end of whatever text was loaded.
	Selection.setSelection(edit, edit.length());

	final boolean hasMultiple = messages.size() > 1 ? true : false;
	final PopupMessage iccm = ((PopupMessage) messages.get(msg_index));
	boolean isShowDetail = AccountPrefs.getBoolean(this,
		PrefKey.SHOW_NEW_SMS_DLG_DETAIL, false);

	// Listeners are rebuilt on every call because they capture hasMultiple and the message now
	// shown.
	final UnreadClickListener readClickListener = new UnreadClickListener(
		this, hasMultiple, iccm);

	// Detail mode shows the sender, body, time, counter and buttons; otherwise simpleLayout shows
	// only an unread-count line.
	if (isShowDetail) {

	    mainLayout.setVisibility(View.VISIBLE);
	    simpleLayout.setVisibility(View.GONE);

	    nameText.setText(iccm.name);
	    bodyText.setText(Emoticons.replaceWithFaces(iccm.body));

	    timeText.setText(iccm.displayTime);

	    // The format receives the size, the one-based position and the size again. The first and
	    // last characters of the result are dropped before display.
	    String countString = String.format(getString(
		    R.string.message_unread_fmt_new), messages.size(),
		    (currentIndex + 1), messages.size());
	    messageCount.setVisibility(View.VISIBLE);
	    messageCount.setText(countString.substring(1,
		    countString.length() - 1));

	    // The thumbnail is updated only for a known photo id. When a known id's bitmap fails to
	    // load, the thumbnail is hidden and the bar gets the other background.
	    if (iccm.photoId != -1) {

		Bitmap bitmap = ImageLoader.getPhoto(this, iccm.photoId);
		if (bitmap != null) {
		    thumbnail.setVisibility(View.VISIBLE);
		    thumbnail.setImageBitmap(bitmap);
		    thumbnailBar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(
			    183));
		}

		else {
		    thumbnail.setVisibility(View.GONE);
		    if (thumbnailBar != null) {
			thumbnailBar.setBackgroundDrawable(SkinManager
				.getInstance()
				.getDrawable(184));
		    }
		}

	    }

	    bodyText.setOnClickListener(readClickListener);
	    bodyText.setOnTouchListener(this);

	    attachButton.setOnClickListener(new PopupAttachClickListener(this));
	    sendButton.setOnClickListener(new SmsReplyClickListener(this, iccm,
		    hasMultiple));

	    readButton.setOnClickListener(new SmsForwardClickListener(this,
		    hasMultiple));
	    deleteButtonLayout.setOnClickListener(new PopupDelClickListener(this,
		    hasMultiple));
	    deleteImage.setOnClickListener(new PopupDelClickListener(this,
		    hasMultiple));

	    replyButtonLayout
		    .setOnClickListener(new PopupReplyClickListener(this));

	    unfoldContent.setOnClickListener(new PopupUnfoldClickListener(this));

	    messageCount.setOnClickListener(new PopupCountClickListener(this));
	} else {
	    mainLayout.setVisibility(View.GONE);
	    simpleLayout.setVisibility(View.VISIBLE);
	    simpleText.setOnClickListener(readClickListener);
	    nameText.setText("");

	    String message = "\n"
		    + String.format(
			    getString(R.string.message_unread_fmt),
			    messages.size());
	    simpleText.setText(message);
	}

    }

    // Animations
    protected static Animation createSlideInAnimation() {
	// Create new animation
	Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
		+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	// Moves horizontally from one parent width to the right back to its place over 500 ms,
	// speeding up, so the view enters from the right.
	anim.setDuration(500);
	anim.setInterpolator(new AccelerateInterpolator());
	return anim;
    }

    protected static Animation createSlideOutAnimation() {
	// Create new animation
	Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
		0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	// Mirror of the slide-in: the view moves from 0 to one parent width to the left, leaving on
	// that side.
	anim.setDuration(500);
	anim.setInterpolator(new AccelerateInterpolator());
	return anim;
    }

    /**
     * Sizes textScroll to fit the whole body. bodyText is measured with UNSPECIFIED specs, so it
     * reports its natural height; 5 dip is added and the sum becomes the scroll view's height. For
     * example, a 120 px body gives 120 plus dipToPx(5).
     */
    final void adjustScrollHeight() {

	bodyText.measure(View.MeasureSpec.makeMeasureSpec(
		BitmapUtils.dipToPx(this, 250.0f), View.MeasureSpec.UNSPECIFIED),
		View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED));

	int textHeight = bodyText.getMeasuredHeight()
		+ BitmapUtils.dipToPx(this, 5.0f);

	String msg1 = "mText height = " + bodyText.getMeasuredHeight();
	String msg2 = "mScroll height = " + textScroll.getMeasuredHeight();

	// The scroll view's parent is cast to LinearLayout, and updateViewLayout applies the new
	// height.
	LinearLayout p = ((LinearLayout) textScroll.getParent());
	LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) textScroll.getLayoutParams());

	lp.height = textHeight;
	p.updateViewLayout(textScroll, lp);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
	// Called when the fade started by fadeOutAndFinish ends, and finishes the popup.
	this.finish();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    /**
     * Saves the editor text as the draft of the shown message, then makes the new message current
     * by setting currentIndex to the old size. For example, with 2 messages the index becomes 2,
     * which is the slot the new entry takes.
     */
    public final void addMessage(final BaseMessage msg) {
	final String name = msg.getDisplayName();
	final String number = msg.getAddress();

	if (messageText.getText().toString().length() > 0) {
	}

	// Appends when drafts has no slot at currentIndex yet; otherwise it overwrites that slot.
	if (drafts.size() <= currentIndex) {
	    drafts.add(messageText.getText().toString());
	} else {
	    drafts.set(currentIndex, messageText.getText().toString());
	}

	currentIndex = messages.size();

	final PopupMessage message = new PopupMessage(this, name, number,
		CallHelper.getMessageSummary(this, msg), msg.getThreadId(), msg.getSubtype(),
		0, msg.getUri(), msg.getDate());
	messages.add(message);

	// Leaves display to the handler, sending message 2 after 1 ms instead of redrawing here.
	handler.sendEmptyMessageDelayed(2, 1);
    }

    private ArrayList tempItems = new ArrayList();

    /**
     * Receives codes 0, 1 and 2, sent from removeCurrent, onReplyDone and addMessage.
     */
    Handler handler = new SmsPopupHandler(this);

    private TextWatcher textWatcher = new SmsInputWatcher(this);

    /**
     * True from switchTab until the next drawPendingFrame.
     */
    private boolean swapping = false;

    @Override
    public final void onDataChanged(ContactRepository repository, DataEvent event) {

    }

    public final void cancelFlip() {
    }

    @Override
    public final boolean switchTab(boolean forward) {
	// Acts only when there is more than one message; with a single message it returns false and
	// changes nothing.
	if (messages.size() > 1) {
	    // Keeps a start index that onTouch has already set.
	    if (pendingIndex == -1) {
		pendingIndex = currentIndex;
	    }
	    outLayout.invalidate();
	    outLayout.setDrawingCacheEnabled(true);
	    outLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
	    outLayout.buildDrawingCache();
	    // outBitmap captures outLayout's current rendering from its drawing cache.
	    outBitmap = Bitmap.createBitmap(outLayout.getDrawingCache());

	    // When drafts has no slot yet, it is padded with empty strings and the editor text is not
	    // stored; otherwise the text is saved at currentIndex.
	    if (drafts.size() <= currentIndex) {
		for (int i = drafts.size(); i <= currentIndex; i++)
		    drafts.add("");
	    } else {
		drafts.set(currentIndex, messageText.getText().toString());
	    }

	    // Wraps around: with 3 messages, forward from 2 goes to 0, and back from 0 goes to 2.
	    if (forward) {
		currentIndex++;
		if (currentIndex >= messages.size())
		    currentIndex = 0;
	    } else {
		currentIndex--;
		if (currentIndex < 0)
		    currentIndex = messages.size() - 1;
	    }

	    showMessage(currentIndex);
	    adjustScrollHeight();
	    // copying the current rendered view to a bitmap
	    this.outLayout.forceLayout();
	    this.outLayout.buildDrawingCache();
	    inBitmap = Bitmap.createBitmap(outLayout.getDrawingCache());
	    swipeView.setBitmaps(outBitmap, inBitmap);
	    // The live popup is hidden and the overlay added, so only swipeView's bitmaps are visible
	    // during the slide.
	    popLayout.setVisibility(View.INVISIBLE);
	    faceArea.setVisibility(View.GONE);
	    outLayout.addView(swipeView);
	    outLayout.invalidate();

	    // Tells drawPendingFrame that a new frame is waiting to be captured.
	    swapping = true;
	    return true;
	}

	return false;
    }

    /**
     * When the swipe went back, the index returns to pendingIndex, which onTouch set on touch down.
     */
    @Override
    public final void endTabSwitch(boolean flipped) {
	// A pendingIndex of -1 here is clamped to 0 by showMessage.
	if (flipped) {
	    currentIndex = pendingIndex;
	    showMessage(currentIndex);
	}

	// Re-measures the scroll area for whichever message is now shown.
	adjustScrollHeight();

	// clear these items only after using them!
	pendingIndex = -1;

	// tidy up old views during finish animation
	outLayout.removeView(swipeView);

	// Restores the live popup that switchTab hid.
	popLayout.setVisibility(View.VISIBLE);
	outLayout.invalidate();

    }

    @Override
    public final void onSlideProgress(float percent) {

    }

    /**
     * Runs only after switchTab. It re-renders the current view as inBitmap so the swipe can
     * animate back, then clears swapping.
     */
    @Override
    public final void drawPendingFrame() {
	if (swapping) {
	    // The overlay is removed and popLayout shown so the drawing cache holds the real new
	    // layout; afterwards both are swapped back.
	    this.outLayout.removeView(swipeView);
	    popLayout.setVisibility(View.VISIBLE);

	    this.outLayout.buildDrawingCache();
	    inBitmap = Bitmap.createBitmap(outLayout.getDrawingCache());
	    swipeView.setBitmaps(outBitmap, inBitmap);

	    tempItems.clear();

	    this.outLayout.addView(swipeView);
	    this.outLayout.invalidate();
	    popLayout.setVisibility(View.INVISIBLE);

	    swapping = false;
	}
    }

    /** The popup's face area shows no attachment buttons, so no type is ever picked. */
    @Override
    public final void onAttachmentTypeSelected(int type) {
    }

    public final void closeDialog() {
	// Finishes at once, without the fade that fadeOutAndFinish uses.
	this.finish();
    }

    /**
     * Requires messages to hold currentIndex; it reads that message's number and asks YmsClient
     * for a contact with that name.
     */
    public final void updateYmsState(boolean tellIsInitialized) {
	if (this.ymsState != null) {
	    ContactInfo ymsContact = null;
	    String number = ((PopupMessage) this.messages.get(currentIndex)).number;
	    
	    if (number != null) {
		YmsClient yc = YmsClient.getInstance();
		if (yc != null) {
		    ymsContact = yc.getContactInfoByName(number);
		}
	    }

	    // 0 means there is no YMS contact for the number
	    int new_state = ymsContact != null ? (ymsContact.isActive() ? 3
		    : (ymsContact.isOnline() ? 2 : 1))
		    : 0;

	    // A contact that is active gives 3, one that is online but not active gives 2, and a known
	    // contact that is neither gives 1. The nonzero states choose their image through
	    // CommonUtils.stateDrawable.
	    if (new_state == 0) {
		this.ymsState.setVisibility(View.GONE);
	    } else {
		this.ymsState.setVisibility(View.VISIBLE);
		this.ymsState.setImageResource(CommonUtils.stateDrawable(
			new_state));
	    }

	    // The send button uses skin drawable 166 for states 1 and 2, and 165 for states 0 and 3.
	    if (new_state == 1 || new_state == 2) {
		this.sendButton.setImageDrawable(SkinManager.getInstance().getDrawable(
			166));
	    } else {
		this.sendButton.setImageDrawable(SkinManager.getInstance().getDrawable(
			165));
	    }
	}
    }

    public final void onModeChanged(int notificationKind) {

    }
}
