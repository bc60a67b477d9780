package com.selmerix.ui.activity;

/**
 * Position and size of the sending bubble in one animation frame, in screen pixels.
 */
final class Bounds {
    int left;
    int top;
    int width;
    int height;

    Bounds() {
    }

    Bounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
