/*
 * Answers a launcher's create-shortcut request with a shortcut that opens InitActivity with one of
 * three actions. The kind of shortcut is chosen from the class name of the component that was
 * started, so one class can answer for differently named components. A missing intent or any other
 * action gets RESULT_CANCELED, and the activity finishes in both cases.
 */
package com.selmerix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selmerix.R;
import com.selmerix.ui.InitActivity;

public class ShortcutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent ii = getIntent();
        if (ii == null || !Intent.ACTION_CREATE_SHORTCUT.equals(ii.getAction())) {
            setResult(RESULT_CANCELED);
        } else {
            // The component's name, not this class's name, picks the kind: a name ending in
            // NewMsgSCActivity gives the message shortcut, MissedCallSCActivity the dial shortcut,
            // and anything else the contacts shortcut.
            String className = getIntent().getComponent().getClassName();

            final Intent icon = new Intent();
            Intent ii2 = new Intent(this, InitActivity.class);
            ii2.addCategory("android.intent.category.LAUNCHER");
            // NEW_TASK with CLEAR_TOP means that launching the shortcut brings up an existing
            // InitActivity in its task and clears the activities above it.
            ii2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int name = 0;
            // The contacts icon is the default; only the contacts branch keeps it.
            int drawable = R.drawable.shortcut_contact;
            if (className.endsWith("NewMsgSCActivity")) {
                ii2.setAction("com.selmerix.action.main1");
                name = R.string.shortcut_message;
                drawable = R.drawable.shortcut_message;
            } else if (className.endsWith("MissedCallSCActivity")) {
                ii2.setAction("com.selmerix.action.main0");
                name = R.string.shortcut_dail;
                drawable = R.drawable.shortcut_dail;
            } else {
                ii2.setAction("com.selmerix.action.main2");
                name = R.string.shortcut_contacts;
            }

            icon.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(name));
            icon.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, drawable));
            icon.putExtra(Intent.EXTRA_SHORTCUT_INTENT, ii2);
            setResult(RESULT_OK, icon);
        }

        finish();
    }
}
