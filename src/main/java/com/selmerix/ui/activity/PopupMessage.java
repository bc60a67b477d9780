package com.selmerix.ui.activity;

import android.content.Context;
import android.net.Uri;

import com.selmerix.util.TimeFormatter;

import java.util.Date;

/**
 * One incoming message shown by the popup.
 */
final class PopupMessage {
    final String name;
    final String number;
    final String body;
    final long threadId;
    final int photoId;
    final int style;
    final Uri uri;
    final long date;
    final String displayTime;
    /**
     * The SIM the message came in on (SimInfo.typeGsm or typeCdma); the notification hands none
     * to the popup, so a reply goes on the default network.
     */
    int simType;

    PopupMessage(Context context, String name, String number, String body, long threadId,
            int photoId, int style, Uri uri, long date) {
        this.name = name;
        this.number = number;
        this.body = body;
        this.threadId = threadId;
        this.photoId = photoId;
        this.style = style;
        this.uri = uri;
        this.date = date;
        this.displayTime = TimeFormatter.formatDate(context, new Date(date));
    }
}
