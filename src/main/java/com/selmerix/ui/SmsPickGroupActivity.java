/*
 * Groups tab of the SMS picker. It lists each group that has members, showing the members under a
 * group only while that group is expanded. The lists groups, groupExpanded and groupContacts are
 * indexed per group. The lists rows and checkedStates hold a header entry followed by every
 * member, and getRowPosition translates a visible position into that flat index. A header counts
 * as checked only when all its members are, toggling a header sets all its members to match, and
 * updateGroupCounts restores this after every change while rewriting the header labels. A checked
 * header contributes its members' ids to the selection set.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.Contact;
import com.selmerix.data.FlaggedContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Groups tab. checkedStates and rows hold one entry per group followed by one per member, whatever
 * the expanded state; items hold only visible rows.
 */
public class SmsPickGroupActivity extends SimpleSelectorActivity {
    /**
     * One entry per group with at least one member, in repository order; index k also selects the
     * group's entries in groupExpanded and groupContacts.
     */
    ArrayList groups;
    private ArrayList groupContacts;
    /**
     * The header object followed by the member contacts of each group, matching checkedStates
     * index for index.
     */
    ArrayList rows;
    ArrayList groupExpanded;

    public SmsPickGroupActivity() {
        groups = new ArrayList();
        groupContacts = new ArrayList();
        rows = new ArrayList();
        groupExpanded = new ArrayList();
    }

    // Shows or hides the members of the group with the given id and keeps the list at the given row.
    static void toggleGroupExpanded(SmsPickGroupActivity activity, int position, long groupId)
    {
        // Every group with this id is flipped, not just the first.
        for(int k = 0; k < activity.groups.size(); k++)
            if(groupId == ((FlaggedContact)activity.groups.get(k)).getId())
                activity.groupExpanded.set(k, Boolean.valueOf(!((Boolean)activity.groupExpanded.get(k)).booleanValue()));

        // Rows and items are rebuilt so the members that are newly shown or hidden appear before
        // the list is moved back to position.
        activity.rebuildRows();
        activity.listView.setSelection(position);
    }

    static boolean isGroupExpanded(SmsPickGroupActivity activity, long groupId)
    {
        // An unknown id or a collapsed group gives false.
        for(int k = 0; k < activity.groups.size(); k++)
            if(((FlaggedContact)activity.groups.get(k)).getId() == groupId
                    && ((Boolean)activity.groupExpanded.get(k)).booleanValue())
                return true;

        return false;
    }

	@Override
	public final void onDataChanged(ContactRepository source, DataEvent e){		
	}

	@Override
	protected final void loadSampleItems() {
        groups.clear();
        groupContacts.clear();
        rows.clear();
        groupExpanded.clear();
        List list = repository.getGroups(false);
        Iterator iterator = list.iterator();
        do
        {
            if(iterator.hasNext())
            {
                FlaggedContact group = (FlaggedContact)iterator.next();
                List membersList = repository.getGroupMembers(group.getId());
                // Groups without members get no header, no state entries and no row.
                if(membersList.size() > 0)
                {
                    groups.add(group);
                    groupExpanded.add(Boolean.valueOf(false));
                    groupContacts.add(membersList);
                    // One false for the header, then one per member, giving the same flat layout
                    // that rows gets in rebuildRows.
                    checkedStates.add(Boolean.valueOf(false));
                    Iterator iterator1 = membersList.iterator();
                    while(iterator1.hasNext()) 
                    {
                        iterator1.next();
                        checkedStates.add(Boolean.valueOf(false));
                    }
                }
                continue;
            }
            // The loop only exits here, once all groups are read, so rows and items are built
            // once.
            rebuildRows();
            break;
        } while(true);
	}

    final void rebuildRows() 
    {
        rows.clear();
        items.clear();
        
        for(int i=0;i < groups.size(); i++)
        {
        	FlaggedContact group = (FlaggedContact)groups.get(i);
        	rows.add(group);
        	List list = (List)groupContacts.get(i);
        	int size = list.size();
        	// Provisional label "name (size)", which updateGroupCounts overwrites with the checked
        	// count at the end of the rebuild.
        	items.add((new StringBuilder()).append(group.getName()).append(" (").append(size).append(")").toString());
        	// Members always go into rows even when collapsed, keeping rows aligned with
        	// checkedStates.
        	rows.addAll(list);
        	if(((Boolean)groupExpanded.get(i)).booleanValue())
        	{
        		for(int k = 0; k < size; k++)
        		{
        			Contact contact = (Contact)list.get(k);
        			// Four leading spaces indent a member under its header.
        			items.add((new StringBuilder())
        					.append("    ").
        					append(contact.getDisplayName())
        					.toString());
        		}

        	}
        }

        // Must run after items is filled, because it rewrites header labels by their visible
        // position.
        updateGroupCounts();
        adapter.setItems(items);
    }

	private void updateGroupCounts(){
        // labelPosition walks header positions in items, and checkState walks header positions in
        // checkedStates. Example: group A has 3 members and is collapsed, group B has 2 and is
        // expanded. A is label 0 and state 0; B is label 1 and state 4, with its members at states
        // 5 and 6.
        int labelPosition = 0;
        int groupPosition = 0;
        int checkState = 0;
        for(; groupPosition < groups.size(); groupPosition++)
        {
            FlaggedContact group = (FlaggedContact)groups.get(groupPosition);
            List list = (List)groupContacts.get(groupPosition);
            int checkCount = 0;
            for(int j = 0; j < list.size(); j++)
                if(((Boolean)checkedStates.get(checkState + 1 + j)).booleanValue())
                    checkCount++;

            // The label becomes "name (checked/total)", e.g. "B (1/2)".
            items.set(labelPosition, (new StringBuilder()).append(group.getName()).append(" (").append(checkCount).append("/").append(list.size()).append(")").toString());
            // A header is true only when every member is checked, so "B (1/2)" leaves B unchecked.
            checkedStates.set(checkState, Boolean.valueOf(checkCount == list.size()));
            checkState += 1 + list.size();
            labelPosition += (((Boolean)groupExpanded.get(groupPosition)).booleanValue() ? 1 + list.size() : 1);
        }
	}

    /**
     * Maps a visible list position to an index in rows/checkedStates. E.g. groups of 3 (collapsed)
     * and 2 (expanded): position 2 is the second group's first member, row 5.
     */
    final int getRowPosition(int position) 
    {
        int listPosition = position;
        int rowPosition = 0;
        // The loop ends once listPosition reaches 0, meaning the position landed on a header,
        // whose row is returned. With the groups above, position 1 skips A's header and A's 3
        // collapsed members and returns row 4, which is B's header.
        for(int groupPosition = 0; groupPosition < groups.size() && listPosition != 0; groupPosition++)
        {
            listPosition--;
            rowPosition++;
            int groupCount = ((List)groupContacts.get(groupPosition)).size();
            if(((Boolean)groupExpanded.get(groupPosition)).booleanValue())
            {
                if(listPosition < groupCount)
                    return rowPosition + listPosition;
                listPosition -= groupCount;
            }
            rowPosition += groupCount;
        }
        return rowPosition;
    }

    protected final void toggleItem(int position) 
    {
        int rowPosition = getRowPosition(position);
        // flag is the old state; the row gets its negation.
        boolean flag = ((Boolean)checkedStates.get(rowPosition)).booleanValue();
        checkedStates.set(rowPosition, Boolean.valueOf(!flag));
        Contact contact = (Contact)rows.get(rowPosition);
        int listPosition = position;
        int i = 0;
        // find the group that the list position belongs to, -1 if none
        while(true) 
        {
            if(i >= groups.size())
            {
                i = -1;
                break;
            }
            // Reaching 0 means the position is group i's header; the check on expanded members
            // below breaks when the position is one of group i's members.
            if(listPosition == 0)
                break;
            listPosition--;
            int groupCount = ((List)groupContacts.get(i)).size();
            if(((Boolean)groupExpanded.get(i)).booleanValue())
            {
                if(listPosition < groupCount)
                    break;
                listPosition -= groupCount;
            }
            i++;
        }
        if(i != -1) 
        {
            // The members are changed only when the toggled row is a header, that is, a
            // FlaggedContact.
            boolean flag2 = contact instanceof FlaggedContact;
            FlaggedContact group = (FlaggedContact)groups.get(i);
            long id = group.getId();
            int k;
            // k is the group's header index in rows, found by the group's own row (a member's
            // contact id may equal the group id).
            for(k = 0; k < rows.size() && 
            	rows.get(k) != group; k++);
            if(k >= rows.size())
                k = -1;
            if(flag2) 
            {
                List list = (List)groupContacts.get(i);
                for(int j = 0; j < list.size(); j++)
                    checkedStates.set(k + j + 1, Boolean.valueOf(!flag));

            }
        }
        // Recomputes the headers, so checking the last unchecked member of a group also checks its
        // header.
        updateGroupCounts();
        adapter.notifyDataSetChanged();
        // actionCallback is notified only after the states and the adapter are up to date.
        actionCallback.onRefresh();
    }

	@Override
	protected final void initCheckedStates() {
		super.initCheckedStates();		
		long[] selectedIds = ((SmsPickMainActivity) getParent())
				.getSelectedIdsFromIntent();
		// Matches headers as well as members, and a contact that belongs to two groups is checked
		// in both. Header matches are then overwritten by updateGroupCounts from their members.
		for (int i = 0; i < rows.size(); ++i) {
			for (int j = 0; j < selectedIds.length; ++j) {
				if (((Contact) rows.get(i)).getId() == selectedIds[j]) {
					checkedStates.set(i, true);
					break;
				}
			}
		}
		updateGroupCounts();
	}

	@Override
	protected final void setupList() {
		this.listView = this.findListView();
		// Replaces the base list setup with its own SmsPickGroupAdapter and row layout, with a
		// cache color hint of 0 and no dividers.
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		adapter = new SmsPickGroupAdapter(this, this,
				R.layout.sms_pick_group_entry, items);
		listView.setAdapter(adapter);
	}

	@Override
	public final TreeSet createSelectionSet() {
		TreeSet set = new TreeSet();
		for (int i = 0; i < rows.size(); ++i) {
			Contact c = (Contact) rows.get(i);
			if (((Boolean) checkedStates.get(i)).booleanValue()) {
				// A checked header adds its members fetched again from the repository; the TreeSet
				// drops ids that checked members also add on their own.
				if (c instanceof FlaggedContact) {
					Iterator iter = repository.getGroupMembers(c.getId())
							.iterator();
					while (iter.hasNext()) {
						c = (Contact) iter.next();
						set.add(c.getId());
					}
				} else {
					set.add(c.getId());
				}
			}
		}
		return set;
	}

	@Override 
	protected void onCreate(Bundle savedState){
		super.onCreate(savedState);		
		// Adds a bottom border image, as the other picker tabs do.
		ViewGroup rowParent = (ViewGroup)getWindow().getDecorView();
		ImageView dummyRow = new ImageView(this);
		dummyRow.setBackgroundDrawable(presenter.getSkinResources().getDrawable(107));				
		FrameLayout.LayoutParams images = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		images.gravity = Gravity.BOTTOM;
		rowParent.addView(dummyRow,images);
	}

}
