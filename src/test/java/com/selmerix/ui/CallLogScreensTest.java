package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.data.ContactGroup;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.LogByContactActivity;
import com.selmerix.ui.activity.LogDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The call log tab, the detail of one number and the calls of one contact.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogScreensTest {
    private Context context;
    private ContactRepository repository;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        repository = ContactRepository.getInstance(context);
    }

    private void addCall(String number, long date, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, 30);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    private void loadCalls(int groups) throws InterruptedException {
        repository.getCallLogs(true);
        for (int i = 0; i < 50 && repository.getCallLogs(false).getGroups().size() < groups; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The id of the contact the call log matched to a row's number; 0 for none. */
    private long matched(int row) {
        return ((ContactGroup) repository.getCallLogs(false).getGroups().get(row)).getTimestamp();
    }

    private int callCount() {
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void logIsGroupedByNumberNewestFirstAndDetailCallsBack() throws Exception {
        addCall("5551000", 1000L, CallLog.Calls.OUTGOING_TYPE);
        addCall("5551000", 2000L, CallLog.Calls.MISSED_TYPE);
        addCall("+8613802105555", 3000L, CallLog.Calls.INCOMING_TYPE);
        loadCalls(2);
        DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView log = (ListView) dial.findViewById(R.id.calllog_list);
        assertEquals(2, log.getAdapter().getCount());
        assertEquals("+8613802105555", ((ContactGroup) log.getAdapter().getItem(0)).getPhone());
        // An unknown number's row shows the home location from the built-in table.
        View row = log.getAdapter().getView(0, null, log);
        assertTrue(((TextView) row.findViewById(R.id.log_info)).getText().toString().endsWith(" Shanghai"));
        // Its call button shows the word Call.
        assertEquals(R.drawable.skin_default_call,
                shadowOf(((ImageView) row.findViewById(R.id.log_state)).getDrawable()).getCreatedFromResId());

        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class,
                new Intent().putExtra("group", 1)).setup().get();
        assertEquals("(2)", ((TextView) detail.findViewById(R.id.count)).getText().toString());
        detail.findViewById(R.id.fb_call).performClick();
        assertEquals("tel:5551000", shadowOf(detail).getNextStartedActivity().getData().toString());
        detail.findViewById(R.id.fb_sms).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("5551000", sms.getData().getSchemeSpecificPart());

        // The number goes to an existing contact, picked, in its editor.
        shadowOf(detail).clickMenuItem(R.id.menu_add_new_contact);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ContactPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("sel", new long[] { 7L }));
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(7L, edit.getLongExtra("id", -1));
        assertEquals("5551000", edit.getStringExtra("num"));

        // A number no longer in the call log, as one the dial pad offered before a clear, closes its detail.
        assertTrue(Robolectric.buildActivity(LogDetailActivity.class,
                new Intent().putExtra("name", "5559999")).setup().get().isFinishing());
    }

    @Test
    public void deleteOneNumberThenClearAll() throws Exception {
        addCall("5551000", 1000L, CallLog.Calls.OUTGOING_TYPE);
        addCall("5552000", 3000L, CallLog.Calls.INCOMING_TYPE);
        loadCalls(2);
        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class,
                new Intent().putExtra("group", 1)).setup().get();

        new LogDetailDeleteCallback(detail).onConfirm(true);
        assertEquals(1, callCount());

        DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
        new DialConfirmCallback(dial).onConfirm(false);
        assertEquals(1, callCount());
        new DialConfirmCallback(dial).onConfirm(true);
        assertEquals(0, callCount());
    }

    @Test
    public void callsOfOneContactAreListedNewestFirst() throws Exception {
        long bob = LoadedContact.add(context, "Bob", "5551000");
        addCall("5551000", 1000L, CallLog.Calls.OUTGOING_TYPE);
        addCall("+865551000", 2000L, CallLog.Calls.INCOMING_TYPE);
        addCall("5552000", 3000L, CallLog.Calls.INCOMING_TYPE);
        loadCalls(2);
        // The screen lists the calls matched to the contact, which they get after they are loaded.
        WaitFor.until(() -> matched(1) == bob);
        shadowOf((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");

        LogByContactActivity a = Robolectric.buildActivity(LogByContactActivity.class,
                new Intent().putExtra("cid", bob)).setup().get();

        assertEquals(2, a.logs.size());
        assertEquals(CallLog.Calls.INCOMING_TYPE,
                ((com.selmerix.data.CallLogEntry) a.logs.get(0)).getType());

        // a long press on the newest call offers its menu; Delete takes that call only
        com.selmerix.view.GroupedListView list = a.findViewById(R.id.log_detail_list);
        assertTrue(list.getContainer().getChildAt(0).isLongClickable());
        assertTrue(list.getContainer().getChildAt(0).performLongClick());
        a.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_ip_call_17951));
        assertEquals("tel:179515551000", shadowOf(a).getNextStartedActivity().getData().toString());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> callCount() == 2);
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "date=2000", null, null);
        assertEquals(0, c.getCount());
        c.close();

        // a contact with no calls offers no Delete all, which would clear everyone's calls
        long ann = LoadedContact.add(context, "Ann", "5557000");
        WaitFor.until(() -> repository.getContact(ann) != null);
        LogByContactActivity none = Robolectric.buildActivity(LogByContactActivity.class,
                new Intent().putExtra("cid", ann)).setup().get();
        ContextMenuBuilder menu = new ContextMenuBuilder(none);
        none.onCreateOptionsMenu(menu);
        none.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_log_clearall).isVisible());
        menu = new ContextMenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_log_clearall).isVisible());
    }

    /** Two contacts whose numbers end in the same seven digits each name their own calls. */
    @Test
    public void contactsWithNumbersEndingAlikeNameTheirCalls() throws Exception {
        long ann = LoadedContact.add(context, "Ann", "13812345678");
        long bob = LoadedContact.add(context, "Bob", "13912345678");
        addCall("13812345678", 1000L, CallLog.Calls.INCOMING_TYPE);
        addCall("13912345678", 2000L, CallLog.Calls.INCOMING_TYPE);
        loadCalls(2);
        // The calls get their contacts after they are loaded.
        WaitFor.until(() -> matched(0) == bob && matched(1) == ann);
        DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView log = (ListView) dial.findViewById(R.id.calllog_list);
        assertEquals("Bob", ((TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.log_displayname))
                .getText().toString());
        assertEquals("Ann", ((TextView) log.getAdapter().getView(1, null, log).findViewById(R.id.log_displayname))
                .getText().toString());
    }

    /** A caller whose contact went while the call log showed is offered as a number again. */
    @Test
    public void callerWhoseContactWentIsOfferedAsANumber() throws Exception {
        long bob = LoadedContact.add(context, "Bob", "5551000");
        addCall("5551000", 1000L, CallLog.Calls.INCOMING_TYPE);
        loadCalls(1);
        WaitFor.until(() -> matched(0) == bob);
        DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
        ListView log = (ListView) dial.findViewById(R.id.calllog_list);
        context.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, bob),
                null, null);
        repository.getContacts(true); // as the service's contacts observer reloads them
        // The screen opened on a reload of the calls; its row loses the contact once the calls are
        // set up again with the contacts as they are now.
        WaitFor.until(() -> repository.getContact(bob) == null
                && ((ContactGroup) log.getAdapter().getItem(0)).getTimestamp() == 0);

        ContextMenuBuilder menu = new ContextMenuBuilder(dial);
        dial.onCreateContextMenu(menu, tagged(log.getAdapter().getView(0, null, log)), null);
        assertNotNull(menu.findItem(10)); // Add to contacts
        assertNull(menu.findItem(9)); // Open contact
    }

    /** The view of a call-log row that carries its calls. */
    private static View tagged(View view) {
        if (view.getTag() instanceof ContactGroup) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
