/*
 * Shows a settings list of the device's contact accounts, each with its raw-contact count and a
 * checkbox. Below them come rows to show or hide empty contacts, import SIM contacts and open the
 * merge screen. onResume rebuilds accounts by counting non-deleted RawContacts per account before
 * super.onResume, and buildItems turns that list into rows whose id is the account's index. The
 * chosen accounts are kept as two parallel lists, displayAccountNames and displayAccountTypes,
 * where entry i of one pairs with entry i of the other. These lists are loaded from preferences in
 * onResume, toggled by clicks, and written back in onPause and onDestroy.
 */
package com.selmerix.ui;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.AccountEntry;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;

import java.util.ArrayList;

public class SelectAccountActivity extends BaseSettingActivity implements View.OnClickListener {
    /**
     * Fixed rows use ids from 1000 upward while account rows use their index in accounts, so the
     * two ranges stay apart as long as there are fewer than 1000 accounts.
     */
    static int ITEM_DISPLAY_EMPTY = 1000;

    private final static int ITEM_IMPORT_SIM = 1001;
    private static int ITEM_MERGE = 1002;

    ArrayList accounts; // All accounts this phone has.
    /**
     * Only the length of positions is read, as the account count for id range checks, so it must
     * be built in buildItems before any bind or click.
     */
    Integer[] positions;
    int pendingRequests = 0;

    /**
     * List of display kind values.
     */
    private ArrayList displayKinds = new ArrayList(); // PrefKey
    private ArrayList displayAccountNames;
    private ArrayList displayAccountTypes;
    ProgressDialog progressDialog;
    Context context;
    /**
     * Set when a SIM import starts; while it is true, further taps on the import row start
     * nothing.
     */
    boolean importing = false;
    boolean hasPending = false;

    @Override
    protected final ArrayList loadSettings() {

        // The first row is a header with key 216 and no id, followed by one checkbox row per
        // account.
        ArrayList items = new ArrayList();

        // Rebuilt with the rows, so that an account added since the last build finds its kind.
        displayKinds.clear();
        SettingEntry item = new SettingEntry();
        item.title = getString(R.string.setting_display_account);
        item.value = 216;
        items.add(item);

        positions = new Integer[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {

            String name = ((AccountEntry) accounts.get(i)).name;
            positions[i] = i;
            // find account name.
            name = ((AccountEntry) accounts.get(i)).name;
            String type = ((AccountEntry) accounts.get(i)).type;
            String shownName = name;

            // The account name, not its type, is checked against localAccountTypes. A match is
            // shown under the default account label.
            if (isLocalAccountType(name)) {
                shownName = this.getString(R.string.account_default);
            } else {
                String socialType = findSocialType(type);
                if (!TextUtils.isEmpty(socialType)) {
                    // A type containing a social marker is shown capitalised, so any type
                    // containing "facebook" displays as "Facebook".
                    shownName = socialType.substring(0, 1).toUpperCase() + socialType.substring(1);
                }
                boolean isUnknown = null == shownName;

                if (!isUnknown) {
                    // The name "ylphone" is shown as the unknown-account label. onResume also uses
                    // it to count contacts that have no account name.
                    isUnknown = 0 == shownName.compareToIgnoreCase("ylphone");
                }
                if (isUnknown) {
                    shownName = this.getString(R.string.account_unknown);
                }
            }

            // Both branches build the same checkbox row with the account index as id and its count
            // text as summary. They differ only in the title: the resolved label, or the raw name
            // when the two match ignoring case.
            if (!shownName.equalsIgnoreCase(((AccountEntry) accounts.get(i)).name)) {
                item = new SettingEntry(shownName, 0, i, EntryType.CHECKBOX);
                item.summary = ((AccountEntry) accounts.get(i)).countText;
                item.summaryVisible = true;
                items.add(item);
            } else {
                item = new SettingEntry(name, 0, i, EntryType.CHECKBOX);
                item.summary = ((AccountEntry) accounts.get(i)).countText;
                item.summaryVisible = true;
                items.add(item);
            }
            // One display kind is added per account in account order, so that displayKinds.get(id)
            // in bindCheckBox finds the account's entry. Each fixed row that follows adds null.
            displayKinds.add(PrefKey.SELECT_DISPLAY_ACCOUNT_DLG);
        }

        // An empty SettingEntry is placed between the sections.
        items.add(new SettingEntry());

        item = new SettingEntry(getString(R.string.display_emtyp_contact), 215, ITEM_DISPLAY_EMPTY, EntryType.CHECKBOX);
        items.add(item);
        displayKinds.add(null);

        items.add(new SettingEntry());

        item = new SettingEntry(getString(R.string.setting_import_simaccount), 213, ITEM_IMPORT_SIM,
                EntryType.NORMAL);
        items.add(item);
        displayKinds.add(null);

        items.add(new SettingEntry());

        // The merge row uses the MORE type and opens SelectMergeAccountActivity from onClick.
        item = new SettingEntry(getString(R.string.merge), 212, ITEM_MERGE, EntryType.MORE);
        items.add(item);
        displayKinds.add(null);

        return items;
    }

    private boolean isLocalAccountType(String str) {
        // A null name counts as not local.
        if (null == str) {
            return false;
        }

        for (String type : this.localAccountTypes) {
            // The match is exact but ignores case, so "local-contacts" and "Local-Contacts" both
            // qualify.
            if (0 == str.compareToIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    private String findSocialType(String str) {
        for (String type : this.socialAccountTypes) {
            // An empty entry ends the search with null, and later entries are not tried.
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            // This is a substring test, so the first marker contained anywhere in the type wins.
            if (str.contains(type)) {
                return type;
            }
        }
        return null;
    }

    final private String[] localAccountTypes = new String[] {
            "pcsc", ".phone", "vnd.sec.contact.phone",
            "local-contacts"
    };

    final private String[] socialAccountTypes = new String[] {
            "facebook", "twitter"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_account);
    }

    @Override
    public void onResume() {

        // The display selection is reloaded on every resume, so the lists reflect what onPause
        // last saved.
        this.displayAccountNames = AccountPrefs.getList(this, PrefKey.DISPLAY_ACCOUNT_TYPE, (String) null);
        this.displayAccountTypes = AccountPrefs.getList(this, PrefKey.DISPLAY_ACCOUNT_TYPES, (String) null);
        final ArrayList accountObjects = ContactRepository.getInstance(this).getAccounts();
        this.accounts = new ArrayList();

        final String countTemplate = getString(R.string.account_count);

        for (int i = 0, count = accountObjects.size(); i < count; i++) {
            final Account account = (Account) accountObjects.get(i);
            // account name and type are passed as selection arguments
            final ArrayList<String> whereArgs = new ArrayList<String>();
            final StringBuilder where = new StringBuilder("account_name");
            // The pseudo account name "ylphone" and type "ylonly" become IS NULL tests, so they
            // count contacts that have no account. For example, ("ylphone","ylonly") gives
            // "deleted=0 AND account_name is null AND account_type is null" with no arguments.
            // ("a","b") gives "account_name=? AND account_type=?" with arguments [a, b].
            if (account.name.equals("ylphone")) {
                where.append(" is null");
            } else {
                where.append("=?");
                whereArgs.add(account.name);
            }
            where.append(" AND ").append("account_type");
            if (account.type.equals("ylonly")) {
                where.append(" is null");
            } else {
                where.append("=?");
                whereArgs.add(account.type);
            }
            // Asking for the "_count" column returns a single row holding the number of matching
            // raw contacts, not the rows themselves.
            final Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
                    "_count"
            },
                    "deleted=0 AND " + where, whereArgs.toArray(new String[whereArgs.size()]), null);
            if (cursor.moveToNext()) {
                final String name = account.name;
                final String type = account.type;
                // A negative count is clamped to 0 before formatting.
                final int contactCount = Math.max(cursor.getInt(0), 0);
                // The formatted count template is wrapped in angle brackets and used as the row
                // summary.
                final String number = "<" + String.format(countTemplate, contactCount) + ">";
                // An account is listed only when the query gives a row, so the indexes in accounts
                // can differ from those in accountObjects.
                accounts.add(new AccountEntry(null, false, name, type, number));
            }
            cursor.close();
        }

        // The base resume runs only after accounts is rebuilt, because buildItems reads it.
        super.onResume();
    }

    @Override
    protected final void onCheckChanged(CheckBox cb, SettingEntry item) {
        // Only checkbox rows are bound. Any other row or a null box is left alone.
        if (null == cb || item.kind != EntryType.CHECKBOX) {
            return;
        }

        int val = item.index;
        int length = this.positions.length;

        if (val >= 0 && val < length) {
            String name = ((AccountEntry) this.accounts.get(item.index)).name;
            String type = ((AccountEntry) this.accounts.get(item.index)).type;

            boolean isDisplay = false;
            for (int i = 0; i < displayAccountNames.size() && i < displayAccountTypes.size(); i++) {
                if (((String) displayAccountNames.get(i)).equalsIgnoreCase(name)
                        && ((String) displayAccountTypes.get(i)).equalsIgnoreCase(type)) {
                    isDisplay = true;
                }
            }

            // Every account row reads the same preference key, so the rows differ only in the
            // default. The default is true when the name and the type appear as a pair at the same
            // index of the display lists, ignoring case, and false otherwise.
            final boolean b = isDisplay ? AccountPrefs.getBoolean(this,
                    (PrefKey) this.displayKinds.get(val), true)
                    : AccountPrefs.getBoolean(this, (PrefKey) this.displayKinds.get(val),
                            false);
            cb.setChecked(b);

        } else if (val == ITEM_DISPLAY_EMPTY) {
            // 215: whether show or hide empty contact.
            cb.setChecked(AccountPrefs.getBoolean(this, PrefKey.DISPLAY_MODE, true));
        }

        // A listener is attached to every checkbox row, including the empty-contact row.
        cb.setOnCheckedChangeListener(new AccountCheckedChangeListener(this, item));
    }

    @Override
    public void onClick(View v) {
        SettingEntry item = (SettingEntry) v.getTag();

        int val = item.index;
        int length = this.positions.length;
        // The context is stored before toggleDisplayAccount, which writes HAS_SET_ACCOUNT through
        // it.
        context = v.getContext();
        if (val == ITEM_DISPLAY_EMPTY) {
            // 215: whether show or hide empty contact.
            boolean isDisPlayEmpty = AccountPrefs.getBoolean(this, PrefKey.DISPLAY_MODE, true);
            // The stored DISPLAY_MODE value is flipped, using true as the default when nothing is
            // stored.
            AccountPrefs.putBoolean(this, PrefKey.DISPLAY_MODE, !isDisPlayEmpty);

        } else if (val == ITEM_IMPORT_SIM) {
            if (!this.importing) {
                // The import is started with this activity's own listener. importing is set
                // afterwards so that repeat taps are ignored.
                AccountPrefs.importSimContacts(this,
                        true, 0,
                        new SimImportListener(this));
                this.importing = true;
            }

        } else if (val == ITEM_MERGE) {
            Intent i = new Intent(this, SelectMergeAccountActivity.class);
            startActivity(i);
        } else if (val >= 0 && val < length) {
            toggleDisplayAccount(((AccountEntry) this.accounts.get(val)).name,
                    ((AccountEntry) this.accounts.get(val)).type);
        }

        // The list is refreshed after every click so the checkboxes are rebound from the updated
        // state.
        buildSettingGroups();

    }

    private void toggleDisplayAccount(String name, String type) {
        // Nothing changes unless the two lists are the same length, because their entries only
        // make sense as index-aligned pairs.
        if (this.displayAccountNames.size() == this.displayAccountTypes.size()) {

            AccountPrefs.putBoolean(this.context, PrefKey.HAS_SET_ACCOUNT, true);

            int index = 0;
            boolean isDisplay = false;
            // The loop keeps the last index where both the name and the type match, ignoring case.
            // For example, with names [A,B], types [x,y] and a toggle of ("b","Y"), index 1 is
            // found and both lists become [A] and [x].
            for (int i = 0; i < this.displayAccountNames.size(); i++) {
                if (((String) displayAccountNames.get(i)).equalsIgnoreCase(name)
                        &&
                        ((String) displayAccountTypes.get(i)).equalsIgnoreCase(type)) {
                    index = i;
                    isDisplay = true;
                }
            }
            if (isDisplay) {
                this.displayAccountNames.remove(index);
                this.displayAccountTypes.remove(index);

                // Removing the last chosen account leaves nothing to display, so a tip is shown.
                // The removal still goes ahead.
                if (this.displayAccountNames.size() == 0) {
                    Toast.makeText(this,getString(R.string.select_account_display_tip), Toast.LENGTH_SHORT).show();
                }
            } else {
                this.displayAccountNames.add(name);
                this.displayAccountTypes.add(type);
            }
        }
    }

    @Override
    public void onDestroy() {

        // The lists are saved again on destroy, and AccountManager is reloaded so other screens
        // see the new selection.
        AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPE,
                this.displayAccountNames);
        AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPES,
                this.displayAccountTypes);

        ContactRepository.getInstance(this).getContacts(true);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Saving on pause keeps the selection even if the activity is never destroyed.
        // AccountManager is synced here rather than reloaded.
        AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPE, this.displayAccountNames);
        AccountPrefs.putList(this, PrefKey.DISPLAY_ACCOUNT_TYPES, this.displayAccountTypes);
        ContactRepository.getInstance(this).setContactsChanged(true);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = false;
        // Only the first back press is handled; repeats from a held key are ignored. Every other
        // key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            finish();
            done = true;
        }

        return done;
    }

}
