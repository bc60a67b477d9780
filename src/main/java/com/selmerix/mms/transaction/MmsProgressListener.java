package com.selmerix.mms.transaction;

import android.net.Uri;

/**
 * Told how the sending of an MMS goes.
 */
public interface MmsProgressListener {
    void onProgress(Uri uri, int polled, int total);

    void onFailed(Uri uri, int reason, String error);
}
