package com.selmerix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;

import com.selmerix.R;
import com.selmerix.mms.MessageDeleter;
import com.selmerix.stub.SystemProviders;
import com.selmerix.util.CallHelper;
import com.selmerix.view.DialCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageMmsTest {
  private Application app;

  @Before public void setUp() {
    app = RuntimeEnvironment.getApplication();
    SystemProviders.install();
    // The service makes the sender when it starts, and drops it when it stops; later callers pass no context.
    MessageDeleter.release();
    MessageDeleter.getInstance(app);
  }

  private Uri picture(int size) throws Exception {
    File f = new File(app.getCacheDir(), "pic" + size + ".jpg");
    FileOutputStream out = new FileOutputStream(f);
    out.write(new byte[size]);
    out.close();
    return Uri.fromFile(f);
  }

  private ArrayList pages(Uri image) {
    return new ArrayList(Arrays.asList(new DialCode("hello", image, 0)));
  }

  /** An MMS with a picture and a voice clip goes to the outbox addressed to each recipient. */
  @Test public void mmsWithPictureIsStoredInOutboxForRecipients() throws Exception {
    File clip = new File(app.getCacheDir(), "clip.amr");
    FileOutputStream out = new FileOutputStream(clip);
    out.write(new byte[300]);
    out.close();
    ArrayList pages = pages(picture(2048));
    pages.add(new DialCode("listen", Uri.fromFile(clip), 2));
    CallHelper.sendMms(app, "hello", pages,
        new ArrayList(Arrays.asList("13800000001", "13800000002")), "trip");
    Cursor c = app.getContentResolver().query(Uri.parse("content://mms/outbox"),
        new String[] { "_id", "sub" }, null, null, null);
    assertEquals(1, c.getCount());
    c.moveToFirst();
    assertEquals("trip", c.getString(1));
    Cursor a = app.getContentResolver().query(Uri.parse("content://mms/" + c.getLong(0) + "/addr"),
        new String[] { "address" }, null, null, null);
    assertEquals(2, a.getCount());
    Cursor p = app.getContentResolver().query(Uri.parse("content://mms/" + c.getLong(0) + "/part"),
        new String[] { "ct", "text", "_id" }, null, null, "_id");
    StringBuilder parts = new StringBuilder();
    while (p.moveToNext()) {
      parts.append(p.getString(0)).append(' ').append(p.getString(1)).append(';');
      if (p.getString(0).startsWith("audio/")) {
        java.io.InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + p.getLong(2)));
        assertEquals(300, in.available());
        in.close();
      }
    }
    assertEquals("text/plain hello;image/jpeg null;text/plain listen;audio/amr null;", parts.toString());

    // Handed to the phone as an m-send-req with the same parts; the phone's OK moves it to the sent box.
    ShadowSmsManager.SendMultimediaMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
    java.io.InputStream in = app.getContentResolver().openInputStream(sent.getContentUri());
    SendReq req = (SendReq) new PduParser(in.readAllBytes(), true).parse();
    in.close();
    assertEquals(2, req.getTo().length);
    assertEquals("trip", req.getSubject().getString());
    assertEquals(4, req.getBody().getPartsNum());
    app.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
    ShadowLooper.idleMainLooper();
    Cursor box = app.getContentResolver().query(Uri.parse("content://mms/sent"), new String[] { "_id" }, null, null, null);
    assertEquals(1, box.getCount());
  }

  /** An MMS over the carrier limit is not stored, and one that can't be handed on is not sent; a toast says why. */
  @Test public void oversizedMmsIsRefusedWithToast() throws Exception {
    CallHelper.sendMms(app, "big", pages(picture(MessageDeleter.MAX_MESSAGE_SIZE + 1)),
        new ArrayList(Arrays.asList("13800000001")), null);
    ShadowLooper.idleMainLooper();
    Cursor c = app.getContentResolver().query(Uri.parse("content://mms/outbox"),
        new String[] { "_id" }, null, null, null);
    assertEquals(0, c.getCount());
    assertEquals(app.getString(R.string.mms_size_limit), ShadowToast.getTextOfLatestToast());

    // the message can't be written for the phone's MMS service: the toast says it was not sent
    new FileOutputStream(new File(app.getCacheDir(), "pdu")).close();
    CallHelper.sendMms(app, "small", pages(picture(100)), new ArrayList(Arrays.asList("13800000001")), null);
    ShadowLooper.idleMainLooper();
    assertEquals(app.getString(R.string.message_send_failed), ShadowToast.getTextOfLatestToast());
  }
}
