package com.selmerix.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one MMS sound at a time.
 */
final class AudioPlayerHelper {
    private final Context context;
    private MediaPlayer player;
    private Uri playing;

    AudioPlayerHelper(Context context) {
        this.context = context;
    }

    /** Starts the sound, or stops it when it is the one playing; true while it plays. */
    boolean toggle(Uri uri) {
        if (player != null && uri.equals(playing)) {
            stop();
            return false;
        }
        stop();
        player = MediaPlayer.create(context, uri);
        if (player == null) {
            return false;
        }
        playing = uri;
        player.start();
        return true;
    }

    void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }
}
