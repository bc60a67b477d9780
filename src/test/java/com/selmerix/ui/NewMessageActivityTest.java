package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.skin.SkinData;
import com.selmerix.skin.SkinLoader;
import com.selmerix.skin.SkinManager;
import com.selmerix.stub.SystemProviders;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Composing a new SMS: typed and picked recipients, one or several of them, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }

    private NewMessageActivity open() {
        return Robolectric.buildActivity(NewMessageActivity.class, new Intent(Intent.ACTION_SENDTO))
                .setup().get();
    }

    private static void typeRecipient(NewMessageActivity a, String number) {
        EditText input = a.receiverEditor.getInputField();
        input.setText(number);
    }

    private static void typeBody(NewMessageActivity a, String body) {
        ((EditText) a.findViewById(R.id.content)).setText(body);
    }

    private static void send(NewMessageActivity a) {
        a.findViewById(R.id.new_sms_ok).performClick();
    }

    /** Addresses of the SMS rows with this body, as the app wrote them to the provider. */
    private ArrayList<String> addressesOf(String body) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(Uri.parse("content://sms"),
                new String[] { "address" }, "body = ?", new String[] { body }, null);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    private ArrayList<String> waitForAddresses(String body, int count) throws InterruptedException {
        ArrayList<String> list = addressesOf(body);
        for (int i = 0; i < 50 && list.size() < count; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            list = addressesOf(body);
        }
        return list;
    }

    @Test
    public void typedNumberAndPickedContactBothReceiveTheMessage() throws Exception {
        long annId = LoadedContact.add(context, "Ann", "5550002");
        NewMessageActivity a = open();
        typeRecipient(a, "5550001");
        a.onKey(-1);

        a.findViewById(R.id.new_contact).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SmsPickMainActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent result = new Intent();
        result.putExtra("contacts", new long[] { annId });
        result.putExtra("log_numbers", new String[0]);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);

        typeBody(a, "hello both");
        send(a);

        ArrayList<String> sent = waitForAddresses("hello both", 2);
        assertEquals(2, sent.size());
        assertTrue(sent.contains("5550001"));
        assertTrue(sent.contains("5550002"));
        // The sending task then closes its progress dialog and the screen; that ends in this test,
        // not in the one after it.
        WaitFor.until(() -> a.isFinishing());
    }

    /** A call that comes in after the screen was left reaches the call log, as the service reloads it. */
    @Test
    public void callAfterLeavingTheScreenIsLoaded() throws Exception {
        Robolectric.buildService(com.selmerix.service.SelmerixService.class).create();
        Robolectric.buildActivity(NewMessageActivity.class, new Intent(Intent.ACTION_SENDTO)).setup().pause().stop().destroy();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(android.provider.CallLog.Calls.NUMBER, "5550202");
        v.put(android.provider.CallLog.Calls.DATE, 1000L);
        context.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, v);
        WaitFor.until(() -> ContactRepository.getInstance(context).getCallLogs(false).getGroups().size() == 1);
    }

    @Test
    public void oneRecipientSendsOneSmsAndOpensTheThread() throws Exception {
        NewMessageActivity a = open();
        typeRecipient(a, "5550003");
        typeBody(a, "hello one");
        send(a);

        assertEquals(1, addressesOf("hello one").size());
        assertEquals("5550003", addressesOf("hello one").get(0));
        assertNotNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    /** The menu's Insert face opens the faces. */
    @Test
    public void insertFaceOpensTheFaces() {
        NewMessageActivity a = open();
        shadowOf(a).clickMenuItem(R.id.menu_insert_face);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.face_grid).getVisibility());
    }

    @Test
    public void emptyBodyIsRefused() {
        NewMessageActivity a = open();
        typeRecipient(a, "5550004");
        send(a);

        assertEquals(context.getString(R.string.new_message_empty_content), ShadowToast.getTextOfLatestToast());
        assertTrue(addressesOf("").isEmpty());
    }

    /** The body left empty shows its prompt again. */
    @Test
    public void emptyBodyLeftShowsItsPrompt() {
        NewMessageActivity a = open();
        a.findViewById(R.id.content).requestFocus();
        a.receiverEditor.getInputField().requestFocus();

        assertEquals(context.getString(R.string.editor_prpt_new_sms), ((EditText) a.findViewById(R.id.content)).getHint().toString());
    }

    /** A skin change while composing keeps the receivers and the text typed so far. */
    @Test
    public void skinChangeKeepsWhatWasTyped() {
        NewMessageActivity a = open();
        typeRecipient(a, "5550001");
        a.onKey(-1);
        typeBody(a, "half written");

        for (Object skin : SkinLoader.findSkins(context)) {
            if ("selmerix.skin.night".equals(((SkinData) skin).getId())) {
                SkinManager.getInstance().applySkin(context, (SkinData) skin);
            }
        }
        SkinManager.getInstance().applySkin(context, null);

        assertEquals("[5550001]", a.receiverEditor.getPhoneNumbers().toString());
        assertEquals("half written", ((EditText) a.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void noRecipientIsRefused() {
        NewMessageActivity a = open();
        typeBody(a, "nobody");
        send(a);

        assertEquals(context.getString(R.string.new_message_empty_receiver), ShadowToast.getTextOfLatestToast());
        assertTrue(addressesOf("nobody").isEmpty());
    }
}
