package com.selmerix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.sms.SmsNotifyManager;
import com.selmerix.util.AppUtils;
import com.selmerix.ui.activity.SmsSettingActivity;
import com.selmerix.view.VoiceRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingTest {

  private static boolean hasText(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
      return true;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (hasText(((ViewGroup) v).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  private static View row(SmsSettingActivity a, String title) {
    ViewGroup rows = a.findViewById(R.id.grouped_content);
    for (int i = 0; i < rows.getChildCount(); i++) {
      if (hasText(rows.getChildAt(i), title)) {
        return rows.getChildAt(i);
      }
    }
    throw new AssertionError("no row " + title);
  }

  /**
   * A switch of the SMS settings is saved, and shows again when the screen reopens; the
   * new-message alert plays its sound and shows its light only with Sound and Light on.
   */
  @Test public void toggledSettingIsSavedAndReadBack() throws Exception {
    Field player = AppUtils.class.getDeclaredField("player");
    player.setAccessible(true);
    player.set(null, null);
    // The notifier is one per process and keeps the context, so the settings, of the test that made it.
    Field notifier = SmsNotifyManager.class.getDeclaredField("instance");
    notifier.setAccessible(true);
    notifier.set(null, null);
    SmsSettingActivity a = Robolectric.buildActivity(SmsSettingActivity.class).setup().get();
    ((AudioManager) a.getSystemService(Activity.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
    String sound = a.getString(R.string.sms_setting_sound);
    assertFalse(((CheckBox) row(a, sound).findViewById(R.id.setting_checkbox)).isChecked());
    AppUtils.playNotification(a);
    assertNull(player.get(null));
    assertEquals(0, light(a) & Notification.FLAG_SHOW_LIGHTS);
    row(a, sound).performClick();
    row(a, a.getString(R.string.sms_setting_led)).performClick();
    assertTrue(AccountPrefs.getBoolean(a, PrefKey.SHOW_NEW_SMS_DLG_SOUND, false));
    AppUtils.playNotification(a);
    assertNotNull(player.get(null));
    assertEquals(Notification.FLAG_SHOW_LIGHTS, light(a) & Notification.FLAG_SHOW_LIGHTS);

    SmsSettingActivity again = Robolectric.buildActivity(SmsSettingActivity.class).setup().get();
    assertTrue(((CheckBox) row(again, sound).findViewById(R.id.setting_checkbox)).isChecked());
  }

  /** The flags of a new-message notification. */
  private static int light(Activity a) {
    return SmsNotifyManager.getInstance(a).buildNotification("1", null, "hi", new Intent(),
        R.drawable.new_sms_notification).flags;
  }

  /** Notification is on until turned off; the other switches start off. */
  @Test public void notificationDefaultsOnOthersOff() {
    SmsSettingActivity a = Robolectric.buildActivity(SmsSettingActivity.class).setup().get();
    assertTrue(((CheckBox) row(a, a.getString(R.string.sms_setting_notify)).findViewById(R.id.setting_checkbox)).isChecked());
    assertFalse(((CheckBox) row(a, a.getString(R.string.sms_setting_popup)).findViewById(R.id.setting_checkbox)).isChecked());
  }

  /** The default-SMS-app prompt asks the system to make this app the default, then closes. */
  @Test public void defaultSmsPromptAsksTheSystem() {
    SetSysSmsActivity a = Robolectric.buildActivity(SetSysSmsActivity.class).setup().get();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent asked = shadowOf(a).getNextStartedActivity();
    assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
    assertEquals(a.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    assertTrue(a.isFinishing());
  }

  /** The voice recorder hands back the take as a file Uri. */
  @Test public void voiceRecorderReturnsFileUri() throws Exception {
    RecordActivity a = Robolectric.buildActivity(RecordActivity.class).setup().get();
    // The microphone's part: Robolectric's recorder writes no take, so one is put where it writes.
    File take = new File(new VoiceRecorder(a, null).getTempPath());
    take.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(take);
    out.write(new byte[] { 1, 2, 3 });
    out.close();
    a.findViewById(R.id.play).performClick();
    a.findViewById(R.id.send).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    Uri uri = shadowOf(a).getResultIntent().getData();
    assertEquals("file", uri.getScheme());
    assertEquals(3, new File(uri.getPath()).length());
  }
}
