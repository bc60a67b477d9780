package com.selmerix.ui.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.contacts.MessageStore;
import com.selmerix.ui.view.GroupItem;
import com.selmerix.util.AppUtils;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.util.CommonUtils;
import com.selmerix.view.IconBar;

import java.util.ArrayList;

/**
 * Works the conversation list: a tap opens the thread, or in multi-select checks it; the context
 * menu deletes a thread after a confirmation; the checked threads can be deleted together. The
 * checked thread ids go to the select listener.
 */
public class GroupConversationAdapter implements AdapterView.OnItemClickListener {
    /** Context menu item: delete the thread. */
    private static final int MENU_DELETE = 1;

    /** Whether the group bar lists every group, empty ones too. */
    public static boolean showAllGroups = false;

    private final Activity activity;
    private final IconBar footbar;
    private final ListView listView;
    private final ArrayList selection = new ArrayList();
    private ConversationSelectListener selectListener;
    private GroupItem group;
    private long filter;
    private boolean multiSelect;
    private boolean sideBarShown;
    private long menuThreadId;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 5: a delete of threads finished.
            if (msg.what == 5 && listView.getAdapter() instanceof ConversationMessageController) {
                ((ConversationMessageController) listView.getAdapter()).refresh();
            }
        }
    };

    public GroupConversationAdapter(Activity activity, IconBar footbar, ListView listView) {
        this.activity = activity;
        this.footbar = footbar;
        this.listView = listView;
        listView.setOnItemClickListener(this);
        activity.registerForContextMenu(listView);
    }

    public void setFilter(long filter) {
        this.filter = filter;
    }

    public void setSelectListener(ConversationSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        listView.setOnTouchListener(listener);
    }

    /** The group bar finished sliding: mode 0 in, 1 out. */
    public void onSelectionChanged(int mode, int source) {
        sideBarShown = mode == 0;
    }

    public void onGroupSelected(GroupItem group) {
        this.group = group;
    }

    public void onGroupUnselected(GroupItem group) {
        this.group = null;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        if (selectListener != null && selectListener.isSelectionLocked()) {
            return;
        }
        this.multiSelect = multiSelect;
        selection.clear();
        notifySelection();
    }

    public void selectAll() {
        selection.clear();
        for (int i = 0; i < listView.getCount(); i++) {
            selection.add(listView.getItemIdAtPosition(i));
        }
        notifySelection();
    }

    public void unselectAll() {
        selection.clear();
        notifySelection();
    }

    private void notifySelection() {
        if (selectListener != null) {
            selectListener.onSelectionListChanged(multiSelect ? selection : null);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (multiSelect) {
            if (!selection.remove((Long) id)) {
                selection.add(id);
            }
            notifySelection();
        } else {
            AppUtils.openMessage(activity, id);
        }
    }

    /** Deletes the checked threads after a confirmation. */
    public void deleteSelected() {
        if (selection.isEmpty()) {
            return;
        }
        final ArrayList ids = new ArrayList(selection);
        CommonUtils.showConfirmDialog(activity, R.string.cvsn_delete_confirm, new BooleanClickListener() {
            @Override
            public void onConfirm(boolean confirmed) {
                if (confirmed) {
                    MessageStore.getInstance(activity).updateThreadsFromList(handler, 5, ids, true);
                    unselectAll();
                }
            }
        });
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (multiSelect || !(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
            return;
        }
        menuThreadId = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
        menu.add(0, MENU_DELETE, 0, R.string.cvsn_delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DELETE) {
            return false;
        }
        final long threadId = menuThreadId;
        CommonUtils.showConfirmDialog(activity, R.string.cvsn_delete_confirm, new BooleanClickListener() {
            @Override
            public void onConfirm(boolean confirmed) {
                if (confirmed) {
                    MessageStore.getInstance(activity).updateThreads(handler, 5, threadId, true);
                }
            }
        });
        return true;
    }
}
