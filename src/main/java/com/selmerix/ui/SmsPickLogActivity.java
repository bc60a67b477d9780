/*
 * Call-log tab of the SMS picker. It lists the repository's call-log groups by resolved name,
 * dropping those that resolve to "-1". It checks entries whose phone matches a number in the
 * parent intent's "selected_nums" extra. For the parent, updateSelectedSets splits the checked
 * entries into the selectedIds and selectedNumbers sets: a positive getTimestamp value counts as a
 * contact id, and any other value routes the entry's phone number.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.ContactGroup;

import java.util.ArrayList;
import java.util.TreeSet;

public class SmsPickLogActivity extends SimpleSelectorActivity {
    private ArrayList logs;
    /**
     * Rebuilt on each updateSelectedSets call and read by SmsPickMainActivity right after that
     * call.
     */
    public TreeSet selectedIds;
    public TreeSet selectedNumbers;

    public SmsPickLogActivity() {
        logs = new ArrayList();
    }
	@Override
	public final void onDataChanged(ContactRepository source, DataEvent e){		
	}

	@Override
	protected final void loadSampleItems() {
        // Copied into a new ArrayList, so the removals below change only logs.
        logs = new ArrayList(repository.getCallLogs(false).getGroups());
        items.clear();
        for(java.util.Iterator iterator = logs.iterator(); iterator.hasNext();)
        {
            ContactGroup group = (ContactGroup)iterator.next();
            // The name is resolved from the contact looked up by the entry's getTimestamp value.
            String name = group.resolveName(repository.getContact(group.getTimestamp()));
            // Entries resolving to the name "-1" (a hidden caller) get no row and leave logs too,
            // so that items and logs share indexes.
            if(name != null && name.equals("-1"))
            {
                iterator.remove();
                continue;
            }
            items.add(name);
        }

        adapter.setItems(items);
	}

	@Override
	protected final void initCheckedStates(){
        super.initCheckedStates();
        long selectedIds[] = ((SmsPickMainActivity)getParent()).getSelectedIdsFromIntent();
        String selectedNums[] = ((SmsPickMainActivity)getParent()).getIntent().getStringArrayExtra("selected_nums");
        for(int i = 0; i < items.size(); i++)
        {
            boolean checked = false;
            // With no "selected_nums" extra, selectedNums is null and every entry stays unchecked.
            // PhoneNumberUtils.compare matches numbers that differ only in formatting.
            for(int k = 0; selectedNums != null && k < selectedNums.length && !checked; k++)
                if(PhoneNumberUtils.compare(((ContactGroup)logs.get(i)).getPhone(), selectedNums[k]))
                    checked = true;

            checkedStates.set(i, Boolean.valueOf(checked));
        }

	}

	@Override
	public final TreeSet createSelectionSet() {
        TreeSet set = new TreeSet();
        for(int i = 0; i < checkedStates.size(); i++)
            if(((Boolean)checkedStates.get(i)).booleanValue())
                set.add(Long.valueOf(((ContactGroup)logs.get(i)).getTimestamp()));

        return set;
	}	
	
    public final void updateSelectedSets() 
    {
        selectedIds = new TreeSet();
        selectedNumbers = new TreeSet();
        for(int i = 0; i < checkedStates.size(); i++)
        {
            if(!((Boolean)checkedStates.get(i)).booleanValue())
                continue;
            long id = ((ContactGroup)logs.get(i)).getTimestamp();
            // Example: a value of 0 puts the entry's phone into selectedNumbers, while a value of
            // 42 puts 42 into selectedIds.
            if(id > 0L)
                selectedIds.add(Long.valueOf(id));
            else
                selectedNumbers.add(((ContactGroup)logs.get(i)).getPhone());
        }

    }

	@Override 
	protected void onCreate(Bundle savedState){
		super.onCreate(savedState);
		ViewGroup rowParent = (ViewGroup)getWindow().getDecorView();
		ImageView dummyRow = new ImageView(this);
		dummyRow.setBackgroundDrawable(presenter.getSkinResources().getDrawable(107));				
		FrameLayout.LayoutParams images = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		images.gravity = Gravity.BOTTOM;
		rowParent.addView(dummyRow,images);
	}

}
