/*
 * Handles the confirm button of the dialog for dialing a number with a prefix. When it is checked,
 * the typed text is saved as IP_BUFF unless it equals one of the default prefixes, and then the
 * number CallHelper.prependPrefix builds from that text and the stored suffix is dialed.
 */
package com.selmerix.util;

import android.content.Context;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.view.EditTextView;

final class IpInputCallback extends BooleanClickListener {
    private String[] defaults;
    private Context context;
    private String suffix;
    private DualSimOption callback;

    IpInputCallback(String[] defaults, Context context, String suffix, DualSimOption callback) {
        super();
        this.defaults = defaults;
        this.context = context;
        this.suffix = suffix;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean checked) {
        if (checked) {
            String text = ((EditTextView) value).getInputText();
            boolean differed = true;
            // Every default is checked; a match with any of them means nothing is saved, and an
            // empty array always saves.
            for (String str : defaults) {
                if (text.equals(str)) {
                    differed = false;
                    break;
                }
            }
            if (differed) {
                AccountPrefs.putString(context, PrefKey.IP_BUFF, text);
            }
            CallHelper.dialNumber(context, CallHelper.prependPrefix(context, text, suffix), callback);
        }
    }
}
