/*
 * Dialog click listener that opens the fixed download address through SystemUtils.openUrl and then
 * finishes the Activity, whatever button was pressed.
 */
package com.selmerix.util;

import android.app.Activity;
import android.content.DialogInterface;

final class OpenWebsiteListener implements DialogInterface.OnClickListener
{

    OpenWebsiteListener(Activity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	SystemUtils.openUrl(activity, "http://download.example/");
        activity.finish();
    }

    private Activity activity;
}
