/*
 * Shows the device's contacts as a list in one of two modes, read from the fragment arguments. In
 * normal mode a tap opens the contact's detail screen, and a long press starts an action mode with
 * a bottom bar for SMS, email, grouping and delete. In pick mode a tap returns a contact URI, a
 * phone number or a list of selected ids as the activity result. selectGroup chooses the source
 * list by groupId and pushes it through showContacts into the adapter and footer. Search text from
 * the host's SearchView goes through runSearch and filterContacts to the adapter's filter, and the
 * filter's callback onFilterComplete redraws the empty view, whose EmptyState is kept on
 * emptyText's tag for onClick to read.
 */
package com.selmerix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.libs.analytics.event.Analytics;
import com.yl.libs.contacts.Contact;
import com.yl.libs.contacts.ContactField;
import com.yl.libs.view.dialog.Dialogs;
import com.selmerix.R;
import com.selmerix.adapter.ContactListAdapter;
import com.selmerix.adapter.ContactListItem;
import com.selmerix.model.Contact2;
import com.selmerix.model.ContactGroup;
import com.selmerix.util.DisplayUtil;
import com.selmerix.util.IntentHelper;
import com.selmerix.util.Logger;
import com.selmerix.loader.ContactListLoader;
import com.selmerix.loader.ContactsBroadcaster;
import com.selmerix.loader.ContactsDetailLoader;
import com.selmerix.loader.LoaderManager;
import com.selmerix.view.BackPressListener;
import com.selmerix.view.ContactSelectDialog;
import com.selmerix.view.ListActionListener;
import com.selmerix.view.PinnedHeaderListView;
import com.selmerix.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示联系人列表的Fragment
 */
public class ContactsListFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        Filter.FilterListener, ListActionListener, BackPressListener {

    /**
     * Created in onViewCreated and used by nearly every method after that; it holds the rows, the
     * selection state and the search filter.
     */
    ContactListAdapter adapter;

    /**
     * Shows the current group title and row count; its text also becomes the search hint.
     */
    private TextView footerView;

    /**
     * Set only by attachHost. Some paths check it for null, while others (a virtual group with no
     * contacts, the result for request 101, the group action item) call it directly and so expect
     * attachHost to have run.
     */
    ContactsHost host;

    /**
     * Created in onCreate, registered with listLoader in onResume, and unregistered in onPause and
     * onDestroy.
     */
    private BroadcastReceiver reloadReceiver;

    /**
     * Decides item click handling: NORMAL opens details and allows long press, while PICK returns
     * a result.
     */
    ListType listType = ListType.NORMAL;

    /**
     * Read only when listType is PICK. In onItemClick, 1 returns a phone number and any other
     * value returns the contact URI; the OK menu item acts only when it is 0.
     */
    int pickType = 0;

    /**
     * In PICK mode this makes the list start in select mode and makes taps toggle the selection
     * instead of returning at once.
     */
    boolean multiSelection;

    /**
     * The parts of the empty view; emptyOp1 and emptyOp2 carry an EmptyViewHolder as their tag so
     * updateEmptyView can restyle them.
     */
    LinearLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyText;
    View emptyOp1;
    View emptyOp2;

    /**
     * Buttons of the bottom bar, which is shown only while an action mode is active.
     */
    View smsTo;
    View emailTo;
    View groupTo;
    View deleteView;
    View multiSelectLayout;

    /**
     * 0 selects all contacts, the two negative ids named in selectGroup are virtual groups, and
     * positive ids are real groups (only these get contacts linked in onActivityResult).
     */
    long groupId = 0L;

    TextView groupTitle;

    SearchView searchView;
    boolean hasPendingSearch = false;

    /**
     * Both are shared instances obtained through getInstance, so their loaded data outlives this
     * fragment.
     */
    ContactsDetailLoader contactsLoader;
    ContactListLoader listLoader;

    /**
     * Non-null only between onCreateActionMode and the end of that mode, through finishActionMode
     * or onDestroyActionMode.
     */
    ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);

        contactsLoader = ContactsDetailLoader.getInstance();
        listLoader = ContactListLoader.getInstance();

        // A missing "listType" key defaults to NORMAL; an ordinal outside the enum's range would
        // throw from the values() lookup.
        if (getArguments() != null) {
            int type = getArguments().getInt("listType", ListType.NORMAL.ordinal());
            listType = ListType.values()[type];
            if (listType == ListType.PICK) {
                pickType = getArguments().getInt("pickType", 0);
            }
            multiSelection = getArguments().getBoolean("multi_selection");
        }

        // Only created here; it starts receiving after onResume registers it.
        reloadReceiver = new ContactsReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactsDetailLoader.unregisterListener(getActivity(), reloadReceiver);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Both loads are started here, and onResume starts the list load again each time the
        // fragment resumes.
        contactsLoader.load();
        listLoader.load();
    }

    @Override
    public void onAttach(Activity arg0) {
        super.onAttach(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is wrapped in a FrameLayout so the multi-select bar can overlay the bottom of
        // the list.
        View v = inflater.inflate(R.layout.contact_list_fragment, null);
        FrameLayout fl = new FrameLayout(inflater.getContext());
        fl.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated with fl only for layout parameters; it is added at 155 as the last child, so it
        // draws above the list, anchored to the bottom.
        multiSelectLayout = inflater.inflate(R.layout.contact_multi_select_layout, fl, false);
        smsTo = multiSelectLayout.findViewById(R.id.sms_to);
        groupTo = multiSelectLayout.findViewById(R.id.group_to);
        emailTo = multiSelectLayout.findViewById(R.id.email_to);
        deleteView = multiSelectLayout.findViewById(R.id.delete);
        groupTitle = (TextView) v.findViewById(R.id.group_title);

        smsTo.setOnClickListener(this);
        groupTo.setOnClickListener(this);
        emailTo.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        fl.addView(multiSelectLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return fl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selected ids are returned only in select mode, in PICK mode with pickType 0, as an
        // ArrayList extra under "activity_extra". With no selection nothing happens, yet the item
        // is still reported as handled.
        if (item.getItemId() == R.id.action_ok) {
            if (adapter.isSelectMode() && listType == ListType.PICK && pickType != 1 && pickType == 0) {
                List<Long> ids = adapter.getSelectedIds();
                if (ids != null && ids.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("activity_extra", (ArrayList<Long>) ids);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer is added before setAdapter, which ListView requires on platform versions
        // before API 19.
        adapter = new ContactListAdapter(getActivity(), listType, this);
        getListView().addFooterView(createFooterView());
        getListView().setAdapter(adapter);
        adapter.setFooterView(footerView);

        getListView().setOnItemClickListener(this);
        getListView().setFastScrollAlwaysVisible(true);
        // setupPinnedHeader registers the adapter as scroll listener, so it must run after the
        // adapter exists.
        setupPinnedHeader();
        getListView().setDrawSelectorOnTop(false);
        getListView().setSelector(android.R.color.transparent);

        // Long press, and with it the action mode, is available only in NORMAL mode; other types
        // also turn off row sliding.
        if (listType == ListType.NORMAL) {
            getListView().setOnItemLongClickListener(this);
        } else {
            ((PinnedHeaderListView) getListView()).setSlidingEnable(false);
        }

        emptyLayout = (LinearLayout) view.findViewById(android.R.id.empty);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyOp1 = emptyLayout.findViewById(R.id.empty_op_1);
        emptyOp2 = emptyLayout.findViewById(R.id.empty_op_2);

        // The second option uses its own ids (icon_2, text_2), so each holder is looked up from
        // its own view.
        EmptyViewHolder holder1 = new EmptyViewHolder(this);
        holder1.icon = (ImageView) emptyOp1.findViewById(R.id.icon);
        holder1.text = (TextView) emptyOp1.findViewById(R.id.text);
        emptyOp1.setTag(holder1);

        EmptyViewHolder holder2 = new EmptyViewHolder(this);
        holder2.icon = (ImageView) emptyOp2.findViewById(R.id.icon_2);
        holder2.text = (TextView) emptyOp2.findViewById(R.id.text_2);
        emptyOp2.setTag(holder2);

        emptyOp1.setOnClickListener(this);
        emptyOp2.setOnClickListener(this);

        // In multi-select PICK mode the adapter enters select mode without an action mode, and
        // taps toggle rows through onItemClick.
        if (listType == ListType.PICK && multiSelection && !adapter.isSelectMode()) {
            adapter.enterSelectMode();
        }

        // Fills the list for the current groupId, which is 0 on first creation and keeps its last
        // value when the view is recreated.
        selectGroup(groupId);
    }

    private View createFooterView() {
        // Created once and reused while it has no parent; a footer still held by an earlier list
        // is replaced by a new TextView.
        if (footerView == null || footerView.getParent() != null) {
            footerView = new TextView(getActivity());
            footerView.setTextColor(getResources().getColor(R.color.text_color_1));
            footerView.setTextSize(14);
            footerView.setPadding(15, 15, 15, 15);
            footerView.setGravity(Gravity.CENTER);
            footerView.setFocusable(true);
            footerView.setFocusableInTouchMode(true);
            footerView.setClickable(false);
        }

        return footerView;
    }

    @Override
    public void onDataChanged(int what, String message, int extra) {
        // Only the first argument is used; it is forwarded to setCount, and message and extra are
        // ignored.
        setCount(what);
    }

    /**
     * In NORMAL mode the host's side filter enables its company and note entries only if some
     * loaded contact has that field.
     */
    public void onContactsLoaded() {
        Logger.debug("ContactHolder load finished");
        if (listType == ListType.NORMAL) {
            if (host != null && host.sideFilter != null) {
                host.sideFilter.setCompanyEnabled(contactsLoader.hasContactsWithCompany());
                host.sideFilter.setNoteEnabled(contactsLoader.hasContactsWithNote());
            }

            setListVisible(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The first visible item position is saved, not the view's own scroll offset.
        outState.putInt("LIST_POSITION", getListView().getFirstVisiblePosition());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // setSelection brings the saved item to the top, so the offset within that item is not
            // restored.
            int scrollY = savedInstanceState.getInt("LIST_POSITION");
            Logger.debug("list to " + scrollY);
            getListView().setSelection(scrollY);
        }
    }

    /**
     * Filtering runs asynchronously and reports to onFilterComplete. Empty text clears the filter,
     * scrolls to the top and reapplies the group, through the host when there is one so the host
     * can update too.
     */
    public void filterContacts(String text) {
        if (TextUtils.isEmpty(text)) {
            adapter.getFilter().filter(null, this);
            getListView().setSelection(0);
            if (host != null) {
                host.selectGroup(groupId);
            } else {
                selectGroup(groupId);
            }
        } else {
            adapter.getFilter().filter(text, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so reload broadcasts arrive only while the
        // fragment is resumed.
        listLoader.registerListener(getActivity(), reloadReceiver);
        listLoader.load();

        // Any action mode left from before is closed on both resume and pause.
        finishActionMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        finishActionMode();

        IntentHelper.clearNotifications(getActivity());
        ContactsBroadcaster.unregisterListener(getActivity(), reloadReceiver);
    }

    private void setupPinnedHeader() {
        PinnedHeaderListView contactsList = (PinnedHeaderListView) getListView();
        // Inflated with the list as parent only to get layout parameters; the list then draws it
        // as the pinned section header.
        contactsList.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(R.layout.contact_list_section_header, contactsList, false));

        final int leftPadding = getResources().getDimensionPixelSize(R.dimen.ten_dp);
        final int rightPadding = getResources().getDimensionPixelSize(R.dimen.twenty_dp);
        contactsList.getPinnedHeaderView().setPadding(leftPadding, 0, rightPadding, 0);

        // The adapter receives scroll events, and the fragment is registered as the list's slide
        // listener.
        contactsList.setOnScrollListener(adapter);
        contactsList.setSlideListener(this);
        contactsList.getPinnedHeaderView().setClickable(true);
    }

    /**
     * Has three branches: id 0 shows every contact from listLoader, the two virtual ids show
     * contacts from contactsLoader, and other ids show a real group's members. The empty view is
     * restyled for the branch taken.
     */
    public void selectGroup(long id) {
        long oldGroup = groupId;
        groupId = id;
        adapter.setGroupId(groupId);
        if (id == 0L) {
            groupTitle.setText(R.string.group_all);
            // While the full list is not loaded yet, the adapter keeps its previous rows; only
            // this branch passes first as true.
            if (listLoader.getAllContacts() != null) {
                showContacts(listLoader.getAllContacts(), true);
            }
            updateEmptyView(EmptyState.ALL_EMPTY);
        } else {

            ContactGroup group = LoaderManager.getInstance().getGroup(id);
            // Virtual groups: contacts with a note (-65281) or with an organization (-65282)
            if (id == -65281L || id == -65282L) {
                // A virtual group with no contacts is not shown: the host switches back to all
                // contacts instead.
                List list = contactsLoader.getContactsForKey(id);
                if (list != null && list.size() > 0) {
                    if (id == -65281L) {
                        groupTitle.setText(R.string.group_note);
                    } else if (id == -65282L) {
                        groupTitle.setText(R.string.group_org);
                    } else {
                        groupTitle.setText("");
                    }

                    showContacts(list == null ? new ArrayList() : list, false);
                    updateEmptyView(EmptyState.GROUP_EMPTY);
                } else {
                    host.selectGroup(0L);
                }
            } else {
                if (group == null) {
                    // group被删除了, 回到全部联系人
                    host.selectGroup(0L);
                    return;
                }
                groupTitle.setText(LoaderManager.getInstance().getGroup(id).getName());

                // A group with no member list is shown as an empty list.
                List list = listLoader.getContactsByGroup(id);

                showContacts(list == null ? new ArrayList() : list, false);
                updateEmptyView(EmptyState.GROUP_EMPTY);
            }
        }

        // The list contents changed, so the select-all title is recomputed for the new rows.
        if (actionMode != null) {
            updateSelectMenu(actionMode.getMenu());
        }

        if (id != oldGroup && getListView().getChildCount() >= adapter.getCount()) {
        }

        if (adapter.getCount() > 0) {
            setListVisible(false);
        } else {
            setEmptyVisible(false);
        }
    }

    /**
     * With search text present, the contacts argument is not used: requery reruns the filter so
     * the list keeps showing search results.
     */
    private void showContacts(List contacts, boolean first) {
        // 如果搜索框还有查询文本, 则列表显示的是搜索结果
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            requery();
        } else {
            adapter.setContacts(contacts, first);
            if (footerView != null) {
                // The footer's minimum height equals the action bar height, the same value
                // onCreateActionMode gives the multi-select bar.
                footerView.setMinHeight(getActivity().getActionBar().getHeight());
                // For example, with the title "All" and 12 rows the footer reads "All: " followed
                // by the plural string for 12; the same text becomes the search hint.
                String footer = groupTitle.getText() + ": "
                        + getResources().getQuantityString(R.plurals.contact_list_footer_info, adapter.getCount(), adapter.getCount());
                footerView.setText(footer);

                if (searchView != null) {
                    searchView.setQueryHint(footer);
                }
            }
        }
    }

    public void setListVisible(boolean anim) {
    }

    public void setEmptyVisible(boolean anim) {
    }

    /**
     * The row id is used as the contact id for selection, and a position with no adapter item is
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (listType == ListType.NORMAL) {
            if (adapter.isSelectMode()) {
                toggleSelection(id);
                if (adapter.getSelectedIds() != null) {
                    Logger.debug(adapter.getSelectedIds().toString());
                }
                return;
            }
            if (adapter.getItem(position) == null) {
                return;
            }
            // The detail activity is started explicitly by class, with the contact URI as data.
            Contact2 contact = (Contact2) ((ContactListItem) adapter.getItem(position)).getContact();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.setClass(getActivity(), ContactDetailActivity.class);
            intent.setData(contact.getContactUri(getActivity()));

            getActivity().startActivity(intent);
        } else if (listType == ListType.PICK) {
            if (multiSelection && adapter.isSelectMode()) {
                toggleSelection(id);
                if (adapter.getSelectedIds() != null) {
                    Logger.debug(adapter.getSelectedIds().toString());
                }
                return;
            }
            if (adapter.getItem(position) == null) {
                return;
            }
            Contact2 contact = (Contact2) ((ContactListItem) adapter.getItem(position)).getContact();
            // pickType 1 reloads the full contact to read its phones. No phones shows a toast for
            // 1000 ms, several open a list handled by PhoneSelectListener, and exactly one
            // finishes at once.
            if (pickType == 1) {
                contact = contactsLoader.getContactById(contact.getId(), true);
                List<String> items = new ArrayList<String>();
                if (contact.getPhones() != null) {
                    for (ContactField field : (ArrayList<ContactField>) contact.getPhones()) {
                        items.add(field.getValue());
                    }
                }
                if (items.size() == 0) {
                    Dialogs.createToast(0, getString(R.string.get_no_phone), 1000L).show(getActivity());
                    return;
                } else if (items.size() > 1) {
                    Dialogs.createList(getString(R.string.select_phone_in_contact), items, null, new PhoneSelectListener(this, contact))
                            .show(getActivity());
                } else {
                    ContactField field = contact.getPhoneTypeAt(0);
                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_PHONE_NUMBER, field.getValue());
                    // The data URI addresses the phone's data row, for example data id 57 gives
                    // the Data content URI with "/57" appended.
                    intent.setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(field.getDataId())));

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            } else {
                // Any other pick type returns the contact's URI as the result data.
                Uri uri = contact.getContactUri(getActivity());
                Intent data = new Intent();
                data.setData(uri);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * Stores state on emptyText's tag because onClick reads it there to choose what the two
     * options do.
     */
    public void updateEmptyView(EmptyState state) {
        EmptyViewHolder holder1 = (EmptyViewHolder) emptyOp1.getTag();
        EmptyViewHolder holder2 = (EmptyViewHolder) emptyOp2.getTag();

        emptyText.setTag(state);
        switch (state) {
            case ALL_EMPTY:
                emptyImage.setImageResource(R.drawable.no_contacts);
                emptyText.setText(R.string.all_empty);

                emptyOp1.setVisibility(View.VISIBLE);
                holder1.icon.setImageResource(R.drawable.add_contact_green);
                holder1.text.setText(R.string.new_contact);

                emptyOp2.setVisibility(View.VISIBLE);
                holder2.icon.setImageResource(R.drawable.icon_backup_from_cloud);
                holder2.text.setText(R.string.restore_contacts);
                break;

            case ALL_SEARCH:
                emptyImage.setImageBitmap(DisplayUtil.decodeResource(getActivity(), R.drawable.no_contacts_search));
                emptyText.setText(R.string.all_search_empty);

                // Search states hide or keep emptyOp1; ALL_EMPTY sets it back to visible, as do
                // requery and onFilterComplete.
                emptyOp1.setVisibility(View.GONE);
                emptyOp2.setVisibility(View.GONE);
                break;

            // emptyOp1's visibility and text are left alone here; onFilterComplete sets them right
            // after this call.
            case GROUP_SEARCH:
                emptyImage.setImageResource(R.drawable.no_contacts_search);
                emptyText.setText(R.string.group_search_empty);

                holder1.icon.setImageResource(R.drawable.icon_group_green);

                emptyOp2.setVisibility(View.GONE);
                break;

            case GROUP_EMPTY:
                emptyImage.setImageBitmap(DisplayUtil.decodeResource(getActivity(), R.drawable.no_contacts_this_group));
                emptyText.setText(R.string.group_empty);

                // The group name is put into the message only for a group that exists and has a
                // name; otherwise the generic text stays.
                ContactGroup group = LoaderManager.getInstance().getGroup(groupId);
                if (group != null && !TextUtils.isEmpty(group.getName())) {
                    emptyText.setText(String.format(getString(R.string.group_has_no_contact), group.getName()));
                }

                holder1.icon.setImageResource(R.drawable.icon_group_green);
                holder1.text.setText(R.string.add_contacts);

                emptyOp2.setVisibility(View.VISIBLE);
                holder2.icon.setImageResource(R.drawable.add_contact_green_small);
                holder2.text.setText(R.string.add_contacts_to_group);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Row sliding is turned off while selecting, and onDestroyActionMode turns it back on.
        actionMode = mode;
        actionMode.setTitle(R.string.multi_select);
        actionMode.getMenuInflater().inflate(R.menu.contacts_select_menu, menu);

        multiSelectLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
        multiSelectLayout.setVisibility(View.VISIBLE);
        multiSelectLayout.setMinimumHeight(getActivity().getActionBar().getHeight());

        ((PinnedHeaderListView) getListView()).setSlidingEnable(false);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the first long press starts select mode, and it also selects the pressed row;
        // returning true stops a click from following the long press.
        if (!adapter.isSelectMode()) {
            adapter.enterSelectMode();
            getActivity().startActionMode(ContactsListFragment.this);
            toggleSelection(id);
        }
        return true;
    }

    /**
     * Removing the last selected row ends the action mode. For example, with one row selected,
     * tapping it leaves 0 selected and finishActionMode runs, which exits select mode in
     * onDestroyActionMode.
     */
    void toggleSelection(long id) {
        if (adapter.isSelected(id)) {
            adapter.deselect(new long[]{id});
        } else {
            adapter.select(new long[]{id});
        }
        adapter.notifyDataSetChanged();
        if (adapter.getSelectedIds().size() == 0) {
            finishActionMode();
        } else {
            updateActionTitle();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Finishing triggers onDestroyActionMode; the null check makes a second call do nothing.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        actionMode = null;
    }

    private void updateActionTitle() {
        if (actionMode != null) {
            // The title is just the count, for example "3" for three selected rows.
            actionMode.setTitle("" + adapter.getSelectedCount());
            updateSelectMenu(actionMode.getMenu());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emptyOp1) {
            // The first option creates a new contact only in the ALL_EMPTY state; in the search
            // and group states it logs an event, refreshes the host and reruns the search.
            if ((EmptyState) emptyText.getTag() == EmptyState.ALL_EMPTY) {
                IntentHelper.newContact(getActivity(), "");
            } else {
                Analytics.onEvent(getActivity(), ContactsHost.EVENT_ADD_CONTACT);
                if (host != null) {
                    host.refresh();
                }

                requery();
            }
        } else if (v == emptyOp2) {
            // In GROUP_EMPTY the second option opens a multi-select picker with request code 101,
            // whose result is handled in onActivityResult.
            if ((EmptyState) emptyText.getTag() == EmptyState.GROUP_EMPTY) {
                Intent intent1 = new Intent(getActivity(), ContactListPickActivity.class);
                intent1.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent1.putExtra("multi_selection", true);
                startActivityForResult(intent1, 101);
            } else {
                ContactCreator.create(getActivity());
            }
        } else if (v == smsTo) {
            SelectNumberActivity.selectPhones(getActivity(), adapter);
        } else if (v == emailTo) {
            SelectNumberActivity.selectEmails(getActivity(), adapter);
        } else if (v == groupTo) {
            // The group dialog opens only when at least one row is selected.
            if (adapter.getSelectedIds() != null && adapter.getSelectedIds().size() > 0) {
                ContactSelectDialog.create(v.getContext(), adapter.getSelectedIds(), new GroupPickListener(this)).show(getActivity());
            }

        } else if (v == deleteView) {
            if (adapter.getSelectedCount() > 0) {

                // The confirm dialog receives the selected count; DeleteConfirmListener receives
                // this fragment.
                Dialogs.createConfirm(getActivity(), R.string.message, R.string.sure_to_delete_contact, R.string.ok,
                        R.string.cancel, new DeleteConfirmListener(this), adapter.getSelectedCount()).show(getActivity());
            }
        } else if (v.getId() == R.id.main_layout) {
        }
    }

    /**
     * Must be called for search to work: hasSearchText, used by onBackPressed, reads searchView
     * directly.
     */
    public void attachHost(ContactsHost host) {
        this.host = host;

        searchView = (SearchView) host.getRootView().findViewById(R.id.search_view);
        searchView.setCloseMode(1);
        searchView.setOnQueryTextListener(new QueryTextListener(this));

        // The footer text is copied as hint only if the footer was already created; later footers
        // set the hint in showContacts.
        if (footerView != null) {
            searchView.setQueryHint(footerView.getText().toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Selected ids come back under "activity_extra". They are linked only to real
                    // groups (groupId above 0), but the host is refreshed in every case where ids
                    // are present.
                    List<Long> ids = (ArrayList<Long>) data.getSerializableExtra("activity_extra");
                    if (ids != null) {
                        if (groupId > 0) {
                            // Holds listLoader's monitor while iterating so other code that
                            // synchronizes on the loader cannot change the list mid-loop.
                            synchronized (listLoader) {
                                for (Contact c : (List<Contact>) listLoader.getAllContacts()) {
                                    if (ids.contains(c.getId())) {
                                        ContactsDetailLoader.getInstance().linkContact(c.getId(), groupId);
                                    }
                                }
                            }
                        }
                        host.refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void runSearch(String query) {
        // Empty text is turned into null so filterContacts takes its clear-filter branch; only a
        // real query scrolls to the top first.
        if (TextUtils.isEmpty(query)) {
            query = null;
        }
        if (query != null) {
            getListView().setSelection(0);// 滚动到首页
        }
        filterContacts(query);
    }

    public void requery() {
        Logger.debug("requery");
        // With search text present the filter reruns on the current rows; otherwise emptyOp1 is
        // shown again after the search states hid it.
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            runSearch(searchView.getQuery().toString());
        } else {
            emptyOp1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterComplete(int count) {
        // The filter reports asynchronously and may finish after the fragment is detached, when
        // getResources would fail.
        if (!isAdded()) {
            return;
        }
        updateEmptyView((groupId == 0L) ? EmptyState.ALL_SEARCH : EmptyState.GROUP_SEARCH);

        // For example, a count of 3 shows the plural message for 3 on the first option; a count of
        // 0 hides that option.
        if (count > 0) {
            String msg = getResources().getQuantityString(R.plurals.x_match_in_all, count, count);
            EmptyViewHolder holder = (EmptyViewHolder) emptyOp1.getTag();
            emptyOp1.setVisibility(View.VISIBLE);
            holder.text.setText(msg);
        } else {
            emptyOp1.setVisibility(View.GONE);
        }

        if (actionMode != null) {
            updateSelectMenu(actionMode.getMenu());
        }
    }

    /**
     * The title shows the opposite of the current state: "select none" when every row is selected,
     * "select all" otherwise.
     */
    private void updateSelectMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_select);
        if (item != null) {
            if (adapter.isAllSelected()) {
                item.setTitle(R.string.menu_select_none);
            } else {
                item.setTitle(R.string.menu_select_all);
            }
        }
    }

    /**
     * Ends select mode in the adapter, hides the bar, resets the list's bottom margin and turns
     * row sliding back on. The cast requires the list's layout parameters to come from a
     * FrameLayout parent.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.exitSelectMode();
        actionMode = null;
        adapter.notifyDataSetChanged();

        multiSelectLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
        multiSelectLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getListView().getLayoutParams();
        params.bottomMargin = 0;
        getListView().setLayoutParams(params);

        ((PinnedHeaderListView) getListView()).setSlidingEnable(true);

    }

    /**
     * Mirrors the platform's checked state into the adapter and refreshes the select-all title.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        adapter.setSelected(id, checked);
        adapter.notifyDataSetChanged();
        if (actionMode != null) {
            updateSelectMenu(actionMode.getMenu());
        }
        Logger.debug(adapter.getSelectedIds().toString());
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_select) {
            // Toggles between all and none, then updates both the menu title and the count in the
            // title.
            adapter.selectAll(!adapter.isAllSelected());
            adapter.notifyDataSetChanged();
            updateSelectMenu(mode.getMenu());
            updateActionTitle();
        } else if (item.getItemId() == R.id.action_group) {
            // Any other item is reported as unhandled so the framework can process it.
            host.handleGroupMenu(item);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onSlideChanged(boolean isLeft) {
    }

    @Override
    public void onSendClick(View v, int position) {
        // Send and call share dialPhone; the flag chooses SMS or dialing.
        dialPhone(position, false);
    }

    @Override
    public void onCallClick(View v, int position) {
        dialPhone(position, true);
    }

    /**
     * Reloads the full contact to read its phones. A default phone is used directly; without one,
     * a contact with no phones does nothing and any other, even one with a single phone, gets a
     * chooser list handled by PhoneCallListener.
     */
    private void dialPhone(int position, boolean isCall) {
        if (adapter.getItem(position) == null) {
            return;
        }
        Contact2 contact = (Contact2) ((ContactListItem) adapter.getItem(position)).getContact();
        contact = contactsLoader.getContactById(contact.getId(), true);
        ContactField phone = contact.getDefaultPhone();
        if (phone == null) {
            List<ContactField> fields = contact.getPhones();
            if (fields == null || fields.size() == 0) {

                return;
            }

            List<String> items = new ArrayList<String>();
            for (ContactField c : fields) {
                items.add(c.getValue());
            }

            // select one phone number.
            Dialogs.createList(getString(R.string.select_phone_in_contact), items, null, new PhoneCallListener(this, items, isCall)).show(getActivity());
            return;

        }

        if (isCall) {
            IntentHelper.dial(getActivity(), phone.getValue());// The default phone.
        } else {
            IntentHelper.sendSms(getActivity(), "", phone.getValue());// The default phone.
        }

    }

    @Override
    public boolean onBackPressed() {
        // Search text is cleared before the action mode is closed. For example, with both active,
        // the first back clears the search and the second ends the mode; false lets the host
        // handle back.
        if (hasSearchText()) {
            clearSearch();
            return true;
        }
        if (actionMode != null) {
            finishActionMode();
            return true;
        }
        return false;
    }

    private boolean hasSearchText() {
        return !TextUtils.isEmpty(searchView.getQuery());
    }

    private void clearSearch() {
        if(searchView != null){
            // Clears the query without submitting it, then drops focus from the field.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }

    }
}
