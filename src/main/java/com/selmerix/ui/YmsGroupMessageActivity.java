/*
 * Shows the messages of one YMS chat group and lets the user send text, attach files and manage
 * the group. The group id comes from the "yms_group_id" intent extra, and handleIntent opens a
 * session task for it. onResume connects that task, registers the receivers and calls reloadMessages.
 * reloadMessages finds the group in the client's contact list, reloads its messages into the shared list
 * and repaints the header. Broadcasts to the group and upload receivers call reloadMessages again, so
 * the list stays current while the screen is visible. onDestroy removes the session task and
 * releases the group's members, reading the group that reloadMessages stored.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.ContactLookup;
import com.selmerix.util.FileUtil;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;
import com.selmerix.view.FaceGrid;
import com.selmerix.view.ItemAdapter;
import com.selmerix.view.Refreshable;
import com.selmerix.view.SmsEditText;
import com.selmerix.yms.YmsClient;
import com.selmerix.data.AccountPrefs;
import com.selmerix.yms.social.LoginHelper;
import com.selmerix.yms.model.ChatGroup;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.connection.BaseSession;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.GroupMessage;

import java.util.ArrayList;

public class YmsGroupMessageActivity extends ContactActivity implements OnItemClickListener, Refreshable {
	/**
	 * Request code that onActivityResult uses to tell the add-member picker apart from the
	 * attachment requests handled by inputText.
	 */
	private static final int DIALOG_REQ_PICK_CONTACT = 101;
	
	private ListView listView;
	FaceGrid faceGrid;

	
	/**
	 * Backing list shared with the adapter; reloadMessages replaces it with whatever loadMessages
	 * returns and hands the new list back to the adapter.
	 */
	private ArrayList messages = new ArrayList();
	private ItemAdapter adapter = null;

	private YmsClient ymsManager;
	int groupId;
	private ImageView sendButton;
	private ImageView attachButton;

	ChatGroup group;
	private TextView displayNameView;
	private TextView numberView;
	private TextView countView;

	SmsEditText inputText;
	
	/**
	 * Registered in onResume and unregistered in onPause, so group updates refresh the screen only
	 * while it is in the foreground.
	 */
	private GroupUpdateReceiver groupMessageReceiver = new GroupUpdateReceiver(this);
	
	 View.OnClickListener attachClickListener = new GroupMessageTagClickListener(this);

	private BaseSession groupTask;

	/**
	 * Order matters: findGroup must set group before its messages load, and updateHeader runs last
	 * because it reads the size of the newly loaded list.
	 */
	final void reloadMessages() {
		findGroup();
		if (group == null) {
			return;
		}
		messages = group.loadMessages(this, messages);
		adapter.setItems(messages);
		updateHeader();
	}

	/**
	 * A group message is the user's own when it stands in a sent box (2, 4 or 6), as its display
	 * name tells.
	 */
	final boolean isOwnMessage(GroupMessage message) {
		int box = message.getBoxType();
		return box == 2 || box == 4 || box == 6;
	}

	/** The attach button shows or hides the face panel. */
	static void toggleActions(YmsGroupMessageActivity a) {
		a.faceGrid.setShown(a.faceGrid.getVisibility() != View.VISIBLE);
	}

	/** A file can be fetched only while the YMS client runs. */
	static boolean canTransfer(YmsGroupMessageActivity a, FileTransferItem item) {
		return YmsClient.getInstance() != null;
	}

	/**
	 * Example: a group named "X" with 5 members and 12 loaded messages shows "X: ", the member
	 * count format wrapped as "(...)", and "(12)".
	 */
	final void updateHeader() {
		displayNameView.setText(group.getName() + ": ");
		String fmt = String.format(getString(R.string.yms_group_memeber_count_fmt), group.getMemberCount());
		numberView.setText("(" + fmt + ")");
		countView.setText("("+messages.size()+")");
	}
	
	/**
	 * Scans the whole list without stopping, so if two entries share groupId the last one wins;
	 * with no match group keeps its previous value. The cast expects every entry of getContactList
	 * to be a ChatGroup.
	 */
	final void findGroup() {
		ArrayList<ChatGroup> groups = (ArrayList<ChatGroup>) ymsManager.getContactList();
		for (ChatGroup item : groups) {
			if (item.getGroupId() == groupId) {
				group = item;
			}
		}
	}

	// Messages of type 8 or 9 carry a file transfer
	final boolean isFileMessage(FileTransferItem message) {
		return message.hasFileRef() && (message.getSubtype() == 8 || message.getSubtype() == 9);
	}

	/**
	 * Builds one dialog line per member: the display name, an online marker when online, then the
	 * phone on a second line. The current user is found by a nickname equal to the logged-in
	 * account and is shown as "me" with the login state instead of the member's own flags. The
	 * same members list goes to GroupMemberDialogListener, so dialog positions match list indices.
	 */
	final void showMembers() {
		String title = String.format(getString(R.string.yms_group_member), "\"" + group.getName() + "\"");
		ArrayList members = group.getMembers();
		String[] items = new String[members.size()];
		for (int i = 0; i < members.size(); i++) {
			ContactInfo member = (ContactInfo) members.get(i);
			boolean online;
			String displayName;
			if (!android.telephony.PhoneNumberUtils.compare(member.getPhone(), AccountPrefs.getFullPhone(this, ""))) {
				online = member.isOnline();
				displayName = ContactLookup.lookup(member.getPhone()).getDisplayName();
			} else {
				// the current user is listed as "me"
				online = LoginHelper.isLoggingIn();
				displayName = getString(R.string.me);
			}
			items[i] = displayName + (online ? " (" + getString(R.string.online) + ")" : "") + "\n"
					+ member.getPhone();
		}
		new AlertDialog.Builder(this).setTitle(title).setItems(items, new GroupMemberDialogListener(this, members))
				.create().show();
	}

	/**
	 * Empty input only shows a warning. Sending needs a positive groupId and a true result from
	 * the client, and the input is cleared only on success so the text stays for another try.
	 * Every other failure, including a missing group id, shows the not-logged-in toast.
	 */
	final void sendMessage() {
		String text = inputText.getText().toString();
		if (TextUtils.isEmpty(text)) {
			CommonUtils.showToast(this, R.string.message_empty_input);
		} else if (groupId > 0 && YmsClient.getInstance().checkContactState(groupId, text)) {
			CommonUtils.showToast(this, "send successfully!");
			inputText.setText("");
		} else {
			CommonUtils.showToast(this, R.string.yms_not_login);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == DIALOG_REQ_PICK_CONTACT) {
				ArrayList<String> phones = data.getStringArrayListExtra("selection");
				YmsClient.getInstance().checkContacts(groupId, phones);
			} else {
				Uri uri = inputText.handleActivityResult(this, requestCode, resultCode, data);
				if (uri != null && FileUtil.isUploadRequest(requestCode)) {
					AppUtils.applyUri(group.getGroupId(), uri);
				}
			}

		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yms_group_message);
		ymsManager = YmsClient.getInstance();
		handleIntent(getIntent());
		findViewById(R.id.thumbnail_layout).setVisibility(View.GONE);
		View gap = findViewById(R.id.gap);
		gap.setVisibility(View.GONE);
		displayNameView = (TextView) findViewById(R.id.displayname);
		numberView = (TextView) findViewById(R.id.number);
		countView = (TextView) findViewById(R.id.count);

		inputText = (SmsEditText) findViewById(R.id.message_text);
		inputText.setShortMaxLength();
		inputText.setListener(this);

		attachButton = (ImageView) findViewById(R.id.msg_attach);
		attachButton.setImageDrawable(presenter.getSkinResources().getDrawable(121));
		attachButton.setOnClickListener(new GroupMessageActionClickListener(this));

		sendButton = (ImageView) findViewById(R.id.msg_send);
		sendButton.setOnClickListener(new GroupMessageSendClickListener(this));

		inputText.setOnTouchListener(new GroupInputTouchListener(this));

		faceGrid = (FaceGrid) findViewById(R.id.face_grid);
		faceGrid.setupAdapter(this, inputText);
		listView = (ListView) findViewById(R.id.list);
		adapter = new YmsGroupAdapter(this, this, R.layout.yms_group_msg_entry, messages);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
	}

	/**
	 * groupId is -1 when the extra is missing. Only a positive id creates a session task;
	 * otherwise groupTask keeps its current value, which is null on first launch.
	 */
	private void handleIntent(Intent intent) {
		groupId = intent.getIntExtra("yms_group_id", -1);
		if (groupId > 0) {
			groupTask = ymsManager.createSessionTask(this, new EmptyYmsListener(), groupId);
		}
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public final void onDataChanged(ContactRepository cm, DataEvent evt) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater in = getMenuInflater();
		in.inflate(R.menu.yms_group_msg_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(uploadReceiver);
		} catch (Exception e) {
		}
		if (YmsClient.getInstance() != null) {
			YmsClient.getInstance().removeTask(groupTask);
		}
		if (group != null) {
			group.releaseMembers();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (this.groupId != intent.getIntExtra("yms_group_id", -1) || groupTask != null) {
			if (YmsClient.getInstance() != null) {
				YmsClient.getInstance().removeTask(groupTask);
				groupTask = null;
			}
		}
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_user:
			Intent intent = new Intent(this, YmsPickContactAcitvity.class);
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, DIALOG_REQ_PICK_CONTACT);
			break;
		case R.id.menu_check_user:
			YmsClient.getInstance().isSessionActive(groupId);
			break;
		case R.id.menu_change_name:
			CommonUtils.showEditDialog(this, R.string.menu_yms_new_group, new GroupNameConfirmCallback(this), 10);
			break;
		case R.id.menu_block:
			YmsClient.getInstance().isContactVisible(groupId);
			break;
		case R.id.menu_unblock:
			YmsClient.getInstance().isContactHidden(groupId);
			break;
		case R.id.menu_quit:
			YmsClient.getInstance().isGroupActive(groupId);
			break;
		case R.id.menu_yms_upload_file:
			FileUtil.showUploadDialog(this, true);
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(groupMessageReceiver);
		unregisterReceiver(uploadReceiver);
	}

	@Override
	public final void refresh() {
		if (faceGrid.getVisibility() != View.GONE) {
			faceGrid.setShown(false);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_block).setVisible(group != null && !group.isActive());
		menu.findItem(R.id.menu_unblock).setVisible(group != null && group.isActive());
		return true;
	}

	/**
	 * Guard set by YmsUploadReceiver so that a burst of progress broadcasts causes one refresh.
	 * handler is the target of the delayed message posted after each such refresh.
	 */
	boolean uploading = false;
	private YmsUploadReceiver uploadReceiver = new YmsUploadReceiver(this);
	Handler handler = new GroupMessageResetHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(uploadReceiver, new IntentFilter("action.file.transfer.state.change"));
		if (groupTask != null)
			groupTask.connect();
		registerReceiver(groupMessageReceiver, new IntentFilter("com.selmerix.group.update"));
		registerReceiver(groupMessageReceiver, new IntentFilter("com.selmerix.yms.group.msgchange"));
		reloadMessages();
	}
}
