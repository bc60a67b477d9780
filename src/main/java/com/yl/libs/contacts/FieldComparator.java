/*
 * Orders contact fields by enum type, then primary before non-primary, then subtype, then string
 * value; Contact.addField sorts each per-type list with it.
 */
package com.yl.libs.contacts;

import java.util.Comparator;

final class FieldComparator implements Comparator<ContactField>
{
    public int compare(ContactField object1, ContactField object2)
    {
        int c = object1.getType().ordinal() - object2.getType().ordinal();
        if (c == 0 && object1.isPrimary() != object2.isPrimary())
        {
            c = object1.isPrimary() ? -1 : 1;
        }
        if (c == 0)
        {
            c = object1.getSubType() - object2.getSubType();
        }

        if (c == 0)
        {
            c = object1.getValue().compareTo(object2.getValue());
        }
        return c;
    }
}
