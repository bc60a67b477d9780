package com.selmerix.view;

/**
 * Which neighbour a FirstPromptViewPager drag moves toward.
 */
enum PagerDirection {
    NEXT, PREVIOUS
}
