/* Stand-in: MMS model type used by the SMIL media factory in yms/connection/ServerConnection; only the members called there. */
package com.selmerix.mms;

public final class AppInitializer {
    /** Default play time of an audio or video slide without an end, in milliseconds. */
    private static final int DEFAULT_DURATION = 5000;

    private AppInitializer() {
    }

    public static int getDefaultDuration() {
        return DEFAULT_DURATION;
    }
}
