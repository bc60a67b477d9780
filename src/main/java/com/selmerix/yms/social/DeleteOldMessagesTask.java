/*
 * Deletes one group's messages older than 24 hours for the current account and reloads the group
 * list if any row was removed; exceptions are swallowed.
 */
package com.selmerix.yms.social;

import android.content.ContentResolver;

import com.selmerix.yms.provider.GroupMessageTable;

/**
 * 删除24小时前消息
 */
final class DeleteOldMessagesTask implements Runnable {
	private ConversationManager owner;
	private int groupId;

	DeleteOldMessagesTask(ConversationManager owner, int gid) {
		this.owner = owner;
		groupId = gid;
	}

	@Override
	public final void run() {
		// 24 * 60 * 60 * 1000 is 86,400,000 ms, so the cutoff is exactly one day before now.
		long ts = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
		try {
			ContentResolver cr = owner.context.getContentResolver();
			int count = cr.delete(GroupMessageTable.CONTENT_URI,
					"group_id='" + groupId + "' and "
							+ "date<" + ts + " and "
							+ LoginHelper.getAccountClause(), null);
			if (count > 0) {
				owner.yms.getContactStore().reloadGroups();
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
