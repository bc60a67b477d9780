package com.selmerix.mms;

import android.content.Context;

public final class AppInitializer {
    /** Default play time of an audio or video slide without an end, in milliseconds. */
    private static final int DEFAULT_DURATION = 5000;

    private static Context appContext;

    private AppInitializer() {
    }

    /** Keeps the application context for the MMS code; called once by the service. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getDefaultDuration() {
        return DEFAULT_DURATION;
    }
}
