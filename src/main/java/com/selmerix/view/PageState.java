package com.selmerix.view;

/**
 * One page of FirstPromptViewPager: its index and the title and subtitle string resources.
 */
final class PageState {
    final int index;
    final int title;
    final int subtitle;

    PageState(int index) {
        this.index = index;
        this.title = FirstPromptViewPager.titleResIds[index];
        this.subtitle = FirstPromptViewPager.subtitleResIds[index];
    }
}
