package com.selmerix.activity;

/**
 * What a contact list fragment is for: browsing (NORMAL) or returning a choice (PICK). Sent in
 * the fragment arguments as the ordinal, so the order is part of that contract.
 */
public enum ListType {
    NORMAL,
    PICK
}
