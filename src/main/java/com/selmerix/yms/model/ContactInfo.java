/*
 * Represents one row of the account's friends table, read from a cursor or from Iks attributes. It
 * is written back by save and by batched insert and update operations, all of which share
 * toValues. The attached Contact is held only in memory and is never written.
 */
package com.selmerix.yms.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.selmerix.data.Contact;
import com.selmerix.util.Iks;
import com.selmerix.yms.provider.FriendsTable;
import com.selmerix.yms.social.LoginHelper;

import java.util.ArrayList;

public final class ContactInfo {
	private String uid;
	private String nickName;
	private int state;
	private String phone;
	private boolean isFriend;
	private boolean online;
	private Contact contact;
	
	public ContactInfo() {
		uid = "";
		nickName = "";
		phone = "";
		state = 0;
		// A new contact counts as a friend until markNotFriend; ChatGroup calls that for members
		// the social manager doesn't know.
		isFriend = true;
		online = false;
		contact = null;
	}
	
	/**
	 * Reads columns by index in the same order toValues writes them: uid, is_friend, nick_name,
	 * phone, state, is_online. Only a stored 1 counts as true.
	 */
	public static ContactInfo fromCursor(Cursor cursor) {
		ContactInfo instance = new ContactInfo();
		instance.uid = cursor.getString(0);
		instance.isFriend = cursor.getInt(1) == 1;
		instance.nickName = cursor.getString(2);
		instance.phone = cursor.getString(3);
		instance.state = cursor.getInt(4);
		instance.online = cursor.getInt(5) == 1;
		return instance;
	}
	
	/**
	 * Reads u, n, p and s, and only u has no default. The friend and online flags keep their
	 * constructor values of true and false.
	 */
	public static ContactInfo fromIks(Iks iks, int entry) {
		String uid = iks.findAttrib(entry, "u");
		String nickName = iks.findAttrib(entry, "n", "");
		String phone = iks.findAttrib(entry, "p", "");
		int state = iks.findAttribInt(entry, "s", 0);
		ContactInfo contact = new ContactInfo();
		contact.uid = uid;
		contact.nickName = nickName;
		contact.state = state;
		contact.phone = phone;
		return contact;
	}
	
	private ContentValues toValues() {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("is_friend", Integer.valueOf(isFriend ? 1 : 0));
		values.put("nick_name", nickName);
		values.put("phone", phone);
		values.put("state", Integer.valueOf(state));
		values.put("is_online", Boolean.valueOf(online));
		return values;
	}
	
	public Contact getContact() {
		return contact;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Update only, matching uid as a bound argument plus the account clause. A missing row is not
	 * created, and failures are logged rather than thrown.
	 */
	public void save(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = toValues();
			String selection = "uid=? and " + LoginHelper.getAccountClause();
			resolver.update(FriendsTable.CONTENT_URI, values, selection, new String[] { String.valueOf(uid) });
		} catch (Exception e) {
			Log.e("ContactInfo", "Failed to save friend row", e);
		}
	}
	
	public void setContact(Contact contact) {
		this.contact = contact;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void addInsertOperation(ArrayList operationList) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FriendsTable.CONTENT_URI);
		ContentValues values = toValues();
		// The account column is set only on insert; updates reach the row through the account
		// clause.
		values.put("account", Integer.valueOf(LoginHelper.getAccountId()));
		builder.withValues(values);
		operationList.add(builder.build());
	}
	
	public String getUid() {
		return uid;
	}
	
	public void addUpdateOperation(ArrayList operationList) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(FriendsTable.CONTENT_URI);
		ContentValues values = toValues();
		builder.withValues(values);
		builder.withSelection("uid=? and " + LoginHelper.getAccountClause(), new String[] { String.valueOf(uid) });
		operationList.add(builder.build());
	}
	
	public void setOnline(int online) {
		// Only 1 means online; any other value clears the flag.
		this.online = online == 1;
	}
	
	public boolean isActive() {
		return state == 1;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public void markNotFriend() {
		isFriend = false;
	}
	
	public void markOnline() {
		online = true;
	}
}
