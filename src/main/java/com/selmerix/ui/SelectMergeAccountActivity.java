/*
 * Finds groups of duplicate contacts and builds one merged ContactData per group for the user to
 * review in a list. onCreate counts separator entries for the title and starts LoadMergeThread
 * behind a non-cancelable progress dialog. loadContacts drops entries from SIM and read-only
 * accounts and discards groups left with fewer than two members, then groupContacts merges what
 * remains. contacts and groupRecords are parallel lists: index i of each describes the same group.
 * collectMergeResults splits them into contacts with an id, contacts without one, and the ids to
 * merge. The back key finishes when nothing was collected and otherwise runs startMerge, while the
 * merge menu item runs MergeAllThread.
 */
package com.selmerix.ui;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.core.AccountManager;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactData;
import com.selmerix.data.ContactDetail;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;

import java.util.ArrayList;
import java.util.List;

public class SelectMergeAccountActivity extends BaseActivity implements View.OnClickListener {

    protected ListView listView;
    protected MergeContactAdapter adapter;

    /**
     * Holds the merged ContactData entries shown by the adapter, index-aligned with groupRecords.
     */
    protected List contacts = new ArrayList();
    ArrayList contactsWithId = new ArrayList();
    ArrayList contactsWithoutId = new ArrayList();
    ArrayList mergedContactIds = new ArrayList();
    /**
     * Holds one MergeRecord per merged entry, added in the same order by groupContacts.
     */
    ArrayList groupRecords = new ArrayList();

    Context context;

    private int contactCount = 0;
    AccountManager contactManager = null;

    /**
     * Set to the number of merged entries just before the merge-all thread starts.
     */
    int mergeCount = 0;
    int selection;

    ProgressDialog progressDialog;

    /**
     * The handler is created while the activity is constructed, so tasks posted to it from worker
     * threads run on the thread that built the activity.
     */
    final Handler handler = new Handler();
    final Runnable refreshTask = new MergeRefreshRunnable(this);

    Runnable emptyResultTask = new MergeEmptyRunnable(this);

    final Runnable updateListTask = new MergeUpdateRunnable(this);

    Handler uiHandler = new MergeHandler(this);

    /**
     * Created lazily by setupList, so the list keeps its contents across repeated setups.
     */
    ArrayList pendingGroups;

    void setupList() {
        if (this.pendingGroups == null) {
            this.pendingGroups = new ArrayList();
        }
        this.adapter = new MergeContactAdapter(this, this, R.layout.contact_merge_entry, this.contacts);
        this.listView.setAdapter(this.adapter);
        // The stored selection is applied after the adapter is set, so a rebuilt list scrolls back
        // to the same row.
        this.listView.setSelection(this.selection);
        this.listView.setItemsCanFocus(true);
        // A cache color hint of 0 turns off the solid fill that ListView otherwise draws behind
        // rows while scrolling.
        this.listView.setCacheColorHint(0);
        this.listView.setOnScrollListener(new MergeScrollListener(this));
    }

    void loadContacts() {
        this.contactManager = AccountManager.getInstance(this);
        List all = this.contactManager.getContacts(false);
        ArrayList simAccounts = this.contactManager.getSimAccounts();
        ArrayList readOnlyAccounts = this.contactManager.getReadOnlyAccounts();
        ArrayList excludedAccounts = new ArrayList();
        // SIM and read-only accounts are merged into one exclusion list, matched later by account
        // name only and ignoring case.
        for (Account account : (ArrayList<Account>) simAccounts) {
            excludedAccounts.add(account);
        }
        for (Account account : (ArrayList<Account>) readOnlyAccounts) {
            excludedAccounts.add(account);
        }
        // each group starts with a separator followed by its duplicate contacts
        ArrayList groups = new ArrayList();
        int next;
        // The outer loop only continues while the entry at start is a separator, so the list must
        // begin with one. A non-separator at start ends the whole scan.
        for (int start = 0; start < all.size() && ((Contact) all.get(start)).getSeperator() && start < all.size(); start = next) {
            groups.add(all.get(start));
            int last = start;
            int added = 0;
            // next moves past every member of the current group whether or not the member is kept,
            // so the following pass begins at the next separator.
            for (next = start + 1; next < all.size() && !((Contact) all.get(next)).getSeperator(); next++) {
                boolean excluded = false;
                for (int k = 0; k < excludedAccounts.size(); k++) {
                    if (((Contact) all.get(next)).getAccount().name.equalsIgnoreCase(((Account) excludedAccounts.get(k)).name)) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded) {
                    groups.add(all.get(next));
                    last++;
                    added++;
                }
            }
            // a group with at most one mergeable contact is dropped together with its separator
            if (added <= 1) {
                for (; last >= start; last--) {
                    groups.remove(groups.size() - 1);
                }
            }
        }
        ArrayList merged = groupContacts(groups);
        if (merged.size() == 0) {
            // Posting the task through the handler lets an empty result be handled on the
            // handler's thread while this method may be running on the loader thread.
            this.handler.post(this.emptyResultTask);
        } else {
            this.contacts.clear();
            if (merged != null) {
                this.contacts.addAll(merged);
            }
            // After loading, the count is the number of merged groups rather than the separator
            // count from onCreate.
            updateContactCount();
        }
    }

    void collectMergeResults() {
        for (int i = 0; i < this.contacts.size(); i++) {
            ContactData data = (ContactData) this.contacts.get(i);
            // An id of 0 or -1 means the entry was not pinned to an existing contact, so it goes
            // to contactsWithoutId.
            if (data.getId() != 0L && data.getId() != -1L) {
                this.contactsWithId.add(data);
            } else {
                this.contactsWithoutId.add(data);
            }
            // Every id in the group's record is collected. This relies on groupRecords holding at
            // least as many entries as contacts.
            for (Long id : (ArrayList<Long>) ((MergeRecord) this.groupRecords.get(i)).ids) {
                this.mergedContactIds.add(id);
            }
        }
        // Both lists are cleared together so that their index pairing holds for the next load.
        this.groupRecords.clear();
        this.contacts.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.context = this;
        this.mergeCount = 0;
        super.onCreate(savedInstanceState);
        this.contactCount = 0;
        this.contactManager = AccountManager.getInstance(this);
        final List contacts = this.contactManager.getContacts(false);
        // Each separator starts a duplicate group, so contactCount begins as the number of groups
        // found before filtering.
        for (final Contact contact : (List<Contact>) contacts) {
            if (contact.getSeperator()) {
                this.contactCount++;
            }
        }

        setContentView(R.layout.merge_contact_list);

        View titleView = findViewById(R.id.title_layout);
        titleView.setBackgroundDrawable(presenter.getSkinResources().getDrawable(56));

        updateTitle();

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setTitle(R.string.dialog_title);
        this.progressDialog.setMessage(getString(R.string.select_dialog_message));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);

        this.listView = (ListView) findViewById(R.id.mergecontactList);

        // The loader is started before the dialog is shown. Because the dialog cannot be
        // cancelled, the user cannot interact until something dismisses it.
        final Thread t = new LoadMergeThread(this);
        t.start();

        this.progressDialog.show();

    }

    final void updateContactCount() {
        this.contactCount = this.contacts.size();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Both lists of collected entries and the collected merged ids are counted. If all are
            // empty the screen closes; otherwise the selected merge runs first.
            int count = contactsWithId.size() + contactsWithoutId.size();
            count += this.mergedContactIds.size();
            if (count == 0) {
                finish();
            } else {
                startMerge();
            }
            done = true;
        }

        return done;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final void updateTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(presenter.getSkinResources().getColor(32));
        // The title shows contactCount, so it must be refreshed after updateContactCount to show
        // the post-load number.
        title.setText(String.format(getString(R.string.contact_merge_title), this.contactCount));
    }

    private ArrayList groupContacts(List origns) {
        // Consumes origns group by group: each group is a separator entry followed by its members,
        // and its entries are removed once merged. The merged entries are returned in group order,
        // and a matching MergeRecord is appended to groupRecords for each.
        List groupedIds = new ArrayList();
        ArrayList merged = new ArrayList();
        String accountType = AccountPrefs.getString(this, PrefKey.ACCOUNT_TYPE, null);
        String accountName = AccountPrefs.getString(this, PrefKey.ACCOUNT_NAME, null);
        // The preferred account comes from preferences. A member on this account is kept as the
        // surviving contact.
        Account ylonlyAccount = TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)
                ? new Account("ylphone", "ylonly") : new Account(accountName, accountType);
        while (origns.size() != 0) {
            groupedIds.clear();
            long chosenId = 0L;
            boolean hasMyAccount = false;
            boolean hasStar = false;
            int group_count = 0;
            int found = 0;
            long photoId = 0L;

            // The scan starts at index 1, skipping the group's own separator, and stops at the
            // next separator or the end. For [S, a(5), b(7), S2, ...], group_count is 3 and
            // groupedIds is [5, 7]. Any member starred makes the result starred, and the last
            // member with a non-zero photo id supplies the photo.
            for (int i = 1; i < origns.size(); i++) {
                if (((Contact) origns.get(i)).getSeperator()) {
                    group_count = i;
                    found = 1;
                    break;
                } else {
                    if (((Contact) origns.get(i)).isStarred()) {
                        hasStar = true;
                    }
                    if (((Contact) origns.get(i)).getPhotoId() != 0L) {
                        photoId = ((Contact) origns.get(i)).getPhotoId();
                    }
                }
                groupedIds.add(Long.valueOf(((Contact) origns.get(i)).getId()));
            }

            if (found == 0) {
                group_count = origns.size();
            }

            ContactData contact = new ContactData();
            MergeRecord record = new MergeRecord();

            for (int i = 0; i < groupedIds.size(); i++) {
                Contact temp = (Contact) this.contactManager.getContact(((Long) groupedIds.get(i))
                        .longValue());
                if (!hasMyAccount) {
                    // The first member on the preferred account supplies chosenId; later members
                    // on that account are not used.
                    if (temp.getAccount().equals(ylonlyAccount)) {
                        chosenId = temp.getId();
                        hasMyAccount = true;
                    }
                }

                ContactData raw = this.contactManager.getContactData(((Long) groupedIds.get(i)).longValue());
                if (raw != null) {
                    // remove prefix "+86" from phone number.

                    for (int j = 0; j < raw.getDetails().size(); j++) {
                        ContactDetail detail = (ContactDetail) raw.getDetails().get(j);
                        if (detail.getKind() == 0) {
                            String orgNumber = detail.getValue();

                            // A "+86" prefix is removed from phone details (kind 0) before the
                            // duplicate check. For example "+86123" becomes "123" and then counts
                            // as the same number as "123".
                            if (orgNumber.startsWith("+86")) {
                                detail.setValue(orgNumber.substring(3));
                            }
                        }

                        boolean exist = false;
                        for (int k = 0; k < contact.getDetails().size(); k++) {
                            if (detail.isSameAs(((ContactDetail) contact.getDetails().get(k)))) {
                                exist = true;
                                break;
                            }
                        }

                        // Details not yet in the merged contact are added. A phone detail that is
                        // a duplicate is recorded in the group's duplicateNumbers instead, and the
                        // list is created on first use.
                        if (!exist) {
                            contact.addDetail(detail);
                        } else if (detail.getKind() == 0) {
                            String phoneNumber = detail.getValue();
                            if (record.duplicateNumbers == null) {
                                record.duplicateNumbers = new ArrayList();
                            }
                            record.duplicateNumbers.add(phoneNumber);
                        }
                    }
                }
            }

            // The merged name always comes from the separator entry at index 0.
            contact.setName(((Contact) origns.get(0)).getName());
            if (photoId != 0L) {
                contact.setPhotoId(photoId);
            }

            if (hasStar) {
                contact.setStarred(true);
            }

            // If a member is on the preferred account, its id and account are kept. Otherwise the
            // merged contact is only given the preferred account.
            if (hasMyAccount) {
                contact.setId(Long.valueOf(chosenId));
                contact.setAccount(this.contactManager.getContact(chosenId).getAccount());

            } else {
                contact.setAccount(ylonlyAccount);
            }

            merged.add(contact);

            // Entries are removed from the back so the lower indexes stay valid. Every removed
            // member except chosenId goes into the record; the separator is no contact.
            for (int i = group_count - 1; i >= 0; i--) {
                if (((Contact) origns.get(i)).getId() != chosenId && !((Contact) origns.get(i)).getSeperator()) {
                    record.addContact(((Contact) origns.get(i)).getId(), ((Contact) origns.get(i))
                            .getAccount());
                }
                origns.remove(i);
            }
            this.groupRecords.add(record);
        }
        return merged;
    }

    @Override
    public void onClick(View v) {

    }

    public final void startMerge() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setTitle(R.string.select_merge_tip);
        this.progressDialog.setMessage(getString(R.string.select_merge_update));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        // The progress bar is given a maximum of 4 with progress starting at 0, and a new dialog
        // is built for each merge run.
        this.progressDialog.setMax(4);
        this.progressDialog.setProgress(0);

        final Thread t;
        // The merge runs on its own thread while this thread shows the dialog.
        t = new MergeSelectedThread(this);
        t.start();
        this.progressDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.merge_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.merge:
                // The number of merged entries is taken before the merge-all thread starts.
                mergeCount = this.contacts.size();

                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setTitle(R.string.select_merge_tip);
                this.progressDialog.setMessage(getString(R.string.select_merge_update));
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.setCancelable(false);
                final Thread t;
                t = new MergeAllThread(this);
                t.start();

                this.progressDialog.show();
                break;
            default:
                break;
        }

        // True is returned for every menu item, including ones not handled here.
        return true;
    }
}
