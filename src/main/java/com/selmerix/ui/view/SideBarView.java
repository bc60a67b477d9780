/*
 * Runs a collapsible side panel that lists group tabs in a ListView. setup must come before the
 * other methods: it stores the header views, slider view, theme and listener, sets tabWidth to
 * 85dp, and attaches a GroupTabAdapter to the group_list_list child. expand and collapse swap
 * which header is shown and show or hide the panel. animateSlide moves this view and the slider
 * view together by tabWidth. onAnimationEnd collapses the panel after a slide-out and reports the
 * finished slide to the listener. Hit-testing of list rows uses the screen corners from
 * BitmapUtils.getCornerPoint.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;
import com.selmerix.skin.SkinResources;
import com.selmerix.ui.ContactListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SideBarView extends FrameLayout implements AnimationListener {
    public FrameLayout container;
    protected GroupTabAdapter adapter;
    int selectedPosition = -1;
    boolean visible = true;
    public View headerView = null;
    public SideBarListener listener;
    boolean locked = false;
    View.OnTouchListener touchListener;
    SkinResources theme;
    View collapsedView;
    View expandedView;
    ListView groupList;
    int touchX;
    int touchY;
    Handler handler;
    private int tabWidth;
    private boolean expanded;
    private View sliderView;
    /**
     * Read once from the platform configuration and shared by every instance.
     */
    static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private int animDuration;
    /**
     * 0 is idle, 1 slides in from -tabWidth to 0, and 2 slides out from 0 to -tabWidth; only
     * onAnimationEnd returns it to 0.
     */
    private int animState;

    // Returns the visible list position whose item contains the given point, or -1
    static int findPositionAt(SideBarView view, int x, int y) {
        int position = view.groupList.getFirstVisiblePosition();
        int found = -1;
        // Converts each adapter position into a child index by subtracting the first visible
        // position, and stops at the first row whose rectangle contains the point.
        for (; position <= view.groupList.getLastVisiblePosition() && found == -1; position++) {
            View child = view.groupList.getChildAt(position - view.groupList.getFirstVisiblePosition());
            if (child != null) {
                // Corner 0 is used as the top-left and corner 1 as the bottom-right of the row.
                Point topLeft = BitmapUtils.getCornerPoint(child, 0);
                Point bottomRight = BitmapUtils.getCornerPoint(child, 1);
                if (new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y).contains(x, y)) {
                    found = position;
                }
            }
        }
        return found;
    }

    // Whether y lies in the upper half of the item at the given list position
    static boolean isInUpperHalf(SideBarView view, int y, int position) {
        // The position must be visible; otherwise getChildAt returns null.
        View child = view.groupList.getChildAt(position - view.groupList.getFirstVisiblePosition());
        Point topLeft = BitmapUtils.getCornerPoint(child, 0);
        Point bottomRight = BitmapUtils.getCornerPoint(child, 1);
        int top = topLeft.y;
        // The midpoint counts as upper, e.g. a row spanning 100 to 160 splits at 130, and y = 130
        // returns true.
        return y <= (bottomRight.y + top) / 2;
    }

    protected final void animateSlide(int state) {
        // A slide request is ignored while another slide is running.
        if (animState != 0) {
            return;
        }

        animState = state;
        if (animState == 1 || animState == 2) {
            int measuredWidth = this.tabWidth;
            if (animState == 1) {
                // With tabWidth 170 (85dp at density 2), both views start 170 pixels to the left
                // and end in place.
                TranslateAnimation sideAnim = new TranslateAnimation(0 - measuredWidth, 0.0f, 0.0f, 0.0f);
                TranslateAnimation windowAnim = new TranslateAnimation(0 - measuredWidth, 0.0f, 0.0f, 0.0f);
                sideAnim.setDuration(animDuration);
                windowAnim.setDuration(animDuration);
                sideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                windowAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                // Only the panel's animation carries the listener, so the end of a slide is
                // handled once.
                sideAnim.setAnimationListener(this);
                this.startAnimation(sideAnim);
                sliderView.startAnimation(windowAnim);
            } else {
                TranslateAnimation sideAnim = new TranslateAnimation(0.0f, 0 - measuredWidth, 0.0f, 0.0f);
                TranslateAnimation windowAnim = new TranslateAnimation(0.0f, 0 - measuredWidth, 0.0f, 0.0f);
                sideAnim.setDuration(animDuration);
                windowAnim.setDuration(animDuration);
                sideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                windowAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                sideAnim.setAnimationListener(this);
                this.startAnimation(sideAnim);
                sliderView.startAnimation(windowAnim);
            }
        }
    }

    public final boolean isAnimating() {
        return animState != 0;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ContactListActivity();
        animDuration = 300;
        animState = 0;
        handler = new DelayHandler(this);
    }

    public final void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public final void setGroups(List groups, int idx) {
        adapter.setGroups(groups);
        adapter.selectedIndex = idx;
    }

    public final void expand() {
        setVisibility(View.VISIBLE);
        requestFocus();
        expanded = true;
        collapsedView.setVisibility(View.GONE);
        expandedView.setVisibility(View.VISIBLE);
        // Assumes the parent is a LinearLayout. The width comes from tabWidth, which is set in
        // setup, so calling expand before setup gives width 0 and fails on the header views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.FILL_PARENT, 0);
        setLayoutParams(params);
        requestLayout();
    }

    public final void collapse() {
        this.expanded = false;

        expandedView.setVisibility(View.GONE);
        collapsedView.setVisibility(View.VISIBLE);
        // Collapsing hides the whole panel as well as swapping the headers.
        this.setVisibility(View.GONE);
        requestLayout();
    }

    public final void hide() {
        expandedView.setVisibility(View.GONE);
        collapsedView.setVisibility(View.GONE);
        // Unlike collapse, hide leaves the expanded flag unchanged.
        setVisibility(View.GONE);
    }

    public final void hideHeaders() {
        expandedView.setVisibility(View.GONE);
        collapsedView.setVisibility(View.GONE);
    }

    public final List getGroups() {
        return adapter.groups;
    }

    public final void selectGroup(long id) {
        Iterator i = adapter.groups.iterator();
        while (i.hasNext()) {
            GroupItem item = (GroupItem) i.next();
            // Unboxes the stored Long; if no group matches, the selection stays as it was.
            if (((Long) item.groupId).longValue() == id) {
                adapter.selectedIndex = item.index;
                break;
            }
        }

        GroupTabAdapter adapter_cache = adapter;
        // Hands the adapter its own list again on every call, whether or not a group matched.
        adapter_cache.setGroups(adapter_cache.groups);
    }

    public final void setup(View sliderView, View groupCollapsedView, View groupExpandedView, FrameLayout container, SkinResources theme, SideBarListener listener, View.OnTouchListener touchListener) {
        this.theme = theme;
        this.listener = listener;
        this.container = container;
        this.sliderView = sliderView;
        this.collapsedView = groupCollapsedView;
        this.expandedView = groupExpandedView;
        this.collapsedView.setClickable(true);
        this.expandedView.setClickable(true);
        this.touchListener = touchListener;
        float scale = getResources().getDisplayMetrics().density;
        // Converts 85dp to pixels and rounds, e.g. 85 * 1.5 + 0.5 = 128.
        tabWidth = (int) (85 * scale + 0.5f);
        this.collapsedView.setOnClickListener(new AnchorClickListener(this));
        this.expandedView.setOnClickListener(new ExpandClickListener(this));

        // The list is looked up among this view's children, so setup must run after the layout is
        // inflated.
        groupList = (ListView) findViewById(R.id.group_list_list);
        setVisibility(View.VISIBLE);

        List groups = new ArrayList();
        adapter = new GroupTabAdapter(this, getContext(), R.layout.group_tab_entry, groups);

        groupList.setCacheColorHint(0);
        groupList.setItemsCanFocus(true);
        groupList.setClickable(true);
        groupList.setVerticalFadingEdgeEnabled(false);
        groupList.setVerticalScrollBarEnabled(false);
        groupList.setAdapter(adapter);
    }

    public void onAnimationEnd(Animation animation) {
        // A slide-out collapses first and reports (1, 1), while a slide-in reports (0, 1).
        // animState is reset last, so isAnimating is still true inside the listener callbacks.
        if (animState == 2) {
            collapse();
            listener.onSlideEnd(1, 1);
        } else {
            if (animState == 1) {
                listener.onSlideEnd(0, 1);
            }
        }

        animState = 0;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
