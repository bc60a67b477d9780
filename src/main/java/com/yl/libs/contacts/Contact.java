/*
 * Models one address-book entry as a map from ContactField.Type to a value whose shape depends on
 * the type: a String for NAME, NICKNAME and NAMEPINYIN, a single ContactField for ORG and NOTE, a
 * Long for PHOTOID, and ArrayLists of ContactField or Long ids for the multi-valued types. Callers
 * fill it with the add and set methods, which send multi-valued fields through addField so each
 * list stays sorted by FieldComparator and skips non-primary duplicates. Readers cast the stored
 * object back to the expected shape, so each key must always be stored in the same shape. Three
 * nested comparators, chosen by getComparator, order contacts by call count, name or company.
 */
package com.yl.libs.contacts;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class Contact
{
    public static final int SORTBYFREQUENCY = 0x00;
    public static final int SORTBYNAME = 0x01;
    public static final int SORTBYCOMPANY = 0x02;
    public static final int SORTBYNONE = -1;

    /**
     * An id of 0 marks a contact built only from a number, as the (String, int) constructor sets
     * it; the default -1 means no id was assigned.
     */
    public static final int STRANGER_ID = 0;
    protected long   mId    = -1;
    /**
     * Call count; getFrequency returns this same value, so SortByFrequency orders by it.
     */
    protected int    mCount = 0;

    protected boolean mStared = false;

    /**
     * Phone-lookup content URI from the Android contacts provider.
     */
    Uri phoneLookupUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;

    /**
     * Raw HashMap whose values are cast on read, so storing the wrong shape under a key surfaces
     * as a ClassCastException in the matching getter.
     */
    protected HashMap mContactContent = new HashMap();

    /**
     * Maps a SORTBY constant to a new comparator; SORTBYNAME, SORTBYNONE and any unknown value all
     * fall back to name order.
     */
    public static final Comparator getComparator(int st)
    {
        Comparator result;
        switch (st)
        {
            case SORTBYFREQUENCY:
                result = new SortByFrequency();
                break;
            case SORTBYCOMPANY:
                result = new SortByCompany();
                break;
            case SORTBYNAME:
            default:
                result = new SortByName();
                break;
        }
        return result;
    }

    /**
     * Builds a contact for a bare number: id STRANGER_ID and a one-element phone list whose field
     * has subtype 0 and is not primary.
     */
    public Contact(String number, int callCount)
    {
        mId = STRANGER_ID;
        ArrayList phone = new ArrayList(1);
        phone.add(new ContactField(number, ContactField.Type.PHONE, 0));
        mContactContent.put(ContactField.Type.PHONE, phone);
        setCallCount(callCount);
    }

    public Contact()
    {

    }

    public int getCallCount()
    {
        return mCount;
    }

    public void setCallCount(int count)
    {
        mCount = count;
    }

    public void addCallCount(int count)
    {
        mCount += count;
    }

    public void setStarred(boolean stared)
    {
        mStared = stared;
    }

    public boolean isStarred()
    {
        return mStared;
    }

    public long getId()
    {
        return mId;
    }

    /**
     * A null id resets to -1 rather than STRANGER_ID, so a cleared contact does not count as a
     * stranger.
     */
    public void setId(Long id)
    {
        if (id != null) mId = id;
        else mId = -1;
    }

    /**
     * Falls back to the first phone's value when no name is stored, and to the empty string when
     * there are no phones. Example: no NAME and phones ["555"] gives "555".
     */
    public String getName()
    {
        String result = (String) mContactContent.get(ContactField.Type.NAME);
        if (TextUtils.isEmpty(result))
        {
            ArrayList pl = (ArrayList) mContactContent.get(ContactField.Type.PHONE);
            if (pl != null && pl.size() > 0)
            {
                ContactField cp = (ContactField) pl.get(0);
                if (cp != null) return cp.getValue();
            }
            result = "";
        }
        return result;
    }

    /**
     * Unlike getName, returns only the stored name, null when none, with no phone fallback.
     */
    public String getNameString()
    {
        Object ns = mContactContent.get(ContactField.Type.NAME);
        return (ns == null) ? null : (String) ns;
    }

    public void setDisplayName(String displayName)
    {
        // Empty or null names are ignored, so any earlier name is kept.
        if (!TextUtils.isEmpty(displayName))
        {
            mContactContent.put(ContactField.Type.NAME, displayName);
        }
    }

    public ArrayList getPhones()
    {
        return getListOf(ContactField.Type.PHONE);
    }

    public void addPhone(ContactField cp)
    {
        addField(cp, ContactField.Type.PHONE);
    }

    /**
     * With exactly one phone, that phone is the default whatever its primary flag; with several,
     * the first primary one is returned, or null if none is primary; an empty list also yields
     * null because the iterator is exhausted at once. Since addField sorts primaries to the front,
     * a primary phone sits at index 0 when present.
     */
    public ContactField getDefaultPhone()
    {
        ArrayList pl = getPhones();
        if (pl == null)
        {
            return null;
        }
        int i = 0;
        if (pl.size() == 1)
        {
            i = 0;
        } else
        {
            Iterator itr = pl.iterator();
            do
            {
                if (!itr.hasNext())
                {
                    return null;
                }
                ContactField cp = (ContactField) itr.next();
                if (cp.isPrimary())
                {
                    return cp;
                }
            } while (true);
        }
        ContactField cp = (ContactField) pl.get(i);
        return cp;
    }

    /**
     * Same selection rule as getDefaultPhone, applied to the email list.
     */
    public ContactField getDefaultEmail()
    {
        ArrayList pe = getEmail();
        if (pe == null)
        {
            return null;
        }
        int i = 0;
        if (pe.size() == 1)
        {
            i = 0;
        } else
        {
            Iterator itr = pe.iterator();
            do
            {
                if (!itr.hasNext())
                {
                    return null;
                }
                ContactField cp = (ContactField) itr.next();
                if (cp.isPrimary())
                {
                    return cp;
                }
            } while (true);
        }
        ContactField cp = (ContactField) pe.get(i);
        return cp;
    }

    public int getPhoneCount()
    {
        return getFieldCount(ContactField.Type.PHONE);
    }

    public int getEmailCount()
    {
        return getFieldCount(ContactField.Type.EMAIL);
    }

    public String getPhone(int i)
    {
        return getFieldValueAt(ContactField.Type.PHONE, i);
    }

    public String getEmail(int i)
    {
        return getFieldValueAt(ContactField.Type.EMAIL, i);
    }

    public ContactField getPhoneTypeAt(int i)
    {
        return getFieldAt(ContactField.Type.PHONE, i);
    }

    public ContactField getCompany()
    {
        return (ContactField) mContactContent.get(ContactField.Type.ORG);
    }

    /**
     * Joins the organization's value and mSubValue with a space when both are non-empty, otherwise
     * returns whichever one is non-empty; null when there is no ORG field or both are empty.
     * Example: value "Org" and sub-value "Dept" give "Org Dept".
     */
    public String getCompanyString()
    {
        String result = null;
        ContactField cp = (ContactField) mContactContent.get(ContactField.Type.ORG);
        if (cp != null && (!TextUtils.isEmpty(cp.getValue()) || !TextUtils.isEmpty(cp.mSubValue)))
        {
            result = TextUtils.isEmpty(cp.getValue()) ? cp.mSubValue : (TextUtils.isEmpty(cp.mSubValue) ? cp
                    .getValue() : (cp.getValue() + " " + cp.mSubValue));
        }
        return result;
    }

    public void setCompany(ContactField company)
    {
        // Only the first company set is kept; later calls leave the stored ORG field unchanged.
        if (mContactContent.get(ContactField.Type.ORG) == null)
        {
            mContactContent.put(ContactField.Type.ORG, company);
        }
    }

    public ArrayList getEmail()
    {
        return getListOf(ContactField.Type.EMAIL);
    }

    public void addEmail(ContactField email)
    {
        addField(email, ContactField.Type.EMAIL);
    }

    public ArrayList getIM()
    {
        return getListOf(ContactField.Type.IM);
    }

    public void addIM(ContactField im)
    {
        addField(im, ContactField.Type.IM);
    }

    public ArrayList getEvent()
    {
        return getListOf(ContactField.Type.EVENT);
    }

    public void addEvent(ContactField event)
    {
        addField(event, ContactField.Type.EVENT);
    }

    public void addRelation(ContactField relation)
    {
        addField(relation, ContactField.Type.RELATION);
    }

    public ArrayList getAddress()
    {
        return getListOf(ContactField.Type.ADDRESS);
    }

    public void addAddress(ContactField address)
    {
        addField(address, ContactField.Type.ADDRESS);
    }

    public ArrayList getWebsite()
    {
        return getListOf(ContactField.Type.WEBSITE);
    }

    public void addWebsite(ContactField website)
    {
        addField(website, ContactField.Type.WEBSITE);
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this contact.
     */
    public ArrayList getListOf(ContactField.Type type)
    {
        Object tmp = mContactContent.get(type);
        return (tmp == null) ? null : (ArrayList) tmp;
    }

    public ContactField getFieldAt(ContactField.Type type, int i)
    {
        ArrayList pl = getListOf(type);
        // Only a missing list yields null; an index outside an existing list throws from
        // ArrayList.get.
        return (pl == null) ? null : (ContactField) pl.get(i);
    }

    public int getFieldCount(ContactField.Type type)
    {
        ArrayList pl = getListOf(type);
        return (pl == null) ? 0 : pl.size();
    }

    public String getFieldValueAt(ContactField.Type type, int i)
    {
        ContactField ct = getFieldAt(type, i);
        return (ct == null) ? null : ct.getValue();
    }

    /**
     * The field's own type must match the expected list type, else IllegalArgumentException. A
     * non-primary field equal to one already present is skipped (ContactField.equals with the
     * default comparator matches on type and value), while a primary field is always appended,
     * even as a duplicate. Example: with primary "555" stored, adding non-primary "555" is
     * skipped. After an add the list is re-sorted, so primary fields come first, then by subtype
     * and value.
     */
    public void addField(ContactField field, ContactField.Type type)
    {
        if (field.getType() != type)
        {
            throw new IllegalArgumentException("The Argument is NOT a TYPE of " + type);
        }
        ArrayList pl = getListOf(field.getType());
        if (pl == null) pl = new ArrayList(1);
        if (field.isPrimary() || !pl.contains(field))
        {
            pl.add(field);
            Collections.sort(pl);
        }
        // Needed the first time a type is added, when pl is a new list not yet in the map.
        mContactContent.put(field.getType(), pl);
    }

    public ContactField getNote()
    {
        Object result = mContactContent.get(ContactField.Type.NOTE);
        return (result == null) ? null : (ContactField) result;
    }

    public String getNoteString()
    {
        Object result = mContactContent.get(ContactField.Type.NOTE);
        return (result == null) ? null : ((ContactField) result).getValue();
    }

    /**
     * The first note is stored as given; each later one is appended after a newline to the stored
     * note's value, using the new note's toString, which is its value, so the stored ContactField
     * is changed in place. Example: "a" then "b" gives "a\nb".
     */
    public void addNote(ContactField note)
    {
        ContactField curNote = (ContactField) mContactContent.get(ContactField.Type.NOTE);
        if (curNote == null || TextUtils.isEmpty(curNote.getValue()))
            curNote = note;
        else curNote.setValue(curNote.getValue() + "\n" + note);
        mContactContent.put(ContactField.Type.NOTE, curNote);
    }

    public String getNickname()
    {
        return (String) mContactContent.get(ContactField.Type.NICKNAME);
    }

    public void setNickname(String nickname)
    {
        if (!TextUtils.isEmpty(nickname))
        {
            mContactContent.put(ContactField.Type.NICKNAME, nickname);
        }
    }

    public int getFrequency()
    {
        return mCount;
    }

    /**
     * 0 means no photo: setPhotoId(0) removes the entry, and this getter returns 0 when the entry
     * is absent.
     */
    public long getPhotoId()
    {
        Object tmp = mContactContent.get(ContactField.Type.PHOTOID);
        return (tmp == null) ? 0 : (Long) tmp;
    }

    public void setPhotoId(long id)
    {
        if (id != 0L)
        {
            mContactContent.put(ContactField.Type.PHOTOID, id);
        } else
        {
            mContactContent.remove(ContactField.Type.PHOTOID);
        }
    }

    public String toString()
    {
        return ("{Contact " + mId + "," + getNameString() + "}" +
                "");
    }

    /**
     * True only for id 0, as the number-only constructor sets it; the default -1 is not a
     * stranger.
     */
    public boolean isStranger()
    {
        return mId == STRANGER_ID;
    }

    public Object getTypeValue(ContactField.Type type)
    {
        return mContactContent.get(type);
    }

    public List getGroupIds()
    {
        Object result = mContactContent.get(ContactField.Type.GROUP);
        return (result == null) ? null : (List) result;
    }

    /**
     * Null until addRawId stores the first id.
     */
    public List getRawIds()
    {
        return (ArrayList) mContactContent.get(ContactField.Type.RAW_ID);
    }

    /**
     * Ids stay unique and in insertion order; unlike addField, the list is not sorted.
     */
    public void addRawId(Long id)
    {
        ArrayList rawIds = (ArrayList) mContactContent.get(ContactField.Type.RAW_ID);
        if (rawIds == null)
        {
            rawIds = new ArrayList();
        }
        if (!rawIds.contains(id))
        {
            rawIds.add(id);
        }
        mContactContent.put(ContactField.Type.RAW_ID, rawIds);
    }

    /**
     * Same de-duplicated, unsorted list handling as addRawId, here for group ids.
     */
    public void addGroupId(Long id)
    {
        ArrayList groupIds = (ArrayList) mContactContent.get(ContactField.Type.GROUP);
        if (groupIds == null)
        {
            groupIds = new ArrayList();
        }
        if (!groupIds.contains(id))
        {
            groupIds.add(id);
        }
        mContactContent.put(ContactField.Type.GROUP, groupIds);
    }

    /**
     * NAMEPINYIN is stored as a String by setSpell, which ignores empty input.
     */
    public boolean hasSpell()
    {
        return !TextUtils.isEmpty((String) mContactContent.get(ContactField.Type.NAMEPINYIN));
    }

    public String getSpell()
    {
        return (String) mContactContent.get(ContactField.Type.NAMEPINYIN);
    }

    public void setSpell(String spell)
    {
        if (!TextUtils.isEmpty(spell))
        {
            mContactContent.put(ContactField.Type.NAMEPINYIN, spell);
        }
    }

    /**
     * Compares company values case-insensitively and breaks ties by getName. When exactly one
     * company value is empty, the contact with a company sorts first whatever the text order.
     * Example: "" against "B" compares negative, but the empty check turns it into 1, so "B" goes
     * first. Both contacts need an ORG field with a non-null value, since getCompany() and
     * getValue() are dereferenced directly.
     */
    public static final class SortByCompany implements Comparator<Contact>
    {
        public int compare(Contact c1, Contact c2)
        {
            int result = (c1.getCompany().getValue().compareToIgnoreCase(c2.getCompany().getValue()));

            if (result == 0)
            {
                result = (c1.getName().compareToIgnoreCase(c2.getName()));
            } else if (TextUtils.isEmpty(c1.getCompany().getValue())
                    && !TextUtils.isEmpty(c2.getCompany().getValue()))
            {
                result = 1;
            } else if (!TextUtils.isEmpty(c1.getCompany().getValue())
                    && TextUtils.isEmpty(c2.getCompany().getValue()))
            {
                result = -1;
            }
            return result;
        }
    }

    /**
     * Ascending by call count, so less-called contacts come first, with name order breaking ties.
     */
    public static final class SortByFrequency implements Comparator<Contact>
    {
        public int compare(Contact c1, Contact c2)
        {
            int result = c1.getFrequency() - c2.getFrequency();
            if (result == 0)
                result = (c1.getName().compareToIgnoreCase(c2.getName()));
            return result;
        }
    }

    /**
     * Case-insensitive order of getName, so contacts without a name sort by their first phone
     * number.
     */
    public static final class SortByName implements Comparator<Contact>
    {
        public int compare(Contact c1, Contact c2)
        {
            return (c1.getName().compareToIgnoreCase(c2.getName()));
        }
    }
}
