/*
 * Shows a message view as a floating window placed by PhoneLocator. Showing and hiding are posted
 * as ShowTipTask and RemoveTipTask to a Handler created in the constructor. That Handler runs them
 * in post order on the constructing thread's looper. showFor also schedules removal after a delay.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.data.PhoneLocator;

public final class TipWindow {
    private WindowManager.LayoutParams layoutParams;
    /**
     * Package-visible so RemoveTipTask can detach it.
     */
    View view;
    WindowManager windowManager;
    private TextView messageView;
    private Handler handler;
    private Runnable showTask;
    private Runnable removeTask;
    private Context context;

    public TipWindow() {
        // do nothing
    }

    public TipWindow(Context context, String message) {
        this.layoutParams = new WindowManager.LayoutParams();
        this.handler = new Handler();
        this.showTask = new ShowTipTask(this);
        this.removeTask = new RemoveTipTask(this);
        this.context = context;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;

        // addToWindow replaces these flags before the view is ever added; of the settings made
        // here, only the window type is not set again there.
        layoutParams.flags = LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = LayoutParams.TYPE_TOAST;

        LayoutInflater inflater = LayoutInflater.from(context);
        this.view = inflater.inflate(R.layout.homelocation, null);
        this.messageView = (TextView)view.findViewById(R.id.tip_message);
        this.messageView.setText(message);
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final void show() {

        handler.post(showTask);
    }

    public final void showFor(long milliseconds) {

        handler.post(showTask);

        // If showFor(2000) is followed by showFor(3000) one second later, the first removal is
        // cancelled, so the tip stays until four seconds after the first call.
        handler.removeCallbacks(removeTask);
        handler.postDelayed(removeTask, milliseconds);
    }

    public final void setMessage(String message) {
        messageView.setText(message);
    }

    public final void hide() {
        // Cancelling the scheduled removal first keeps a delayed removal from running after this
        // immediate one.
        handler.removeCallbacks(removeTask);
        handler.post(removeTask);
    }

    protected final void addToWindow() {
        Point tip = PhoneLocator.computePopupPosition(context, view);

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = tip.x;
        layoutParams.y = tip.y;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;

        // The window takes no touches or focus, so input goes to whatever lies beneath it.
        layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        // An attached view is removed before it is re-added, since adding it twice would fail;
        // repeated show calls just move it to the newly computed position.
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }

        windowManager.addView(view, layoutParams);
    }
}
