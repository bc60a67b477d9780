package com.selmerix.yms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.WaitFor;
import com.selmerix.stub.SystemProviders;
import com.selmerix.stub.YmsFrame;
import com.selmerix.stub.YmsPeer;
import com.selmerix.stub.YmsServer;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.model.ChatGroup;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.provider.MessageTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YmsClientTest {
    private static final String ANN = YmsFixture.ANN;
    private static final String BOB = YmsFixture.BOB;
    private static final String CARL = YmsFixture.CARL;

    private YmsFixture yms;
    private YmsServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // sending to a phone number maps it to an SMS thread in the system's message provider
        SystemProviders.install();
        yms = new YmsFixture(context);
        server = yms.server;
    }

    @After
    public void tearDown() throws Exception {
        yms.close();
    }

    private YmsPeer peer(String phone, String password) throws Exception {
        return yms.peer(phone, password);
    }

    private int signIn(String phone, String password) throws Exception {
        AccountPrefs.setUsername(context, "+86", phone);
        AccountPrefs.putString(context, PrefKey.PASSWROD, password);
        return yms.signIn(context);
    }

    private ContactInfo friend(String phone) {
        return YmsClient.getInstance().getContactInfo(phone);
    }

    @Test
    public void signsInAndFollowsFriendPresence() throws Exception {
        YmsPeer bob = peer(BOB, "pw-bob");
        assertEquals(0, signIn(ANN, "secret"));
        WaitFor.until(() -> friend(BOB) != null && friend(BOB).isOnline());
        assertEquals(bob.uid, friend(BOB).getUid());

        bob.close();
        WaitFor.until(() -> !friend(BOB).isOnline());

        // With "send as SMS when the friend is offline" off, a text to him goes over YMS.
        AccountPrefs.putBoolean(context, PrefKey.SEND_SMS_WHEN_YMS_OFFLINE, false);
        assertTrue(YmsClient.getInstance().filterContacts(new ArrayList<String>(Arrays.asList(BOB)), "are you online?").isEmpty());
        WaitFor.until(() -> server.received.stream().anyMatch(f -> "are you online?".equals(f.str(300))));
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
        WaitFor.until(() -> friend(BOB) != null && friend(BOB).isOnline());

        ArrayList<String> numbers = new ArrayList<String>(Arrays.asList(BOB));
        assertTrue(YmsClient.getInstance().filterContacts(numbers, "hello Bob").isEmpty());
        YmsFrame got = bob.await(3001, 5000);
        assertNotNull(got);
        assertEquals("hello Bob", got.str(300));
        assertEquals(server.findUser(ANN).uid, got.str(200));

        bob.send(new YmsFrame(3001).set(200, "token").set(3001, 1).set(201, server.findUser(ANN).uid)
                .set(300, "hi Ann"));
        WaitFor.until(() -> storedBodies().contains("hi Ann"));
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
        WaitFor.until(() -> friend(BOB) != null);

        ArrayList<String> members = new ArrayList<String>(Arrays.asList(server.findUser(BOB).uid));
        assertTrue(client.checkContactList("Team", members));
        WaitFor.until(() -> !client.getContactList().isEmpty());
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

    @Test
    public void sendAfterTheLinkWasClosedGoesOutOnANewConnection() throws Exception {
        assertEquals(0, signIn(ANN, "secret"));
        ServerConnection files = new ServerConnection(server.getHost(), server.getPort(), "fileserver");
        assertTrue(files.ensureConnected());
        files.disconnect();

        assertTrue(files.send(new PacketDecoder((short) 1009)));
        WaitFor.until(() -> server.received.stream().anyMatch(f -> f.command == 1009));
        files.disconnect();
    }

    @Test
    public void groupMemberWhosePairIsInsideAnotherIsKeptApart() {
        ChatGroup group = new ChatGroup(501, "Team", 1, 0);
        group.addMember("12", "5550123", 1L);
        group.addMember("2", "555012", 1L);
        group.addUpdateOperation(new ArrayList());
        assertEquals(2, group.getMemberCount());

        group.removeMember("2", "555012", 2L);
        group.addUpdateOperation(new ArrayList());
        assertEquals(1, group.getMemberCount());
    }
}
