package com.selmerix.ui;

import android.media.MediaPlayer;

/**
 * Starts playback once the video is prepared, sizing the surface to the video first.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private VideoPlayClickListener holder;

    VideoPreparedListener(VideoPlayClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int width = holder.player.videoView.getVideoWidth();
        int height = holder.player.videoView.getVideoHeight();
        // A size of zero means no video size is known yet, so neither sizing nor start happens.
        if (width != 0 && height != 0) {
            holder.surface.setFixedSize(width, height);
            holder.player.videoView.start();
        }
    }
}
