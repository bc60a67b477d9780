package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.FreshMessageStore;
import com.selmerix.contacts.IntentFactory;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.PrefKey;
import com.selmerix.provider.DataProvider;
import com.selmerix.request.RequestEngine;
import com.selmerix.skin.SkinManager;
import com.selmerix.stub.AccountServer;
import com.selmerix.stub.SystemProviders;
import com.selmerix.sync.CallRecordStore;
import com.selmerix.sync.SyncManager;
import com.selmerix.ui.activity.MainActivity;
import com.selmerix.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;


/** The settings screens against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String PHONE = "13800000001";

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.start();
        server.addAccount(PHONE, CommonUtils.md5Hex("secret"));
        SystemProviders.install();
        // As the app's start (SelmerixService) does, on the main thread; sync workers only use it.
        ContactRepository.getInstance(RuntimeEnvironment.getApplication());
        // LoginManager keeps the signed-in state in a static; each test starts signed out.
        new LoginManager(RuntimeEnvironment.getApplication(), null).setVerified(false);
        Robolectric.setupContentProvider(DataProvider.class, "com.selmerix.provider.Data");
        AccountPrefs.putString(RuntimeEnvironment.getApplication(), PrefKey.ACCOUNT_SERVER_URL, server.getUrlPattern());
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /** The settings row whose title starts with the text. */
    private static View row(View root, String title) {
        if (root.getTag() instanceof SettingEntry && ((SettingEntry) root.getTag()).title.startsWith(title)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(Activity a, String title) {
        View v = row(a.getWindow().getDecorView(), title);
        assertNotNull("no row " + title, v);
        return v;
    }

    private static AlertDialog signIn(SettingActivity a, String password) {
        row(a, "Sign in").performClick();
        return fillSignIn(PHONE, password);
    }

    /** Fills the open sign-in dialog with a +86 number and a password, and signs in. */
    static AlertDialog fillSignIn(String phone, String password) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.country_code)).setText("+86");
        ((EditText) d.findViewById(R.id.login_number)).setText(phone);
        ((EditText) d.findViewById(R.id.login_pwd)).setText(password);
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return d;
    }

    /**
     * A wrong password offers a reset; the new password, texted to the number the server
     * gives, signs in; the password changes.
     */
    @Test
    public void signsInAndChangesPassword() throws Exception {
        FreshMessageStore.start(RuntimeEnvironment.getApplication());
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        radio.clearLastSentTextMessageParams();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        signIn(a, "wrong-pw");
        WaitFor.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        assertFalse(LoginManager.isVerified(a));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reset.findViewById(R.id.ipcall_manuelly_edit)).setText("fresh-secret");
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> radio.getLastSentTextMessageParams() != null);
        // The gateway's part: the text reaches the server.
        server.receiveText(radio.getLastSentTextMessageParams().getDestinationAddress(),
                radio.getLastSentTextMessageParams().getText());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        WaitFor.until(() -> LoginManager.isVerified(a));
        WaitFor.until(() -> row(a.getWindow().getDecorView(), "Signed in") != null);

        row(a, "Change password").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.change_old_pwd)).setText("fresh-secret");
        ((EditText) d.findViewById(R.id.change_new_pwd)).setText("better-secret");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> CommonUtils.md5Hex("better-secret").equals(server.getAccount(PHONE).password));
    }

    /**
     * A new number registers from "sync now": the app texts the server's code to its own
     * number, and once that text has come in, the code activates the number and signs in.
     */
    @Test
    public void registersNewNumberThroughItsOwnText() throws Exception {
        FreshMessageStore.start(RuntimeEnvironment.getApplication());
        // The radio is one per process and keeps the last text of the tests before.
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        radio.clearLastSentTextMessageParams();
        SyncSettingActivity s = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();
        row(s, "Sync now").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.regist).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.country_code)).setText("+86");
        ((EditText) d.findViewById(R.id.login_number)).setText("13800000002");
        ((EditText) d.findViewById(R.id.login_pwd)).setText("newsecret");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> radio.getLastSentTextMessageParams() != null);
        assertEquals("13800000002", radio.getLastSentTextMessageParams().getDestinationAddress());

        // The network's part: the text comes back in to the same phone.
        SystemProviders.receiveSms(s, "13800000002", radio.getLastSentTextMessageParams().getText(),
                System.currentTimeMillis(), 0);
        s.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        WaitFor.until(() -> server.getAccount("13800000002").active && LoginManager.isVerified(s));
    }

    /**
     * A forced update that is declined leaves the user signed out; once the server no longer
     * forces it, signed in again, a change of password goes through.
     */
    @Test
    public void declinedForcedUpdateBlocksSignIn() throws Exception {
        server.setUpdate(2, "9.0", "http://127.0.0.1/none.apk", "Must update", "2026-12-01");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AlertDialog login = signIn(a, "secret");
        WaitFor.until(() -> ShadowAlertDialog.getLatestAlertDialog() != login
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Must update"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginManager.isVerified(a));

        server.setUpdate(0, "", "", "", "");
        signIn(a, "secret");
        WaitFor.until(() -> row(a.getWindow().getDecorView(), "Signed in") != null);
        row(a, "Change password").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.change_old_pwd)).setText("secret");
        ((EditText) d.findViewById(R.id.change_new_pwd)).setText("better-secret");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> CommonUtils.md5Hex("better-secret").equals(server.getAccount(PHONE).password));
    }

    /**
     * Check for update first finds none, then reports "update available" from the stand-in
     * and, accepted, downloads the file it serves; feedback reaches it.
     */
    @Test
    public void checksForUpdateAndSendsFeedback() throws Exception {
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        u.findViewById(R.id.check_update).performClick();
        WaitFor.until(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
        server.setUpdate(1, "2.0", server.serveFile("selmerix-2.0.apk", "package".getBytes()), "Faster start", "2026-12-01");
        u.findViewById(R.id.check_update).performClick();
        WaitFor.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Faster start"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> RequestEngine.getDownloadedFile() != null);
        assertEquals("package", new String(java.nio.file.Files.readAllBytes(RequestEngine.getDownloadedFile().toPath())));
        // The progress notice is gone once the download ends; the one left opens the app as
        // Android 12 and later require of a pending intent.
        NotificationManager nm = (NotificationManager) u.getSystemService(Context.NOTIFICATION_SERVICE);
        WaitFor.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertTrue(shadowOf(n.contentIntent).isImmutable());
        }
        // The app keeps updates in /sdcard/appupdate; nothing is left there.
        RequestEngine.getDownloadedFile().delete();
        RequestEngine.getDownloadedFile().getParentFile().delete();

        ListView list = u.findViewById(R.id.update_list);
        shadowOf(list).performItemClick(1);
        assertEquals(1, AccountPrefs.getInt(u, PrefKey.UPDATE_FRENQUENCE, 0));

        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row(a, "Feedback").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.feedback_content)).setText("Nice app");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> !server.feedbacks.isEmpty());
        assertEquals("Nice app", server.feedbacks.get(0).text);
    }

    /** Share my card, with no name on the card yet, names the sender as Me. */
    @Test
    public void shareMyCardWithoutNameSaysMe() {
        AppDataLoader.getInstance(RuntimeEnvironment.getApplication()).refreshMyCard();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row(a, "Share my card").performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Me shares a card with you"));
    }

    /** The account picked under Switch contacts account is the one whose contacts show. */
    @Test
    public void switchedAccountShowsItsContacts() throws Exception {
        ContactRepository repository = ContactRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.setAccount(new android.accounts.Account("ylphone", "ylonly"));
        com.selmerix.contacts.LoadedContact.add(RuntimeEnvironment.getApplication(), "Ann", "5551000");
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(ContactsContract.RawContacts.ACCOUNT_NAME, "g@x.com");
        v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
        long raw = android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, v));
        for (String[] d : new String[][] { { StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Gus" },
                { Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5559000" } }) {
            v = new android.content.ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            v.put(ContactsContract.Data.MIMETYPE, d[0]);
            v.put(d[1], d[2]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row(a, "Switch contacts account").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView accounts = (ListView) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        accounts.performItemClick(null, 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> repository.getContacts(false).size() == 1
                && "Gus".equals(((com.selmerix.data.Contact) repository.getContacts(false).get(0)).getName()));
        repository.setAccount(null); // the repository outlives this test
    }

    /** The sync frequency is chosen and saved; "sync now" runs a sync; the history lists it. */
    @Test
    public void savesSyncFrequencySyncsNowAndListsHistory() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row(a, "Sync and backup").performClick();
        assertEquals(SyncSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        SyncSettingActivity s = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();
        row(s, "Scheduled sync").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AccountPrefs.getInt(s, PrefKey.SYNC_FRENQUENCE, 0));
        assertEquals("Every week", ((SettingEntry) row(s, "Scheduled sync").getTag()).summary);

        AccountPrefs.setUsername(s, "+86", PHONE);
        AccountPrefs.putString(s, PrefKey.PASSWROD, CommonUtils.md5Hex("secret"));
        new LoginManager(s, null).setVerified(true);
        row(s, "Sync now").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        WaitFor.until(() -> new CallRecordStore(s).getLatest() != null && !SyncManager.isRunning());
        // The notice shown while it ran opens the settings as Android 12 and later require.
        assertNotNull(PendingIntent.getActivity(s, 0, IntentFactory.createIntent(s, SettingActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        row(s, "Sync history").performClick();
        assertEquals(SyncHistoryActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        SyncHistoryActivity h = Robolectric.buildActivity(SyncHistoryActivity.class).setup().get();
        TextView title = h.findViewById(R.id.sh_title);
        assertTrue(title.getText().toString().endsWith("Sync succeeded"));
    }

    /** The other-settings screen saves the home tab and the keypad options. */
    @Test
    public void otherSettingsAreSavedAndReadBack() throws Exception {
        OtherSettingActivity o = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        row(o, "Home screen").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(2);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AccountPrefs.getInt(o, PrefKey.HOME_VIEW, 0));
        assertNotNull(row(o, "Home screen: Contacts"));

        row(o, "Keypad").performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((ToggleButton) d.findViewById(R.id.toggle_haptic)).setChecked(false);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountPrefs.getBoolean(o, PrefKey.KEYBOARD_VIBRATE, true));
        assertTrue(AccountPrefs.getBoolean(o, PrefKey.KEYBOARD_SOUND, true));
    }

    /** The dial settings rows flip the keypad tone and vibration options. */
    @Test
    public void dialSettingsToggleKeypadFeedback() {
        DialSettingActivity dial = Robolectric.buildActivity(DialSettingActivity.class).setup().get();
        row(dial, "Touch tones").performClick();
        assertFalse(AccountPrefs.getBoolean(dial, PrefKey.KEYBOARD_SOUND, true));
        assertTrue(AccountPrefs.getBoolean(dial, PrefKey.KEYBOARD_VIBRATE, true));
    }

    /**
     * Robolectric's TabActivity hands out a TabHost that is never set up, so the framework's
     * clearAllTabs fails on it; this one empties its tab list.
     */
    @Implements(TabHost.class)
    public static class ClearableTabHost extends ShadowTabHost {
        @Implementation
        protected void clearAllTabs() {
            ReflectionHelpers.<List<?>>getField(this, "tabSpecs").clear();
        }
    }

    /** A skin manager as a new start makes it, from the saved choice. */
    private static SkinManager restartSkins() throws Exception {
        Field instance = SkinManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SkinManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The theme row opens the skin choice; a skin picked there repaints the main screen's
     * header and tab bar and is kept for the next start, which paints them too, and the Default row
     * brings the default back.
     */
    @Test
    @Config(shadows = ClearableTabHost.class)
    public void themeRowOpensSkinChoice() throws Exception {
        restartSkins();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row(a, "Theme").performClick();
        Intent skins = shadowOf(a).getNextStartedActivity();
        assertEquals(SwitchSkinActivity.class.getName(), skins.getComponent().getClassName());
        SwitchSkinActivity choice = Robolectric.buildActivity(SwitchSkinActivity.class, skins).setup().get();
        row(choice, "Night").performClick();
        assertEquals(0xff558216, ((ColorDrawable) main.findViewById(R.id.tab_header).getBackground()).getColor());
        assertEquals(R.drawable.skin_night_7, shadowOf(main.findViewById(android.R.id.tabs).getBackground()).getCreatedFromResId());
        assertEquals("selmerix.skin.night", restartSkins().getCurrentSkin().getId());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.skin_night_7, shadowOf(main.findViewById(android.R.id.tabs).getBackground()).getCreatedFromResId());

        choice = Robolectric.buildActivity(SwitchSkinActivity.class, skins).setup().get();
        row(choice, "Default").performClick();
        assertTrue(restartSkins().isDefaultSkin());
    }
}
