/*
 * Shows one conversation and lets the user read, send, resend, forward, lock, copy and delete its
 * messages. onCreate resolves the thread id from the intent, waits for MessageStore to have that
 * thread, then builds the screen in initViews. onResume registers the store listener, the shared
 * handler and two transfer broadcast receivers, then reloads; onPause undoes each registration.
 * refreshMessages pulls the thread's current messages into the adapter and picks a scroll position
 * from targetSmsId, lastCount and savedCount. sendMessage routes input text to plain SMS,
 * SMS-only, group SMS or a background MMS task, and the sending flag holds off new sends until
 * onSendFinished.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.SmsBaseActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.ContactLoader;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.MmsMessage;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.contacts.MessageStore;
import com.selmerix.contacts.SmsListener;
import com.selmerix.contacts.ImageLoader;
import com.selmerix.sms.SmsDialogManager;
import com.selmerix.sms.SmsNotifyManager;
import com.selmerix.mms.MessageDeleter;
import com.selmerix.mms.model.MmsPart;
import com.selmerix.mms.model.MmsPackage;
import com.selmerix.yms.model.TransferFile;
import com.selmerix.util.BitmapUtils;
import com.selmerix.sync.SyncManager;
import com.selmerix.util.CallHelper;
import com.selmerix.util.AppUtils;
import com.selmerix.util.FileUtil;
import com.selmerix.util.SimInfo;
import com.selmerix.sms.SmsSender;
import com.selmerix.ui.view.AttachmentView;
import com.selmerix.ui.view.FaceArea;
import com.selmerix.view.SmsEditText;
import com.selmerix.view.Refreshable;
import com.selmerix.ui.view.SwipeDismissListener;
import com.selmerix.util.CommonUtils;
import com.selmerix.skin.SkinManager;
import com.selmerix.util.SystemUtils;
import com.selmerix.ui.SyncSettingActivity;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.model.FileTransferItem;

import java.util.ArrayList;

public class MessageActivity extends SmsBaseActivity implements Refreshable, SwipeDismissListener {
    /**
     * Current conversation, fetched again from the store by refreshMessages, onResume and
     * onSendFinished. Most methods dereference it without a check, so the screen is usable only
     * after onCreate found it non-null.
     */
    public ContactLoader thread;

    /**
     * contactType is copied from thread.getContactId() at every fetch. The values -1 and -2 select
     * separate header and options-menu layouts; any other value is passed as a contact id to the
     * detail screen.
     */
    long threadId, contactType;

    /**
     * Shared with messageAdapter; refreshMessages and onSendFinished replace it with the thread's
     * list and then hand the new list to setItems.
     */
    ArrayList messages = new ArrayList();

    /**
     * Id of a message to bring into view, taken from the "sms_id" extra. It may be null when the
     * extra is absent; TextUtils.isEmpty treats that like empty.
     */
    String targetSmsId = "";

    public ListView messageList;

    TextView textCountView, countView;

    MessageStore smsEngine;

    private YmsClient ymsManager;

    /**
     * deleteCheckedMessages acts only while selectModeOn is true and both other flags are false.
     * onResume and setSelectMode reset selectMode to false.
     */
    boolean selectMode, selectModeOn, finishing;

    /**
     * Holds message ids: bindCheckBox checks contains(message.getMessageId()). It is cleared on
     * every mode change and whenever a row is bound outside select mode.
     */
    protected ArrayList selectedItems = new ArrayList();


    /**
     * -1 means no refresh has run yet. After each refresh, lastCount holds the list size and
     * savedCount holds the thread's message count; the next refresh compares against them to
     * choose a scroll position.
     */
    int savedCount = -1, lastCount = -1;

    View senderView;

    /**
     * Overlay added to the decor view in onCreate. It is shown when a plain SMS send starts and
     * hidden again by onSendFinished.
     */
    MessageBubble sendingAnimView = null;

    private View footbarView;

    MessageListAdapter messageAdapter;

    SmsEditText messageInput;

    MediaPlayer mediaPlayer;

    LayoutInflater inflater;

    private String forceNumber = "";

    private boolean hasForceNumber;

    int scrollState = 0;

    /**
     * Decoded on each initViews; getThumbnail hands them out as fallback thumbnails for file
     * messages.
     */
    Bitmap albumThumb = null, unknownFileIcon = null, defaultImage = null, favIcon = null;

    /**
     * sending runs from the start of a plain SMS send until onSendFinished. While it is set,
     * sendMessage returns at once and dispatchTouchEvent skips both the notification acknowledge
     * and the face-panel check. uploadInProgress lets only the first transfer change trigger an
     * immediate refresh.
     */
    boolean sending, pendingFlag, uploadInProgress, touching;

    Handler touchHandler = new MessageClearHandler(this);


    public AttachmentView attachmentView;

    public AudioPlayerView audioPlayerView;

    /**
     * Message under the last context menu. onCreateContextMenu sets it from the row's tag;
     * onContextItemSelected and resendMessage act on it.
     */
    BaseMessage currentItem;

    FaceArea faceArea;

    AudioPlayerHelper audioPlayer;

    /**
     * Registered in initViews when the thread has a number and the client exists. onResume
     * refreshes it and onDestroy removes it.
     */
    private YmsStatusCallback ymsCallback;

    private ImageView sendButton;

    private ImageView attachButton;

    private ImageView ymsStateIcon;

    /**
     * Only ever set to true, by initViews and updateSendButtons, when a secondary SIM is reported
     * and both SIM checks pass. It turns on the SIM-choice dialogs, the alternate skin drawables
     * and the face menu item.
     */
    private boolean ymsEnabled;

    View.OnClickListener mmsClickListener = new MmsClickListener(this);

    View.OnClickListener ymsClickListener = new YmsClickListener(this);

    private SmsListener engineListener = new MessageEngineListener();

    /**
     * Passed to message loads and lock changes so results come back through it. While the screen
     * is resumed it is also installed as the store's handler.
     */
    Handler messageHandler = new MessageHandler(this);


    Handler uploadHandler = new UploadRefreshHandler(this);

    View.OnClickListener messageClickListener = new MessageClickListener(this);

    /**
     * Created in onCreate with the delete-waiting text; it is not shown there.
     */
    ProgressDialog progressDialog;

    /**
     * Registered in onResume for the transfer state-change action and unregistered in onPause.
     */
    public static class YmsUploadReceiver extends BroadcastReceiver {
        private MessageActivity activity;

        public YmsUploadReceiver(MessageActivity activity) {
            this.activity = activity;
        }

        // Sends a file to a YMS contact; the transfer reports back through the state broadcasts.
        static void sendFile(Context context, String number, Uri uri, boolean fromPicker) {
            YmsClient client = YmsClient.getInstance();
            // Does nothing without a client or a uri; otherwise only the number and the uri reach
            // createContactRequest.
            if (client != null && uri != null) {
                client.createContactRequest(number, uri);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.file.transfer.state.change")) {
                // The first change while no upload is flagged refreshes at once and posts
                // uploadHandler message 0 for 500 ms later. Further changes are skipped for as
                // long as the flag stays set.
                if (!activity.uploadInProgress) {
                    activity.uploadInProgress = true;
                    activity.refreshMessages();
                    activity.uploadHandler.sendEmptyMessageDelayed(0, 500L);
                }
            } else {
                if (intent.getAction().equals("action.file.transfer.state.finish")) {
                    activity.refreshMessages();
                }
            }
        }
    }

    private YmsUploadReceiver ymsUploadReceiver = new YmsUploadReceiver(this);

    // Entry points used by the screen's listener and handler classes
    static void refreshMessagesOf(MessageActivity activity) {
        activity.refreshMessages();
    }

    static void sendMessageOf(MessageActivity activity, String account) {
        activity.sendMessage(account, false, false);
    }

    static void sendAsSmsOf(MessageActivity activity, String account) {
        activity.sendMessage(account, false, true);
    }

    static void resendMessageOf(MessageActivity activity, String account) {
        activity.resendMessage(account);
    }

    static void deleteCheckedOf(MessageActivity activity) {
        activity.deleteCheckedMessages();
    }

    static void setSelectModeOf(MessageActivity activity, boolean mode) {
        activity.setSelectMode(mode);
    }

    static void openYmsFileOf(MessageActivity activity, FileTransferItem message) {
        activity.openYmsFile(message);
    }

    static void showSaveResultOf(MessageActivity activity, int result, String path) {
        activity.showSaveResult(result, path);
    }

    static View.OnClickListener itemClickListenerOf(MessageActivity activity, BaseMessage item) {
        return activity.getItemClickListener(item);
    }

    private BroadcastReceiver transferStateReceiver = new TransferStateReceiver(this);

    /**
     * Rebuilds the content view through initViews. This creates a new adapter over the same
     * messages list and registers one more YMS status listener.
     */
    public final void refreshLayout() {
        initViews();
    }

    // The input's back-key callback: the face panel closes with the keyboard.
    @Override
    public final void refresh() {
        if (faceArea != null && faceArea.getVisibility() != View.GONE) {
            faceArea.show(false);
        }
    }

    /**
     * A non-empty name replaces the header text and hides the number line. An empty name picks the
     * text by contactType: the number alone for -1, a recipient summary measured with the name
     * view's paint for -2, and display names plus number otherwise.
     */
    private void updateHeader(String name) {
        View thumbnailLayout = findViewById(R.id.thumbnail_layout);
        View gap = findViewById(R.id.gap);
        ImageView thumbView = (ImageView) findViewById(R.id.thumbnail);
        // The preference defaults to true, so the photo shows unless the user turned it off. It
        // also needs a photo to exist; otherwise the thumbnail and the gap collapse.
        boolean displayThumb = AccountPrefs.getBoolean(this, PrefKey.THUMBNAIL_DISPLAYS, true);
        Bitmap thumb = null;
        // The thread keeps its contact's photo id as its contact kind.
        if (thread != null && thread.getContactKind() > 0) {
            thumb = ImageLoader.getPhoto(this, thread.getContactKind());
        }
        if (thumb != null && displayThumb) {
            thumbnailLayout.setVisibility(View.VISIBLE);
            thumbView.setImageBitmap(thumb);
            gap.setVisibility(View.VISIBLE);
        } else {
            thumbnailLayout.setVisibility(View.GONE);
            gap.setVisibility(View.GONE);
        }
        if (thread != null) {
            TextView name_tv = (TextView) findViewById(R.id.displayname);
            TextView number_tv = (TextView) findViewById(R.id.number);
            if (TextUtils.isEmpty(name)) {
                number_tv.setVisibility(View.VISIBLE);
                if (contactType == -1L) {
                    name_tv.setText(getDisplayNumber());
                    number_tv.setVisibility(View.GONE);
                } else if (contactType == -2L) {
                    name_tv.setText(AppUtils.getRecipientsSummary(this, thread, 160, name_tv.getPaint()));
                    number_tv.setVisibility(View.GONE);
                } else {
                    name_tv.setText(thread.getDisplayNames());
                    number_tv.setVisibility(View.VISIBLE);
                    number_tv.setText(getDisplayNumber());
                }
            } else {
                number_tv.setVisibility(View.GONE);
                name_tv.setText(name);
            }
        }
    }

    void refreshHeader() {
        updateHeader("");
    }

    /**
     * The forced number is used only when getRecipients yields exactly one entry. getRecipients
     * splits the forced number on ';', so "a;b" gives two entries and the thread's own number is
     * shown instead.
     */
    private String getDisplayNumber() {
        String number;
        if (getRecipients().size() == 1 && hasForceNumber) {
            number = forceNumber;
        } else {
            number = thread.getNumber();
        }
        // One fixed number is shown as a localized string instead of digits.
        if ("9527".equals(number)) {
            return getString(R.string.selmerix_secretary_num);
        }
        return number;
    }

    /**
     * Runs only when the thread has unread messages, by posting message 0 to scrollHandler after
     * 10 ms.
     */
    final void scheduleScroll() {
        if (thread == null || thread.getUnreadCount() <= 0) return;
        scrollHandler.sendEmptyMessageDelayed(0, 10L);
    }

    Handler scrollHandler = new MarkReadHandler(this);

    /**
     * With reload true the thread's cached messages are dropped first. The store is given
     * messageHandler to report the load through.
     */
    final void reloadMessages(boolean reload) {
        if (reload) {
            thread.clearCache();
        }
        smsEngine.loadMessages(messageHandler, thread);
    }

    private void reloadAllMessages() {
        reloadMessages(true);
    }

    private boolean inputHasAttachments() {
        return messageInput.hasAttachments();
    }

    /**
     * Called from onCreate and refreshLayout and needs a non-null thread. messageInput, sendButton
     * and attachButton must be found before updateSendButtons runs, because it reads and changes
     * all three.
     */
    private void initViews() {
        setContentView(R.layout.message);
        countView = (TextView) findViewById(R.id.count);
        textCountView = (TextView) findViewById(R.id.text_count);
        ymsStateIcon = (ImageView) findViewById(R.id.yms_state);

        inflater = LayoutInflater.from(this);

        View thumbnailLayout = findViewById(R.id.thumbnail_layout);
        View gap = findViewById(R.id.gap);
        // Outside landscape the thumbnail starts hidden; updateHeader decides its final visibility
        // later.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            thumbnailLayout.setVisibility(View.GONE);
        gap.setVisibility(View.GONE);
        messageList = (ListView) findViewById(R.id.message_list);
        messageList.setCacheColorHint(0);
        messageList.setItemsCanFocus(true);
        // An empty, non-selectable header row. Every list position is offset by
        // getHeaderViewsCount(), which refreshMessages adds when it selects a message.
        TextView header = new TextView(this);
        header.setText("");
        messageList.addHeaderView(header, null, false);
        messageAdapter = new MessageListAdapter(this, this, R.layout.message_entry, messages);
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(new MessageScrollListener(this));
        favIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sms_entry_fav);
        albumThumb = BitmapFactory.decodeResource(getResources(), R.drawable.yms_album_thumb);
        unknownFileIcon = BitmapFactory.decodeResource(getResources(), R.drawable.yms_file_unknown);
        defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_yms_image);
        boolean sim1Ready = sim1Ready();
        boolean sim2Ready = sim2Ready();
        // Both SIM checks are taken once here. The same pair is checked again in
        // updateSendButtons.
        if (SimInfo.isSecondaryAvailable() && sim1Ready && sim2Ready) {
            ymsEnabled = true;
        }

        senderView = findViewById(R.id.sms_sender);
        messageInput = (SmsEditText) findViewById(R.id.message_text);
        messageInput.init();
        messageInput.setListener(this);
        sendButton = (ImageView) findViewById(R.id.msg_send);
        attachButton = (ImageView) findViewById(R.id.msg_attach);

        // The two branches differ only in the skin drawables; the attach button gets the same
        // listener type in both.
        if (ymsEnabled) {
            attachButton.setImageDrawable(SkinManager.getInstance().getDrawable(167));
            sendButton.setImageDrawable(SkinManager.getInstance().getDrawable(168));
            attachButton.setOnClickListener(new MessageCancelClickListener(this));
        } else {
            attachButton.setImageDrawable(SkinManager.getInstance().getDrawable(164));
            sendButton.setImageDrawable(SkinManager.getInstance().getDrawable(165));
            attachButton.setOnClickListener(new MessageCancelClickListener(this));
        }

        // The sim2Ready value is captured when the views are built and does not follow later SIM
        // changes.
        sendButton.setOnClickListener(new MessageMediaClickListener(this, sim2Ready));

        messageInput.setOnTouchListener(new MessageTouchListener(this));
        messageInput.setOnFocusChangeListener(new MessageFocusListener(this));

        messageInput.addTextChangedListener(inputWatcher);

        updateSendButtons();

        footbarView = findViewById(R.id.menu_footbar);
        footbarView.findViewById(R.id.cvsn_fb_del_icon).setOnClickListener(deleteClickListener);

        // Restores the draft that onStop saved through thread.saveDraft.
        if (thread != null) {
            BaseMessage draftMessage = thread.getDraft();
            if (draftMessage != null) {
                messageInput.setText(draftMessage.getBody());
            }

        }

        faceArea = (FaceArea) findViewById(R.id.face_area);
        faceArea.init(this, this, messageInput);

        // The thread's presence value selects the state icon through CommonUtils.stateDrawable.
        int simId = thread.getPresenceState();
        // The YMS state icon is hidden for group threads and when the contact has no YMS state.
        if (thread.isGroup() || simId == 0) {
            ymsStateIcon.setVisibility(View.GONE);

        } else {
            ymsStateIcon.setVisibility(View.VISIBLE);
            boolean isDark = false;

            ymsStateIcon.setImageResource(CommonUtils.stateDrawable(simId));
        }

        // Runs again now that the draft text and face area are set, so the button and hint choice
        // reflects the restored input.
        updateSendButtons();

        findViewById(R.id.displayname);

        String number = thread.getNumber();
        YmsClient ymsManager = YmsClient.getInstance();
        if (number != null && ymsManager != null) {
            ymsCallback = ymsManager.addStatusListener(this, new YmsStatusCallback(this), number);
        }

        // A new audio player view is created on each build. The attachment view comes from
        // AttachmentView.getInstance.
        audioPlayerView = new AudioPlayerView(this);
        attachmentView = AttachmentView.getInstance(this);
    }

    private TextWatcher inputWatcher = new MessageTextWatcher(this);

    DraftSaver draftSaver = new DraftSaver(this);

    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);

    // Deletes the checked messages, or the whole conversation when every message is checked.
    private void deleteCheckedMessages() {
        if (!selectMode && !finishing && selectModeOn) {
            if (selectedItems.size() == messages.size()) {
                deleteSelected();
            } else if (selectedItems.size() != 0) {
                CommonUtils.showConfirmDialog(this, getResources().getString(R.string.delete_selection_message),
                        getString(R.string.cvsn_delete_fav), new DeleteCheckedConfirmListener(this));
            }
        }
    }

    /**
     * Transport 2 items are read as MmsMessage and only the first part of the package decides: an
     * image scaled to 100 dp in pixels, or a fixed audio or video icon. Transport 3 items with a
     * file reference use fileKind: 1 gives the preview or defaultImage, 2 gives albumThumb,
     * anything else unknownFileIcon. All other cases give null.
     */
    private Bitmap getThumbnail(BaseMessage item) {
        if (item.getTransport() == 2) {
            int size = BitmapUtils.dipToPx(this, 100.0F);
            MmsPackage parts = ((MmsMessage) item).getMmsPackage();
            if (parts != null) {
                MmsPart part = parts.get(0);
                if (part.isImage()) {
                    return part.getImage().getBitmap(size);
                }
                if (part.isAudio()) {
                    return BitmapFactory.decodeResource(getResources(), R.drawable.mms_audio);
                }
                if (part.isVideo()) {
                    return BitmapFactory.decodeResource(getResources(), R.drawable.mms_video);
                }
            }
            return null;
        }
        if (item.getTransport() == 3) {
            FileTransferItem ymsMessage = (FileTransferItem) item;
            if (ymsMessage.hasFileRef()) {
                if (fileKind(ymsMessage) == 1) {
                    Bitmap bitmap = ymsMessage.getPreview();
                    if (bitmap == null) {
                        bitmap = defaultImage;
                    }
                    return bitmap;
                }
                if (fileKind(ymsMessage) == 2) {
                    return albumThumb;
                }
                return unknownFileIcon;
            }
        }
        return null;
    }

    /**
     * Result 1 is folded into 0, so both show the success toast with the path appended. 2 and 3
     * show their own toasts, and any other value shows nothing.
     */
    private void showSaveResult(int result, String path) {
        if (result == 1) {
            result = 0;
        }
        if (result == 0) {
            CommonUtils.showToast(this, getResources().getString(R.string.file_save_success) + path);
        } else if (result == 2) {
            CommonUtils.showToast(this, R.string.file_save_fail);
        } else if (result == 3) {
            CommonUtils.showToast(this, R.string.file_save_src_not_exist);
        }
    }

    private void openYmsFile(FileTransferItem message) {
        Uri uri = Uri.parse("file://" + message.getAttachment().getLocalPath());
        if (fileKind(message) == 1) {
            attachmentView.show(uri, message.getMessageId());
        } else if (fileKind(message) == 3) {
            releaseMedia();
            audioPlayerView.show(message);
        }
    }

    /**
     * Transport 3 rows always get ymsClickListener. For box type 1, MMS rows are clickable only at
     * status 0 or 1. MMS rows in other boxes are always clickable. Every other row gets null and
     * is not clickable.
     */
    private View.OnClickListener getItemClickListener(BaseMessage item) {
        if (item.getTransport() == 3) {
            return ymsClickListener;
        }
        if (item.getBoxType() == 1) {
            if (item.getTransport() == 2) {
                int status = ((MmsMessage) item).getStatus();
                return status != 1 && status != 0 ? null : mmsClickListener;
            }
        } else if (item.getTransport() == 2) {
            return mmsClickListener;
        }
        return null;
    }

    /**
     * If the store no longer has the thread, the screen closes instead of refreshing.
     */
    private void refreshMessages() {
        thread = smsEngine.getThread(Long.valueOf(threadId));
        if (thread == null) {
            finish();
            return;
        }
        contactType = thread.getContactId();
        messages = thread.getMessages();
        // The refreshed list holds new message objects, so the audio player is pointed at the one
        // whose id matches the message it is playing.
        for (BaseMessage item : (ArrayList<BaseMessage>) messages) {
            if ((item.getMessageId() + "").equals(audioPlayerView.currentMessageId)) {
                audioPlayerView.currentMessage = (FileTransferItem) item;
            }
        }
        messageAdapter.setItems(messages);
        // Example: a target id found at index 3 of 10 selects list position 4 (index plus the
        // header) with transcript mode off, so the list does not snap to the bottom. If the id is
        // missing, position clamps to the last index and nothing is selected; with an empty list
        // it becomes -1, which also equals size - 1.
        if (!TextUtils.isEmpty(targetSmsId)) {
            String smsId = targetSmsId;
            int position = 0;
            while (position < messages.size()
                    && !(((BaseMessage) messages.get(position)).getMessageId() + "").equals(smsId)) {
                position++;
            }
            if (position >= messages.size()) {
                position = messages.size() - 1;
            }
            if (position != messages.size() - 1) {
                messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                messageList.setSelection(position + messageList.getHeaderViewsCount());
            }
        } else {
            // Jumps to the last message on the first refresh, or when the thread's count grew past
            // savedCount and either the newest message is not in the outbox or the list already
            // shows the last row. Example: savedCount 10, count 11 and a newest message not in the
            // outbox selects 11 - 1 + 1 = 11.
            boolean firstLoad = lastCount == -1;
            boolean lastIsOutgoing = savedCount < thread.getMessageCount() && messages.size() > 0
                    && !((BaseMessage) messages.get(messages.size() - 1)).isOutbox();
            boolean atBottom = savedCount < thread.getMessageCount()
                    && messageList.getLastVisiblePosition() >= messages.size() - 1;
            if (!firstLoad && !lastIsOutgoing && !atBottom) {
                // Keep the previously visible messages in place when older ones were added.
                if (lastCount > 0 && messages.size() > lastCount) {
                    // Offsets the selection by the number of messages added in front. For example,
                    // lastCount 20 and size 30 selects position 11, counting the list's single
                    // header view at index 0. The old first message stays roughly where it was;
                    // transcript mode is switched off first so the selection is not pulled down.
                    messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    messageList.setSelection(messages.size() - lastCount + 1);
                    scrollState = 0;
                }
            } else {
                messageList.setSelection(messages.size() - 1 + messageList.getHeaderViewsCount());
            }
        }
        // The target id is used once, by the first refresh that has the thread's messages (one
        // may come before they are loaded). Later refreshes fall back to the count-based scrolling
        // below.
        if (messages.size() > 0) {
            targetSmsId = "";
        }
        // Stored for the next refresh's comparisons.
        lastCount = messages.size();
        savedCount = thread.getMessageCount();
        // Example: a thread with 37 messages shows "(37)".
        countView.setText("(" + savedCount + ")");
        updateHeader("");
        scheduleScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While no send is running, any touch acknowledges pending notifications. A press outside
        // the open face panel closes it and is consumed, so the view underneath never gets that
        // press.
        if (!this.sending) {
            SmsNotifyManager.getInstance(this).acknowledge();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (this.faceArea.getVisibility() == View.VISIBLE) {
                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();
                    if (!BitmapUtils.isPointInView(new Point(x, y), faceArea)) {
                        this.faceArea.show(false);
                        return true;
                    }
                }
            }
        }
        // An ActivityNotFoundException thrown while a child handles the touch is logged and the
        // event reported as unhandled, so the screen stays open.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden and the window resizes for it, which keeps the input row
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        smsEngine = MessageStore.getInstance(this);
        ymsManager = YmsClient.getInstance();
        Intent intent = getIntent();

        threadId = getIntent().getLongExtra("thread_id", 0L);
        targetSmsId = getIntent().getStringExtra("sms_id");
        forceNumber = getIntent().getStringExtra("force_number");
        hasForceNumber = !TextUtils.isEmpty(forceNumber);
        if (threadId == 0L && intent.getData() != null) {
            // Without a "thread_id" extra, the id comes from the last path segment of the data
            // URI. A segment that is not a number makes parseInt throw.
            threadId = Integer.parseInt(getIntent().getData().getLastPathSegment());
        }
        // The conversation may not be loaded yet; retry for about two seconds.
        int outtime = 20;
        // Each failed attempt sleeps 100 ms on the calling thread, for at most 20 attempts. The
        // store is told the current thread id only when the YMS client exists.
        do {
            outtime--;
            thread = smsEngine.getThread(Long.valueOf(threadId));
            if (thread == null) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            } else if (ymsManager != null) {
                smsEngine.setCurrentThreadId(thread.getId());
            }

        } while (thread == null && outtime > 0);
        if (thread == null) {
            finish();
            return;
        }
        contactType = thread.getContactId();

        initViews();

        // Added straight to the decor view so the send animation can overlay the whole window.
        sendingAnimView = new MessageBubble(this, this);
        ((ViewGroup) getWindow().getDecorView()).addView(sendingAnimView);

        progressDialog = CommonUtils.createProgressDialog(this, "", getString(R.string.delete_cvsn_waiting_dlg));
    }

    @Override
    protected void onStop() {
        // Leaving the screen marks every unread message read and stores the draft. Blank input
        // stores an empty draft; other text is stored and a toast confirms it.
        if (thread != null && !finishing) {
            smsEngine.markRead(null, 0, unreadUris());
            String draftText = messageInput.getText().toString();
            if (messageInput.isBlank()) {
                thread.saveDraft("");
            } else {
                thread.saveDraft(draftText);
                if (messageInput.getText().length() > 0) {
                    CommonUtils.showToast(this, R.string.save_draft_propt);
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        selectMode = false;
        super.onResume();
        // While a sync of running type 2 is active, the sync settings screen opens instead. No
        // listener or receiver is registered in that case, which is why onPause wraps its
        // unregister calls.
        if (SyncManager.isRunning() && SyncManager.getRunningType() == 2) {
            Intent intent = new Intent();
            intent.setClass(this, SyncSettingActivity.class);
            startActivity(intent);
        } else {
            SmsDialogManager.setEnabled(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                SmsNotifyManager.getInstance(this).acknowledge();
            }
            if (ymsCallback != null) {
                ymsCallback.refresh();
            }

            thread = smsEngine.getThread(Long.valueOf(threadId));
            smsEngine.markRead(null, 0, unreadUris());
            if (thread != null) {
                contactType = thread.getContactId();
                // Registered under the key "MessageActivity"; onPause removes it by the same key.
                MessageStore.getInstance(this).addListener("MessageActivity", engineListener);
                MessageStore.setHandler(messageHandler);

                // false keeps the thread's cache; only the load through messageHandler is
                // repeated.
                reloadMessages(false);

            }

            // Both receivers get the change action; only transferStateReceiver also gets the
            // finish action.
            IntentFilter uploadFilter = new IntentFilter("action.file.transfer.state.change");
            registerReceiver(ymsUploadReceiver, uploadFilter);

            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction("action.file.transfer.state.change");
            downloadFilter.addAction("action.file.transfer.state.finish");
            registerReceiver(transferStateReceiver, downloadFilter);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 0 tells the store that no conversation is open.
        smsEngine.setCurrentThreadId(0L);
        releaseMedia();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is the case after onResume took the sync branch.
        try {
            unregisterReceiver(ymsUploadReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(transferStateReceiver);
        } catch (Exception e) {

        }
        // Removes the listener and handler that onResume installed, so store events stop reaching
        // a paused screen.
        MessageStore.getInstance(this).removeListener("MessageActivity");
        MessageStore.resetHandler();

    }

    // Unread messages of the thread, as the store's read update takes them.
    private ArrayList unreadUris() {
        // Empty when there is no thread, so markRead is then given nothing to change.
        ArrayList uris = new ArrayList();
        if (thread != null) {
            for (BaseMessage item : (ArrayList<BaseMessage>) thread.getMessages()) {
                if (!item.isRead()) {
                    uris.add(item.getUri());
                }
            }
        }
        return uris;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sms_menu, menu);
        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // contactType -1 shows call and add-contact, -2 shows only view-recipients, and any other
        // value shows call and contact details. Select mode hides all of these.
        if (contactType == -1L) {
            menu.findItem(R.id.menu_sms_call).setVisible(!selectModeOn);
            menu.findItem(R.id.menu_check_detail).setVisible(false);
            menu.findItem(R.id.menu_add_new_contact).setVisible(!selectModeOn);
            menu.findItem(R.id.menu_add_view_receiver).setVisible(false);
        } else if (contactType == -2L) {
            menu.findItem(R.id.menu_sms_call).setVisible(false);
            menu.findItem(R.id.menu_check_detail).setVisible(false);
            menu.findItem(R.id.menu_add_new_contact).setVisible(false);
            menu.findItem(R.id.menu_add_view_receiver).setVisible(!selectModeOn);
        } else {
            menu.findItem(R.id.menu_sms_call).setVisible(!selectModeOn);
            menu.findItem(R.id.menu_check_detail).setVisible(!selectModeOn);
            menu.findItem(R.id.menu_add_new_contact).setVisible(false);
            menu.findItem(R.id.menu_add_view_receiver).setVisible(false);
        }

        menu.findItem(R.id.menu_insert_face).setVisible(ymsEnabled);
        menu.findItem(R.id.menu_mark).setVisible(!selectModeOn);

        menu.findItem(R.id.menu_sms_delete).setVisible(!selectModeOn);

        // The SMS and YMS send items both need a known YMS contact, no attachment in the input,
        // non-empty text and no select mode.
        boolean ymsAvailable = isYmsAvailable();

        boolean isYmsMessage = messageInput.hasAttachments();

        boolean isYms = ymsAvailable && !isYmsMessage;

        String draftMessage = messageInput.getText().toString();

        boolean draftMessageTextIsEmpty = TextUtils.isEmpty(draftMessage);

        menu.findItem(R.id.menu_send_sms).setVisible(isYms && !draftMessageTextIsEmpty && !selectModeOn);

        menu.findItem(R.id.menu_insert_file).setVisible(!selectModeOn);

        menu.findItem(R.id.menu_send_yms).setVisible(isYms && !draftMessageTextIsEmpty && !selectModeOn);

        return true;
    }

    /**
     * True only when the client exists, the thread has exactly one recipient, and the client has a
     * ContactInfo for that number. It reads the thread's recipients, not a forced number.
     */
    final boolean isYmsAvailable() {
        boolean ymsAvailable = false;
        if (YmsClient.getInstance() != null) {
            ArrayList recipients = thread.getRecipients();

            if (recipients != null) {
                if (recipients.size() == 1) {

                    String recipient = (String) recipients.get(0);
                    ContactInfo contact = YmsClient.getInstance().getContactInfo(recipient);
                    ymsAvailable = contact != null;
                }
            }
        }
        return ymsAvailable;
    }

    /**
     * Also needs exactly one recipient, and the found contact must report isActive() false.
     */
    final boolean isYmsContact() {
        ContactInfo contact = null;

        ArrayList recipients = thread.getRecipients();

        // Unlike isYmsAvailable, this check has no null guard on recipients and no network check.
        // It also requires the friend not to be blocked (ContactInfo's active state 1 is the block).
        if (recipients.size() == 1) {

            String recipient = (String) recipients.get(0);
            contact = YmsClient.getInstance() == null ? null : YmsClient.getInstance().getContactInfo(recipient);
        }

        return contact != null && !contact.isActive();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without a thread, since every action below reads it.
        if (thread == null)
            return false;

        String recipient = thread.getNumber();
        switch (item.getItemId()) {
            case R.id.menu_ip_call_17951 :
            case R.id.menu_ip_call_12593 :
            case R.id.menu_ip_call_buff :
            case R.id.menu_ip_call_manually :
                // The menu item id is passed on so CallHelper can pick the calling route from it.
                CallHelper.callNumberByMenu(thread.getNumber(), this, item.getItemId(), null);
                break;
            case R.id.menu_send_sms :
                // With both SIMs usable, a list from R.array.simcard lets SendSimChoiceListener
                // pick the account; otherwise the text goes out SMS-only on the default account.
                if (ymsEnabled) {
                    new AlertDialog.Builder(MessageActivity.this).setTitle(R.string.dialog_title)
                                .setItems(R.array.simcard, new SendSimChoiceListener(this)).create().show();

                } else {
                    sendMessage(null, false, true);
                }
                break;
            case R.id.menu_insert_file :
                FileUtil.chooseFile(this, false);

                break;
            case R.id.menu_send_yms :
                // The input is cleared before sending. The store's sendMessage is called with a
                // null account only when the client exists and there is exactly one recipient.
                String message = messageInput.getText().toString();

                messageInput.setText("");
                ArrayList numbers = thread.getRecipients();
                if (ymsManager != null) {
                    if (numbers.size() == 1) {
                        smsEngine.sendMessage(numbers, message, null);
                    }
                }

                break;
            case R.id.menu_sms_call :
                CallHelper.callNumber(this, thread.getNumber());
                break;
            case R.id.menu_insert_face :
                faceArea.show(true);
                break;
            case R.id.menu_add_view_receiver :
                String receiverName = thread.getRecipientNames();
                CommonUtils.showMessageDialog(this, getString(R.string.cmenu_cvsn_view_detail), receiverName);
                break;
            case R.id.menu_add_new_contact :
                AppUtils.addNewContact(this, recipient);
                break;
            case R.id.menu_check_detail :
                if (contactType > 0L) {
                    String detail = "view contact, id= " + contactType;
                }
                // contactType holds the contact id here, so the detail screen opens for that
                // contact.
                AppUtils.openContactDetailById(this, contactType);
                break;
            case R.id.menu_mark :
                // Toggles checkbox mode; setSelectMode also clears any previous selection.
                setSelectMode(!selectModeOn);
                break;

            case R.id.menu_setting :
                AppUtils.openSettings(this);
                break;
            case R.id.menu_sms_delete :
                deleteSelected();
                break;
            default :
                return true;
        }
        return true;
    }

    private void setSelectMode(boolean mode) {
        // INVISIBLE keeps the input row's space in the layout while the delete footbar shows.
        // notifyDataSetChanged makes bindCheckBox run again for the visible rows.
        selectModeOn = mode;

        selectMode = false;
        selectedItems.clear();
        senderView.setVisibility(mode ? View.INVISIBLE : View.VISIBLE);
        footbarView.setVisibility(mode ? View.VISIBLE : View.GONE);

        messageAdapter.notifyDataSetChanged();
    }

    final void deleteSelected() {

        // The title text comes from AppUtils for this thread; MessageConfirmDialogListener acts on
        // the answer.
        String title = AppUtils.getDeleteConfirmText(MessageActivity.this, thread);
        CommonUtils.showCheckDialog(this, title, getString(R.string.cvsn_delete_fav),
                new MessageConfirmDialogListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.clear();
        menu.setHeaderTitle(R.string.cmenu_cvsn_title);
        // The row view carries its message as its tag; it is kept in currentItem for the selection
        // handler. Item ids 0 to 5 and 7 must match the cases in onContextItemSelected.
        BaseMessage item = (BaseMessage) view.getTag();
        currentItem = item;
        boolean downloadable = false;
        if (item.getTransport() == 3) {
            FileTransferItem mms = (FileTransferItem) item;
            downloadable = mms.hasFileRef();
        }
        // YMS messages with a file get a details entry in place of forward.
        if (downloadable) {
            FileTransferItem mms = (FileTransferItem) item;
            if (mms.hasFileRef())
                menu.add(0, 7, 0, R.string.details);
        } else {
            menu.add(0, 0, 0, R.string.cmenu_cvsn_forward);
        }

        if (!item.isOutbox()) {
            menu.add(0, 1, 0, R.string.cmenu_cvsn_resend);
        }

        // Copy is offered for text messages and for YMS messages without a file, never for MMS.
        if (item.getTransport() != 2) {
            if (item.getTransport() != 3) {
                menu.add(0, 4, 0, R.string.cmenu_sms_copy);
            } else {
                FileTransferItem mms = (FileTransferItem) item;
                if (!mms.hasFileRef()) {
                    menu.add(0, 4, 0, R.string.cmenu_sms_copy);
                }
            }
        }

        if (item.isLocked()) {
            menu.add(0, 3, 0, R.string.cmenu_sms_unstar);
        } else {
            menu.add(0, 2, 0, R.string.cmenu_sms_star);
        }
        menu.add(0, 5, 0, R.string.cmenu_cl_del);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        BaseMessage message = currentItem;

        switch (id) {
            case 7 :
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.view_yms_details_layout);
                TextView fileName = (TextView) dialog.findViewById(R.id.view_file_name);
                TextView filesize = (TextView) dialog.findViewById(R.id.view_file_size);
                TextView filetype = (TextView) dialog.findViewById(R.id.view_file_type);
                TextView filepath = (TextView) dialog.findViewById(R.id.view_file_path);
                // Example: 2500 bytes show as "2.5K". The type is the text after the last dot; a
                // name with no dot gives lastIndexOf -1, so the whole name is shown.
                TransferFile file = ((FileTransferItem) message).getAttachment();
                fileName.setText(file.getName());

                filesize.setText(file.getSize() / 1000.0f + "K");
                String path = file.getLocalPath();
                // An empty local path shows the not-downloaded text in place of a path.
                if (TextUtils.isEmpty(path)) {
                    path = getResources().getString(R.string.file_not_downloaded);
                }

                filepath.setText(path);
                filetype.setText(file.getName().substring(file.getName().lastIndexOf('.') + 1));
                dialog.show();
                return true;
            case 5 : {
                CommonUtils.showConfirmDialog(this, R.string.cmenu_delete_prpt, new DeleteMessageListener(this));
                return true;
            }
            case 0 : {
                // MMS is forwarded as its forward text, other messages as their body, both with an
                // empty recipient.
                if (message.getTransport() == 2) {
                    MmsMessage mmsMessage = (MmsMessage) message;
                    AppUtils.sendSms(this, mmsMessage.getForwardText(), "");

                } else {
                    AppUtils.sendSms(this, message.getBody(), "");
                }
                return true;
            }
            case 2 :
            case 3 : {
                // Id 2 locks and id 3 unlocks; the store reports back through messageHandler with
                // code 4.
                boolean state = id == 2;
                smsEngine.setLocked(messageHandler, 4, message.getUri(), state);
                return true;
            }
            case 1 : {
                // && binds tighter than ||. Example: a non-MMS message to a known YMS contact
                // resends at once, as does any message on a single-SIM phone. Otherwise the user
                // picks the SIM.
                if (isYmsAvailable() && message.getTransport() != 2 || !ymsEnabled) {

                    String simChoice = null;
                    // With both SIMs enabled the second SIM account is preferred, then the first,
                    // else null.
                    if (ymsEnabled) {
                        if (sim2Ready()) {
                            simChoice = SIM_ACCOUNTS[1];
                        } else if (sim1Ready()) {
                            simChoice = SIM_ACCOUNTS[0];
                        } else {
                            simChoice = null;
                        }
                    }
                    resendMessage(simChoice);
                } else {
                    new AlertDialog.Builder(MessageActivity.this).setTitle(R.string.dialog_title)
                                .setItems(R.array.simcard, new ResendSimChoiceListener(this)).create().show();
                }
                return true;
            }
            case 4 : {
                SystemUtils.copyToClipboard(this, message.getBody());
                CommonUtils.showToast(this, R.string.copy_text_to_clipboard);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    private void resendMessage(String account) {
        // MMS resends the stored package to the current recipients. A NetworkException from the
        // send shows the size-limit toast.
        if (currentItem.getTransport() == 2) {
            MmsMessage msg = (MmsMessage) currentItem;
            MmsPackage mms = msg.getMmsPackage();
            if (mms != null) {
                try {
                    MessageDeleter.getInstance(this).send(getRecipients(), null, "", mms, msg.getSubject(), null);
                } catch (com.selmerix.common.exception.NetworkException e) {
                    CommonUtils.showToast(this, R.string.mms_size_limit);
                }
            }
        } else {
            if (currentItem.getTransport() == 3) {
                FileTransferItem mms = (FileTransferItem) currentItem;
                boolean downloadable = mms.hasFileRef();
                // A YMS message with a file is resent as a file transfer from its local path and
                // stops here.
                if (downloadable) {
                    YmsUploadReceiver.sendFile(this, thread.getNumber(), Uri.parse("file://" + mms.getAttachment().getLocalPath()), false);
                    return;
                }
            }

            // Text is resent only to the original message's address, through the given account.
            ArrayList recipients = new ArrayList();
            recipients.add(currentItem.getAddress());
            smsEngine.sendSms(recipients, currentItem.getBody(), account, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 29) {
                // Request 29 returns picked contact ids in "sel"; the thread's number is added to
                // the first one.
                long[] sel = data.getLongArrayExtra("sel");

                if (sel != null && sel.length > 0) {
                    String recipient = thread.getNumber();
                    AppUtils.addNumberToContact(this, sel[0], recipient);
                }
            } else {
                Uri uri = messageInput.handleActivityResult(this, requestCode, resultCode, data);
                // Codes 0 to 2 are the image, audio and camera pickers; a recording also returns
                // as 1. When the recipient is a YMS contact, a supported file is sent as a
                // transfer at once, and an unsupported one gets a dialog.
                if (uri != null && isYmsAvailable() && requestCode <= 2) {
                    boolean isSupport = AppUtils.isSupportedFile(this, uri);
                    if (isSupport) {
                        YmsUploadReceiver.sendFile(this, thread.getNumber(), uri, true);
                    } else {
                        CommonUtils.showMessageDialog(this, R.string.dialog_title, R.string.file_not_support);
                    }
                }
            }
        }
    }

    public final void onSendFinished() {
        // The face panel closes even when no send was running.
        if (this.faceArea.getVisibility() != View.GONE) {
            this.faceArea.show(false);
        }
        if (this.sending) {
            sending = false;
            sendingAnimView.clearAnimation();
            sendingAnimView.cancelTimer();
            sendingAnimView.setVisibility(View.INVISIBLE);
            // Visible rows are stopped only when their animation has started and not ended. The
            // child index is the position minus the first visible position: first visible 5 and
            // position 7 gives child 2.
            for (int i = messageList.getFirstVisiblePosition(); i <= messageList
                        .getLastVisiblePosition(); i++) {
                View itemView = messageList.getChildAt(i - messageList.getFirstVisiblePosition());
                if (itemView != null && itemView.getAnimation() != null
                            && itemView.getAnimation().hasStarted()
                            && !itemView.getAnimation().hasEnded()) {
                    itemView.clearAnimation();
                }
            }

            // The thread is fetched again so the sent message is in the list before it is rebound.
            thread = smsEngine.getThread(Long.valueOf(threadId));
            contactType = thread.getContactId();
            messages = thread.loadMessages();

            messageAdapter.setItems(messages);
            updateHeader("");
        }
    }

    public final void bindCheckBox(CheckBox checkBox, BaseMessage message) {
        // Outside select mode the box is hidden and the whole selection is dropped.
        if (selectModeOn) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setEnabled(true);
            checkBox.setChecked(selectedItems.contains(message.getMessageId()));
        } else {
            checkBox.setVisibility(View.GONE);
            selectedItems.clear();
        }
    }

    final ArrayList getRecipients() {
        ArrayList recipients;
        // Example: a forced number "a;b" yields the list [a, b]; without a forced number the
        // thread's recipients are returned.
        if (hasForceNumber) {
            recipients = new ArrayList();
            recipients.addAll(CommonUtils.toArrayList(forceNumber.split(";")));
        } else {
            recipients = thread.getRecipients();
        }
        return recipients;
    }

    private void sendMessage(String account, boolean isPreview, boolean asSms) {
        String message = messageInput.getText().toString();
        // Nothing is sent without a thread or while an earlier send is still running.
        if (thread == null || sending)
            return;
        if (!TextUtils.isEmpty(message)) {
            // Switching transcript mode back to always-scroll lets the new message scroll into
            // view.
            if (messageList.getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED) {
                messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                messageList.invalidate();
            }
            // Attachments are parsed out of the input text. Any attachment sends MMS on a new
            // thread behind a progress dialog that SendMmsTask receives.
            ArrayList<Uri> attachments = SmsEditText.parseAttachments(messageInput.getEditableText()
                        .toString());
            // Example: text only with contactType 5 and no preview gives noMMS true; the same text
            // with contactType -2 gives false and goes through the recipient-count branch.
            boolean noMMS = contactType != -2L && !isPreview
                        && attachments.size() == 0;
            if (attachments.size() > 0) {
                final ProgressDialog pd = CommonUtils.createProgressDialog(this, "",
                            getString(R.string.sending_mms), false);
                pd.show();
                new Thread(new SendMmsTask(this, attachments, account, pd)).start();
            } else {
                if (noMMS) {
                    if (asSms) {
                        smsEngine.sendSmsOnly(getRecipients(), message, account);
                    } else {
                        smsEngine.sendSms(getRecipients(), message,
                                account, isPreview);
                    }
                    thread.loadMessages();
                    messageAdapter.notifyDataSetChanged();
                } else {
                    if (thread.getRecipients().size() == 1) {
                        smsEngine.sendSms(getRecipients(), message, account,
                                    isPreview);
                    } else {
                        final ProgressDialog pd = CommonUtils.createProgressDialog(this, "",
                                    getString(R.string.sending_group_sms), false);
                        pd.show();
                        smsEngine.sendSms(getRecipients(), message, account,
                                    isPreview);
                        pd.dismiss();
                    }
                }
            }

            // A plain SMS send starts the overlay and sets sending. Otherwise the input is cleared
            // here.
            if (noMMS) {
                sending = true;
                sendingAnimView.show(this);
            } else {
                messageInput.setText("");
            }
        } else {
            // Empty input only shows a toast.
            CommonUtils.showToast(this, R.string.message_empty_input);
        }

    }

    final void updateSendButtons() {

        if (SimInfo.isSecondaryAvailable() && sim1Ready() && sim2Ready()) {
            ymsEnabled = true;
        }

        // YMS mode needs a known contact, no attachment and isYmsContact. It changes the buttons'
        // skin drawables and the input hint.
        boolean isYms = isYmsAvailable() && !messageInput.hasAttachments()
                    && isYmsContact();
        if (isYms) {
            if (ymsEnabled) {
                attachButton.setImageDrawable(SkinManager.getInstance().getDrawable(164));
                attachButton.setOnClickListener(new MessageCancelClickListener(this));
            }
            sendButton.setImageDrawable(SkinManager.getInstance().getDrawable(166));
            messageInput.setHint(getString(R.string.message_type_yms));
        } else {
            if (ymsEnabled) {
                attachButton.setImageDrawable(SkinManager.getInstance().getDrawable(167));
                sendButton.setImageDrawable(SkinManager.getInstance().getDrawable(168));
                attachButton.setOnClickListener(new MessageCancelClickListener(this));
            } else {
                sendButton.setImageDrawable(SkinManager.getInstance().getDrawable(165));
            }

            messageInput.setHint(getString(R.string.sms_edit_send_sms));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode. Next it closes the audio popup and the face panel, and
        // only after that leaves the screen.
        if (this.selectModeOn) {
            this.setSelectMode(!this.selectModeOn);
        } else {
            if (this.audioPlayerView.popup.isShowing()) {
                this.audioPlayerView.dismiss();
            }
            if (this.faceArea.getVisibility() == View.VISIBLE) {
                this.faceArea.show(false);
            } else {

                // Transcript mode is turned off before leaving so the list does not scroll during
                // the exit.
                if (messageList.getTranscriptMode() == ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                    messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    messageList.invalidate();
                }
                super.onBackPressed();
            }
        }
    }

    final void releaseMedia() {
        // The player is nulled after release so repeated calls, from onPause, onDestroy and
        // openYmsFile, are harmless.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        if (attachmentView != null) {
            attachmentView.release();
        }
    }

    /**
     * Builds a full-screen dialog: an outer layout with the skin background or a fallback color, a
     * ScrollView, and an inner vertical layout. The subject line comes first, then each part in
     * order. viewCount is the insertion index that keeps that order.
     */
    public final void showMmsDialog(Context context, String subject, MmsPackage parts,
                final MmsMessage mms) {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout contentView = new LinearLayout(context);
        contentView.setPadding(5, 5, 2, 5);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        Drawable background = SkinManager.getInstance().getDrawable(3);
        if (background == null) {
            contentView.setBackgroundColor(SkinManager.getInstance().getColor(2, 0));
        } else {
            contentView.setBackgroundDrawable(background);
        }

        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        ScrollView scrollView = new ScrollView(context);
        pms.setMargins(3, 3, 3, 3);
        LinearLayout.LayoutParams spms = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentView.addView(scrollView, spms);
        LinearLayout mmsContent = new LinearLayout(context);
        mmsContent.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mmsContent, pms);

        int viewCount = 0;
        if (!TextUtils.isEmpty(subject)) {
            TextView subjectView = new TextView(context);
            subjectView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            subjectView.setText("<" + getString(R.string.mms_subject) + " " + subject + ">");
            subjectView.setPadding(2, 2, 2, 2);
            subjectView.setTextColor(SkinManager.getInstance().getColor(338, 0));
            subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SkinManager.getDimension(R.dimen.mms_textsize));
            subjectView.setLineSpacing(0, 1.2f);
            mmsContent.addView(subjectView, viewCount, pms);
            viewCount++;

        }

        // Null parts are skipped. A part that passes several of the checks below adds one view for
        // each.
        for (int i = 0, count = parts.size(); i < count; i++) {
            MmsPart part = parts.get(i);

            if (part == null) {
                continue;
            }
            if (part.isText()) {
                TextView textView = new TextView(context);
                textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Addresses, links, phone numbers and places in the text become clickable.
                textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS
                            | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                textView.setText(part.getTextModel().getText());
                textView.setPadding(2, 2, 2, 2);
                textView.setTextColor(SkinManager.getInstance().getColor(338, 0));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            SkinManager.getDimension(R.dimen.mms_textsize));
                textView.setLineSpacing(0, 1.2f);
                mmsContent.addView(textView, viewCount, pms);
                viewCount++;
            }
            if (part.isImage()) {
                ImageView imageView = new ImageView(context);

                // Images are scaled to the screen width taken at the start.
                imageView.setImageBitmap(part.getImage().getBitmap(width));

                final Uri uri = part.getImage().getUri();

                imageView.setPadding(5, 5, 5, 5);
                mmsContent.addView(imageView, viewCount, pms);

                imageView.setOnClickListener(new MmsImageClickListener(this, uri));
                imageView.setOnLongClickListener(new MmsImageLongClickListener(this, uri));
                imageView.setTag(mms);
                viewCount++;

            }
            if (part.isAudio()) {
                // One player helper is created lazily and shared by every audio part; releaseMedia
                // stops it.
                if (audioPlayer == null) {
                    audioPlayer = new AudioPlayerHelper(context);
                }
                LinearLayout musicEntry = (LinearLayout) LayoutInflater
                            .from(context).inflate(R.layout.mms_audio_entry, null);

                ImageView playBtn = (ImageView) musicEntry
                            .findViewById(R.id.audio_op);

                mmsContent.addView(musicEntry, viewCount, pms);

                final Uri uri = part.getAudio().getUri();

                playBtn.setOnClickListener(new AudioPlayClickListener(this, context, uri));
                playBtn.setOnLongClickListener(new MmsAudioLongClickListener(this, uri));
                playBtn.setTag(mms);
                viewCount++;

            }
            if (part.isVideo()) {
                SurfaceView videoView = new SurfaceView(context);
                SurfaceHolder videoHolder = videoView.getHolder();
                // The video surface is given a fixed 240x180 buffer. Once the video is prepared,
                // playback sets it to the video's own size.
                videoHolder.setFixedSize(240, 180);
                videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                videoView.setPadding(2, 2, 2, 2);
                mmsContent.addView(videoView, viewCount, pms);
                final Uri uri = part.getVideo().getUri();
                videoView.setOnClickListener(new VideoPlayClickListener(this, context, uri, videoHolder));
                viewCount++;
            }
        }

        // The dismiss listener is attached after show.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
        dialog.setContentView(contentView);
        dialog.show();
        dialog.setOnDismissListener(new MmsDialogDismissListener(this));
    }

    @Override
    public final void onAttachmentTypeSelected(int what) {

        startAttachmentPicker(what);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the face panel and is consumed before onBackPressed can leave the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (faceArea.getVisibility() != View.GONE) {
                faceArea.show(false);
                return true;
            }

            if (messageList.getTranscriptMode() == ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                messageList.invalidate();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Kind of the file a YMS message carries (TransferFile file type), 0 without a file.
    static int fileKind(FileTransferItem message) {
        TransferFile file = message.getAttachment();
        return file == null ? 0 : file.getFileType();
    }

    // Opens the picker for the attachment button tapped (FaceArea: 0 image, 1 audio, 2 camera,
    // 4 record); the request code is the button, as SmsEditText.handleActivityResult reads it, save
    // a recording, an audio file, which comes back as the audio pick (1). The camera writes the
    // snapshot file that the result takes.
    void startAttachmentPicker(int what) {
        Intent intent;
        // Example: a tap on camera (2) starts capture with request code 2; a tap on record (4)
        // starts RecordActivity with code 1. If no app handles the intent, the error is logged and
        // nothing opens.
        if (what == 2) {
            intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new java.io.File(FileUtil.buildPath(this, "snapshot/", "tmp.jpg"))));
        } else if (what == 4) {
            intent = new Intent(this, com.selmerix.ui.RecordActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(what == 1 ? "audio/*" : "image/*");
        }
        try {
            startActivityForResult(intent, what == 4 ? 1 : what);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataChanged(com.selmerix.contacts.ContactRepository repository,
                com.selmerix.contacts.DataEvent event) {
    }

    // SIM accounts by card index, in the order of the simcard list.
    static final String[] SIM_ACCOUNTS = {SmsSender.gsmNetwork, SmsSender.cdmaNetwork};

    /**
     * A new SimInfo is built on every call, so each check reads current SIM state: GSM here, CDMA
     * in sim2Ready.
     */
    final boolean sim1Ready() {
        return new SimInfo(this).getHasGsm();
    }

    final boolean sim2Ready() {
        return new SimInfo(this).getHasCdma();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        releaseMedia();
        YmsClient ymsManager = YmsClient.getInstance();
        if (ymsManager != null) {
            smsEngine.setCurrentThreadId(0L);
            ymsManager.removeStatusListener(ymsCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Setting the adapter again rebuilds the rows for the new configuration. The guard covers
        // calls that come before initViews.
        if (messageList != null && messageAdapter != null) {
            messageList.setAdapter(messageAdapter);
        }
        super.onConfigurationChanged(newConfig);
    }

}
