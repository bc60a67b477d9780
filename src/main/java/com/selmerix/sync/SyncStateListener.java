package com.selmerix.sync;

/**
 * All sync progress messages are delivered to this callback.
 */
public interface SyncStateListener {
    /**
     * @param syncType the progress of the synchronization.
     * @param info the information associated with the specified progress type.
     */
    public void onStateChanged(int syncType, int info);
    
    /**
     * @return the sync id of this sync session.
     */
    public String getSyncId();
    
    /**
     * @return whether stopping the sync was requested.
     */
    public boolean isStopRequested();
    
    /**
     * @return if sync should run in the background or not, i.e. no UI display.
     */
    public boolean isBackground();
}
