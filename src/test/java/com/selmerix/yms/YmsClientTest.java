package com.selmerix.yms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.stub.SystemProviders;
import com.selmerix.stub.YmsFrame;
import com.selmerix.stub.YmsPeer;
import com.selmerix.stub.YmsServer;
import com.selmerix.yms.model.ChatGroup;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.provider.MessageTable;
import com.selmerix.yms.social.GroupMessageNotifier;
import com.selmerix.yms.social.LoginCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YmsClientTest {
    private static final String ANN = "13800000001";
    private static final String BOB = "13800000002";
    private static final String CARL = "13800000003";

    private YmsServer server;
    private Context context;
    private final ArrayList<YmsPeer> peers = new ArrayList<YmsPeer>();

    @Before
    public void setUp() throws Exception {
        server = new YmsServer();
        server.start();
        server.addUser(ANN, "secret", "Ann");
        server.addUser(BOB, "pw-bob", "Bob");
        server.addUser(CARL, "pw-carl", "Carl");
        server.addFriends(ANN, BOB);
        context = RuntimeEnvironment.getApplication();
        // sending to a phone number maps it to an SMS thread in the system's message provider
        SystemProviders.install(context);
        AccountPrefs.putString(context, PrefKey.YMS_LOGIN_SERVER, server.getHost() + ":" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        if (YmsClient.getInstance() != null) {
            YmsClient.getInstance().stopService();
        }
        for (YmsPeer p : peers) {
            p.close();
        }
        server.stop();
        // the client and the group notifier are process singletons made for this test's application
        clearStatic(YmsClient.class, "instance");
        clearStatic(GroupMessageNotifier.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private YmsPeer peer(String phone, String password) throws Exception {
        YmsPeer p = YmsPeer.login(server, phone, password);
        peers.add(p);
        return p;
    }

    private int signIn(String phone, String password) throws Exception {
        AccountPrefs.setUsername(context, "+86", phone);
        AccountPrefs.putString(context, PrefKey.PASSWROD, password);
        final int[] code = {Integer.MIN_VALUE};
        YmsClient.init(context, new LoginCallback() {
            @Override
            public void onError(int c, String desc) {
                code[0] = c;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != Integer.MIN_VALUE;
            }
        });
        return code[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ContactInfo friend(String phone) {
        return YmsClient.getInstance().getContactInfo(phone);
    }

    @Test
    public void signsInAndFollowsFriendPresence() throws Exception {
        YmsPeer bob = peer(BOB, "pw-bob");
        assertEquals(0, signIn(ANN, "secret"));
        waitFor(() -> friend(BOB) != null && friend(BOB).isOnline());
        assertEquals(bob.uid, friend(BOB).getUid());

        bob.close();
        waitFor(() -> !friend(BOB).isOnline());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertNotEquals(0, signIn(ANN, "not-the-password"));
        assertFalse(server.isOnline(server.findUser(ANN).uid));
    }

    @Test
    public void privateMessagesGoBothWays() throws Exception {
        YmsPeer bob = peer(BOB, "pw-bob");
        assertEquals(0, signIn(ANN, "secret"));
        waitFor(() -> friend(BOB) != null && friend(BOB).isOnline());

        ArrayList<String> numbers = new ArrayList<String>(Arrays.asList(BOB));
        assertTrue(YmsClient.getInstance().filterContacts(numbers, "hello Bob").isEmpty());
        YmsFrame got = bob.await(3001, 5000);
        assertNotNull(got);
        assertEquals("hello Bob", got.str(300));
        assertEquals(server.findUser(ANN).uid, got.str(200));

        bob.send(new YmsFrame(3001).set(200, "token").set(3001, 1).set(201, server.findUser(ANN).uid)
                .set(300, "hi Ann"));
        waitFor(() -> storedBodies().contains("hi Ann"));
    }

    private String storedBodies() {
        StringBuilder sb = new StringBuilder();
        Cursor c = context.getContentResolver().query(MessageTable.CONTENT_URI, new String[] {"body"}, null,
                null, null);
        while (c != null && c.moveToNext()) {
            sb.append(c.getString(0)).append(';');
        }
        if (c != null) {
            c.close();
        }
        return sb.toString();
    }

    @Test
    public void groupIsCreatedGrownAndMessaged() throws Exception {
        YmsPeer carl = peer(CARL, "pw-carl");
        assertEquals(0, signIn(ANN, "secret"));
        final YmsClient client = YmsClient.getInstance();
        waitFor(() -> friend(BOB) != null);

        ArrayList<String> members = new ArrayList<String>(Arrays.asList(server.findUser(BOB).uid));
        assertTrue(client.checkContactList("Team", members));
        waitFor(() -> !client.getContactList().isEmpty());
        ChatGroup group = (ChatGroup) client.getContactList().get(0);
        assertEquals("Team", group.getName());

        ArrayList<String> added = new ArrayList<String>(Arrays.asList(carl.uid));
        assertTrue(client.checkContacts(group.getGroupId(), added));
        assertNotNull(carl.await(5050, 5000));

        assertTrue(client.checkContactState(group.getGroupId(), "welcome Carl"));
        YmsFrame got = carl.await(5015, 5000);
        assertNotNull(got);
        assertEquals("welcome Carl", got.str(300));
        assertEquals(group.getGroupId(), got.num(5001));
    }
}
