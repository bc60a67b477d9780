/*
 * Listener that CallHelper.sendMms hands to the MMS sender; it gets the message Uri with
 * polled/total counts, or a reason code with error text.
 */
package com.selmerix.util;

import android.net.Uri;

import com.selmerix.mms.transaction.MmsProgressListener;

/**
 * 
 * 彩信发送回调更新。
 *
 */
final class MmsSendCallback implements MmsProgressListener {
	@Override
	public final void onProgress(final Uri uri, final int polled, final int total) {
		final String debug = "onProgress " + polled + "/" + total;
	}

	@Override
	public final void onFailed(final Uri uri, final int reason, final String error) {
		final String debug = "onFailed " + reason + ": " + error;
	}
}
