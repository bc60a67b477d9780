/*
 * Dialog click listener that finishes the held Activity for any button it is attached to; the
 * button id is ignored.
 */
package com.selmerix.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 
 * 用以关闭Activity的监听器。
 *
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {
	private Activity activity;

	FinishActivityListener(Activity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface di, int buttonId) {
		activity.finish();
	}
}
