/*
 * Searches stored SMS messages as the user types and lists the matches, with a footer that gives
 * the count or offers to load more. onQueryChanged shows the full list for an empty query and
 * otherwise calls search, which asks MessageStore for up to 200 matches and rebuilds the list. The
 * context menu stars, unstars or deletes the message whose view was long-pressed. The first resume
 * clears the search bar and schedules a delayed refresh, and onDestroy drops the store's search
 * results.
 */
package com.selmerix.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.BaseMessage;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.SystemUtils;
import com.selmerix.view.InputCallback;
import com.selmerix.view.Refreshable;
import com.selmerix.view.SystemSearchBar;

import java.util.ArrayList;

public class SearchSmsActivity extends SmsBaseActivity implements AbsListView.OnScrollListener, InputCallback {
	private static final int CMENU_DELETE_MESSAGE = 0;
	private static final int CMENU_STAR_MESSAGE = 1;
	private static final int CMENU_UNSTAR_MESSAGE = 2;
	SmsAdapter adapter;
	private ArrayList allSms;
	View footerView;
	MessageStore messageStore;
	SystemSearchBar searchBar;
	ArrayList results;
	private BaseMessage selectedMessage;
	private int resumeCount = 0;
	View.OnClickListener itemClickListener = new SmsDialClickListener();
	private Handler handler = new EmptyHandler();
	private ListView listView;
	/** Runs the search again for the bar's text; an empty text shows every message. */
	final Refreshable searchTask = new Refreshable() {
		public void refresh() {
			onQueryChanged(searchBar.getQuery());
		}
	};

	/**
	 * oldSize is read before the store is queried so that, when more rows are loaded, the list can
	 * scroll to the end of the previous page. total is compared with the loaded count: if they are
	 * equal, the footer shows the count and loses its click action; otherwise it reads as a
	 * load-more link bound to this query. For example, with more set, total 350 and oldSize 200,
	 * the list scrolls to row 199.
	 */
	final void search(String q, boolean more) {
		int oldSize = results.size();
		int total = messageStore.searchMessages(q, more, 200);
		results = messageStore.getSearchResults();
		adapter.setItems(results);
		footerView.setVisibility(View.VISIBLE);
		String text;
		if (total == results.size()) {
			text = String.format(getString(R.string.search_message_count), Integer.valueOf(total));
			footerView.setOnClickListener(null);
		} else {
			text = getString(R.string.search_message_more);
			footerView.setOnClickListener(new SearchSmsItemClickListener(this, q));
		}
		TextView tv = (TextView) footerView.findViewById(R.id.gc_count);
		tv.setText(text);
		// Removing the footer first keeps a single footer across repeated searches, and the
		// adapter is set again after the footer is added.
		listView.removeFooterView(footerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		if (more && total > oldSize)
			listView.setSelection(oldSize - 1);
	}

	// Re-counts the matches for the current query and updates the footer text
	static void updateSearchCount(SearchSmsActivity activity) {
		// Only the returned total is used here; results and the list are left as they are.
		int total = activity.messageStore.searchMessages(activity.searchBar.getQuery(), false, 200);
		String text;
		if (total == activity.results.size()) {
			text = String.format(activity.getString(R.string.search_message_count), Integer.valueOf(total));
			activity.footerView.setOnClickListener(null);
		} else
			text = activity.getString(R.string.search_message_more);
		TextView tv = (TextView) activity.footerView.findViewById(R.id.gc_count);
		tv.setText(text);
	}

	public final void onDataChanged(ContactRepository c, DataEvent e) {
	}

	public final void onQueryChanged(String value) {
		if (value.length() == 0) {
			// INVISIBLE hides the footer's text but keeps its space in the layout.
			footerView.setVisibility(View.INVISIBLE);
			adapter.setItems(allSms);
		} else
			search(value, false);
	}

	public final void setEnabled(boolean v) {
		SystemSearchBar bar = searchBar;
		InputMethodManager imm = (InputMethodManager) bar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard when an input method is active; passing true also ends the
		// activity.
		if (imm.isActive())
			imm.hideSoftInputFromWindow(bar.getWindowToken(), 0);
		if (v)
			finish();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		BaseMessage message = selectedMessage;
		int id = menuitem.getItemId();
		boolean flag;
		switch (id) {
		case CMENU_DELETE_MESSAGE:
			CommonUtils.showConfirmDialog(this, R.string.cmenu_delete_prpt,
					new SearchSmsDeleteCallback(this, message));
			flag = true;
			break;
		case CMENU_STAR_MESSAGE:
		case CMENU_UNSTAR_MESSAGE:
			messageStore.setLocked(handler, 4, message.getUri(), id == CMENU_STAR_MESSAGE);
		default:
			flag = super.onContextItemSelected(menuitem);
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.setAdjustInput(this);
		setContentView(R.layout.sms_search);
		footerView = LayoutInflater.from(this).inflate(R.layout.contact_footer_view, null);
		messageStore = MessageStore.getInstance(this);
		searchBar = (SystemSearchBar) findViewById(R.id.sms_search_bar);
		searchBar.setup(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setCacheColorHint(0);
		results = new ArrayList();
		allSms = new ArrayList();
		adapter = new SmsAdapter(this, this, R.layout.fav_sms_entry, allSms);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
		super.onCreateContextMenu(menu, v, menuinfo);
		// The message comes from the tag on the row's content view and is kept for
		// onContextItemSelected.
		selectedMessage = (BaseMessage) ((TextView) v.findViewById(R.id.content)).getTag();
		menu.setHeaderTitle(R.string.cmenu_cvsn_title);
		// Only the action that changes the current star state is offered.
		if (selectedMessage.isLocked())
			menu.add(Menu.NONE, CMENU_UNSTAR_MESSAGE, 0, R.string.cmenu_sms_unstar);
		else
			menu.add(Menu.NONE, CMENU_STAR_MESSAGE, 0, R.string.cmenu_sms_star);
		menu.add(Menu.NONE, CMENU_DELETE_MESSAGE, 0, R.string.cmenu_cl_del);
	}

	@Override
	protected void onDestroy() {
		// Clears the store's search results before the activity goes.
		messageStore.clearSearchResults();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCount++;
		// Only the first resume clears the bar and posts message 0 after 200 ms on this thread's
		// looper; later resumes keep the query.
		if (resumeCount == 1) {
			searchBar.clearText();
			new SearchSmsRefreshHandler(this, Looper.myLooper()).sendEmptyMessageDelayed(0, 200L);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	public void onScroll(AbsListView absListView, int i, int j, int k) {
	}

	public void onScrollStateChanged(AbsListView absListView, int i) {
		// 1 is SCROLL_STATE_TOUCH_SCROLL, so the keyboard hides as soon as the user starts
		// dragging the list.
		if (i == 1)
			SystemUtils.hideKeyboard(absListView);
	}
}
