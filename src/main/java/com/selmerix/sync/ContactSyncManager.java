/*
 * Runs a two-way sync of device contacts and groups with a server, using XML sync messages built
 * and read through Iks. startSync creates a SyncSession for each enabled type and sends an auth
 * request. collectChanges fills batches of local ids, and uploadChanges drains them into packages
 * that are closed once they reach CHUNK_SIZE_MAX; onSyncDataResponse sends the next package when
 * it sees an acknowledgement. The same response method applies server pages of contact and group
 * adds, modifications and deletions to ContactRepository until the last page, then uploadLog sends
 * counts and id mappings and onMapResponse saves the run record and local baseline. Sessions,
 * batches and counters are shared by all these steps, and checkCancelled is consulted throughout
 * so that a stop request closes the run through finishSync.
 */
package com.selmerix.sync;

import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.selmerix.R;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.LoginManager;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.AppDataLoader;
import com.selmerix.data.CallRecord;
import com.selmerix.data.Contact;
import com.selmerix.data.ContactInfo;
import com.selmerix.data.PhoneEntry;
import com.selmerix.data.PrefKey;
import com.selmerix.data.SyncTask;
import com.selmerix.device.DeviceInfo;
import com.selmerix.request.RequestEngine;
import com.selmerix.util.CommonUtils;
import com.selmerix.util.Iks;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.Assert;

/**
 * startSync recreates syncStates and clears batches, but it does not reset processedCount,
 * changeCount, expectedTotal or the page ids; only the constructor zeroes them.
 */
public final class ContactSyncManager {
    /**
     * Size, as measured by Iks.xmlLength(), at which shouldFlushChunk closes a package: 50 * 1024
     * = 51200.
     */
    private static final int CHUNK_SIZE_MAX = 50 * 1024;
    /**
     * Maps a name from typeNames to its SyncSession. startSync adds an entry only for types
     * enabled in AccountPrefs, so a missing key means that type takes no part in this run.
     */
    HashMap syncStates;
    /**
     * Fixed order: a name's position is the type index used by SyncChunk batches and by
     * stats.syncType, so contact is 0 and group is 1.
     */
    String[] typeNames;
    /**
     * mid, logId and rollId start at -1 and are written into the user node of every request by
     * appendUserNode; logId also goes into the success record.
     */
    int mid;
    int logId;
    int rollId;
    /**
     * Server records handled in this run (contact and group adds, modifications and deletions),
     * measured by reportRecordProgress against totalCount, which is taken from the sum attribute
     * of spkg.
     */
    int processedCount;
    int totalCount;
    /**
     * Local items written into upload packages, measured against expectedTotal by
     * shouldFlushChunk; contacts that no longer load are not counted.
     */
    private int changeCount;
    /**
     * Sum of all batch sizes, added up at the end of collectChanges.
     */
    int expectedTotal;
    /**
     * Id for the next uploaded cpkg package; onSyncDataResponse moves it back when the server
     * answers with a lower id.
     */
    int contactPageId;
    /**
     * Server page to ask for next: the last spkg pid plus one, or -1 once a page marked last has
     * arrived.
     */
    int groupPageId;
    /**
     * Consecutive answers asking for an earlier package; the third one in a row fails the sync.
     */
    int retryCount;
    /**
     * Read by onMapResponse and divided by 1024 for the record's usedNet.
     */
    int totalBytes;
    /**
     * SyncChunk lists of ids waiting for upload, looked up by type index and action code through
     * getBatch; the append methods remove ids as they write them, so whatever remains is the work
     * for the next package.
     */
    ArrayList batches;
    Date syncStartTime;
    Context context;
    SyncStateListener notifier;
    LoginManager syncSettings;
    ContactRepository contactRepository;
    CallRecordStore logWriter;
    TaskStore localStore;
    /**
     * Last stage passed to reportProgress; checkCancelled reads it so that a cancelled run is
     * finished only once.
     */
    private int stage;
    private RequestEngine connection;
    /**
     * Set once the current package reaches CHUNK_SIZE_MAX; while it is set, the append methods add
     * nothing. uploadChanges clears it at the start of each package.
     */
    private boolean chunkFull;

    /**
     * The order of typeNames set here defines the type indexes. The repository comes from
     * getInstance, while both stores are created for this manager.
     */
    public ContactSyncManager(Context ctx, RequestEngine engine, LoginManager settings, SyncStateListener listener) {
        this.typeNames = new String[3];
        this.mid = -1;
        this.logId = -1;
        this.rollId = -1;
        this.processedCount = 0;
        this.totalCount = 0;
        this.changeCount = 0;
        this.expectedTotal = 0;
        this.contactPageId = 0;
        this.groupPageId = 0;
        this.retryCount = 0;
        this.totalBytes = 0;
        this.context = ctx;
        this.connection = engine;
        this.notifier = listener;
        this.syncSettings = settings;
        this.contactRepository = ContactRepository.getInstance(ctx);
        this.logWriter = new CallRecordStore(ctx);
        this.localStore = new TaskStore(ctx);
        this.typeNames[0] = "contact";
        this.typeNames[1] = "group";
        this.typeNames[2] = "cal";
    }

    /**
     * Linear search in typeNames, so group gives 1; an unknown name fails the JUnit assertion with
     * AssertionFailedError instead of returning -1.
     */
    private int indexOfType(String type) {
        int idx = -1;
        for (int i = 0; i < typeNames.length; i++) {
            if (type.equals(typeNames[i])) {
                idx = i;
                break;
            }
        }
        Assert.assertTrue(idx >= 0);
        return idx;
    }

    /**
     * Returns null when the parent handle is 0, otherwise the positive id attributes of its child
     * tags in document order, which is an empty list when there are none; missing ids and ids of 0
     * or less are skipped.
     */
    private static ArrayList readIds(Iks xml, int parentHandle) {
        ArrayList ids = null;
        if (parentHandle != 0) {
            ArrayList idList = new ArrayList();
            int itemHandle = xml.firstTag(parentHandle);
            while (itemHandle != 0) {
                Long idValue = xml.findAttribLong(itemHandle, "id");
                if (idValue != null && idValue > 0) {
                    idList.add(idValue);
                }
                itemHandle = xml.nextTag(itemHandle);
            }
            ids = idList;
        }
        return ids;
    }

    /**
     * Maps a local entry key written as sortKey:subtype to the field name used in uploads. Several
     * keys share one name, and uploadContactChanges adds a t attribute where the subtypes must be
     * told apart; the address-like names cover subtypes 0 to 3.
     */
    public static HashMap buildFieldNames() {
        HashMap map = new HashMap();
        map.put("17:1", "ln");
        map.put("17:0", "fn");
        map.put("17:3", "mn");
        map.put("0:0", "num");
        map.put("0:7", "num");
        map.put("0:1", "num");
        map.put("0:3", "num");
        map.put("0:2", "mob");
        map.put("0:17", "mob");
        map.put("0:5", "fax");
        map.put("0:4", "fax");
        map.put("0:6", "pnum");
        map.put("12:0", "com");
        map.put("12:1", "job");
        map.put("13:3", "date");
        map.put("13:1", "anniversary");
        map.put("13:0", "date");
        map.put("16:0", "note");
        map.put("14:0", "img");
        map.put("15:4", "url");
        map.put("15:5", "url");
        map.put("15:7", "url");
        map.put("1:1", "email");
        map.put("1:2", "email");
        map.put("1:3", "email");
        map.put("1:-1", "email");
        for (int i = 0; i < 4; i++) {
            map.put("5:" + i, "pbox");
            map.put("6:" + i, "addr");
            map.put("4:" + i, "street");
            map.put("9:" + i, "pcode");
            map.put("7:" + i, "city");
            map.put("8:" + i, "state");
            map.put("10:" + i, "country");
        }
        return map;
    }

    /**
     * Stores the stage before notifying the listener, so checkCancelled compares against the
     * latest reported stage.
     */
    private void reportProgress(int newStage, int percent) {
        this.stage = newStage;
        notifier.onStateChanged(newStage, percent);
    }

    /**
     * Handles the answer that carries the server's log. A result of 0 records the run and saves
     * the local baseline; any other result fails the sync through failSync.
     */
    final void onMapResponse(int resultCode, Iks response) {
        if (!checkCancelled()) {
            if (resultCode == 0) {
                // Each child of the result's log element is named after a sync type, and types
                // without a session here are skipped; the s attribute of its add, modify and del
                // children gives the server-side counts.
                for (int typeNode = response.firstTag(response.find(response.resultData(), "log")); typeNode != 0; typeNode = response.nextTag(typeNode)) {
                    String typeKey = response.name(typeNode);
                    SyncSession session = (SyncSession) syncStates.get(typeKey);
                    if (session != null) {
                        session.stats.syncType = indexOfType(typeKey);
                        session.stats.syncAdds = response.findAttribInt(response.find(typeNode, "add"), "s");
                        session.stats.syncMods = response.findAttribInt(response.find(typeNode, "modify"), "s");
                        session.stats.syncDels = response.findAttribInt(response.find(typeNode, "del"), "s");
                    }
                }
                // One record for the run, with one stats entry for each session in typeNames
                // order.
                CallRecord record = new CallRecord();
                record.logId = logId;
                record.state = 0;
                for (String typeKey : typeNames) {
                    SyncSession session = (SyncSession) syncStates.get(typeKey);
                    if (session != null) {
                        record.items.add(session.stats);
                    }
                }
                Date now = new Date(System.currentTimeMillis());
                // Whole kilobytes, truncated: 5000 bytes give 4.
                record.usedNet = totalBytes / 1024;
                record.usedTime = now.getTime() - syncStartTime.getTime();
                // A run measured at 0 ms is stored as 1 ms, so the stored time is never 0.
                if (record.usedTime == 0L) {
                    record.usedTime = 1L;
                }
                logWriter.saveRecord(record);
                // Completed tasks are cleared and the current raw contact states are handed to
                // saveSyncState, the counterpart of the loadSyncState call in collectChanges.
                localStore.clearCompletedTasks();
                localStore.saveSyncState(contactRepository.getRawContactStates());
                reportProgress(4, 0);
                // A completed run clears the flag that finishSync(false) sets, so the next
                // startSync keeps a requested type 1.
                AccountPrefs.putBoolean(context, PrefKey.SYNC_TASK_CONTACT_NEED_SLOW, false);
                resetState();
            } else {
                failSync();
            }
        }
    }

    /**
     * Sends a payload with a SyncDataHandler; nothing is sent once a stop is requested, because
     * checkCancelled has then already finished the run.
     */
    private void sendRequest(Iks xml) {
        if (!checkCancelled()) {
            connection.syncData(xml, new SyncDataHandler(this));
        }
    }

    /**
     * Applies one add list (syncType 0) or modify list (syncType 1) from a server page to the
     * contacts store, in batches of ContentProvider operations; each server field name is joined
     * with its t subtype to look up a local sortKey and subtype pair.
     */
    private void applyContactChanges(Iks response, int contactsHandle, int syncType) {
        if (contactsHandle != 0) {
            long myId = contactRepository.getDefaultGroupId();
            SyncSession contactSession = (SyncSession) syncStates.get("contact");
            int contactNode = response.firstTag(contactsHandle);
            // Keys are the field name plus t, with t taken as 0 when missing; a mob field with t 2
            // looks up mob2 and gives sort key 0 with subtype 17, the reverse of what
            // uploadContactChanges writes for 0:17.
            HashMap fieldMapping = new HashMap();
            fieldMapping.put("ln0", new int[]{17, 1});
            fieldMapping.put("fn0", new int[]{17, 0});
            fieldMapping.put("mn0", new int[]{17, 3});
            fieldMapping.put("num0", new int[]{0, 7});
            fieldMapping.put("num1", new int[]{0, 1});
            fieldMapping.put("num2", new int[]{0, 3});
            fieldMapping.put("mob0", new int[]{0, 2});
            fieldMapping.put("mob1", new int[]{0, 2});
            fieldMapping.put("mob2", new int[]{0, 17});
            fieldMapping.put("fax0", new int[]{0, 5});
            fieldMapping.put("fax1", new int[]{0, 5});
            fieldMapping.put("fax2", new int[]{0, 4});
            fieldMapping.put("pnum0", new int[]{0, 6});
            fieldMapping.put("com0", new int[]{12, 0});
            fieldMapping.put("job0", new int[]{12, 1});
            fieldMapping.put("date0", new int[]{13, 3});
            fieldMapping.put("anniversary0", new int[]{13, 1});
            fieldMapping.put("note0", new int[]{16, 0});
            fieldMapping.put("img0", new int[]{14, 0});
            fieldMapping.put("email0", new int[]{1, 3});
            fieldMapping.put("email1", new int[]{1, 1});
            fieldMapping.put("email2", new int[]{1, 2});
            fieldMapping.put("url0", new int[]{15, 7});
            fieldMapping.put("url1", new int[]{15, 4});
            fieldMapping.put("url2", new int[]{15, 5});
            fieldMapping.put("fav0", new int[]{23, 0});
            // Server address index j maps to local subtype as the upload sends it, as for e-mail:
            // index 0 gives 3 (other), 1 gives 1 (home), 2 gives 2 (work).
            for (int j = 0; j < 3; j++) {
                int subtype = j == 0 ? 3 : j;
                fieldMapping.put("pbox" + j, new int[]{5, subtype});
                fieldMapping.put("addr" + j, new int[]{6, subtype});
                fieldMapping.put("street" + j, new int[]{4, subtype});
                fieldMapping.put("pcode" + j, new int[]{9, subtype});
                fieldMapping.put("city" + j, new int[]{7, subtype});
                fieldMapping.put("state" + j, new int[]{8, subtype});
                fieldMapping.put("country" + j, new int[]{10, subtype});
            }
            // groupIds maps the ops index where a new contact's insert operations start to the gid
            // attribute the server sent for it; ops collects operations until the next flush.
            TreeMap groupIds = new TreeMap();
            ArrayList ops = new ArrayList();
            while (contactNode != 0) {
                processedCount++;
                ContactInfo contact = new ContactInfo();
                // localId holds the gid attribute; it becomes a key of contactSession.serverItems
                // once the insert succeeds.
                Long serverId = response.findAttribLong(contactNode, "id");
                Long localId = response.findAttribLong(contactNode, "gid");
                contact.setId(serverId);
                Integer isMyCard = response.findAttribInt(contactNode, "mycard");
                if (isMyCard == null) {
                    isMyCard = 0;
                }
                Integer isFav = response.findAttribInt(contactNode, "f");
                if (isFav != null && isFav == 1) {
                    contact.setStarred(true);
                }
                // Walks the sibling tags starting at the first d child; fields whose name and
                // subtype have no mapping, and fields with an empty value, are dropped.
                for (int fieldNode = response.find(contactNode, "d"); fieldNode != 0; fieldNode = response.nextTag(fieldNode)) {
                    String fieldKey = response.findAttrib(fieldNode, "n");
                    Integer subtypeVal = response.findAttribInt(fieldNode, "t");
                    String fieldValue = response.findAttribUnescape(fieldNode, "v");
                    String fieldLabel = response.findAttribUnescape(fieldNode, "c");
                    if (subtypeVal == null) {
                        subtypeVal = 0;
                    }
                    int[] mapped = (int[]) fieldMapping.get(fieldKey + subtypeVal);
                    if (mapped != null && !TextUtils.isEmpty(fieldValue)) {
                        PhoneEntry entry = new PhoneEntry();
                        entry.setSortKey(Integer.valueOf(mapped[0]));
                        entry.setSubtype(Integer.valueOf(mapped[1]));
                        // Sort key 23, the fav field, only stars the contact and adds no entry.
                        if (entry.getSortKey() == 23) {
                            contact.setStarred(true);
                        } else {
                            // Sort key 13 values are seconds since the epoch and are stored as
                            // yyyy-MM-dd text in the default time zone; in UTC, 86400 gives
                            // 1970-01-02. A value that is not a number throws
                            // NumberFormatException out of this method.
                            if (entry.getSortKey() == 13) {
                                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(Long.valueOf(fieldValue) * 1000L);
                                entry.setNumber(dateFormatter.format(cal.getTime()));
                            } else {
                                entry.setNumber(fieldValue);
                            }
                            if (fieldLabel != null) {
                                entry.setLabel(fieldLabel);
                            }
                            contact.addPhoneSorted(entry);
                        }
                    }
                }
                SyncTask pendingTask = new SyncTask();
                pendingTask.status = 0;
                pendingTask.taskType = 0;
                // For adds, the server id is cleared so that an insert is built. The user's own
                // card goes to AppDataLoader instead of the store; every other contact also gets a
                // sort key 20 entry holding the default group id, when there is one.
                if (syncType == 0) {
                    contact.setId(null);
                    if (isMyCard == 1) {
                        contactSession.stats.contactAdds++;
                        AppDataLoader.getInstance(context).saveMyCard(contact);
                    } else {
                        if (myId != -1) {
                            PhoneEntry selfNum = new PhoneEntry();
                            selfNum.setSortKey(Integer.valueOf(20));
                            selfNum.setNumber(myId + "");
                            contact.addPhoneSorted(selfNum);
                        }
                        // The key is ops.size() before this contact's operations are added, and it
                        // is also passed to buildInsertOps, so it is the index of the contact's
                        // first operation and of its result in this batch.
                        groupIds.put(ops.size(), localId);
                        ops.addAll(contactRepository.buildInsertOps(contact, ops.size()));
                    }
                } else {
                    contactSession.stats.contactMods++;
                    if (isMyCard == 1) {
                        AppDataLoader.getInstance(context).saveMyCard(contact);
                    } else {
                        ops.addAll(contactRepository.buildUpdateOps(contact));
                    }
                }
                contactNode = response.nextTag(contactNode);
                // Cancelling here drops the operations gathered since the last flush.
                if (checkCancelled()) {
                    return;
                }
                // Operations are applied each time processedCount reaches a multiple of 20 and
                // after the last contact of the list; processedCount carries over from earlier
                // lists and pages, so if it stands at 15, the first flush comes after 5 contacts.
                if (processedCount % 20 == 0 || contactNode == 0) {
                    reportRecordProgress();
                    ContentProviderResult[] results = contactRepository.applyOperations(ops);
                    // For adds, each recorded start index is looked up in the results, and a row
                    // id parsed from its uri maps the server gid to the new local id in
                    // serverItems, which applyGroupChanges and uploadLog read later.
                    if (results != null && syncType == 0) {
                        for (Integer idx : (Set<Integer>) groupIds.keySet()) {
                            int opIdx = idx;
                            Uri resultUri = results[opIdx].uri;
                            if (resultUri != null) {
                                long savedId = ContentUris.parseId(resultUri);
                                if (savedId >= 0) {
                                    Long localGrouId = (Long) groupIds.get(opIdx);
                                    Long serverContactId = savedId;
                                    if (localGrouId != null && serverContactId != null) {
                                        contactSession.serverItems.put(localGrouId, serverContactId);
                                    }
                                    contactSession.stats.contactAdds++;
                                }
                            }
                        }
                    }
                    // Both collections are cleared after every flush so that the indexes recorded
                    // in groupIds line up with the next results array; the thread then sleeps 400
                    // ms before reading on.
                    groupIds.clear();
                    ops.clear();
                    SystemClock.sleep(400L);
                }
            }
        }
    }

    /**
     * Moves ids from the type's deletion batch (action 2) into nodeType/del as item elements,
     * working from the end of the list, and stops when the package is full or the run is
     * cancelled; ids not yet written stay in the batch for the next package.
     */
    private void appendDeletedIds(Iks response, String nodeType, int typeIdx) {
        if (!chunkFull) {
            int root = response.root();
            int parentNode = response.find(root, nodeType);
            int delContainer = response.find(parentNode, "del");
            ArrayList pendingDeletions = getBatch(typeIdx, 2);
            for (int i = pendingDeletions.size() - 1; i >= 0; i--) {
                changeCount++;
                long entityId = (Long) pendingDeletions.get(i);
                int delItem = response.insert(delContainer, "item");
                response.insertAttrib(delItem, "id", entityId);
                pendingDeletions.remove(i);
                if (shouldFlushChunk(response)) {
                    return;
                }
            }
            // The check runs once more after the loop, so progress is reported and chunkFull is
            // updated even when the batch was empty.
            shouldFlushChunk(response);
        }
    }

    /**
     * Ends a run outside the success path of onMapResponse: the batches are dropped and a verified
     * account gets a record with state 1; then either stage 6 is reported, or the slow-sync flag
     * is set so that the next startSync turns a requested type 1 into type 0.
     */
    private void finishSync(boolean success) {
        batches.clear();
        if (LoginManager.isVerified(context)) {
            CallRecord record = new CallRecord();
            record.state = 1;
            logWriter.saveRecord(record);
        }
        if (success) {
            reportProgress(6, 0);
        } else {
            AccountPrefs.putBoolean(context, PrefKey.SYNC_TASK_CONTACT_NEED_SLOW, true);
        }
        resetState();
    }

    /**
     * buildSyncPayload and uploadLog both begin their payloads with this node, and uploadChanges
     * and onSyncDataResponse find it by name to hang cpkg and spkg under it.
     */
    private int appendUserNode(Iks response, int parentHandle) {
        int userNodeHandle = response.insert(parentHandle, "user");
        response.insertNodeAndValue(userNodeHandle, "mid", mid);
        response.insertNodeAndValue(userNodeHandle, "logid", logId);
        response.insertNodeAndValue(userNodeHandle, "rollid", rollId);
        return userNodeHandle;
    }

    /**
     * The chunk's count field holds the action code: collectChanges uses 1 for ids to send as
     * modifications, 2 for deletions and 3 for the own-card request. The returned list is the live
     * one, so removing from it consumes the batch; when nothing matches, the new empty list is not
     * stored, and adding to it has no lasting effect.
     */
    private ArrayList getBatch(int typeIdx, int actionCode) {
        for (Object chunkObj : batches) {
            SyncChunk batch = (SyncChunk) chunkObj;
            if (batch.type == typeIdx && batch.count == actionCode) {
                return batch.items;
            }
        }
        return new ArrayList();
    }

    /**
     * Builds and sends the next upload package. Appenders write only while chunkFull is false, so
     * a type 1 package fills with contacts first, then contact deletions, groups and group
     * deletions. What does not fit waits in batches until onSyncDataResponse calls this method
     * again after an acknowledgement.
     */
    final void uploadChanges() {
        chunkFull = false;
        SyncSession contactSession = (SyncSession) syncStates.get("contact");
        // collectChanges marks the contact session inactive when a type 2 run finds no contacts;
        // the run then ends with stage 11 and the slow-sync flag set.
        if (!contactSession.active) {
            reportProgress(11, 0);
            finishSync(false);
        } else {
            Iks xml = buildSyncPayload();
            SyncSession contactSession2 = (SyncSession) syncStates.get("contact");
            if (contactSession2 != null) {
                // Type 1 sends modifications and deletions, type 3 sends only the empty structure,
                // and the other types send modifications and the own-card request without
                // deletions.
                switch (contactSession2.syncType) {
                    case 1: // '\001'
                        uploadContactChanges(xml);
                        appendDeletedIds(xml, "contact", 0);
                        appendGroupModifications(xml);
                        appendDeletedIds(xml, "group", 1);
                        appendMyCardFlag(xml);
                        break;

                    case 3: // '\003'
                        break;

                    default:
                        uploadContactChanges(xml);
                        appendGroupModifications(xml);
                        appendMyCardFlag(xml);
                        break;
                }
            }
            int root = xml.root();
            int userNode = xml.find(root, "user");
            // Every package gets a cpkg with the next pid, and the pid advances here, before the
            // answer arrives.
            int newTask = xml.insert(userNode, "cpkg");
            xml.insertAttrib(newTask, "pid", contactPageId);
            contactPageId++;
            // allEmpty turns false if any type with a session still has ids in its action 1 or
            // action 2 batch.
            boolean allEmpty = true;
            int sessionIndex = 0;
            do {
                if (sessionIndex >= typeNames.length) {
                    break;
                }
                String sessionKey = typeNames[sessionIndex];
                SyncSession session = (SyncSession) syncStates.get(sessionKey);
                if (session != null) {
                    int taskListId = getBatch(indexOfType(sessionKey), 1).size();
                    int deleteListId = getBatch(indexOfType(sessionKey), 2).size();
                    allEmpty = taskListId + deleteListId == 0 && allEmpty;
                }
                sessionIndex++;
            } while (true);
            // A package is marked last=0 only when the size limit cut it and ids remain; otherwise
            // it is marked last=1.
            if (chunkFull && !allEmpty) {
                xml.insertAttrib(newTask, "last", 0);
            } else {
                chunkFull = true;
                xml.insertAttrib(newTask, "last", 1);
            }
            sendRequest(xml);
        }
    }

    /**
     * Opens a run with a sync element that carries the account phone and password from
     * AccountPrefs, the device id, the version string, the model, the listener's sync id, the
     * requested type, and one source item for each type that has a session; it goes to syncAuth
     * with a SyncResponseHandler that holds syncMode.
     */
    private void requestSync(int syncMode) {
        reportProgress(7, 0);
        String fullPhone = AccountPrefs.getFullPhone(context, "");
        String password = AccountPrefs.getString(context, PrefKey.PASSWROD, "");
        Iks xml = new Iks("sync");
        int root = xml.root();
        xml.insertNodeAndValue(root, "username", fullPhone);
        xml.insertNodeAndValue(root, "pawd", password);
        xml.insertNodeAndValue(root, "imei", DeviceInfo.getDeviceId(context));
        xml.insertNodeAndValue(root, "version", context.getString(R.string.version_type));
        xml.insertNodeAndValue(root, "machineid", Build.MODEL);
        xml.insertNodeAndValue(root, "bt", notifier.getSyncId());
        xml.insertNodeAndValue(root, "synctype", syncMode);
        int sourceNode = xml.insert(root, "source");
        String[] names = typeNames;
        int nameCount = names.length;
        for (int i = 0; i < nameCount; i++) {
            String name = names[i];
            if (((SyncSession) syncStates.get(name)) != null) {
                int itemNode = xml.insert(sourceNode, "item");
                xml.insertAttrib(itemNode, "type", name);
            }
        }
        if (!checkCancelled()) {
            connection.syncAuth(xml, notifier.isBackground(), new SyncResponseHandler(this, syncMode));
        }
    }

    /**
     * Handles each syncData answer. A cpkg element acknowledges an upload package. Otherwise the
     * answer is a server page, applied as contact adds, contact modifications, contact deletions,
     * group adds, group modifications and group deletions, after which the next page is requested,
     * or uploadLog runs after the last. A non-zero result posts SyncResultToast to the main thread
     * and fails the run.
     */
    final void onSyncDataResponse(int resultCode, Iks response) {
        if (!checkCancelled()) {
            String threadInfo = "parseSync thread id:" + Thread.currentThread().getId();
            if (resultCode == 0) {
                int resultData = response.resultData();
                int clientPkg = response.find(resultData, "cpkg");
                if (clientPkg != 0) {
                    // acknowledgement of an uploaded package; a lower id means the server wants it again
                    int pid = response.findAttribInt(clientPkg, "pid");
                    // After pid 3 is sent, contactPageId is 4: an answer of 4 or more clears the
                    // count and builds the next package, while an answer of 3 sets contactPageId
                    // back to 3 and counts a retry, and the third retry in a row calls failSync.
                    if (pid < contactPageId) {
                        contactPageId = pid;
                        retryCount++;
                        if (retryCount >= 3) {
                            retryCount = 0;
                            failSync();
                        }
                    } else {
                        retryCount = 0;
                        uploadChanges();
                    }
                } else {
                    int serverPkg = response.find(resultData, "spkg");
                    if (serverPkg != 0) {
                        // pid plus one is the next page to ask for, sum is the total used by
                        // reportRecordProgress, and last=1 sets -1 to end the downloads; when
                        // there is no spkg element, the previous groupPageId is kept.
                        groupPageId = response.findAttribInt(serverPkg, "pid").intValue() + 1;
                        totalCount = response.findAttribInt(serverPkg, "sum");
                        if (response.findAttribInt(serverPkg, "last").intValue() == 1) {
                            groupPageId = -1;
                        }
                    }
                    int nextPageId = groupPageId;
                    int contactNode = response.find(resultData, "contact");
                    // Contact adds are applied before group changes, so serverItems already holds
                    // the new ids that group members may name by gid.
                    applyContactChanges(response, response.find(contactNode, "add"), 0);
                    applyContactChanges(response, response.find(contactNode, "modify"), 1);
                    if (checkCancelled()) {
                        return;
                    }
                    ArrayList deletedContacts = readIds(response, response.find(contactNode, "del"));
                    if (deletedContacts != null && deletedContacts.size() > 0) {
                        processedCount += deletedContacts.size();
                        reportRecordProgress();
                        contactRepository.deleteContacts(CommonUtils.toLongArray(deletedContacts), null);
                        ((SyncSession) syncStates.get("contact")).stats.contactDels += deletedContacts.size();
                    }
                    int groupNode = response.find(resultData, "group");
                    applyGroupChanges(response, response.find(groupNode, "add"), 0);
                    applyGroupChanges(response, response.find(groupNode, "modify"), 1);
                    ArrayList deletedGroups = readIds(response, response.find(groupNode, "del"));
                    if (deletedGroups != null && deletedGroups.size() > 0) {
                        processedCount += deletedGroups.size();
                        reportRecordProgress();
                        contactRepository.deleteGroups(deletedGroups);
                        ((SyncSession) syncStates.get("group")).stats.contactDels += deletedGroups.size();
                        // Deleted groups are also removed from the local task store under task
                        // type 1, the type that applyGroupChanges gives to group tasks.
                        localStore.deleteTasks(deletedGroups, 1);
                    }
                    response.find(resultData, "cal");
                    // -1 means the last page is in, so the run moves on to uploadLog; otherwise a
                    // payload whose spkg has pid set to groupPageId asks for the next page.
                    if (nextPageId < 0) {
                        uploadLog();
                    } else {
                        Iks request = buildSyncPayload();
                        request.insertAttrib(request.insert(request.find(request.root(), "user"), "spkg"), "pid", groupPageId);
                        sendRequest(request);
                    }
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new SyncResultToast(this, response));
                failSync();
            }
        }
    }

    /**
     * Writes contacts from the action 1 contact batch into contact/modify, one item per contact
     * with its id, optional f and mycard flags, and one d element per entry whose sortKey:subtype
     * has a name in buildFieldNames. Each id is taken from the end of the list and removed before
     * loading, so an id whose contact no longer loads is dropped without being sent or counted.
     */
    private void uploadContactChanges(Iks xml) {
        if (!chunkFull) {
            HashMap fieldNameMap = buildFieldNames();
            int root = xml.root();
            int contactNode = xml.find(root, "contact");
            int modifyNode = xml.find(contactNode, "modify");
            ArrayList batch = getBatch(0, 1);
            int operationCount = 0;
            int imageCount = 0;
            for (int i = batch.size() - 1; i >= 0; i--) {
                long id = (Long) batch.get(i);
                batch.remove(i);
                ContactInfo contact = contactRepository.loadContact(id);
                if (contact != null) {
                    changeCount++;
                    operationCount++;
                    int contactElement = xml.insert(modifyNode, "item");
                    xml.insertAttrib(contactElement, "id", id);
                    if (contact.isStarred()) {
                        xml.insertAttrib(contactElement, "f", "1");
                    }
                    // -1000 is the id of the user's own card
                    boolean isMyCardContact = contact.getId() == -1000;
                    for (PhoneEntry entry : (ArrayList<PhoneEntry>) contact.phoneList()) {
                        if (entry != null && !TextUtils.isEmpty(entry.getNumber())) {
                            String fieldKey = (String) fieldNameMap.get(entry.getSortKey() + ":" + entry.getSubtype());
                            if (!TextUtils.isEmpty(fieldKey)) {
                                int fieldNode = xml.insert(contactElement, "d");
                                xml.insertAttrib(fieldNode, "n", fieldKey);
                                // t tells apart subtypes that share a field name and is left out
                                // when it is 0; phone 0:17 goes out as mob with t 2, and 0:2 goes
                                // out as mob with no t, which applyContactChanges reads back as
                                // mob0 and so as subtype 2.
                                int subtypeValue = 0;
                                switch (entry.getSortKey()) {
                                    case 0: // '\0'
                                        switch (entry.getSubtype()) {
                                            case 1: // '\001'
                                            case 5: // '\005'
                                                subtypeValue = 1;
                                                break;

                                            case 3: // '\003'
                                            case 4: // '\004'
                                            case 17: // '\021'
                                                subtypeValue = 2;
                                                break;
                                        }
                                        break;

                                    // For e-mail and address parts, only subtypes 1 and 2 get a t;
                                    // entries without one come back as subtype 3 through the
                                    // email0 and index-0 address entries of applyContactChanges.
                                    case 1: // '\001'
                                    case 3: // '\003'
                                    case 4: // '\004'
                                    case 5: // '\005'
                                    case 6: // '\006'
                                    case 7: // '\007'
                                    case 8: // '\b'
                                    case 9: // '\t'
                                    case 10: // '\n'
                                        switch (entry.getSubtype()) {
                                            case 1: // '\001'
                                                subtypeValue = 1;
                                                break;

                                            case 2: // '\002'
                                                subtypeValue = 2;
                                                break;
                                        }
                                        break;

                                    case 15: // '\017'
                                        switch (entry.getSubtype()) {
                                            case 4: // '\004'
                                                subtypeValue = 1;
                                                break;

                                            case 5: // '\005'
                                                subtypeValue = 2;
                                                break;
                                        }
                                        break;
                                }
                                if (subtypeValue != 0) {
                                    xml.insertAttrib(fieldNode, "t", subtypeValue);
                                }
                                if (entry.getLabel() != null) {
                                    xml.insertAttrib(fieldNode, "c", entry.getLabel());
                                }
                                // Phone values keep only the network portion of the number. A date
                                // goes out as a time parsed from its yyyy-MM-dd text, and text
                                // that does not parse leaves the d element without a v. Image data
                                // is sent with its MD5 hex digest, and all other values go through
                                // insertAttribFilter.
                                switch (entry.getSortKey()) {
                                    case 0: // '\0'
                                        String cleanedNumber = PhoneNumberUtils.extractNetworkPortion(entry.getNumber());
                                        xml.insertAttribFilter(fieldNode, "v", cleanedNumber);
                                        break;

                                    case 13: // '\r'
                                        try {
                                            xml.insertAttribTime(fieldNode, "v", Date.valueOf(entry.getNumber()).getTime());
                                        } catch (Exception ed) {
                                            ed.toString();
                                        }
                                        break;

                                    case 14: // '\016'
                                        xml.insertAttrib(fieldNode, "v", entry.getNumber());
                                        xml.insertAttrib(fieldNode, "md5", CommonUtils.md5Hex(entry.getNumber()));
                                        imageCount++;
                                        break;

                                    default:
                                        xml.insertAttribFilter(fieldNode, "v", entry.getNumber());
                                        break;
                                }
                            }
                        }
                    }
                    if (isMyCardContact) {
                        xml.insertAttrib(contactElement, "mycard", 1);
                    }
                    if (contact.isStarred()) {
                        int favNode = xml.insert(contactElement, "d");
                        xml.insertAttrib(favNode, "n", "fav");
                        xml.insertAttrib(favNode, "v", 1);
                    }
                    // A full-chunk check is done every 100 contacts, and after every contact once
                    // 5 images have been written.
                    boolean batchFull = operationCount % 100 == 0 || imageCount >= 5;
                    if (batchFull && shouldFlushChunk(xml)) {
                        return;
                    }
                }
            }
            // A final check once the batch is used up, so progress is reported and chunkFull
            // reflects the package size for the appenders that follow.
            shouldFlushChunk(xml);
        }
    }

    /**
     * Applies one group add list (syncMode 0) or modify list from a server page. Each member d
     * element names a contact by id, or, for a contact added earlier in this run, by gid resolved
     * through contactSession.serverItems; unresolved members are dropped. The group is written to
     * the contacts store, and its task, with sorted member ids, to the local task store.
     */
    final void applyGroupChanges(Iks response, int groupsHandle, int syncMode) {
        if (groupsHandle != 0) {
            SyncSession groupSession = (SyncSession) syncStates.get("group");
            SyncSession contactSession = (SyncSession) syncStates.get("contact");
            int groupNode = response.firstTag(groupsHandle);
            while (groupNode != 0) {
                processedCount++;
                reportRecordProgress();
                Long roaminId = response.findAttribLong(groupNode, "id");
                Long localId = response.findAttribLong(groupNode, "gid");
                String groupName = response.findAttribUnescape(groupNode, "n");
                ArrayList memberIds = new ArrayList();
                for (int assocNode = response.find(groupNode, "d"); assocNode != 0; assocNode = response.nextTag(assocNode)) {
                    Long assocId = response.findAttribLong(assocNode, "id");
                    Long assocLocalId = response.findAttribLong(assocNode, "gid");
                    // A missing or zero id falls back to the gid mapping; if gid 7 was saved
                    // earlier as local id 512, the member becomes 512.
                    if ((assocId == null || assocId == 0) && assocLocalId != null) {
                        assocId = (Long) contactSession.serverItems.get(assocLocalId);
                    }
                    if (assocId != null) {
                        memberIds.add(assocId);
                    }
                }
                SyncTask groupTask = new SyncTask();
                groupTask.status = 0;
                groupTask.taskType = 1;
                Collections.sort(memberIds);
                for (Long memberId : (ArrayList<Long>) memberIds) {
                    groupTask.appendMember(memberId.longValue());
                }
                // A created group with a non-negative id is mapped from its gid to the new id and
                // receives its members; when createGroup returns a negative id, no mapping or
                // count is recorded.
                if (syncMode == 0) {
                    long newGroupId = contactRepository.createGroup(groupName);
                    if (newGroupId >= 0) {
                        groupTask.itemId = newGroupId;
                        groupSession.serverItems.put(localId, newGroupId);
                        groupSession.stats.contactAdds++;
                        contactRepository.moveContacts(new long[]{newGroupId}, CommonUtils.toLongArray(memberIds), -1);
                    }
                } else {
                    groupTask.itemId = roaminId;
                    contactRepository.updateGroup(roaminId.longValue(), groupName, memberIds);
                    groupSession.stats.contactMods++;
                }
                // The task goes through loadGroupInfo, then is inserted for adds or updated for
                // modifications in the local task store.
                contactRepository.loadGroupInfo(groupTask);
                if (syncMode == 0) {
                    localStore.insertTask(groupTask);
                } else {
                    localStore.updateTask(groupTask);
                }
                groupNode = response.nextTag(groupNode);
            }
        }
    }

    /**
     * Closes the exchange with one request that carries, for each session, the add, modify and
     * delete counts under log, and every gid-to-local-id pair from serverItems under map, with l
     * as the local id and g as the gid; it is sent through syncMap with a SyncUpdateHandler.
     */
    final void uploadLog() {
        reportProgress(1, 0);
        Iks xml = new Iks("sync");
        int root = xml.root();
        appendUserNode(xml, root);
        int mapNode = xml.insert(root, "map");
        int logNode = xml.insert(root, "log");
        String[] types = typeNames;
        int typeCount = types.length;
        for (int n = 0; n < typeCount; n++) {
            String typeKey = types[n];
            SyncSession session = (SyncSession) syncStates.get(typeKey);
            if (session != null) {
                int typeLogNode = xml.insert(logNode, typeKey);
                int addNode = xml.insert(typeLogNode, "add");
                xml.insertAttrib(addNode, "c", session.stats.contactAdds);
                int modNode = xml.insert(typeLogNode, "modify");
                xml.insertAttrib(modNode, "c", session.stats.contactMods);
                int delNode = xml.insert(typeLogNode, "del");
                xml.insertAttrib(delNode, "c", session.stats.contactDels);
                int typeMapNode = xml.insert(mapNode, typeKey);
                for (Object gidObj : session.serverItems.keySet()) {
                    Long localItemId = (Long) gidObj;
                    int mapItem = xml.insert(typeMapNode, "item");
                    xml.insertAttrib(mapItem, "l", ((Long) session.serverItems.get(localItemId)).longValue());
                    xml.insertAttrib(mapItem, "g", localItemId.longValue());
                }
            }
        }
        if (!checkCancelled()) {
            connection.syncMap(xml, new SyncUpdateHandler(this));
        }
    }

    /**
     * Asks for the user's card with an empty needmycard element while the action 3 contact batch
     * is non-empty; this method neither empties that batch nor checks chunkFull, so every package
     * that uploadChanges builds for a type other than 3 carries it.
     */
    private void appendMyCardFlag(Iks response) {
        int groupListId = getBatch(0, 3).size();
        if (groupListId > 0) {
            int root = response.root();
            int contactNode = response.find(root, "contact");
            response.insert(contactNode, "needmycard");
        }
    }

    /**
     * Ends the run with stage 5, and a verified account also gets a record with state 2; unlike
     * finishSync, it keeps the batches and does not set the slow-sync flag.
     */
    final void failSync() {
        if (LoginManager.isVerified(context)) {
            CallRecord record = new CallRecord();
            record.state = 2;
            logWriter.saveRecord(record);
        }
        reportProgress(5, 0);
        resetState();
    }

    /**
     * Writes each group from the action 1 group batch into group/modify with its id, its title and
     * one d element per member id, working from the end of the list; a group is removed from the
     * batch only after it is written, and a null member list gives a group with no d elements.
     */
    private void appendGroupModifications(Iks response) {
        if (!chunkFull) {
            int root = response.root();
            int groupRoot = response.find(root, "group");
            int modifyNode = response.find(groupRoot, "modify");
            ArrayList groupIds = getBatch(1, 1);
            for (int i = groupIds.size() - 1; i >= 0; i--) {
                changeCount++;
                long groupId = (Long) groupIds.get(i);
                List memberList = contactRepository.getGroupMembers(groupId);
                int groupNode = response.insert(modifyNode, "item");
                response.insertAttrib(groupNode, "id", groupId);
                String groupName = contactRepository.getGroupTitle(groupId);
                response.insertAttribFilter(groupNode, "n", groupName);
                if (memberList != null) {
                    for (Object memberObj : memberList) {
                        Contact member = (Contact) memberObj;
                        int memberNode = response.insert(groupNode, "d");
                        response.insertAttrib(memberNode, "id", member.getId());
                    }
                }
                groupIds.remove(i);
                if (shouldFlushChunk(response)) {
                    return;
                }
            }
            shouldFlushChunk(response);
        }
    }

    /**
     * Called at the end of the success and failure paths: it undoes setPaused(true) from startSync
     * and calls getContacts(true) on the repository.
     */
    final void resetState() {
        contactRepository.setPaused(false);
        contactRepository.getContacts(true);
    }

    /**
     * Returns false when the run is cancelled or cannot go on. For type 3, every contact and group
     * on the device is deleted before anything is uploaded, and their counts are recorded as
     * deletions; a missing or inactive contact session ends the run with stage 10 and
     * finishSync(false).
     */
    final boolean prepareSync(int syncType) {
        if (checkCancelled()) {
            return false;
        }
        if (syncType == 3) {
            reportProgress(8, 0);
            SyncSession contactSession = (SyncSession) syncStates.get("contact");
            if (contactSession == null || !contactSession.active) {
                reportProgress(10, 0);
                finishSync(false);
                return false;
            }
            // The counts are read before deleteAll, since the ids are gone afterwards.
            contactSession.stats.contactDels = contactRepository.getContactIds().size();
            SyncSession groupSession = (SyncSession) syncStates.get("group");
            if (groupSession != null) {
                groupSession.stats.contactDels = contactRepository.getGroupIds().size();
                localStore.deleteAllTasks();
            }
            contactRepository.deleteAll();
            // The cached group list is read again, so that groups of the deleted names can be restored.
            contactRepository.getGroupStates();
        }
        return true;
    }

    /**
     * Reports upload progress and decides whether the package must close. It returns true when a
     * stop is requested, or when the XML has reached CHUNK_SIZE_MAX, in which case it also sets
     * chunkFull. Progress is stage 7 at 0 before any item is written, otherwise stage 3 with
     * changeCount as a percentage of expectedTotal, capped at 100: 30 of 120 gives 25.
     */
    private boolean shouldFlushChunk(Iks response) {
        boolean shouldFlush = checkCancelled();
        if (!shouldFlush) {
            int percent = 0;
            int stageId = 3;
            if (changeCount == 0) {
                stageId = 7;
            } else if (changeCount > expectedTotal) {
                percent = 100;
            } else if (expectedTotal > 0) {
                percent = changeCount * 100 / expectedTotal;
            }
            reportProgress(stageId, percent);
            if (response.xmlLength() >= CHUNK_SIZE_MAX) {
                chunkFull = true;
                shouldFlush = true;
            }
        }
        return shouldFlush;
    }

    /**
     * Download progress is processedCount as a percentage of the server's total: 45 of 180 gives
     * 25. It is capped at 100 and stays 0 while no total is known.
     */
    final void reportRecordProgress() {
        int stageId = 2;
        int percent = 0;
        int current = processedCount;
        int total = totalCount;
        if (total > 0 && current > total) {
            percent = 100;
        } else if (total > 0) {
            percent = current * 100 / total;
        }
        reportProgress(stageId, percent);
    }

    /**
     * Fills batches with the ids to upload according to the contact session's type, then adds
     * their sizes to expectedTotal. Type 1 takes the changes reported by the local task store;
     * other types take every group id and, for types 0 and 2, every contact id from the raw state
     * snapshot. For the user's card, id -1000, types 1 and 2 ask for it through an action 3 batch
     * when it has no entries, types 2 and 3 upload it when it has entries, and type 1 uploads it
     * when AppDataLoader reports it changed.
     */
    final void collectChanges() {
        SyncSession contactSession = (SyncSession) syncStates.get("contact");
        SyncSession groupSession = (SyncSession) syncStates.get("group");
        ArrayList myCardList = new ArrayList();
        boolean hasMyCard = contactRepository.loadContact(-1000L).phoneList().size() > 0;
        if (contactSession != null) {
            // The group session takes the contact session's active flag; startSync creates the two
            // sessions together.
            groupSession.active = contactSession.active;
            TreeMap snapshot = contactRepository.getRawContactStates();
            ArrayList allContactIds = new ArrayList();
            if (contactSession.syncType == 2 || contactSession.syncType == 0) {
                for (Long id : (Set<Long>) snapshot.keySet()) {
                    allContactIds.add(Long.valueOf(id.longValue()));
                }
            }
            localStore.loadSyncState(snapshot);
            if (contactSession.syncType == 1) {
                ArrayList changedContacts = localStore.getPendingUploads();
                ArrayList deletedContacts = localStore.getPendingDownloads();
                if (!hasMyCard) {
                    myCardList.add(Long.valueOf(-1000L));
                    batches.add(new SyncChunk(0, 3, myCardList));
                }
                if (AppDataLoader.getInstance(context).isMyCardChanged()) {
                    changedContacts.add(Long.valueOf(-1000L));
                }
                batches.add(new SyncChunk(0, 1, changedContacts));
                batches.add(new SyncChunk(0, 2, deletedContacts));
                batches.add(new SyncChunk(1, 1, localStore.queryUnsentIds()));
                batches.add(new SyncChunk(1, 2, localStore.queryUnconfirmedIds()));
            } else {
                batches.add(new SyncChunk(0, 1, allContactIds));
                batches.add(new SyncChunk(1, 1, contactRepository.getGroupIds()));
                if (contactSession.syncType == 2) {
                    // A type 2 run with no contacts marks the contact session inactive, and
                    // uploadChanges then ends the run with stage 11.
                    if (allContactIds.size() == 0) {
                        contactSession.active = false;
                    }
                    if (!hasMyCard) {
                        myCardList.add(Long.valueOf(-1000L));
                        batches.add(new SyncChunk(0, 3, myCardList));
                    } else {
                        getBatch(0, 1).add(Long.valueOf(-1000L));
                    }
                } else if (contactSession.syncType == 3 && hasMyCard) {
                    getBatch(0, 1).add(Long.valueOf(-1000L));
                }
            }
        }
        syncStates.get("cal");
        // expectedTotal is added to rather than set, and the own-card request batch counts toward
        // it too.
        for (SyncChunk chunk : (ArrayList<SyncChunk>) batches) {
            expectedTotal += chunk.items.size();
        }
    }

    /**
     * Starts an upload or page request: a sync element with the user node and, for each session
     * that is active or not of type 2, an element named after its type with its synctype and empty
     * modify and del children, which the append methods find by name and fill.
     */
    final Iks buildSyncPayload() {
        Iks response = new Iks("sync");
        int root = response.root();
        appendUserNode(response, root);
        String[] types = typeNames;
        int n = types.length;
        for (int i = 0; i < n; i++) {
            String type = types[i];
            SyncSession session = (SyncSession) syncStates.get(type);
            if (session != null && (session.active || session.syncType != 2)) {
                int typeNode = response.insert(root, type);
                response.insertAttrib(typeNode, "synctype", session.syncType);
                response.insert(typeNode, "modify");
                response.insert(typeNode, "del");
            }
        }
        return response;
    }

    /**
     * Returns whether the listener asks to stop. The first time it does, the run is closed with
     * finishSync(true), which reports stage 6, so later checks in the same run do not close it
     * again.
     */
    final boolean checkCancelled() {
        boolean stopped = notifier.isStopRequested();
        if (stopped) {
            if (stage != 6) {
                finishSync(true);
            }
        }
        return stopped;
    }

    final void reportConnectionError() {
        reportProgress(9, 0);
    }

    /**
     * Entry point for a run: it pauses the repository (resetState unpauses it), records the start
     * time used for usedTime, clears batches and creates fresh sessions for the enabled types;
     * contact sync defaults to on and calendar sync to off.
     */
    public final void startSync(int syncType) {
        contactRepository.setPaused(true);
        syncStartTime = new Date(System.currentTimeMillis());
        if (batches == null) {
            batches = new ArrayList();
        }
        batches.clear();
        localStore.reconcile(contactRepository.getGroupStates());
        syncStates = new HashMap();
        if (AccountPrefs.getBoolean(context, PrefKey.SYNC_TASK_CONTACT, true)) {
            boolean needSlowSync = AccountPrefs.getBoolean(context, PrefKey.SYNC_TASK_CONTACT_NEED_SLOW, false);
            // A requested type 1 becomes type 0 when the slow-sync flag is set, for instance after
            // finishSync(false); other types pass through unchanged.
            int effectiveSyncType = syncType == 1 && needSlowSync ? 0 : syncType;
            syncStates.put("contact", new SyncSession(effectiveSyncType));
            syncStates.put("group", new SyncSession(effectiveSyncType));
        }
        if (AccountPrefs.getBoolean(context, PrefKey.SYNC_TASK_CAL, false)) {
            // The calendar session and requestSync get the requested type, not the one adjusted
            // for contacts.
            syncStates.put("cal", new SyncSession(syncType));
        }
        requestSync(syncType);
    }
}
