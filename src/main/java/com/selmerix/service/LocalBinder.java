/*
 * An empty binder that the service hands back to each client that binds.
 */
package com.selmerix.service;

import android.os.Binder;

public final class LocalBinder extends Binder {
}
