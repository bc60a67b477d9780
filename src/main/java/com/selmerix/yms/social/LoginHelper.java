/*
 * Holds login state in static fields and starts a login on the "loginserver" connection. login
 * sends a command-1001 packet with account, password, country, platform and device id, after
 * registering a LoginResponseHandler that fills token, userId and accountId when the reply
 * arrives. accountClause is an SQL fragment that other tasks append to restrict queries to the
 * current account.
 */
package com.selmerix.yms.social;

import android.content.Context;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.device.DeviceInfo;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.ShortValue;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.provider.ContentHelper;

import java.util.Locale;

/**
 * 登陆助手
 */
public final class LoginHelper {

	static boolean loggedIn = false;// 登录状态
	static String token = null;// 登录令牌
	static String userId = null;// 账户名
	static int accountId = 0;// 账户ID
	/**
	 * " 0=0 " is always true, so queries match every account until an id is loaded or set.
	 */
	private static String accountClause = " 0=0 ";
	private static short countryCode = 0;

	public static int getAccountId() {
		return accountId;
	}

	public static void loadLastAccount(Context context) {
		accountId = AccountPrefs.getInt(context,
				PrefKey.YMS_LAST_LOGIN_ACCOUNT_ID, 0);
		accountClause = " account='" + accountId + "' ";
	}

	public static void login(YmsClient ymsClient, String account,
			String password, LoginCallback callback, Context context) {
		// Cleared at the start; only a status-0 reply sets it again.
		loggedIn = false;
		try {
			ServerConnection session = ymsClient
					.getConnection("loginserver");
			PacketDecoder r = new PacketDecoder((short) 1001);
			r.putField(new StringValue((short) 1001, account));
			r.putField(new StringValue((short) 1002, password));

			// Computed once and cached in the static field; an unlisted or null country keeps 1.
			// Example: locale country "jp" upper-cases to "JP" and yields 32.
			if (countryCode <= 0) {
				countryCode = 1;
				Locale locale = context.getResources().getConfiguration().locale;
				String s = locale.getCountry();
				if (s != null) {
					String cc = s.toUpperCase();
					if (cc.equals("US")) {
						countryCode = 1;
					}
					else if (cc.equals("TW")) {
						countryCode = 29;
					}
					else if (cc.equals("CN")) {
						countryCode = 31;
					}
					else if (cc.equals("JP")) {
						countryCode = 32;
					}
					else if (cc.equals("KR")) {
						countryCode = 65;
					}
				}
			}
			
			r.putField(new ShortValue((short) 1003, countryCode));
			r.putField(new StringValue((short) 1004, "android"));
			r.putField(new StringValue((short) 1017, DeviceInfo
					.getDeviceId(context)));

			r.putField(new IntValue((short) 1021, 200));

			session.ensureConnected();
			// The listener is registered before send so a fast reply is not missed.
			session.addPacketListener(new LoginResponseHandler(session,
					context, account, ymsClient, callback),
					new ShortEqualsPredicate((short) 1002));
			session.send(r);
		} catch (Exception e) {
			// Any exception is reported to the callback as -1 with its message.
			callback.onError(-1, e.getMessage());
			e.printStackTrace();
		}
	}

	public static boolean logout(YmsClient ymsClient) {
		boolean result = false;
		// Returns false and does nothing when not logged in; otherwise clears the token and closes
		// every connection.
		if (loggedIn) {
			loggedIn = false;
			token = null;
			ymsClient.closeAllConnections();
			result = true;
		}
		return result;
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * Keeps accountClause in step with the id so SQL filters follow the new account.
	 */
	static void setAccountId(int aid) {
		accountId = aid;
		accountClause = " account='" + accountId + "' ";
	}

	public static void restoreAccount(Context context) {
		String account = AccountPrefs.getFullPhone(context, "");
		int aid = ContentHelper.getOrCreateAccountId(context, account);
		setAccountId(aid);
		AccountPrefs.putInt(context, PrefKey.YMS_LAST_LOGIN_ACCOUNT_ID, aid);
	}

	public static String getAccountClause() {
		return accountClause;
	}

	public static boolean isAutoLoginEnabled(Context context) {
		String type = ContentHelper.getConfigValue(context,
				"type_auto_login", "0");
		if ("1".equals(type)) {
			return true;
		}
		return false;
	}

	public static String getToken() {
		return token == null ? "" : token;
	}

	public static boolean isLoggingIn() {
		return loggedIn;
	}
}
