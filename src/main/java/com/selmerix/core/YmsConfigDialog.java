package com.selmerix.core;

import android.content.Context;

import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.Updatable;
import com.selmerix.contacts.LoginStateListener;

/**
 * Sets YMS up for first use: YMS runs on the signed-in account, so it counts as configured once
 * the account is verified, and the dialog is the sign-in/register prompt.
 */
public final class YmsConfigDialog {
	private LoginManager loginManager;

	public YmsConfigDialog(Context context, LoginStateListener listener) {
		loginManager = new LoginManager(context, listener);
	}

	public static boolean isConfigured(Context context) {
		return LoginManager.isVerified(context);
	}

	/** The callback runs once the user has signed in from the dialog. */
	public final void show(Updatable callback) {
		loginManager.showRegisterOrLoginDialog(callback);
	}
}
