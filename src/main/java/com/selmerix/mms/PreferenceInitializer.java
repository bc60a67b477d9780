package com.selmerix.mms;

import android.content.Context;

/**
 * Starts reading the settings file at start, so the first screen that reads a setting does not
 * wait for the disk.
 */
public final class PreferenceInitializer {
    /** The file that data.AccountPrefs keeps every setting in. */
    private static final String SETTINGS_FILE = "selmerix.dat";

    private PreferenceInitializer() {
    }

    public static void init(Context context) {
        // The first request for the file loads it on a background thread.
        context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }
}
