/*
 * Keeps an in-memory mirror of the messaging friend list and chat groups, fed by server packets
 * and by the local content provider, and links friends to address-book contacts by phone number.
 * Packet handlers parse an Iks document or packet fields, update the TreeMaps and queue provider
 * operations in a buffer that applyYmsBatch commits in one batch, then broadcast an update intent.
 * Outgoing commands build PacketDecoder requests and send them on the current ServerConnection,
 * returning false when there is none. Synced phone numbers are appended, each ending in ':', to a
 * per-user cache file so later sync requests send only new numbers. Numbers awaiting a reply sit
 * in pendingPhones under the request serial.
 */
package com.selmerix.yms.social;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.selmerix.R;
import com.selmerix.contacts.ContactListener;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactLookup;
import com.selmerix.data.PhoneEntry;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Iks;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.filter.OrPredicate;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.model.ChatGroup;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.model.GroupMessage;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.LongValue;
import com.selmerix.yms.packet.attr.ShortValue;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.provider.ContentHelper;
import com.selmerix.yms.provider.FriendsTable;
import com.selmerix.yms.provider.GroupMessageTable;
import com.selmerix.yms.provider.YmsGroupTable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registers itself as a ContactRepository listener when constructed, so repository events reach
 * onDataChanged.
 */
public final class SocialManager extends ServiceBinding implements ContactListener {
	/**
	 * Projection read by loadFromDatabase; each row is turned into a ContactInfo by
	 * ContactInfo.fromCursor.
	 */
	private static final String[] FRIEND_COLUMNS = { "uid",
			"is_friend", "nick_name",
			"phone", "state", "is_online" };
	/**
	 * Aggregate projection for the per-group unread count in reloadGroups: column 0 is the count
	 * and column 1 the group id, matching the getInt(0) and getInt(1) reads there.
	 */
	private static final String[] GROUP_COUNT_COLUMNS = {
			"count(*) as cnt", "group_id" };

	/**
	 * Guards loadFromDatabase so repeat calls do nothing until reload sets it back to false.
	 */
	private boolean friendsLoaded = false;
	/**
	 * Primary friend cache keyed by uid; cacheFriend puts the same ContactInfo object into
	 * friendsByPhone and onlineFriends, so a change made through one map is seen in the others.
	 */
	TreeMap friendsById = new TreeMap();// uid <> contactinfo
	/**
	 * Keyed by ContactInfo.getPhone; linkWithContacts walks it, and reloadIfEmpty treats it being
	 * empty as a cache that was never loaded.
	 */
	private TreeMap friendsByPhone = new TreeMap();
	/**
	 * Subset of cached friends that are online, keyed by uid; writers lock on this map itself.
	 */
	TreeMap onlineFriends = new TreeMap();
	/**
	 * Chat groups keyed by group id, rebuilt from the provider by reloadGroups and replaced entry
	 * by entry by storeGroup.
	 */
	TreeMap groups = new TreeMap();
	/**
	 * Colon-separated phone lists sent in sync requests that still await a reply; handleFriendList
	 * takes the entry out when the reply with the same serial arrives.
	 */
	TreeMap pendingPhones = new TreeMap();// packetId <> phone

	private ContactRepository contactManager = null;
	/**
	 * Allows one automatic reload while the phone cache is empty. reloadIfEmpty decrements it and
	 * sets it back to 1 once the cache holds friends, so an account with no friends does not
	 * reload on every call.
	 */
	private int reloadAttempts = 1;

	public SocialManager(Context adaptee) {
		super(adaptee);

		// Registering here makes onDataChanged run whenever the contact repository reports an
		// event.
		contactManager = ContactRepository.getInstance(context);
		contactManager.addListener(this);
	}

	/**
	 * Reads the update kind that this class's broadcasts put in GPTYPE, or 0 when absent: 1
	 * members, 2 group info, 3 member change, 4 snippet, 5 deleted.
	 */
	public static int getGroupType(Intent i) {
		return i.getIntExtra("GPTYPE", 0);
	}

	/**
	 * Marks every friend row offline with no selection, so rows of all accounts are changed; any
	 * exception is caught and ignored.
	 */
	public static void clearOnlineState(Context context) {
		try {
			ContentValues values = new ContentValues();
			values.put("is_online", 0);

			ContentResolver cr = context.getContentResolver();
			cr.update(FriendsTable.CONTENT_URI, values, null, null);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Walks the u children of the fl element and caches each parsed friend, queuing an insert for
	 * a new uid and an update for a known one. Iks nodes are int handles where 0 means not found,
	 * which ends each loop.
	 */
	private void loadFriendList(Iks xml, ArrayList buffer) {
		if (xml == null) {
			return;
		}

		int root = xml.root();
		int list = xml.find(root, "fl");
		if (list == 0)
			return;

		int item = xml.find(list, "u");
		while (item != 0) {
			ContactInfo ci = ContactInfo.fromIks(xml, item);
			// Friends already cached under the same uid are replaced by the new entry and written
			// as an update instead of a second insert.
			if (ci != null) {
				ContactInfo old = (ContactInfo) friendsById.get(ci.getUid());
				if (old == null) {
					ci.addInsertOperation(buffer);
				} else {
					// The old phone key is dropped first because the friend's number may have
					// changed; cacheFriend then adds the current one.
					friendsByPhone.remove(old.getPhone());
					ci.addUpdateOperation(buffer);
				}
				cacheFriend(ci);
			}

			item = xml.nextTag(item);
		}
	}

	/**
	 * Applies one presence change to a cached friend, in memory only; packets for uids not in
	 * friendsById are ignored.
	 */
	void handleOnlineStatus(Packet packet) {
		short online = packet.getShortField((short) 2005);
		String uid = packet.getStringField((short) 200);
		ContactInfo ci = (ContactInfo) friendsById.get(uid);
		if (ci == null)
			return;

		// The stored flag is compared as 0 or 1, and the setter runs only when it differs from the
		// packet value.
		if ((ci.isOnline() ? 1 : 0) != online)
			ci.setOnline(online);

		// Membership is decided from isOnline after the set, so onlineFriends follows whatever
		// setOnline stored.
		synchronized (onlineFriends) {
			if (ci.isOnline())
				onlineFriends.put(uid, ci);
			else
				onlineFriends.remove(uid);
		}

		context.sendBroadcast(new Intent("com.selmerix.friendlist.update"));
	}

	// friendsOnly skips the group lists of the response.
	void handleFriendList(Packet packet, boolean friendsOnly) {
		// Loads the local cache first when the phone map is empty, so the known-uid check in
		// loadFriendList sees persisted friends and queues updates instead of duplicate inserts.
		reloadIfEmpty();

		// Every provider change from this response collects here and is committed in a single
		// batch.
		ArrayList buffer = new ArrayList();
		long modifyTime = packet.getLongField((short) 2002);

		// The friend list is parsed first because loadOnlineFriends marks only uids already
		// present in friendsById.
		Iks xml = readIksField(packet, (short) 2003);
		if (xml != null) {
			loadFriendList(xml, buffer);
			loadOnlineFriends(xml, buffer);
			if (!friendsOnly) {
				loadGroups(xml, buffer);
				removeDeletedGroups(xml, buffer);
			}
			xml.release();
		}

		// An empty batch counts as applied. When the batch fails, reload(false) rebuilds the maps
		// from what the provider holds, replacing the in-memory changes made while parsing.
		boolean applied = buffer.isEmpty() || applyYmsBatch(buffer) != null;
		buffer.clear();

		// The server's modify time is stored only once the batch is applied, so the next request
		// asks only for changes made after this response.
		if (applied)
			ContentHelper.setConfigValue(context,
					"friend_list_server_modify_time", String.valueOf(modifyTime));
		else
			reload(false);

		// remember the numbers this request has synced.
		String phones;
		// The reply's serial finds the phone list this request sent; the entry is taken out
		// whether or not the batch was applied.
		synchronized (pendingPhones) {
			phones = (String) pendingPhones.get(packet.getSerial());
			if (phones != null)
				pendingPhones.remove(Short.valueOf(packet.getSerial()));
		}
		// Numbers are cached only when the batch was applied, with a trailing ':' added so every
		// entry ends in ':' and a contains(number + ':') check matches whole entries, e.g.
		// '123:456' is written as '123:456:'.
		if (applied && !TextUtils.isEmpty(phones))
			writeCache(!phones.endsWith(":") ? phones + ":" : phones);

		// Relinks after every response so new or changed phones attach to their address-book
		// contacts.
		linkWithContacts();
	}

	/**
	 * Adds one friend to both lookup maps, and to onlineFriends when online, holding the
	 * friendsById lock with the onlineFriends lock nested inside it.
	 */
	private void cacheFriend(ContactInfo ci) {
		synchronized (friendsById) {
			friendsById.put(ci.getUid(), ci);
			friendsByPhone.put(ci.getPhone(), ci);

			if (ci.isOnline())
				synchronized (onlineFriends) {
					onlineFriends.put(ci.getUid(), ci);
				}
		}
	}

	/**
	 * Applies a member document to one group: fl entries are added with the given version, ol uids
	 * become the pending list and du entries are removed. Being static, it changes only the passed
	 * group and none of the cache maps.
	 */
	static void loadGroupMembers(ChatGroup ci, Iks xml, long version) {
		if (xml == null)
			return;

		int root, list, item;
		root = xml.root();
		list = xml.find(root, "fl");
		if (list != 0) {
			item = xml.find(list, "u");
			while (item != 0) {
				ContactInfo m = ContactInfo.fromIks(xml, item);
				if (m != null)
					ci.addMember(m.getUid(), m.getPhone(), version);

				item = xml.nextTag(item);
			}
		}

		// Pending members are cleared even when no ol element follows, so such a document leaves
		// none pending.
		ci.clearPending();
		list = xml.find(root, "ol");
		if (list != 0) {
			item = xml.find(list, "u");
			while (item != 0) {
				String uid = xml.findAttrib(item, "u");
				ci.addPendingMember(uid);

				item = xml.nextTag(item);
			}
		}

		list = xml.find(root, "du");
		if (list != 0) {
			item = xml.find(list, "u");
			while (item != 0) {
				ContactInfo m = ContactInfo.fromIks(xml, item);
				if (m != null) {
					ci.removeMember(m.getUid(), m.getPhone(), version);
				}

				item = xml.nextTag(item);
			}
		}
	}

	/**
	 * Creates a notice in the group for a member quitting (type 0) or entering (type 1) and
	 * updates the group snippet. A cached friend's name comes from the address book by phone;
	 * otherwise the passed name is used, and any other type gives an empty notice text.
	 */
	void postMemberEvent(ChatGroup group, String uid, String name, short type,
			boolean incoming) {
		ContactInfo m = (ContactInfo) friendsById.get(uid);
		String memberName = name;
		if (m != null)
			memberName = ContactLookup.lookup(m.getPhone()).getDisplayName();

		String text = "";
		if (type == 0) // quit
			text = String.format(
					context.getString(R.string.yms_group_user_quit),
					memberName, group.getName());
		else if (type == 1) // enter
			text = String.format(
					context.getString(R.string.yms_group_user_enter),
					memberName, group.getName());

		ConversationManager settingsManager = YmsClient.getInstance().getSettingsStore();
		GroupMessage msg = settingsManager.createNotice(group.getGroupId(), text);
		// incoming true stores the notice as read; updateGroupInfo then increments the group
		// version only when isRead reports false.
		msg.setRead(incoming ? 1 : 0);
		msg.getSize();
		boolean create = msg.isRead();
		updateGroupInfo(group.getGroupId(), msg.getDate(), msg.getBody(), !create);
	}

	/**
	 * Queues an insert for a new group id; otherwise copies state from the cached group into the
	 * new object before building the update, so the update includes the merged state. The new
	 * object then replaces the cached one.
	 */
	private void storeGroup(ChatGroup g, ArrayList buffer) {
		ChatGroup exist = (ChatGroup) groups.get(g.getGroupId());
		if (exist == null) {
			g.addInsertOperation(buffer);
		} else {
			g.copyFrom(exist);
			g.addUpdateOperation(buffer);
		}

		synchronized (groups) {
			groups.put(g.getGroupId(), g);
		}
	}

	/**
	 * Commits the queued operations to the com.selmerix.yms authority in one applyBatch call.
	 * Returns null for an empty buffer as well as on failure, so callers check emptiness
	 * themselves, as handleFriendList does.
	 */
	private ContentProviderResult[] applyYmsBatch(ArrayList buffer) {
		if (!buffer.isEmpty()) {
			try {
				return context.getContentResolver().applyBatch(
						"com.selmerix.yms", buffer);
			} catch (RemoteException e) {
				e.toString();
			} catch (OperationApplicationException e) {
				e.toString();
			}
		}

		return null;
	}

	/**
	 * Builds a friend sync request listing address-book numbers not yet in the cache file, plus
	 * the stored server modify time. Returns null when a pending list already contains this list,
	 * or for the note variant when there are no new numbers; the full variant is still built with
	 * an empty list, so changes since the stored modify time are requested.
	 */
	private PacketDecoder buildSyncRequest(boolean isNote) {
		short command = (short) 2013;
		if (isNote)
			command = (short) 2017;

		PacketDecoder pd = new PacketDecoder(command);
		// The login token goes in field 200; the serial that keys the pending phones was given
		// when the packet was made.
		pd.addTimestamp();

		String cache = readCacheFile();

		// Each stripped number is appended with ':' unless the cache holds it: contacts '555-1234'
		// and '777' with cache '7771:777:' give '5551234:'.
		StringBuilder sb = new StringBuilder("");
		List contactList = contactManager.getContacts(false);
		Iterator i = contactList.iterator();
		while (i.hasNext()) {
			Contact contact = (Contact) i.next();
			Iterator iter = contact.getPhones().iterator();
			while (iter.hasNext()) {
				PhoneEntry other = (PhoneEntry) iter.next();

				String p = PhoneNumberUtils.stripSeparators(other.getNumber());
				if (p.length() > 0) {
					if (!cache.contains(p + ":")) {
						sb.append(p);
						sb.append(":");
					}
				}
			}
		}
		String phones = sb.toString();

		if (!TextUtils.isEmpty(phones)) {
			synchronized (pendingPhones) {

				for (Iterator iterator = pendingPhones.values().iterator(); iterator
						.hasNext();) {
					String v = (String) iterator.next();
					// Skips sending when any pending request's list contains this whole list as a
					// substring.
					if (v.contains(phones))
						return null;
				}

				// Recorded under this packet's serial so handleFriendList can match the reply to
				// the numbers it covers.
				pendingPhones.put(pd.getSerial(), phones);
			}
			
		} else if(isNote){
			return null;
		}

		pd.putField(new StringValue((short) 2009, phones));
		String version = ContentHelper.getConfigValue(context,
				"friend_list_server_modify_time", "0");
		// The modify time defaults to "0"; a null from the config store is also sent as 0.
		pd.putField(new LongValue((short) 2002, (version == null) ? 0
				: Long.valueOf(version).longValue()));

		return pd;
	}

	// /////////////////////////////////////////////////////////////////////////
	// helper.

	final void loadOnlineFriends(Iks xml, ArrayList buffer) {
		// Marks each uid under ol as online, adds it to onlineFriends and queues an update; uids
		// not in friendsById are skipped, so this must run after loadFriendList on the same
		// document.
		if (xml == null)
			return;

		int root = xml.root();
		int list = xml.find(root, "ol");
		if (list == 0)
			return;

		int item = xml.find(list, "u");
		while (item != 0) {
			String uid = xml.findAttrib(item, "u");

			ContactInfo ci = (ContactInfo) friendsById.get(uid);
			if (ci != null) {
				ci.markOnline();

				synchronized (onlineFriends) {
					onlineFriends.put(uid, ci);
				}

				ci.addUpdateOperation(buffer);
			}

			item = xml.nextTag(item);
		}
	}

	/**
	 * Builds a group from the packet's id, name, permission and option fields, merges it through
	 * storeGroup, commits at once and broadcasts GPTYPE 2.
	 */
	void handleGroupInfo(Packet packet) {
		int groupId = packet.getIntField((short) 5001);
		String name = packet.getStringField((short) 5002);
		int permission = packet.getIntField((short) 5010);
		int options = packet.getIntField((short) 5014);
		ChatGroup group = new ChatGroup(groupId, name, permission, options);

		ArrayList buffer = new ArrayList();
		storeGroup(group, buffer);
		applyYmsBatch(buffer);

		Intent i = new Intent("com.selmerix.group.update");
		i.putExtra("GPID", groupId);
		i.putExtra("GPTYPE", 2);
		context.sendBroadcast(i);
	}

	/**
	 * Member modify time of a cached group, or 0 for an unknown id; quitGroup and
	 * updateGroupMembers send it in field 5006.
	 */
	private long getGroupModifyTime(int groupId) {
		ChatGroup group = (ChatGroup) groups.get(groupId);
		if (group == null)
			return 0;

		return group.getMemberModTime();
	}

	/**
	 * Stores every group parsed from the gl children; storeGroup decides between insert and update
	 * against the cache.
	 */
	final void loadGroups(Iks xml, ArrayList buffer) {
		if (xml == null)
			return;

		int root = xml.root();
		int list = xml.find(root, "gl");
		if (list == 0)
			return;

		int item = xml.find(list, "u");
		while (item != 0) {
			ChatGroup gi = ChatGroup.fromIks(xml, item);
			if (gi != null)
				storeGroup(gi, buffer);

			item = xml.nextTag(item);
		}
	}

	/**
	 * The cache entry is removed and GPTYPE 5 broadcast only when ChatGroup.deleteGroup returns
	 * true; otherwise memory stays unchanged.
	 */
	void handleGroupDeleted(Packet packet) {
		int groupId = packet.getIntField((short) 5001);
		if (ChatGroup.deleteGroup(context, groupId)) {
			synchronized (groups) {
				groups.remove(Integer.valueOf(groupId));
			}

			Intent i = new Intent("com.selmerix.group.update");
			i.putExtra("GPID", groupId);
			i.putExtra("GPTYPE", 5);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Removes each group listed under dg from the cache and queues its delete, which commits with
	 * the rest of the friend-list batch.
	 */
	final void removeDeletedGroups(Iks xml, ArrayList buffer) {
		if (xml == null)
			return;

		int root = xml.root();
		int list = xml.find(root, "dg");
		if (list == 0)
			return;

		int g = xml.find(list, "u");
		while (g != 0) {
			ChatGroup gi = ChatGroup.fromIks(xml, g);
			if (gi != null) {
				synchronized (groups) {
					groups.remove(gi.getGroupId());
				}
				gi.addDeleteOperation(buffer);
			}
			g = xml.nextTag(g);
		}
	}

	// type 0: member quit, type 1: member entered.
	void handleMemberChange(Packet packet) {
		// Applies one member quit or join to a cached group, saves it, posts a notice and
		// broadcasts GPTYPE 3. Packets for unknown groups are dropped; other type values still
		// save, post and broadcast.
		String uid = packet.getStringField((short) 200);
		String name = packet.getStringField((short) 1019);
		int groupId = packet.getIntField((short) 5001);
		short type = packet.getShortField((short) 5012);

		ChatGroup group = (ChatGroup) groups.get(groupId);
		if (group == null) {
			String mesg = "cannot find group " + groupId;
		} else {
			if (type == 0)
				group.removeMember(uid, name, 0L);
			else if (type == 1)
				group.addMember(uid, name, 0L);

			group.save(context);
			postMemberEvent(group, uid, name, type, false);

			Intent i = new Intent("com.selmerix.group.update");
			i.putExtra("GPID", groupId);
			i.putExtra("GPTYPE", 3);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Updates a cached group from the packet's member document and version, commits, then calls
	 * resolveMembers with this manager before broadcasting GPTYPE 1. Unknown groups are ignored;
	 * without a document the batch is empty and nothing is written.
	 */
	void handleGroupMembers(Packet packet) {
		int groupId = packet.getIntField((short) 5001);
		long version = packet.getLongField((short) 5006);

		ChatGroup group = (ChatGroup) groups.get(groupId);
		if (group == null)
			return;

		ArrayList buffer = new ArrayList();
		Iks xml = readIksField(packet, (short) 5007);
		if (xml != null) {
			loadGroupMembers(group, xml, version);
			group.addUpdateOperation(buffer);
			xml.release();
		}

		applyYmsBatch(buffer);
		group.resolveMembers(this);

		Intent i = new Intent("com.selmerix.group.update");
		i.putExtra("GPID", groupId);
		i.putExtra("GPTYPE", 1);
		context.sendBroadcast(i);
	}

	/**
	 * Appends to the per-user cache file instead of replacing it, and readCacheFile reads back
	 * only the first line. Returns true after a flushed write and false on any I/O failure.
	 */
	final boolean writeCache(String value) {
		FileOutputStream outStream = null;
		try {
			outStream = context.openFileOutput(getCacheFileName(),
					Context.MODE_APPEND);

			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					outStream);
			outputStreamWriter.write(value);
			outputStreamWriter.flush();
			return true;
		} catch (FileNotFoundException e) {
			e.toString();
		} catch (IOException e) {
			e.toString();
		} finally {
			if (outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {
				}
		}
		return false;
	}

	private ContactInfo getFriendByPhone(String phone) {
		return (ContactInfo) friendsByPhone.get(phone);
	}

	/**
	 * Ignores packets with a non-zero status; otherwise sets the state on a cached friend,
	 * persists it and broadcasts, all under the friendsById lock.
	 */
	void handleFriendState(Packet packet) {
		if (packet.getStatus() != 0)
			return;

		String uid = packet.getStringField((short) 1015);
		short state = packet.getShortField((short) 1016);
		synchronized (friendsById) {
			ContactInfo ci = (ContactInfo) friendsById.get(uid);
			if (ci != null) {
				ci.setState(state);
				ci.save(context);
				context.sendBroadcast(new Intent("com.selmerix.friendlist.update"));
			}
		}
	}

	/**
	 * The user id in the name gives each account its own cache file.
	 */
	private static String getCacheFileName() {
		return "A." + LoginHelper.getUserId() + ".ymslist.txt";
	}

	/**
	 * Returns the first line of the cache file, or an empty string when the file is missing or
	 * cannot be read.
	 */
	private String readCacheFile() {
		FileInputStream inStream = null;
		String result = "";
		try {
			inStream = context.openFileInput(getCacheFileName());

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inStream));
			result = reader.readLine();
		} catch (FileNotFoundException e) {
			e.toString();
		} catch (IOException e) {
			e.toString();
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
				}
		}
		return result;
	}

	/**
	 * Rebuilds all three friend maps from the current account's provider rows, then reloads
	 * groups. The flag is set before loading, so a failed query still counts as loaded until
	 * reload clears it.
	 */
	private synchronized void loadFromDatabase() {
		if (friendsLoaded)
			return;

		friendsLoaded = true;
		friendsById.clear();
		friendsByPhone.clear();

		synchronized (onlineFriends) {
			onlineFriends.clear();
		}

		try {
			Cursor cursor = context.getContentResolver().query(
					FriendsTable.CONTENT_URI, FRIEND_COLUMNS,
					LoginHelper.getAccountClause(), null, null);
			while (cursor.moveToNext()) {
				ContactInfo ci = ContactInfo.fromCursor(cursor);
				if (ci != null)
					cacheFriend(ci);
			}

			String count = "load Total " + cursor.getCount() + " friends. "
					+ friendsById.size();

			cursor.close();
		} catch (Exception e) {
			e.getMessage();
		}

		// 加载群
		reloadGroups();
	}

	/**
	 * Clears each friend's contact link and attaches it to the address-book contact found by its
	 * phone key, then broadcasts. With an empty cache and an attempt left it reloads instead; that
	 * reload calls back here once, and the spent counter stops the inner call from reloading
	 * again.
	 */
	final void linkWithContacts() {
		String mesg = "#####link with contacts. has " + friendsByPhone.size()
				+ " friends.";

		if (reloadIfEmpty()) // avoid local cache empty problem.
			return;

		Iterator i = friendsByPhone.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry pair = (Map.Entry) i.next();
			ContactInfo v = (ContactInfo) pair.getValue();
			v.setContact(null);

			mesg = "-----" + v.getUid() + ", " + v.getPhone() + ", "
					+ v.isOnline();

			Long rawId = contactManager.findContactId((String) pair.getKey());
			if (rawId != null) {
				Contact contact = contactManager.getContact(rawId.longValue());
				if (contact != null) {
					contact.addYmsContact((ContactInfo) pair.getValue());
					mesg = "linkWithContacts. contact: " + contact
							+ ", online: " + contact.getYmsState();
				}
			}

			mesg = "linkWithContacts. rawid: " + rawId;
		}

		context.sendBroadcast(new Intent("com.selmerix.friendlist.update"));
	}

	/**
	 * Returns true only when it started a reload. Example: empty cache gives reload and attempts
	 * 0; still empty gives false; later with 3 friends attempts goes back to 1.
	 */
	final boolean reloadIfEmpty() {
		if (friendsByPhone.size() == 0 && reloadAttempts > 0) {
			String mesg = "reload mFriendsPhoneMap because of no friends cache. "
					+ reloadAttempts;

			reloadAttempts--;
			reload(true);

			return true;
		} else if (friendsByPhone.size() > 0) {
			reloadAttempts = 1;
		}

		return false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// override members

	@Override
	protected final void initialize() {
		// Sets the inherited filter to an OR of short-equality checks over the values listed here.
		OrPredicate pred = new OrPredicate();
		pred.add(new ShortEqualsPredicate((short) 2014));
		pred.add(new ShortEqualsPredicate((short) 2005));
		pred.add(new ShortEqualsPredicate((short) 2018));
		pred.add(new ShortEqualsPredicate((short) 5050));
		pred.add(new ShortEqualsPredicate((short) 5006));
		pred.add(new ShortEqualsPredicate((short) 5007));
		pred.add(new ShortEqualsPredicate((short) 5012));
		pred.add(new ShortEqualsPredicate((short) 1006));

		filter = pred;
	}

	@Override
	protected final void registerListeners() {
		// The dispatcher is given this manager, whose package-private handle methods it can call.
		this.listener = new CommandDispatcher(this);
	}

	@Override
	protected final void onConnected() {
		// Sends the full sync request on connect; buildSyncRequest returns null when a pending
		// list already covers the numbers.
		ServerConnection connection = getConnection();
		if (connection != null) {
			PacketDecoder packet = buildSyncRequest(false);
			if (packet != null) {
				connection.send(packet);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// command.

	public final synchronized void reload(boolean all) {
		// Clearing the flag forces loadFromDatabase to rebuild; all also relinks contacts and
		// broadcasts.
		friendsLoaded = false;

		loadFromDatabase();

		if (all) {
			linkWithContacts();
		}
	}

	/**
	 * Requests a sync for one number unless it is already a friend, there is no connection, it
	 * strips to empty, a pending entry equals it, or the cache file lists it.
	 */
	public final void addFriendByPhone(String phone) {
		if (getFriendByPhone(phone) != null)
			return;

		ServerConnection connection = getConnection();
		if (connection == null)
			return;

		String number = PhoneNumberUtils.stripSeparators(phone);
		if (TextUtils.isEmpty(number))
			return;

		// skip pending syncing requests.
		boolean hit = false;
		synchronized (pendingPhones) {
			Iterator i = pendingPhones.values().iterator();
			while (i.hasNext()) {
				String v = (String) i.next();
				// Exact match only: a pending multi-number list that contains this number does not
				// count.
				if (v.equals(number))
					hit = true;
			}
		}
		if (hit)
			return;

		// skip recently loaded array.
		String file = readCacheFile();
		if (file.contains(number + ":"))
			return;

		// Uses the same request code as the note sync in buildSyncRequest, with a one-number list
		// lacking the trailing ':' that handleFriendList adds before caching.
		PacketDecoder packet = new PacketDecoder((short) 2017);
		packet.addTimestamp();
		packet.putField(new StringValue((short) 2009, number));

		String version = ContentHelper.getConfigValue(context,
				"friend_list_server_modify_time", "0");
		packet.putField(new LongValue((short) 2002, (version == null) ? 0
				: Long.valueOf(version).longValue()));
		synchronized (pendingPhones) {
			pendingPhones.put(packet.getSerial(), number);
		}

		connection.send(packet);
	}

	/**
	 * Falls back to the address-book contact owning the number and asks it for a linked friend
	 * when the phone map has no entry.
	 */
	public final ContactInfo findFriend(String phone) {
		ContactInfo friend = getFriendByPhone(phone);

		// try to query friend through local contact list if we can't found it
		// in yms friend list.
		if (friend == null) {
			Long rawId = contactManager.findContactId(phone);
			if (rawId != null) {
				Contact contact = contactManager.getContact(rawId.longValue());
				if (contact != null) {
					friend = contact.findYmsContact(phone);
				}
			}
		}

		return friend;
	}

	public final ContactInfo getFriendByUid(String uid) {
		return (ContactInfo) friendsById.get(uid);
	}

	/**
	 * Sends the name and the members joined with ':'; returns what send reports and caches nothing
	 * locally.
	 */
	public final boolean createGroup(String groupName, ArrayList buddles) {
		ServerConnection connection = getConnection();
		if (connection == null)
			return false;

		PacketDecoder pd = new PacketDecoder((short) 5001);
		pd.addTimestamp();
		pd.putField(new StringValue((short) 5002, groupName));
		pd.putField(new StringValue((short) 5003, CommonUtils.joinWithChar(buddles, ':')));

		return connection.send(pd);
	}

	/**
	 * Sends only for a cached uid; the int state is narrowed to short, so values outside the short
	 * range wrap.
	 */
	public final boolean setFriendState(String uid, int state) {
		ServerConnection connection = getConnection();
		if (connection == null)
			return false;

		ContactInfo ci = (ContactInfo) friendsById.get(uid);
		if (ci != null) {
			PacketDecoder pd = new PacketDecoder((short) 1005);
			pd.addTimestamp();
			pd.putField(new StringValue((short) 1015, uid));
			pd.putField(new ShortValue((short) 1016, (short) state));

			return connection.send(pd);
		}

		return false;
	}

	public final boolean renameGroup(int groupId, String newName) {
		ServerConnection connection = getConnection();
		if (connection == null)
			return false;

		PacketDecoder pd = new PacketDecoder((short) 5019);
		pd.addTimestamp();
		pd.putField(new IntValue((short) 5001, groupId));
		pd.putField(new StringValue((short) 5002, newName));

		return connection.send(pd);
	}

	/**
	 * Refuses ids not in the group cache; the type is narrowed to short for field 5010.
	 */
	public final boolean setGroupPermission(int groupId, int type) {
		ServerConnection connection = getConnection();
		if (connection == null)
			return false;

		synchronized (groups) {
			ChatGroup group1 = (ChatGroup) groups.get(groupId);
			if (group1 == null)
				return false;
		}

		PacketDecoder pd = new PacketDecoder((short) 5017);
		pd.addTimestamp();
		pd.putField(new IntValue((short) 5001, groupId));
		pd.putField(new ShortValue((short) 5010, (short) type));

		return connection.send(pd);
	}

	public final boolean deleteGroup(int groupId) {
		ServerConnection connection = getConnection();
		if (connection == null)
			return false;

		PacketDecoder pd = new PacketDecoder((short) 5005);
		pd.addTimestamp();
		pd.putField(new IntValue((short) 5001, groupId));

		return connection.send(pd);
	}

	public final boolean quitGroup(int groupId) {
		ServerConnection connection = getConnection();
		if (connection == null)
			return false;

		// Includes the group's member modify time, 0 when the group is not cached.
		PacketDecoder pd = new PacketDecoder((short) 5011);
		pd.addTimestamp();
		pd.putField(new IntValue((short) 5001, groupId));
		pd.putField(new LongValue((short) 5006, getGroupModifyTime(groupId)));

		return connection.send(pd);
	}

	/**
	 * Posts an enter notice for each uid, marked incoming so it is stored read, before sending;
	 * the notices stay even if send then fails.
	 */
	public final boolean updateGroupMembers(int groupId, ArrayList buddies) {
		ServerConnection connection = getConnection();
		if (connection == null)
			return false;

		PacketDecoder pd = new PacketDecoder((short) 5003);
		pd.addTimestamp();
		pd.putField(new IntValue((short) 5001, groupId));
		pd.putField(new StringValue((short) 5003, CommonUtils.joinWithChar(buddies, ':')));
		pd.putField(new LongValue((short) 5006, getGroupModifyTime(groupId)));

		// send notification to output ui.
		ChatGroup group = (ChatGroup) groups.get(groupId);
		if (group != null) {
			for (Iterator iter = buddies.iterator(); iter.hasNext();) {
				String uid = (String) iter.next();
				postMemberEvent(group, uid, "", (short) 1, true);
			}
		}

		return connection.send(pd);
	}

	/**
	 * For a cached group, optionally increments its version, stores the snippet and time, and
	 * broadcasts GPTYPE 4; unknown ids are ignored.
	 */
	public final void updateGroupInfo(int groupId, long time, String snippet,
			boolean incrementVersion) {
		ChatGroup ci = (ChatGroup) groups.get(groupId);
		if (ci != null) {
			if (incrementVersion) {
				ci.incrementVersion();
			}

			ci.updateSnippet(context, time, snippet);

			Intent i = new Intent("com.selmerix.group.update");
			i.putExtra("GPID", groupId);
			i.putExtra("GPTYPE", 4);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Rebuilds the group cache from the provider under the groups lock, then sets each group's
	 * version to its unread message count for the current account from a grouped count query.
	 * Groups without unread rows keep the version read from their own row.
	 */
	public final void reloadGroups() {
		synchronized (groups) {
			groups.clear();

			// load from disk.
			try {
				Cursor cursor = context.getContentResolver().query(
						YmsGroupTable.CONTENT_URI,
						ChatGroup.PROJECTION,
						LoginHelper.getAccountClause(), null, null);

				while (cursor.moveToNext()) {
					ChatGroup item = ChatGroup.fromCursor(cursor);
					if (item != null) {
						groups.put(item.getGroupId(), item);
					}
				}

				cursor.close();
			} catch (Exception e) {
				e.getMessage();
			}

			if (groups.size() > 0) {
				// update unread counter.
				final String USER_CONDITION = LoginHelper
						.getAccountClause();
				// Example: three unread rows in group 7 yield the row (3, 7), and group 7's
				// version becomes 3.
				final String SYS_CONDITION = "read=0 and "
						+ USER_CONDITION;

				TreeMap counterMap = groups;
				Cursor csr = null;
				try {
					csr = context
							.getContentResolver()
							.query(GroupMessageTable.CONTENT_URI,
									GROUP_COUNT_COLUMNS,
									CommonUtils
											.appendGroupBy(
													SYS_CONDITION,
													new String[] { "group_id" }),
									null, null);

					if (csr != null) {
						while (csr.moveToNext()) {
							int counter = csr.getInt(0);
							int groupId = csr.getInt(1);

							ChatGroup g = (ChatGroup) counterMap.get(groupId);
							if (g != null) {
								g.setVersion(counter);
							}
						}
						csr.close();
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}

		context.sendBroadcast(new Intent("com.selmerix.group.update"));
	}

	// /////////////////////////////////////////////////////////////////////////
	// query.

	public final ArrayList getSortedGroups() {
		// Copies the values under the lock and sorts the copy outside it by ChatGroup's natural
		// order, so callers iterate without holding the lock.
		ArrayList list = new ArrayList(groups.size());
		synchronized (groups) {
			for (Iterator i = groups.values().iterator(); i.hasNext();) {
				ChatGroup g = (ChatGroup) i.next();

				list.add(g);
			}
		}

		Collections.sort(list);

		return list;
	}

	// /////////////////////////////////////////////////////////////////////////
	// log off.

	public final void clearAll() {
		// Empties every in-memory cache and notifies both lists; provider rows and the cache file
		// are left in place, unlike resetCache.
		friendsById.clear();
		friendsByPhone.clear();
		onlineFriends.clear();
		groups.clear();
		pendingPhones.clear();

		context.sendBroadcast(new Intent("com.selmerix.friendlist.update"));
		context.sendBroadcast(new Intent("com.selmerix.group.update"));

	}

	/**
	 * Resets sync state: modify time back to 0, cache file deleted and this account's friend rows
	 * removed, then reload rebuilds the maps, so the next sync request lists every address-book
	 * number again.
	 */
	public final void resetCache() {
		ContentHelper.setConfigValue(context,
				"friend_list_server_modify_time", "0");

		try {
			context.deleteFile(getCacheFileName());
		} catch (Exception e) {
			e.getMessage();
		}

		try {
			ContentResolver cr = context.getContentResolver();
			cr.delete(FriendsTable.CONTENT_URI, LoginHelper.getAccountClause(),
					null);
		} catch (Exception e) {
			e.getMessage();
		}

		reload(true);
	}

	// /////////////////////////////////////////////////////////////////////////
	// event.

	@Override
	public final void onDataChanged(ContactRepository mgr, DataEvent e) {
		// Acts only on a contacts load while logging in: loads the friend cache if not yet loaded,
		// links it to the contacts, and sends a note sync for numbers not yet sent.
		if (e == DataEvent.LOAD_CONTACTS && LoginHelper.isLoggingIn()) {
			loadFromDatabase();
			linkWithContacts();

			ServerConnection connection = getConnection();
			if (connection != null) {
				PacketDecoder packet = buildSyncRequest(true);
				if (packet != null) {
					connection.send(packet);
				}
			}
		}
	}

}
