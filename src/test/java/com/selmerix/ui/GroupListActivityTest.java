package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.RingtoneManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.provider.RingtoneColumns;

import com.selmerix.contacts.ContactRepository;
import com.selmerix.stub.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Groups, opened from the contacts tab: create, add members from the picker, move one to another
 * group, remove one, rename and delete; the group ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SystemProviders.install();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private int members(long group, long raw) {
        return count(ContactsContract.Data.CONTENT_URI, "mimetype=? AND data1=? AND raw_contact_id=?",
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                        Long.toString(group), Long.toString(raw) });
    }

    private int count(Uri uri, String where, String[] args) {
        Cursor c = context.getContentResolver().query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void createdGroupGetsPickedMembersAndCanBeRenamedAndDeleted() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // an id apart from the group ids, so that a contact id taken for a group shows
        ContentValues rawValues = new ContentValues();
        rawValues.put(ContactsContract.RawContacts._ID, 40);
        long raw = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, rawValues)
                .getLastPathSegment());
        // the contacts are loaded, as the main screen's contact tab loads them
        ContactRepository.getInstance(context).getContacts(true);
        for (int i = 0; i < 50 && ContactRepository.getInstance(context).getContact(raw) == null; i++) {
            settle();
        }
        // the groups open from the contacts tab's menu
        ContactListActivity tab = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        shadowOf(tab).clickMenuItem(ContactListActivity.MENU_GROUPS);
        ActivityController<GroupListActivity> controller = Robolectric.buildActivity(GroupListActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup();
        GroupListActivity activity = controller.get();

        GroupListActivity.createGroup(activity, "Work");
        settle();
        long work = activity.selectedGroupId;
        GroupListActivity.createGroup(activity, "Friends");
        settle();
        long friends = activity.selectedGroupId;
        assertEquals(1, count(ContactsContract.Groups.CONTENT_URI, "title=?", new String[] { "Friends" }));

        Intent picked = new Intent().putExtra("sel", new long[] { raw });
        activity.onActivityResult(1, Activity.RESULT_OK, picked);
        // the repository adds the member on its own thread
        WaitFor.until(() -> members(friends, raw) == 1);
        assertEquals(1, members(friends, raw));
        // Manage opens the member list once the screen has loaded the group's members
        android.widget.ListView members = activity.findViewById(R.id.gt_contactlist);
        WaitFor.until(() -> members.getAdapter().getCount() > 0);

        // the group's member list moves its marked member to the group ticked in the dialog
        activity.detailButtonBar.findViewById(R.id.group_detail_mgr).performClick();
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(list).clickMenuItem(ContactListActivity.MENU_MARK);
        shadowOf(list).clickMenuItem(ContactListActivity.MENU_MOVE_GROUP); // none marked: no dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        list.selection.addIds(new long[] { raw });
        shadowOf(list).clickMenuItem(ContactListActivity.MENU_MOVE_GROUP);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if ("Work".equals(choices.getItemAtPosition(i).toString())) {
                choices.performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, members(friends, raw));
        assertEquals(1, members(work, raw));
        GroupListActivity.switchToGroup(activity, work);

        // the member's context menu in the group's contact list takes it out of the group
        for (int i = 0; i < 50 && members.getAdapter().getCount() == 0; i++) {
            settle();
        }
        View row = members.getAdapter().getView(0, null, members);
        activity.onCreateContextMenu(new ContextMenuBuilder(activity), members,
                new AdapterView.AdapterContextMenuInfo(row, 0, raw));
        activity.onContextItemSelected(new RoboMenuItem(7));
        // and takes it out on its own thread
        WaitFor.until(() -> members(work, raw) == 0);
        assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "mimetype=? AND data1=?",
                new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                        Long.toString(work) }));

        assertEquals(0, ContactRepository.getInstance(context).renameGroup(work, "Family"));
        assertEquals(1, count(ContactsContract.Groups.CONTENT_URI, "title=?", new String[] { "Family" }));

        GroupListActivity.deleteGroup(activity, work);
        settle();
        assertEquals(0, count(ContactsContract.Groups.CONTENT_URI, "_id=? AND deleted=0",
                new String[] { Long.toString(work) }));
    }

    /** A contact put into the group on its card shows in the group's list on return. */
    @Test
    public void contactAddedToTheGroupOnItsCardIsListed() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ContentValues g = new ContentValues();
        g.put(ContactsContract.Groups.TITLE, "Work");
        g.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        long work = Long.parseLong(resolver.insert(ContactsContract.Groups.CONTENT_URI, g).getLastPathSegment());
        long[] raws = new long[2];
        for (int i = 0; i < 2; i++) { // the first in the group
            raws[i] = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())
                    .getLastPathSegment());
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, raws[i]);
            v.put(ContactsContract.Data.MIMETYPE, i == 0 ? ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                    : ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            v.put(ContactsContract.Data.DATA1, i == 0 ? Long.toString(work) : "5550001");
            resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        ContactRepository.getInstance(context).getContacts(true);
        for (int i = 0; i < 50 && ContactRepository.getInstance(context).getContact(raws[1]) == null; i++) {
            settle();
        }
        ActivityController<GroupListActivity> controller = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView members = controller.get().findViewById(R.id.gt_contactlist);
        for (int i = 0; i < 50 && members.getAdapter().getCount() == 0; i++) {
            settle();
        }
        assertEquals(1, members.getAdapter().getCount());

        controller.pause().stop();
        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("id", raws[1])).setup().get();
        ContactDetailActivity.showGroupPicker(card);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, members(work, raws[1]));
        controller.restart().resume();
        // the group's members are read again on the repository's thread
        WaitFor.until(() -> members.getAdapter().getCount() == 2);
        assertEquals(2, members.getAdapter().getCount());
    }

    /** The group's ringtone picked on the ring settings screen, opened from the other settings. */
    @Test
    public void groupRingtonePickedOnTheRingSettings() throws Exception {
        ContentValues g = new ContentValues();
        g.put(ContactsContract.Groups.TITLE, "Work");
        g.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        long groupId = Long.parseLong(context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, g)
                .getLastPathSegment());
        OtherSettingActivity settings = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        View ringRow = withText(settings.getWindow().getDecorView(), settings.getString(R.string.ring_setting_title));
        ringRow.performClick();
        RingSettingActivity ring = Robolectric.buildActivity(RingSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // the screen lists the groups once the repository has loaded them
        View screen = ring.getWindow().getDecorView();
        WaitFor.until(() -> withText(screen, "Work") != null);
        withText(screen, "Work").performClick();
        Intent picker = shadowOf(ring).getNextStartedActivity();
        Uri tone = Uri.parse("content://media/internal/audio/media/3");
        shadowOf(ring).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        Cursor c = context.getContentResolver().query(RingtoneColumns.contentUri, new String[] { "ringtone" },
                "group_id=?", new String[] { Long.toString(groupId) }, null);
        assertTrue(c.moveToFirst());
        assertEquals(tone.toString(), c.getString(0));
        c.close();
        // the screen opened again names the picked tone
        ring = Robolectric.buildActivity(RingSettingActivity.class).setup().get();
        settle();
        assertTrue(withText(ring.getWindow().getDecorView(), "Work: Pulse") != null);
    }

    /** The clickable view that shows this text. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
