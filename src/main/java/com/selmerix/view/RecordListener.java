package com.selmerix.view;

/**
 * Told by a VoiceRecorder when a take starts, on each progress tick (elapsed and longest time in
 * ms, and the loudest level since the last tick), and when it stops (completed is true when the
 * take ran to the longest time).
 */
public interface RecordListener {
    void onRecordStart();

    void onRecordProgress(int current, int all, int level);

    void onRecordStop(boolean completed);
}
