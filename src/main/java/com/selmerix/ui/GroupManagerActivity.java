/*
 * Lists contact groups for management. onCreate gives a ListView a ManagerNameAdapter that starts
 * empty. The groups are filled in on every resume and whenever the repository reports LOAD_GROUPS.
 * GroupItemClickListener handles taps on the rows.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerActivity extends ContactActivity {
    private ListView groupListView;

    ManagerNameAdapter adapter;

    private void reloadGroups() {
        // Loads with the false flag and replaces the adapter items. onCreate must have created the
        // adapter first.
        List groups = contactManager.getGroups(false);
        adapter.setItems(groups);
    }

    @Override
    public final void onDataChanged(ContactRepository engine, DataEvent event) {
        // Only group loads matter here. Every other event is ignored.
        switch (event) {
        case LOAD_GROUPS:
            reloadGroups();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.group_list);
        // group
        adapter = new ManagerNameAdapter(this, R.layout.manager_list_entry,
                new ArrayList());
        // set adapter
        groupListView = (ListView) findViewById(R.id.group_list);
        groupListView.setCacheColorHint(0);
        groupListView.setOnItemClickListener(new GroupItemClickListener(this));
        groupListView.setAdapter(adapter);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.group_mgr_title);

    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadGroups();
    }
}
