/*
 * Shows a floating box of contact actions (call, SMS, detail, add contact) next to a row of a
 * ListView, animating it open in chained steps. bindViews must run first, since every other method
 * uses the child views it caches. showOptions or showSmsOnly then choose which buttons go into
 * optionViews, the list that the popup reveals and slides in. positionAtItem or
 * positionAtItemAbove locates the row and calls popupAt, which scales the background in.
 * onAnimationEnd then moves through animState to slide the buttons in two steps. A tapped button
 * is reported to the listener as an integer code from 0 to 3.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmerix.R;
import com.selmerix.util.BitmapUtils;

import java.util.ArrayList;

public class ThumbnailOptionView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    private View outlayout;
    private ImageView callButton;
    private ImageView smsButton;
    private ImageView detailButton;
    private ImageView addContactButton;

    private OptionSelectListener listener;
    /**
     * Buttons that take part in the popup, which makes them invisible and then visible again and
     * slides them. showOptions and showSmsOnly clear and refill it; entries are ImageViews and are
     * cast back when used.
     */
    private ArrayList optionViews;
    /**
     * Step of the popup chain: popupAt sets 1, the scale end moves it to 2, the first slide's end
     * to 3, and the next end resets it to 0 through the default branch, which also skips the
     * increment.
     */
    private int animState;

    public ThumbnailOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        optionViews = new ArrayList();
    }

    public final void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Codes are call 0, SMS 1, detail 2 and add contact 3; clicks on any other view, or any click
     * while no listener is set, are dropped.
     */
    public void onClick(View view) {
        if (listener != null) {
            if (view == smsButton) {
                listener.onOptionSelected(1);
            } else if (view == callButton) {
                listener.onOptionSelected(0);
            } else if (view == detailButton) {
                listener.onOptionSelected(2);
            } else if (view == addContactButton) {
                listener.onOptionSelected(3);
            }
        }
    }

    /**
     * Must be called after the layout is inflated and before any method that shows or positions
     * the box, because those dereference these fields.
     */
    public final void bindViews() {
        // cache all the views inside this option box layout
        outlayout = findViewById(R.id.option_box_outlayout);
        callButton = (ImageView) findViewById(R.id.option_box_call);
        detailButton = (ImageView) findViewById(R.id.option_box_detail);
        smsButton = (ImageView) findViewById(R.id.option_box_sms);
        addContactButton = (ImageView) findViewById(R.id.option_box_add_contact);

        // attach listener
        callButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        outlayout.setOnClickListener(new ConsumeClickListener());
        setOnClickListener(new ToggleOnClickListener(this));
    }

    /**
     * Registered: call and SMS are listed only with a phone number and detail always, while add
     * contact is hidden. Otherwise call, add contact and SMS are listed and detail is hidden.
     * Buttons are only ever set GONE here, never back to visible.
     */
    public final void showOptions(boolean registered, boolean hasPhoneNumber) {
        optionViews.clear();
        if (registered) {
                if (hasPhoneNumber) {
                    optionViews.add(callButton);
                } else {
                    callButton.setVisibility(View.GONE);
                }
            optionViews.add(detailButton);
            if (hasPhoneNumber) {
                    optionViews.add(smsButton);
            } else {
                    smsButton.setVisibility(View.GONE);
            }
            addContactButton.setVisibility(View.GONE);
        } else {
            optionViews.add(callButton);
            optionViews.add(addContactButton);
            optionViews.add(smsButton);
            detailButton.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves SMS as the only listed button and hides the other three.
     */
    public final void showSmsOnly() {
        optionViews.clear();
        callButton.setVisibility(View.GONE);
        addContactButton.setVisibility(View.GONE);
        detailButton.setVisibility(View.GONE);
        optionViews.add(smsButton);
    }

    /**
     * Returns true only when the box was VISIBLE and is now GONE; an INVISIBLE or GONE box is left
     * unchanged and gives false.
     */
    public final boolean hideIfVisible() {
        boolean wasVisible = false;
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            wasVisible = true;
        }
        return wasVisible;
    }

    // popup subviews in an animated fashion
    private void popupAt(int x, int y) {
        // Left and top padding push the children to (x, y) inside this layout; any exception
        // during setup hides the whole box.
        try {
                // initialize animation effect for background
            setVisibility(View.VISIBLE);
                // move this box view to the given position
            setPadding(x, y, 0, 0);

            // Grows from zero to full size over 100 ms, pivoting at 10% of its own width on its
            // top edge, so it opens downward from near the left.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.0f);
            DecelerateInterpolator deceleratingInterpolator = new DecelerateInterpolator();
            scaleAnimation.setDuration(100);
            scaleAnimation.setInterpolator(deceleratingInterpolator);
                // continue the animation work flow on listener call back
            scaleAnimation.setAnimationListener(this);

            // temporarily hide the buttons while the background scales
	        for (Object optionView : optionViews) {
		        ((ImageView) optionView).setVisibility(View.INVISIBLE);
	        }
                // do real animation
            outlayout.startAnimation(scaleAnimation);
            // Read by onAnimationEnd once the scale finishes, to choose the next step of the
            // chain.
            animState = 1;
        } catch (Exception ex) {
            setVisibility(View.GONE);
        }
    }

    /**
     * @param listView: the parent list view
     * @param selectedPosition: the selected item position
     */
    public final void positionAtItem(ListView listView, int selectedPosition) {
        Point pt = null;
        // ListView children are indexed from the first visible row: with selectedPosition 7 and
        // first visible position 5, child 2 is used; an off-screen row gives null, pt stays null
        // and no popup appears.
        View selectedView = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());

        // Rows at visible index 0 or 1 lift the box by 30 dp with the up background; lower rows
        // lift it by 145 dp with the down background, e.g. visible index 2 uses 145 dp.
        if (selectedView != null) {
            pt = BitmapUtils.locatePoint(selectedView, 0);

            // 30 is the offset to the top of the box
            if (selectedPosition - listView.getFirstVisiblePosition() <= 1) {
                pt.y -= BitmapUtils.dpToPx(getContext(), 30.0f);
                outlayout.setBackgroundResource(R.drawable.thumbnail_box_bg_up);
            } else {
                // 145 is the offset to the top of the box
                pt.y -= BitmapUtils.dpToPx(getContext(), 145.0f);
                outlayout.setBackgroundResource(R.drawable.thumbnail_box_bg_down);
            }
        }

        if (pt != null) {
            popupAt(pt.x, pt.y);
        }
    }

	/**
	 * @param listView: the parent list view
	 * @param selectedPosition: the selected item position
	 */
	public final void positionAtItemAbove(ListView listView, int selectedPosition, boolean allowTopOffset) {
		Point pt = null;
		View selectedView = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());

		if (selectedView != null) {
			pt = BitmapUtils.locatePoint(selectedView, 0);

			// 30 is the offset to the top of the box
			if (selectedPosition - listView.getFirstVisiblePosition() <= 0) {
				pt.y -= BitmapUtils.dpToPx(getContext(), 30.0f);
				outlayout.setBackgroundResource(R.drawable.thumbnail_box_bg_up);
			} else {
				// 145 is the offset to the top of the box
				pt.y -= BitmapUtils.dpToPx(getContext(), 145.0f);
				outlayout.setBackgroundResource(R.drawable.thumbnail_box_bg_down);
			}
		}

		if (pt != null) {
			popupAt(pt.x, pt.y);
		}
	}

    // animation work flow
	public void onAnimationEnd(Animation animation) {
		// Step 1 is the end of the background scale, step 2 the end of the first button slide; any
		// later end stops the chain.
		switch (animState) {
			case 1:
				// background
				DisplayMetrics m = getResources().getDisplayMetrics();
				float density = m.density;
				// 300 dp and -50 dp in pixels, rounded: at density 2.0 the width is 600 and the
				// offset is -100, so the buttons slide in from 600 px right and overshoot to 100
				// px left.
				int width = (int)(300 * density + 0.5f);
				int offset = 0 - (int)(50 * density + 0.5f);

                // process buttons
				for (Object optionView : optionViews) {
					((ImageView) optionView).setVisibility(View.VISIBLE);
				}
				TranslateAnimation translateAnimation = new TranslateAnimation(width, offset, 0.0f, 0.0f);
				DecelerateInterpolator deceleratingInterpolator = new DecelerateInterpolator();
				translateAnimation.setDuration(100);
				translateAnimation.setInterpolator(deceleratingInterpolator);
				translateAnimation.setAnimationListener(this);
				for (Object optionView : optionViews) {
					((ImageView) optionView).setAnimation(translateAnimation);
				}
				break;
			case 2:
				float density2 = getResources().getDisplayMetrics().density;
				// Second slide goes from the -50 dp overshoot back to 0, so the buttons settle at
				// their layout position.
				int offset2 = 0 - (int)(50 * density2 + 0.5f);
				TranslateAnimation translateAnimation2 = new TranslateAnimation(offset2, 0.0f, 0.0f, 0.0f);
				DecelerateInterpolator deceleratingInterpolator2 = new DecelerateInterpolator();
				translateAnimation2.setDuration(100);
				translateAnimation2.setInterpolator(deceleratingInterpolator2);
				translateAnimation2.setAnimationListener(this);
				for (Object optionView : optionViews) {
					((ImageView) optionView).setAnimation(translateAnimation2);
				}
				break;
			default:
				animState = 0;
				break;
		}
		// Zero means the chain ended in the default branch and must stay at 0 until popupAt starts
		// a new one.
		if (animState != 0) {
			animState++;
		}
	}

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
