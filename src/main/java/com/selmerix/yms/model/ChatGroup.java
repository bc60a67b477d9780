/*
 * Models a chat group as one row of the group table for the logged-in account. A group is built
 * from a cursor in PROJECTION order or from Iks attributes, and is written back through save,
 * updateSnippet or batched ContentProviderOperations. Membership is a flat colon-joined string of
 * uid and phone pairs in memberList. addMember and removeMember edit that string,
 * addUpdateOperation derives memberCount from it, and resolveMembers turns it into ContactInfo
 * objects that stay cached until releaseMembers.
 */
package com.selmerix.yms.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selmerix.data.BaseMessage;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Iks;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.provider.GroupMessageTable;
import com.selmerix.yms.provider.YmsGroupTable;
import com.selmerix.yms.social.LoginHelper;
import com.selmerix.yms.social.SocialManager;

import java.util.ArrayList;

public final class ChatGroup implements Comparable {
	/**
	 * fromCursor reads columns by index 0 to 7, so any query feeding it must use this array as its
	 * projection.
	 */
	public static final String[] PROJECTION = {
		"gid",
		"name",
		"member_count",
		"state",
		"last_date",
		"snippet",
		"member_mod_time",
		"member_list"
	};
	
	private int groupId;
	private String name;
	private int state;
	private long lastDate;
	private String snippet;
	private int memberCount;
	private int version;
	private long memberModTime;
	private String memberList;
	/**
	 * Guarded by locking on the list itself; after copyFrom, two groups can hold the same list.
	 */
	private ArrayList pendingMembers;
	private ArrayList members;
	
	public ChatGroup() {
		groupId = 0;
		name = "";
		state = 0;
		lastDate = 0;
		snippet = "";
		memberCount = 0;
		version = 0;
		memberModTime = 0;
		memberList = "";
		pendingMembers = new ArrayList(1);
		members = null;
	}
	
	/**
	 * Starts from the no-argument defaults and then overrides id, name, state and count; lastDate,
	 * snippet and memberList stay empty.
	 */
	public ChatGroup(int id, String groupName, int groupState, int memberCount) {
		groupId = 0;
		name = "";
		state = 0;
		lastDate = 0;
		snippet = "";
		this.memberCount = 0;
		version = 0;
		memberModTime = 0;
		memberList = "";
		pendingMembers = new ArrayList(1);
		members = null;
		groupId = id;
		name = groupName;
		state = groupState;
		this.memberCount = memberCount;
	}
	
	public static ChatGroup fromCursor(Cursor cursor) {
		ChatGroup instance = new ChatGroup();
		instance.groupId = cursor.getInt(0);
		instance.name = cursor.getString(1);
		instance.memberCount = cursor.getInt(2);
		instance.state = cursor.getInt(3);
		instance.lastDate = cursor.getLong(4);
		instance.snippet = cursor.getString(5);
		instance.memberModTime = cursor.getLong(6);
		instance.memberList = cursor.getString(7);
		return instance;
	}
	
	/**
	 * Reads attributes g, n, s and c of the given node, with defaults of 0 or empty, so the date,
	 * snippet and member list stay empty.
	 */
	public static ChatGroup fromIks(Iks iks, int id) {
		ChatGroup instance = new ChatGroup();
		instance.groupId = iks.findAttribInt(id, "g", 0);
		instance.name = iks.findAttrib(id, "n", "");
		instance.state = iks.findAttribInt(id, "s", 0);
		instance.memberCount = iks.findAttribInt(id, "c", 0);
		return instance;
	}
	
	/**
	 * Deletes the group row and then its messages, each limited to the current account. Returns
	 * false if either delete throws; if only the second one fails, the group row is already gone.
	 */
	public static boolean deleteGroup(Context context, int groupId) {
		boolean deleted = true;
		
		try {
			ContentResolver resolver = context.getContentResolver();
			String selection = "gid=" 
						+ groupId + " and " 
						+ LoginHelper.getAccountClause();
			
			String groupSelection = "group_id=" 
					+ groupId + " and " 
					+ LoginHelper.getAccountClause();
			
			resolver.delete(YmsGroupTable.CONTENT_URI, selection, null);
			resolver.delete(GroupMessageTable.CONTENT_URI, groupSelection, null);
		} catch (Exception e) {
			deleted = false;
			e.getMessage();
		}
		
		return deleted;
	}
	
	private ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put("gid", Integer.valueOf(groupId));
		values.put("name", name);
		values.put("member_count", Integer.valueOf(memberCount));
		values.put("state", Integer.valueOf(state));
		values.put("last_date", Long.valueOf(lastDate));
		values.put("snippet", snippet);
		values.put("member_mod_time", Long.valueOf(memberModTime));
		values.put("member_list", memberList);
		return values;
	}
	
	/**
	 * Drops trailing messages whose box type is above 3 and reloads from the earliest one dropped.
	 * Example: ids 10 (box 1), 11 (box 5) and 12 (box 5) set uncacheId to 12, then to 11 and 10 as
	 * 12 and 11 are removed. The loop stops at 10, and the query fetches ids above 10. An empty or
	 * null list leaves uncacheId at 0 and loads every match.
	 */
	public ArrayList loadMessages(Context context, ArrayList messageList) {
		long uncacheId = 0;
		if ((messageList != null) && (messageList.size() > 0)) {
			uncacheId = ((BaseMessage) messageList.get(messageList.size() - 1)).getMessageId();
			for (int i = messageList.size() - 1; i >= 0; i--) {
				BaseMessage message = (BaseMessage) messageList.get(i);
				if (message.getBoxType() <= 3) {
					break;
				}
				uncacheId = message.getMessageId() - 1;
				messageList.remove(i);
			}
		}
		
		// Type 3 rows are never loaded, and results are appended in ascending date order after the
		// messages kept.
		String selection = "group_id = " + groupId 
					+ " and type != 3"
					+ " and _id > " + uncacheId;
		
		GroupMessage.loadMessages(context, selection, "date ASC", messageList);
		return messageList;
	}
	
	/**
	 * Rebuilds members in place. Example: "7:555:9:666" gives two contacts. A uid the social
	 * manager doesn't know becomes a not-friend ContactInfo carrying only the phone. An empty list
	 * splits to one empty item and adds nothing.
	 */
	public ArrayList resolveMembers(SocialManager client) {
		if (members == null) {
			members = new ArrayList();
		} else {
			members.clear();
		}
		
		// member list holds uid:phone pairs joined by ':'
		String[] list = memberList.split(":");
		
		int i = 0;
		while (i + 1 < list.length) {
			String uid = list[i];
			String phone = list[i + 1];
			ContactInfo contact;
			
			contact = client.getFriendByUid(uid);
			if (contact != null) {
				members.add(contact);
			} else {
				contact = new ContactInfo();
				contact.markNotFriend();
				contact.setPhone(phone);
				members.add(contact);
			}
			
			i += 2;
		}
		
		return members;
	}
	
	public void clearPending() {
		synchronized (pendingMembers) {
			pendingMembers.clear();
		}
	}
	
	public void setVersion(int v) {
		version = v;
	}
	
	public void save(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = toValues();
			// Update only: if no row has this gid for the account, nothing is written.
			String selection = "gid='" + groupId + "' and " + LoginHelper.getAccountClause();
			resolver.update(YmsGroupTable.CONTENT_URI, values, selection, null);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	public void updateSnippet(Context context, long lastDate, String snippet) {
		this.lastDate = lastDate;
		this.snippet = snippet;
		
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = toValues();
			String selection = "gid='" + groupId + "' and " + LoginHelper.getAccountClause();
			resolver.update(YmsGroupTable.CONTENT_URI, values, selection, null);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Copies only date, snippet and membership data, not id, name, state, count or version. The
	 * pending list is shared by reference, so later additions show on both objects.
	 */
	public void copyFrom(ChatGroup source) {
		lastDate = source.lastDate;
		snippet = source.snippet;
		memberModTime = source.memberModTime;
		memberList = source.memberList;
		pendingMembers = source.pendingMembers;
	}
	
	public void addPendingMember(String uid) {
		synchronized (pendingMembers) {
			pendingMembers.add(uid);
		}
	}
	
	/**
	 * A positive modTime edits the list and raises memberModTime to the newest value seen; zero or
	 * less only bumps memberCount. Example: "1:555" plus uid 2 and phone 666 becomes
	 * "1:555:2:666".
	 */
	public void addMember(String uid, String phone, long modTime) {
		if (modTime > 0) {
			String member = uid + ":" + phone;
			memberModTime = Math.max(memberModTime, modTime);
			
			// Matches whole uid:phone pairs only, so an entry inside a longer one is not present.
			if (!hasMember(memberList, uid, phone)) {
				if (memberList.length() > 0) {
					memberList += ":";
				}
				memberList += member;
			}
		} else {
			++memberCount;
		}
	}
	
	private static boolean hasMember(String list, String uid, String phone) {
		// The -1 limit keeps trailing empty fields, so an empty phone still pairs with its uid.
		String[] items = list.split(":", -1);
		for (int i = 0; i + 1 < items.length; i += 2) {
			if (items[i].equals(uid) && items[i + 1].equals(phone)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the original string when no pair matches; otherwise it rejoins the kept pairs.
	 * Example: removing 1 and 555 from "1:555:2:666" yields "2:666".
	 */
	private static String withoutMember(String list, String uid, String phone) {
		String[] items = list.split(":", -1);
		StringBuilder kept = new StringBuilder();
		boolean removed = false;
		for (int i = 0; i + 1 < items.length; i += 2) {
			if (items[i].equals(uid) && items[i + 1].equals(phone)) {
				removed = true;
				continue;
			}
			if (kept.length() > 0) {
				kept.append(':');
			}
			kept.append(items[i]).append(':').append(items[i + 1]);
		}
		return removed ? kept.toString() : list;
	}
	
	/**
	 * Only the insert writes the account column; updates find the row through the account clause.
	 */
	public void addInsertOperation(ArrayList operationList) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(YmsGroupTable.CONTENT_URI);
		ContentValues values = toValues();
		values.put("account", Integer.valueOf(LoginHelper.getAccountId()));
		builder.withValues(values);
		operationList.add(builder.build());
	}
	
	public int getGroupId() {
		return groupId;
	}
	
	/**
	 * A positive modTime raises memberModTime and first checks for the pair as a plain substring.
	 * Otherwise memberCount is lowered and removal is tried anyway. Stray colons at either end are
	 * trimmed afterwards.
	 */
	public void removeMember(String uid, String phone, long modTime) {
		if (modTime > 0) {
			String member = uid + ":" + phone;
			memberModTime = Math.max(memberModTime, modTime);
			
			if (memberList.contains(member)) {
				// Only whole uid:phone pairs are removed and the rest rejoined, so the list keeps
				// its uid:phone pairs in step.
				memberList = withoutMember(memberList, uid, phone);
			}
		} else {
			--memberCount;
			memberList = withoutMember(memberList, uid, phone);
		}
		if (memberList.startsWith(":")) {
			memberList = memberList.substring(1);
		}
		if (memberList.endsWith(":")) {
			memberList = memberList.substring(0, memberList.length() - 1);
		}
	}
	
	public void addUpdateOperation(ArrayList operationList) {
		// "1:555:2:666" splits into 4 items, giving 2. An empty list splits into one item, giving
		// 0, so the previous memberCount is kept and then written back before toValues.
		int count = memberList.split(":").length / 2;
		if (count <= 0) {
			count = memberCount;
		}
		memberCount = count;
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(YmsGroupTable.CONTENT_URI);
		ContentValues values = toValues();
		builder.withValues(values);
		builder.withSelection("gid='" + groupId + "' and " + LoginHelper.getAccountClause(), null);
		operationList.add(builder.build());
	}
	
	public String getName() {
		return name;
	}
	
	public void addDeleteOperation(ArrayList operationList) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(YmsGroupTable.CONTENT_URI);
		String selection = "gid='" + groupId + "' and " + LoginHelper.getAccountClause();
		builder.withSelection(selection, null);
		operationList.add(builder.build());
	}
	
	@Override
	public int compareTo(Object another) {
		ChatGroup group = (ChatGroup) another;
		// The other group's date is passed first, so sorting follows the reverse of compareLongs's
		// order on lastDate.
		int order = CommonUtils.compareLongs(group.lastDate, lastDate);
		return order;
	}
	
	public boolean isActive() {
		return state == 1;
	}
	
	public int getMemberCount() {
		return memberCount;
	}
	
	public synchronized void incrementVersion() {
		++version;
	}
	
	public int getVersion() {
		return version;
	}
	
	public long getMemberModTime() {
		return memberModTime;
	}
	
	public String getSnippet() {
		return snippet;
	}
	
	public void releaseMembers() {
		if (members != null) {
			members.clear();
			members = null;
		}
	}
	
	public ArrayList getMembers() {
		// Resolves lazily against the client's contact store on first use.
		return members != null ? members : resolveMembers(YmsClient.getInstance().getContactStore());
	}
}
