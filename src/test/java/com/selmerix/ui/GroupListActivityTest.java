package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.selmerix.contacts.ContactRepository;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Groups: create, add members from the picker, rename and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install(context);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private int count(Uri uri, String where, String[] args) {
        Cursor c = context.getContentResolver().query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void createdGroupGetsPickedMembersAndCanBeRenamedAndDeleted() throws InterruptedException {
        ContentResolver resolver = context.getContentResolver();
        long raw = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())
                .getLastPathSegment());
        ActivityController<GroupListActivity> controller = Robolectric.buildActivity(GroupListActivity.class).setup();
        GroupListActivity activity = controller.get();

        GroupListActivity.createGroup(activity, "Friends");
        settle();
        long groupId = activity.selectedGroupId;
        assertEquals(1, count(ContactsContract.Groups.CONTENT_URI, "title=?", new String[] { "Friends" }));

        Intent picked = new Intent().putExtra("sel", new long[] { raw });
        activity.onActivityResult(1, Activity.RESULT_OK, picked);
        settle();
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "mimetype=? AND data1=? AND raw_contact_id=?",
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                        Long.toString(groupId), Long.toString(raw) }));

        assertEquals(0, ContactRepository.getInstance(context).renameGroup(groupId, "Family"));
        assertEquals(1, count(ContactsContract.Groups.CONTENT_URI, "title=?", new String[] { "Family" }));

        GroupListActivity.deleteGroup(activity, groupId);
        settle();
        assertEquals(0, count(ContactsContract.Groups.CONTENT_URI, "_id=? AND deleted=0",
                new String[] { Long.toString(groupId) }));
    }

    @Test
    public void emptyGroupNameIsRefused() throws InterruptedException {
        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        GroupListActivity.createGroup(activity, "");
        settle();
        assertEquals(0, count(ContactsContract.Groups.CONTENT_URI, null, null));
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
