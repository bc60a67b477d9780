package com.selmerix.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intents of the fragment screens that the system answers.
 */
public class IntentHelper {

    /** The launcher's broadcast that places a shortcut on the home screen. */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Asks the launcher to add a home-screen shortcut that starts launchIntent, shown with the
     * given name and icon resource of this app; "duplicate" is off so the same shortcut is not
     * placed twice.
     */
    public static void addShortcut(Context context, Intent launchIntent, String name, int iconRes) {
        Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
