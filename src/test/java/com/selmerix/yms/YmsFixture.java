package com.selmerix.yms;

import android.content.Context;

import com.selmerix.WaitFor;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.stub.YmsPeer;
import com.selmerix.stub.YmsServer;
import com.selmerix.yms.social.GroupMessageNotifier;
import com.selmerix.yms.social.LoginCallback;
import com.selmerix.yms.social.LoginHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Test helper: the YMS stand-in server with Ann, Bob and Carl (Ann and Bob friends), the app
 * pointed at it, and other users signed in as peers. close stops them all and clears the client
 * and the group notifier, which are process singletons made for one test's application.
 */
public final class YmsFixture {
    public static final String ANN = "13800000001";
    public static final String BOB = "13800000002";
    public static final String CARL = "13800000003";

    public final YmsServer server = new YmsServer();
    private final ArrayList<YmsPeer> peers = new ArrayList<YmsPeer>();

    public YmsFixture(Context context) throws Exception {
        // A login answered after an earlier test had closed its fixture leaves the process signed
        // in, and the client would then take every new start for a login under way.
        Field loggedIn = LoginHelper.class.getDeclaredField("loggedIn");
        loggedIn.setAccessible(true);
        loggedIn.set(null, false);
        server.start();
        server.addUser(ANN, "secret", "Ann");
        server.addUser(BOB, "pw-bob", "Bob");
        server.addUser(CARL, "pw-carl", "Carl");
        server.addFriends(ANN, BOB);
        AccountPrefs.putString(context, PrefKey.YMS_LOGIN_SERVER, server.getHost() + ":" + server.getPort());
    }

    public YmsPeer peer(String phone, String password) throws Exception {
        YmsPeer p = YmsPeer.login(server, phone, password);
        peers.add(p);
        return p;
    }

    /** Starts the client with the number and password in the settings; gives the login's result code. */
    public int signIn(Context context) throws Exception {
        final int[] code = {Integer.MIN_VALUE};
        YmsClient.init(context, new LoginCallback() {
            @Override
            public void onError(int c, String desc) {
                code[0] = c;
            }
        });
        WaitFor.until(() -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }

    public void close() throws Exception {
        if (YmsClient.getInstance() != null) {
            YmsClient.getInstance().stopService();
        }
        for (YmsPeer p : peers) {
            p.close();
        }
        server.stop();
        for (Class<?> type : new Class<?>[] { YmsClient.class, GroupMessageNotifier.class }) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
