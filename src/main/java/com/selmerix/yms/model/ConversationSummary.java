/*
 * Folds one or more cursor rows into a conversation summary. fromCursor takes the id, title and
 * remark from columns 2 to 4. Each update call adds that row's counts and keeps the snippet with
 * the newest date.
 */
package com.selmerix.yms.model;

import android.database.Cursor;

public final class ConversationSummary {
	private long id;
	private int messageCount;
	private int unreadCount;
	private long lastTime;
	private String title;
	private String remark;
	private String lastSnippet;
	
	public ConversationSummary() {
		id = 0;
		messageCount = 0;
		unreadCount = 0;
		lastTime = 0;
		title = "";
		remark = "";
		lastSnippet = "";
	}
	
	public final long getId() {
		return id;
	}
	
	public final int getMessageCount() {
		return messageCount;
	}
	
	/**
	 * Example: a row with 3 messages, state 0 and date 100, then a row with 2 messages, state 1
	 * and date 200, give 5 messages, 3 unread and the second row's snippet. An equal date keeps
	 * the earlier snippet.
	 */
	public final void update(Cursor cursor) {
		int messageCount = cursor.getInt(0);
		long lastDate = cursor.getLong(1);
		int state = cursor.getInt(6);
		int type = cursor.getInt(7);
		String lastMessage = cursor.getString(5);
		
		this.messageCount += messageCount;
		if (state == 0) {
			this.unreadCount += messageCount;
		}
		
		if (lastDate > lastTime) {
			lastTime = lastDate;
			lastSnippet = lastMessage;
		}
	}
	
	public final int getUnreadCount() {
		return unreadCount;
	}
	
	public final long getLastTime() {
		return lastTime;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final String getRemark() {
		return remark;
	}
	
	public static ConversationSummary fromCursor(Cursor cursor) {
		ConversationSummary instance = new ConversationSummary();
		instance.id = cursor.getLong(2);
		instance.title = cursor.getString(3);
		instance.remark = cursor.getString(4);
		instance.update(cursor);
		return instance;
	}
	
	public final String getLastSnippet() {
		return lastSnippet;
	}
}
