/*
 * Favorite item cell that wobbles a child view and shows its delete button while the wobble runs.
 * init must be called first: it finds the animated child and the delete button and builds the
 * rotation, and until then the other methods do nothing. The animation's start and end callbacks,
 * delivered to this view, toggle the delete button's visibility.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmerix.R;

public class FavItemView extends LinearLayout
		implements Animation.AnimationListener {

	public FavItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Animation rotateAnimation = null;

	private ImageView deleteButton;

	private View animatedView;

	public final void init() {
		this.animatedView = findViewById(R.id.favitemviewanimation);
		this.deleteButton = ((ImageView) this.animatedView
				.findViewById(R.id.fav_del));
		this.animatedView.findViewById(R.id.fav_tag);
		// Rotates between -1 and +1 degrees around the view's own top-right corner: pivot types 1
		// are RELATIVE_TO_SELF, with pivot x at 1.0 and y at 0.0.
		this.rotateAnimation = new RotateAnimation(-1.0F, 1.0F, 1, 1.0F, 1,
				0.0F);
		this.rotateAnimation.setDuration(150L);
		this.rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		this.rotateAnimation.setAnimationListener(this);
		// -1 is Animation.INFINITE and mode 2 is REVERSE, so each 150 ms swing runs back and forth
		// until cleared.
		this.rotateAnimation.setRepeatCount(-1);
		this.rotateAnimation.setRepeatMode(2);
		this.rotateAnimation.setAnimationListener(this);
	}

	public final void setDeleteVisibility(int visibility) {
		if (this.deleteButton != null)
			this.deleteButton.setVisibility(visibility);
	}

	public final void startAnimation() {
		if (this.animatedView != null) {
			Animation animation = this.animatedView.getAnimation();
			// Skips starting when an initialized animation is already attached, so repeated calls
			// do not restart the wobble.
			if ((animation == null) || (!animation.isInitialized()))
				this.animatedView.startAnimation(this.rotateAnimation);
		}
	}

	public final void stopAnimation() {
		if ((this.animatedView != null)
				&& (this.animatedView.getAnimation() != null))
			this.animatedView.clearAnimation();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// 4 is INVISIBLE, which hides the button but keeps its space; onAnimationStart uses 0,
		// VISIBLE.
		setDeleteVisibility(4);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		setDeleteVisibility(0);
	}
}
