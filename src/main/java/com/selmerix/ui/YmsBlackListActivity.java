package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.provider.FriendsTable;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;

/**
 * Lists the YMS friends the user has blocked (friend state 1, as YmsClient.isContactBlocked sets
 * it). A tap asks to unblock the friend.
 */
public class YmsBlackListActivity extends BaseActivity {
	private static final String[] COLUMNS = { "uid", "is_friend", "nick_name", "phone", "state", "is_online" };

	private ArrayList friends = new ArrayList();
	private ArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				confirmUnblock((ContactInfo) friends.get(position));
			}
		});
		setContentView(listView);
		setTitle(getString(R.string.yms_setting_black_list));
		refresh();
	}

	private void confirmUnblock(final ContactInfo friend) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.yms_unblock_confirm, friend.getNickName()))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						YmsClient client = YmsClient.getInstance();
						if (client != null && client.isContactUnblocked(friend.getUid())) {
							friends.remove(friend);
							adapter.remove(friend.getNickName());
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void refresh() {
		friends.clear();
		adapter.clear();
		Cursor cursor = getContentResolver().query(FriendsTable.CONTENT_URI, COLUMNS, "account=? AND state=?",
				new String[] { String.valueOf(LoginHelper.getAccountId()), "1" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactInfo friend = ContactInfo.fromCursor(cursor);
				friends.add(friend);
				adapter.add(friend.getNickName());
			}
			cursor.close();
		}
	}
}
