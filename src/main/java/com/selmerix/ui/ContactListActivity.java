/*
 * The contacts tab: all contacts (or, with a "group_id" extra, the members of one group) sorted
 * by the saved sort order, with the letter ruler at the right edge and a search bar that narrows
 * the list. The options menu sorts, marks and deletes contacts, moves a group's marked members to
 * other groups, opens the groups and sets the display mode (only contacts with a phone number).
 * ContactPickActivity reuses the list in pick mode.
 */
package com.selmerix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.Contact;
import com.selmerix.data.FlaggedContact;
import com.selmerix.data.PrefKey;
import com.selmerix.util.BitmapUtils;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.ContactFilter;
import com.selmerix.view.CheckableContactAdapter;
import com.selmerix.view.ContactListAdapter;
import com.selmerix.view.IconBar;
import com.selmerix.view.PickListener;
import com.selmerix.view.PositionHint;
import com.selmerix.view.RulerView;
import com.selmerix.view.SelectionTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactListActivity extends ContactActivity implements View.OnClickListener, PickListener {

	static final int MENU_SORT = Menu.FIRST;
	static final int MENU_MARK = Menu.FIRST + 1;
	static final int MENU_DELETE = Menu.FIRST + 2;
	static final int MENU_SEARCH = Menu.FIRST + 3;
	static final int MENU_DISPLAY = Menu.FIRST + 4;
	static final int MENU_SELECT_ALL = Menu.FIRST + 5;
	static final int MENU_CANCEL_MARK = Menu.FIRST + 6;
	static final int MENU_ACCOUNTS = Menu.FIRST + 7;
	static final int MENU_GROUPS = Menu.FIRST + 8;
	static final int MENU_MOVE_GROUP = Menu.FIRST + 9;

	protected ListView listView;
	protected ContactListAdapter adapter;
	protected ContactListAdapter searchResults;
	protected List contacts = new ArrayList();
	protected List allContacts = new ArrayList();
	protected SelectionTracker selection = new SelectionTracker();
	protected EditText searchInput;
	protected View searchBar;
	protected PositionHint indexView;
	protected RulerView rulerView;
	protected ProgressDialog progressDialog;
	protected Handler progressHandler = new ContactListHandler(this);
	private Handler reloadHandler = new ContactReloadHandler(this);

	protected long groupId = -1;
	protected long currentGroupId = -1;
	protected long selectedContactId = -1;
	protected int firstVisiblePosition = -1;
	protected int scrollOffset;
	protected int scrollState;
	protected int sortMode;
	protected int sortChoice;
	protected boolean pickMode;
	protected boolean selectMode;
	protected boolean searchMode;
	protected boolean singleSelection;
	protected boolean hasPhone;

	// Sorts the activity's contacts, shown and searched, by the given order (0, 1 or 2, see Contact.getComparator);
	// the ruler's letters then point into the new order.
	static void applySortOrder(ContactListActivity activity, int order) {
		activity.sortMode = order;
		Collections.sort(activity.allContacts, Contact.getComparator(order));
		Collections.sort(activity.contacts, Contact.getComparator(order));
		activity.rulerView.setContacts(activity.contacts);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		listView = (ListView) findViewById(R.id.contactList);
		searchBar = findViewById(R.id.search_bar);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.addTextChangedListener(new ContactSearchWatcher(this));
		findViewById(R.id.search_close).setOnClickListener(new ContactSearchClickListener(this));
		listView.setOnItemClickListener(new ContactListItemClickListener(this));
		listView.setOnScrollListener(new ContactScrollListener(this));

		groupId = getIntent().getLongExtra("group_id", -1);
		currentGroupId = groupId;
		sortMode = AccountPrefs.getInt(this, PrefKey.CONTACT_SORT_ORDER, 1);
		// DISPLAY_MODE true (the default) also shows contacts that have no number.
		hasPhone = !AccountPrefs.getBoolean(this, PrefKey.DISPLAY_MODE, true);

		rulerView = new RulerView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BitmapUtils.dpToPx(this, 40),
				FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.RIGHT;
		((ViewGroup) findViewById(R.id.contact_list_content_layout)).addView(rulerView, params);
		rulerView.setListener(this);
		indexView = new PositionHint(this, (ViewGroup) getWindow().getDecorView());

		IconBar buttons = createButtons();
		if (buttons != null) {
			buttons.attachTo((ViewGroup) findViewById(R.id.footer));
		}
		onInitFooter();
		progressDialog = CommonUtils.createProgressDialog(this, null, null, false);
		progressDialog.setOnCancelListener(new ContactListCancelListener(this));
	}

	@Override
	protected void onResume() {
		indexView.setEnabled(true);
		super.onResume();
		// The accounts screen may have changed DISPLAY_MODE meanwhile; a picker keeps its own.
		if (!pickMode) {
			hasPhone = !AccountPrefs.getBoolean(this, PrefKey.DISPLAY_MODE, true);
		}
		reloadContacts(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		indexView.hide().setEnabled(false);
	}

	@Override
	public void onDataChanged(ContactRepository repository, DataEvent event) {
		reloadHandler.sendEmptyMessage(0);
	}

	@Override
	public final void onPicked(int start, String match) {
		indexView.setTextColor(presenter.getSkinResources().getColor(18));
		indexView.show(match);
		if (listView.getCount() > 0) {
			listView.setSelection(start);
		}
	}

	// Loads the contacts of the current group (all contacts when there is none) and shows them.
	void reloadContacts(boolean reload) {
		if (contactManager == null) {
			contactManager = ContactRepository.getInstance(this);
		}
		List list = isInGroup() ? contactManager.getGroupContacts(currentGroupId, reload)
				: contactManager.getContacts(reload);
		loadFilteredContacts(list);
	}

	public void loadFilteredContacts(List list) {
		allContacts = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Contact contact = (Contact) iter.next();
			if (!hasPhone || contact.getPhoneCount() > 0) {
				allContacts.add(contact);
			}
		}
		Collections.sort(allContacts, Contact.getComparator(sortMode));
		contacts = new ArrayList(allContacts);
		// A reload, such as the one on coming back from a contact, keeps the rows scrolled to.
		reloadList(true);
		rulerView.setContacts(contacts);
		if (searchMode) {
			filterContacts(searchInput.getText().toString());
		}
	}

	void reloadList(boolean keepPosition) {
		refreshAdapter();
		if (keepPosition && firstVisiblePosition >= 0) {
			listView.setSelection(firstVisiblePosition);
		}
	}

	protected void refreshAdapter() {
		if (isSelectMode()) {
			adapter = new CheckableContactAdapter(this, R.layout.contact_entry_sel, contacts, selection);
		} else {
			adapter = new ContactListAdapter(this, R.layout.contact_entry, contacts);
		}
		searchResults = adapter;
		listView.setAdapter(adapter);
	}

	// Narrows the shown contacts to those matching the typed text; an empty text shows them all.
	void filterContacts(String text) {
		if (text.length() == 0) {
			contacts = new ArrayList(allContacts);
		} else {
			contacts = new ArrayList();
			ArrayList results = ContactFilter.filterContacts(allContacts, text.toLowerCase(), true, true);
			for (int i = 0; i < results.size(); i++) {
				contacts.add(((com.selmerix.data.MatchResult) results.get(i)).getContact());
			}
		}
		adapter.setItems(contacts);
		searchResults = adapter;
		rulerView.setContacts(contacts);
	}

	void setSearchMode(boolean on) {
		searchMode = on;
		searchBar.setVisibility(on ? View.VISIBLE : View.GONE);
		if (on) {
			searchResults = adapter;
			listView.setOnItemClickListener(new ContactItemClickListener(this));
			searchInput.requestFocus();
		} else {
			listView.setOnItemClickListener(new ContactListItemClickListener(this));
			searchInput.setText("");
			new ContactWorkerHandler(this, getMainLooper()).sendEmptyMessage(0);
		}
	}

	void onContactClick(int position) {
		onListItemSelected(position);
	}

	protected void onListItemSelected(int index) {
		com.selmerix.util.AppUtils.openContact(this, (Contact) searchResults.getItem(index));
	}

	boolean isSelectMode() {
		return selectMode || pickMode;
	}

	boolean isInGroup() {
		return currentGroupId > 0;
	}

	void endSelection() {
		selectMode = false;
		selection.clearSelection();
		refreshAdapter();
	}

	void updateList() {
		reloadContacts(true);
	}

	public void onInitFooter() {
	}

	protected IconBar createButtons() {
		return null;
	}

	protected boolean allowsMultiSelect() {
		return true;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SEARCH, 0, R.string.cs_menu_search);
		menu.add(0, MENU_SORT, 0, R.string.cs_menu_sort);
		menu.add(0, MENU_MARK, 0, R.string.cs_menu_mark);
		menu.add(0, MENU_DISPLAY, 0, R.string.cs_menu_display_mode);
		menu.add(0, MENU_ACCOUNTS, 0, R.string.setting_account);
		menu.add(0, MENU_GROUPS, 0, R.string.group_list_title);
		menu.add(1, MENU_SELECT_ALL, 0, R.string.cs_menu_select_all);
		menu.add(1, MENU_DELETE, 0, R.string.cs_menu_delete);
		menu.add(1, MENU_MOVE_GROUP, 0, R.string.cs_menu_move_group);
		menu.add(1, MENU_CANCEL_MARK, 0, R.string.cancel);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(0, !selectMode);
		menu.setGroupVisible(1, selectMode);
		menu.findItem(MENU_MOVE_GROUP).setVisible(selectMode && isInGroup());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SEARCH:
			setSearchMode(true);
			break;
		case MENU_SORT:
			sortChoice = sortMode;
			new AlertDialog.Builder(this).setTitle(R.string.cs_menu_sort)
					.setSingleChoiceItems(R.array.cs_sort_orders, sortMode, new ContactSortChoiceListener(this))
					.setPositiveButton(R.string.ok, new ContactSortOrderListener(this))
					.setNegativeButton(R.string.cancel, null).show();
			break;
		case MENU_DISPLAY:
			boolean[] checked = {!hasPhone};
			new AlertDialog.Builder(this).setTitle(R.string.cs_menu_display_mode)
					.setMultiChoiceItems(new String[] {getString(R.string.cs_display_no_phone)}, checked,
							new MultiChoiceListener(checked))
					.setPositiveButton(R.string.ok, new DisplayModeListener(this, checked)).show();
			break;
		case MENU_ACCOUNTS:
			startActivity(new Intent(this, SelectAccountActivity.class));
			break;
		case MENU_GROUPS:
			startActivity(new Intent(this, GroupListActivity.class));
			break;
		case MENU_MOVE_GROUP:
			// The marked members move out of this group into the groups ticked in the dialog; as
			// with Delete, nothing marked moves nothing.
			if (selection.toLongArray().length == 0) {
				break;
			}
			ArrayList groups = new ArrayList(contactManager.getGroups(false));
			String[] names = new String[groups.size()];
			boolean[] ticked = new boolean[groups.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((FlaggedContact) groups.get(i)).getName();
			}
			new AlertDialog.Builder(this).setTitle(R.string.cs_menu_move_group)
					.setMultiChoiceItems(names, ticked, new MultiChoiceListener(ticked))
					.setPositiveButton(R.string.ok, new ContactDeleteConfirmListener(this, ticked, groups, false, true))
					.setNegativeButton(R.string.cancel, null).show();
			break;
		case MENU_MARK:
			selectMode = true;
			refreshAdapter();
			break;
		case MENU_SELECT_ALL:
			selection.selectFromList(contacts);
			adapter.notifyDataSetChanged();
			break;
		case MENU_CANCEL_MARK:
			endSelection();
			break;
		case MENU_DELETE:
			long[] ids = selection.toLongArray();
			if (ids.length > 0) {
				CommonUtils.showConfirmDialog(this, R.string.cs_delete_contacts_confirm,
						new SelectionDeleteCallback(this, ids, getString(R.string.cs_delete_progress)));
			}
			break;
		}
		return true;
	}
}
