/*
 * Keeps the local table of sync tasks in a content provider, and stores the per-item versions of
 * the last sync in a private file. reconcile merges a server snapshot into the table, marking
 * changed rows status 2 and rows gone from the server status 1. saveSyncState writes item versions
 * to sync.dat, and loadSyncState compares them with the current local items to fill the pending
 * upload and download id lists. clearCompletedTasks resets status 2 rows to 0 and deletes other
 * nonzero rows. Most writes go through applyBatch on the "com.selmerix.provider.Data" authority,
 * with its exceptions caught and not rethrown.
 */
package com.selmerix.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.selmerix.contacts.ContactRepository;
import com.selmerix.data.SyncTask;
import com.selmerix.provider.SyncsColumns;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class provides methods for accessing sync tasks.
 *  Sync tasks are tasks to be synchronized, including creations, updates, and deletions.
 * @see com.selmerix.data.SyncTask
 */
public final class TaskStore {
    private ContentResolver resolver;
    private Context context;
    /**
     * Filled only by loadSyncState, with ids of local items that are new or whose version changed
     * since the saved state.
     */
    private ArrayList pendingUploads;
    /**
     * The list object is reused: loadSyncState clears and refills it with ids absent from the map
     * it is given.
     */
    private ArrayList pendingDownloads;
    /**
     * Supplies the account-scoped selection used by reconcile and clearCompletedTasks.
     */
    private ContactRepository dataHelper;
    
    /**
     * Leaves every field null; the methods here need the resolver, context and lists that only the
     * Context constructor sets up.
     */
    public TaskStore() {
    }
    
    public TaskStore(Context context) {
        resolver = context.getContentResolver();
        this.context = context;
        dataHelper = ContactRepository.getInstance(context);
        pendingUploads = new ArrayList();
        pendingDownloads = new ArrayList();
    }
    
    /**
     * Query the item ids of the type 1 tasks with the given status.
     */
    private ArrayList queryItemIds(int taskType, int status) {
        ArrayList itemIds = new ArrayList();
        // The selection is built from status alone, with task_type fixed at 1; each matching
        // itemid is returned as a Long in cursor order.
        Cursor cursor = resolver.query(SyncsColumns.contentUri, 
                new String[]{ "itemid" }, 
                "task_type=1 AND status=" + status, null, null);
        while (cursor.moveToNext()) {
            itemIds.add(Long.valueOf(cursor.getLong(0)));
        }
        cursor.close();
        return itemIds;
    }
    
    public final ArrayList getPendingUploads() {
        return pendingUploads;
    }
    
    /**
     * Insert a new task.
     * @param task new task to be inserted.
     */
    public final void insertTask(SyncTask task) {
        // Sends the single insert from buildInsertOp as a one-element batch; a RemoteException or
        // OperationApplicationException is caught and not rethrown.
        ArrayList list = new ArrayList();
        list.add(buildInsertOp(task));
        if (!list.isEmpty())
            try {
                resolver.applyBatch("com.selmerix.provider.Data", list);
            } catch (RemoteException e) {
                e.toString();
            } catch (OperationApplicationException e) {
                e.toString();
            }
    }
    
    private static ContentProviderOperation buildInsertOp(SyncTask task) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SyncsColumns.contentUri);
        builder.withValue("version", Integer.valueOf(task.version));
        builder.withValue("itemid", Long.valueOf(task.itemId));
        // Every inserted row starts at status 2, whatever status the task carries, the same value
        // reconcile gives changed rows.
        builder.withValue("status", Integer.valueOf(2));
        builder.withValue("task_type", Integer.valueOf(task.taskType));
        builder.withValue("member", task.getMemberNames());
        // Account columns are written only when the task has an account.
        if (task.account != null) {
            builder.withValue("account_name", task.account.name);
            builder.withValue("account_type", task.account.type);
        }
        return builder.build();
    }
    
    /**
     * @param ids The item ids of the tasks to be deleted.
     */
    public final void deleteTasks(ArrayList ids, int status) {
        // One delete per id, each matching that itemid and task_type 1; ids must be Long values.
        // Example: [5, 9] gives itemid=5 AND task_type=1 and itemid=9 AND task_type=1, and an
        // empty list sends no batch.
        ArrayList list = new ArrayList();
        for(Iterator iterator = ids.iterator(); iterator.hasNext();) {
            long itemId = ((Long) iterator.next()).longValue();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(SyncsColumns.contentUri);
            builder.withSelection("itemid=" + itemId + (" AND task_type=1"), null);
            list.add(builder.build());
        }

        if (!list.isEmpty()) {
            try {
                resolver.applyBatch("com.selmerix.provider.Data", list);
            } catch (RemoteException e) {
                e.toString();
            } catch (OperationApplicationException e) {
                e.toString();
            }
        }
    }
    
    /**
     * Merge local database with remote sync data.
     */
    public final void reconcile(TreeMap map) {
        // Loads the local type 1 rows for the current account, then collects every insert and
        // update into one batch.
        ArrayList dbTasks = new ArrayList();
        Cursor cursor = resolver.query(SyncsColumns.contentUri, SyncTask.PROJECTION, dataHelper.getAccountHelper().buildSelection("task_type=1"), null, null);
        while (cursor.moveToNext()) {
            dbTasks.add(SyncTask.fromCursor(cursor));
        }
        cursor.close();
        
        ArrayList ops = new ArrayList();
        if (dbTasks.size() == 0) { // No local tasks. Insert all new tasks into local database.
            for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                Long itemId = (Long) iterator.next();
                ops.add(buildInsertOp((SyncTask)map.get(itemId)));
            }
            
            // Clearing here leaves the shared insert loop below with nothing to add, so nothing is
            // inserted twice.
            map.clear();
            
        } else {
            // Each local row found in the map is removed from it, so whatever stays afterwards
            // exists only on the server. Example: local {10 v1, 11 v2} and server {10 v2, 12 v1}
            // update 10 to v2 with status 2, mark 11 with status 1, and insert 12.
            for (Iterator iterator1 = dbTasks.iterator(); iterator1.hasNext();) {
                SyncTask dbSyncTask = (SyncTask) iterator1.next();
                SyncTask serverSyncTask = (SyncTask) map.get(dbSyncTask.itemId);
                boolean isChanged = false;
                if (serverSyncTask != null) {
                    map.remove(Long.valueOf(dbSyncTask.itemId));
                    // A version difference takes over the server version and members. With equal
                    // versions, a type 1 server task whose members differ still passes its members
                    // on. Both cases set status 2.
                    if (serverSyncTask.version != dbSyncTask.version) {
                        dbSyncTask.version = serverSyncTask.version;
                        dbSyncTask.status = 2;
                        dbSyncTask.setMembers(serverSyncTask.getMemberNames());
                        isChanged = true;
                    } else if (serverSyncTask.taskType == 1 && !serverSyncTask.getMemberNames().equals(dbSyncTask.getMembers())) {
                        dbSyncTask.status = 2;
                        dbSyncTask.setMembers(serverSyncTask.getMembers());
                        isChanged = true;
                    }
                } else { // Not in the remote data any more.
                    dbSyncTask.status = 1;
                    isChanged = true;
                }
                if (isChanged) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(SyncsColumns.contentUri);
                    builder.withValue("status", Integer.valueOf(dbSyncTask.status));
                    builder.withValue("version", Integer.valueOf(dbSyncTask.version));
                    builder.withValue("member", dbSyncTask.getMemberNames());
                    // Updates target the row by _id and task type, not by itemid.
                    builder.withSelection((new StringBuilder()).append("_id").append("=").append(dbSyncTask.rowId).append(" AND ").append("task_type").append("=").append(dbSyncTask.taskType).toString(), null);
                    ops.add(builder.build());
                }
            }
        }
        // 添加剩余的server有本地库没有的数据
        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            Long itemId = (Long) iter.next();
            ops.add(buildInsertOp((SyncTask)map.get(itemId)));
        }
        
        // The caller's map is emptied here, so it holds nothing after reconcile.
        map.clear();
        dbTasks.clear();
        
        if (!ops.isEmpty()) {
            try {
                resolver.applyBatch("com.selmerix.provider.Data", ops);
            } catch (RemoteException e) {
                e.toString();
            } catch (OperationApplicationException e) {
                e.toString();
            }
        }
    }
    
    public final ArrayList getPendingDownloads() {
        return pendingDownloads;
    }
    
    /**
     * Update an existing task.
     */
    public final void updateTask(SyncTask task) {
        ArrayList list = new ArrayList();
        // Matches rows by task type and itemid rather than _id, and rewrites them with status 2
        // and the task's version and members.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(SyncsColumns.contentUri);
        builder.withSelection((new StringBuilder()).append("task_type").append("=")
                .append(task.taskType).append(" AND ")
                .append("itemid").append("=").append(task.itemId).toString(), null);
        builder.withValue("version", Integer.valueOf(task.version));
        builder.withValue("itemid", Long.valueOf(task.itemId));
        builder.withValue("status", Integer.valueOf(2));
        builder.withValue("task_type", Integer.valueOf(task.taskType));
        builder.withValue("member", task.getMemberNames());
        if (task.account != null) {
            builder.withValue("account_name", task.account.name);
            builder.withValue("account_type", task.account.type);
        }
        list.add(builder.build());
        if (!list.isEmpty())
            try {
                resolver.applyBatch("com.selmerix.provider.Data", list);
            } catch (RemoteException e) {
                e.toString();
            } catch (OperationApplicationException e) {
                e.toString();
            }
    }
    
    /**
     * Save the synchronization state to the persistent storage.
     */
    public final void saveSyncState(TreeMap map) {
        try {
            // Mode 0 opens the app-private file and replaces its content. Layout: int 0 as the
            // format marker, long -1, int count, then one long itemId and one int version per
            // entry in ascending key order. Example: {3 v2, 8 v5} writes 0, -1, 2, 3, 2, 8, 5.
            FileOutputStream fileoutputstream = context.openFileOutput("sync.dat", 0);
            DataOutputStream dataoutputstream = new DataOutputStream(fileoutputstream);
            try {
                dataoutputstream.writeInt(0);
                dataoutputstream.writeLong(-1L);
                dataoutputstream.writeInt(map.size());
                SyncTask synctask;
                for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                    Long id = (Long) iterator.next();
                    synctask = (SyncTask) map.get(id);
                    dataoutputstream.writeLong(synctask.itemId);
                    dataoutputstream.writeInt(synctask.version);
                }
    
                dataoutputstream.flush();
                fileoutputstream.close();
            } catch (IOException ex) {
                ex.toString();
            }
        } catch (FileNotFoundException ex) {
            ex.toString();
        }
    }
    
    public final ArrayList queryUnsentIds() {
        // Status 2 rows are those inserted or changed and not yet reset by clearCompletedTasks.
        return queryItemIds(1, 2);
    }
    
    /**
     * Load the synchronization state from the persistent storage.
     */
    public final void loadSyncState(TreeMap map) {
        // Both lists are rebuilt on every load; pendingDownloads collects the deleted items.
        pendingUploads.clear();
        pendingDownloads.clear();
        
        // Consumes the caller's map of local tasks keyed by item id: each saved id found in it is
        // removed and compared by version, so leftover entries are the items the saved state never
        // saw. Example: saved {3 v2, 8 v5} and local {3 v3, 9 v1} give uploads [3, 9] and
        // downloads [8].
        int len = 0;
        try {
            FileInputStream fileinputstream = context.openFileInput("sync.dat");
            DataInputStream datainputstream = new DataInputStream(fileinputstream);            
            try {
                // Only marker 0 is read further; any other first int is treated like a missing
                // file, with len 0. The long after the marker is read and ignored.
                if (datainputstream.readInt() == 0) {
                    datainputstream.readLong();
                    len = datainputstream.readInt();
                    for (int i = 0; i < len; i++) {
                        long id = datainputstream.readLong();
                        int version = datainputstream.readInt();
                        SyncTask dbSyncTask = (SyncTask) map.get(Long.valueOf(id));
                        // item is also in the saved state
                        if (dbSyncTask != null) {
                            // Removing matched ids is what lets the loop below pick out the items
                            // that have no saved entry.
                            map.remove(Long.valueOf(id));
                            if (dbSyncTask.version != version) { // version changed since the saved state
                                pendingUploads.add(Long.valueOf(id));
                            } 
                        } else {
                            // in the saved state but no longer on the phone: deleted since the last sync
                            pendingDownloads.add(Long.valueOf(id));
                        }
                    }

                    // 剩下的数据不在保存的同步状态中，需要上传
                    for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
                        SyncTask dbSyncTask = (SyncTask) map.get(iter.next());
                        pendingUploads.add(Long.valueOf(dbSyncTask.itemId));
                    }
                } else {
                    len = 0;
                }
                
                // A read error after the count was read leaves len nonzero, so the fallback below
                // is skipped and only the entries classified before the error remain.
                fileinputstream.close();
            } catch (IOException ex) {
                ex.toString();
            }
        } catch (FileNotFoundException ex) {
            ex.toString();
        }
        
        // A saved state with zero entries has already queued every item in the loop above.
        if (len == 0 && pendingUploads.isEmpty()) { // 没有读取到保存的同步状态，所有本地的项目一律作为新增上传
            // The map is untouched when no state was read, so every local item is queued; an empty
            // map queues nothing.
            for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
                SyncTask dbSyncTask = (SyncTask) map.get(iter.next());
                pendingUploads.add(Long.valueOf(dbSyncTask.itemId));
            }
        }
    }

    public final ArrayList queryUnconfirmedIds() {
        // Status 1 marks rows that reconcile found missing from the server.
        return queryItemIds(1, 1);
    }

    /**
     * Delete all tasks of type 1.
     */
    public final void deleteAllTasks() {
        // Only task_type is filtered, so type 1 rows of every account and status are removed.
        StringBuilder where = new StringBuilder().append("task_type").append("=")
            .append(1);
        resolver.delete(SyncsColumns.contentUri, where.toString(), null);
    }

    /**
     * 对状态非0的任务：状态为2的重置为0，其余删除
     */
    public final void clearCompletedTasks() {
        // Scoped to the current account, like reconcile; each row is then changed by its _id in
        // one batch. Example: rows with status 2 and 1 end as one row with status 0 and one
        // deleted row.
        String whereClause = dataHelper.getAccountHelper().buildSelection("status<>0");
        ArrayList tasks = new ArrayList();
        Cursor cursor = resolver.query(SyncsColumns.contentUri,
                SyncTask.PROJECTION, whereClause.toString(),
                null, null);
        while (cursor.moveToNext()) {
            tasks.add(SyncTask.fromCursor(cursor));
        }
        cursor.close();
        
        if (tasks.size() != 0) {
            ArrayList ops = new ArrayList();
            for (Iterator iter = tasks.iterator(); iter.hasNext();) {
                SyncTask task = (SyncTask) iter.next();
                ContentProviderOperation.Builder builder;
                if (task.status == 2) {
                    builder = ContentProviderOperation.newUpdate(SyncsColumns.contentUri);
                    builder.withValue("status", 0);
                } else {
                    builder = ContentProviderOperation.newDelete(SyncsColumns.contentUri);
                }
                
                builder.withSelection((new StringBuilder()).append("_id").append("=").append(task.rowId).toString(), null);
                ops.add(builder.build());
            }
            
            if (!ops.isEmpty())
                try {
                    resolver.applyBatch("com.selmerix.provider.Data", ops);
                } catch (RemoteException e) {
                    e.toString();
                } catch (OperationApplicationException e) {
                    e.toString();
                }
        }
        
    }
}
