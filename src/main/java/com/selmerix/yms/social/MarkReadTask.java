/*
 * Sets read to 1 on one group's messages of type 1 or above 7 for the current account, reloading
 * the group list when any row changed; failures are logged.
 */
package com.selmerix.yms.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.selmerix.yms.provider.GroupMessageTable;

/**
 * 设置所有消息为已读
 */
final class MarkReadTask implements Runnable {
	private ConversationManager owner;
	private int groupId;

	MarkReadTask(ConversationManager owner, int gid) {
		this.owner = owner;
		groupId = gid;
	}

	@Override
	public final void run() {
		try {
			ContentResolver cr = owner.context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("read", 1);
			// Types 2 through 7 are left untouched by this filter.
			int count = cr.update(GroupMessageTable.CONTENT_URI, values,
					"group_id='" + groupId + "' and ("
							+ "type=1 or "
							+ "type>7) and "
							+ LoginHelper.getAccountClause(), null);
			if (count > 0) {
				owner.yms.getContactStore().reloadGroups();
			}
		} catch (Exception e) {
			Log.e("MarkReadTask", "mark group messages read failed", e);
		}
	}

}
