/*
 * Favorites tab of the SMS picker. It loads every contact that the repository's getAllContacts
 * returns, sorts them, lists their names, checks those whose ids the parent received, and reports
 * the checked contact ids as a sorted set. Its window gains only a bottom border row, with no
 * ruler or overlay.
 */
package com.selmerix.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.Contact;
import com.selmerix.util.ContactFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Favorites tab; items and checkedStates are index-aligned with favorites.
 */
public class SmsPickFavoriteActivity extends SimpleSelectorActivity {
    private List favorites;

    public SmsPickFavoriteActivity() {
        favorites = new ArrayList();
    }

	@Override
	public final void onDataChanged(ContactRepository source, DataEvent e){		
	}


	@Override
	protected final void loadSampleItems() {
        // Replaces the list each load rather than appending, so repeated loads stay aligned with
        // items.
        favorites = repository.getAllContacts();
        ContactFilter.sortContacts(favorites, 1);
        items.clear();
        // The loop's update clause adds each name after the body has read that contact, so names
        // follow the sorted favorites order.
        Contact contact;
        for(Iterator iterator = favorites.iterator(); iterator.hasNext(); items.add(contact.getName()))
            contact = (Contact)iterator.next();

        adapter.setItems(items);
	}

	@Override
	protected final void initCheckedStates(){
        super.initCheckedStates();
        long selectedIds[] = ((SmsPickMainActivity)getParent()).getSelectedIdsFromIntent();
        for(int i = 0; i < items.size(); i++)
        {
            boolean checked = false;
            // Stops at the first matching id; contacts with no match stay false.
            for(int j = 0; j < selectedIds.length && !checked; j++)
                if(((Contact)favorites.get(i)).getId() == selectedIds[j])
                    checked = true;

            checkedStates.set(i, Boolean.valueOf(checked));
        }

	}

	@Override
	public final TreeSet createSelectionSet() {
        // The TreeSet orders the ids and drops duplicates.
        TreeSet set = new TreeSet();
        for(int i = 0; i < checkedStates.size(); i++)
            if(((Boolean)checkedStates.get(i)).booleanValue())
                set.add(Long.valueOf(((Contact)favorites.get(i)).getId()));

        return set;
	}		

	@Override 
	protected void onCreate(Bundle savedState){
		super.onCreate(savedState);
		// Adds a full-width image with a skin drawable at the bottom of the decor view, serving as
		// a border.
		ViewGroup rowParent = (ViewGroup)getWindow().getDecorView();
		ImageView dummyRow = new ImageView(this);
		dummyRow.setBackgroundDrawable(presenter.getSkinResources().getDrawable(107));				
		FrameLayout.LayoutParams images = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		images.gravity = Gravity.BOTTOM;
		rowParent.addView(dummyRow,images);		
	}

}
