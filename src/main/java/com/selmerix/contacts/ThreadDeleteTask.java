/*
 * Deletes the SMS and MMS rows of the given threads while holding the store's conversations lock,
 * keeping locked rows when includeLocked is false. Before deleting, it passes the ids and the flag
 * to the YmsClient instance if one exists. Afterwards it resets AddressCache and calls
 * sendIfActive, which can see whether both deletes ran.
 */
package com.selmerix.contacts;

import android.content.ContentResolver;
import android.os.Handler;

import com.selmerix.data.AddressCache;
import com.selmerix.data.MmsMessage;
import com.selmerix.data.SmsMessage;
import com.selmerix.util.CommonUtils;
import com.selmerix.yms.YmsClient;

final class ThreadDeleteTask extends DelayedMessageTask {
	private MessageStore owner;
	private long[] threadIds = null;
	private boolean includeLocked = true;
	
	public ThreadDeleteTask(MessageStore owner, Handler handler, long[] threadIds, boolean includeLocked) {
		super(handler, 5);
		this.owner = owner;
		this.threadIds = threadIds;
		this.includeLocked = includeLocked;
	}

	@Override
	public void run() {
		YmsClient c = YmsClient.getInstance();
		if (c != null) {
			c.setBlockedIds(threadIds, includeLocked);
		}
		synchronized (owner.conversationsLock) {
			try {
				String where = "thread_id in (" + CommonUtils.joinLongs(threadIds, ',') + ") ";
				if (!includeLocked) {
					where += " and locked=0";
				}
				ContentResolver resolver = owner.context.getContentResolver();
				resolver.delete(SmsMessage.SMS_URI, where, null);
				resolver.delete(MmsMessage.MMS_URI, where, null);
				// Set only after both deletes; a throw from either, even after the SMS rows are
				// gone, leaves it false.
				active = true;
			} catch (Exception e) {
				active = false;
				e.getMessage();
			}
		}
		AddressCache.reset(owner.context);
		sendIfActive();
	}
	
}
