/*
 * Lets the user pick SMS recipients from four child activities (contact, group, log and favorite)
 * hosted as tabs in a TabHost. onSelectionChanged, the PickSelectionListener callback, rebuilds
 * the whole selection from scratch. It looks up every child by its tab tag and merges ids, plus
 * the log tab's numbers, into sorted, duplicate-free TreeSets. The combined size of both sets is
 * shown next to the OK button, and any launch action other than ACTION_PICK is refused.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import com.selmerix.ui.BaseTabActivity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.ui.page.FavoritePickView;
import com.selmerix.ui.page.GroupPickView;
import com.selmerix.ui.page.LogPickView;
import com.selmerix.ui.page.PickSelectionListener;
import com.selmerix.ui.page.SelectableListView;

import java.util.TreeSet;

public class SmsPickMainActivity  extends BaseTabActivity implements PickSelectionListener {
   
        /**
         * Ids passed in the launching intent's selected_ids extra; this is null when the extra is
         * absent.
         */
        public final long[] getSelectedIds()
        {
            return  getIntent().getLongArrayExtra("selected_ids");
        }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        
        // Any action other than ACTION_PICK aborts creation by throwing an Error.
        if (!Intent.ACTION_PICK.equals(intent.getAction()))
        {
             throw new Error("bad action!");
        }
       

	setContentView(R.layout.sms_pick_tab);
	tabHost = getTabHost();
	tabHost.setCurrentTab(0);
	tabHost.clearAllTabs();

	// The tags contact, group, log and favorite are the keys that collectSelections and
	// onOptionsItemSelected use to fetch each child activity, so they must stay in step with those
	// lookups.
	tabHost.addTab(tabHost
		.newTabSpec("contact")
		.setIndicator(createTabIndicator(113))
		.setContent(new Intent(this, SmsPickContactActivity.class)));
	
	tabHost
		.addTab(tabHost
			.newTabSpec("group")
			.setIndicator(createTabIndicator(115))
			.setContent(new Intent(this, SmsPickGroupActivity.class)));
	

	tabHost.addTab(tabHost.newTabSpec("log")
		.setIndicator(createTabIndicator(116))
		.setContent(new Intent(this, SmsPickLogActivity.class)));
	
	tabHost.addTab(tabHost
		.newTabSpec("favorite")
		.setIndicator(createTabIndicator(114))
		.setContent(new Intent(this, SmsPickFavoriteActivity.class)));
	
	// visit each tab once so that every pick activity gets created
	tabHost.setCurrentTab(3);
	tabHost.setCurrentTab(2);
	tabHost.setCurrentTab(1);
	// Ending on tab 0 leaves the contact tab showing.
	tabHost.setCurrentTab(0);
	
        // buttonClickListener is set by a field initializer, so it already exists when these
        // listeners are bound.
        findViewById(R.id.fb_ok).setOnClickListener(buttonClickListener);
        findViewById(R.id.fb_cancel).setOnClickListener(buttonClickListener);
        
        selectedCountText = (TextView)findViewById(R.id.fb_ok_text);
        // Shows (0) at start because both sets are still empty.
        updateSelectedCount();
    }
    
    
    
    @Override
    public void onResume() {
        
        super.onResume();
    }
    
    
    private View createTabIndicator(int index)
    {
	 // Inflates a separate indicator layout for each tab and sets its icon from ThemeManager by
	 // the drawable index passed in.
	 View tabIndicator =
	            LayoutInflater.from(this).inflate(R.layout.sms_tab_indicator, null);
	        final ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
	        icon.setImageDrawable(ThemeManager.getInstance().getDrawable(index));
	 return tabIndicator;
    }
    
   
    
    private TabHost tabHost;
    /**
     * Raw TreeSets of ids and of phone numbers, so an id returned by two tabs is counted once.
     */
    TreeSet selectedIds = new TreeSet();
    TreeSet selectedNumbers = new TreeSet();
    private TextView selectedCountText;
    
    private void updateSelectedCount()
    {
          // Ids and numbers are counted separately; for example, 3 ids and 2 numbers show (5).
          int nSelected = selectedNumbers.size() + selectedIds.size();
          selectedCountText.setText("("+nSelected+")");
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sms_pick_contact_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The child of every tab must be a BaseActivity whose content page is a SelectableListView.
       // The menu acts only on the visible tab.
       SelectableListView cpv = (SelectableListView) ((BaseActivity)this.getLocalActivityManager().getActivity(tabHost.getCurrentTabTag())).getContentPage();
	if (item.getItemId() == R.id.menu_mark_selectall) {
	    cpv.selectAll();
	} else if (item.getItemId() == R.id.menu_mark_unselectall) {
	    cpv.unselectAll();
	} 
        // Reports every item as handled, including unknown ones.
        return true;
    }

    
    
    private View.OnClickListener buttonClickListener = new PickButtonClickListener(this);

    @Override
    public final void onSelectionChanged() {
	
	//update the selected counts
	collectSelections();
	updateSelectedCount();
    }

    final void collectSelections()
    {
        // New sets are built on each call, so items unselected in a child drop out of the totals.
        selectedIds = new TreeSet();
        selectedNumbers = new TreeSet();
        
        LocalActivityManager lam = this.getLocalActivityManager();
        
        SmsPickContactActivity cpa = ((SmsPickContactActivity)lam.getActivity("contact"));
        // A child that has not been created yet is skipped.
        if (cpa != null)
        {
            selectedIds.addAll(cpa.contactPicker.getSelectedIds());
        }
        
        
        SmsPickGroupActivity spga = ((SmsPickGroupActivity)lam.getActivity("group"));
        if (spga != null)
        {
            GroupPickView gpv = spga.groupPicker;
            selectedIds.addAll(gpv.getSelectedIds());
        }
        
        
        SmsPickFavoriteActivity spga2 = ((SmsPickFavoriteActivity)lam.getActivity("favorite"));
        if (spga2 != null)
        {
            FavoritePickView gpv = spga2.favoritePicker;
            selectedIds.addAll(gpv.getSelectedIds());
        }
        
        SmsPickLogActivity spla = ((SmsPickLogActivity)lam.getActivity("log"));
        if (spla != null)
        {
            // The log view refreshes its selection before its selectedIds and selectedNumbers
            // fields are read. It is the only tab that contributes numbers.
            LogPickView lpv = (LogPickView)spla.getContentPage();
            lpv.refreshSelection();
            selectedIds.addAll(lpv.selectedIds);
            selectedNumbers.addAll(lpv.selectedNumbers);
        }
    }
}
