/*
 * Handles the single reply to a login request: it unregisters itself first, and on status 0 stores
 * the session data in LoginHelper, adds the "appserver" connection and the "fileserver" address
 * from the reply, and sends a heartbeat. The callback gets the status in every case, and the
 * login-server connection is then disconnected.
 */
package com.selmerix.yms.social;

import android.content.Context;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.provider.ContentHelper;

/**
 * 处理推送登陆请求返回
 */
final class LoginResponseHandler implements PacketListener {
	private ServerConnection session;
	private Context context;
	private String account;
	private YmsClient manager;
	private LoginCallback callback;

	LoginResponseHandler(ServerConnection s, Context c, String a,
			YmsClient mgr, LoginCallback cb) {
		session = s;
		context = c;
		account = a;
		manager = mgr;
		callback = cb;
	}

	@Override
	public final void onPacket(Packet arg0) {
		session.removePacketListener(this);
		int sc = arg0.getStatus();
		if (sc == 0) {
			LoginHelper.loggedIn = true;
			int backup = AccountPrefs.getInt(context,
					PrefKey.YMS_LAST_LOGIN_ACCOUNT_ID, 0);
			LoginHelper.setAccountId(ContentHelper.getOrCreateAccountId(context,
					account));
			AccountPrefs.putInt(context,
					PrefKey.YMS_LAST_LOGIN_ACCOUNT_ID,
					LoginHelper.accountId);

			// When the resolved account id differs from the last stored one, manager.disconnect
			// runs before the new appserver connection is added.
			if (LoginHelper.accountId != backup) {
				manager.disconnect();
			}

			LoginHelper.token = arg0.getStringField((short) 1007);
			LoginHelper.userId = arg0.getStringField((short) 1006);

			String host = arg0.getStringField((short) 1008);
			int port = arg0.getIntField((short) 1009);

			manager.addConnection(host, port,
					"appserver");

			host = arg0.getStringField((short) 4005);
			port = arg0.getIntField((short) 4006);
			YmsClient.addServerAddress(host, port, "fileserver");

			arg0.getStringField((short) 1010);
			int imtype = arg0.getIntField((short) 1011);

			manager.setNetworkType(imtype);

			arg0.getIntField((short) 1012);

			arg0.getStringField((short) 1013);

			arg0.getStringField((short) 1014);

			if (arg0.getIntField((short) 1018) != 0) {
				manager.refreshContacts();
			}

			manager.sendHeartbeat();
		}
		// Called on success as well, with 0 as the code and the packet's session id as the
		// description.
		callback.onError(sc, arg0.getSessionId());
		session.disconnect();
	}
}
