/*
 * Shows contact groups beside the members of the selected group, with an icon bar to add members,
 * manage them or text them all. The selection lives in selectedGroupId. selectGroup, reloadGroups
 * and showContacts keep that id on an existing group and pass the loaded lists to the two
 * adapters. Static helpers such as createGroup, deleteGroup and switchToGroup let the callback and
 * listener objects that hold the activity act on it. Repository events run the same reload path,
 * and onResume reloads the groups every time the screen returns.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.Contact;
import com.selmerix.data.FlaggedContact;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CallHelper;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.ContactFilter;
import com.selmerix.view.IconBar;

import java.util.Collections;
import java.util.List;

public class GroupListActivity extends ContactActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Context menu item ids. The contact menu uses 0 to 7 and the group menu uses 8 and 9, so
     * onContextItemSelected can tell the two menus apart by id alone.
     */
    private static final int CONTEXT_CALL = 0;

    private static final int CONTEXT_IP = 1;

    private static final int CONTEXT_SMS = 2;

    private static final int CONTEXT_SEND_CARD = 3;

    private static final int CONTEXT_STAR = 4;

    private static final int CONTEXT_UNSTAR = 5;

    private static final int CONTEXT_EDIT = 6;

    private static final int CONTEXT_REMOVE_GROUP = 7;

    private static final int CONTEXT_GROUP_DELETE = 8;

    private static final int CONTEXT_GROUP_RENAME = 9;

    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_CONTACT = 1;

    /**
     * FlaggedContact groups in the order loadGroups returns them. The list starts empty so that
     * every size check works before the first load.
     */
    List groups = Collections.emptyList();

    private List contacts = Collections.emptyList();

    /**
     * Id of the group whose members are shown. It can name a group that no longer exists until
     * selectGroup moves it to the first group.
     */
    long selectedGroupId;

    /**
     * Position of the contact row that opened the context menu, set in onCreateContextMenu. While
     * it is -1, onContextItemSelected skips every contact action.
     */
    private int contextContactPosition = -1;

    private ListView contactListView;

    private TextView groupCountView;

    private TextView contactCountView;

    IconBar detailButtonBar;

    ListView groupListView;

    GroupSelectAdapter groupAdapter;

    private GroupListAdapter contactAdapter;

    /**
     * If the id is not in groups, for example 0 after the selected group was deleted, the first
     * group is selected instead. Its members are then loaded with the false flag. With no groups
     * at all, the member list is cleared.
     */
    private void selectGroup(long id) {
        selectedGroupId = id;
        if (groups.size() > 0) {
            if (findSelectedGroupIndex() == -1) {
                selectedGroupId = ((FlaggedContact) groups.get(0)).getId();
            }
            showContacts(contactManager.getGroupContacts(selectedGroupId, false));
        }
        else {
            showContacts(null);
        }
    }

    /**
     * Gives code holding the activity a way to reach the private selectGroup.
     */
    static void switchToGroup(GroupListActivity activity, long id) {
        activity.selectGroup(id);
    }

    /**
     * Creates a group with the given name and selects it; asks again on an empty name or failure.
     */
    static void createGroup(GroupListActivity activity, String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, R.string.warning_create_group_name_err, Toast.LENGTH_LONG).show();
            activity.showNewGroupDialog();
        }
        else {
            long groupId = activity.contactManager.createGroup(name);
            // -1 is the failure value of createGroup. The dialog reopens so the user can try
            // again.
            if (groupId == -1L) {
                Toast.makeText(activity, R.string.warning_create_group_err, Toast.LENGTH_LONG).show();
                activity.showNewGroupDialog();
            }
            else {
                // Groups are reloaded with the true flag before the new id is selected and its
                // members are shown.
                activity.contactManager.getGroups(true);
                activity.selectedGroupId = groupId;
                activity.showContacts(activity.contactManager.getGroupContacts(
                        activity.selectedGroupId, false));
                // showContacts enables the add button only when groups exist. This turns it on
                // for the newly created group as well.
                activity.detailButtonBar.setChildEnabled(R.id.group_detail_add, true);
            }
        }
    }

    /**
     * Show the contacts in the contact list.
     * 
     */
    private void showContacts(List list) {
        // Null means there is no group to show, so the member list becomes empty and the count
        // label is hidden.
        if (list == null) {
            contacts = Collections.emptyList();
            contactCountView.setVisibility(View.GONE);
        }
        else {
            contacts = list;
            // Sorts with mode 1 before the count and the adapter see the list.
            ContactFilter.sortContacts(contacts, 1);
            contactCountView.setVisibility(View.VISIBLE);
            contactCountView.setText(contacts.size() + getString(R.string.group_contact_count));
        }
        contactAdapter.setItems(contacts);
        // Adding needs only a group. Manage and bulk SMS also need at least one member, the same
        // test as show in onClick.
        detailButtonBar.setChildEnabled(R.id.group_detail_add, groups.size() > 0);
        detailButtonBar.setChildEnabled(R.id.group_detail_mgr, groups.size() > 0
                && contacts.size() > 0);
        detailButtonBar.setChildEnabled(R.id.fb_sms, groups.size() > 0 && contacts.size() > 0);
    }

    /**
     * Load group list and contact list
     *
     */
    final void reloadGroups() {
        // Reselecting the current id afterwards moves the selection to the first group when the
        // old one has gone.
        groups = contactManager.getGroups(false);
        groupAdapter.setItems(groups);
        groupCountView.setText(groups.size() + getString(R.string.group_count));
        selectGroup(selectedGroupId);
    }

    /**
     * Deletes a group; if it is the selected one, the previous group gets selected.
     */
    static void deleteGroup(GroupListActivity activity, long groupId) {
        // When the deleted group is the selected one, the group before it becomes selected.
        // Example: groups A, B, C with B selected gives index 0, so A is selected. With A
        // selected, the index is clamped to 0 and the id is set to 0. If there are other groups,
        // the id then becomes A's own id, and reloadGroups falls back to the new first group.
        if (activity.selectedGroupId == groupId) {
            int index = activity.findSelectedGroupIndex() - 1;
            if (index < 0) {
                index = 0;
                activity.selectedGroupId = 0L;
            }
            if (activity.groups.size() > 1) {
                activity.selectedGroupId = ((FlaggedContact) activity.groups.get(index)).getId();
            }
        }
        // Deletion runs after the new selection is chosen, because findSelectedGroupIndex needs
        // the group to still be in the list.
        activity.contactManager.deleteGroup(groupId);
        activity.reloadGroups();
    }

    /**
     * Linear search by id. It returns -1 when the selected id is absent.
     */
    final int findSelectedGroupIndex() {
        for (int i = 0; i < groups.size(); i++) {
            FlaggedContact item = (FlaggedContact) groups.get(i);
            if (item.getId() == selectedGroupId)
                return i;
        }
        return -1;
    }

    /**
     * Shows the selected group's name in the empty-group message. It does nothing when there are
     * no groups or the selected id matches none.
     */
    private void showEmptyGroupPrompt() {
        if (groups.size() > 0) {
            int index = findSelectedGroupIndex();
            if (index != -1) {
                FlaggedContact gitem = (FlaggedContact) groups.get(index);
                String groupName = gitem.getName();
                CommonUtils.showMessageDialog(this, "",
                        String.format(getString(R.string.empty_group_prpt_fmt), groupName));
            }
        }
    }

    /**
     * Create a new group dialog.
     * 
     */
    final void showNewGroupDialog() {
        // GroupCreateCallback receives the typed name. createGroup calls this method again after
        // an empty name or a failed create.
        CommonUtils.showEditDialog(this, R.string.new_group_propt, new GroupCreateCallback(this),
                35);
    }

    @Override
    public final void onDataChanged(ContactRepository engine, DataEvent event) {
        String msg = "GroupListActivity.onDataChanged " + event.toString();

        // Group loads rebuild everything. Member loads refresh the current group. Photo loads only
        // redraw the rows. DATA_OPERATOIN reselects the current group. All other events are
        // ignored.
        switch (event) {
        case LOAD_GROUPS:
            reloadGroups();
            break;
        case LOAD_GROUP_CONTACTS:
            showContacts(contactManager.getGroupContacts(selectedGroupId, false));
            break;
        case LOAD_PHOTO:
            contactAdapter.notifyDataSetChanged();
            break;
        case DATA_OPERATOIN:
            selectGroup(selectedGroupId);
            break;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PICK_CONTACT:
                // The picker returns the chosen contact ids under "sel". A null array adds
                // nothing.
                long[] ids = data.getLongArrayExtra("sel");
                if (ids != null) {
                    contactManager.addToGroup(selectedGroupId, ids);
                    // After adding, the member list is requested again with the true flag.
                    contactManager.getGroupContacts(selectedGroupId, true);
                }
                break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA window surface.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    // IconBar onclick
    public void onClick(View v) {
        String msg = "view + " + v.getId();
        // Manage and bulk SMS need a group that has members. Otherwise the empty-group prompt is
        // shown.
        boolean show = (groups.size() > 0 && contacts.size() > 0);
        switch (v.getId()) {
        case R.id.group_detail_add: // add contact for a group
            if (groups.size() > 0) {
                // Opens the picker for the selected group. The result comes back under
                // REQUEST_PICK_CONTACT.
                Intent intent = new Intent(this, ContactPickActivity.class);
                intent.setAction(Intent.ACTION_PICK);
                intent.putExtra("group_id", selectedGroupId);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);
            }
            break;

        case R.id.group_detail_mgr:
            if (show) {
                Intent intent = new Intent(this, ContactListActivity.class);
                intent.setAction(Intent.ACTION_EDIT);
                intent.putExtra("group_id", selectedGroupId);
                startActivity(intent);
            }
            else {
                showEmptyGroupPrompt();
            }
            break;
        case R.id.fb_sms: // fast sms to all contact in current group
            if (show) {
                CallHelper.pickPhones(this, contacts);
            }
            else {
                showEmptyGroupPrompt();
            }
            break;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see Activity#onContextItemSelected(MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Group items are handled first. They use the row position from the item's menu info as an
        // index into groups.
        if (id == CONTEXT_GROUP_DELETE || id == CONTEXT_GROUP_RENAME) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            FlaggedContact group = (FlaggedContact) groups.get(menuInfo.position);
            switch (item.getItemId()) {
            case CONTEXT_GROUP_DELETE:
                CommonUtils.showConfirmDialog(this, String.format(
                        getString(R.string.cmenu_group_delete_confirm), group.getName()),
                        new GroupDeleteCallback(this, group));
                return true;
            case CONTEXT_GROUP_RENAME:
                CommonUtils.showEditDialog(this, R.string.rename_group_propt,
                        new GroupRenameCallback(this, group), 35);
                return true;
            }
        }

        // Contact items use the position saved when the menu was built. A position out of range is
        // swallowed by returning true.
        if (contextContactPosition >= 0 && contextContactPosition < contacts.size()) {
            Contact contact = (Contact) contacts.get(contextContactPosition);
            switch (id) {
            case CONTEXT_SEND_CARD:
                AppUtils.sendContactInfo(this, contact.getId());
                return true;

            case CONTEXT_CALL:
                CallHelper.callContactOfType(contact, this, 1);
                return true;

            case CONTEXT_SMS:
                CallHelper.callContactOfType(contact, this, 2);
                return true;

            case CONTEXT_STAR:
                long[] sel = new long[] {
                    contact.getId()
                };
                contactManager.setStarred(sel, true);
                return true;
            case CONTEXT_UNSTAR:
                sel = new long[] {
                    contact.getId()
                };
                contactManager.setStarred(sel, false);
                return true;

            case CONTEXT_EDIT:
                AppUtils.editContact(GroupListActivity.this, contact);
                return true;

            case CONTEXT_REMOVE_GROUP:
                long[] selected = new long[] {
                    contact.getId()
                };

                contactManager.removeFromGroup(selectedGroupId, selected);
                return true;
            // Items from the IP call submenu carry their resource id, which is passed on to
            // smsContactOfType.
            case R.id.menu_ip_call_17951:
            case R.id.menu_ip_call_12593:
            case R.id.menu_ip_call_buff:
            case R.id.menu_ip_call_manually:
                CallHelper.smsContactOfType(contact, this, id);
                return true;
            }
            // Any other id within the contact branch goes to the base class.
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.group_activity);
        setTitle(R.string.group_list_title);

        groupCountView = (TextView) findViewById(R.id.gt_count);
        groupListView = (ListView) findViewById(R.id.gt_grouplist);
        contactCountView = (TextView) findViewById(R.id.gc_count);
        contactCountView.setVisibility(View.GONE);
        contactListView = (ListView) findViewById(R.id.gt_contactlist);

        // init group ListView and Adapter
        groupAdapter = new GroupSelectAdapter(this, this, R.layout.group_tab_entry, groups);
        groupListView.setAdapter(groupAdapter);
        groupListView.setCacheColorHint(0);
        groupListView.setItemsCanFocus(true);
        groupListView.setVerticalFadingEdgeEnabled(false);
        groupListView.setVerticalScrollBarEnabled(false);
        registerForContextMenu(groupListView);
        groupListView.setOnScrollListener(new GroupListScrollListener(this));

        View txt = findViewById(R.id.new_group);
        txt.setOnClickListener(new GroupAddClickListener(this));

        // init contact ListView and Adapter
        contactAdapter = new GroupListAdapter(this, this, R.layout.contact_entry, contacts);
        contactListView.setAdapter(contactAdapter);
        contactListView.setCacheColorHint(0);
        contactListView.setOnItemClickListener(this);
        registerForContextMenu(contactListView);

        // Parallel arrays: the i-th icon belongs to the i-th button id. onClick and
        // setChildEnabled use these ids.
        int[] labels = new int[] {
                R.id.group_detail_add, R.id.group_detail_mgr, R.id.fb_sms
        };
        int[] icons = new int[] {
                51, 57, 56
        };
        detailButtonBar = new IconBar(this, this, icons, labels);
        detailButtonBar.applyPadding(findViewById(R.id.gt_content));

        // set soft input mode
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A long press on the group list offers delete and rename. Any other registered view,
        // which is the contact list, gets the contact actions.
        if (v.getId() == R.id.gt_grouplist) {
            menu.setHeaderTitle(R.string.cmenu_group_title);
            menu.add(Menu.NONE, CONTEXT_GROUP_DELETE, 0, R.string.cmenu_group_delete);
            menu.add(Menu.NONE, CONTEXT_GROUP_RENAME, 0, R.string.cmenu_group_rename);
        }
        else {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Contact contact = (Contact) contacts.get(info.position);
            // The contact branch of onContextItemSelected reads this field, not the item's menu
            // info.
            contextContactPosition = info.position;

            menu.setHeaderTitle(R.string.cmenu_cl_title);
            menu.add(Menu.NONE, CONTEXT_CALL, 0, R.string.cmenu_cl_call);
            SubMenu sub = menu.addSubMenu(Menu.NONE, CONTEXT_IP, 0, R.string.cmenu_cl_ipcall);
            CallHelper.buildIpCallMenu(this, sub);

            menu.add(Menu.NONE, CONTEXT_SMS, 0, R.string.cmenu_cl_sms);
            menu.add(Menu.NONE, CONTEXT_SEND_CARD, 0, R.string.cmenu_cl_send_card);
            // Only one of star and unstar is offered, chosen by the contact's current state.
            if (!contact.isStarred()) {
                menu.add(Menu.NONE, CONTEXT_STAR, 0, R.string.cmenu_cl_star);
            }
            else {
                menu.add(Menu.NONE, CONTEXT_UNSTAR, 0, R.string.cmenu_cl_unstar);
            }

            menu.add(Menu.NONE, CONTEXT_EDIT, 0, R.string.cmenu_cl_edit);
            // Pending contacts are not offered removal from the group.
            if (!contact.isPending()) {
                menu.add(Menu.NONE, CONTEXT_REMOVE_GROUP, 0,
                        R.string.cmenu_cl_remove_group);
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see Activity#onCreateOptionsMenu(Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.group_list_menu, menu);
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView,
     *      android.view.View, int, long)
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes contacts, the same list that was given to the adapter.
        Contact contact = (Contact) contacts.get(position);
        AppUtils.openContact(this, contact);
    }

    /**
     * {@inheritDoc}
     * 
     * @see Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_manager_group:
            Intent intent = new Intent(this, GroupManagerActivity.class);
            startActivity(intent);
            break;
        }
        // Returns true for every item, including unknown ids.
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so changes made on other screens show up.
        reloadGroups();
    }

}
