package com.selmerix.ui;

import android.accounts.Account;

import java.util.ArrayList;

/**
 * One group of duplicates on the merge screen: the raw contacts that the merge removes and the
 * numbers that stood more than once in the group.
 */
final class MergeRecord {
    ArrayList ids = new ArrayList();
    ArrayList duplicateNumbers;

    /** The account is the removed contact's; the merge needs only its id. */
    void addContact(long id, Account account) {
        ids.add(Long.valueOf(id));
    }
}
