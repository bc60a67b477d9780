package com.selmerix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.BaseMessage;
import com.selmerix.data.MmsMessage;
import com.selmerix.data.SmsMessage;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The unread messages of all threads, opened from the new-message notification when several
 * threads wait. Tapping a row opens its thread; tapping the name or text selects the row and shows
 * its footer (reply, call, delete).
 */
public class UnreadActivity extends SmsBaseActivity {
	final ArrayList messages = new ArrayList();
	int selectedPosition = -1;
	int selectedIndex = -1;
	MessageStore messageManager;
	final View.OnClickListener clickListener = new UnreadSelectClickListener(this);
	final Handler handler = new UnreadHandler(this);
	private UnreadListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		((TextView) findViewById(R.id.title)).setText(R.string.unread_title);
		messageManager = MessageStore.getInstance(this);
		adapter = new UnreadListAdapter(this, this, R.layout.unread_entry, messages);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	/** Reads the unread SMS and MMS again, newest first. */
	final void refreshList() {
		messages.clear();
		SmsMessage.queryMessages(this, "read='0'", null, messages, null);
		MmsMessage.queryMessages(this, "read='0'", null, messages, null);
		Collections.sort(messages, Collections.reverseOrder());
		if (selectedPosition >= messages.size()) {
			selectedPosition = -1;
		}
		adapter.notifyDataSetChanged();
	}

	/** Selects the row, or clears the selection when it is tapped again. */
	final void handleItemClick(int position) {
		selectedPosition = selectedPosition == position ? -1 : position;
		selectedIndex = selectedPosition;
		adapter.notifyDataSetChanged();
	}

	/** Opens the thread of the row. */
	final void openItem(int position) {
		BaseMessage message = (BaseMessage) messages.get(position);
		AppUtils.openMessage(this, message.getThreadId());
	}

	/** Names may have changed with the contacts: show the rows again. */
	@Override
	public void onDataChanged(ContactRepository repository, DataEvent event) {
		handler.sendEmptyMessage(4);
	}

	/** Asks before deleting the message. */
	final void confirmDelete(BaseMessage message) {
		CommonUtils.showConfirmDialog(this, R.string.unread_delete_confirm,
				new UnreadDeleteCallback(this, message));
	}
}
