package com.selmerix.ui.activity;

import android.net.Uri;

/**
 * Long press on a part of the slideshow saves it (see MmsSaveListener).
 */
final class MmsAudioLongClickListener extends MmsSaveListener {
    MmsAudioLongClickListener(MessageActivity activity, Uri uri) {
        super(activity, uri);
    }
}
