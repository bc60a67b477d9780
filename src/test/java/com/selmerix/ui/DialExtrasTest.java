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
import android.widget.EditText;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PhoneLocator;
import com.selmerix.data.PrefKey;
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
import org.robolectric.shadows.ShadowLooper;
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
        v.put(CallLog.Calls.NUMBER, "5551000");
        v.put(CallLog.Calls.DATE, 1000L);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        repository.getCallLogs(true);
        for (int i = 0; i < 50 && repository.getCallLogs(false).getGroups().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        AccountPrefs.putString(context, PrefKey.IP_BUFF, "10193");
        LogDetailActivity a = Robolectric.buildActivity(LogDetailActivity.class,
                new Intent().putExtra("group", 0)).setup().get();

        shadowOf(a).clickMenuItem(R.id.menu_ip_call_17951);
        assertEquals("tel:179515551000", shadowOf(a).getNextStartedActivity().getData().toString());
        shadowOf(a).clickMenuItem(R.id.menu_ip_call_buff);
        assertEquals("tel:101935551000", shadowOf(a).getNextStartedActivity().getData().toString());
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
        assertEquals("5554000", AccountPrefs.getString2(context, PrefKey.QUICK_DIAL_2, ""));

        a.pendingSlot = 2;
        EditText input = new EditText(a);
        input.setText("5553000");
        new QuickDialSaveListener(options, input).onClick(null, 0);
        assertEquals("5553000", AccountPrefs.getString2(context, PrefKey.QUICK_DIAL_3, ""));

        a.pendingSlot = 1;
        options.onClick(null, 2);
        assertEquals("", AccountPrefs.getString2(context, PrefKey.QUICK_DIAL_2, ""));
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

        HomeLocSettingActivity s = Robolectric.buildActivity(HomeLocSettingActivity.class).setup().get();
        s.findViewById(R.id.checkbox).performClick();
        assertTrue(s.horizontalLocked);
        assertTrue(AccountPrefs.getInt2(context, PrefKey.HOME_LOG_X, -1) >= 0);
    }
}
