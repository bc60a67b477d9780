/*
 * Searches SMS messages as the user types in the search bar and shows the matches in a list whose
 * footer gives the match count or offers more results. onQueryChanged shows recentMessages for an
 * empty query and otherwise calls search. search queries SmsEngine, swaps the engine's result list
 * into the adapter and rebuilds the footer. The first resume opens the search bar and posts a
 * delayed message to SearchDelayHandler. The message a context menu opens on is kept in
 * selectedSms so onContextItemSelected can forward, copy, call, star or delete it.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.SmsBaseActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.SmsMessage;
import com.selmerix.engine.ContactChangeEvent;
import com.selmerix.engine.SmsEngine;
import com.selmerix.helper.ActivityThemeHelper;
import com.selmerix.helper.CallHelper;
import com.selmerix.helper.CallType;
import com.selmerix.helper.NotifyIconUtil;
import com.selmerix.ui.view.SearchBarListener;
import com.selmerix.view.SystemSearchBar;
import com.selmerix.util.DialogUtils;

import java.util.ArrayList;

public class SearchSmsActivity extends SmsBaseActivity
    implements AbsListView.OnScrollListener, SearchBarListener {
    private static final int CMENU_DELETE = 0;
    private static final int CMENU_SMS_STAR = 1;
    private static final int CMENU_SMS_UNSTAR = 2;
    private static final int CMENU_FORWARD = 3;
    private static final int CMENU_CALL = 4;
    private static final int CMENU_SMS_COPY = 5;

    /** 搜索栏 */
    SystemSearchBar searchBar;

    SmsListAdapter smsAdapter;

    View footerView;

    /**
     * Each search replaces this with the engine's result list. Its size before a search marks
     * where the new rows begin when more results are loaded.
     */
    ArrayList results;

    /**
     * Starts empty and is what the adapter shows when the query is empty.
     */
    private ArrayList recentMessages;

    SmsEngine smsEngine;

    private SmsMessage selectedSms;

    /**
     * Counts resumes so the search bar is opened, and the delayed message posted, only on the
     * first one.
     */
    private int resumeCount = 0;

    String lastQuery = null;

    private ListView listView;

    View.OnClickListener footerClickListener = new SearchClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityThemeHelper.applyThemeNoActionBar(this);
        setContentView(R.layout.sms_search);
        // Inflated once and reused; search removes it and adds it back each time.
        footerView = LayoutInflater.from(this).inflate(R.layout.contact_footer_view, null);
        smsEngine = SmsEngine.getInstance(this);

        searchBar = (SystemSearchBar)findViewById(R.id.sms_search_bar);
        searchBar.setListener(this);

        listView = (ListView)findViewById(R.id.list);
        listView.setCacheColorHint(Color.TRANSPARENT);

        results = new ArrayList();
        recentMessages = new ArrayList();
        smsAdapter = new SmsListAdapter(this, this, R.layout.fav_sms_entry, recentMessages, getPhotoLoader());
        listView.setAdapter(smsAdapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onDestroy() {
        smsEngine.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumeCount++;
        if (resumeCount == 1) {
            searchBar.showSearch();
            // Posts an empty message with what 0 on the current thread's looper, delayed by 200
            // ms.
            Handler delayHandler = new SearchDelayHandler(this, Looper.myLooper());
            delayHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each row's content view carries its SmsMessage as a tag. The menu reads the message from
        // there and keeps it for onContextItemSelected.
        TextView tv = (TextView)v.findViewById(R.id.content);
        this.selectedSms = (SmsMessage)tv.getTag();

        final SmsMessage sms = this.selectedSms;

        menu.setHeaderTitle(R.string.cmenu_cvsn_title);
        menu.add(0, CMENU_FORWARD, 0, R.string.cmenu_cvsn_forward);
        menu.add(0, CMENU_SMS_COPY, 0, R.string.cmenu_sms_copy);
        menu.add(0, CMENU_CALL, 0, R.string.cmenu_cvsn_call);
        // Only one of star and unstar is offered, chosen by the message's current flag.
        if (sms.isStarred())
        {
            menu.add(0, CMENU_SMS_UNSTAR, 0, R.string.cmenu_sms_unstar);
        }
        else
        {
            menu.add(0, CMENU_SMS_STAR, 0, R.string.cmenu_sms_star);
        }
        menu.add(0, CMENU_DELETE, 0, R.string.cmenu_cl_del);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        SmsMessage sms = this.selectedSms;
        int id = item.getItemId();
        switch (id)
        {
        case CMENU_FORWARD:
            NotifyIconUtil.share(this, "", sms.getBody());
            break;
        case CMENU_SMS_STAR:
        case CMENU_SMS_UNSTAR:
            // Both star items share this call; the boolean is true only for CMENU_SMS_STAR, and
            // handler is passed along with the message id.
            smsEngine.setStarred(handler, 4, sms.getId(), id == CMENU_SMS_STAR);
            break;
        case CMENU_DELETE:
            DialogUtils.showConfirm(this,
                    R.string.cmenu_delete_prpt,
                    new DeleteConfirmListener(this, sms));
            // Delete returns true at once, and the deletion itself waits for the confirm dialog.
            return true;
        case CMENU_SMS_COPY:
            ActivityThemeHelper.copyToClipboard(this, sms.getBody());
            DialogUtils.showMessage(this, R.string.copy_text_to_clipboard);
            break;
        case CMENU_CALL:
            CallHelper.call(this, sms.getAddress(), CallType.DCDS_NULL);
            break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * This is a field initializer, so the handler exists before any lifecycle method runs even
     * though it is declared below them.
     */
    private Handler handler = new SearchMessageHandler();

    @Override
    public final void onItemChanged(ContactChangeEvent event, int id) {
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting the system search.
        return false;
    }

    // 以下是SearchBarListener

    @Override
    public final void onQueryChanged(String query) {
        // An empty query hides the footer and shows recentMessages instead of running a search.
        if (query.length() == 0) {
            footerView.setVisibility(View.INVISIBLE);
            smsAdapter.setData(recentMessages);
        } else {
            search(query, false);
        }
    }

    private void search(String text, boolean expand) {
        lastQuery = text;
        // Remembers the old result count so an expanded search can scroll to where the new rows
        // begin.
        int current = results.size();
        int size = smsEngine.query(text, expand, 200);
        results = smsEngine.getResults();
        smsAdapter.setData(results);

        // Footer。
        footerView.setVisibility(View.VISIBLE);
        String tip;
        // size is the engine's match count, and results holds the rows it returned; a difference
        // means more matches exist than were loaded. For example, size 350 with 200 rows shows the
        // "more" tip and attaches MoreResultsClickListener for this query.
        boolean overflow = size != results.size();
        if (overflow) {
            tip = getString(R.string.search_message_more);
            footerView.setOnClickListener(new MoreResultsClickListener(this, text));
        } else {
            // When every match is loaded, the tip shows the count, or the empty-result text for
            // zero matches; the footer then has no click action.
            if (size > 0) {
                tip = String.format(getString(R.string.search_message_count),
                        size);
            } else {
                tip = getString(R.string.search_result_empty);
            }
            footerView.setOnClickListener(null);
        }

        TextView countView = (TextView)footerView.findViewById(R.id.gc_count);
        countView.setText(tip);

        // Removing the footer before adding it keeps a single copy, and the adapter is set again
        // after the footer is added.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(smsAdapter);
        // After loading more, the selection moves to the last row shown before: with 200 old rows
        // and 350 now, it selects index 199.
        if (expand && size > current) {
            listView.setSelection(current - 1);
        }
    }

    /** 按当前搜索词重新统计结果数并更新Footer */
    private void refreshFooterCount() {
        // Shows the "more" tip unless every match is already loaded.
        int size = smsEngine.query(searchBar.getQuery(), false, 200);
        // Reads the query from the search bar, not lastQuery, and changes only the tip text; in
        // the "more" case the footer's current click listener is kept.
        String tip;
        if (size == results.size()) {
            tip = String.format(getString(R.string.search_message_count),
                    size);
            footerView.setOnClickListener(null);
        } else {
            tip = getString(R.string.search_message_more);
        }

        TextView countView = (TextView)footerView.findViewById(R.id.gc_count);
        countView.setText(tip);
    }

    @Override
    public final void onSearchClosed(boolean hasNext) {
        // Hides the soft keyboard if the input method is active. hasNext true also closes the
        // activity.
        SystemSearchBar view = searchBar;
        InputMethodManager inputManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (hasNext) {
            finish();
        }
    }

    // 处理滚动的时候收起键盘

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int state) {
        // Only a scroll driven by touch hides the keyboard; flings and the idle state leave it
        // alone.
        if (state == SCROLL_STATE_TOUCH_SCROLL) {
            ActivityThemeHelper.hideKeyboard(v);
        }
    }

}
