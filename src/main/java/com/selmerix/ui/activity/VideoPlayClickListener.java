/*
 * Plays a video attachment into the given surface: each click releases the activity's current
 * player, creates a new one for the URI and attaches a VideoPreparedListener built from this
 * listener.
 */
package com.selmerix.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

final class VideoPlayClickListener implements View.OnClickListener {

	final MessageActivity activity;
	private Context context;
	private Uri uri;
	final SurfaceHolder holder; 
	
	VideoPlayClickListener(MessageActivity a, Context c, Uri u, SurfaceHolder h)
	{
		activity = a;
		context = c;
		uri = u;
		holder = h;
	}
	
	@Override
    public final void onClick(View view)
    {
        activity.releaseMedia();
        // MediaPlayer.create returns null when the URI cannot be opened, and the next line then
        // throws NullPointerException.
        activity.mediaPlayer = MediaPlayer.create(context, uri);
        activity.mediaPlayer.setDisplay(holder);
        try {
			activity.mediaPlayer.prepare();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
        activity.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
    }
}
