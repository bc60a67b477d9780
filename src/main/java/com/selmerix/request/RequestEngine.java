/*
 * Sends account, sync, feedback and update-check requests as XML to a server on a worker thread,
 * and downloads update packages. execute() checks global state, adds a login ticket when needed
 * and sets the endpoint URL, then starts run(). run() hands the HTTP status to handleResult(),
 * through the main-looper ProgressHandler when one exists and directly on the worker thread
 * otherwise. ResponseEngine reads each reply and calls back through RequestEngineListener to store
 * the user id and verify code, start a download or block login. The user id, verify code,
 * login-block and download state are static, so all engines share them.
 */
package com.selmerix.request;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.device.DeviceInfo;
import com.selmerix.sync.SyncManager;
import com.selmerix.ui.InitActivity;
import com.selmerix.ui.SettingActivity;
import com.selmerix.util.AesCipher;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Iks;
import com.selmerix.yms.packet.attr.HttpSender;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Runnable supplies the worker-thread body; the listener methods are how the ResponseEngine
 * created in the constructor reports back.
 */
public final class RequestEngine implements Runnable, RequestEngineListener {

    Context context;
    /**
     * Only one request is tracked at a time: execute() and startUpdateDownload() overwrite it, and
     * run() and handleResult() read it.
     */
    private RequestTask currentRequest;
    private ProgressDialog waitDialog;
    /**
     * Replaced on every execute(); handleResult() reports XML results to it and skips reporting
     * when it is null.
     */
    private ResponseCallback callback;
    /**
     * Set in the constructor only when newThread is true; otherwise getHandler() creates it on
     * first use.
     */
    private Handler handler;
    /**
     * Stays null until an update download finishes with HTTP 200.
     */
    private static File downloadedFile = null;
    /**
     * True from startUpdateDownload() until handleResult() sees the download result; while it is
     * set, execute() refuses requests that would show a wait dialog.
     */
    private static boolean updating = false;
    
    /**
     * Encrypted device string added to every request's info node; it stays null if encryption
     * throws.
     */
    private String cookie;
    /**
     * Format pattern whose single %s receives an endpoint name; it is read from preferences and
     * falls back to BASE_URL.
     */
    private String baseUrl;
    /**
     * Performs the HTTP exchange in run(); cancel() stops it.
     */
    HttpSender syncClient = new HttpSender(this);
    
    @SuppressWarnings("deprecation")
	public RequestEngine(Context paramContext, boolean newThread) {
        this.context = paramContext;
        // Entries are joined in list order, so each field's position in the joined string is fixed
        // by where it is added here.
        ArrayList<String> cookieList = new ArrayList<String>();
        cookieList.add(DeviceInfo.getOsName());
        cookieList.add(context.getString(R.string.version_type));
        cookieList.add(DeviceInfo.getDeviceId(paramContext));
        cookieList.add(DeviceInfo.getSubscriberId(paramContext));
        cookieList.add(DeviceInfo.getModel());
        cookieList.add(DeviceInfo.getMobileCountryCode(paramContext));
        cookieList.add(DeviceInfo.getMobileNetworkCode(paramContext));
        cookieList.add(DeviceInfo.getLocationAreaCode(paramContext));
        cookieList.add(DeviceInfo.getCellId(paramContext));
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add("");
        cookieList.add(DeviceInfo.getBusinessChannel(context));
        cookieList.add(DeviceInfo.getUserChannel(context));
        cookieList.add(DeviceInfo.getSdkVersion());
        cookieList.add(DeviceInfo.getReleaseVersion());

		// The fields are joined with "|", so an OS name "A" followed by a version type "B" starts
		// the string as "A|B|".
		String cookieStr = CommonUtils.joinWithSeparator(cookieList, "|");
		try {
			cookie = AesCipher.encrypt(cookieStr);
		} catch (Exception e) {
			e.toString();
		}
        responseEngine = new ResponseEngine(paramContext);
		// With newThread false no handler exists yet, so run() handles the result on the worker
		// thread unless getHandler() has been called since.
		if (newThread)
			handler = getHandler();
		// uid is static, so building any engine reloads it from preferences and replaces a value
		// set earlier by setUserId().
		uid = AccountPrefs.getString(paramContext, PrefKey.UID, null);
		baseUrl = AccountPrefs.getString(paramContext, PrefKey.ACCOUNT_SERVER_URL, BASE_URL);
    }

    /**
     * Set by blockLogin() when the type-2 update dialog is declined; while it is set, every ticket
     * request first triggers a background auto-login. SyncResultHandler clears it after a
     * successful login.
     */
    private static boolean loginBlocked;
    ResponseEngine responseEngine;    
    static String uid;
    /**
     * Replaced by every reply's "v" value; together with uid it forms the ticket that
     * FLAG_NEED_TIC requests carry.
     */
    static String verifyCode;
	/**
	 * Single slot for the request waiting on an auto-login; a second ticket request issued before
	 * the login finishes replaces it.
	 */
	RequestTask pendingRequest;
	
    
    // start a thread for login/sync
	final void execute(Iks paramXmlResponse, RequestType requestType, int flags, ResponseCallback callback) {
       
        // During an update download, requests that would show a wait dialog get a toast and are
        // dropped; quiet requests still go through.
        if (updating && (flags & RequestTask.FLAG_SHOW_WAITDLG) > 0) {
			Toast.makeText(context, R.string.warning_downloading_update,
					Toast.LENGTH_LONG).show();
			return;
		}
    	// While SyncManager reports a sync in progress, only FLAG_SYNC requests proceed; others
    	// are dropped, with a toast only if they would have shown a wait dialog.
    	if (SyncManager.isRunning()) {
    		if  ((flags & RequestTask.FLAG_SYNC) == 0) {
    			if  ((flags & RequestTask.FLAG_SHOW_WAITDLG) > 0) {
    				Toast.makeText(context, R.string.warning_sync_syncing, Toast.LENGTH_LONG).show();
	    		}
    			return;
    		}
    	}
    	
    	RequestTask request = new RequestTask(paramXmlResponse, requestType, flags);
		if (request.hasFlag(RequestTask.FLAG_NEED_TIC)) {
			// A ticket request with no uid or verify code, or sent while login is blocked, is
			// parked, and an auto-login is sent in its place.
			if (loginBlocked || TextUtils.isEmpty(uid) || TextUtils.isEmpty(verifyCode)) {
				pendingRequest = request;
				// The auto-login shows the wait dialog and errors; when login is blocked it also
				// gets FLAG_BACKGROUND, which makes handleResult() show a type-1 update dialog
				// afterwards.
				int newFlags = RequestTask.FLAG_SHOW_WAITDLG | RequestTask.FLAG_SHOW_ERROR;
				if (loginBlocked)
					newFlags |= RequestTask.FLAG_BACKGROUND;
				paramXmlResponse = buildLoginParams();
				requestType = RequestType.SELMERIX_AUTOLOGIN;
				// SyncResultHandler keeps the caller's callback so the parked request can be
				// replayed with it once login succeeds.
				callback = new SyncResultHandler(this, callback);
				flags = newFlags;
				// log in first
				execute(paramXmlResponse, requestType, flags, callback);
				return;
			}
		}
		
		String url = "";
		// Each type selects an endpoint name for the %s in baseUrl; a pattern ending "/%s" with
		// SELMERIX_SYNC_MAP becomes ".../syncmap".
		switch (request.getType()) {
		case SELMERIX_SYNC_AUTH:
			url = String.format(baseUrl, "syncauth");
			break;
		case SELMERIX_SYNC_DATA:
			url = String.format(baseUrl, "syncdata");
			break;
		case SELMERIX_SYNC_MAP:
			url = String.format(baseUrl, "syncmap");
			break;
		case SELMERIX_REGISTER:
			url = String.format(baseUrl, "reg_selfauth");
			break;
		case SELMERIX_LOGIN:
		case SELMERIX_AUTOLOGIN:
			url = String.format(baseUrl, "login");
			break;
		case SELMERIX_VERIFY:
			url = String.format(baseUrl, "active");
			break;
		case SELMERIX_CHANGEPASS:
			url = String.format(baseUrl, "chpwd");
			break;
		case SELMERIX_CHECKUPDATE:
		case SELMERIX_AUTO_CHECKUPDATE:
			url = String.format(baseUrl, "checkupdate");
			break;
		case SELMERIX_FEEDBACK:
			url = String.format(baseUrl, "feedback");
			break;
		case SELMERIX_BACKUP_SMS:
			url = String.format(baseUrl, "backupsms");
			break;
		// SELMERIX_UPDATE never reaches this switch, because startUpdateDownload() sets the URL
		// and starts the thread itself; the assertion throws for any other type that has no case.
		default:
			Assert.assertTrue(false);
		}
		request.setUrl(url);
        
        Iks localXmlResponse = request.getTree();

        if (localXmlResponse != null) {
            // Every request gets an info node holding the cookie and a "lang" value from
            // DeviceInfo.getRegionOffset.
            int infoNodeId = localXmlResponse.insert(localXmlResponse.root(), "info");
            localXmlResponse.insertNodeAndValue(infoNodeId, "cookie", this.cookie);
            localXmlResponse.insertNodeAndValue(infoNodeId, "lang", DeviceInfo.getRegionOffset(context));
            // Because this is an else-if, a request with both FLAG_NEED_UID and FLAG_NEED_TIC gets
            // only the uid; the TIC branch adds uid and verify only when both are non-empty.
            if (request.hasFlag(RequestTask.FLAG_NEED_UID)) {
            String uid = RequestEngine.uid;
            if (!TextUtils.isEmpty(uid)) 
            	localXmlResponse.insertNodeAndValue(infoNodeId, "uid", uid);
            }
            else if (request.hasFlag(RequestTask.FLAG_NEED_TIC)){
            	String uid = RequestEngine.uid;
            	String verify = getVerifyCode();
            	if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(verify)) {
            		localXmlResponse.insertNodeAndValue(infoNodeId, "uid", uid);
            		localXmlResponse.insertNodeAndValue(infoNodeId, "verify", verify);
            	}
            }
        }
        // The body is serialised before release() is called on the tree, so only the body string
        // carries the payload to the worker thread.
        request.setBody(request.getTree().toString());
        request.getTree().release();
        // A second execute() before the first result arrives replaces both fields, and
        // handleResult() then reports against the newer request.
        currentRequest = request;
        this.callback = callback;
        
        // Set on every call so ResponseEngine's setUserId, setVerifyCode and startUpdateDownload
        // calls reach this engine.
        responseEngine.setListener(this);

		// Cancelling the dialog goes through CancelListener to cancel(), which stops the HTTP
		// client and dismisses the dialog.
		if (currentRequest.hasFlag(RequestTask.FLAG_SHOW_WAITDLG)) {
			Thread thread = Thread.currentThread();
			String msg = "showWaitdlg thread id:" + thread.getId();
			waitDialog = CommonUtils.createProgressDialog(context, "", context.getString(R.string.waiting));
			waitDialog.setCancelable(true);
            waitDialog.setOnCancelListener(new CancelListener(this));
            waitDialog.show();
        }
        
		new Thread(this).start();   
    }
    
	/**
	 * paramInt is the value from syncClient.sendRequest: an HTTP status, or -1, which triggers the
	 * network-error toast below. Requests without a cache file are XML exchanges; requests with
	 * one are file downloads.
	 */
	private void handleResult(int paramInt) {
		RequestTask request = currentRequest;
		RequestType type = currentRequest.getType();
		if (currentRequest.getCacheDir() == null) {
			String msg = "\r\n\r\nRecieve<<<<<<<<<<<<<<<<<<<<<<<<<<<<"
					+ currentRequest.getResponse();
            if (paramInt == HttpURLConnection.HTTP_OK) {
		        Iks localXmlResponse = new Iks();
		        // A zero return from tree() is treated as a successful parse; the callback then
		        // gets ResponseEngine's code, and it gets -1 with no tree when parsing fails.
		        if (localXmlResponse.tree(currentRequest.getResponse()) == 0) {
		        	int code = responseEngine.handleResponse(currentRequest, localXmlResponse);
					// After any reply except a manual update check, a type-2 update shows the
					// update dialog one second later through message 1. The manual check shows its
					// own dialog in parseUpdate.
					if (type != RequestType.SELMERIX_CHECKUPDATE) {
						if (responseEngine.getUpdateType() == 2) {
							getHandler().sendEmptyMessageDelayed(1, 1000);
						}
					}
	                if (this.callback != null)
	                	this.callback.onResponse(code, localXmlResponse, currentRequest.getRetryCount());                
		        }
		        else {
		        	if (this.callback != null)
		        		this.callback.onResponse(-1, null, 0);				        	
		        }
		        // The parsed tree is released after the callback returns, so callbacks must not
		        // keep parsedResponse.
		        localXmlResponse.release();
            }
            else {	
            	// A non-200 status is passed through as the code, with no tree and a retry count
            	// of 0.
            	if (this.callback != null)
            		this.callback.onResponse(paramInt, null, 0);
            }
        }
        else {
        	// A finished download clears the updating flag and removes the progress notification
        	// posted under the same id in startUpdateDownload(), whatever the status.
        	if (type == RequestType.SELMERIX_UPDATE) {
				updating = false;
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2341234);
			}
        	// Only a 200 result records the file for getDownloadedFile() and posts an
        	// auto-cancelling notification that opens SettingActivity with the given action.
        	if (type == RequestType.SELMERIX_UPDATE && paramInt == HttpURLConnection.HTTP_OK) {
        		downloadedFile = currentRequest.getCacheDir();
				Notification notification = new Notification();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				String title = String.format(context.getString(R.string.warning_update_download_done), downloadedFile.getPath());
				notification.icon = R.drawable.notification_icon_download;
				notification.tickerText = title;
				Intent intent = new Intent(context, 
						SettingActivity.class);
				intent.setAction("com.selmerix.action.setting2");

				PendingIntent pendingIntent = PendingIntent
						.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(context, context
						.getString(R.string.app_name), title, pendingIntent);
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(2341245,
						notification);
        	}
        }
		// Status -1 shows the network-error toast through message 0 unless the request has
		// FLAG_SILENCE.
		if (paramInt == -1 && !request.hasFlag(RequestTask.FLAG_SILENCE))
			getHandler().sendEmptyMessage(0);
		// After a type-1 result, the update dialog is scheduled for most request types. Sync,
		// login, the update checks and the download skip it, and auto-login only gets it when sent
		// in the background; a feedback reply with type 1 opens the dialog after one second.
		if (responseEngine.getUpdateType() == 1) {
			boolean timeout = false;
			switch (type) {
			case SELMERIX_AUTOLOGIN:
				if (request.hasFlag(RequestTask.FLAG_BACKGROUND))
					timeout = true;
				break;
			case SELMERIX_SYNC_AUTH:
			case SELMERIX_SYNC_DATA:
			case SELMERIX_LOGIN:
			case SELMERIX_CHECKUPDATE:
			case SELMERIX_AUTO_CHECKUPDATE:
			case SELMERIX_UPDATE:
				break;
			default:
				timeout = true;				
				break;
			}
			if (timeout)			
				getHandler().sendEmptyMessageDelayed(1, 1000);
		}	
	}
    
    public static File getDownloadedFile() {
        return downloadedFile;
    }

	/**
	 * Reads the stored full phone number and password and adds the device id and version type
	 * under a "param" node.
	 */
	private Iks buildLoginParams() {
		String phone = AccountPrefs.getFullPhone(context, null);
		String password = AccountPrefs.getString(context, PrefKey.PASSWROD, null);
		Iks params = new Iks("req");
		int paramNodeId = params.insert(params.root(), "param");
		params.insertNodeAndValue(paramNodeId, "username", phone);
		params.insertNodeAndValue(paramNodeId, "password", password);
		params.insertNodeAndValue(paramNodeId, "imei", DeviceInfo.getDeviceId(context));
		params.insertNodeAndValue(paramNodeId, "version", context.getString(R.string.version_type));
		return params;
	}
	
    /**
     * Creates the main-looper handler on first use; after that, run() also posts its results to
     * it.
     */
    private Handler getHandler() {
    	if (handler == null)
    		handler = new ProgressHandler(this, Looper.getMainLooper());
    	return handler;
    }
    
    /**
     * Exceptions from dismiss() are swallowed, and the field is not cleared, so later calls
     * dismiss the same dialog again.
     */
    final void dismissWaitDialog() {
		try {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Default endpoint pattern used when no server URL is stored; execute() fills %s with the
	 * endpoint name.
	 */
	private static final String BASE_URL = "https://www.service.example/fcgi-bin/%s";


    public final void cancel() {
    	if (syncClient != null)
    		syncClient.cancel();
    	dismissWaitDialog();
    }

	@Override
	public final void setProgress(int paramInt) {
		// May be called off the main thread, so the percent travels in arg1 of message 3 and
		// ProgressHandler updates the notification on the main looper.
		Message msg = getHandler().obtainMessage(3, paramInt, 0); 				
		getHandler().sendMessage(msg);					
	}
    
    //***********************  security ******************************** //
    @Override
	public final void setUserId(String value) {
		// Static, so the id applies to every engine instance.
		uid = value;
	}
      
  
	@Override
	public final void setVerifyCode(String value) {
		verifyCode = value;
	}   

	@Override
	public final String getVerifyCode() {
		// Null is returned as "", so ResponseTimeoutTask can compare it with lastVerifyCode after
		// a reset without a null check.
		return verifyCode == null ? "" : verifyCode;
	}
	
	@Override
	public final void blockLogin() {
		loginBlocked = true;
	}   
    
	//********************************* application interface ********************** //

	public final void login(ResponseCallback callback) {
		// Login shows the wait dialog and server errors but no success toast.
		int flags = RequestTask.FLAG_SHOW_ERROR | RequestTask.FLAG_SHOW_WAITDLG;
		execute(buildLoginParams(), RequestType.SELMERIX_LOGIN, flags, callback);
	}
    
    public final void autoLogin(ResponseCallback callback) {
    	// Sends the same SELMERIX_LOGIN request as login(), only without the wait dialog.
    	int flags = RequestTask.FLAG_SHOW_ERROR;
		execute(buildLoginParams(), RequestType.SELMERIX_LOGIN, flags, callback);
    }
	
	/**
	 * paramType is used directly as the request flags, and no callback is set. The body carries
	 * the version type and a "link" node whose version attribute is the stored link version, 0 by
	 * default.
	 */
	public final void sendRequest(RequestType requestType, int paramType) {
		Iks params = new Iks("req");
		int paramNodeId = params.insert(params.root(), "param");
		params.insertNodeAndValue(paramNodeId, "version", context.getString(R.string.version_type));
		int linkNodeId = params.insert(paramNodeId, "link");
		int linkVersion = AccountPrefs.getInt(context, PrefKey.RECOMMEND_LINK_VERSION, 0);
		params.insertAttrib(linkNodeId, "version", linkVersion);
		execute(params, requestType, paramType, null);
	}
	
	public final void verify(String paramString, ResponseCallback callback) {
		// The verification code the user entered goes in the "code" node next to the stored phone
		// number.
		int flags = RequestTask.FLAG_SHOW_ERROR | RequestTask.FLAG_SHOW_WAITDLG;        
        String phone = AccountPrefs.getFullPhone(context, null);
        Iks params = new Iks("req");
        int paramNodeId = params.insert(params.root(), "param");
        params.insertNodeAndValue(paramNodeId, "username", phone);
        params.insertNodeAndValue(paramNodeId, "code", paramString);
        execute(params, RequestType.SELMERIX_VERIFY, flags, callback);
	}
	
	public final void register(ResponseCallback callback) {
		// Registration sends the stored phone and password and needs no ticket; on both success
		// and failure ResponseEngine saves any SMS number in the reply.
		int flags = RequestTask.FLAG_SHOW_ERROR | RequestTask.FLAG_SHOW_WAITDLG;        
        String phone = AccountPrefs.getFullPhone(context, null);
        String password = AccountPrefs.getString(context, PrefKey.PASSWROD, null);
        Iks params = new Iks("req");
        int paramNodeId = params.insert(params.root(), "param");
        params.insertNodeAndValue(paramNodeId, "username", phone);
        params.insertNodeAndValue(paramNodeId, "password", password);
        execute(params, RequestType.SELMERIX_REGISTER, flags, callback);
	}
	
	public final void changePassword(String newPwd, ResponseCallback callback) {
		// FLAG_NEED_TIC can make this start an auto-login first; the old password comes from
		// preferences, which this method does not update.
		int flags = RequestTask.FLAG_SHOW_ERROR | RequestTask.FLAG_NEED_TIC |
			RequestTask.FLAG_SHOW_SUCCESS | RequestTask.FLAG_SHOW_WAITDLG;        
        String password = AccountPrefs.getString(context, PrefKey.PASSWROD, null);
        Iks params = new Iks("req");
        int paramNodeId = params.insert(params.root(), "param");
        params.insertNodeAndValue(paramNodeId, "oripwd", password);
        params.insertNodeAndValue(paramNodeId, "newpwd", newPwd);
        execute(params, RequestType.SELMERIX_CHANGEPASS, flags, callback);
	}
	
	public final void checkUpdate() {
		// Only FLAG_SHOW_WAITDLG is set, so server errors are not toasted, but parseUpdate still
		// shows the result because the type is SELMERIX_CHECKUPDATE.
		sendRequest(RequestType.SELMERIX_CHECKUPDATE, RequestTask.FLAG_SHOW_WAITDLG);
	}
	
    @SuppressWarnings("deprecation")
	@Override
	public final void startUpdateDownload(String url) {
		Toast.makeText(context, R.string.update_download, Toast.LENGTH_LONG)
				.show();
		// From here until handleResult() sees the download result, execute() refuses requests that
		// show a wait dialog.
		updating = true;
		int flags = RequestTask.FLAG_SHOW_WAITDLG;
		RequestTask task = new RequestTask(null, RequestType.SELMERIX_UPDATE,
				flags);
		task.setUrl(url);
		// The file name is the text after the last '/', so "a/b/c.apk" gives "c.apk"; a URL with
		// no '/' keeps "update.apk".
		String fileName = "update.apk";
		int len = url.toString().lastIndexOf("/");
		if (len >= 0) {
			fileName = url.substring(len + 1);
		}
		task.setCacheDir("/sdcard/appupdate/" + fileName);
		// The callback is left unchanged, but the cache-file branch of handleResult() never calls
		// it.
		currentRequest = task;
		
		// The notification cannot be cleared by the user; ProgressHandler message 3 updates its
		// bar and percent text under the same id.
		updateNotification = new Notification();
		updateNotification.icon = R.drawable.notification_icon_download;
		updateNotification.flags = Notification.FLAG_NO_CLEAR;
		updateNotification.contentView = new RemoteViews(context
				.getPackageName(), R.layout.notification_progress);
		updateNotification.contentView.setTextViewText(R.id.ProgeressTitle,
				context.getString(R.string.app_name)
						+ context.getString(R.string.wait_downloading_progress));
		updateNotification.contentView.setTextViewText(R.id.ProgeressText, "0%");
		updateNotification.contentView.setProgressBar(R.id.ProgeressBar, 100,
				0, false);
		updateNotification.contentView.setImageViewResource(
				R.id.ProgeressImage, R.drawable.notification_icon_download);
		Intent intent = new Intent(context, InitActivity.class);
		updateNotification.contentIntent = PendingIntent.getActivity(context,
				0, intent, PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(2341234,
				updateNotification);

		// The download runs through the same run() body as execute(), using currentRequest as set
		// above.
		Thread thread = new Thread(this);
		thread.start();

	}
    

    
    public final void syncMap(Iks paramXmlResponse, ResponseCallback callback) {
		// FLAG_SYNC lets this through while SyncManager is running, and FLAG_NEED_TIC may put an
		// auto-login in front of it.
		int flags = RequestTask.FLAG_SYNC | RequestTask.FLAG_NEED_TIC;        
    	execute(paramXmlResponse, RequestType.SELMERIX_SYNC_MAP, flags, callback);
	}
	
	public final void syncData(Iks paramXmlResponse, ResponseCallback callback) {
		int flags = RequestTask.FLAG_SYNC | RequestTask.FLAG_NEED_TIC;        
		execute(paramXmlResponse, RequestType.SELMERIX_SYNC_DATA, flags, callback);
	}

	public final void syncAuth(Iks paramXmlResponse, boolean quiet, ResponseCallback callback) {
		// Sync auth carries no ticket; quiet leaves out FLAG_SHOW_ERROR, though ResponseEngine
		// never toasts sync-auth failures in any case.
		int flags = RequestTask.FLAG_SYNC;        
		if (!quiet)
			flags |= RequestTask.FLAG_SHOW_ERROR;
		execute(paramXmlResponse, RequestType.SELMERIX_SYNC_AUTH, flags, callback);
	}
	
	public final void submitFeedback(String contact, String content) {
		// The uid is attached when it is known, and the result appears only as toasts, because no
		// callback is passed.
		int flags = RequestTask.FLAG_NEED_UID | RequestTask.FLAG_SHOW_ERROR |
			RequestTask.FLAG_SHOW_SUCCESS | RequestTask.FLAG_SHOW_WAITDLG;
		Iks params = new Iks("req");
		int paramNodeId = params.insert(params.root(), "param");
		params.insertNodeAndValue(paramNodeId, "text", content);	
		params.insertNodeAndValue(paramNodeId, "contact", contact);	
        execute(params, RequestType.SELMERIX_FEEDBACK, flags, null);
	}

	public final void submitFeedbackRetry(String contact, String content) {
		// Only FLAG_NEED_UID is set, so the retry shows no dialog and no toasts.
		int flags = RequestTask.FLAG_NEED_UID;
		Iks params = new Iks("req");
		int paramNodeId = params.insert(params.root(), "param");
		params.insertNodeAndValue(paramNodeId, "text", content);	
		params.insertNodeAndValue(paramNodeId, "contact", contact);	
        execute(params, RequestType.SELMERIX_FEEDBACK, flags, null);
	}	
	
	/**
	 * Null until startUpdateDownload() builds it; ProgressHandler ignores progress messages until
	 * then.
	 */
	Notification updateNotification;

	
	@Override
	public final void run() {
		Thread thread = Thread.currentThread();
		String msg = "RequestEngine run thread id:" + thread.getId();
		// Blocks this worker thread until the exchange or download ends.
		int paramInt = syncClient.sendRequest(currentRequest);
		if (handler != null)
		{
			// The status is boxed into msg.obj, and ProgressHandler unboxes it for handleResult().
			Message msg1 = handler.obtainMessage(2, paramInt);
	         handler.sendMessage(msg1);				
		}
		else
			handleResult(paramInt);
	}

	/**
	 * Runs the request that waited for the automatic login once the login succeeded; otherwise
	 * the caller's callback gets the login result.
	 */
	static final class SyncResultHandler implements ResponseCallback {
		private final RequestEngine engine;
		private final ResponseCallback callback;

		SyncResultHandler(RequestEngine engine, ResponseCallback callback) {
			this.engine = engine;
			this.callback = callback;
		}

		@Override
		public void onResponse(int responseCode, Iks parsedResponse, int retryCount) {
			// The slot is emptied before anything else, so each login result uses up the parked
			// request whether it succeeded or not.
			RequestTask pending = engine.pendingRequest;
			engine.pendingRequest = null;
			if (responseCode == 0 && pending != null) {
				// The sign-in went through, so no forced update holds it back any more.
				loginBlocked = false;
				// The replay uses the caller's unwrapped callback, so the parked request's result
				// goes straight to the caller.
				engine.execute(pending.getTree(), pending.getType(), pending.getFlags(), callback);
			} else if (callback != null) {
				// A failed login, or one with nothing parked, reports the login result to the
				// caller; nothing is reported when the caller passed no callback.
				callback.onResponse(responseCode, parsedResponse, retryCount);
			}
		}
	}

	/**
	 * Attached to the wait dialog in execute(); cancelling the dialog cancels the HTTP client and
	 * dismisses the dialog.
	 */
	static final class CancelListener implements DialogInterface.OnCancelListener {
		private final RequestEngine engine;

		CancelListener(RequestEngine engine) {
			this.engine = engine;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			engine.cancel();
		}
	}

	/**
	 * 0 network error, 1 update dialog, 2 request finished (obj = HTTP result), 3 download
	 * progress (arg1 = percent).
	 */
	static final class ProgressHandler extends Handler {
		private final RequestEngine engine;

		ProgressHandler(RequestEngine engine, Looper looper) {
			super(looper);
			this.engine = engine;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(engine.context, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 1:
				engine.responseEngine.showUpdateDialog();
				break;
			case 2:
				engine.dismissWaitDialog();
				// The dialog is dismissed before the result is handled, so it closes even if
				// handleResult() throws.
				engine.handleResult(((Integer) msg.obj).intValue());
				break;
			case 3:
				if (engine.updateNotification != null) {
					// arg1 holds the percent from setProgress(), shown both on the bar and as text
					// such as "42%".
					engine.updateNotification.contentView.setProgressBar(R.id.ProgeressBar, 100, msg.arg1, false);
					engine.updateNotification.contentView.setTextViewText(R.id.ProgeressText, msg.arg1 + "%");
					NotificationManager notificationManager = (NotificationManager) engine.context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(2341234, engine.updateNotification);
				}
				break;
			default:
				break;
			}
		}
	}
}
