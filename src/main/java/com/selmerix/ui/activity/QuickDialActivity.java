/*
 * Shows nine quick-dial slots in a grid and lets the user bind each one to a contact or to a typed
 * number. onCreate reads each slot's stored string from AccountPrefs, turns it into a NameTime
 * with createQuickDial, and fills quickDials in key order; the adapter draws that list. Taps go
 * through itemClickListener, showSlotMenu builds the per-slot option dialog, and a contact picked
 * with REQUEST_SELECT comes back through onActivityResult. setQuickDial updates both the list and
 * settings, and the settings write is indexed by pendingSlot, so pendingSlot has to hold the slot
 * being edited before a pick completes.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactLookup;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;
import com.selmerix.ui.QuickDialListAdapter;
import com.selmerix.ui.NameTime;
import com.selmerix.ui.QuickDialClickListener;
import com.selmerix.ui.QuickDialContactListener;
import com.selmerix.ui.QuickDialOptionListener;
import com.selmerix.util.CommonUtils;

import java.util.ArrayList;

/**
 * Grid of nine quick-dial slots; each slot's binding is persisted in settings under the matching
 * key in quickDialKeys.
 */
public class QuickDialActivity extends BaseActivity {
    /** 选择联系人 */
    private static final int REQUEST_SELECT = 0;

    /**
     * Slot index i maps to quickDialKeys[i]; quickDials is built in this same order, so the two
     * must stay aligned.
     */
    public static final PrefKey[] quickDialKeys = {
        PrefKey.QUICK_DIAL_1, PrefKey.QUICK_DIAL_2, PrefKey.QUICK_DIAL_3,
        PrefKey.QUICK_DIAL_4, PrefKey.QUICK_DIAL_5, PrefKey.QUICK_DIAL_6,
        PrefKey.QUICK_DIAL_7, PrefKey.QUICK_DIAL_8, PrefKey.QUICK_DIAL_9
    };

    /**
     * Holds one entry per slot: a NameTime for a bound slot, or null for an unbound slot or one
     * whose lookup failed. The adapter receives this same list object in onCreate.
     */
    public ArrayList quickDials = new ArrayList();

    private QuickDialListAdapter adapter;

    private GridView gridView;

    /**
     * Slot waiting for a contact pick, or -1 when none has been chosen. In this class it is only
     * read, by onActivityResult and setQuickDial.
     */
    public int pendingSlot = -1;

    public Bitmap addIcon;

    public Bitmap defaultPhoto;

    public String noSetText;

    String notSetableText;

    /** 点击项目处理函数 */
    public View.OnClickListener itemClickListener = new QuickDialClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_dial);

        // The adapter is created while quickDials is still empty. It keeps the list reference, and
        // refreshGrid hands the list to it again after each change.
        adapter = new QuickDialListAdapter(this, this, quickDials);
        gridView = (GridView)findViewById(R.id.grid);
        gridView.setAdapter(adapter);

        noSetText = getString(R.string.no_set);
        notSetableText = getString(R.string.not_setable);

        // Assumes the skin entry at 158 is a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        defaultPhoto = ((BitmapDrawable)presenter.getSkinResources().getDrawable(158)).getBitmap();
        addIcon = BitmapUtils.loadBitmap(this, 155);

        String title = getString(R.string.quick_dial);
        TextView titleView = (TextView)findViewById(R.id.title);
        // The layout may have no title view, so the text is set only when one is found.
        if (titleView != null)
        {
            titleView.setText(title);
        }

        // A slot whose lookup throws NullPointerException is stored as null, so every later slot
        // keeps its position in quickDials.
        quickDials.clear();
        for (int i = 0, size = quickDialKeys.length; i < size; i++) {
            try {
                // An unset slot reads as the empty string, which createQuickDial turns into null.
                String key = AccountPrefs.getString(this, quickDialKeys[i], "");
                NameTime dial = createQuickDial(key);
                quickDials.add(dial);
            } catch (java.lang.NullPointerException e) {
                quickDials.add(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the list and the two bitmap references before the superclass teardown.
        quickDials = null;
        if (defaultPhoto != null) defaultPhoto = null;
        if (addIcon != null) addIcon = null;
        super.onDestroy();
    }

    /**
     * Maps a stored slot string to what the grid shows. Null or empty text gives null. Text that
     * ContactLookup resolves to a positive contact id gives that contact's name and photo id. Any
     * other text gives the text itself with photo id 0; for example "5551234" with no matching
     * contact becomes NameTime("5551234", 0). If find or getContact returns null, the dereference
     * throws NullPointerException, and onCreate stores null for that slot.
     */
    public NameTime createQuickDial(String text) {
        ContactRepository engine = ContactRepository.getInstance(this);

        NameTime quickDial = null;
        if (!TextUtils.isEmpty(text)) {
            long id = ContactLookup.find(text).getContactId();
            // An id of 0 or less means the text is not a known contact, so it is kept as a bare
            // number.
            if (id > 0) {
                // 绑定联系人
                Contact contact = engine.getContact(id);
                quickDial = new NameTime(contact.getName(), contact.getPhotoId());
            } else {
                // 绑定电话号码
                quickDial = new NameTime(text, 0);
            }
        } else {
            // 未绑定
            quickDial = null;
        }

        return quickDial;
    }

    /** 显示快速拨号位置的操作菜单 */
    public void showSlotMenu(int position) {
        NameTime quickDial = (NameTime)quickDials.get(position);
        String pickContact = getString(R.string.pick_from_contact);
        String inputNumber = getString(R.string.ipcall_input);
        String clearDial = getString(R.string.clear_quick_dial);
        ArrayList<String> items = new ArrayList<String>();
        items.add(pickContact);
        items.add(inputNumber);
        // Clear is offered only for a bound slot. An empty slot therefore gets two options and a
        // bound slot three, and the index the dialog reports to the option listener follows this
        // order.
        if (quickDial != null) {
            items.add(clearDial);
        }

        // AlertDialog.Builder.setItems takes an array, so the list is copied into one.
        String[] options = new String[items.size()];
        for (int i = 0; i < options.length; i++) {
            options[i] = items.get(i);
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setItems(options, new QuickDialOptionListener(this, this))
                .create();

        dialog.show();
    }

    /**
     * Hands the current quickDials list back to the adapter so the grid redraws after a binding
     * changes.
     */
    public final void refreshGrid() {
        adapter.setItems(quickDials);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves every slot unchanged.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
        case REQUEST_SELECT:
            // Only the first selected id is used. A null or empty array does nothing.
            long[] ids = data.getLongArrayExtra("sel");
            if (ids != null && ids.length > 0) {
                ContactRepository engine = ContactRepository.getInstance(this);
                Contact contact = engine.getContact(ids[0]);
                if (contact != null)
                {
                    ArrayList<PhoneEntry> phones = contact.getPhones();
                    // A contact with no phones gets a warning and the slot keeps its old binding.
                    if (phones == null || phones.size() == 0) {
                        CommonUtils.showMessageDialog(this, -1,
                                R.string.warning_no_valid_phone);
                        break;
                    }

                    // With exactly one phone the slot is bound at once. Settings store the number,
                    // while the grid shows the contact's name and photo.
                    if (phones.size() == 1) {
                        // 直接设置
                        setQuickDial(this.pendingSlot,
                                new NameTime(contact.getName(), contact.getPhotoId()),
                                phones.get(0).getNumber());
                    } else {
                        // 选择号码
                        String[] keys = new String[phones.size()];
                        // With several phones the dialog lists the numbers in phone order.
                        // QuickDialContactListener receives the contact and this same keys array.
                        for (int i = 0; i < keys.length; i++) {
                            keys[i] = phones.get(i).getNumber();
                        }

                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.selectnumber)
                                .setItems(keys, new QuickDialContactListener(this, contact, keys))
                                .create();

                        dialog.show();
                    }
                }
            }
            break;
        }
    }

    /**
     * The bounds check covers the list position only; the settings write indexes quickDialKeys
     * with pendingSlot, which throws if it is still -1.
     */
    public final void setQuickDial(int position, NameTime quickDial, String key) {
        // A position at or beyond the list size, such as 9 for nine slots, writes nothing at all.
        if (position < quickDials.size()) {
            this.quickDials.set(position, quickDial);
            AccountPrefs.putString(this, quickDialKeys[pendingSlot], key);
            refreshGrid();
        }
    }
}
