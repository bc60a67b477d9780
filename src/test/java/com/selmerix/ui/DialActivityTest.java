package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.skin.SkinData;
import com.selmerix.skin.SkinLoader;
import com.selmerix.skin.SkinManager;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.ContactEditActivity;
import com.selmerix.ui.activity.LogDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dial pad: contact matches for typed digits, the call key, codes and quick dial keys.
 */
@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }

    private static void type(DialActivity a, String keys) {
        for (char c : keys.toCharArray()) {
            int id = c == '*' ? R.id.keyboard_star : c == '#' ? R.id.keyboard_hash
                    : new int[] { R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3,
                            R.id.keyboard_4, R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7,
                            R.id.keyboard_8, R.id.keyboard_9 }[c - '0'];
            a.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedDigitsShowMatchingContactAndCallKeyDialsThem() throws Exception {
        LoadedContact.add(context, "Bob", "5554000");
        LoadedContact.add(context, "Ann", "5557000");
        DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().get();

        type(a, "262");
        ListView matches = (ListView) a.findViewById(R.id.dialList);
        assertEquals(1, matches.getAdapter().getCount());

        a.showNumber("5554000");
        a.findViewById(R.id.db_number).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5554000", call.getData().toString());
    }

    /** A recent caller in no contact, whose call keeps the name it had, opens on its calls from its match. */
    @Test
    public void recentCallerMatchOpensItsCalls() throws Exception {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, "5553000");
        v.put(CallLog.Calls.CACHED_NAME, "Carl");
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        LoadedContact.add(context, "Ann", "5557000");
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getCallLogs(true);
        WaitFor.until(() -> repository.getRecentContacts().size() == 1);
        DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().get();

        type(a, "5553");
        ListView matches = (ListView) a.findViewById(R.id.dialList);
        View row = matches.getAdapter().getView(0, null, matches);
        a.onCreateContextMenu(new ContextMenuBuilder(a), matches, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
        a.onContextItemSelected(new RoboMenuItem(3)); // Open contact
        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("(1)", ((TextView) detail.findViewById(R.id.count)).getText().toString());

        // a caller logged while the pad is open is found as well
        v.put(CallLog.Calls.NUMBER, "5556000");
        v.put(CallLog.Calls.CACHED_NAME, "Dora");
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        repository.getCallLogs(true);
        WaitFor.until(() -> repository.getRecentContacts().size() == 2);
        a.showNumber("");
        type(a, "5556");
        assertEquals(1, matches.getAdapter().getCount());
    }

    @Test
    public void emptyPadDoesNotCallAndImeiCodeShowsTheDeviceId() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().get();

        a.findViewById(R.id.db_number).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        a = Robolectric.buildActivity(DialActivity.class).setup().get();
        type(a, "*#06#");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("356938035643809", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void longPressOfAQuickDialKeyCallsItsNumber() {
        AccountPrefs.putString(context, PrefKey.QUICK_DIAL_2, "5556000");
        DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().get();

        assertTrue(a.findViewById(R.id.keyboard_2).performLongClick());

        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:5556000", call.getData().toString());

        // a long press on the typed number opens no call or match menu
        type(a, "5");
        a.findViewById(R.id.db_number).performLongClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** With two SIM cards, a tap on the empty number brings back the last number dialed on the card chosen. */
    @Test
    public void emptyNumberTakesTheLastNumberDialedOnTheChosenCard() throws Exception {
        java.lang.reflect.Field dualSim = com.selmerix.util.SimInfo.class.getDeclaredField("secondaryAvailable");
        dualSim.setAccessible(true);
        dualSim.set(null, true);
        try {
            for (String[] call : new String[][] { { "5551000", "2", "1000" }, { "5552000", "1", "2000" } }) {
                ContentValues v = new ContentValues();
                v.put(CallLog.Calls.NUMBER, call[0]);
                v.put("network", call[1]); // 2 is the GSM card, 1 the CDMA card
                v.put(CallLog.Calls.DATE, Long.parseLong(call[2]));
                v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
            }
            ContactRepository repository = ContactRepository.getInstance(context);
            repository.getCallLogs(true);
            WaitFor.until(() -> repository.getCallLogs(false).getGroups().size() == 2);
            DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().get();
            com.selmerix.view.PhoneEditor number = (com.selmerix.view.PhoneEditor) a.findViewById(R.id.db_number);

            a.findViewById(R.id.dcds_switcher).performClick(); // the GSM card
            number.performClick();
            assertEquals("5551000", number.getNumber());
            a.findViewById(R.id.keyboard_backspace).performLongClick();
            a.findViewById(R.id.dcds_switcher).performClick(); // the CDMA card
            number.performClick();
            assertEquals("5552000", number.getNumber());
        } finally {
            dualSim.set(null, false);
        }
    }

    /** With the keypad showing and no number typed, CALL fills in the last number dialed and the pad stays open. */
    @Test
    @Config(qualifiers = "keysexposed")
    public void callKeyOnEmptyPadFillsInTheLastNumberAndStaysOpen() throws Exception {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, "5551000");
        v.put(CallLog.Calls.DATE, 1000L);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getCallLogs(true);
        WaitFor.until(() -> repository.getCallLogs(false).getGroups().size() == 1);
        DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().get();

        a.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        assertEquals("5551000", ((com.selmerix.view.PhoneEditor) a.findViewById(R.id.db_number)).getNumber());
        assertFalse(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void dialTabDrawsEveryKeyWithAFace() {
        DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().visible().get();
        View screen = a.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));

        for (int id : new int[] { R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3,
                R.id.keyboard_4, R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8,
                R.id.keyboard_9, R.id.keyboard_star, R.id.keyboard_hash, R.id.keyboard_backspace,
                R.id.keyboard_hide, R.id.db_number }) {
            View key = a.findViewById(id);
            assertTrue(a.getResources().getResourceEntryName(id),
                    key.isShown() && key.getWidth() > 0 && key.getHeight() > 0);
        }
    }

    /** Text reads on the skins' faces: the editor's labels, and on Night the typed number. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textOnSkinFacesReads() throws Exception {
        java.lang.reflect.Field instance = SkinManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent()).setup().get();
        TextView label = (TextView) editor.findViewById(R.id.cedit_label);
        assertTrue(contrast(label.getCurrentTextColor(), ((View) label.getParent()).getBackground()) >= 3);

        for (Object skin : SkinLoader.findSkins(context)) {
            if ("selmerix.skin.night".equals(((SkinData) skin).getId())) {
                SkinManager.getInstance(context).applySkin(context, (SkinData) skin);
            }
        }
        DialActivity a = Robolectric.buildActivity(DialActivity.class).setup().get();
        TextView number = (TextView) a.findViewById(R.id.db_number);
        double night = contrast(number.getCurrentTextColor(), number.getBackground());
        editor = Robolectric.buildActivity(ContactEditActivity.class, new Intent()).setup().get();
        label = (TextView) editor.findViewById(R.id.cedit_label);
        double nightLabel = contrast(label.getCurrentTextColor(), ((View) label.getParent()).getBackground());
        SkinManager.getInstance().applySkin(context, null);
        assertTrue(night >= 4.5);
        assertTrue(nightLabel >= 3);
    }

    /** Contrast ratio of a text colour on the right-hand part of a face (1 to 21). */
    private static double contrast(int text, Drawable face) {
        Bitmap b = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        face.setBounds(0, 0, 200, 40);
        face.draw(new Canvas(b));
        double l1 = luminance(text), l2 = luminance(b.getPixel(199, 20));
        return (Math.max(l1, l2) + .05) / (Math.min(l1, l2) + .05);
    }

    private static double luminance(int color) {
        double l = 0;
        double[] weight = { .2126, .7152, .0722 };
        for (int i = 0; i < 3; i++) {
            double v = (color >> (16 - 8 * i) & 255) / 255.0;
            l += weight[i] * (v <= .03928 ? v / 12.92 : Math.pow((v + .055) / 1.055, 2.4));
        }
        return l;
    }
}
