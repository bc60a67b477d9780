/*
 * Holds one typed contact datum: a Type tag, a string value with an optional sub-value, a numeric
 * subtype, a label, a primary flag, data and raw ids, and optional nested sub-fields. Ordering
 * comes from the shared FieldComparator through compareTo, which Contact.addField uses to sort its
 * lists. Equality goes through a per-instance comparator that setComparator can replace. Setters
 * ignore null strings and map a null type or subtype to UNKNOWN or 0, so a field's type is never
 * null.
 */
package com.yl.libs.contacts;

import java.util.ArrayList;
import java.util.Comparator;

public class ContactField implements Comparable<ContactField>
{
    /**
     * Data row id, set only through setId; the constructors leave it 0.
     */
    private long mId;
    private long      mRawId;
    private Type     mType    = Type.UNKNOWN;
    private String   mStrValue = null;
    /**
     * Secondary text that Contact.getCompanyString reads directly and joins after the main value.
     */
    public String   mSubValue = null;
    private int      mSubType;
    private String   mLabel    = null;
    private boolean  mIsPrimary;
    private ArrayList mSubFields = null;

    public static final Comparator COMPARATOR = new FieldComparator();
    /**
     * Read only by equals(ContactField); compareTo always uses the shared COMPARATOR.
     */
    Comparator mComparator = COMPARATOR;

    public ContactField(String value, Type type, int subtype)
    {
        setType(type);
        setSubType(subtype);
        setValue(value);
    }

    public ContactField(long rawId, String value, Type type, int subtype)
    {
        this(value, type, subtype);
        mRawId = rawId;
    }

    public String toString()
    {
        return mStrValue;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLabel(String label)
    {
        if (label != null) mLabel = label;
    }

    public String getValue()
    {
        return mStrValue;
    }

    public void setValue(String value)
    {
        // A null value keeps the previous one, so a field constructed with a null value keeps
        // mStrValue null.
        if (value != null) mStrValue = value;
    }

    public Type getType()
    {
        return mType;
    }

    public void setType(Type type)
    {
        if (type == null)
        {
            mType = Type.UNKNOWN;
        } else
        {
            mType = type;
        }
    }


    public void setPrimary(boolean isPrimary)
    {
        mIsPrimary = isPrimary;
    }

    public boolean isPrimary()
    {
        return mIsPrimary;
    }

    public void setSubType(Integer subType)
    {
        if (subType != null) mSubType = subType;
        else mSubType = 0;
    }

    public int getSubType()
    {
        return mSubType;
    }

    public void addSubField(ContactField subField)
    {
        if (mSubFields == null) mSubFields = new ArrayList();
        mSubFields.add(subField);
    }

    public ArrayList getSubFields()
    {
        return mSubFields;
    }

    private boolean equals(String s, String t)
    {
        return CommonUtils.isEmpty(s) ? CommonUtils.isEmpty(t) : s.equals(t);
    }

    public int compareTo(ContactField another)
    {
        return COMPARATOR.compare(this, another);
    }

    public long getRawId()
    {
        return mRawId;
    }

    public long getDataId()
    {
        return mId;
    }

    public void setId(long dataId, long rawId)
    {
        mId = dataId;
        mRawId = rawId;
    }

    /**
     * Equality depends on a replaceable comparator, so only a constant hash stays consistent with it.
     */
    public int hashCode()
    {
        return 0;
    }

    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof ContactField)
        {
            result = equals((ContactField) o);
        }
        return result;
    }

    /**
     * Equal when the comparator returns 0; otherwise still equal when type and value match, so
     * fields that differ only in primary flag or subtype are equal. Example: non-primary "555"
     * with subtype 1 against primary "555" with subtype 2 compares nonzero, then matches on type
     * and value and returns true. With a null comparator every pair is equal.
     */
    public boolean equals(ContactField o)
    {
        boolean result = true;
        if (mComparator != null)
        {
            int c = mComparator.compare(this, o);
            if (c == 0)
            {
                return result;
            }
            c = this.getType().ordinal() - o.getType().ordinal();
            if (c == 0)
            {
                c = this.getValue().compareTo(o.getValue());
            }
            result = (c == 0);
        }
        return result;
    }

    public void setComparator(Comparator comparator)
    {
        mComparator = comparator;
    }

    public enum Type
    {
        NAME,
        NAMEPINYIN,
        ORG,
        PHONE,
        EMAIL,
        IM,
        ADDRESS,
        NOTE,
        NICKNAME,
        WEBSITE,
        SIP,
        EVENT,
        RELATION,
        GROUP,
        CALLLOG,
        PHOTOID,
        UNKNOWN,
        RAW_ID
    }
}
