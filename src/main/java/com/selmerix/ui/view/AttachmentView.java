package com.selmerix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import com.selmerix.view.TouchableImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a message's picture full screen, where it can be dragged and pinched, and holds the one
 * audio player that a screen's message attachments share. One instance per screen.
 */
public final class AttachmentView {
    private static AttachmentView instance;

    private Context context;
    private Dialog dialog;
    private MediaPlayer player;

    private AttachmentView(Context context) {
        this.context = context;
    }

    public static AttachmentView getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AttachmentView(context);
        }
        return instance;
    }

    public final MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /** Shows the picture at uri for message id; a picture that can't be read shows nothing. */
    public final void show(Uri uri, Object id) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        TouchableImageView image = new TouchableImageView(context, null);
        image.setImage(bitmap, true);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** Closes the picture and frees the shared player. */
    public final void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
