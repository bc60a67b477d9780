package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.stub.ShadowTabScreens;
import com.selmerix.stub.SystemProviders;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Picking SMS recipients in the tabbed picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabScreens.Host.class, ShadowTabScreens.Tabs.class, ShadowTabScreens.Spec.class,
        ShadowTabScreens.Children.class })
public class SmsPickMainActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }

    private static Intent pickIntent(long[] selected) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra("selected_ids", selected);
        intent.putExtra("selected_nums", new String[0]);
        return intent;
    }

    @Test
    public void checkedContactIsReturned() throws Exception {
        long bobId = LoadedContact.add(context, "Bob", "5554000");
        SmsPickMainActivity a = Robolectric.buildActivity(SmsPickMainActivity.class, pickIntent(new long[0]))
                .setup().get();
        SmsPickContactActivity tab = (SmsPickContactActivity) a.getLocalActivityManager().getActivity("contact");
        assertTrue(tab.items.contains("Bob"));

        tab.selectAll();
        a.findViewById(R.id.fb_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        long[] picked = shadowOf(a).getResultIntent().getLongArrayExtra("contacts");
        assertTrue(Arrays.toString(picked), Arrays.binarySearch(picked, bobId) >= 0);
    }

    @Test
    public void preselectedContactIsCheckedAndCancelReturnsNothing() throws Exception {
        long cidId = LoadedContact.add(context, "Cid", "5554001");
        SmsPickMainActivity a = Robolectric.buildActivity(SmsPickMainActivity.class, pickIntent(new long[] { cidId }))
                .setup().get();
        a.collectSelection();
        assertTrue(a.selectedIds.contains(Long.valueOf(cidId)));

        a.findViewById(R.id.fb_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /** A number ticked on the call-log tab is the one returned, with a hidden caller among the calls. */
    @Test
    public void loggedNumberTickedIsReturned() throws Exception {
        String[] numbers = { "5558888", "-1", "5559999" };
        for (int i = 0; i < numbers.length; i++) {
            ContentValues v = new ContentValues();
            v.put(CallLog.Calls.NUMBER, numbers[i]);
            v.put(CallLog.Calls.DATE, 1000L * (i + 1));
            v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        }
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getCallLogs(true);
        WaitFor.until(() -> repository.getCallLogs(false).getGroups().size() == 3);
        SmsPickMainActivity a = Robolectric.buildActivity(SmsPickMainActivity.class, pickIntent(new long[0]))
                .setup().get();
        SmsPickLogActivity tab = (SmsPickLogActivity) a.getLocalActivityManager().getActivity("log");

        tab.toggle(tab.items.indexOf("5558888"));
        a.findViewById(R.id.fb_ok).performClick();

        assertEquals("[5558888]", Arrays.toString(shadowOf(a).getResultIntent().getStringArrayExtra("log_numbers")));
    }

    /** Ticking the second group on the groups tab returns its own member, whose id no group shares. */
    @Test
    public void tickedGroupReturnsItsMembers() throws Exception {
        long[] ids = new long[4];
        String[] names = { "Ann", "Bob", "Cid", "Dan" };
        for (int i = 0; i < 4; i++) {
            ids[i] = LoadedContact.add(context, names[i], "555000" + i);
        }
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getGroups(true);
        long alpha = repository.createGroup("Alpha"), beta = repository.createGroup("Beta");
        repository.addToGroup(alpha, ids);
        WaitFor.until(() -> repository.getGroupMembers(alpha).size() == 4);
        repository.addToGroup(beta, new long[] { ids[3] });
        repository.getGroups(true);
        WaitFor.until(() -> repository.getGroups(false).size() >= 2 && repository.getGroupMembers(beta).size() == 1);
        SmsPickMainActivity a = Robolectric.buildActivity(SmsPickMainActivity.class, pickIntent(new long[0]))
                .setup().get();
        SmsPickGroupActivity tab = (SmsPickGroupActivity) a.getLocalActivityManager().getActivity("group");

        android.widget.ListView list = tab.findListView();
        list.getAdapter().getView(1, null, list).performClick();
        a.findViewById(R.id.fb_ok).performClick();

        assertEquals("[" + ids[3] + "]", Arrays.toString(shadowOf(a).getResultIntent().getLongArrayExtra("contacts")));
    }

    @Test(expected = Error.class)
    public void otherActionIsRejected() {
        Robolectric.buildActivity(SmsPickMainActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
    }
}
