/*
 * Stores and routes one-to-one and group messages for the signed-in account. Each MessageStore
 * thread is linked to a row of ThreadIdsTable through two in-memory maps kept as inverses of each
 * other. loadThreads fills those maps and sets yms, so it must run before any path that calls yms,
 * such as receiving a private message or sending a group message. Incoming messages and server
 * acknowledgements arrive through the static handlers and are turned into PrivateMessage or
 * GroupMessage records. reloadConversations then rebuilds the per-thread summaries from
 * MessageTable and broadcasts that they are ready, while received private message ids wait in
 * pendingIds under the manager's lock until flushPendingAcks sends them in one packet.
 */
package com.selmerix.yms.social;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.selmerix.contacts.MessageStore;
import com.selmerix.data.ContactLoader;
import com.selmerix.sms.SmsNotifyManager;
import com.selmerix.util.AppUtils;
import com.selmerix.util.CommonUtils;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.filter.OrPredicate;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.model.ConversationSummary;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.GroupMessage;
import com.selmerix.yms.model.PrivateMessage;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.provider.MessageTable;
import com.selmerix.yms.provider.ThreadIdsTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public final class ConversationManager extends ServiceBinding {
    /**
     * Aggregate columns for reloadConversations. Grouped by unreadColumns, each result row covers
     * the messages of one thread that share one read value and one type, with their count and
     * latest date. Column 2 (thread_id) is the key the loop reads.
     */
    private static final String messageProjection[] = {
        "count(*) as c", "max(date)", "thread_id", "address", "target_uid", "body",
        "read", "type"
    };
    /**
     * Columns read by loadThreads: index 0 is the row id, index 1 the ';'-joined address list.
     */
    private static final String threadProjection[] = {
        "_id", "address_list"
    };
    /**
     * GROUP BY columns for reloadConversations, so one thread can yield several rows, one per read
     * and type pair.
     */
    private static final String unreadColumns[] = {
        "read", "type", "thread_id"
    };
    /**
     * Group id of the group conversation currently open, or 0 for none. parseGroupMessage marks
     * messages of this group read, and onRecordSaved does not enable the notifier for it.
     */
    private int activeThreadId;
    /**
     * Maps a ThreadIdsTable row id to the MessageStore thread id for the same addresses. It is the
     * reverse of threadIdsByAddress, and both are always filled together.
     */
    private TreeMap addressesByThreadId;
    /**
     * One ConversationSummary per MessageTable thread_id, rebuilt from scratch by
     * reloadConversations.
     */
    private TreeMap conversations;
    Handler handler;
    /**
     * Colon-separated server message ids that were received but not yet acknowledged, for example
     * "17:18:21". It is read and written only while holding the manager's monitor.
     */
    String pendingIds;
    /**
     * Maps the id MessageStore.getThreadId returns for an address list to the ThreadIdsTable row
     * id for that list.
     */
    private TreeMap threadIdsByAddress;
    /**
     * Client set by loadThreads; it is null before that.
     */
    YmsClient yms;

    public ConversationManager(Context context)
    {
        super(context);
        threadIdsByAddress = new TreeMap();
        addressesByThreadId = new TreeMap();
        conversations = new TreeMap();
        pendingIds = "";
        handler = null;
        yms = null;
        activeThreadId = 0;
        // The handler runs on the main looper; onPrivateMessageReceived posts its delayed message
        // 1020 here.
        handler = new ManagerHandler(this, context.getMainLooper());
    }

    /**
     * Inserts a ThreadIdsTable row for the current account and returns its id, or 0 if the insert
     * throws. The list is sorted in place first, so the stored address_list does not depend on
     * input order: ["222", "111"] is stored as "111;222", using the same separator loadThreads
     * splits on.
     */
    private long createThread(ArrayList arraylist)
    {
        long l = 0L;
        Collections.sort(arraylist);
        try
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("account", Integer.valueOf(LoginHelper.getAccountId()));
            contentvalues.put("address_list", CommonUtils.joinWithChar(arraylist, ';'));
            l = ContentUris.parseId(context.getContentResolver().insert(ThreadIdsTable.CONTENT_URI, contentvalues));
        }
        catch (Exception exception)
        {
            exception.getMessage();
        }
        
        return l;
    }

    /**
     * Builds an outgoing private message for address s, with s1 as extra text, l as thread id and
     * s2 as body. It gets box type 6, is already read and is stamped with the current time; i and
     * j become the file reference id and preview flag. Returns null if building throws.
     */
    private PrivateMessage buildSmsRecord(String s, String s1, long l, String s2, int i, int j)
    {
        PrivateMessage privatemessage;
        try
        {
            privatemessage = new PrivateMessage(context);
            privatemessage.setExtraText(s1);
            privatemessage.setBody(s2);
            privatemessage.setDate(System.currentTimeMillis());
            privatemessage.setAddress(s);
            privatemessage.setThreadId(l);
            privatemessage.setBoxType(6);
            privatemessage.setRead(1);
            privatemessage.setFileRefId(i);
            privatemessage.setPreviewFlag(j);
            privatemessage.getSize();
            return privatemessage;
        }
        catch (Exception exception)
        {
            exception.getMessage();
        }
        privatemessage = null;
        
        return privatemessage;
    }

    // Received message ids are collected and acknowledged together once no new message arrived for a short while.
    static void flushPendingAcks(ConversationManager manager)
    {
        // pendingIds is reassigned inside this block, so the manager itself is used as the lock.
        synchronized(manager) {
            // Nothing happens when no ids are pending. If there is no connection, the ids stay in
            // pendingIds, so a later flush still sends them.
            if(manager.pendingIds.length() > 0) {
                AppUtils.playNotification(manager.context);
                SmsNotifyManager.getInstance(manager.context).setEnabled(true);
                ServerConnection c = manager.getConnection();
                if(c != null) {
                    // Acknowledgement packet 3002: field 100 is set to 0 and field 3006 holds the
                    // whole colon-separated list.
                    PacketDecoder packetdecoder = new PacketDecoder((short)3002);
                    packetdecoder.putField(new IntValue((short)100, 0));
                    packetdecoder.putField(new StringValue((short)3006, manager.pendingIds));
                    // Cleared while the lock is held, so ids that arrive after this point form the
                    // next batch.
                    manager.pendingIds = "";
                    c.send(packetdecoder);
                    manager.reloadConversations();
                }
            }
        }
    }

    /**
     * Applies the server's reply to an outgoing private message. Field 3001 gives the local row id
     * and 3005 the server message id; the box type becomes 2 when result is 0 and 5 otherwise
     * before refresh() is called.
     */
    static void onPrivateMessageAck(ConversationManager manager, int result, Packet packet)
    {
        int j = packet.getIntField((short)3001);
        int k = packet.getIntField((short)3005);
        PrivateMessage privatemessage = new PrivateMessage(manager.context);
        privatemessage.setRowId(j);
        privatemessage.setServerMsgId(k);
        privatemessage.setBoxType(result == 0 ? 2 : 5);
        privatemessage.refresh();
    }

    static void onPrivateMessageReceived(ConversationManager manager, Packet packet)
    {
        // Each received message cancels the pending message 1020 and posts it again 2000 ms later,
        // so a burst yields one post. For example, messages at 0 s, 1.5 s and 3 s give a single
        // post at 5 s. The message itself is stored with box type 1.
        manager.handler.removeMessages(1020);
        PrivateMessage privatemessage = manager.createSmsFromPacket(packet, 1);
        privatemessage.getSize();
        synchronized(manager) {
            // Ids are joined with ':'; the first id of a batch gets no separator.
            if(manager.pendingIds.length() > 0) {
                manager.pendingIds = manager.pendingIds + ":";
            }
            manager.pendingIds = manager.pendingIds + privatemessage.getServerMsgId();
        }
        manager.handler.sendEmptyMessageDelayed(1020, 2000L);
        // Needs yms set by loadThreads; the sender's address is passed to the contact store.
        manager.yms.getContactStore().addFriendByPhone(privatemessage.getAddress());
    }

    /**
     * Works like onPrivateMessageAck but for group messages, with the group id taken from field
     * 5001.
     */
    static void onGroupMessageAck(ConversationManager manager, int result, Packet packet)
    {
        int i = packet.getIntField((short)5001);
        int j = packet.getIntField((short)3001);
        int k = packet.getIntField((short)3005);
        GroupMessage groupmessage = new GroupMessage(manager.context, i);
        groupmessage.setRowId(j);
        groupmessage.setServerMsgId(k);
        groupmessage.setBoxType(result == 0 ? 2 : 5);
        groupmessage.refresh();
    }

    /**
     * Saves an incoming group message with box type 1 through onRecordSaved. When getSize()
     * returns 0 or less, the group notifier is turned off.
     */
    static void onGroupMessageReceived(ConversationManager manager, Packet packet)
    {
        GroupMessage groupmessage = manager.parseGroupMessage(packet, 1);
        manager.onRecordSaved(groupmessage);
        if(groupmessage.getSize() <= 0L) {
            GroupMessageNotifier.getInstance().setEnabled(false);
        }
    }

    /**
     * Reads the server id (3001), extra text (200), body (300) and sender address (1019) into an
     * unread private message with box type i. The message is placed in the thread for that single
     * address; the thread id is 0 when getOrCreateThreadId fails.
     */
    public final PrivateMessage createSmsFromPacket(Packet packet, int i)
    {
        int j = packet.getIntField((short)3001);
        String s = packet.getStringField((short)200);
        String s1 = packet.getStringField((short)300);
        String s2 = packet.getStringField((short)1019);
        PrivateMessage privatemessage = new PrivateMessage(context);
        privatemessage.setServerMsgId(j);
        privatemessage.setExtraText(s);
        privatemessage.setBody(s1);
        privatemessage.setDate(System.currentTimeMillis());
        privatemessage.setAddress(s2);
        privatemessage.setBoxType(i);
        ArrayList arraylist = new ArrayList(1);
        arraylist.add(s2);
        privatemessage.setThreadId(getOrCreateThreadId(arraylist));
        privatemessage.setRead(0);
        return privatemessage;
    }

    /**
     * Returns null for a null contact, or when no thread id can be obtained for its phone number.
     * Otherwise it returns an outgoing record addressed to the phone, with the uid as extra text
     * and s as body.
     */
    public final PrivateMessage createSmsFromContact(ContactInfo contactinfo, String s, int i, int j)
    {
        PrivateMessage privatemessage = null;
        if(contactinfo != null) {
        	ArrayList arraylist = new ArrayList();
        	arraylist.add(contactinfo.getPhone());
        	long l = getOrCreateThreadId(arraylist);
        	if (l > 0L) {
        		privatemessage = buildSmsRecord(contactinfo.getPhone(), contactinfo.getUid(), l, s, i, j);
        	}
        } else {
        }
        
        return privatemessage;
    }

    /**
     * Returns the MessageStore thread id mapped to local thread id l, or 0 when l is unknown.
     */
    public final long getAddressKey(long l)
    {
        Long long1 = (Long)addressesByThreadId.get(l);
        long l1;
        if(long1 == null) {
            l1 = 0L;
        } else {
            l1 = long1.longValue();
        }
        return l1;
    }

    /**
     * Builds an unread incoming message for group i with body s, fixed sender values and server id
     * -1.
     */
    public final GroupMessage createNotice(int i, String s)
    {
        GroupMessage groupmessage = new GroupMessage(context, i);
        groupmessage.setServerMsgId(-1);
        groupmessage.setExtraText("9527@0");
        groupmessage.setBody(s);
        groupmessage.setDate(System.currentTimeMillis());
        groupmessage.setAddress("9527");
        groupmessage.setBoxType(1);
        groupmessage.setRead(0);
        return groupmessage;
    }

    /**
     * Builds an outgoing message for group i: box type 6, marked read and stamped with the current
     * time, with j and k as file reference id and preview flag. No address is set.
     */
    public final GroupMessage createGroupRecord(int i, String s, int j, int k)
    {
        long l = System.currentTimeMillis();
        GroupMessage groupmessage = new GroupMessage(context, i);
        groupmessage.setBody(s);
        groupmessage.setDate(l);
        groupmessage.setBoxType(6);
        groupmessage.setRead(1);
        groupmessage.setFileRefId(j);
        groupmessage.setPreviewFlag(k);
        groupmessage.getSize();
        return groupmessage;
    }

    /**
     * Sends body s to each address in arraylist1, with arraylist2 giving the extra text at the
     * same index, so arraylist2 must be at least as long. All sends share the thread resolved from
     * arraylist. Returns the addresses that failed: for [A, B, C] where only B's send returns
     * false, the result is [B]. With an empty body, no addresses or no connection, arraylist1
     * itself is returned.
     */
    public final ArrayList sendBatchSms(ArrayList arraylist, ArrayList arraylist1, ArrayList arraylist2, String s)
    {
        ArrayList arraylist3 = null;
        if(TextUtils.isEmpty(s) || arraylist1.size() <= 0) {
        	arraylist3 = arraylist1;
        } else {
        	ServerConnection c = getConnection();
            if(c == null) {
                arraylist3 = arraylist1;
            } else {
            	arraylist3 = new ArrayList();
                long l = getOrCreateThreadId(arraylist);
                for(int i = 0; i < arraylist1.size(); i++) {
                    String s1 = (String)arraylist1.get(i);
                    Object obj = buildSmsRecord(s1, (String)arraylist2.get(i), l, s, 0, 0);
                    if(obj == null) {
                        arraylist3.add(s1);
                    } else {
                        if(!((PrivateMessage) (obj)).send(c)) {
                            arraylist3.add(s1);
                        }
                    }
                }
            }
        }
        return arraylist3;
    }

    @Override
    protected final void initialize()
    {
        // The filter is an OrPredicate of equality tests against 3001, 3002, 5015 and 5016.
        OrPredicate orpredicate = new OrPredicate();
        orpredicate.add(new ShortEqualsPredicate((short)3001));
        orpredicate.add(new ShortEqualsPredicate((short)3002));
        orpredicate.add(new ShortEqualsPredicate((short)5015));
        orpredicate.add(new ShortEqualsPredicate((short)5016));
        filter = orpredicate;
    }

    /**
     * Records group i as open, removes the group notification and runs MarkReadTask for i on a new
     * thread, so the caller does not wait for it.
     */
    public final void openThread(int i)
    {
        activeThreadId = i;
        GroupMessageNotifier.getInstance().cancelNotification();
        (new Thread(new MarkReadTask(this, i))).start();
    }

    /**
     * An unread private message plays a sound, and every private message reloads the summaries. An
     * unread group message triggers a throttled notification. For a positive group id the group
     * info gets the date, body and unread flag, but the notifier is enabled only for a group other
     * than the open one. Other record types are ignored.
     */
    public final void onRecordSaved(FileTransferItem filetransferitem)
    {
        if(filetransferitem instanceof PrivateMessage) {
            if(!filetransferitem.isRead()) {
                AppUtils.playNotification(context);
            }
            reloadConversations();
        } else {
        	if(filetransferitem instanceof GroupMessage) {
                if(!filetransferitem.isRead()) {
                    AppUtils.notifyThrottled(context);
                }
                GroupMessage groupmessage = (GroupMessage)filetransferitem;
                int i = (int)groupmessage.getGroupId();
                if(i > 0) {
                	if (activeThreadId != i) {
                		GroupMessageNotifier.getInstance().setEnabled(true);
                	}
                	yms.getContactStore().updateGroupInfo(i, groupmessage.getDate(), groupmessage.getBody(), !groupmessage.isRead());
                }
            }
        }
    }

    /**
     * Sets yms, rebuilds both thread maps from the account's ThreadIdsTable rows, and then always
     * reloads conversations, even if the query throws. Each address_list is split on ';' and
     * resolved through MessageStore, and a row with a non-positive result is skipped. Example: row
     * 7 holding "111;222" that resolves to 42 gives threadIdsByAddress {42=7} and
     * addressesByThreadId {7=42}.
     */
    public final void loadThreads(YmsClient ymsclient)
    {
        yms = ymsclient;
        threadIdsByAddress.clear();
        addressesByThreadId.clear();
        try
        {
            Cursor cursor = context.getContentResolver().query(ThreadIdsTable.CONTENT_URI, threadProjection, LoginHelper.getAccountClause(), null, null);
            while(cursor.moveToNext()) {
                long l = cursor.getLong(0);
                String as[] = cursor.getString(1).split(String.valueOf(';'));
                ArrayList arraylist = new ArrayList(as.length);
                for(int i = 0; i < as.length; i++) {
                    arraylist.add(as[i]);
                }
                long l1 = MessageStore.getThreadId(context, arraylist);
                if(l1 > 0L) {
                    threadIdsByAddress.put(l1, l);
                    addressesByThreadId.put(l, l1);
                }
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            exception.getMessage();
        }
        reloadConversations();
    }

    /**
     * hashmap is keyed by MessageStore thread id. Each summary whose thread is mapped is merged
     * into the loader already there, or into one that is loaded and added when missing. Summaries
     * of unmapped threads, and of threads MessageStore cannot load, are skipped.
     */
    public final void fillConversations(HashMap hashmap)
    {
        for(Iterator iterator = conversations.entrySet().iterator(); iterator.hasNext();){
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            Long long2 = (Long)entry.getKey();
            Long long3 = (Long)addressesByThreadId.get(long2);
            if(long3 == null) {
            	
            } else {
            	ContactLoader contactloader = (ContactLoader)hashmap.get(long3);
                if(contactloader == null) {
                    ContactLoader contactloader1 = MessageStore.loadConversation(context, long3.longValue(), true);
                    if(contactloader1 != null) {
                        hashmap.put(long3, contactloader1);
                        contactloader1.mergeYmsThread((ConversationSummary)entry.getValue());
                    }
                } else {
                	if(contactloader != null) {
                        contactloader.mergeYmsThread((ConversationSummary)entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * al holds MessageStore thread ids. With flag set, all their messages (locked ones included)
     * and their ThreadIdsTable rows are deleted and every mapping is dropped. Without it, only
     * unlocked messages go, and mappings are dropped only for threads left empty.
     */
    public final void deleteThreads(long[] al, boolean flag)
    {
        long l = 0L;
        ArrayList arraylist = new ArrayList(al.length);
        long l1 = al.length;
        int i = 0;
        while(i < l1) {
            long l3 = al[i];
            // An id with no mapping resolves to 0 and is not added to the list.
            Long long1 = (Long)threadIdsByAddress.get(l3);
            Long long2;
            if(long1 == null) {
                long2 = l;
            } else {
            	long2 = long1.longValue();
            }
            if(long2 > l) {
                arraylist.add(long2);
            }
            if(flag) {
                synchronized(addressesByThreadId) {
                    addressesByThreadId.remove(long2);
                }
                synchronized(threadIdsByAddress) {
                    threadIdsByAddress.remove(l3);
                }               
            }
            i++;
            l = 0L;
        }
        if(arraylist.size() <= 0) {
        } else {
        	String s = CommonUtils.joinWithChar(arraylist, ',');
            String s1;
            ContentResolver contentresolver;
            // Builds a clause such as "thread_id in (7,9) and " followed by the account clause.
            s1 = "thread_id in (" + s + ") and " + LoginHelper.getAccountClause();
            if(!flag) {
            	s1 = s1 + " and locked=0";
            }
            
            contentresolver = context.getContentResolver();
            contentresolver.delete(MessageTable.CONTENT_URI, s1, null);
            if(flag) {
                contentresolver.delete(ThreadIdsTable.CONTENT_URI, "_id in (" + s + ") and " + LoginHelper.getAccountClause(), null);
            } else {
                try {
                	// Counts the remaining messages per thread; any thread that still has one,
                	// such as a locked message, is removed from the list.
                	Cursor cursor = contentresolver.query(MessageTable.CONTENT_URI, new String[] {
                            "count(*)", "thread_id"
                        }, CommonUtils.appendGroupBy("thread_id in (" + s + ") and " + LoginHelper.getAccountClause(), new String[] {
                            "thread_id"
                        }), null, null);
                    while(cursor.moveToNext()) {
                        int j = cursor.getInt(0);
                        long l2 = cursor.getLong(1);
                        if(j > 0) {
                            arraylist.removeAll(Collections.singleton(Long.valueOf(l2)));
                        }
                    }
                    cursor.close();
                    // Threads left in the list have no messages; ids with no mapping are skipped.
                    for(int k = 0; k < arraylist.size(); k++) {
                        long l2 = ((Long)arraylist.get(k)).longValue();
                        Long long3 = (Long)addressesByThreadId.get(l2);
                        if(long3 != null) {
                            long l4 = long3.longValue();
                            synchronized(addressesByThreadId) {
                                addressesByThreadId.remove(l2);
                            }
                            synchronized(threadIdsByAddress) {
                                threadIdsByAddress.remove(l4);
                            }
                        }
                    }
                	
                	} catch (Exception exception) {
                		exception.getMessage();
                	}
            }
        }
    }

    /**
     * Reads extra text (200), sender (1019), group id (5001), server id (3001) and body (300) into
     * a group message with box type i. It is marked read only when its group is the one opened by
     * openThread.
     */
    public final GroupMessage parseGroupMessage(Packet packet, int i)
    {
        String s = packet.getStringField((short)200);
        String s1 = packet.getStringField((short)1019);
        int j = packet.getIntField((short)5001);
        int k = packet.getIntField((short)3001);
        String s2 = packet.getStringField((short)300);
        long l = System.currentTimeMillis();
        GroupMessage groupmessage = new GroupMessage(context, j);
        groupmessage.setServerMsgId(k);
        groupmessage.setExtraText(s);
        groupmessage.setBody(s2);
        groupmessage.setDate(l);
        groupmessage.setAddress(s1);
        groupmessage.setBoxType(i);
        int flag;
        if(activeThreadId == j) {
            flag = 1;
        } else {
            flag = 0;
        } 
        groupmessage.setRead(flag);
        return groupmessage;
    }

    @Override
    protected final void registerListeners()
    {
        // Server replies are handed to a ServerReplyListener bound to this manager.
        listener = new ServerReplyListener(this);
    }

    /**
     * Clears the open group, so later messages of that group are stored unread and can notify,
     * then starts DeleteOldMessagesTask for i on a new thread.
     */
    public final void refreshThread(int i)
    {
        activeThreadId = 0;
        (new Thread(new DeleteOldMessagesTask(this, i))).start();
    }

    /**
     * Returns false for an empty body, no connection or any exception. The group info is updated
     * before sending, so it shows the message whatever send returns. Needs yms set by loadThreads.
     */
    public final boolean sendGroupMessage(int i, String s)
    {
       boolean flag = false;
        if(TextUtils.isEmpty(s)) {
        } else {
        	ServerConnection c = getConnection();
            if(c == null) {
            } else {
            	try {
            		GroupMessage groupmessage = createGroupRecord(i, s, 0, 0);
                    yms.getContactStore().updateGroupInfo(i, groupmessage.getDate(), s, !groupmessage.isRead());
                    flag = groupmessage.send(c);
            	} catch (Exception exception) {
            		exception.getMessage();
            	}
            }
        }
        return flag;
    }

    /**
     * Rebuilds conversations from the grouped query, which is ordered by thread_id, date and body.
     * The first row of a thread creates its summary through fromCursor (a null result is skipped),
     * and later rows update it, so a thread with both read and unread messages gives two rows but
     * one summary. The ready broadcast is sent even when the query throws.
     */
    public final void reloadConversations()
    {
        conversations.clear();
        try
        {
            Cursor cursor = context.getContentResolver().query(MessageTable.CONTENT_URI, messageProjection, CommonUtils.appendGroupBy(LoginHelper.getAccountClause(), unreadColumns), null, "thread_id,date,body");
            while(cursor.moveToNext()) {
                long l = cursor.getLong(2);
                ConversationSummary conversationsummary = (ConversationSummary)conversations.get(l);
                if(conversationsummary != null) {
                	conversationsummary.update(cursor);
                } else {
                	ConversationSummary conversationsummary1 = ConversationSummary.fromCursor(cursor);
                    if(conversationsummary1 != null) {
                    	conversations.put(l, conversationsummary1);
                    }
                }
            }
            cursor.close();
        }
        catch (Exception exception)
        {
            exception.getMessage();
        }
        context.sendBroadcast(new Intent("com.selmerix.yms.convready"));
    }

    /**
     * Returns the ThreadIdsTable id for the address list, creating and caching a row on first use.
     * Returns 0, caching nothing, when MessageStore yields no positive id or the insert fails.
     * Only the create path sorts the list.
     */
    private long getOrCreateThreadId(ArrayList arraylist)
    {
        long l;
        long l1 = MessageStore.getThreadId(context, arraylist);
        if(l1 > 0L) {
            Long long1 = (Long)threadIdsByAddress.get(l1);
            if(long1 == null) {
                l = createThread(arraylist);
                if(l > 0L) {
                	threadIdsByAddress.put(l1, l);
                    addressesByThreadId.put(l, l1);
                }
            } else {
            	l = long1.longValue();
            }
        } else {
        	l = 0L;
        }
        return l;
    }
}
