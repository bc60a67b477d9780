/*
 * Hosts the contact list screen. onCreate builds a data adapter and three controllers (list, group
 * and search), wires the list controller to the search controller and the adapter, and registers
 * all four with the base activity. Touches go first to the list controller and, if it does not
 * consume them, up to a MainActivity parent. The options menu shows one of three item groups
 * depending on the list controller's state, and each selected item is forwarded to a controller.
 * Contact loading runs a BackupTask with this activity as its callback; the backup listener hooks
 * do nothing.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.backup.BackupCallback;
import com.selmerix.backup.BackupTask;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.engine.BackupListener;
import com.selmerix.engine.ContactEngine;
import com.selmerix.ui.controller.ContactDataAdapter;
import com.selmerix.ui.controller.ContactGroupController;
import com.selmerix.ui.controller.ContactListController;
import com.selmerix.ui.controller.ContactSearchController;
import com.selmerix.util.ConversationUtils;
import com.selmerix.yms.util.YmsUtils;

public class ContactListActivity extends BaseActivity implements View.OnTouchListener, BackupListener,
        BackupCallback {

    private BackupTask contactLoader;
    private ContactListController contactListController;
    private ContactDataAdapter contactAdapter;
    private ContactGroupController groupController;
    private ContactSearchController searchController;

    // Asks for confirmation first when the backup task reports a message, otherwise starts loading directly.
    static void showSyncConfirm(ContactListActivity activity) {
        String message = BackupTask.getConfirmMessage((Context) activity);
        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(activity).setTitle(R.string.dialog_title).setMessage(message)
                    .setPositiveButton(R.string.ok, new SyncConfirmListener(activity, activity, activity))
                    .setNegativeButton(R.string.cancel, null).show();
        } else {
            // With no message to confirm, the activity itself serves as both the Context and the
            // BackupListener for the load.
            activity.loadContacts(activity, activity);
        }
    }

    /**
     * Gives callers outside this class a way to start the private loadContacts with a context and
     * listener of their choosing.
     */
    static void startSync(ContactListActivity activity, Context context, BackupListener listener) {
        activity.loadContacts(context, listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The list controller gets first refusal. A true return means it consumed the event and
        // the parent never sees it. The null check matters because onDestroy clears this field.
        if (contactListController != null && contactListController.onTouch(v, event)) {
            return true;
        }

        // Under a MainActivity parent, unconsumed touches are passed up. Standalone, the event is
        // reported as not consumed.
        if (this.getParent() instanceof MainActivity) {
            return ((MainActivity) getParent()).onTouch(v, event);
        }

        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        // All of these are built after setContentView because the list and search controllers are
        // handed views looked up by id, and those views exist only once the layout is inflated.
        contactAdapter = new ContactDataAdapter(this);
        contactListController = new ContactListController(this, (ListView) findViewById(R.id.contactList));
        groupController = new ContactGroupController(this);
        searchController = new ContactSearchController(this, findViewById(R.id.contact_list_content_layout));

        contactListController.setSearchController(searchController);
        contactListController.setAdapter(contactAdapter);
        contactListController.setOnTouchListener(this);
        contactAdapter.setOnTouchListener(this);
        // Called only for its side effect; the returned instance is discarded.
        ContactEngine.getInstance(this);

        addController(contactAdapter);
        addController(contactListController);
        addController(groupController);
        addController(searchController);
    }

    @Override
    public final void reloadContent() {
        // Re-inflates the layout before super runs, so any reload work in the base class sees the
        // new view tree.
        setContentView(R.layout.contact_list);
        super.reloadContent();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        //状态:
        //1,联系人标记   @{R.id.menu_contact_mark}
        //2,正常   @{R.id.menu_contact_normal}
        //3,群标记   @{R.id.menu_contact_group_mark}
        if (contactListController.markMode) {
            menu.setGroupVisible(R.id.menu_contact_mark, !contactListController.isGroupMarking());
            menu.setGroupVisible(R.id.menu_contact_normal, false);
            menu.setGroupVisible(R.id.menu_contact_group_mark, contactListController.isGroupMarking());
        } else if (contactListController.isContactMode()) {
            // In contact mode exactly one of the two mark groups is shown, chosen by
            // isGroupMarking. The search item is also hidden while search is already active.
            if (contactListController.isGroupMarking()) {
                menu.setGroupVisible(R.id.menu_contact_group_mark, true);
                menu.setGroupVisible(R.id.menu_contact_mark, false);
            } else {
                menu.setGroupVisible(R.id.menu_contact_group_mark, false);
                menu.setGroupVisible(R.id.menu_contact_mark, true);
            }
            if (searchController.isSearchActive()) {
                menu.findItem(R.id.menu_search).setVisible(false);
            } else {
                menu.findItem(R.id.menu_search).setVisible(true);
            }
            menu.setGroupVisible(R.id.menu_contact_normal, false);

        } else {
            menu.setGroupVisible(R.id.menu_contact_mark, false);
            menu.setGroupVisible(R.id.menu_contact_normal, true);
            menu.setGroupVisible(R.id.menu_contact_group_mark, false);

            // The show/hide groups toggle is disabled when the adapter has no groups, whether the
            // list is null or empty. The null test comes first, so size() is never called on null.
            if (contactAdapter.getGroups() == null || contactAdapter.getGroups().size() == 0) {
                menu.findItem(R.id.menu_show_hide_group).setEnabled(false);
            } else {
                menu.findItem(R.id.menu_show_hide_group).setEnabled(true);
            }
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true below, so every item, including an unmatched id, is reported as
        // handled.
        if (item.getItemId() == R.id.menu_sort) {
            contactListController.sortContacts();
        } else if (item.getItemId() == R.id.menu_mark_mark) {
            // Entering mark mode alone does not redraw; the refresh and notify calls make the list
            // show its selection state.
            contactListController.enterMarkMode();
            contactListController.refreshList();
            contactListController.notifyDataChanged();
        } else if (item.getItemId() == R.id.yms_dlg_setting) {
            // The welcome flag defaults to true. A user who has neither cleared it nor activated
            // YMS therefore sees the welcome screen; otherwise the settings screen opens directly.
            if (!AccountPrefs.getBoolean(this, PrefKey.DISPLAY_YMS_WELCOME, true) || YmsUtils.isYmsActive(this)) {
                startActivity(new Intent(this, YmsSettingActivity.class));
            } else {
                startActivity(new Intent(this, YmsWelcomeActivity.class));
            }
            // startActivity does not block, so this runs immediately, before the started screen
            // has done anything.
            contactListController.onYmsSettingChanged();
        } else if (item.getItemId() == R.id.sync_mark) {
            String[] items = {getString(R.string.sync_option_main), getString(R.string.sync_option_other)};
            // The chosen index (0 for the main option, 1 for the other) is handled by
            // SyncOptionListener.
            new AlertDialog.Builder(this).setTitle(R.string.sync_setting).setItems(items, new SyncOptionListener(this))
                    .setNegativeButton(R.string.cancel, null).setCancelable(true).create().show();
        } else if (item.getItemId() == R.id.contact_setting) {
            startActivity(new Intent(this, SelectAccountActivity.class));
        } else if (item.getItemId() == R.id.menu_setting) {
            ConversationUtils.openSettings(this);
        } else if (item.getItemId() == R.id.menu_show_hide_group) {
            contactAdapter.toggleGroups();
        } else if (item.getItemId() == R.id.menu_mark_selectall) {
            contactListController.selectAll();
        } else if (item.getItemId() == R.id.menu_mark_unselectall) {
            contactListController.unselectAll();
        } else if (item.getItemId() == R.id.menu_mark_delete) {
            contactListController.deleteMarked();
        } else if (item.getItemId() == R.id.menu_search) {
            searchController.setSearchVisible(true);
        } else if ((item.getItemId() == R.id.menu_gd_mgr_move) || (item.getItemId() == R.id.menu_gd_mgr_copy)) {
            // Move and copy share one call. For example, menu_gd_mgr_move gives keepTag false and
            // menu_gd_mgr_copy gives keepTag true.
            boolean keepTag = item.getItemId() != R.id.menu_gd_mgr_move;
            contactListController.moveToGroup(keepTag);
        } else if (item.getItemId() == R.id.menu_gd_mgr_remove) {
            contactListController.removeFromGroup();
        } else if (item.getItemId() == R.id.menu_gd_mgr_select_all) {
            contactListController.selectAllInGroup();
        } else if (item.getItemId() == R.id.menu_gd_mgr_unselect_all) {
            contactListController.unselectAll();
        }

        return true;
    }

    protected void onResume() {
        super.onResume();
        // Tells the parent which child is now in front.
        if (this.getParent() instanceof MainActivity) {
            ((MainActivity) getParent()).onChildResumed(this);
        }
    }

    private void loadContacts(Context context, BackupListener listener) {
        // Each call creates a fresh task and replaces the previous reference. This activity is
        // always the callback, whichever listener was passed in.
        contactLoader = new BackupTask(context, listener);
        contactLoader.setCallback(this);

        contactLoader.start(false, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    @Override
    public final void onBackupStarted() {}

    @Override
    public final void onBackupFinished() {}

    @Override
    public final void onBackupFailed() {}

    public void onDestroy() {
        // References are cleared before super.onDestroy, and a collection is then requested. Any
        // touch that still arrives reaches onTouch, which tolerates the null list controller.
        contactAdapter = null;
        contactListController = null;
        groupController = null;
        searchController = null;
        super.onDestroy();
        System.gc();
    }
}
