package com.selmerix.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.BaseMessage;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The starred (locked) messages list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavSmsActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }

    private void receive(String body, boolean locked) {
        ContentValues v = new ContentValues();
        v.put("address", "5553000");
        v.put("body", body);
        v.put("locked", locked ? 1 : 0);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    @Test
    public void starredSmsShowsInTheStarredList() {
        receive("keep this", true);
        receive("not this", false);

        FavSmsActivity a = Robolectric.buildActivity(FavSmsActivity.class).setup().get();

        assertEquals(1, a.adapter.getCount());
        assertEquals("keep this", ((BaseMessage) a.adapter.getItem(0)).getBody());
        android.widget.ListView list = a.findViewById(R.id.list);
        assertEquals("From: 5553000", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name))
                .getText().toString());
        assertEquals(context.getString(R.string.fav_message_count, 1),
                ((TextView) a.findViewById(R.id.title)).getText().toString());
    }
}
