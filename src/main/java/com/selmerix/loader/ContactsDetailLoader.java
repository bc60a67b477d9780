/*
 * Reads rows from the contacts Data table for a fixed set of mimetypes, sorted by contact_id,
 * groups consecutive rows into Contact2 objects and keeps them in a lazily created singleton.
 * packContacts takes the finished cursor, builds the list off the lock, then swaps it in under the
 * lock and rebuilds the id cache and the note and company lists. Separate per-key indexes
 * (idToIds, linkedIds) arrive through setIndexes, and contact lists per key are derived from them
 * on demand. Lookups go through getContactById, linking and deleting edit the cached indexes in
 * place, and invalidate clears the list and cache so the next load rebuilds them.
 */
package com.selmerix.loader;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selmerix.data.AccountPrefs;
import com.yl.libs.contacts.ContactField;
import com.selmerix.activity.YoluApp;
import com.selmerix.model.Contact2;
import com.selmerix.data.contacts.ContactDeleter;
import com.selmerix.data.contacts.GroupEditLauncher;
import com.selmerix.util.Logger;
import com.selmerix.data.PrefKey;
import com.selmerix.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsDetailLoader extends ContactsBroadcaster {

    /**
     * Full list of contacts in cursor order; replaced under lock by packContacts and set to null
     * by invalidate.
     */
    List contacts;
    /**
     * Contacts whose note has a non-empty value; stays null, not empty, when no contact qualifies,
     * which hasContactsWithNote accounts for.
     */
    List contactsWithNote;
    /**
     * Contacts with a non-null company; null when none was found in the last pack.
     */
    List contactsWithCompany;
    /**
     * Set true in packContacts and false in invalidate.
     */
    boolean loaded = false;
    /**
     * Guards the swap of the contact lists in packContacts and the reads in getContactsByIds and
     * getContactsByIdList.
     */
    Object lock = new Object();
    /**
     * Key to list of Contact2, filled lazily from idToIds by getContactsForKey and edited by
     * updateLink and removeFromCaches.
     */
    android.util.LongSparseArray idToContacts = new android.util.LongSparseArray();
    /**
     * Key to list of contact ids, replaced by setIndexes; updateLink also uses a contact id as the
     * key here.
     */
    android.util.LongSparseArray idToIds = new android.util.LongSparseArray();
    /**
     * Contact id to Contact2; getContactById treats an empty cache as not loaded yet.
     */
    android.util.LongSparseArray contactCache = new android.util.LongSparseArray();
    /**
     * Contact id to the ids linked to it, maintained by updateLink.
     */
    android.util.LongSparseArray linkedIds = new android.util.LongSparseArray();


    /**
     * readContacts relies on contact_id staying at index 0, since it reads the id with getLong(0).
     */
    public static final String[] columns = new String[]{
            "contact_id", "data1", "data2",
            "data3", "data4", "data5", "data6", "data7",
            "mimetype", "raw_contact_id",
            "_id", "photo_id", "lookup",
            "display_name", "phonetic_name",
            "is_super_primary",
            "starred", "custom_ringtone", "times_contacted",
    };


    @Override
    protected int getLoaderId() {
        return 1044482;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader fVar, Object data) {
        onLoadFinished(fVar, (Cursor) data);
    }

    @Override
    protected DataCursorLoader createLoader() {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String selection = buildSelection(YoluApp.getAppContext());
        String order = "contact_id ASC";

        DataCursorLoader loader = new DataCursorLoader(YoluApp.getAppContext(), uri, columns, selection, null, order,
                this);
        return loader;
    }

    /**
     * With the preference on, the result is mimetype in ('...name','...phone_v2',...) AND
     * has_phone_number=1; joining with "','" inside the outer quotes quotes every mimetype.
     */
    public static String buildSelection(Context context) {
        StringBuilder selection = new StringBuilder();
        String mimetypes = StringUtils.join(
                new String[]{
                        "vnd.android.cursor.item/name",
                        "vnd.android.cursor.item/phone_v2",
                        "vnd.android.cursor.item/email_v2",
                        "vnd.android.cursor.item/group_membership",
                        "vnd.android.cursor.item/organization",
                        "vnd.android.cursor.item/note",
                        Contact2.extraMimeTypes[0],
                        Contact2.extraMimeTypes[1],
                },
                "','"
        );

        selection.append(String.format("mimetype in ('%s') ", mimetypes));

        String filter = null;
        if (!TextUtils.isEmpty(filter)) {
            selection.append(" AND ");
            selection.append(filter);
        }

        // Defaults to true, so contacts without a number are dropped unless the preference is
        // turned off.
        boolean showContactsWithNumber = AccountPrefs.getBoolean(context, PrefKey.SHOW_CONTACTS_WITH_NUMBERS, true);
        if (showContactsWithNumber) {
            String hasNumberFilter = " AND " + "has_phone_number" + "=1";
            selection.append(hasNumberFilter);
        }

        return selection.toString();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader fVar, Cursor data) {
        // The fragment is refreshed only when a cursor actually arrived.
        super.onLoadFinished(fVar, data);
        if (data != null) {
            BaseFragment.getInstance().refresh();
        }
    }

    @Override
    public void packContacts(Cursor cursor) {
        Logger.info("Details Load Over");
        Logger.info("start pack");


        loaded = true;

        List list = readContacts(cursor);

        synchronized (lock) {
            contacts = list;
            // Lists in idToContacts hold objects from the previous load, so they are dropped and
            // rebuilt on demand.
            idToContacts.clear();
            contactCache.clear();
            contactsWithNote = null;
            contactsWithCompany = null;

            for (int i = 0; list != null && i < list.size(); i++) {
                Contact2 c = (Contact2) list.get(i);
                contactCache.put(c.getId(), c);

                ContactField note = c.getNote();
                if (note != null && !TextUtils.isEmpty(note.getValue())) {
                    // The note and company lists are reset above and created lazily here, so a
                    // reload only holds the new objects.
                    if (contactsWithNote == null) {
                        contactsWithNote = new ArrayList<>();
                    }
                    if (!contactsWithNote.contains(c)) {
                        contactsWithNote.add(c);
                    }
                }

                if (c.getCompany() != null) {
                    if (contactsWithCompany == null) {
                        contactsWithCompany = new ArrayList();
                    }
                    if (!contactsWithCompany.contains(c)) {
                        contactsWithCompany.add(c);
                    }
                }
            }
        }

        Logger.info("end pack");
    }

    /**
     * Example: rows with contact_id 5, 5, 7 give contact 5 built from two readFrom calls and
     * contact 7 from one; the last contact is added after the loop because no later id change
     * would add it. A null or empty cursor gives an empty list.
     */
    private List readContacts(Cursor cursor) {
        List<Contact2> contacts = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            long currentId = -1;
            Contact2 contact = null;

            // rows are sorted by contact_id, so each new id starts a new contact
            do {
                long id = cursor.getLong(0);
                if (currentId != id) {
                    if (contact != null) {
                        contacts.add(contact);
                    }

                    currentId = id;
                    contact = new Contact2();
                    contact.setId(id);
                }

                contact.readFrom(YoluApp.getAppContext(), cursor);
            } while (cursor.moveToNext());

            if (contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }


    /**
     * Created on first call and made active at once; later calls return the same object.
     */
    public static ContactsDetailLoader getInstance() {
        if (instance == null) {
            instance = new ContactsDetailLoader();
            instance.setActive(true);
        }
        return instance;
    }

    private static ContactsDetailLoader instance;

    /**
     * Uses the static instance directly, so getInstance must have been called first. The loader is
     * stopped right after the receiver is registered.
     */
    public static void registerListener(Context context, BroadcastReceiver receiver) {
        instance.register(context, receiver);

        instance.stop();
    }

    @Override
    public void stop() {
        // The shared LoaderManager is reset before the base class stops.
        LoaderManager.getInstance().reset();
        super.stop();
    }

    @Override
    public void release() {
        super.release();
        LoaderManager.getInstance().release();
        ContactListLoader.getInstance().release();
    }

    @Override
    public String getAction() {
        return "CONTACT_DETAILS_LOADED";
    }

    /**
     * Both index maps are replaced together; idToContacts is cleared because its lists were
     * derived from the old idToIds, and the lock matches the one used in getContactsForKey.
     */
    public void setIndexes(android.util.LongSparseArray _idToIds, android.util.LongSparseArray linked) {
        idToIds = _idToIds;

        synchronized (idToContacts) {
            idToContacts.clear();
            linkedIds = linked;
        }
    }


    /**
     * Returns 0 when nothing matches or the query throws; getContactById treats 0 as no id, so
     * getContactByNumber then returns null.
     */
    public long lookupContactId(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        long id = 0;
        try {
            cursor = YoluApp.getAppContext().getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                id = cursor.getLong(index);
            }
        } catch (Exception e) {
            id = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * The list built for a key is stored in idToContacts, so later calls reuse it until setIndexes
     * or packContacts clears it.
     */
    public List getContactsForKey(long key) {
        List contacts = null;

        // -65281: contacts with a note, -65282: contacts with a company
        if (key == -65281L) {
            contacts = contactsWithNote;
        } else if (key == -65282L) {
            contacts = contactsWithCompany;
        } else {
            contacts = (List) idToContacts.get(key);

            if (contacts == null) {
                synchronized (idToContacts) {
                    List<Long> ids = (List<Long>) idToIds.get(key);
                    contacts = getContactsByIdList(ids);
                    idToContacts.put(key, contacts);
                }
            }
        }
        return contacts;
    }

    /**
     * For the note and company keys the id list is built from the current lists and stored in
     * idToIds, where it stays until setIndexes replaces the map. Other keys without an entry
     * return null.
     */
    public List<Long> getIdsForKey(long key) {
        List<Long> ids = (List<Long>) idToIds.get(key);
        if (ids == null) {

            if (key == -65281L) {
                if (contactsWithNote != null) {
                    ids = new ArrayList<>();

                    Iterator iterator = contactsWithNote.iterator();
                    while (iterator.hasNext()) {
                        Contact2 c = (Contact2) iterator.next();
                        ids.add(c.getId());
                    }

                    idToIds.put(key, ids);
                }
            } else if (key == -65282L) {
                if (contactsWithCompany != null) {
                    ids = new ArrayList<>();

                    Iterator iterator = contactsWithCompany.iterator();
                    while (iterator.hasNext()) {
                        Contact2 c = (Contact2) iterator.next();
                        ids.add(c.getId());
                    }

                    idToIds.put(key, ids);
                }
            }
        }
        return ids;
    }

    public boolean hasContactsWithNote() {
        return contactsWithNote != null && contactsWithNote.size() > 0;
    }

    public boolean hasContactsWithCompany() {
        return contactsWithCompany != null && contactsWithCompany.size() > 0;
    }

    public void linkContacts(Long mainId, List<Long> ids) {
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Long id = (Long) iterator.next();

            // Passing true adds the link. The edit is launched once for each id whose link
            // actually changed, always with the whole ids list.
            if (updateLink(mainId, id, true)) {
                List list1 = ids;
                Contact2 contact = getContact(mainId);
                if (contact != null) {
                    GroupEditLauncher.launch(list1, contact.getRawIds());
                }
            }
        }
    }

    /**
     * Unlike linkContacts, each changed link launches its own edit with just that one id.
     */
    public void linkEach(Long id, List<Long> ids) {
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Long id2 = (Long) iterator.next();

            linkContact(id, id2);
        }
    }

    /**
     * The edit is launched only if updateLink changed something and the main contact is in the
     * cache.
     */
    public void linkContact(Long mainId, Long id) {
        if (updateLink(mainId, id, true)) {
            Contact2 contact = getContact(mainId);
            if (contact != null) {
                GroupEditLauncher.launch(id.longValue(), contact.getRawIds());
            }
        }
    }

    /**
     * Caches and the list loader are cleared before the provider delete runs; the return value is
     * the count from ContactDeleter.
     */
    public int deleteContacts(List ids) {
        Long[] ids2 = (Long[]) ids.toArray(new Long[0]);

        removeFromCaches(ids2);
        ContactListLoader.getInstance().removeContacts(ids2);

        return ContactDeleter.delete(ids);
    }

    /**
     * Here the provider delete runs before the caches are cleared, and 1 is returned whatever the
     * delete did.
     */
    public int deleteContact(Long id) {
        Long[] ids = new Long[]{id};

        ContactListLoader.getInstance().removeContacts(ids);

        ContactDeleter.delete(id.longValue());

        removeFromCaches(ids);
        return 1;
    }

    /**
     * Updates three structures: linkedIds under linkTo, idToIds and idToContacts under linkFrom.
     * Lists are created only when adding. Example: on empty maps, updateLink(1, 2, true) gives
     * linkedIds[1]=[2], idToIds[2]=[1] and idToContacts[2]=[contact 1 if cached], and returns
     * true; the same call again returns false because of the contains checks.
     */
    private boolean updateLink(long linkTo, long linkFrom, boolean linked) {
        boolean dirty = false;
        List<Long> linked2 = (List<Long>) linkedIds.get(linkTo);
        if (linked2 == null && linked) {
            linked2 = new ArrayList<>();
            linkedIds.put(linkTo, linked2);
        }

        if (linked2 != null) {
            if (linked) {
                if (!linked2.contains(linkFrom)) {
                    // Checking contains first keeps each id at most once, so dirty reports only a
                    // real addition.
                    dirty |= linked2.add(linkFrom);
                }
            } else {
                dirty |= linked2.remove(linkFrom);
            }
        }

        List<Long> ids = (List<Long>) idToIds.get(linkFrom);
        if (ids == null && linked) {
            ids = new ArrayList<>();
            idToIds.put(linkFrom, ids);
        }
        if (ids != null) {
            if (linked) {
                if (!ids.contains(linkTo)) {
                    dirty |= ids.add(linkTo);
                }
            } else {
                dirty |= ids.remove(linkTo);
            }
        }

        List<Contact2> contacts = (List<Contact2>) idToContacts.get(linkFrom);
        if (contacts == null && linked) {
            contacts = new ArrayList<>();
            idToContacts.put(linkFrom, contacts);
        }
        // The contact is looked up from the cache only, so it may be null; a null contact is not
        // added to the list.
        Contact2 _contact = getContact(linkTo);
        if (contacts != null) {
            if (linked) {
                if (_contact != null && !contacts.contains(_contact)) {
                    dirty |= contacts.add(_contact);
                }
            } else {
                dirty |= contacts.remove(_contact);
            }
        }

        return dirty;
    }

    /**
     * The contact is fetched before its cache entry is deleted, so the lists can still remove it
     * by object.
     */
    private void removeFromCaches(Long... ids) {
        Long[] longs = ids;
        int length = longs.length;
        int i = 0;
        while (i < length) {
            long id = longs[i].longValue();
            Contact2 contact = getContact(id);
            linkedIds.delete(id);
            contactCache.delete(id);

            if (contacts != null) {
                contacts.remove(contact);
            }
            if (contactsWithNote != null) {
                contactsWithNote.remove(contact);
            }
            if (contactsWithCompany != null) {
                contactsWithCompany.remove(contact);
            }

            //remove id from other links
            int j = 0;
            // idToContacts shares its keys with idToIds, so one pass over the idToIds keys cleans
            // both.
            while (j < idToIds.size()) {
                long key = idToIds.keyAt(j);
                List contactIds = (List) idToIds.get(key);
                if (contactIds != null) {
                    // Long.valueOf makes this remove(Object); a bare long would select remove(int
                    // index).
                    contactIds.remove(Long.valueOf(id));
                }

                List contacts2 = (List) idToContacts.get(key);
                if (contacts2 != null) {
                    contacts2.remove(contact);
                }
                j++;
            }
            i++;
        }
    }

    public Contact2 getContactByNumber(String number) {
        long id = lookupContactId(number);
        return getContactById(id, true);
    }

    public Contact2 getContact(long id) {
        return getContactById(id, false);
    }

    /**
     * If the uri has no numeric id, id stays 0 and the contact is loaded from the uri itself.
     */
    public Contact2 getContactByUri(Uri uri) {
        long id = 0;
        try {
            id = ContentUris.parseId(uri);
        } catch (Exception e) {
        }

        if (id > 0) {
            return getContactById(id, true);
        } else {
            return Contact2.loadByUri(YoluApp.getAppContext(), uri);
        }
    }

    /**
     * Returns null whenever the cache is empty, even with reload set, so nothing is loaded before
     * the first pack. With reload true, a cache miss is loaded from the provider and cached.
     */
    public Contact2 getContactById(long id, boolean reload) {
        Contact2 c = null;
        if (contactCache.size() != 0 && id != 0) {
            synchronized (contactCache) {
                c = (Contact2) contactCache.get(id);
            }
            if (c == null && reload) {
                c = Contact2.load(YoluApp.getAppContext(), id);
                if (c != null) {
                    contactCache.put(id, c);
                }
            }
        }
        return c;
    }

    public List getContacts(long... ids) {
        return getContactsByIds(ids, null);
    }

    /**
     * When a type is given, only contacts with at least one field of that type are kept; ids not
     * in the cache are skipped. Returns null, not an empty list, when the cache or ids are empty.
     */
    public List getContactsByIds(long[] ids, ContactField.Type type) {
        synchronized (lock) {
            Contact2 contact;
            if (contactCache == null || contactCache.size() == 0 || ids == null || ids.length == 0) {
                return null;
            }

            List list = new ArrayList();
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                contact = getContactById(ids[i], false);
                if (contact != null) {
                    if (type == null) {
                        list.add(contact);
                    } else {
                        List fields = contact.getFields(type);
                        if (fields != null && fields.size() > 0) {
                            list.add(contact);
                        }
                    }
                }
            }
            return list;
        }
    }

    public List<Long> getLinkedIds(long id) {
        return (List<Long>) linkedIds.get(id);
    }

    /**
     * Returns null when no list is loaded or ids is null or empty; ids missing from the cache are
     * skipped.
     */
    public List getContactsByIdList(List<Long> ids) {
        List list;

        synchronized (lock) {
            if (contacts == null || ids == null || ids.size() == 0) {
                return null;
            }

            list = new ArrayList();
            for (Long id : ids) {
                Contact2 contact = getContactById(id.longValue(), false);

                if (contact != null) {
                    list.add(contact);
                }
            }
        }
        return list;
    }

    @Override
    public List getItems() {
        return contacts;
    }

    /**
     * Only the list and the id cache are cleared; the note and company lists and the key indexes
     * keep their entries until the next pack or setIndexes.
     */
    public void invalidate() {
        Logger.debug("need reload");
        loaded = false;
        contacts = null;
        contactCache.clear();
        clearListeners();
    }

    public void reload() {
        invalidate();
        ContactsBroadcaster.clearCache();
    }

    /**
     * One-shot receiver: it unregisters itself on the first broadcast, ignoring failure when it
     * was not registered, and then passes the current list, which is null after invalidate.
     */
    public static abstract class LoadedListener extends BroadcastReceiver {
        abstract public void onLoaded(Context context, Intent intent, List result);

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
            }

            onLoaded(context, intent, ContactsDetailLoader.getInstance().getItems());
        }
    }
}
