package com.selmerix.view;

/**
 * views that can be dismissed
 * 
 */
public interface Dismissable {

    /** dismiss the view */
    void dismiss();
}
