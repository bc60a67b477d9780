/*
 * Prepared callback that sizes the surface holder to the video's width and height and starts
 * playback; when either dimension is 0, as for media without a video track, it neither resizes nor
 * starts.
 */
package com.selmerix.ui.activity;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private VideoPlayClickListener holder;

    VideoPreparedListener(VideoPlayClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The size is read from the activity's player, not the mp argument.
        int width = holder.activity.mediaPlayer.getVideoWidth();
        int height = holder.activity.mediaPlayer.getVideoHeight();
        if (width != 0 && height != 0) {
            holder.holder.setFixedSize(width, height);
            holder.activity.mediaPlayer.start();
        }
    }
}
