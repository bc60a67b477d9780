/*
 * Starts the given intent after a choice dialog, tagging it with the chosen phone network type in
 * its "phone" extra.
 */
package com.selmerix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class PhoneTypeClickListener implements DialogInterface.OnClickListener {

    private Intent intent;
    private Context context;

    PhoneTypeClickListener(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Item 0 means "GSM"; every other item means "CDMA".
        if (which == 0) {
            intent.putExtra("phone", "GSM");
        } else {
            intent.putExtra("phone", "CDMA");
        }
        context.startActivity(intent);
    }
}
