package com.selmerix.view;

/**
 * views that can refresh
 * 
 */
public interface Refreshable {
    /** refresh the view */
    void refresh();
}
