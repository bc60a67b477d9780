package com.selmerix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The contact picker returns the ids of the ticked contacts under "sel".
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }


    private ContactPickActivity launch(boolean single) throws InterruptedException {
        ContactRepository repository = ContactRepository.getInstance(context);
        repository.getContacts(true);
        for (int i = 0; i < 50 && repository.getContacts(false).size() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Intent intent = new Intent(Intent.ACTION_PICK).putExtra("single_selection", single);
        ContactPickActivity activity = Robolectric.buildActivity(ContactPickActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void okReturnsTheTickedIds() throws InterruptedException {
        long anna = SystemProviders.addContact(context, "Anna", "5550002");
        long mike = SystemProviders.addContact(context, "Mike", "5550003");
        ContactPickActivity activity = launch(false);

        tap(activity.listView, 0);
        tap(activity.listView, 1);
        activity.findViewById(R.id.fb_ok).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertArrayEquals(new long[] { anna, mike }, result.getLongArrayExtra("sel"));
    }

    @Test
    public void singleSelectionKeepsOnlyTheLastTick() throws Exception {
        SystemProviders.addContact(context, "Anna", "5550002");
        long mike = SystemProviders.addContact(context, "Mike", "5550003");
        ContactPickActivity activity = launch(true);

        tap(activity.listView, 0);
        tap(activity.listView, 1);
        activity.findViewById(R.id.fb_ok).performClick();

        assertArrayEquals(new long[] { mike }, shadowOf(activity).getResultIntent().getLongArrayExtra("sel"));

        // a search result tapped after a tick takes its place too
        activity = launch(true);
        tap(activity.listView, 0);
        ContactPickActivity picker = activity;
        picker.findViewById(R.id.fb_search).performClick();
        WaitFor.until(() -> picker.searchMode);
        picker.searchInput.setText("mi");
        tap(activity.listView, 0);
        activity.findViewById(R.id.fb_ok).performClick();

        assertArrayEquals(new long[] { mike }, shadowOf(activity).getResultIntent().getLongArrayExtra("sel"));
    }
}
