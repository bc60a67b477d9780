/*
 * Contact picker started with ACTION_PICK: it lists contacts, optionally leaving out the members
 * of a given group, lets the user select them, and returns the selected ids in the "sel" extra.
 * onCreate sets pickMode and reads the title, single-selection and has-phone options from the
 * intent. loadFilteredContacts and refreshAdapter shape the list, and the OK and cancel buttons
 * both end in finishWithResult.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.Contact;
import com.selmerix.data.MatchResult;
import com.selmerix.data.PrefKey;
import com.selmerix.view.CheckableContactAdapter;
import com.selmerix.view.ContactListAdapter;
import com.selmerix.view.IconBar;

import java.util.ArrayList;
import java.util.List;

public class ContactPickActivity
    extends ContactListActivity {

  @Override
  protected final void onListItemSelected(int index) {
    // A tapped search result selects that single contact id, in place of an earlier pick when one
    // contact is picked, and leaves search mode.
    Contact item = (Contact) this.searchResults.getItem(index);
    long[] sel = {item.getId()};
    if (this.singleSelection) {
      this.selection.clearSelection();
    }
    this.selection.addIds(sel);
    this.setSearchMode(false);
  }

  @Override
  public final void loadFilteredContacts(List contacts) {
    List blacklist = null;
    // The list always starts from getContacts(false): groupId -2 excludes ungrouped contacts, a
    // positive id excludes that group's members, and any other value is reset to -1 with nothing
    // excluded. For example, with groupId 7 the members of group 7 are removed, so only
    // non-members can be picked.
    List filterList =
        this.contactManager.getContacts(false);
    if (this.groupId == -2) {
      blacklist = this.contactManager.getGroupContacts(-2, false);
    } else if (this.groupId > 0) {
      blacklist = this.contactManager.getGroupContacts(this.groupId, false);
    } else {
      this.groupId = -1;
    }

    // leave out the contacts of the selected group
    if (blacklist != null) {
      List remaining = new ArrayList();
      for (Contact contact : (List<Contact>) filterList) {
        // Membership is tested with List.contains, so it relies on Contact equality.
        if (!blacklist.contains(contact)) {
          remaining.add(contact);
        }
      }
      filterList = remaining;
    }
    super.loadFilteredContacts(filterList);
  }

  @Override
  public final void onInitFooter() {
  }

  private void finishWithResult(boolean ok) {
    Intent result = new Intent();
    // The selected ids are read before the selection is cleared, and the same extra is returned
    // for both OK and cancel.
    long[] checked = this.selection.toLongArray();
    result.putExtra("sel", checked);
    this.setResult(ok ? RESULT_OK : RESULT_CANCELED, result);
    this.selection.clearSelection();
    this.finish();
  }

  @Override
  protected final IconBar createButtons() {
    int[] icons = {45, 52, 46};
    return new IconBar(this, this, icons, new int[]{R.id.fb_ok,
        R.id.fb_search, R.id.fb_cancel});
  }

  @Override
  protected final boolean allowsMultiSelect() {
    return false;
  }

  @Override
  protected final void refreshAdapter() {
    // Only the first element is checked for my card, so my card is kept at index 0: removed in
    // select mode, and otherwise inserted at the front when the list is non-empty.
    if (this.isSelectMode()) {
      // remove my card from contact list
      if (this.contacts.size() > 0 && ((Contact) this.contacts.get(0)).isMyCard()) {
        this.contacts.remove(0);
      }
      this.adapter = new CheckableContactAdapter(this,
          R.layout.contact_entry_sel, this.contacts, this.selection);
    } else {
      // add my card to contact list
      if (!this.isSelectMode() && this.contacts.size() != 0 && !((Contact) this.contacts.get(0)).isMyCard()) {
        this.contacts.add(0, AppDataLoader.getInstance(this).getMyCardContact());
      }
      this.adapter = new ContactListAdapter(this, R.layout.contact_entry,
          this.contacts);
    }

    this.listView.setAdapter(this.adapter);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.fb_search:
        // The search action is posted as message 0 to a handler on the current looper 100 ms
        // later, instead of running at once.
        ContactPickHandler handler = new ContactPickHandler(this, Looper.myLooper());
        handler.sendEmptyMessageDelayed(0, 100L);
        break;
      case R.id.fb_ok:
        this.finishWithResult(true);
        break;
      case R.id.fb_cancel:
        this.finishWithResult(false);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so pick mode is already on while the base class sets itself up.
    pickMode = true;
    super.onCreate(savedInstanceState);

    String action = this.getIntent().getAction();
    // Any action other than ACTION_PICK aborts with an Error.
    if (!Intent.ACTION_PICK.equals(action)) {
      throw new Error("bad action!");
    }

    TextView title = (TextView) this.findViewById(R.id.title);
    title.setVisibility(View.VISIBLE);
    this.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);

    // -1 marks a missing title extra, which falls back to the default pick title.
    int extraTitle = this.getIntent().getIntExtra("title", -1);
    if (extraTitle != -1) {
      title.setText(extraTitle);
    } else {
      title.setText(R.string.contact_pick_title);
    }

    singleSelection = this.getIntent().getBooleanExtra("single_selection", false);
    selection.setSingleSelect(singleSelection);

    // display mode
    hasPhone = false;

    // has_phone is honoured only when the DISPLAY_MODE preference is true, its default; otherwise
    // hasPhone stays false.
    if (AccountPrefs.getBoolean(this, PrefKey.DISPLAY_MODE, true)) {
      hasPhone = this.getIntent().getBooleanExtra("has_phone", false);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false means no options menu is shown.
    return false;
  }
}
