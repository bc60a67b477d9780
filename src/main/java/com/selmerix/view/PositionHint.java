/*
 * Overlays a short text label centered in a container and removes it 300 ms after the last show
 * call, through a HintHandler that calls hide(). Showing does nothing until setEnabled(true) has
 * been called, since enabled starts false.
 */
package com.selmerix.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.skin.SkinFactory;

/**
 * position popup search key
 * 
 */
public final class PositionHint {
    private Handler hideHandler = new HintHandler(this);
    private TextView textView;
    private ViewGroup container;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Tracks whether the label is in the container, so it is added once and removed once.
     */
    private boolean shown = false;
    private boolean enabled;

    public PositionHint(Context context, ViewGroup container) {
        this(R.layout.list_position, context, container);
    }

    private PositionHint(int layoutRes, Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.textView = (TextView)inflater.inflate(layoutRes, null);
        this.textView.setBackgroundDrawable(SkinFactory.get(context).getSkinResources().getDrawable(42));
        this.textView.setFocusable(false);
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // In a centered frame layout the bottom margin shifts the label up by 30 dp.
        this.layoutParams.bottomMargin = BitmapUtils.dpToPx(context, 30.0F);
        this.container = container;
    }

    public final PositionHint hide() {
        if (this.shown) {
            this.container.removeView(this.textView);
            this.shown = false;
        }
        return this;
    }

    public final void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public final void show(String hint) {
        if (this.enabled) {
            this.textView.setText(hint);
            if (!this.shown) {
                // addView throws for a view that already has a parent, hence the shown check.
                this.container.addView(this.textView, this.layoutParams);
                this.shown = true;
            }
            // Dropping the pending hide and queueing a new one keeps the label up while calls
            // arrive less than 300 ms apart.
            this.hideHandler.removeMessages(0);
            this.hideHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    public final void setText(String hint) {
        show(hint);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
