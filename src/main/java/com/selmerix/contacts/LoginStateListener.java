/*
 * Callback that LoginManager.setVerified invokes on each call.
 */
package com.selmerix.contacts;

public interface LoginStateListener {
    public void onLoginStateChanged();
}
