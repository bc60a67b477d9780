/*
 * Lists phone-number exchange requests with agree and deny buttons. Each onResume starts an
 * ExchangeTask, registers the receiver for "com.selmerix.exchange.card" broadcasts and reloads
 * every request; onPause unregisters it, so registration pairs with each resume and pause.
 * respondToRequest sends an answer through ExchangeManager and, on a positive result id, opens the
 * result and removes the row.
 */
package com.selmerix.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.util.DisplaySettings;
import com.selmerix.yms.ExchangeManager;
import com.selmerix.yms.model.ExchangeRequest;
import com.selmerix.yms.task.ExchangeTask;

public class ExchangePhoneActivity extends BaseListActivity {
	ExchangeManager exchangeManager;
	/**
	 * Created once with this activity and reused across every register and unregister cycle.
	 */
	private ExchangeReceiver receiver = new ExchangeReceiver(this);

	// Sends the answer to a request; on success opens the result and drops the request from the list.
	private void respondToRequest(ExchangeRequest request, String type, String content, int position) {
		long resultId = exchangeManager.respond(request, type, content);
		if (resultId > 0L) {
			DisplaySettings.openConversation(this, resultId);
			// position is the row index captured at bind time. After removal, setItems rebinds
			// rows with fresh positions.
			removeRequest(position);
		}
	}

	@Override
	protected final void bindItem(Object item, int position, View view) {
		ExchangeRequest request = (ExchangeRequest) item;
		ExchangeViewHolder vh = null;
		// A fresh holder is built on every bind and used only inside this method.
		vh = new ExchangeViewHolder();
		vh.groupName = (TextView) view.findViewById(R.id.group_name);
		vh.deny = (TextView) view.findViewById(R.id.deny);
		vh.numberRequest = (TextView) view.findViewById(R.id.number_request);
		vh.agree = (TextView) view.findViewById(R.id.agree);
		String groupTitle = request.getGroupName();
		// Fills the group title into the localized format string.
		String groupName = String.format(
				getString(R.string.exchange_phone_number_from_group), groupTitle);
		vh.numberRequest.setText(request.getRequestText());
		vh.groupName.setText(groupName);
		// Both buttons receive the same request and the row index at bind time.
		vh.deny.setOnClickListener(new DenyClickListener(this, request, position));
		vh.agree.setOnClickListener(new AgreeClickListener(this, request, position));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.exchange_phone_number_title);
		setupList(R.layout.exchange_phone_number_request_list_entry);
		AccountPrefs.putString(this, "");
		exchangeManager = ExchangeManager.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task is started on every resume.
		new ExchangeTask(this).start();
		registerReceiver(this.receiver, new IntentFilter(
				"com.selmerix.exchange.card"));
		loadRequests();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Row taps do nothing; only the agree and deny buttons act.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

	}

	final void loadRequests() {
		// Replaces items with a freshly loaded list, then setItems hands it to the adapter.
		this.items = ExchangeRequest.loadAll(this);
		setItems(this.items);
	}

	final void removeRequest(int pos) {
		// Removes by index; an index outside the list throws IndexOutOfBoundsException.
		this.items.remove(pos);
		setItems(this.items);
	}
}
