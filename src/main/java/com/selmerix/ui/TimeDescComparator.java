package com.selmerix.ui;

import com.selmerix.data.CallLogEntry;

import java.util.Comparator;

/**
 * Comparator that orders CallLogEntry rows by their date in descending
 * order — newest first.
 */
final class TimeDescComparator implements Comparator {

    /**
     * Compares two log entries by descending date so the newest appears
     * first.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        CallLogEntry call1 = (CallLogEntry) obj1;
        CallLogEntry call2 = (CallLogEntry) obj2;
        // The difference is reduced to its sign instead of being cast to int, because a cast could
        // overflow on large gaps. For example, call1 at 1000 and call2 at 3000 gives +1, so call1
        // sorts after call2.
        long diff = call2.getDate().getTime() - call1.getDate().getTime();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
