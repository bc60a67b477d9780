package com.selmerix.view;

import android.view.View;

/**
 * When a contact or number is selected, this interface will be notified
 * 
 */
public interface SelectionListener {

    void onSelected(String query);

    /**
     * on click view, return whether it's ok
     */
    boolean onViewLongClick(View v);
}
