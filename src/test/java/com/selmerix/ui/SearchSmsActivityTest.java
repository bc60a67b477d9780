package com.selmerix.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Searching message bodies, a batch of 200 at a time with a "more" footer.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSmsActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }

    private void receive(String address, String body) {
        SystemProviders.receiveSms(context, address, body, System.currentTimeMillis(), 0);
    }

    private static String footer(SearchSmsActivity a) {
        return ((TextView) a.footerView.findViewById(R.id.gc_count)).getText().toString();
    }

    @Test
    public void findsMessagesByBodyText() {
        receive("5551000", "lunch at noon");
        receive("5551001", "see you at lunch");
        receive("5551002", "call me later");
        SearchSmsActivity a = Robolectric.buildActivity(SearchSmsActivity.class).setup().get();

        ((EditText) a.findViewById(R.id.ssb_filtertext)).setText("lunch");

        assertEquals(2, a.adapter.getCount());
        assertEquals(context.getString(R.string.search_message_count, 2), footer(a));
    }

    @Test
    public void moreLoadsTheNextBatch() {
        for (int i = 0; i < 201; i++) {
            receive("5552000", "report " + i);
        }
        SearchSmsActivity a = Robolectric.buildActivity(SearchSmsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ssb_filtertext)).setText("report");
        assertEquals(200, a.adapter.getCount());
        assertEquals(context.getString(R.string.search_message_more), footer(a));

        a.footerView.performClick();

        assertEquals(201, a.adapter.getCount());
        assertEquals(context.getString(R.string.search_message_count, 201), footer(a));
    }

    /** A hit opens its thread with that message at the top. */
    @Test
    public void hitOpensItsThreadAtTheMessage() throws Exception {
        com.selmerix.contacts.MessageStore store = com.selmerix.contacts.FreshMessageStore.start(context);
        for (int i = 0; i < 40; i++) {
            SystemProviders.receiveSms(context, "5553000", i == 10 ? "needle 10" : "msg " + i, 1000L * (i + 1), 1);
        }
        SearchSmsActivity a = Robolectric.buildActivity(SearchSmsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ssb_filtertext)).setText("needle");
        android.widget.ListView hits = a.findViewById(R.id.list);
        hits.getAdapter().getView(0, null, hits).performClick();
        android.content.Intent open = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        com.selmerix.WaitFor.until(() -> store.getThread(open.getLongExtra("thread_id", 0)) != null);
        com.selmerix.ui.activity.MessageActivity thread = Robolectric.buildActivity(
                com.selmerix.ui.activity.MessageActivity.class, open).setup().get();
        com.selmerix.WaitFor.until(() -> thread.messageList.getAdapter().getCount() > 40);
        // the list takes its selection when it is next laid out
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("needle 10", ((com.selmerix.data.BaseMessage) thread.messageList
                .getItemAtPosition(thread.messageList.getFirstVisiblePosition())).getBody());
    }
}
