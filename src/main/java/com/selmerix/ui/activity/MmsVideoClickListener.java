package com.selmerix.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * Plays a video of the slideshow on its surface; a second tap stops it.
 */
final class MmsVideoClickListener implements View.OnClickListener {
    private final MessageActivity activity;
    private final Context context;
    private final Uri uri;
    private final SurfaceHolder holder;
    private final int width;

    MmsVideoClickListener(MessageActivity activity, Context context, Uri uri, SurfaceHolder holder, int width) {
        this.activity = activity;
        this.context = context;
        this.uri = uri;
        this.holder = holder;
        this.width = width;
    }

    @Override
    public void onClick(View view) {
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.release();
            activity.mediaPlayer = null;
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, uri, holder);
        if (player != null) {
            activity.mediaPlayer = player;
            int videoWidth = player.getVideoWidth();
            if (videoWidth > 0 && videoWidth > width) {
                holder.setFixedSize(width, player.getVideoHeight() * width / videoWidth);
            }
            player.start();
        }
    }
}
