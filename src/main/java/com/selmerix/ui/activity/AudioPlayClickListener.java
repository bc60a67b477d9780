/*
 * Plays the audio at a stored URI when a view is clicked. It first stops any earlier playback
 * through the activity, then keeps the new MediaPlayer in the activity's shared field.
 */
package com.selmerix.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

final class AudioPlayClickListener implements View.OnClickListener {
	
	private MessageActivity activity;
	private Context context;
	private Uri uri;
	
	AudioPlayClickListener(MessageActivity a, Context c, Uri u)
	{
		activity = a;
		context = c;
		uri = u;
		
	}
	
    @Override
    public final void onClick(View view)
    {
        // Earlier playback is stopped before the new player replaces the field.
        activity.releaseMedia();
        activity.mediaPlayer = MediaPlayer.create(context, uri);
        // start() follows create() directly because MediaPlayer.create returns an already prepared
        // player, so no prepare() call is needed here.
        activity.mediaPlayer.start();
    }
}
