/*
 * Interprets parsed server replies for RequestEngine. handleResponse checks the root and info
 * node, stores the verify code, and on success the user id and SMS number, then passes update
 * details to parseUpdate and shows toasts according to the request flags. parseUpdate records the
 * update type, URL and message and chooses between a dialog, a toast and a notification. Each
 * handled reply replaces the pending ResponseTimeoutTask on a timer shared by all instances,
 * scheduled 30 minutes ahead.
 */
package com.selmerix.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.selmerix.R;
import com.selmerix.contacts.NotificationHelper;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.ContactRecord;
import com.selmerix.data.PrefKey;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Iks;

import java.util.Timer;
import java.util.TimerTask;

public final class ResponseEngine {
	/**
	 * Static, so UpdateDialogCallback reads it and ResponseTimeoutTask clears it across instances.
	 */
	static String updateUrl;

	/**
	 * Set from the reply's update node. Type 2 makes parseUpdate return true and handleResponse
	 * return -2, and declining it blocks login; 0 means no update is offered.
	 */
	int updateType;
	RequestEngineListener listener;
	Context context;
	// request task timer, 30 mins
	private TimerTask timeoutTask;
	private String updateMessage;
    
	/**
	 * Verify code seen by the previous timeout run; the session is cleared when two runs in a row
	 * see the same value.
	 */
	String lastVerifyCode;
	/**
	 * Created by the first engine built with a context and shared by all; the no-argument
	 * constructor does not create it.
	 */
	private static Timer timer;
    
    public ResponseEngine(){
    	
    }
    
	public ResponseEngine(Context paramContext) {
		lastVerifyCode = "";
		this.context = paramContext;
		if (timer == null)
			timer = new Timer("ResponseEngine timer");
	}
	
	/**
	 * Only a non-empty number is stored, so a reply without one keeps the previously saved number.
	 */
	private void saveSmsPhone(Iks xmlResponse, int parentNodeId) {
		String sms = xmlResponse.findCdata(parentNodeId, "number");
		if (!TextUtils.isEmpty(sms))
			AccountPrefs.putString(context, PrefKey.SMS_PHONE, sms);
	}

	private boolean parseUpdate(Iks xmlResponse, int parentNodeId, boolean showMsg) {
		// Contact results are parsed on every call, even when the reply has no update node.
		ContactRecord.parseResult(context, xmlResponse, parentNodeId);
		int updateNodeId = xmlResponse.find(parentNodeId, "update");
		if (updateNodeId == 0) {
			return false;
		}
		
		updateType = xmlResponse.findCdataInt(updateNodeId, "type");
		// Nothing happens for type 0 unless showMsg is set. A type-1 update whose URL is already
		// known, during an automatic check, is reset to 0, so it is not offered again.
		if (updateType != 0 || showMsg) {
			if (showMsg || updateType != 1 || TextUtils.isEmpty(updateUrl)) {
				updateUrl = xmlResponse.findCdata(updateNodeId, "url");
				String desc = xmlResponse.findCdata(updateNodeId, "desc");
				String time = xmlResponse.findCdata(updateNodeId, "time");
				String version = xmlResponse.findCdata(updateNodeId, "version");
				// Type 0 keeps the bare description; other types format version, time and
				// description into the update_content string.
				if (updateType == 0)
					updateMessage = desc;
				else 
					updateMessage = String.format(context.getString(R.string.update_content),
						version, time, desc);
				// A manual check with an update shows the dialog, a manual check without one
				// toasts the description, and an automatic check with an update posts a
				// notification.
				if (showMsg && updateType != 0) {
					showUpdateDialog();
				}
				else {
					if (showMsg && updateType == 0)
					{
						Toast.makeText(context, updateMessage, Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!showMsg && updateType != 0) {
							NotificationHelper.showNotification(context, 2847, R.string.auto_update_nofify, "com.selmerix.action.setting0");
						}						
					}
				}
				if (updateType == 2)
					return true;
			}
			else {
				// an optional update is already known
				updateType = 0;
			}
		}		
		return false;
	}
	
    public final int getUpdateType() {
    	return this.updateType;
    }
	



	/**
	 * Returns -1 when the root is not "result" or there is no info node; otherwise it returns the
	 * server code, or -2 after a successful reply that parseUpdate reports as type 2.
	 */
	final int handleResponse(RequestTask paramSendTask, Iks paramXmlResponse) {
		String strResult = paramXmlResponse.name(paramXmlResponse.root());
		int infoId;
		if (!strResult.equals("result"))
			return -1;
		// handle timeout use timer
		if (timeoutTask != null)
			timeoutTask.cancel();
		// purge() removes the cancelled task from the queue before the new one, due in 30 × 60 ×
		// 1000 = 1,800,000 ms, is scheduled.
		timer.purge();
		timeoutTask = new ResponseTimeoutTask(this);
		timer.schedule(timeoutTask, 30 * 60 * 1000);
		// verify
		infoId = paramXmlResponse.find(paramXmlResponse.root(), "info");
		if (infoId != 0) {
			Integer code = paramXmlResponse.findCdataInt(infoId, "code");
			String desc = paramXmlResponse.findCdata(infoId, "desc");
			// The verify code is replaced on every reply with an info node, successful or not.
			listener.setVerifyCode(paramXmlResponse.findCdata(infoId, "v"));
			if (code.intValue() == 0) {
				switch (paramSendTask.getType()) {
				case SELMERIX_SYNC_AUTH:
				case SELMERIX_LOGIN:
				case SELMERIX_AUTOLOGIN:
					// No break follows, so successful sync-auth and login replies fall through to
					// parseUpdate with showMsg false, as feedback replies do.
					String uid = paramXmlResponse.findCdata(paramXmlResponse.resultData(), "userid");
					listener.setUserId(uid);
					AccountPrefs.putString(context, PrefKey.UID, uid);
					saveSmsPhone(paramXmlResponse, paramXmlResponse.resultData());
				case SELMERIX_FEEDBACK:
					if (parseUpdate(paramXmlResponse, paramXmlResponse.resultData(), false))
						code = -2;
					break;
				case SELMERIX_CHECKUPDATE:
					if (parseUpdate(paramXmlResponse, paramXmlResponse.resultData(), true))
						code = -2;
					break;
				case SELMERIX_AUTO_CHECKUPDATE:
					if (parseUpdate(paramXmlResponse, paramXmlResponse.resultData(), false))
						code = -2;
					break;
				case SELMERIX_REGISTER:
					saveSmsPhone(paramXmlResponse, paramXmlResponse.resultData());
					break;
				default:
					break;
				}
				if (paramSendTask.hasFlag(RequestTask.FLAG_SHOW_SUCCESS))
					Toast.makeText(context, desc, Toast.LENGTH_LONG).show();
				return code;
			}
			else {
				switch (paramSendTask.getType()) {
				// Sync-auth failures return here, before the error toast, so they are never
				// toasted.
				case SELMERIX_SYNC_AUTH:
					saveSmsPhone(paramXmlResponse, paramXmlResponse.resultData());
					return code;
				case SELMERIX_REGISTER:
				case SELMERIX_LOGIN:
				case SELMERIX_AUTOLOGIN:
					saveSmsPhone(paramXmlResponse, paramXmlResponse.resultData());
					break;
				default:
					break;
				}
				// Codes 20005 and 20000 are never toasted, even with FLAG_SHOW_ERROR.
				if (paramSendTask.hasFlag(RequestTask.FLAG_SHOW_ERROR) && (code != 20005 && code != 20000))
					Toast.makeText(context, desc, Toast.LENGTH_LONG).show();
				return code;
			}    		
		}
		else {
			return -1;
		}
	}

	public final void setListener(RequestEngineListener listener2) {
		this.listener = listener2;
	}
	
	/**
	 * A nonzero type opens a confirm dialog answered through UpdateDialogCallback; type 0 only
	 * toasts the stored message.
	 */
	public final void showUpdateDialog() {
		if (updateType != 0)
			CommonUtils.showConfirmDialog(context,
					updateMessage,
					context.getString(updateType == 0 ? R.string.update_title
							: R.string.update_version_title),
					new UpdateDialogCallback(this));
		else
			Toast.makeText(context, updateMessage, Toast.LENGTH_LONG).show();
	}
}
