/*
 * Answers a launcher's create-shortcut request with a name, icon and launch intent for
 * InitActivity, then finishes at once. Which shortcut is made depends on the class name of the
 * component that was started: new message, missed call, or contacts by default. Any other action
 * returns RESULT_CANCELED.
 */
package com.selmerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selmerix.R;

public class ShortcutActivity extends Activity {
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Intent intent = getIntent();
		if (intent != null && Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			String component = getIntent().getComponent().getClassName();
			Intent shortcutIntent = new Intent();
			Intent launchIntent = new Intent(this, InitActivity.class);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// These flags start InitActivity in a new task if needed and clear any activities
			// above it, so the shortcut reopens it at the top.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			int iconRes = R.drawable.shortcut_contact;
			int labelRes;
			if (component.endsWith("NewMsgSCActivity")) {
				launchIntent.setAction("com.selmerix.action.main1");
				labelRes = R.string.shortcut_message;
				iconRes = R.drawable.shortcut_message;
			} else if (component.endsWith("MissedCallSCActivity")) {
				launchIntent.setAction("com.selmerix.action.main0");
				labelRes = R.string.shortcut_dail;
				iconRes = R.drawable.shortcut_dail;
			} else {
				launchIntent.setAction("com.selmerix.action.main2");
				labelRes = R.string.shortcut_contacts;
			}
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(labelRes));
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, iconRes));
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			setResult(RESULT_OK, shortcutIntent);
		} else
			setResult(RESULT_CANCELED);
		finish();
	}
}
