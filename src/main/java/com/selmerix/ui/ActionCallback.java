/*
 * Callback interface with a single hook asking the implementer to refresh.
 */
package com.selmerix.ui;

public interface ActionCallback {
    void onRefresh();
}
