package com.selmerix.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Play/stop of a sound of the slideshow; the button shows the pause icon while it plays.
 */
final class MmsAudioClickListener implements View.OnClickListener {
    private final MessageActivity activity;
    private final LinearLayout entry;
    private final android.net.Uri uri;

    MmsAudioClickListener(MessageActivity activity, LinearLayout entry, android.net.Uri uri) {
        this.activity = activity;
        this.entry = entry;
        this.uri = uri;
    }

    @Override
    public void onClick(View view) {
        boolean playing = activity.audioPlayer.toggle(uri);
        ((ImageView) view).setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
