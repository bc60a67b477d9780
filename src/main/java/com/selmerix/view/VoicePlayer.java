package com.selmerix.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

/**
 * Plays a recorded file, ticking the listener while it plays and telling it at the end.
 */
public final class VoicePlayer implements Runnable, MediaPlayer.OnCompletionListener {
    private static final int TICK = 200;

    private Context context;
    private PlayListener listener;
    private MediaPlayer player;
    private Handler handler = new Handler();

    public VoicePlayer(Context context, PlayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Plays the file from its start, ending any playback still running. */
    public final void play(Uri uri) {
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(context, uri);
            player.prepare();
        } catch (IOException e) {
            player.release();
            player = null;
            return;
        }
        player.start();
        handler.postDelayed(this, TICK);
    }

    public final void stop() {
        handler.removeCallbacks(this);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public final int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public final int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public final void run() {
        if (player == null) {
            return;
        }
        listener.onPlayProgress();
        handler.postDelayed(this, TICK);
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(this);
        listener.onPlayComplete();
    }
}
