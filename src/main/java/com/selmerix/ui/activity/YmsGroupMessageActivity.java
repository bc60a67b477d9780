/*
 * Shows one group chat: it loads the group and its messages into a list, keeps a state bar for the
 * network link, and lets the user send text, pick attachments and act on messages through menus.
 * onResume registers three broadcast receivers, marks the group active, refreshes state and may
 * connect and sync in the background; onPause undoes each of these. refreshState runs
 * ensureGroupLoaded, then collectMembers and refreshMessages, then refreshHeader and
 * updateStateBar; the receivers and group events call the same steps. The paused flag, messages,
 * group and memberMap are shared with the helper listeners and receivers built from this activity.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.common.AttachmentHelper;
import com.selmerix.util.BitmapUtils;
import com.selmerix.data.ContactKey;
import com.selmerix.data.SmsMessage;
import com.selmerix.engine.EngineEvent;
import com.selmerix.helper.ActivityThemeHelper;
import com.selmerix.helper.NotifyIconUtil;
import com.selmerix.sync.BackupTask;
import com.selmerix.theme.BitmapCache;
import com.selmerix.ui.view.AttachmentView;
import com.selmerix.ui.view.AudioPlayerView;
import com.selmerix.ui.view.BackKeyListener;
import com.selmerix.ui.view.FaceArea;
import com.selmerix.view.SmsEditText;
import com.selmerix.ui.view.SwipeDismissListener;
import com.selmerix.util.ConversationUtils;
import com.selmerix.util.DialogCallback;
import com.selmerix.util.DialogUtils;
import com.selmerix.util.NetworkUtil;
import com.selmerix.yms.YmsManager;
import com.selmerix.yms.event.YmsEventListener;
import com.selmerix.yms.model.YmsContact;
import com.selmerix.yms.model.YmsFileInfo;
import com.selmerix.yms.model.YmsFileMessage;
import com.selmerix.yms.model.YmsGroup;
import com.selmerix.yms.model.YmsMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class YmsGroupMessageActivity extends ContactActivity implements View.OnClickListener, View.OnLongClickListener,
        BackKeyListener, SwipeDismissListener {
    /**
     * Stays 0 until readGroupId runs, and becomes -1 when the intent has no "yms_group_id" extra.
     */
    int groupId = 0;

    /**
     * Raw list of SmsMessage items; refreshMessages replaces it with the list the group returns,
     * and the adapter reads from it.
     */
    protected ArrayList messages = new ArrayList();

    protected MessageAdapter adapter = null;

    YmsManager ymsManager;

    YmsGroup group;

    /**
     * Message count seen at the last refresh; starting at -1 means the first refresh with at least
     * one message always takes the scroll-or-mark-read branch.
     */
    int lastMessageCount = -1;

    private boolean initialized = false;

    /**
     * Maps a member cid to its YmsContact; filled by collectMembers and read by showItemMenu to
     * pick which contact actions to offer.
     */
    HashMap memberMap = new HashMap();

    private GroupChangeReceiver changeReceiver = new GroupChangeReceiver(this);

    Handler refreshHandler = new RefreshHandler(this);

    YmsEventListener listener = new YmsEventHandler(this);

    private TextWatcher textWatcher = new InputTextWatcher(this);

    View.OnClickListener clickListener = new ItemClickListener(this);

    View.OnLongClickListener longClickListener = new ItemLongClickListener(this);

    int retryCount = 0;

    private Handler delayHandler = new DelayHandler(this);

    protected ListView messageList;

    /**
     * Receivers and refreshMessages test this; onResume holds it true while it sets up and only
     * clears it at the end.
     */
    boolean paused = false;

    /**
     * Static, so the animation frame carries over between instances; updateStateBar steps it
     * before use, so the first frame shown is index 0.
     */
    private static int connectingFrame = -1;

    /**
     * Eight skin drawable ids that updateStateBar cycles through, one per call, to animate the
     * connecting icon.
     */
    private int[] connectingIcons = new int[]{
            278,
            279,
            280,
            281,
            282,
            283,
            284,
            285,
    };

    private TextView displayNameView;

    private TextView numberView;

    private TextView countView;

    private ImageView ymsStateIcon;

    private View senderView;

    private View senderStateView;

    private ImageView sendButton;

    private ImageView attachButton;

    private TextView stateText;

    private TextView openText;

    private ImageView connectingIcon;

    TextView textCountView;

    FaceArea faceArea;

    SmsEditText messageInput;

    /**
     * Set when a context menu opens, and used by onContextItemSelected and showDetailsDialog once
     * the menu closes.
     */
    private SmsMessage selectedItem;

    private BroadcastReceiver transferReceiver = new TransferReceiver(this);

    private YmsUploadReceiver uploadReceiver = new YmsUploadReceiver(this);

    /**
     * Set by YmsUploadReceiver to drop repeated transfer-change broadcasts.
     */
    boolean syncing = false;

    boolean stateChanged;

    Handler stateHandler = new StateUpdateHandler(this);

    String secretaryNumber;

    @Override
    protected void onNewIntent(Intent intent) {
        // The player dialog is stopped first so audio from the previous intent does not keep
        // playing.
        super.onNewIntent(intent);
        dialogHelper.stop();

        // Compares the new intent's id with the id still held; on a change the old list and active
        // group are cleared before readGroupId stores the new id.
        if (groupId != intent.getIntExtra("yms_group_id", -1)) {
            messages.clear();
            memberMap.clear();
            initialized = false;
            lastMessageCount = -1;
            if (YmsManager.getInstance() != null) {
                YmsManager.getInstance().clearActiveGroup();
            }
        }

        readGroupId(intent);
    }

    Bitmap albumThumb;

    Bitmap fileIcon;

    Bitmap defaultImage;

    AudioPlayerView dialogHelper;

    AttachmentView previewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        // Resources and views are set up before readGroupId and updateStateBar, because
        // updateStateBar writes into the state bar views found below.
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.message);

        ymsManager = YmsManager.getInstance();

        // These three bitmaps are decoded once here and recycled in onDestroy.
        albumThumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.yms_album_thumb);

        fileIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.yms_file_unknown);

        defaultImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.default_yms_image);

        secretaryNumber = getString(R.string.selmerix_secretary_num);

        readGroupId(getIntent());

        // The contact info header at the top of the screen is hidden here.
        findViewById(R.id.thumbnail_layout).setVisibility(View.GONE);
        findViewById(R.id.gap).setVisibility(View.GONE);

        displayNameView = (TextView) findViewById(R.id.displayname);
        numberView = (TextView) findViewById(R.id.number);
        countView = (TextView) findViewById(R.id.count);

        ymsStateIcon = (ImageView) findViewById(R.id.yms_state);
        ymsStateIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.sms_sender);

        messageInput = (SmsEditText) findViewById(R.id.message_text);
        // The input is limited in length, reports the back key to this activity, and updates the
        // character count through textWatcher.
        messageInput.limitLength();
        messageInput.setBackKeyListener(this);
        messageInput.addTextChangedListener(textWatcher);

        attachButton = (ImageView) findViewById(R.id.msg_attach);
        textCountView = (TextView) findViewById(R.id.text_count);
        attachButton.setImageDrawable(ThemeManager
                .getInstance()
                .getDrawable(164));
        attachButton.setOnClickListener(new AttachClickListener(this));

        sendButton = (ImageView) findViewById(R.id.msg_send);
        sendButton.setImageDrawable(ThemeManager
                .getInstance()
                .getDrawable(166));
        sendButton.setOnClickListener(new SendClickListener(this));

        messageInput.setOnTouchListener(new InputTouchListener(this));

        faceArea = (FaceArea) findViewById(R.id.face_area);
        faceArea.setup(this, this, messageInput);

        messageList = (ListView) findViewById(R.id.message_list);

        // An empty header row that cannot be selected is added before setAdapter, since ListView
        // accepts header views before its adapter is set.
        TextView header = new TextView(this);
        header.setText("");
        messageList.addHeaderView(header, null, false);

        adapter = new MessageAdapter(this);
        messageList.setAdapter(adapter);

        // disable the cache color hint
        messageList.setCacheColorHint(0);

        ScrollListener scrollListener = new ScrollListener(this);
        messageList.setOnScrollListener(scrollListener);

        // The audio player and attachment preview are created here and released in onDestroy.
        dialogHelper = new AudioPlayerView(this);
        previewHelper = AttachmentView.create(this);

        senderView = findViewById(R.id.message_sender);
        senderStateView = findViewById(R.id.message_sender_yms_state);

        stateText = (TextView) findViewById(R.id.yms_state_text);
        openText = (TextView) findViewById(R.id.open);
        connectingIcon = (ImageView) findViewById(R.id.connecting);
        openText.setOnClickListener(new OpenClickListener(this));

        updateStateBar();
    }

    /**
     * Copies the group's members into memberMap and reports whether anything was added. A member
     * whose cid is already mapped is skipped only until the first insert; after that every later
     * member is put again. For example, with members A (already mapped) and B (new), A is skipped,
     * B is put, and the result is true; if every member is already mapped the result is false. A
     * NullPointerException stops the loop and forces the result to false.
     */
    private boolean collectMembers() {
        boolean atLeastOneAdded = false;

        ArrayList<YmsContact> members = group
                .getMembers(this, true);

        for (YmsContact contact : members) {
            try {
                if (!atLeastOneAdded
                        && memberMap.containsKey(contact.getCid())) {
                    continue;
                }

                memberMap.put(contact.getCid(), contact);
                atLeastOneAdded = true;
            } catch (NullPointerException e) {
                e.printStackTrace();
                atLeastOneAdded = false;
                break;
            }
        }

        return atLeastOneAdded;
    }

    private void readGroupId(Intent intent) {
        groupId = intent.getIntExtra("yms_group_id", -1);
    }

    private void syncInBackground(Context context) {
        // Sync runs on a new thread so the UI thread is not blocked.
        new Thread(new SyncRunnable(this, context))
                .start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Back first closes an open face area and consumes the key; otherwise it turns off
        // always-scroll transcript mode but still passes the key on.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (faceArea.getVisibility() != View.GONE) {
                faceArea.setShown(false);
                return true;
            } else if (messageList.getTranscriptMode() == ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
                messageList
                        .setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                messageList.invalidate();
            }
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Only file messages respond to a click. Outgoing files open at once. An incoming file that
     * still needs a download starts one when the network is up, and opens only if its state is
     * already 1 afterwards; with no network an error is shown. An incoming file that needs no
     * download opens only when its type is 1 and no transfer is running.
     */
    private void handleMessageClick(YmsFileMessage message) {
        if (!message.isFile()) {
            return;
        }

        if (!message.isIncoming()) {
            openAttachment(message);

            return;
        }

        if (NetworkUtil.needsDownload(message)) {
            if (NetworkUtil.isNetworkAvailable()) {
                message.startDownload();

                if (message.getState() == 1) {
                    openAttachment(message);
                } else {
                    return;
                }
            } else {
                NetworkUtil.showNetworkError(this);
                return;
            }
        } else {
            if (message.getType() == 1) {
                if (message.isTransferring()) {
                    return;
                }

                openAttachment(message);
            }
        }
    }

    /**
     * Images go to the preview; any other file plays in the audio dialog only when its state is 1,
     * and the preview is dismissed first so the two don't overlap.
     */
    private void openAttachment(YmsFileMessage message) {
        Uri file = message.getFileUri();

        if (message.isImage()) {
            previewHelper.showImage(file, message.getId());
        } else if (message.getState() == 1) {
            previewHelper.dismiss();
            dialogHelper.play(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers return early while paused is true, so broadcasts are ignored until setup below
        // ends.
        paused = true;

        ConversationUtils.clearNotification();

        // While a backup task of type 2 runs, the sync settings screen is opened instead, and none
        // of the registration below happens.
        if (BackupTask.isRunning() && BackupTask.type == 2) {
            Intent syncIntent = new Intent();
            syncIntent.setClass(YmsGroupMessageActivity.this,
                    SyncSettingActivity.class);
            startActivity(syncIntent);
        } else {
            if (YmsManager.getInstance() != null) {
                YmsManager.getInstance().setActiveGroup(groupId);
            }

            if (dialogHelper != null && dialogHelper.dialog.isShowing()) {
                if (ymsManager != null && ymsManager.getNotifier() != null) {
                    ymsManager.getNotifier().update(0);
                }
            }

            // The same "action.file.transfer.state.change" action reaches both uploadReceiver and
            // transferReceiver; onPause unregisters all three receivers.
            registerReceiver(uploadReceiver, new IntentFilter(
                    "action.file.transfer.state.change"));

            IntentFilter filter = new IntentFilter();
            filter
                    .addAction("action.file.transfer.state.change");
            filter.addAction("action.file.transfer.state.finish");
            registerReceiver(transferReceiver, filter);
            registerReceiver(changeReceiver, new IntentFilter(
                    "com.selmerix.yms.group.msgchange"));

            refreshState();

            delayHandler.sendEmptyMessageDelayed(0, 500);

            // Only network states 2 and 5 trigger a connect, a background sync and a state bar
            // update.
            int networkState = NetworkUtil.getState(this);
            if (networkState == 2
                    || networkState == 5) {
                YmsManager.connect(this, true);
                syncInBackground(this);
                updateStateBar();
            }

            paused = false;
        }
    }

    /**
     * Marks every unread message in the list with read state 1 and counts them; the group's unread
     * count is reset only if at least one changed. Without a manager or group the activity
     * finishes; otherwise the notifier is told the group's jid has been read.
     */
    final void markAsRead() {
        int unreadCount = 0;
        if (messages != null) {
            for (Object unchecked : messages) {
                SmsMessage msg = (SmsMessage) unchecked;
                if (!msg.isRead()) {
                    ++unreadCount;
                    msg.setReadState(1);
                }
            }
        }

        if (unreadCount > 0) {
            group.setUnreadCount(0);
        }

        String managerText = "doSetRead " + ymsManager;
        String groupText = "doSetRead " + group;

        if (ymsManager == null || group == null) {
            finish();
        } else {
            String notifierText = "doSetRead " + ymsManager.getNotifier();
            ymsManager.getNotifier().markRead(group.getJid());
        }
    }

    @Override
    protected void onPause() {
        if (YmsManager.getInstance() != null) {
            YmsManager.getInstance().clearActiveGroup();
        }

        // Each unregister has its own try, because unregisterReceiver throws for a receiver that
        // is not registered, as happens when onResume took the backup branch, and one failure must
        // not skip the rest.
        try {
            unregisterReceiver(uploadReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(transferReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
        }

        paused = true;

        if (YmsManager.getInstance() != null) {
            YmsManager.getInstance().clearActiveGroup();
        }

        previewHelper.dismiss();

        // don't forget to remove outstanding messages
        if (refreshHandler != null) {
            // Removing message 100 stops the connecting animation that updateStateBar keeps
            // scheduling.
            refreshHandler
                    .removeMessages(100);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Picks the bottom bar from the network state. State 1 shows the input bar and stops the
     * animation. States 4, 5 and 6 show the state bar, advance the connecting icon one frame, and
     * post message 100 again after 1000 ms; the pending one is removed first so only one is ever
     * queued. State 2 shows the connection link without the icon, and any other state shows the
     * open link.
     */
    final void updateStateBar() {
        int networkState = NetworkUtil.getState(this);

        if (networkState == 1) {
            senderView.setVisibility(View.VISIBLE);
            senderStateView.setVisibility(View.GONE);

            refreshHandler
                    .removeMessages(100);
        } else if (networkState == 5
                || networkState == 6
                || networkState == 4) {
            senderView.setVisibility(View.GONE);
            senderStateView.setVisibility(View.VISIBLE);

            stateText.setText(NetworkUtil.getStateText(this));
            openText
                    .setVisibility(networkState == 5 ? View.VISIBLE
                            : View.GONE);

            openText.setText(getString(R.string.yms_state_bar_connection));
            connectingIcon.setVisibility(View.VISIBLE);

            // The frame wraps modulo the table length, so after index 7 it goes back to 0.
            connectingFrame = (connectingFrame + 1) % connectingIcons.length;
            connectingIcon.setImageDrawable(BitmapCache
                    .getInstance(this).getSkin()
                    .getDrawable(connectingIcons[connectingFrame]));

            refreshHandler
                    .removeMessages(100);
            refreshHandler.sendEmptyMessageDelayed(
                    100, 1000);
        } else if (networkState == 2) {
            connectingIcon.setVisibility(View.GONE);
            senderView.setVisibility(View.GONE);
            senderStateView.setVisibility(View.VISIBLE);

            stateText.setText(NetworkUtil.getStateText(this));
            openText.setVisibility(View.VISIBLE);
            openText
                    .setText(getString(R.string.yms_state_bar_connection));

        } else {
            connectingIcon.setVisibility(View.GONE);
            senderView.setVisibility(View.GONE);
            senderStateView.setVisibility(View.VISIBLE);

            openText.setVisibility(View.VISIBLE);
            stateText.setText(NetworkUtil.getStateText(this));
            openText.setText(getString(R.string.yms_state_bar_open));
        }
    }

    private void refreshState() {
        // Members and messages reload only when the group is available; the header and state bar
        // refresh either way.
        if (ensureGroupLoaded()) {
            collectMembers();
            refreshMessages();
        }

        refreshHeader();
        updateStateBar();
    }

    // returns false after finishing the activity
    final boolean ensureGroupLoaded() {
        if (YmsManager.getInstance() == null) {
            finish();
            String finishText = "FINISH 1: " + this;
            return false;
        }

        // When the lookup returns null, a group loaded earlier is kept while the device is online;
        // with no earlier group, or offline, the activity finishes.
        YmsGroup group = YmsManager.getGroup(groupId);
        if (group == null) {
            // keep the previously loaded group
            if (this.group != null && NetworkUtil.isOnline()) {
            } else {
                finish();
                String finishText = "FINISH 2: " + this;
                return false;
            }
        } else {
            this.group = group;
        }

        return true;
    }

    /**
     * Reloads messages into the adapter. group.init runs once per instance, guarded by
     * initialized. When the count grew since the last refresh and the newest message is incoming,
     * lies past the last visible row and the activity is not paused, the messages are marked read
     * unless the screen is locked; otherwise the list jumps to the last message.
     */
    final void refreshMessages() {
        if (group == null) {
            finish();
            return;
        }

        if (!initialized) {
            initialized = true;
            group.init(this);
        }

        messages = group
                .getMessages(this, messages, false);
        adapter.notifyDataSetChanged();

        if (messages.size() > 0 && lastMessageCount < messages.size()) {
            if (((SmsMessage) messages
                    .get(messages.size() - 1)).isIncoming()
                    && messageList.getLastVisiblePosition() < messages
                    .size() - 1 && !paused) {
                if (!ActivityThemeHelper
                        .isScreenLocked(this)) {
                    markAsRead();
                }
            } else {
                messageList.setSelection(messages.size());
            }
        }

        // update our messages in the dialog helper
        for (Object unchecked : messages) {
            SmsMessage message = (SmsMessage) unchecked;
            if (message
                    .getId().toString().equals(
                            dialogHelper.messageId)) {
                dialogHelper.message = (YmsFileMessage
                        ) message;
            }
        }

        // Saved so the next refresh can tell whether messages were added.
        lastMessageCount = messages.size();
    }

    /**
     * Shows the group name and state icon and hides the number and count rows; nothing changes
     * while no group is loaded.
     */
    final void refreshHeader() {
        if (this.group != null) {
            this.displayNameView.setText(this.group.getName());

            String.format(
                    getString(R.string.yms_group_memeber_count_fmt), group
                            .getMemberCount());
            numberView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);

            this.ymsStateIcon.setImageResource(NotifyIconUtil
                    .getStateIcon(group.getState(),
                            true));
        }
    }

    @Override
    public final void onStateChanged(EngineEvent event, int subtype) {
    }

    @Override
    public void onClick(View view) {
        // Each row view carries an ItemHolder tag whose data is the message of that row.
        ItemHolder holder = (ItemHolder) view.getTag();

        YmsFileMessage message = (YmsFileMessage) holder.data;
        handleMessageClick(message);
    }

    /**
     * Builds the long-press action list with action codes 0 to 8. Incoming messages from a mapped
     * member, other than sender "9527@0", get contact actions: an exchange-number entry when the
     * member's number resolves to contact id -1, otherwise call, SMS and open contact. Text gets
     * forward and copy, outgoing messages get resend, and files get details. No dialog opens when
     * the list is empty.
     */
    private void showItemMenu(YmsMessage message) {
        ArrayList menuItems = new ArrayList();
        if (message.isIncoming()
                && !message.getSenderCid().equals(
                "9527@0")) {
            YmsContact member = (YmsContact) memberMap
                    .get(message.getSenderCid());
            if (member != null) {
                if (ContactKey.parse(member.getNumber()).getContactId() == -1) {
                    menuItems.add(new MenuItemEntry(this,
                            R.string.exchange_phone_number_title,
                            0));
                } else {
                    menuItems.add(new MenuItemEntry(this,
                            R.string.cmenu_cl_call,
                            1));
                    menuItems.add(new MenuItemEntry(this,
                            R.string.cmenu_cl_sms, 2));
                    menuItems.add(new MenuItemEntry(this,
                            R.string.cmenu_log_open_contact,
                            3));
                }
            }
        }

        if (!message.isFile()) {
            menuItems.add(new MenuItemEntry(this,
                    R.string.cmenu_cvsn_forward, 4));
        }

        if (!message.isIncoming()) {
            menuItems.add(new MenuItemEntry(this,
                    R.string.cmenu_cvsn_resend, 5));
        }

        if (!message.isFile()) {
            menuItems.add(new MenuItemEntry(this,
                    R.string.cmenu_sms_copy, 6));
        }

        if (message
                .isFile()) {
            menuItems.add(new MenuItemEntry(this, R.string.details,
                    8));
        }

        if (menuItems.size() > 0) {
            showActionDialog(this, menuItems, message);
        }
    }

    private void showActionDialog(Context context, ArrayList items,
                                  YmsMessage message) {
        // Titles keep the order of items, so ItemPickListener can map a picked index back to its
        // entry.
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            names[i] = ((MenuItemEntry) items.get(i)).title;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title).setItems(names,
                new ItemPickListener(this, message, items, context)).create()
                .show();
    }

    @Override
    public final void hideFaceArea() {
        if (faceArea.getVisibility() != View.GONE) {
            faceArea.setShown(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.yms_group_msg_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isOwner = !TextUtils.isEmpty(group.getNickname());

        MenuItem changeNick = menu.findItem(R.id.menu_change_nickname);
        changeNick.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_check_user: {
                intent = new Intent(this,
                        YmsGroupMemberActivity.class);
                intent.putExtra("yms_group_id", groupId);
                startActivity(intent);
                break;
            }
            case R.id.menu_add_user: {
                // A group holds at most 50 members; for example 48 members leaves room for 2, and
                // 50 or more shows the too-many-members message instead.
                int addLimit = 50
                        - group.getMemberCount();
                if (addLimit > 0) {
                    intent = new Intent(this,
                            YmsPickContactAcitvity.class);
                    intent.setAction(Intent.ACTION_PICK);
                    intent.putExtra("add_limit", addLimit);
                    intent.putExtra("group_id", group.getJid());
                    // Request code 101 is handled in onActivityResult, which adds the picked cids
                    // as members.
                    startActivityForResult(intent,
                            101);
                } else {
                    DialogUtils
                            .showMessage(this, R.string.too_many_members, (DialogCallback) null);
                }
                break;
            }
            case R.id.menu_change_nickname: {
                DialogUtils.showInput(this,
                        R.string.menu_yms_group_change_name, group.getNickname(),
                        new ChangeNameCallback(this));
                break;
            }
            case R.id.menu_yms_opt: {
                intent = new Intent(this,
                        YmsGroupSettingActivity.class);
                intent.putExtra("yms_group_id", groupId);
                startActivity(intent);
                break;
            }
            case R.id.menu_yms_clear_log: {
                if (group != null) {
                    DialogUtils.showCheckConfirm(
                            this,
                            getString(R.string.clear_group_log_propt),
                            getString(R.string.clear_group_log_propt_cache),
                            new ClearLogCallback(this));
                } else {
                    DialogUtils.showToast(this,
                            R.string.yms_connection_failed);
                }

                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 101 adds members, 104 exchanges info with one cid then opens a
        // conversation and finishes, 103 only exchanges info, and 102 asks to confirm removing the
        // picked members. Any other code is read as an attachment pick.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                ArrayList<String> selection = data
                        .getStringArrayListExtra("selection");
                ymsManager.addMembers(groupId, selection);
            } else if (requestCode == 104) {
                String cid = data.getStringExtra("yms_cid");
                if (!TextUtils.isEmpty(cid)) {
                    ymsManager.exchangeInfo(groupId, cid);
                    NetworkUtil.startConversation(this,
                            group);
                    finish();
                }

            } else if (requestCode == 103) {
                String cid = data.getStringExtra("yms_cid");
                if (!TextUtils.isEmpty(cid)) {
                    ymsManager.exchangeInfo(groupId, cid);
                }

            } else if (requestCode == 102) {
                ArrayList<String> selection = data
                        .getStringArrayListExtra("selection");

                // The confirm text names the first selected contact together with the total count,
                // so picking three members reads as that name plus 3.
                if (selection.size() > 0) {
                    YmsContact contact = ymsManager
                            .getContact(selection.get(0));
                    final String name = contact.getName();

                    DialogUtils
                            .showConfirm(this,
                                    getString(
                                            R.string.yms_group_kick_confirm,
                                            name, selection.size(),
                                            group.getName()),
                                    new KickConfirmCallback(this,
                                            selection, name));
                }
            } else {
                // The input view turns the result into a file uri; the file is sent to the group
                // jid only for attachment requests and only when it is a supported type.
                Uri imageUri = messageInput.getResultUri(this,
                        requestCode, resultCode, data, groupId);
                if (imageUri != null && AttachmentHelper.isAttachmentRequest(requestCode)) {
                    if (ConversationUtils
                            .isSupported(this, imageUri)) {
                        ConversationUtils.sendFile(this, group
                                .getJid(), imageUri, true);
                    } else {
                        DialogUtils.showAlert(this,
                                R.string.dialog_title,
                                R.string.file_not_support);
                    }
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.cmenu_cvsn_title);
        String test = "view name = " + v.toString();
        // The row's tag holds the message; keeping it in selectedItem lets onContextItemSelected
        // use it after the menu closes.
        ItemHolder holder = (ItemHolder) v.getTag();
        YmsMessage message = (YmsMessage) holder.data;
        selectedItem = message;

        menu.add(0, 0, 0, R.string.cmenu_cvsn_forward);
        if (!message.isIncoming()) {
            menu.add(0, 1, 0, R.string.cmenu_cvsn_resend);
        }
        menu.add(0, 2, 0, R.string.cmenu_sms_copy);
        if (message.isFile()) {
            menu.add(0, 3, 0, R.string.details);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 0 to 3 match the ids given in onCreateContextMenu.
        switch (item.getItemId()) {
            case 0:
                NotifyIconUtil.forward(this, "",
                        selectedItem.getText());
                return true;
            case 1:
                ymsManager.sendMessage(group.getJid(),
                        selectedItem.getText());
                return true;
            case 2:
                ActivityThemeHelper.copyToClipboard(this,
                        selectedItem.getText());
                DialogUtils.showToast(this,
                        R.string.copy_number_to_clipboard);
                return true;
                // details
            case 3:
                // Passing null makes showDetailsDialog fall back to selectedItem.
                showDetailsDialog((YmsMessage) null);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows file details in a dialog with no title. The size is bytes divided by 1000, so 2500
     * shows "2.5K". The type is the text after the last dot of the file name; for a name with no
     * dot lastIndexOf gives -1, the substring starts at 0, and the whole name is shown. An empty
     * path shows the not-downloaded text.
     */
    private void showDetailsDialog(YmsMessage message) {
        if (message == null) {
            message = (YmsMessage) selectedItem;
        }

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_yms_details_layout);

        TextView fileName = (TextView) dialog
                .findViewById(R.id.view_file_name);
        TextView fileSize = (TextView) dialog
                .findViewById(R.id.view_file_size);
        TextView fileType = (TextView) dialog
                .findViewById(R.id.view_file_type);
        TextView filePath = (TextView) dialog
                .findViewById(R.id.view_file_path);

        YmsFileInfo info = message.getFileInfo();
        fileName.setText(info.getDisplayName());
        fileSize.setText((float) info.getSize() / 1000 + "K");
        String path = info.getPath();
        filePath.setText(TextUtils.isEmpty(path) ? this.getResources()
                .getString(R.string.file_not_downloaded) : path);
        fileType.setText(info.getFileName().substring(
                info.getFileName().lastIndexOf('.') + 1));

        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that starts outside a visible face area closes it and is consumed, so the
        // touched view never gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (faceArea.getVisibility() == View.VISIBLE) {
                int x1 = (int) ev.getRawX();
                int y1 = (int) ev.getRawY();
                Point point = new Point(x1, y1);
                if (!BitmapUtils.isPointInView(point, faceArea)) {
                    faceArea.setShown(false);
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {
        ItemHolder holder = (ItemHolder) v.getTag();

        YmsMessage message = (YmsMessage) holder.data;
        showItemMenu(message);
        return true;
    }

    // sends the typed text to the current group
    void sendMessage() {
        String text = messageInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            DialogUtils.showToast(this, R.string.message_empty_input);
        } else if (groupId > 0 && YmsManager.getInstance().sendMessage(groupId, text)) {
            messageInput.setText("");
        }
    }

    @Override
    public final void onGroupEvent(int groupChange, int code) {
        // An id of 0 is mapped to -2 so that it can never match a groupId of 0.
        if (groupChange == 0) {
            groupChange = -2;
        }

        if (groupChange == groupId) {
            // Code 5 closes the screen, 1 reloads members and 3 runs a full refresh; other codes,
            // and events for other groups, are ignored.
            if (code == 5) {
                finish();
            } else if (code == 1) {
                if (ensureGroupLoaded()) {
                    boolean changed = collectMembers();
                    // When no member was added, the method returns here and skips the header and
                    // state bar refresh as well.
                    if (!changed) {
                        return;
                    }
                    refreshMessages();
                }

                refreshHeader();
                updateStateBar();
            } else if (code == 3) {
                refreshState();
            }
        }
    }

    @Override
    public final void onConnectionChanged(boolean changed) {
        refreshState();
    }

    /**
     * Leaves the bundle empty and does not call super, so no view state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final void pickFile(int att) {
        AttachmentHelper.pickAttachment(this, att, true,
                groupId);
    }

    @Override
    public void onDestroy() {
        // Clearing these drops the list and adapter; the decoded bitmaps are recycled because they
        // were created in onCreate.
        messages = null;
        adapter = null;

        if (fileIcon != null) {
            fileIcon.recycle();
            fileIcon = null;
        }

        if (albumThumb != null) {
            albumThumb.recycle();
            albumThumb = null;
        }

        if (defaultImage != null) {
            defaultImage.recycle();
            defaultImage = null;
        }

        previewHelper = null;
        dialogHelper = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration midtownConfig) {
        // The adapter is attached again so the list rebuilds its rows for the new configuration.
        messageList.setAdapter(adapter);
        super.onConfigurationChanged(midtownConfig);
    }
}
