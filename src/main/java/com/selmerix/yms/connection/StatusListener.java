/*
 * ControlMessageHandler invokes these on its looper; onTick follows message 1400, and the others
 * carry a status string.
 */
package com.selmerix.yms.connection;

public interface StatusListener {
    void onTick();

    void onStart(String status);

    void onStop(String status);

    void onError(String error);
}
