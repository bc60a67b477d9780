package com.yl.libs.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hands a result that came back to a fragment host on to the fragment it shows full-screen (the
 * one in android.R.id.content), which started the request through the host.
 */
public class ActivityResultHandler {

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
