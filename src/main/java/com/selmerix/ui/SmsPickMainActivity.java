/*
 * Tab container for the SMS recipient picker. It only starts for the android.intent.action.PICK
 * action and otherwise throws an Error. It hosts four child selector activities (contacts, groups,
 * call log, favorites), which read the starting selection through getSelectedIdsFromIntent. On
 * onRefresh it unions the checked ids of every created tab, plus phone numbers from the call-log
 * tab, and shows the total on the confirm button. The confirm and cancel buttons share one
 * SmsPickConfirmListener, and the options menu selects or clears everything on the current tab.
 */
package com.selmerix.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmerix.R;

import java.util.TreeSet;

public class SmsPickMainActivity extends BaseTabActivity implements ActionCallback {
    
	private TabHost tabHost;
    private TextView countView;
    private View.OnClickListener buttonClickListener;
    /**
     * The union of contact ids from all tabs, while selectedNumbers holds call-log numbers that
     * have no positive id.
     */
    TreeSet selectedIds;
    TreeSet selectedNumbers;

    public SmsPickMainActivity() {
        buttonClickListener = new SmsPickConfirmListener(this);
        selectedIds = new TreeSet();
        selectedNumbers = new TreeSet();
    }

	private View createTabIndicator(int smsresid){				
		View tabIndicatorView = LayoutInflater.from(this).inflate(R.layout.sms_tab_indicator, null);
		ImageView im = (ImageView)tabIndicatorView.findViewById(R.id.icon);
		im.setImageDrawable(presenter.getSkinResources().getDrawable(smsresid));			
		return tabIndicatorView;		
	}	

    private void updateCount() 
    {
        // Ids and numbers are counted together; e.g. 3 ids and 1 number show "(4)".
        int count = selectedIds.size() + selectedNumbers.size();
        countView.setText((new StringBuilder()).append("(").append(count).append(")").toString());
    }

    final void collectSelection() 
    {
        // Built from scratch on each call, and a tab whose activity has not been created yet is
        // skipped. Because a TreeSet drops duplicates, a contact checked in both the contacts tab
        // and the groups tab counts once.
        selectedIds = new TreeSet();
        selectedNumbers = new TreeSet();
        LocalActivityManager mgr = getLocalActivityManager();
        SmsPickContactActivity contactActivity = (SmsPickContactActivity)mgr.getActivity("contact");
        if(contactActivity != null)
            selectedIds.addAll(contactActivity.createSelectionSet());
        SmsPickGroupActivity groupActivity = (SmsPickGroupActivity)mgr.getActivity("group");
        if(groupActivity != null)
            selectedIds.addAll(groupActivity.createSelectionSet());
        SmsPickFavoriteActivity favActivity = (SmsPickFavoriteActivity)mgr.getActivity("favorite");
        if(favActivity != null)
            selectedIds.addAll(favActivity.createSelectionSet());
        SmsPickLogActivity logActivity = (SmsPickLogActivity)mgr.getActivity("log");
        if(logActivity != null) {
            // Must run first, since it builds the log tab's selectedIds and selectedNumbers that
            // are read next.
            logActivity.updateSelectedSets();
            selectedIds.addAll(logActivity.selectedIds);
            selectedNumbers.addAll(logActivity.selectedNumbers);
        }
    }

    @Override
    public final void onRefresh() 
    {
        collectSelection();
        updateCount();
    }

    public final long[] getSelectedIdsFromIntent() 
    {
        // Returns null when the intent has no "selected_ids" extra.
        return getIntent().getLongArrayExtra("selected_ids");
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override 
	protected void onCreate(Bundle savedState){
		super.onCreate(savedState);
		if(!"android.intent.action.PICK".equals(getIntent().getAction()))
			throw new Error("bad action!");
		
		setContentView(R.layout.sms_pick_tab);
		
		tabHost = getTabHost();
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();

		tabHost.addTab(tabHost.newTabSpec("contact").setIndicator(createTabIndicator(75)).setContent(new Intent(this, SmsPickContactActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("group").setIndicator(createTabIndicator(77)).setContent(new Intent(this, SmsPickGroupActivity.class)));		
		tabHost.addTab(tabHost.newTabSpec("log").setIndicator(createTabIndicator(78)).setContent(new Intent(this, SmsPickLogActivity.class)));		
		tabHost.addTab(tabHost.newTabSpec("favorite").setIndicator(createTabIndicator(76)).setContent(new Intent(this, SmsPickFavoriteActivity.class)));
		
		// Selecting each tab starts its activity, so all four exist for collectSelection and the
		// menu; the picker ends on the contacts tab.
		tabHost.setCurrentTab(3);
        tabHost.setCurrentTab(2);
        tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
		
		findViewById(R.id.fb_ok).setOnClickListener(buttonClickListener);
		findViewById(R.id.fb_cancel).setOnClickListener(buttonClickListener);
        countView = (TextView)findViewById(R.id.fb_ok_text);
        // Shows the sizes of the sets as they stand once the tabs have started.
        updateCount();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sms_pick_contact_menu, menu);
        return true;
    }    
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        LocalActivityManager mgr = getLocalActivityManager();
        // Every tab's activity extends SimpleSelectorActivity, so the cast holds for whichever tab
        // is current.
        SimpleSelectorActivity currentActivity = (SimpleSelectorActivity)mgr.getActivity(tabHost.getCurrentTabTag());
        if(item.getItemId() == R.id.menu_mark_selectall)
            currentActivity.selectAll();
        else
        if(item.getItemId() == R.id.menu_mark_unselectall)
            currentActivity.deselectAll();
        // Returns true for any item, including ones that match neither menu entry.
        return true;
    }

	@Override
	public void onResume() {
		super.onResume();
	}
}
