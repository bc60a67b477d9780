package com.selmerix.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selmerix.WaitFor;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.stub.AccountServer;
import com.selmerix.util.Iks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class RequestEngineTest {
    private static final String PHONE = "13800000001";

    private AccountServer server;
    private Activity activity;
    private RequestEngine engine;
    private final int[] code = {Integer.MIN_VALUE};
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onResponse(int responseCode, Iks parsedResponse, int retryCount) {
            code[0] = responseCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.start();
        server.addAccount(PHONE, "secret");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountPrefs.putString(activity, PrefKey.ACCOUNT_SERVER_URL, server.getUrlPattern());
        AccountPrefs.setUsername(activity, "+86", PHONE);
        AccountPrefs.putString(activity, PrefKey.PASSWROD, "secret");
        engine = new RequestEngine(activity, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    private int awaitCode() throws Exception {
        WaitFor.until(() -> code[0] != Integer.MIN_VALUE);
        int c = code[0];
        code[0] = Integer.MIN_VALUE;
        return c;
    }

    @Test
    public void logsInAndChangesPassword() throws Exception {
        engine.login(callback);
        assertEquals(0, awaitCode());
        String uid = server.getAccount(PHONE).userId;
        assertEquals(uid, AccountPrefs.getString(activity, PrefKey.UID, null));

        engine.changePassword("new-secret", callback);
        assertEquals(0, awaitCode());
        assertEquals("new-secret", server.getAccount(PHONE).password);
    }

    @Test
    public void offersAnUpdateAndStoresFeedback() throws Exception {
        server.setUpdate(1, "2.0", "http://127.0.0.1/none.apk", "Faster start", "2026-12-01");
        engine.checkUpdate();
        WaitFor.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Faster start"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        engine.login(callback);
        awaitCode();
        engine.submitFeedback("ann@example.org", "Nice app");
        WaitFor.until(() -> !server.feedbacks.isEmpty());
        assertEquals("Nice app", server.feedbacks.get(0).text);
        assertEquals(server.getAccount(PHONE).userId, server.feedbacks.get(0).uid);
    }
}
