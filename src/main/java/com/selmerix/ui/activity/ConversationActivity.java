/*
 * Shows the conversation list with a button footbar and a hidden multi-select menu bar. A
 * GroupConversationAdapter and a ConversationMessageController share one ListView and one filter
 * value. The launch intent, group selection and resume all set currentFilter and push it to both.
 * Selection callbacks toggle the static isMultiSelect flag, and showMenuBar swaps the footbar for
 * the menu bar. Creating a YMS group asks for a name in a dialog; pickYmsContacts then returns the
 * chosen ids through onActivityResult, which adds them to the group named by groupName.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.sync.SyncManager;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.ContactLoader;
import com.selmerix.contacts.MessageStore;
import com.selmerix.contacts.NotificationHelper;
import com.selmerix.sms.SmsDialogManager;
import com.selmerix.ui.controller.ConversationMessageController;
import com.selmerix.ui.controller.ConversationSelectListener;
import com.selmerix.ui.controller.GroupConversationAdapter;
import com.selmerix.view.IconBar;
import com.selmerix.ui.view.GroupItem;
import com.selmerix.ui.SyncSettingActivity;
import com.selmerix.ui.YmsPickContactAcitvity;
import com.selmerix.ui.YmsSettingActivity;
import com.selmerix.ui.YmsWelcomeActivity;
import com.selmerix.ui.view.SideBarListener;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;

public class ConversationActivity extends BaseActivity
        implements View.OnTouchListener, ConversationSelectListener, SideBarListener {

    /**
     * Filter codes. onPrepareOptionsMenu compares currentFilter with YMS_FILTER, and onCreate
     * accepts an "unread" extra equal to UNREAD_FILTER's value of 1.
     */
    public static long UNREAD_FILTER = 0x01;
    public static long GROUP_FILTER = 0x02;
    public static long YMS_FILTER = 0x03;
    // Whether the list is in multi-select mode
    public static boolean isMultiSelect = false;

    protected GroupConversationAdapter listController = null;
    ConversationMessageController messageController = null;
    private IconBar footbar;
    private long currentFilter;
    protected String groupName;
    private View footMenuView;
    private View.OnClickListener clickListener;
    /** The threads listed, in the list's order: the message controller fills them. */
    final ArrayList<ContactLoader> conversations = new ArrayList<ContactLoader>();
    /** Told when a delete of threads finished (5). */
    final Handler threadId = new ConversationHandler(this);
    MessageStore dataStore;
    ProgressDialog progressDialog;

    public ConversationActivity() {
        // The listener is built once here, so the footbar rebuilt by reloadContent reuses the same
        // instance. The starting filter is read from the shared AccountPrefs.defaultFilter.
        clickListener = new ConversationActionListener(this);
        currentFilter = AccountPrefs.defaultFilter;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        currentFilter = AccountPrefs.defaultFilter;
        // The extra overrides the default only when it equals 1. A missing extra reads as 0, and
        // it and any other value leave AccountPrefs.defaultFilter in place.
        long value = intent.getLongExtra("unread", 0);
        if (value == 1L) {
            currentFilter = value;
        }
        setContentView(R.layout.conversation1);
        // The footbar must exist before the adapter below is constructed, because the adapter
        // receives it.
        initFootbar();

        findViewById(R.id.title).setOnClickListener(clickListener);

        listController = new GroupConversationAdapter(this, footbar, getListView());
        listController.setFilter(currentFilter);
        listController.setSelectListener(this);
        listController.setOnTouchListener(this);
        // Static flag on the adapter class, so this affects every instance.
        GroupConversationAdapter.showAllGroups = true;
        messageController = new ConversationMessageController(this, getListView());
        messageController.setAdapter(new ConversationListAdapter(this, this, R.layout.conversation_entry, conversations), conversations);
        messageController.setFilter(currentFilter);
        addController(listController);
        addController(messageController);

        loadMessages();
        dataStore = MessageStore.getInstance(this);
        progressDialog = CommonUtils.createProgressDialog(this, "", getString(R.string.delete_cvsn_waiting_dlg));

        isMultiSelect = false;
    }

    protected void onResume() {
        // While a sync of type 2 (phone to server backup) is running, resuming opens
        // SyncSettingActivity, and none of the refresh, parent notification or filter reset below
        // runs.
        if (SyncManager.isRunning() && SyncManager.getRunningType() == 2) {
            super.onResume();
            Intent intent = new Intent();
            intent.setClass(this, SyncSettingActivity.class);
            this.startActivity(intent);
        } else {
            // Like every other screen's resume, this re-enables the new-SMS dialog.
            SmsDialogManager.setEnabled(true);
            MessageStore.getInstance(this).onChanged();
            // The sync helper may not have an instance yet (the service starts it); in that case
            // the scheduled sync check is skipped.
            if (NotificationHelper.getInstance() != null) {
                NotificationHelper.getInstance().sync();
            }

            if (getParent() instanceof MainActivity) {
                ((MainActivity) getParent()).onChildResumed(this);
            }
            // On this path, every resume sets the filter to 0 and pushes it to both controllers.
            // The value picked in onCreate from the extra, or from a group selection, is replaced
            // here.
            currentFilter = 0L;
            messageController.resume();
            messageController.setFilter(currentFilter);
            listController.setFilter(currentFilter);
            super.onResume();
        }
    }

    private ListView getListView() {
        return (ListView) findViewById(R.id.conversation_list);
    }

    private void loadMessages() {
        // The activity is passed twice. reloadContent calls this again after rebuilding the layout
        // so the controller attaches to the new views.
        messageController.attach(this, this);
        getListView().setOnItemClickListener(new ConversationItemClickListener(this));
        registerForContextMenu(getListView());
    }

    @Override
    public final void reloadContent() {
        setContentView(R.layout.conversation1);
        initFootbar();

        findViewById(R.id.title).setOnClickListener(clickListener);
        super.reloadContent();
        loadMessages();
    }

    public boolean onTouch(View v, MotionEvent ev) {
        if (this.getParent() instanceof MainActivity) {
            return ((MainActivity) getParent()).onTouch(v, ev);
        } else {
            return false;
        }
    }

    private void initFootbar() {
        // button types for the footbar
        int[] ids = new int[]{
                196,
                76,
                73
        };
        int[] resIds = new int[]{
                R.id.cvsn_new,
                R.id.cvsn_fav,
                R.id.fb_sms_yms
        };

        footbar = new IconBar(this, clickListener, ids, resIds);
        View layout = findViewById(R.id.conversation_footbar_layout);
        layout.setOnClickListener(null);
        footbar.attachTo((android.view.ViewGroup) layout);

        footMenuView = findViewById(R.id.menu_footbar);
        // The delete icon in the menu bar shares the footbar's click listener, so one listener
        // handles both bars.
        View delete = footMenuView.findViewById(R.id.cvsn_fb_del_icon);
        delete.setOnClickListener(clickListener);
    }

    @Override
    public final void onSlideEnd(int mode, int source) {
        // Only source 0 is handled. Mode 1 hides the menu bar and clears multi-select, while mode
        // 0 only sets the flag. Any mode from source 0 is then forwarded to the adapter, and other
        // sources are ignored entirely.
        if (source == 0) {
            if (mode == 1) {
                showMenuBar(false);
                isMultiSelect = false;
            } else if (mode == 0) {
                isMultiSelect = true;
            }
            listController.onSelectionChanged(mode, source);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves select mode before it leaves the screen.
        if (listController.isMultiSelect()) {
            onSlideEnd(1, 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onGroupUnselected(GroupItem group) {
        listController.onGroupUnselected(group);
    }

    @Override
    public final void onGroupSelected(GroupItem group) {
        // The group id is written both to this screen's filter and to the shared default, so
        // instances created later start with it. It is cast to Long, so a groupId of any other
        // type fails here.
        currentFilter = AccountPrefs.defaultFilter = (Long) group.groupId;
        listController.setFilter(currentFilter);
        messageController.setFilter(currentFilter);
        showMenuBar(false);
        listController.onGroupSelected(group);
    }

    @Override
    public final boolean isSelectionLocked() {
        // Selection is never locked on this screen.
        return false;
    }

    @Override
    public final void onSelectionListChanged(ArrayList list) {
        messageController.setSelected(list);
    }

    private void showMenuBar(boolean show) {
        // show=true hides the footbar, shows the menu bar and turns on multi-select in the
        // adapter; show=false reverses all three.
        footbar.setVisibility(show ? View.GONE : View.VISIBLE);
        footMenuView.setVisibility(show ? View.VISIBLE : View.GONE);
        listController.setMultiSelect(show);
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_menu, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Select-all items appear only in multi-select mode, and settings, mark and search only
        // outside it. Group creation also needs a YMS sign-in.
        boolean isEngaged = listController.isMultiSelect();
        menu.findItem(R.id.menu_mark_selectall).setVisible(isEngaged);
        menu.findItem(R.id.menu_mark_unselectall).setVisible(isEngaged);
        menu.findItem(R.id.menu_dlg_setting).setVisible(!isEngaged);
        menu.findItem(R.id.menu_mark).setVisible(!isEngaged);
        menu.findItem(R.id.menu_search).setVisible(!isEngaged);
        menu.findItem(R.id.menu_create_yms_group).setVisible(!isEngaged && LoginHelper.isLoggingIn());
        // Marking is disabled while the filter equals YMS_FILTER (3).
        if (currentFilter == YMS_FILTER) {
            menu.findItem(R.id.menu_mark).setEnabled(false);
        } else {
            menu.findItem(R.id.menu_mark).setEnabled(true);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.yms_dlg_setting) {
            if (!AccountPrefs.getBoolean(this, PrefKey.DISPLAY_YMS_WELCOME, true) || LoginHelper.isAutoLoginEnabled(this)) {
                startActivity(new Intent(this, YmsSettingActivity.class));
            } else {
                startActivity(new Intent(this, YmsWelcomeActivity.class));
            }
        } else if (item.getItemId() == R.id.menu_mark_selectall) {
            listController.selectAll();
        } else if (item.getItemId() == R.id.menu_mark_unselectall) {
            listController.unselectAll();
        } else if (item.getItemId() == R.id.menu_search) {
            AppUtils.openSearch((Context) this);
        } else if (item.getItemId() == R.id.menu_create_yms_group) {
            // The limit is 20 existing groups. At 19 a name is asked for; at 20 or more an alert
            // is shown instead.
            if (YmsClient.getInstance().getContactList().size() < 20) {
                CommonUtils.showEditDialog(this, R.string.yms_group_input_name, new GroupNameListener(this), Integer.MAX_VALUE);
            } else {
                CommonUtils.showMessageDialog((Context) this, 0, R.string.too_many_group_created);
            }
        } else if (item.getItemId() == R.id.menu_mark) {
            showMenuBar(true);
        } else if (item.getItemId() == R.id.message_dlg_setting) {
            startActivity(new Intent(this, SmsSettingActivity.class));
        } else if (item.getItemId() == R.id.menu_dlg_setting) {
            AppUtils.openSettings(this);
        }

        return true;
    }

    protected final void pickYmsContacts() {
        // Request code 101 is matched in onActivityResult. The picker receives an add_limit of 50.
        Intent intent = new Intent(this, YmsPickContactAcitvity.class);
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra("add_limit", 50);
        startActivityForResult(intent, 101);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            // jids stays null when no data comes back, and then no group is created; resultCode
            // is not consulted.
            ArrayList<String> jids = null;
            if (data != null) {
                jids = data.getStringArrayListExtra("selection");
            }
            if (jids != null) {
                YmsClient.getInstance().checkContactList(groupName, jids);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onSearchRequested() {
        // Opens this app's search, then returns false, so the platform does not start its own
        // search.
        AppUtils.openSearchSms(this, true);
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        listController.onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onContextItemSelected(MenuItem item) {
        return listController.onContextItemSelected(item);
    }

    public void onDestroy() {
        // Controller references are cleared before super.onDestroy, and a collection is then
        // requested.
        listController = null;
        messageController = null;
        super.onDestroy();
        System.gc();
    }
}
