/*
 * Lists the current members of one group for multi-selection and returns the chosen members' CIDs.
 * loadMembers keeps only members not marked removed, builds a display label for each in the same
 * order, and hands the list to the adapter. checkedStates, kept by the base class, is read by
 * position against that list. The selection bar count is updated on every selection change. OK
 * returns the ids under the extra selection, and Cancel returns nothing.
 */
package com.selmerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.core.AccountManager;
import com.selmerix.core.ContactChangeEvent;
import com.selmerix.util.GroupUtils;
import com.selmerix.ui.BaseListAdapter;
import com.selmerix.view.SelectionBar;
import com.selmerix.yms.ExchangeManager;
import com.selmerix.yms.model.YmsGroup;
import com.selmerix.yms.model.YmsGroupMember;

import java.util.ArrayList;
import java.util.List;

public class YmsPickGroupMemberAcitvity extends SimpleSelectorActivity implements View.OnClickListener, ContactChangeListener
{
    private YmsGroup              group;
    /**
     * Parallel to labels and to checkedStates: position i in each refers to the same member.
     */
    private List<YmsGroupMember>  members         = new ArrayList<YmsGroupMember>();
    private SelectionBar          selectionBar;
    private MemberUpdateReceiver  updateReceiver  = new MemberUpdateReceiver(this);
    int                           groupId;

    @Override
    protected final void setupList()
    {
        listView = obtainListView();
        listView.setCacheColorHint(0);
        listView.setItemsCanFocus(true);
        adapter = new MemberAdapter(this, this, R.layout.simple_select_list_entry, members);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Read before super.onCreate so the id is already set if the base creation path calls
        // initContent and loadMembers.
        groupId = getIntent().getIntExtra("yms_group_id", -1);
        super.onCreate(savedInstanceState);
        addContactChangeListener(this);
    }

    protected void onResume()
    {
        super.onResume();
        registerReceiver(updateReceiver, new IntentFilter("com.selmerix.group.update"));
    }

    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(updateReceiver);
    }

    /**
     * Contact changes trigger no reload here.
     */
    @Override
    public final void onContactsChanged(AccountManager liveEngine, ContactChangeEvent changeEvent)
    {
    }

    @Override
    protected final void initContent()
    {
        selectionBar = SelectionBar.create(this, this);
        selectionBar.attachTo((ViewGroup) findViewById(R.id.root_layout));
        selectionBar.setSelectedCount(getSelectedIds().size());
        loadMembers();
    }

    @Override
    protected final void setupTitle()
    {
        ((TextView) findViewById(R.id.title)).setText(R.string.menu_yms_group_kick_member);
    }

    @Override
    protected final void refreshViews()
    {
        super.refreshViews();
    }

    /**
     * Walks checkedStates by position and collects the CID of each checked member. For states
     * false, true, true it returns the CIDs of members 1 and 2. It relies on checkedStates being
     * no longer than members.
     */
    private ArrayList<String> getSelectedIds()
    {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < checkedStates.size(); i++)
            if ((Boolean) checkedStates.get(i))
                ids.add(members.get(i).getCid());
        return ids;
    }

    final void loadMembers()
    {
        group = ExchangeManager.getGroup(groupId);
        ArrayList<YmsGroupMember> members_ = group.queryMembers(this, false);
        members.clear();
        // Both lists are cleared together so labels stays aligned with members.
        labels.clear();

        for (YmsGroupMember mem : members_)
        {
            if (!mem.isRemoved())
            {
                members.add(mem);
                labels.add(getDisplayName(mem));
            }
        }
        ((BaseListAdapter) adapter).setItems(members);

        // The group name is wrapped in double quotes before it is placed in the header format.
        setHeaderText(String.format(getString(R.string.yms_group_member), "\"" + group.getName() + "\""));
    }

    /**
     * Uses the alias plus the number when an alias exists. Without an alias or a linked contact,
     * it uses the formatted number alone; otherwise it uses the contact name plus the number. Both
     * combined forms use the raw number.
     */
    static String getDisplayName(YmsGroupMember mem){
        String name;
        boolean hasAlias = !TextUtils.isEmpty(mem.getAlias());
        if (hasAlias)
            name = mem.getAlias() + " " + mem.getNumber();
        else if (mem.getContact() == null)
            name = GroupUtils.formatNumber(mem.getNumber());
        else
            name = mem.getContact().getName() + " " + mem.getNumber();
        return name;
    }

    @Override
    public final void onSelectionChanged()
    {
        selectionBar.updateSelectedCount(getSelectedIds().size());
    }

    @Override
    public void onClick(View v)
    {
        // OK returns the CIDs under selection; Cancel returns RESULT_CANCELED with no data.
        if (v.getId() == R.id.fb_ok)
        {
            Intent intent = new Intent();
            intent.putExtra("selection", getSelectedIds());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.fb_cancel)
        {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        }
    }

}
