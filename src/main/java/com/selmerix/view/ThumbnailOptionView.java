/*
 * Pops up a box of option buttons above a list row and reports which option was tapped. initViews
 * binds the buttons and click listeners and must run first. setButtonsVisible then picks the
 * buttons that take part and keeps them in visibleButtons. showAt places the box, grows it with a
 * scale animation and hides the listed buttons. onAnimationEnd, driven by animationStep, then
 * shows the buttons and slides them in from the right in two steps, overshooting past their rest
 * place and settling back. onClick maps each button to an option code for the listener.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmerix.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ThumbnailOptionView extends	LinearLayout implements
                                            View.OnClickListener,
                                            Animation.AnimationListener {
    private ImageView smsButton;
    private ImageView callButton;
    private ImageView detailButton;
    private ImageView addContactButton;

    private ThumbnailOptionListener listener;

    public ThumbnailOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(ThumbnailOptionListener ppol) {
        this.listener = ppol;
    }

    /**
     * Option codes are call 0, sms 1, detail 2 and add contact 3. Taps on other views, or taps
     * made with no listener set, are dropped.
     */
    public void onClick(View view) {
        if (listener != null) {
            if (view == smsButton) {
                listener.onOptionClick(1);
            } else if (view == callButton) {
                listener.onOptionClick(0);
            } else if (view == detailButton) {
                listener.onOptionClick(2);
            }
            else if (view == addContactButton) {
                listener.onOptionClick(3);
            }
        }
    }

    private View outLayout;

    public final void initViews() {
        outLayout = findViewById(R.id.option_box_outlayout);
        callButton = (ImageView) findViewById(R.id.option_box_call);
        detailButton = (ImageView) findViewById(R.id.option_box_detail);
        smsButton = (ImageView) findViewById(R.id.option_box_sms);
        addContactButton = (ImageView)findViewById(R.id.option_box_add_contact);

        callButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        outLayout.setOnClickListener(new OutLayoutClickListener());

        setOnClickListener(new ThumbnailBackgroundClickListener(this));
    }

    /**
     * Buttons chosen by the last setButtonsVisible call. showAt and each animation step act only
     * on these.
     */
    private ArrayList visibleButtons = new ArrayList();

    public final void setButtonsVisible(
                                        boolean hasPhoneNumber,
                                        boolean hasYMSOpenId) {
        // Buttons left out are set GONE here, but none are set VISIBLE; the listed ones become
        // visible only at the first animation step after showAt. With a phone number the order is
        // call (when the open id is present), detail, then sms (same condition). Without one it is
        // call, add contact, sms.
        visibleButtons.clear();
        if (hasPhoneNumber) {
            if (hasYMSOpenId) {
                visibleButtons.add(callButton);
            }
            else {
                callButton.setVisibility(View.GONE);
            }
            visibleButtons.add(detailButton);
            if (hasYMSOpenId) {
                visibleButtons.add(smsButton);
            } else {
                smsButton.setVisibility(View.GONE);
            }
            addContactButton.setVisibility(View.GONE);
        } else {
            visibleButtons.add(callButton);
            visibleButtons.add(addContactButton);
            visibleButtons.add(smsButton);
            detailButton.setVisibility(View.GONE);
        }
    }

    public final boolean hideIfVisible() {
        boolean result;
        // Only VISIBLE counts. An INVISIBLE or GONE view is left unchanged and false is returned.
        result = getVisibility() == View.VISIBLE;
        if (result) {
            setVisibility(View.GONE);
        }

        return result;
    }

    public final void showAt(ListView listView, int pos) {
        Point point = null;

        View child = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        if (child != null) {
            point = ContactPhotoUtil.getViewCorner(child, 0);
            // The row's place among the visible rows picks the layout. The first two visible rows
            // get the box 30 dp above the row's corner with the upward background, and later rows
            // get it 145 dp above with the downward one.
            if (pos - listView.getFirstVisiblePosition() <= 1) {
                point.y -= ContactPhotoUtil.dipToPx(getContext(), 30.0F);
                this.outLayout.setBackgroundResource(R.drawable.thumbnail_box_bg_up);
            } else {
                point.y -= ContactPhotoUtil.dipToPx(getContext(), 145.0F);
                this.outLayout.setBackgroundResource(R.drawable.thumbnail_box_bg_down);
            }
        }

        int x = point.x;
        int y = point.y;

        setVisibility(View.VISIBLE);
        // The corner point becomes the left and top padding, so the box content starts at that
        // point inside this layout.
        setPadding(x, y, 0, 0);

        // Grows the box from nothing to full size in 100 ms, anchored at 10% of its width along
        // the top edge.
        ScaleAnimation slideAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0f);
        android.view.animation.Interpolator decelerateInterpolator = new DecelerateInterpolator();
        slideAnim.setDuration(100);
        slideAnim.setInterpolator(decelerateInterpolator);

        slideAnim.setAnimationListener(this);

        Iterator localIterator = this.visibleButtons.iterator();
        while (localIterator.hasNext()) {
            ImageView visibleButton = (ImageView) localIterator.next();
            // INVISIBLE hides the buttons while the box grows but keeps their space in the layout.
            visibleButton.setVisibility(View.INVISIBLE);
        }

        this.outLayout.startAnimation(slideAnim);

        // Set after the animation starts; its end callback reads this as the first step.
        animationStep = 1;
    }

    private int animationStep;

    /**
     * Step 1 follows the box animation, step 2 follows the first button slide, and the next end
     * resets the step to 0.
     */
    public void onAnimationEnd(Animation animation) {
        Iterator<ImageView> localIterator;
        switch (animationStep) {
            case 1: {
                float scale = getResources().getDisplayMetrics().density;
                // The slide runs from 300 dp right of the rest place to 50 dp left of it. At
                // density 2 that is 600 to -100 pixels, and at density 1.5 it is 450 to -75.
                int xStart = (int) (300.0F * scale + 0.5F);
                int xEnd = 0 - (int) (50.0F * scale + 0.5F);
                localIterator = visibleButtons.iterator();
                while (localIterator.hasNext()) {
                    ImageView visibleButton = localIterator.next();
                    visibleButton.setVisibility(View.VISIBLE);
                }

                TranslateAnimation translateAnim = new TranslateAnimation(xStart, xEnd, 0, 0);
                android.view.animation.Interpolator decelerateInterpolator = new DecelerateInterpolator();
                translateAnim.setDuration(100);
                translateAnim.setInterpolator(decelerateInterpolator);
                translateAnim.setAnimationListener(this);

                localIterator = visibleButtons.iterator();
                while (localIterator.hasNext()) {
                    ImageView visibleButton = localIterator.next();
                    // One animation object is attached to every listed button, so they move
                    // together.
                    visibleButton.setAnimation(translateAnim);
                }

                break;
            }
            case 2: {
                float scale = getResources().getDisplayMetrics().density;
                // The second step brings the buttons back from 50 dp left to their rest place.
                int xStart = 0 - (int) (50.0F * scale + 0.5F);
                int xEnd = 0;
                TranslateAnimation translateAnim = new TranslateAnimation(xStart, xEnd,
                                                                          0, 0);
                android.view.animation.Interpolator decelerateInterpolator = new DecelerateInterpolator();
                translateAnim.setDuration(100);
                translateAnim.setInterpolator(decelerateInterpolator);
                translateAnim.setAnimationListener(this);

                localIterator = visibleButtons.iterator();
                while (localIterator.hasNext()) {
                    ImageView visibleButton = localIterator.next();
                    visibleButton.setAnimation(translateAnim);
                }

                break;
            }
            default:
                this.animationStep = 0;
                break;
        }
        // Advances the step from 1 to 2 and from 2 to 3. At step 3 the next end falls to the
        // default branch and stops the chain.
        if (this.animationStep != 0) {
            this.animationStep += 1;
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
