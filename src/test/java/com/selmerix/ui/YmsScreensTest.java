package com.selmerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.WaitFor;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoadedContact;
import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.FreshMessageStore;
import com.selmerix.contacts.MessageStore;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.service.SelmerixService;
import com.selmerix.stub.AccountServer;
import com.selmerix.stub.SystemProviders;
import com.selmerix.stub.YmsFrame;
import com.selmerix.stub.YmsPeer;
import com.selmerix.stub.YmsServer;
import com.selmerix.ui.activity.ConversationActivity;
import com.selmerix.ui.activity.MessageActivity;
import com.selmerix.util.CommonUtils;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.YmsFixture;
import com.selmerix.yms.model.ChatGroup;
import com.selmerix.yms.model.GroupMessage;
import com.selmerix.yms.provider.FileTransferTable;
import com.selmerix.yms.social.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;


/** The YMS screens against the stand-in YMS server, with other users signed in as peers. */
@RunWith(RobolectricTestRunner.class)
public class YmsScreensTest {
    private static final String ANN = YmsFixture.ANN;
    private static final String BOB = YmsFixture.BOB;
    private static final String CARL = YmsFixture.CARL;

    private YmsFixture yms;
    private YmsServer server;
    private AccountServer accounts = new AccountServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        yms = new YmsFixture(context);
        server = yms.server;
        AccountPrefs.setUsername(context, "+86", ANN);
        AccountPrefs.putString(context, PrefKey.PASSWROD, "secret");
        accounts.start();
        accounts.addAccount(ANN, CommonUtils.md5Hex("secret"));
        AccountPrefs.putString(context, PrefKey.ACCOUNT_SERVER_URL, accounts.getUrlPattern());
    }

    @After
    public void tearDown() throws Exception {
        new LoginManager(context, null).setVerified(false);
        yms.close();
        accounts.stop();
    }

    // Answers the "not signed in" dialog: Log in, with Ann's number and the right password.
    private static void logIn(android.app.AlertDialog chooser) {
        chooser.findViewById(R.id.login).performClick();
        SettingActivityTest.fillSignIn(ANN, "secret");
    }

    private YmsPeer peer(String phone, String password) throws Exception {
        return yms.peer(phone, password);
    }

    private static CheckBox firstCheckBox(View v) {
        if (v instanceof CheckBox) {
            return (CheckBox) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CheckBox c = firstCheckBox(g.getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    // The welcome screen leads to the YMS settings; auto-login is refused until the account is
    // verified, then turns on and signs in to YMS (friend Bob seen online), and turns off again.
    @Test
    public void welcomeThenAutoLoginSwitch() throws Exception {
        peer(BOB, "pw-bob");
        // Signed in as the app does it: verified, with Ann's YMS account restored, so the switch's
        // setting is kept under the account that the YMS login then loads.
        new LoginManager(context, null).onLoginResult(true, 0);
        YmsWelcomeActivity welcome = Robolectric.buildActivity(YmsWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.let_us_start).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(YmsSettingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountPrefs.getBoolean(context, PrefKey.DISPLAY_YMS_WELCOME, true));

        new LoginManager(context, null).setVerified(false);
        YmsSettingActivity settings = Robolectric.buildActivity(YmsSettingActivity.class, next).setup().get();
        CheckBox autoLogin = firstCheckBox(settings.getWindow().getDecorView());
        autoLogin.performClick();
        assertFalse(autoLogin.isChecked());
        assertFalse(LoginHelper.isAutoLoginEnabled(settings));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        new LoginManager(context, null).setVerified(true);
        autoLogin.performClick();
        assertTrue(LoginHelper.isAutoLoginEnabled(settings));
        WaitFor.until(() -> YmsClient.getInstance() != null && YmsClient.getInstance().getContactInfo(BOB) != null
                && YmsClient.getInstance().getContactInfo(BOB).isOnline());
        // Signed in, the client asks for the friend list; only then is it switched off.
        WaitFor.until(() -> server.received.stream().anyMatch(f -> f.command == 2013));

        autoLogin.performClick();
        assertFalse(LoginHelper.isAutoLoginEnabled(settings));

        // Not signed in, the switch signs in on the account server and then starts YMS, whose
        // password is the one signed in with.
        new LoginManager(context, null).setVerified(false);
        server.addUser(ANN, CommonUtils.md5Hex("secret"), "Ann");
        autoLogin.performClick();
        logIn(ShadowAlertDialog.getLatestAlertDialog());
        WaitFor.until(() -> LoginHelper.isAutoLoginEnabled(settings) && server.isOnline(server.findUser(ANN).uid));
    }

    // With auto-login on and a verified account, the app's start signs in to YMS.
    @Test
    public void appStartSignsInToYms() throws Exception {
        new LoginManager(context, null).onLoginResult(true, 0);
        YmsClient.setAutoLogin(context, true);
        SystemProviders.install();
        Robolectric.buildService(SelmerixService.class).create();
        // Signed in, the client asks for the friend list.
        WaitFor.until(() -> server.received.stream().anyMatch(f -> f.command == 2013));
    }

    // Without a verified account the welcome screen stays and asks the user to sign in first; signed
    // in on the account server, it opens the YMS settings.
    @Test
    public void welcomeSignsInFirst() throws Exception {
        YmsWelcomeActivity welcome = Robolectric.buildActivity(YmsWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.let_us_start).performClick();
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AccountPrefs.getBoolean(context, PrefKey.DISPLAY_YMS_WELCOME, true));

        logIn(ShadowAlertDialog.getLatestAlertDialog());
        WaitFor.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(LoginManager.isVerified(welcome));
    }

    // In the thread with Bob, online in YMS, a typed text goes to him over YMS, not as an SMS,
    // and his answer shows in the thread.
    @Test
    public void threadWithOnlineFriendTalksOverYms() throws Exception {
        final YmsPeer bob = peer(BOB, "pw-bob");
        SystemProviders.install();
        final MessageStore store = FreshMessageStore.start(context);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        radio.clearLastSentTextMessageParams();
        yms.signIn(context);
        WaitFor.until(() -> YmsClient.getInstance().getContactInfo(BOB) != null && YmsClient.getInstance().getContactInfo(BOB).isOnline());

        Uri sms = SystemProviders.receiveSms(context, BOB, "are you there?", System.currentTimeMillis(), 0);
        Cursor c = context.getContentResolver().query(sms, new String[] {"thread_id"}, null, null, null);
        c.moveToFirst();
        final long threadId = c.getLong(0);
        c.close();
        // As the conversations tab does on resume, the store is asked to reload; its worker runs
        // on the simulated clock.
        for (int i = 0; i < 250 && store.getThread(threadId) == null; i++) {
            store.onChanged();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
        }
        assertNotNull(store.getThread(threadId));
        Intent open = new Intent(context, MessageActivity.class).putExtra("thread_id", threadId);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals("Type a YMS message", ((EditText) screen.findViewById(R.id.message_text)).getHint().toString());

        ((EditText) screen.findViewById(R.id.message_text)).setText("on my way");
        screen.findViewById(R.id.msg_send).performClick();
        YmsFrame got = bob.await(3001, 5000);
        assertNotNull(got);
        assertEquals("on my way", got.str(300));
        assertEquals(null, radio.getLastSentTextMessageParams());

        bob.send(new YmsFrame(3001).set(200, "token").set(3001, 1).set(201, server.findUser(ANN).uid)
                .set(300, "see you"));
        final ListView list = screen.findViewById(R.id.message_list);
        WaitFor.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (((TextView) row.findViewById(R.id.sms_body_left)).getText().toString().contains("see you")) {
                    return true;
                }
            }
            return false;
        });
        // Attach -> Image: the picked picture is uploaded and handed on to Bob.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.image).performClick();
        File pic = new File(context.getCacheDir(), "pic.jpg");
        Files.write(pic.toPath(), new byte[2000]);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        assertNotNull(bob.await(4007, 5000));
        // The sending bubble, moved by its own timer, arrives before the screen is left.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // The menu's Send as SMS sends an SMS to Bob, though he is online in YMS.
        ((EditText) screen.findViewById(R.id.message_text)).setText("by sms");
        shadowOf(screen).clickMenuItem(R.id.menu_send_sms);
        WaitFor.until(() -> radio.getLastSentTextMessageParams() != null);
        assertEquals("by sms", radio.getLastSentTextMessageParams().getText());
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    // A picture and a text file Bob sends over YMS are saved as they come; the picture's row
    // in the thread then shows it, not the download prompt, and opens it; the file's row names it.
    @Test
    public void receivedPictureShowsInItsRowOnceSaved() throws Exception {
        // The phone's card, where received files are kept.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        final YmsPeer bob = peer(BOB, "pw-bob");
        SystemProviders.install();
        FreshMessageStore.start(context);
        YmsClient.init(context, null);
        WaitFor.until(() -> YmsClient.getInstance().getContactInfo(BOB) != null && YmsClient.getInstance().getContactInfo(BOB).isOnline());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        bob.send(new YmsFrame(4001).set(3001, 1).set(201, server.findUser(ANN).uid).set(300, "view.png").set(4003, png.size()));
        long transfer = bob.await(4002, 5000).num(3005);
        bob.send(new YmsFrame(4005).set(3005, transfer).set(4007, 0).set(4011, png.toByteArray()));
        bob.await(4006, 5000);
        bob.send(new YmsFrame(4009).set(3005, transfer));
        WaitFor.until(() -> {
            Cursor c = context.getContentResolver().query(FileTransferTable.CONTENT_URI, null, "local_path LIKE '%view.png'", null, null);
            boolean saved = c.getCount() == 1;
            c.close();
            return saved;
        });
        // Then a text file, saved the same way.
        bob.send(new YmsFrame(4001).set(3001, 2).set(201, server.findUser(ANN).uid).set(300, "notes.txt").set(4003, 4));
        transfer = bob.await(4002, 5000).num(3005);
        bob.send(new YmsFrame(4005).set(3005, transfer).set(4007, 0).set(4011, "plan".getBytes()));
        bob.await(4006, 5000);
        bob.send(new YmsFrame(4009).set(3005, transfer));
        WaitFor.until(() -> {
            Cursor c = context.getContentResolver().query(FileTransferTable.CONTENT_URI, null, "local_path LIKE '%notes.txt'", null, null);
            boolean saved = c.getCount() == 1;
            c.close();
            return saved;
        });

        long threadId = android.provider.Telephony.Threads.getOrCreateThreadId(context, BOB);
        MessageStore.getInstance(context).onChanged();
        WaitFor.until(() -> MessageStore.getInstance(context).getThread(threadId) != null);
        Intent open = new Intent(context, MessageActivity.class).putExtra("thread_id", threadId);
        ListView list = Robolectric.buildActivity(MessageActivity.class, open).setup().get().findViewById(R.id.message_list);
        WaitFor.until(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.sms_body_left).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mms_thumbnail_left).getVisibility());
        // The text file's row names it.
        TextView notes = list.getAdapter().getView(2, null, list).findViewById(R.id.sms_body_left);
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertEquals("notes.txt", notes.getText().toString());
        // A tap on the picture shows it full screen.
        row.findViewById(R.id.mms_thumbnail_left).performClick();
        android.app.Dialog viewer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(viewer != null && viewer.isShowing());
        assertTrue(((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0) instanceof com.selmerix.view.TouchableImageView);
    }

    // A group of Ann, Bob and Carl, named and picked from Ann's contacts on the screens; the
    // group screen sends Ann's text to the others, shows Bob's reply, and shows two members once
    // Carl leaves; it blocks, renames and quits the group.
    @Test
    public void groupChatSendsShowsAndFollowsMembers() throws Exception {
        final YmsPeer bob = peer(BOB, "pw-bob");
        final YmsPeer carl = peer(CARL, "pw-carl");
        SystemProviders.install();
        final long bobId = LoadedContact.add(context, "Bob", BOB);
        final long carlId = LoadedContact.add(context, "Carl", CARL);
        final ContactRepository contacts = ContactRepository.getInstance(context);
        assertEquals(0, yms.signIn(context));
        final YmsClient client = YmsClient.getInstance();
        // Both numbers become Ann's friends from her contacts, linked to them once the friend list comes.
        WaitFor.until(() -> contacts.getContact(bobId).hasYmsContacts() && contacts.getContact(carlId).hasYmsContacts());
        ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        shadowOf(conversations).clickMenuItem(R.id.menu_create_yms_group);
        android.app.AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.ipcall_manuelly_edit)).setText("Team");
        name.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(conversations).getNextStartedActivity();
        YmsPickContactAcitvity picker = Robolectric.buildActivity(YmsPickContactAcitvity.class, pick).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.selector).performClick();
        }
        picker.findViewById(R.id.fb_ok).performClick();
        shadowOf(conversations).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        WaitFor.until(() -> !client.getContactList().isEmpty()
                && ((ChatGroup) client.getContactList().get(0)).getMemberCount() == 3);
        final int gid = ((ChatGroup) client.getContactList().get(0)).getGroupId();

        Intent intent = new Intent(context, YmsGroupMessageActivity.class).putExtra("yms_group_id", gid);
        final YmsGroupMessageActivity screen = Robolectric.buildActivity(YmsGroupMessageActivity.class, intent)
                .setup().get();
        ((EditText) screen.findViewById(R.id.message_text)).setText("hello team");
        screen.findViewById(R.id.msg_send).performClick();
        YmsFrame got = bob.await(5015, 5000);
        assertNotNull(got);
        assertEquals("hello team", got.str(300));

        bob.send(new YmsFrame(5015).set(200, "token").set(5001, gid).set(300, "hi Ann"));
        final ListView list = (ListView) screen.findViewById(R.id.list);
        final int[] row = {-1};
        WaitFor.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("hi Ann".equals(((GroupMessage) list.getAdapter().getItem(i)).getText())) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // his row is named by his contact
        assertEquals("Bob", ((TextView) list.getAdapter().getView(row[0], null, list).findViewById(R.id.name))
                .getText().toString());
        // a file Bob sends to the group, no picture, is named in his row
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        bob.send(new YmsFrame(4001).set(3001, 7).set(5001, gid).set(300, "plan.txt").set(4003, 4));
        long transfer = bob.await(4002, 5000).num(3005);
        bob.send(new YmsFrame(4005).set(3005, transfer).set(4007, 0).set(4011, "plan".getBytes()));
        bob.await(4006, 5000);
        bob.send(new YmsFrame(4009).set(3005, transfer));
        WaitFor.until(() -> "plan.txt".equals(((GroupMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText()));
        // once saved
        WaitFor.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            View plan = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            return plan.findViewById(R.id.content).getVisibility() == View.VISIBLE
                    && "plan.txt".equals(((TextView) plan.findViewById(R.id.content)).getText().toString());
        });

        carl.send(new YmsFrame(5005).set(200, "token").set(5001, gid));
        WaitFor.until(() -> ((TextView) screen.findViewById(R.id.number)).getText().toString().contains("2"));
        // "Group" asks the server for the members and lists them when they come.
        shadowOf(screen).clickMenuItem(R.id.menu_check_user);
        WaitFor.until(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView members = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, members.getCount());
        assertTrue(members.getItemAtPosition(0).toString().startsWith("Me (online)\n"));
        assertTrue(members.getItemAtPosition(1).toString().contains(BOB));
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals("Send a file", menu.findItem(R.id.menu_yms_upload_file).getTitle());
        // A file picked from "Send a file" goes up to the group and reaches Bob.
        File note = new File(context.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "plan".getBytes());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(screen).clickMenuItem(R.id.menu_yms_upload_file);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pickFile = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pickFile, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        YmsFrame file = bob.await(4007, 5000);
        assertEquals("note.txt", file.str(300));
        // the sent file's row names it
        WaitFor.until(() -> "note.txt".equals(((com.selmerix.yms.model.GroupMessage) list.getAdapter()
                .getItem(list.getAdapter().getCount() - 1)).getText()));
        View own = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("note.txt", ((TextView) own.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, own.findViewById(R.id.content).getVisibility());
        // A camera shot from "Send a file" goes up too; the camera hands back no data, only the file.
        shadowOf(screen).clickMenuItem(R.id.menu_yms_upload_file);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent shot = shadowOf(screen).getNextStartedActivity();
        Files.write(new File(((Uri) shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[100]);
        shadowOf(screen).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        assertTrue(bob.await(4007, 5000).str(300).endsWith(".jpg"));

        // From the menu: blocked and unblocked, then renamed, the group has that state and name on
        // the server; quitting takes Ann out.
        final YmsServer.Group onServer = server.getGroups().get(0);
        shadowOf(screen).clickMenuItem(R.id.menu_block);
        WaitFor.until(() -> onServer.state == 1);
        shadowOf(screen).clickMenuItem(R.id.menu_unblock);
        WaitFor.until(() -> onServer.state == 0);
        shadowOf(screen).clickMenuItem(R.id.menu_change_name);
        android.app.AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.ipcall_manuelly_edit)).setText("Crew");
        rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> ((TextView) screen.findViewById(R.id.displayname)).getText().toString().startsWith("Crew"));
        assertTrue(((TextView) screen.findViewById(R.id.number)).getText().toString().contains("2"));
        shadowOf(screen).clickMenuItem(R.id.menu_quit);
        WaitFor.until(() -> !onServer.members.contains(server.findUser(ANN).uid));
    }

    // With the first of the group's members gone, the members asked for are still listed by number.
    @Test
    public void membersListedAfterTheFirstMemberLeaves() throws Exception {
        final YmsPeer bob = peer(BOB, "pw-bob");
        final YmsPeer carl = peer(CARL, "pw-carl");
        SystemProviders.install();
        assertEquals(0, yms.signIn(context));
        final YmsClient client = YmsClient.getInstance();
        // Bob makes the group, so he comes first in its member list
        bob.send(new YmsFrame(5001).set(200, "token").set(5002, "Bobs").set(5003, server.findUser(ANN).uid + ":" + carl.uid));
        WaitFor.until(() -> !client.getContactList().isEmpty()
                && ((ChatGroup) client.getContactList().get(0)).getMemberCount() == 3);
        final int gid = ((ChatGroup) client.getContactList().get(0)).getGroupId();
        final YmsGroupMessageActivity screen = Robolectric.buildActivity(YmsGroupMessageActivity.class,
                new Intent(context, YmsGroupMessageActivity.class).putExtra("yms_group_id", gid)).setup().get();
        bob.send(new YmsFrame(5005).set(200, "token").set(5001, gid));
        WaitFor.until(() -> ((TextView) screen.findViewById(R.id.number)).getText().toString().contains("2"));
        shadowOf(screen).clickMenuItem(R.id.menu_check_user);
        // members fetched before Bob left may have shown first; the ones asked for come after
        WaitFor.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1).toString().contains(CARL));
        // a tap on Carl, no contact of Ann's, names him as his row does
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String row = ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1).toString();
        assertEquals(row.substring(0, row.indexOf('\n')).replace(" (online)", "") + " been clicked!",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // Three texts Bob sends to a group Ann has not open: the notice counts the one group and opens it.
    @Test
    public void groupNoticeCountsGroupsWithUnreadMessages() throws Exception {
        final YmsPeer bob = peer(BOB, "pw-bob");
        SystemProviders.install();
        assertEquals(0, yms.signIn(context));
        final YmsClient client = YmsClient.getInstance();
        bob.send(new YmsFrame(5001).set(200, "token").set(5002, "Bobs").set(5003, server.findUser(ANN).uid));
        WaitFor.until(() -> !client.getContactList().isEmpty());
        final int gid = ((ChatGroup) client.getContactList().get(0)).getGroupId();
        for (String text : new String[] {"one", "two", "three"}) {
            bob.send(new YmsFrame(5015).set(200, "token").set(5001, gid).set(300, text));
        }
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        WaitFor.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Notification n = shadowOf(nm).getNotification(2397435);
            return n != null && "Groups with unread messages: 1".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        });
        assertEquals(gid, shadowOf(shadowOf(nm).getNotification(2397435).contentIntent).getSavedIntent().getIntExtra("yms_group_id", 0));
    }

    // A group screen opened before its group is in Ann's list shows, and closes, without the group.
    @Test
    public void groupScreenOpensBeforeItsGroupIsKnown() throws Exception {
        SystemProviders.install();
        assertEquals(0, yms.signIn(context));
        org.robolectric.android.controller.ActivityController<YmsGroupMessageActivity> screen = Robolectric.buildActivity(
                YmsGroupMessageActivity.class, new Intent(context, YmsGroupMessageActivity.class).putExtra("yms_group_id", 4242)).setup();
        assertEquals("", ((TextView) screen.get().findViewById(R.id.displayname)).getText().toString());
        screen.pause().stop().destroy();
    }
}
