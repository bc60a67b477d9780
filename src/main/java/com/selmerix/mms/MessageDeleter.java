package com.selmerix.mms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.selmerix.common.exception.NetworkException;
import com.selmerix.mms.model.MmsPackage;
import com.selmerix.mms.model.MmsPart;
import com.selmerix.mms.model.MmsPartBase;
import com.selmerix.mms.model.TextPart;
import com.selmerix.mms.transaction.MmsProgressListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Puts MMS, with their parts, into and takes them out of the system MMS store. Made once by the service; later
 * callers may pass a null context.
 */
public final class MessageDeleter {
    /** Largest MMS, in bytes, that carriers take. */
    public static final int MAX_MESSAGE_SIZE = 300 * 1024;

    private static final Uri OUTBOX_URI = Uri.parse("content://mms/outbox");

    /** PDU values: m-send-req, To address, UTF-8. */
    private static final int MESSAGE_TYPE_SEND_REQ = 128;
    private static final int ADDRESS_TYPE_TO = 151;
    private static final int CHARSET_UTF_8 = 106;

    private static MessageDeleter instance;

    private final Context context;

    private MessageDeleter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MessageDeleter getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDeleter(context);
        }
        return instance;
    }

    /** Drops the instance; the service calls this when it stops. */
    public static synchronized void release() {
        instance = null;
    }

    public int delete(Uri uri) {
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Stores the MMS in the outbox for the destinations and reports it to the listener. draft, when
     * not null, is the stored draft the message replaces.
     */
    public Uri send(ArrayList destinations, Uri draft, String text, MmsPackage mms, String subject,
            MmsProgressListener listener) throws NetworkException {
        int size = mms.getDataSize();
        if (size > MAX_MESSAGE_SIZE) {
            throw new NetworkException("message size " + size + " > " + MAX_MESSAGE_SIZE);
        }
        HashSet<String> recipients = new HashSet<String>();
        for (Object d : destinations) {
            recipients.add(String.valueOf(d));
        }
        ContentValues values = new ContentValues();
        values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, recipients));
        values.put("msg_box", 4);
        values.put("m_type", MESSAGE_TYPE_SEND_REQ);
        values.put("date", System.currentTimeMillis() / 1000);
        values.put("read", 1);
        values.put("sub", subject);
        Uri uri = context.getContentResolver().insert(OUTBOX_URI, values);
        Uri addrUri = Uri.parse("content://mms/" + uri.getLastPathSegment() + "/addr");
        for (String address : recipients) {
            ContentValues addr = new ContentValues();
            addr.put("address", address);
            addr.put("type", ADDRESS_TYPE_TO);
            addr.put("charset", CHARSET_UTF_8);
            context.getContentResolver().insert(addrUri, addr);
        }
        storeParts(Uri.parse("content://mms/" + uri.getLastPathSegment() + "/part"), mms);
        if (draft != null) {
            delete(draft);
        }
        if (listener != null) {
            listener.onProgress(uri, 0, size);
        }
        return uri;
    }

    /** Each slide's text, picture, sound and video as parts of the stored MMS, in slide order. */
    private void storeParts(Uri partUri, MmsPackage mms) {
        for (int i = 0; i < mms.size(); i++) {
            MmsPart slide = mms.get(i);
            for (int j = 0; j < slide.size(); j++) {
                MmsPartBase media = slide.get(j);
                if (media == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("seq", i);
                values.put("ct", media.getContentType());
                values.put("cl", media.getSrc());
                if (media instanceof TextPart) {
                    values.put("text", ((TextPart) media).getText());
                }
                Uri stored = context.getContentResolver().insert(partUri, values);
                if (!(media instanceof TextPart)) {
                    try {
                        OutputStream out = context.getContentResolver().openOutputStream(stored);
                        out.write(media.getData());
                        out.close();
                    } catch (IOException e) {
                        throw new IllegalStateException("part " + stored + ": " + e);
                    }
                }
            }
        }
    }
}
