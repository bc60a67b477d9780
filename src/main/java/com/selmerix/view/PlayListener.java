package com.selmerix.view;

/**
 * Told by a VoicePlayer on each progress tick and when the file has played to its end.
 */
public interface PlayListener {
    void onPlayProgress();

    void onPlayComplete();
}
