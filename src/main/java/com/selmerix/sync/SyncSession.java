package com.selmerix.sync;

import com.selmerix.data.CallRecordSync;

import java.util.TreeMap;

/**
 * This is for the current session of synchronization.
 */
final class SyncSession {
    /**
     * 同步类型.
     */
    public int syncType;
    /**
     * 同步统计信息.
     */
    public CallRecordSync stats;
    /**
     * Server items keyed by item id, in ascending key order since this is a TreeMap.
     */
    public TreeMap serverItems;
    public boolean active;

    public SyncSession(int syncType) {
        // A new session is active from creation, with empty stats and server items.
        active = true;
        this.syncType = syncType;
        stats = new CallRecordSync();
        serverItems = new TreeMap();
    }
}
