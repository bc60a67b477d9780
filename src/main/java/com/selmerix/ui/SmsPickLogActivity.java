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

/**
 * Recent-log tab; rows index into logs, where getTimestamp is used as a contact id and getPhone as
 * the number.
 */
public class SmsPickLogActivity extends SimpleSelectorActivity {
    private ArrayList logs;
    public TreeSet selectedIds;
    public TreeSet selectedNumbers;

    public SmsPickLogActivity() {
        logs = new ArrayList();
    }
	@Override
	public final void onSelectionChanged (ContactRepository source, DataEvent e){		
	}

	@Override
	protected final void loadItems() {
        logs = repository.getLogGroups(false).getItems();
        labels.clear();
        for(java.util.Iterator iterator = logs.iterator(); iterator.hasNext();)
        {
            ContactGroup group = (ContactGroup)iterator.next();
            String name = group.resolveName(repository.findContact(group.getTimestamp()));
            // Entries resolving to the name "-1" get no label, after which labels no longer share
            // indexes with logs.
            if(name != null && name.equals("-1"))
                continue;
            labels.add(name);
        }

        adapter.setItems(labels);
	}

	@Override
	protected final void restoreCheckedState(){
        super.restoreCheckedState();
        long selectedIds[] = ((SmsPickMainActivity)getParent()).getSelectedIdsFromIntent();
        // Log rows are matched by phone number from the "selected_nums" extra; selected ids are
        // read but not used here.
        String selectedNums[] = ((SmsPickMainActivity)getParent()).getIntent().getStringArrayExtra("selected_nums");
        for(int i = 0; i < labels.size(); i++)
        {
            boolean checked = false;
            // A missing "selected_nums" extra leaves every row unchecked.
            for(int k = 0; selectedNums != null && k < selectedNums.length && !checked; k++)
                if(PhoneNumberUtils.compare(((ContactGroup)logs.get(i)).getPhone(), selectedNums[k]))
                    checked = true;

            checkStates.set(i, Boolean.valueOf(checked));
        }

	}

	@Override
	public final TreeSet getSelectedIds() {
        TreeSet set = new TreeSet();
        for(int i = 0; i < checkStates.size(); i++)
            if(((Boolean)checkStates.get(i)).booleanValue())
                set.add(Long.valueOf(((ContactGroup)logs.get(i)).getTimestamp()));

        return set;
	}	
	
    /**
     * Splits checked entries: a positive id is recorded as a contact id, zero or negative as a raw
     * phone number.
     */
    public final void updateSelectedSets() 
    {
        selectedIds = new TreeSet();
        selectedNumbers = new TreeSet();
        for(int i = 0; i < checkStates.size(); i++)
        {
            if(!((Boolean)checkStates.get(i)).booleanValue())
                continue;
            long id = ((ContactGroup)logs.get(i)).getTimestamp();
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
		dummyRow.setBackgroundDrawable(presenter.getSkin().getDrawable(107));				
		FrameLayout.LayoutParams images = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		images.gravity = Gravity.BOTTOM;
		rowParent.addView(dummyRow,images);
	}

}
