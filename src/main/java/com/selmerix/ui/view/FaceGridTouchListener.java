package com.selmerix.ui.view;

import android.view.MotionEvent;
import android.view.View;

import com.selmerix.util.Emoticons;
import com.selmerix.view.SmsEditText;

/**
 * Lifting the finger on an emoticon cell inserts that emoticon's code into the editor.
 */
final class FaceGridTouchListener implements View.OnTouchListener {
    private FaceArea area;
    private SmsEditText input;

    FaceGridTouchListener(FaceArea area, SmsEditText input) {
        this.area = area;
        this.input = input;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        int position = FaceArea.findPositionAt(area, (int) event.getRawX(), (int) event.getRawY());
        if (position == -1) {
            return false;
        }
        input.insertText(Emoticons.faceCodes[position]);
        return true;
    }
}
