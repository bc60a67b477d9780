/*
 * Lists the ringtone settings kept by RingtoneStore and lets the user pick a new ringtone for one
 * of them. refreshList rebuilds the grouped list on every resume and on each contact change event.
 * pickRingtone remembers the chosen item in pendingItem and opens the system picker, and
 * onActivityResult saves the result for that item.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.ContactActivity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.selmerix.R;
import com.selmerix.engine.ContactChangeEvent;
import com.selmerix.engine.RingtoneItem;
import com.selmerix.engine.RingtoneStore;
import com.selmerix.helper.ActivityThemeHelper;
import com.selmerix.view.GroupedListView;

import java.util.ArrayList;

public class RingSettingActivity extends ContactActivity {
    /** 选择铃声的请求码 */
    private static final int REQ_RINGTONE = 1;

    private GroupedListView listView;

    private RingtoneStore ringtoneStore;

    /** 选择铃声的Item */
    private RingtoneItem pendingItem;

    LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityThemeHelper.applyTheme(this);
        setContentView(R.layout.setting_list);
        setTitle(R.string.ring_setting_title);

        listView = (GroupedListView)findViewById(R.id.setting_list);
        inflater = LayoutInflater.from(this);

        ringtoneStore = new RingtoneStore(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public final void onItemChanged(ContactChangeEvent event, int id) {
        refreshList();
    }

    private void refreshList() {
        ArrayList lists = new ArrayList();
        ArrayList ringtones = ringtoneStore.getRingtones();
        // When there are no entries, an EmptyListItem is shown in place of the ringtone group.
        if (ringtones.size() > 0) {
            lists.add(new RingtoneListItem(this, ringtones));
        } else {
            lists.add(new EmptyListItem(this));
        }

        listView.populate(lists);
    }

    /**
     * 选择铃声
     * @param item Item
     */
    final void pickRingtone(RingtoneItem item) {
        // Stored before the picker opens, because onActivityResult has no other way to know which
        // item the result belongs to.
        pendingItem = item;
        // The picker intent is built from the item's current URI.
        Intent intent = RingtoneStore.createPickIntent(item.getUri());
        startActivityForResult(intent, REQ_RINGTONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
        case REQ_RINGTONE:
            Uri ringtone = data.getParcelableExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI and the system-default URI both save null; any other choice is
            // saved in its string form.
            String ringtoneString = null;
            if (ringtone != null
                    && !RingtoneManager.isDefault(ringtone))
            {
                ringtoneString = ringtone.toString();
            }

            // The last argument is true when the item had no URI before the pick.
            ringtoneStore.saveRingtone(pendingItem.getSetting().getId(), ringtoneString, pendingItem.getUri() == null);
            break;
        }
    }
}
