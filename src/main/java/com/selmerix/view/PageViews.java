package com.selmerix.view;

import android.view.View;

/**
 * The views of one contact row on the intro pages: the row, its photo and its location label.
 */
final class PageViews {
    View item;
    View thumbnail;
    View location;
}
