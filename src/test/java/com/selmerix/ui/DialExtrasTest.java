package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.LocationRecord;
import com.selmerix.data.PhoneLocator;
import com.selmerix.data.PrefKey;
import com.selmerix.service.SelmerixService;
import com.selmerix.stub.SystemProviders;
import com.selmerix.ui.activity.HomeLocSettingActivity;
import com.selmerix.ui.activity.LogDetailActivity;
import com.selmerix.ui.activity.QuickDialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/**
 * IP dial prefixes, quick dial slots and home locations.
 */
@RunWith(RobolectricTestRunner.class)
public class DialExtrasTest {
    private Context context;
    private ContactRepository repository;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
        repository = ContactRepository.getInstance(context);
    }

    @Test
    public void ipPrefixIsPutBeforeTheNumberCalled() throws Exception {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, "+8613802105555");
        v.put(CallLog.Calls.DATE, 1000L);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        repository.getCallLogs(true);
        for (int i = 0; i < 50 && repository.getCallLogs(false).getGroups().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        AccountPrefs.putString(context, PrefKey.IP_BUFF, "10193");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");
        LogDetailActivity a = Robolectric.buildActivity(LogDetailActivity.class,
                new Intent().putExtra("group", 0)).setup().get();

        shadowOf(a).clickMenuItem(R.id.menu_ip_call_17951);
        assertEquals("tel:1795113802105555", shadowOf(a).getNextStartedActivity().getData().toString());
        shadowOf(a).clickMenuItem(R.id.menu_ip_call_buff);
        assertEquals("tel:1019313802105555", shadowOf(a).getNextStartedActivity().getData().toString());

        // A contact saved with the country code, matched on the dial pad, is called the same way.
        LoadedContact.add(context, "Bob", "+8613802105555");
        DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
        dial.showNumber("1380");
        ShadowLooper.idleMainLooper();
        android.widget.ListView matches = (android.widget.ListView) dial.findViewById(R.id.dialList);
        dial.onCreateContextMenu(new com.android.internal.view.menu.ContextMenuBuilder(dial), matches,
                new android.widget.AdapterView.AdapterContextMenuInfo(matches.getAdapter().getView(0, null, matches), 0, 0));
        dial.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_ip_call_17951));
        assertEquals("tel:1795113802105555", shadowOf(dial).getNextStartedActivity().getData().toString());
        dial.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_ip_call_manually));
        AlertDialog prefix = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prefix.findViewById(R.id.ipcall_manuelly_edit)).setText("10131");
        prefix.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:1013113802105555", shadowOf(dial).getNextStartedActivity().getData().toString());
    }

    @Test
    public void quickDialSlotsFromContactAndTypedNumberAndClearing() throws Exception {
        long bob = LoadedContact.add(context, "Bob", "5554000");
        QuickDialActivity a = Robolectric.buildActivity(QuickDialActivity.class).setup().get();
        QuickDialOptionListener options = new QuickDialOptionListener(a, a);

        a.pendingSlot = 1;
        options.onClick(null, 0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("sel", new long[] { bob }));
        assertEquals("5554000", AccountPrefs.getString(context, PrefKey.QUICK_DIAL_2, ""));

        a.pendingSlot = 2;
        options.onClick(null, 1);
        assertEquals("Enter manually", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        EditText input = new EditText(a);
        input.setText("5553000");
        new QuickDialSaveListener(options, input).onClick(null, 0);
        assertEquals("5553000", AccountPrefs.getString(context, PrefKey.QUICK_DIAL_3, ""));

        a.pendingSlot = 1;
        options.onClick(null, 2);
        assertEquals("", AccountPrefs.getString(context, PrefKey.QUICK_DIAL_2, ""));
        assertNull(a.quickDials.get(1));
    }

    @Test
    public void homeLocationIsAddedLookedUpAndTipPositionSaved() {
        HomeLocationActivity a = Robolectric.buildActivity(HomeLocationActivity.class).setup().get();

        HomeLocationActivity.saveLocation(a, null, "5551234", "Springfield", true);
        assertEquals(1, a.homeLocations.size());
        assertEquals("Springfield", PhoneLocator.lookupNumberLocation(context, "5551234"));

        HomeLocationActivity.saveLocation(a, null, "5551234", "Elsewhere", true);
        assertEquals(context.getString(R.string.warning_loc_duplicated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.homeLocations.size());
        // The dialog opens again with the typed text; the corrected number is added beside the first.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) retry.findViewById(R.id.home_loc_num)).setText("075512");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.homeLocations.size());
        assertEquals("Elsewhere", PhoneLocator.lookupNumberLocation(context, "0755123456"));
        assertEquals("Springfield", PhoneLocator.lookupNumberLocation(context, "5551234"));
        // An edit with too short a number reopens on the same entry; the corrected one replaces it.
        for (Object o : a.homeLocations) {
            if ("5551234".equals(((LocationRecord) o).number)) {
                HomeLocationActivity.editLocation(a, (LocationRecord) o);
            }
        }
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.home_loc_num)).setText("555");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.home_loc_num)).setText("555777");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.homeLocations.size());
        assertEquals("Springfield", PhoneLocator.lookupNumberLocation(context, "5557770"));

        HomeLocSettingActivity s = Robolectric.buildActivity(HomeLocSettingActivity.class).setup().get();
        s.findViewById(R.id.checkbox).performClick();
        assertTrue(s.horizontalLocked);
        assertTrue(AccountPrefs.getInt(context, PrefKey.HOME_LOG_X, -1) >= 0);
    }

    /** Mode 1 of the setting shows the location, in the lookup and the caller tip, only for numbers not in contacts. */
    @Test
    public void homeLocationModeOneOnlyForNumbersNotInContacts() throws Exception {
        LoadedContact.add(context, "Bob", "5551234");
        HomeLocationActivity a = Robolectric.buildActivity(HomeLocationActivity.class).setup().get();
        HomeLocationActivity.saveLocation(a, null, "555123", "Springfield", true);
        HomeLocationActivity.showDisplayModeDialog(a);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(modes).clickOnItem(1);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(PhoneLocator.lookupNumberLocation(context, "5551234"));
        assertEquals("Springfield", PhoneLocator.lookupNumberLocation(context, "5551239"));

        Robolectric.buildService(SelmerixService.class).create();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        ShadowLooper.idleMainLooper();
        assertEquals(null, tipText());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551239");
        ShadowLooper.idleMainLooper();
        assertEquals("Springfield", tipText());
    }

    /** The text of the caller tip on the screen, or null when none shows. */
    private String tipText() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            TextView tip = (TextView) v.findViewById(R.id.tip_message);
            if (tip != null) {
                return tip.getText().toString();
            }
        }
        return null;
    }
}
