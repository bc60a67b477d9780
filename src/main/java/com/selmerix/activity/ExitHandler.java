package com.selmerix.activity;

/**
 * A hosted fragment that may hold the screen open when the user leaves it with back. handleExit
 * returns true when it kept the screen.
 */
public interface ExitHandler {

    boolean handleExit();
}
