package com.selmerix.view;

/**
 * Plays the opening of the first intro page: the three contact rows appear and grow in turn.
 */
final class AutoPlayTask implements Runnable {
    private FirstPromptViewPager pager;

    AutoPlayTask(FirstPromptViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        PageViews[] rows = { pager.firstItem, pager.secondItem, pager.thirdItem };
        for (int i = 0; i < rows.length; i++) {
            rows[i].item.setVisibility(android.view.View.VISIBLE);
            rows[i].item.startAnimation(pager.createScaleAnimation(1.0f, 1.0f, i * 150));
        }
    }
}
