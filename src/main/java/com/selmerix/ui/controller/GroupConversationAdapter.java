package com.selmerix.ui.controller;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.data.ContactLoader;
import com.selmerix.ui.activity.ConversationActivity;
import com.selmerix.ui.activity.ConversationBatchConfirm;
import com.selmerix.ui.activity.ConversationDeleteConfirm;
import com.selmerix.ui.view.GroupItem;
import com.selmerix.util.BooleanClickListener;
import com.selmerix.util.CommonUtils;
import com.selmerix.view.IconBar;
import com.selmerix.view.SelectionTracker;

import java.util.ArrayList;

/**
 * Works the conversation list's multi-select and deletes: the context menu deletes a thread after
 * a confirmation; the checked threads can be deleted together. The checked thread ids go to the
 * select listener.
 */
public class GroupConversationAdapter {
    /** Context menu item: delete the thread. */
    private static final int MENU_DELETE = 1;

    /** Whether the group bar lists every group, empty ones too. */
    public static boolean showAllGroups = false;

    private final Activity activity;
    private final IconBar footbar;
    private final ListView listView;
    /** The checked threads' ids. */
    public final SelectionTracker selectionHelper = new SelectionTracker();
    private ConversationSelectListener selectListener;
    private GroupItem group;
    private long filter;
    private boolean multiSelect;
    private boolean sideBarShown;
    private ContactLoader menuThread;

    public GroupConversationAdapter(Activity activity, IconBar footbar, ListView listView) {
        this.activity = activity;
        this.footbar = footbar;
        this.listView = listView;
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
        selectionHelper.clearSelection();
        notifySelection();
    }

    public void selectAll() {
        ArrayList all = new ArrayList();
        for (int i = 0; i < listView.getCount(); i++) {
            all.add(listView.getItemAtPosition(i));
        }
        selectionHelper.selectFromList(all);
        notifySelection();
    }

    public void unselectAll() {
        selectionHelper.clearSelection();
        notifySelection();
    }

    private void notifySelection() {
        if (selectListener != null) {
            selectListener.onSelectionListChanged(multiSelect ? selectionHelper.getSelectedIds() : null);
        }
    }

    /** Deletes the checked threads after a confirmation. */
    public void deleteSelected() {
        ArrayList ids = selectionHelper.getSelectedIds();
        if (!ids.isEmpty()) {
            showDeleteConfirm(new ConversationBatchConfirm((ConversationActivity) activity, ids));
        }
    }

    /** Asks before a delete; the box also deletes the locked messages. */
    private void showDeleteConfirm(BooleanClickListener listener) {
        CommonUtils.showCheckDialog(activity, activity.getString(R.string.cvsn_delete_confirm),
                activity.getString(R.string.cvsn_delete_locked), listener);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (multiSelect || !(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
            return;
        }
        menuThread = (ContactLoader) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.add(0, MENU_DELETE, 0, R.string.cvsn_delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DELETE) {
            return false;
        }
        showDeleteConfirm(new ConversationDeleteConfirm((ConversationActivity) activity, menuThread));
        return true;
    }
}
