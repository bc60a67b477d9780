/*
 * Leaves the popup for a messaging screen and then posts message 0 after 10 ms, which makes the
 * popup handler finish the popup. Without hasFav, or when every queued message shares this item's
 * thread, it opens that thread; with hasFav and mixed threads it opens the unread list instead.
 */
package com.selmerix.ui.activity;

import android.content.Intent;
import android.view.View;

import com.selmerix.ui.UnreadActivity;
import com.selmerix.util.AppUtils;

final class UnreadClickListener implements View.OnClickListener {
	private SmsPopupActivity popup;
	private boolean hasFav;
	private PopupMessage item;
	UnreadClickListener(SmsPopupActivity popup, boolean hasFav, PopupMessage item) {
		this.popup = popup;
		this.hasFav = hasFav;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		if (hasFav) {
			// Starts true, so an empty message list counts as one thread and opens this item's
			// thread.
			boolean same = true;
			// Compares each message against this item's thread.
			for (int i = 0; i < popup.messages.size(); i++) {
				PopupMessage item2 = (PopupMessage) popup.messages.get(i);
				if (item2.threadId != item.threadId) {
					same = false;
					break;
				}
			}
			if (same) {
				// A thread id of 0 or less opens nothing and leaves the popup open.
				if (item.threadId > 0) {
					AppUtils.openMessage(
							popup, 
							item.threadId);
					popup.handler.sendEmptyMessageDelayed(0, 10);
				}
			} else {
				// The unread list is opened without a thread check, so this branch always closes
				// the popup.
				popup.startActivity(new Intent(popup, UnreadActivity.class));
				popup.handler.sendEmptyMessageDelayed(0, 10);
			}
		} else {
			// 跳转到联系人对话
			if (item.threadId > 0) {
				AppUtils.openMessage(
						popup, 
						item.threadId);
				popup.handler.sendEmptyMessageDelayed(0, 10);
			}
		}
	}
}
