/*
 * Lets the user drag a location tip across the screen to choose where it pops up. onCreate adds a
 * footer with a checkbox and the tip directly to the window's decor view, placing the tip where
 * PhoneLocator computes. onTouch moves the tip by changing its margins while a drag that began on
 * it lasts. PhoneLocator saves the position when a drag ends, when centerLocationView runs and
 * when the activity is destroyed.
 */
package com.selmerix.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.image.cache.loader.AvatarLoader;
import com.selmerix.contacts.ContactRepository;
import com.selmerix.contacts.DataEvent;
import com.selmerix.data.PhoneLocator;

public class HomeLocSettingActivity extends ContactActivity implements View.OnTouchListener {

    TextView locView;
    
    ViewGroup decorView;

    private View footbar;

    /**
     * True only between an ACTION_DOWN inside the tip and the next ACTION_UP.
     */
    private boolean dragging = false;

    /**
     * When true, drags change only the top margin.
     */
    boolean horizontalLocked = false;

    /**
     * Left margin used by centerLocationView, computed once in onCreate.
     */
    int centeredLeft = 0;

    /**
     * Last pointer position during a drag. Before any drag it holds the tip's starting position.
     */
    private int lastRawX = 0;

    private int lastRawY = 0;

    /**
     * Moves the location tip to the horizontal center and saves its position.
     */
    static void centerLocationView(HomeLocSettingActivity activity) {
        // Keeps the tip's current top from its corner 0 and replaces only the left margin.
        Point start = AvatarLoader.getCorner(activity.locView, 0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.locView.getLayoutParams();
        lp.leftMargin = activity.centeredLeft;
        lp.topMargin = start.y;
        activity.decorView.updateViewLayout(activity.locView, lp);
        PhoneLocator.savePopupPosition(activity, activity.locView);
    }

    @Override
    public final void onEngineEvent(ContactRepository engine, DataEvent event) {
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        decorView = (ViewGroup) getWindow().getDecorView();
        decorView.setBackgroundColor(this.getResources().getColor(android.R.color.black));

        // The footer spans the full width and sits at the bottom of the decor view.
        footbar = LayoutInflater.from(this).inflate(R.layout.homeloc_footbar, null);
        FrameLayout.LayoutParams footbp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        footbp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        decorView.addView(footbar, footbp);
        CheckBox checkBox = (CheckBox) footbar.findViewById(R.id.checkbox);
        checkBox.setOnClickListener(new HomeLocToggleListener(this));
        locView = (TextView) LayoutInflater.from(this).inflate(R.layout.homeloc_tip_layout, null);
        Point point = PhoneLocator.computePopupPosition(this, locView);
        lastRawX = point.x;
        lastRawY = point.y;
        FrameLayout.LayoutParams locp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        locp.leftMargin = lastRawX;
        locp.topMargin = lastRawY;
        locp.width = locView.getMeasuredWidth();
        locp.height = locView.getMeasuredHeight();
        decorView.addView(locView, locp);

        ViewGroup parent = decorView;
        DisplayMetrics metrics = new DisplayMetrics();
        int width = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Measures the tip with an at-most bound of 10000 px each way. centeredLeft is then
        // half of the width left over. Example: a 480 px screen and a measured width of 300 gives
        // (480 - 300) / 2 = 90.
        locView.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST), View.MeasureSpec
                .makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        int parentWidth = locView.getMeasuredWidth();
        centeredLeft = (width - parentWidth) / 2;
        decorView.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves the tip's position once more when the screen goes away.
        PhoneLocator.savePopupPosition(this, locView);
    }

    /**
     * {@inheritDoc}
     * 
     * @see OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int rawx = (int) event.getRawX();
        int rawy = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A drag starts only when the press falls inside the rectangle between the tip's
            // corners 0 and 1, in raw screen coordinates.
            if (!dragging) {
                Point start = AvatarLoader.getCorner(locView, 0);
                Point end = AvatarLoader.getCorner(locView, 1);
                Rect rect = new Rect(start.x, start.y, end.x, end.y);
                if (rect.contains(rawx, rawy)) {
                    dragging = true;
                    lastRawX = rawx;
                    lastRawY = rawy;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) locView.getLayoutParams();
                if (!horizontalLocked) {
                    // Margins move by the pointer's change since the last event, so the tip keeps
                    // its offset under the finger. Example: leftMargin 100, last x 200, new x 215
                    // gives 115.
                    lp.leftMargin = lp.leftMargin + (rawx - lastRawX);
                }
                lp.topMargin = lp.topMargin + (rawy - lastRawY);
                decorView.updateViewLayout(locView, lp);
                lastRawX = rawx;
                lastRawY = rawy;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                PhoneLocator.savePopupPosition(this, locView);
            }
            dragging = false;
            break;
        }

        // This listener never consumes the event.
        return false;
    }
}
