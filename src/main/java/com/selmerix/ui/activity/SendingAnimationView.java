package com.selmerix.ui.activity;

import android.content.Context;
import android.view.View;

/**
 * Overlay shown while a typed SMS goes out; when it ends it tells the screen, which clears the
 * input and shows the sent message.
 */
final class SendingAnimationView extends View {
    private final MessageActivity activity;

    SendingAnimationView(Context context, MessageActivity activity) {
        super(context);
        this.activity = activity;
        setVisibility(View.INVISIBLE);
    }

    void start(final MessageActivity owner) {
        setVisibility(View.VISIBLE);
        owner.messageInput.setText("");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                owner.onSendFinished();
            }
        }, 300L);
    }

    void reset() {
        setVisibility(View.INVISIBLE);
    }
}
