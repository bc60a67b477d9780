/*
 * Null-safe text helpers: null and zero-length sequences both count as empty, and two empty inputs
 * compare equal whichever of them is null.
 */
package com.yl.libs.contacts;

class CommonUtils
{
    public static boolean isEmpty(CharSequence str)
    {
        return str == null || str.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b)
    {
        if (isEmpty(a) && isEmpty(b))
            return true;
        if (isEmpty(a) ^ isEmpty(b))
            return false;
        String sa = a.toString();
        String sb = b.toString();
        return sa.equals(sb);
    }
}
