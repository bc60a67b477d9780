/*
 * Turns a keypad layout into key events for a KeypadListener. The constructor stores each of the
 * twelve buttons' key codes in its tag and makes this object their click listener. onClick gives
 * optional vibration and tone feedback, then forwards the tag as a key or, for the tag -1, as a
 * submit. Long presses on 0 and delete reach the same listener as a plus key and a clear-all. The
 * tone generator is created lazily on the first toned click and released by hide().
 */
package com.selmerix.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.selmerix.R;
import com.selmerix.util.AppUtils;

public final class DialKeypad implements View.OnClickListener {

    /**
     * Package-visible so the long-click listeners can reach it.
     */
    KeypadListener listener;
    private View root;

    private Vibrator vibrator;
    private boolean vibrateEnabled;
    private boolean toneEnabled;
    private ToneGenerator tone;

    /**
     * Parallel to KEYPAD_TAGS: the button at each index gets the key code at the same index, so
     * both arrays must keep the same length and order.
     */
    private static final int[] KEYPAD_IDS = new int[] {R.id.keyboard_1, R.id.keyboard_2,
            R.id.keyboard_3, R.id.keyboard_4, R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7,
            R.id.keyboard_8, R.id.keyboard_9, R.id.keyboard_0, R.id.sms_dial_ok, R.id.sms_dial_del,};
    /**
     * The -1 entry marks the OK button, which onClick sends as onSubmit instead of onKey.
     */
    private static int[] KEYPAD_TAGS = new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, -1,
            KeyEvent.KEYCODE_DEL,};

    public DialKeypad(View root, KeypadListener listener) {
        this.listener = listener;
        this.root = root;
        for (int i = 0; i < KEYPAD_IDS.length; i++) {
            ImageView v = (ImageView) this.root.findViewById(KEYPAD_IDS[i]);
            v.setTag(KEYPAD_TAGS[i]);
            v.setOnClickListener(this);
        }
        ((ImageView) this.root.findViewById(R.id.keyboard_0))
            .setOnLongClickListener(new CallLongClickListener(this));
        ((ImageView) this.root.findViewById(R.id.sms_dial_del))
            .setOnLongClickListener(new DeleteLongClickListener(this));

        this.vibrator = (Vibrator)root.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Releasing the generator frees its audio resources; the next toned click builds a new one.
     */
    public final void hide() {
        this.root.setVisibility(View.GONE);
        if (this.tone != null) {
            this.tone.release();
            this.tone = null;
        }
    }

    public final void setFeedback(boolean vibrate, boolean tone) {
        this.vibrateEnabled = vibrate;
        this.toneEnabled = tone;
    }

    public final void show() {
        this.root.setVisibility(View.VISIBLE);
    }

    public final boolean isVisible() {
        return this.root.getVisibility() == View.VISIBLE;
    }

    public final boolean isShowing() {
        return isVisible();
    }

    @Override
    public final void onClick(View v) {
        // vibrate
        if (this.vibrateEnabled) {
            this.vibrator.cancel();
            // The pattern waits 0 ms, vibrates 1 ms, pauses 20 ms, then vibrates 21 ms; -1 plays
            // it once without repeating.
            long[] pattern = new long[] {0, 1, 20, 21};
            this.vibrator.vibrate(pattern, -1);
        }
        // tone
        if (this.toneEnabled) {
            if (v != null && v.getTag() != null && (Integer) v.getTag() != 0) {
                if (tone == null) {
                    this.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                }
                int pitch = AppUtils.toSlotIndex((Integer) v.getTag());
                tone.startTone(pitch, 150);
            }
        }

        switch ((Integer) v.getTag()) {
            case -1:
                listener.onSubmit();
                break;

            default:
                listener.onKey((Integer) v.getTag());
                break;
        }
    }

}
