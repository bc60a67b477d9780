package com.selmerix.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmerix.yms.model.FileTransferItem;

/**
 * Popup that plays the sound file of a YMS message; tapping it closes it.
 */
final class AudioPlayerView {
    private final MessageActivity activity;
    final PopupWindow popup;
    private final TextView label;
    private MediaPlayer player;
    String currentMessageId = "";
    FileTransferItem currentMessage;

    AudioPlayerView(MessageActivity activity) {
        this.activity = activity;
        label = new TextView(activity);
        label.setPadding(20, 20, 20, 20);
        popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    void show(FileTransferItem message) {
        dismiss();
        currentMessage = message;
        currentMessageId = message.getMessageId() + "";
        label.setText(message.getAttachment() == null ? "" : message.getAttachment().getName());
        player = MediaPlayer.create(activity, Uri.parse("file://" + message.getAttachment().getLocalPath()));
        if (player != null) {
            player.start();
        }
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    void dismiss() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentMessageId = "";
        currentMessage = null;
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
