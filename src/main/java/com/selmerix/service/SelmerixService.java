/*
 * Runs the app's background service around the phone and contact data. In onCreate it loads shared
 * data and registers observers on contacts, groups and the call log, an outgoing-call receiver and
 * a call-state listener. The observers raise change flags on the shared repository, while the
 * receiver and listener share lastPhoneNumber and outgoingCall to decide when showPopup and
 * dismissPopup run. onDestroy undoes each registration and releases the two stores taken in
 * onCreate, so the two methods must stay paired. Binding returns a plain binder.
 */
package com.selmerix.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selmerix.appwidget.ContactAppWidget;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoginManager;
import com.selmerix.contacts.MessageStore;
import com.selmerix.contacts.NotificationHelper;
import com.selmerix.mms.AppInitializer;
import com.selmerix.mms.DatabaseInitializer;
import com.selmerix.mms.MessageDeleter;
import com.selmerix.mms.PreferenceInitializer;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.PhoneLocator;
import com.selmerix.util.Emoticons;
import com.selmerix.view.TipWindow;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.social.LoginHelper;

public class SelmerixService extends Service {
	private MessageStore dataStore = null;
	private MessageDeleter callerCache=null;
	private Handler handler = new Handler();
	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the service,
	 * so the two observers that share it get their callbacks on that thread.
	 */
	private ContactObserver contactObserver = new ContactObserver(this,handler);
	private CallLogObserver callLogObserver = new CallLogObserver(this,handler); 
	private GroupObserver groupObserver = new GroupObserver(this,new Handler());
	private PhoneListener phoneListener = new PhoneListener(this);
	private OutgoingCallReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);

	/**
	 * Assigned first in onCreate, before any observer or listener is registered, so their
	 * callbacks find it already set.
	 */
	ContactRepository syncManager;
	/**
	 * The receiver sets this and lastPhoneNumber for dialed calls, and the listener clears it when
	 * a call rings.
	 */
	boolean outgoingCall;
	String lastPhoneNumber;
	private TipWindow callerPopup = null;

	/**
	 * Dropping the window makes the next showPopup build a new one; with no popup showing this
	 * does nothing.
	 */
	public final void dismissPopup() {
		if (callerPopup != null) {
			callerPopup.hide();
			callerPopup = null;
		}
	}

	// Shows the location of the given number; a positive duration hides it again after that time.
	public final void showPopup(String number, long duration) {
		// With a nonzero location mode, numbers of a contact get no popup.
		if (PhoneLocator.readLocationMode(this) != 0
				&& syncManager.findContactId(number).longValue() > 0)
			return;
		// No popup appears when the number has no known location; null and empty are both treated
		// as unknown.
		String location = PhoneLocator.lookupNumberLocation(this, number);
		if (location == null || location.length() == 0)
			return;

		// One window is reused while it exists, so a later call only replaces its message.
		if (callerPopup == null) 
		callerPopup = new TipWindow(this,"");
		callerPopup.setMessage(location);
			// Example: the listener passes -1 when ringing, which shows the popup until it is
			// dismissed, and 5000 for dialed calls, which shows it for that duration.
			if (duration > 0) {
				callerPopup.showFor(duration);
			} else {
				callerPopup.show();
			}
	}

	@Override
	public void onCreate() {
		// The contacts and call-log flags start cleared before the observers that set them are
		// registered.
		syncManager = ContactRepository.getInstance(this);
		syncManager.setContactsChanged(false);
		syncManager.setCallLogChanged(false);
		AppDataLoader.init(this);

		DatabaseInitializer.init(this);

		AppInitializer.init(this);
		PreferenceInitializer.init(this);

		// The true argument also reports changes to URIs beneath each given one.
		getContentResolver().registerContentObserver(
				ContactsContract.Data.CONTENT_URI, true, contactObserver);
		getContentResolver().registerContentObserver(
				ContactsContract.Groups.CONTENT_URI, true, groupObserver);
		getContentResolver().registerContentObserver(
				CallLog.CONTENT_URI, true,
				callLogObserver);

		IntentFilter rf = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		rf.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(outgoingCallReceiver, rf, RECEIVER_EXPORTED);

		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		ContactAppWidget.registerListener(this);
		
		NotificationHelper.start(this);

		dataStore = MessageStore.getInstance(this);

		callerCache = MessageDeleter.getInstance(this);
		Emoticons.initialize(this);
		// With auto-login on and a verified account, YMS signs in as the app starts.
		if (LoginManager.isVerified(this) && LoginHelper.isAutoLoginEnabled(this))
			new Thread(() -> YmsClient.init(this, null)).start();
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				phoneListener, 0);
		// Each registration made in onCreate is undone here, and the popup is hidden so no window
		// outlives the service.
		unregisterReceiver(outgoingCallReceiver);
		getContentResolver().unregisterContentObserver(contactObserver);
		getContentResolver().unregisterContentObserver(groupObserver);
		getContentResolver().unregisterContentObserver(callLogObserver);
		dismissPopup();

		// Both stores were obtained in onCreate; after releasing them the service drops its
		// references.
		dataStore.destroy();
		dataStore = null;
		
		callerCache.release();
		callerCache = null;

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The same binder instance is returned for every bind.
		return binder;
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed; the intent and
		// flags are not inspected.
		return START_STICKY;
	}
}
