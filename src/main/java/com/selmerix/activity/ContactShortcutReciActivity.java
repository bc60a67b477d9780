/*
 * Adds a home-screen shortcut that opens the app on its contacts tab (InitActivity with the action
 * "com.selmerix.action.main2"), labeled and iconed as the contact widget. The activity
 * then finishes at once without showing any UI.
 */
package com.selmerix.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.selmerix.R;
import com.selmerix.ui.InitActivity;
import com.selmerix.util.IntentHelper;

public class ContactShortcutReciActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent shortcutIntent = new Intent();
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
         shortcutIntent.setComponent(new ComponentName(this.getPackageName(),
                    InitActivity.class.getName()));
        // CLEAR_TOP removes the activities above an existing InitActivity in its task when the
        // shortcut is used.
        shortcutIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        shortcutIntent.setAction("com.selmerix.action.main2");

        IntentHelper.addShortcut(this, shortcutIntent,
                getString(R.string.widget_contact),
                R.drawable.shortcut_contact);

        finish();

    }

}
