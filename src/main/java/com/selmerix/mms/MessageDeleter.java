package com.selmerix.mms;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;

import com.selmerix.common.exception.NetworkException;
import com.selmerix.mms.model.MmsPackage;
import com.selmerix.mms.model.MmsPart;
import com.selmerix.mms.model.MmsPartBase;
import com.selmerix.mms.model.TextPart;
import com.selmerix.mms.transaction.MmsProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Puts MMS, with their parts, into and takes them out of the system MMS store, and hands those sent
 * to the phone. Made once by the service; later callers may pass a null context.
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
     * Stores the MMS in the outbox for the destinations, hands it to the phone as an m-send-req and
     * reports it to the listener. draft, when not null, is the stored draft the message replaces.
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
        SendReq req = new SendReq();
        for (String address : recipients) {
            req.addTo(new EncodedStringValue(address));
        }
        if (!android.text.TextUtils.isEmpty(subject)) {
            req.setSubject(new EncodedStringValue(subject));
        }
        req.setBody(storeParts(Uri.parse("content://mms/" + uri.getLastPathSegment() + "/part"), mms));
        if (draft != null) {
            delete(draft);
        }
        handOn(uri, new PduComposer(context, req).make());
        if (listener != null) {
            listener.onProgress(uri, 0, size);
        }
        return uri;
    }

    /** The PDU to the phone's MMS service, with the broadcast that brings back its result. */
    private void handOn(Uri uri, byte[] pdu) {
        File file = PduProvider.fileOf(context, uri);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(pdu);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException("pdu " + file + ": " + e);
        }
        Intent sent = new Intent(context, MmsSentReceiver.class).putExtra("uri", uri.toString());
        SmsManager.getDefault().sendMultimediaMessage(context,
                Uri.withAppendedPath(PduProvider.CONTENT_URI, uri.getLastPathSegment()), null, null,
                PendingIntent.getBroadcast(context, (int) ContentUris.parseId(uri), sent, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Each slide's text, picture, sound and video as parts of the stored MMS, in slide order; gives
     * the same parts as the body of the PDU.
     */
    private PduBody storeParts(Uri partUri, MmsPackage mms) {
        PduBody body = new PduBody();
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
                PduPart part = new PduPart();
                part.setContentType(media.getContentType().getBytes());
                part.setContentLocation(media.getSrc().getBytes());
                part.setData(media.getData());
                body.addPart(part);
                if (media instanceof TextPart) {
                    values.put("text", ((TextPart) media).getText());
                    part.setCharset(CHARSET_UTF_8);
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
        return body;
    }
}
