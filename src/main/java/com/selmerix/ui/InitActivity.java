package com.selmerix.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.selmerix.R;
import com.selmerix.data.AccountSession;
import com.selmerix.service.SelmerixService;
import com.selmerix.ui.activity.MainActivity;

/**
 * The launcher. Shows the frame of the main screen with empty tabs while the accounts load; when
 * no account is saved yet, InitLoadTask asks for one, and a failed load offers a retry. Then it
 * hands on to the main screen with the action, data and extras it was started with (shortcuts
 * start it with com.selmerix.action.main0..main2).
 */
public class InitActivity extends BaseTabActivity {

	private static final String[] TABS = { "Dial", "Cvsn", "Contact", "Favorite" };

	private AccountSession session;
	private InitLoadTask loadTask;
	private AlertDialog errorDialog;
	private boolean handedOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, SelmerixService.class));
		setContentView(R.layout.main_tab);
		TabHost tabHost = getTabHost();
		InitTabContentFactory factory = new InitTabContentFactory(this);
		for (int i = 0; i < TABS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(TABS[i])
					.setIndicator(LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null))
					.setContent(factory));
		}

		session = new AccountSession(this);
		if (session.hasAccount) {
			finish();
			return;
		}
		loadTask = new InitLoadTask(this, session);
		loadTask.sendEmptyMessage(0);
	}

	/**
	 * Loading the accounts failed: offers to try again.
	 */
	void showLoadError() {
		errorDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.init_load_error)
				.setPositiveButton(R.string.init_retry, new InitRetryListener(this))
				.setOnCancelListener(new InitCancelListener(this))
				.create();
		errorDialog.show();
	}

	/**
	 * The error dialog was answered or cancelled: loads again.
	 */
	void onErrorDismissed() {
		errorDialog = null;
		loadTask.sendEmptyMessage(0);
	}

	/**
	 * Finishing means the accounts are ready: the main screen opens with this screen's intent.
	 */
	@Override
	public void finish() {
		if (!handedOn) {
			handedOn = true;
			Intent main = new Intent(getIntent());
			main.setClass(this, MainActivity.class);
			startActivity(main);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		if (session != null && session.dialog != null) {
			session.dialog.dismiss();
		}
		super.onDestroy();
	}
}
