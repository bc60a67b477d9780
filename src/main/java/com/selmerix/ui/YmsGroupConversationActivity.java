package com.selmerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.ChatGroup;

import java.util.ArrayList;

/**
 * List of the user's YMS groups, opened from the conversation toolbar and from the
 * notification for unread messages in several groups. A tap opens the group's chat.
 */
public class YmsGroupConversationActivity extends BaseActivity {
	private ListView listView;
	private ArrayList groups = new ArrayList();
	private ArrayAdapter adapter;

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		listView.setId(android.R.id.list);
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				ChatGroup group = (ChatGroup) groups.get(position);
				Intent intent = new Intent(YmsGroupConversationActivity.this,
						YmsGroupMessageActivity.class);
				intent.putExtra("yms_group_id", group.getGroupId());
				startActivity(intent);
			}
		});
		setContentView(listView);
		registerReceiver(updateReceiver, new IntentFilter("com.selmerix.group.update"));
		refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	private void refresh() {
		YmsClient client = YmsClient.getInstance();
		groups = client != null ? client.getContactStore().getSortedGroups() : new ArrayList();
		adapter.clear();
		for (int i = 0; i < groups.size(); i++) {
			adapter.add(((ChatGroup) groups.get(i)).getName());
		}
	}
}
