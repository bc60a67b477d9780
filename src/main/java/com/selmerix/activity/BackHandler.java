package com.selmerix.activity;

/**
 * A hosted fragment that wants the back key first. handleBackPressed returns true when it used the
 * press.
 */
public interface BackHandler {

    boolean handleBackPressed();
}
