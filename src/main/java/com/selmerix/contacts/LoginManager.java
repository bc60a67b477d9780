/*
 * Drives login, registration, SMS verification and password changes for the UI. Dialogs built here
 * attach small listener classes that call back into its package-visible fields and methods. Server
 * results from RequestEngine return through callbacks such as LoginResultHandler and end in
 * onLoginResult. The verified flag and the encrypted verification code are cached in static fields
 * that mirror AccountPrefs; setVerified and setVerifyCode update both. The handler, progressDialog
 * and loginState coordinate the wait for the verification SMS.
 */
package com.selmerix.contacts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.device.DeviceInfo;
import com.selmerix.request.RequestEngine;
import com.selmerix.request.ResponseCallback;
import com.selmerix.util.AesCipher;
import com.selmerix.util.CommonUtils;
import com.selmerix.yms.social.LoginHelper;

public final class LoginManager {
	/**
	 * Sends register, verify, login, auto-login and password requests; it keeps a verify code of
	 * its own, separate from the static one.
	 */
	RequestEngine loginEngine;
	/**
	 * Latest RegisterVerifier, kept so showVerifyFailure can remove its pending message 1.
	 */
	RegisterVerifier registerTask = null;
	private LoginStateListener listener;
	ProgressDialog progressDialog;
	Context context;
	/**
	 * Set to 0 when the SMS wait starts and to 4 by markLoginFinished.
	 */
	int loginState;
	boolean waiting;
	Handler handler;
	MessageStore smsEngine;
	/**
	 * Static, so shared by all instances; null means AccountPrefs has not been read yet in this
	 * process.
	 */
	private static Boolean verified = null;
	/**
	 * Same lazy cache for the stored verification code; setting it to null forces the next
	 * getVerifyCode to read AccountPrefs again.
	 */
	private static String verifyCode = null;

	public LoginManager(Context context, LoginStateListener listener) {
		this.context = context;
		this.handler = new DialogMessageHandler(this);
		loginEngine = new RequestEngine(context, true);
		this.listener = listener;
		// Takes the shared MessageStore from the application context rather than from this
		// context.
		smsEngine = MessageStore.getInstance(context.getApplicationContext());
		waiting = false;
	}
	
	/**
	 * With no stored code there is nothing to re-enter, so the user is sent to the registration
	 * info instead. Otherwise the registrar's timeout message is removed before the failure
	 * choices are shown.
	 */
	void showVerifyFailure(int msgId) {
		if (TextUtils.isEmpty(getVerifyCode(context))) {
			showRegisterInfo();
			return;
		}
		
		if (registerTask != null) {
			registerTask.timeoutHandler.removeMessages(1);
		}

		CommonUtils.showListDialog(context, msgId,
				R.array.verify_failed, new ErrorDialogListener(this));
	}

	/**
	 * Builds each picker line as code, two spaces and country name from the parallel country_name
	 * and country_code arrays. It wires the label click to the picker and the code field to
	 * CountryCodeWatcher, then fills in the default code.
	 */
	private void setupCountryPicker(EditText codeEdit, TextView nameText,
			EditText passwordEdit) {
		String[] countries = context.getResources().getStringArray(
				R.array.country_name);
		String[] codes = context.getResources().getStringArray(
				R.array.country_code);
		String[] pickerItems = new String[countries.length];
		for (int i = 0; i < pickerItems.length; i++) {
			pickerItems[i] = codes[i] + "  " + countries[i];
		}

		String defaultCode = AccountPrefs.getUsernamePrefix(context,
				DeviceInfo.getCountryDialCode(context));
		nameText.setOnClickListener(new CountryPickerClickListener(pickerItems,
				codeEdit, codes, nameText, countries, passwordEdit));
		codeEdit.addTextChangedListener(new CountryCodeWatcher(codeEdit, codes,
				nameText, countries));
		// The text is set after the watcher is attached, so the country name for the default code
		// is shown at once.
		codeEdit.setText(defaultCode);
	}

	/**
	 * Starts the wait for the verification SMS. loginState goes to 0, and message 0 carrying the
	 * text of msgId is posted to the handler 5000 ms later. A progress dialog is shown whose
	 * cancel goes to VerifyCancelListener.
	 */
	void showSendingDialog(int msgId, int ignored) {
		loginState = 0;
		Message msg = handler.obtainMessage(0);
		msg.obj = context.getString(msgId);
		handler.sendMessageDelayed(msg, 5000);
		progressDialog = CommonUtils.createProgressDialog(context, -1,
				R.string.wait_send_sms);
		progressDialog.setOnCancelListener(new VerifyCancelListener(this));
		progressDialog.show();
	}

	/**
	 * Validates the username and password before saving anything. For example, code "+44" with
	 * number "12345" gives "+4412345" (8 characters) and passes, while "+86" with "12345" gives
	 * "12345" and fails the 6-character check. On success the MD5 hex of the password and the code
	 * and number are stored, and a new RegisterVerifier is passed to register.
	 */
	void submitRegistration(String code, String number, String password) {
		// numbers with the default country code are stored without prefix
		String username = (code.equals("+86") ? "" : code) + number;
		if (username.length() < 6) {
			Toast.makeText(context, R.string.warning_user_length_err,
					Toast.LENGTH_LONG).show();
			// The reopened dialog is prefilled with the built username, which includes the code
			// whenever the code is not "+86".
			showLoginDialog(username);
		} else if (password.length() < 6) {
			Toast.makeText(context, R.string.warning_pass_length_err,
					Toast.LENGTH_LONG).show();
			showLoginDialog(username);
		} else {
			String hashedPassword = CommonUtils.md5Hex(password);
			AccountPrefs.saveUsername(context, code, number);
			AccountPrefs.putString(context, PrefKey.PASSWROD, hashedPassword);
			registerTask = new RegisterVerifier(this);
			loginEngine.register(registerTask);
		}
	}

	/**
	 * True only when both a full phone and a password hash are stored; it says nothing about
	 * verification.
	 */
	public static boolean isLoggedIn(Context context) {
		String username = AccountPrefs.getFullPhone(context, null);
		String password = AccountPrefs.getString(context,
				PrefKey.PASSWROD, null);
		return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
	}

	/**
	 * Looks for an inbox message (type 1) from the last 86,400,000 ms, one day, whose body
	 * contains sub. sub is passed as a LIKE argument wrapped in %, so % or _ inside it act as
	 * wildcards. If there is a match, the first matching row is marked read. Returns whether a
	 * match was found.
	 */
	public static boolean hasRecentSmsContaining(Context context, String sub) {
		long delta = 86400000;
		long start = System.currentTimeMillis() - delta;
		StringBuffer selectClause = new StringBuffer();
		selectClause.append("body like ? and date > ").append(start)
				.append(" and type=1");
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MessageStore.INBOX_URI, new String[] { "_id" },
				selectClause.toString(), new String[] { "%" + sub + "%" }, null);
		boolean found = cursor.moveToFirst();
		if (found) {
			long id = cursor.getLong(0);
			// With no sort order, which matching row gets marked read depends on the provider's
			// default order.
			Uri messageUri = ContentUris.withAppendedId(MessageStore.INBOX_URI, id);
			ContentValues values = new ContentValues();
			values.put("read", 1);
			resolver.update(messageUri, values, null, null);
		}

		cursor.close();
		return found;
	}

	void checkRegistration() {
		loginEngine.autoLogin(new LoginResultHandler(this));
	}

	/**
	 * Sends the code to the server only when the engine holds no verify code of its own; otherwise
	 * the call does nothing.
	 */
	void verifyAndRegister(String code) {
		boolean registered = !TextUtils.isEmpty(loginEngine
				.getVerifyCode());
		if (!registered) {
			loginEngine.verify(code, new VerifyResponseCallback(this));
		}
	}

	int markLoginFinished() {
		loginState = 4;
		return 4;
	}

	/**
	 * Decrypts the stored verification code and checks whether an inbox SMS from the last day
	 * contains it. On a hit it submits the code through verifyAndRegister. Any exception from
	 * decrypting or querying yields false.
	 */
	final boolean tryVerifyCode() {
		String data = getVerifyCode(context);
		// This local shadows the static verified field; the cached flag is not touched here.
		boolean verified = false;
		try {
			String verifyCode = AesCipher.decrypt(data);
			verified = hasRecentSmsContaining(context, verifyCode);
			if (verified) {
				verifyAndRegister(verifyCode);
			}
		} catch (Exception e) {
			e.toString();
			verified = false;
		}

		return verified;
	}

	final void dismissWaitDialog() {
		if (!waiting) {
			this.progressDialog.dismiss();
		}

	}

	/**
	 * After the first read, the cached static is returned; a preference changed without going
	 * through setVerified is not seen.
	 */
	public static boolean isVerified(Context context) {
		if (verified == null) {
			verified = AccountPrefs.getBoolean(context, PrefKey.ISVERIFIED,
					false);
		}

		return verified;
	}

	/**
	 * Same one-time lazy read as isVerified. The empty-string default lets callers such as
	 * verifyOnStart call length() on the result.
	 */
	public static String getVerifyCode(Context context) {
		if (verifyCode == null) {
			verifyCode = AccountPrefs.getString(context,
					PrefKey.V_CODE, "");
		}

		return verifyCode;
	}

	/**
	 * Registration dialog prefilled with number; its positive button sends the code, number and
	 * password fields to RegisterClickListener.
	 */
	void showLoginDialog(String number) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.login_dlg, null);
		EditText numberEdit = (EditText) v.findViewById(R.id.login_number);
		EditText passwordEdit = (EditText) v.findViewById(R.id.login_pwd);
		numberEdit.setText(number);
		EditText codeEdit = (EditText) v.findViewById(R.id.country_code);
		TextView nameText = (TextView) v.findViewById(R.id.country_name);
		setupCountryPicker(codeEdit, nameText, numberEdit);
		AlertDialog db = (new AlertDialog.Builder(context)).setTitle(R.string.regist_title)
				.setView(v)
				.setPositiveButton(R.string.login_regist, new RegisterClickListener(this, codeEdit, numberEdit, passwordEdit))
				.create();
		db.show();
		numberEdit.requestFocus();
	}

	/**
	 * Clears the cached and stored verification code and the password hash. It marks the account
	 * unverified, which notifies the listener, and clears the engine's own verify code. The saved
	 * username is kept.
	 */
	public final void clearAccount() {
		this.setVerifyCode(null);
		this.setVerified(false);
		AccountPrefs.putString(context, PrefKey.PASSWROD,
				null);
		this.loginEngine.setVerifyCode(null);
	}

	/**
	 * Runs a login request and forwards its result to callback through ForwardingResultListener.
	 */
	public final void fetchAccount(ResultCallback callback) {
		ResponseCallback listener = new ForwardingResultListener(this, callback);
		loginEngine.login(listener);
	}

	/**
	 * Offers login or registration. Each choice receives the dialog; LoginClickListener dismisses
	 * it before showing the login dialog.
	 */
	public final void showRegisterOrLoginDialog(Updatable up) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.login_register_dlg, null);
		AlertDialog db = (new AlertDialog.Builder(context))
				.setTitle(R.string.login_not_login_title)
				.setView(v).create();
		db.show();
		TextView login = (TextView) v.findViewById(R.id.login);
		TextView register = (TextView) v.findViewById(R.id.regist);
		login.setOnClickListener(new LoginClickListener(this, db, up));
		register.setOnClickListener(new RegisterInfoClickListener(this, db));
	}

	/**
	 * Writes both the static cache and AccountPrefs so later getVerifyCode calls agree with
	 * storage.
	 */
	public final void setVerifyCode(String code) {
		verifyCode = code;
		AccountPrefs.putString(context, PrefKey.V_CODE,
				code);
	}

	/**
	 * Updates the cache and storage and notifies the listener on every call, even when the value
	 * is unchanged.
	 */
	public final void setVerified(boolean verfied) {
		verified = verfied;
		AccountPrefs.putBoolean(context, PrefKey.ISVERIFIED, verfied);
		if (listener != null) {
			listener.onLoginStateChanged();
		}

	}

	/**
	 * Status 0 marks the account verified and clears the pending code. A manual login then shows a
	 * success dialog with ResendCodeCallback, and the account is restored through LoginHelper.
	 * Statuses 20000 and 20005 clear the account and offer different choice lists; any other
	 * status does nothing.
	 */
	public final void onLoginResult(boolean autoLogin, int status) {
		switch (status) {
		case 0:
			this.setVerified(true);
			this.setVerifyCode(null);
			if (!autoLogin) {
				CommonUtils.showConfirmDialog(this.context, R.string.login_success,
						new ResendCodeCallback(this));
			}

			LoginHelper.restoreAccount(this.context);
			return;
		case 20000:
			this.clearAccount();
			CommonUtils.showListDialog(this.context, R.string.warning_login_fail,
					R.array.login_failed_user, new ChoiceDialogListener(this));
			return;
		case 20005:
			this.clearAccount();
			CommonUtils.showListDialog(this.context, R.string.warning_login_fail,
					R.array.login_failed_pass, new ThreeChoiceDialogListener(this));
		default:
			break;
		}
	}

	/**
	 * With stored credentials and a pending code, it tries SMS verification and shows the failure
	 * choices if that fails. Otherwise it opens the login dialog with a ClearPendingListener.
	 */
	public final void verifyOnStart() {
		boolean logged = isLoggedIn(context);
		String code = getVerifyCode(context);
		if (logged && code.length() > 0) {
			if (!tryVerifyCode()) {
				showVerifyFailure(R.string.warning_verify_failed);
			}
		} else {
			Updatable listener = new ClearPendingListener(this);
			showLoginDialogWith(listener);
		}
	}

	/**
	 * Login dialog prefilled with the saved phone; its neutral button hands the fields and up to
	 * RegisterSubmitListener.
	 */
	public final void showLoginDialogWith(Updatable up) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.login_dlg, null);
		EditText numberEdit = (EditText) v.findViewById(R.id.login_number);
		numberEdit.setText(AccountPrefs.getUsernamePhone(context, ""));
		EditText passwordEdit = (EditText) v.findViewById(R.id.login_pwd);
		EditText codeEdit = (EditText) v.findViewById(R.id.country_code);
		TextView nameText = (TextView) v.findViewById(R.id.country_name);
		setupCountryPicker(codeEdit, nameText, numberEdit);
		AlertDialog db = (new AlertDialog.Builder(context))
				.setTitle(R.string.login_title)
				.setView(v)
				.setNeutralButton(R.string.login_login, new RegisterSubmitListener(this, codeEdit, numberEdit, passwordEdit, up)).create();
		db.show();
		numberEdit.requestFocus();
	}

	/**
	 * Sets waiting, removes the "LoginEngine" SMS listener and cancels the engine's current
	 * request.
	 */
	public final void onLoginComplete() {
		this.waiting = true;
		this.smsEngine.removeListener("LoginEngine");
		this.loginEngine.cancel();
		this.dismissWaitDialog();
	}

	/**
	 * Confirming opens the registration dialog prefilled with the saved phone.
	 */
	public final void showRegisterInfo() {
		String number = AccountPrefs.getUsernamePhone(context, "");
		CommonUtils.showConfirmDialog(this.context, R.string.register_info,
				R.string.register_info_title, new RegisterDialogCallback(this, number));
	}

	public final void showResetPassword() {
		CommonUtils.showEditDialog(this.context, R.string.reset_pwd_title,
				new ResetPasswordCallback(this), 144, "", 32);
	}

	/**
	 * Builds the change-password dialog; ChangePasswordClickListener reopens it through this
	 * method on bad input.
	 */
	public final void showChangePassword() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.change_pwd_dlg, null);
		EditText old_pwd = (EditText) v.findViewById(R.id.change_old_pwd);
		EditText new_pwd = (EditText) v.findViewById(R.id.change_new_pwd);
		AlertDialog changePwdDlg = new AlertDialog.Builder(this.context).setView(v)
				.setTitle(R.string.change_pwd_title)
				.setPositiveButton(R.string.ok,
						new ChangePasswordClickListener(this, old_pwd, new_pwd))
				.create();
		changePwdDlg.show();
	}

	public final void logout() {
		clearAccount();
	}
	
	/**
	 * Same SMS check as the logged-in branch of verifyOnStart, without checking stored credentials
	 * first.
	 */
	public final void verifyOrPromptFailure() {
		if (!tryVerifyCode()) {
			showVerifyFailure(R.string.warning_verify_failed);
		}
	}
}
