/*
 * Status listener whose start, stop, error and tick callbacks all do nothing, for callers that
 * need a listener but want no reaction.
 */
package com.selmerix.ui;

import com.selmerix.yms.connection.StatusListener;

final class EmptyYmsListener implements StatusListener {
    EmptyYmsListener() {
    }

    @Override
    public final void onStart(String s) {
    }

    @Override
    public final void onStop(String s) {
    }

    @Override
    public final void onError(String s) {
    }

    @Override
    public final void onTick() {
    }
}
