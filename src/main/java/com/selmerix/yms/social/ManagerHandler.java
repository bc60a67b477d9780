/*
 * Runs ConversationManager.flushPendingAcks on the given looper whenever message 1020 arrives;
 * every other message code is ignored.
 */
package com.selmerix.yms.social;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 定时任务处理
 */
final class ManagerHandler extends Handler {
	private ConversationManager owner;

	ManagerHandler(ConversationManager mgr, Looper looper) {
		super(looper);
		owner = mgr;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1020:
			ConversationManager.flushPendingAcks(owner);
			break;
		default:
			break;
		}
	}
}
