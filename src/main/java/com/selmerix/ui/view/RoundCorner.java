/*
 * An ImageView that is built from layout attributes and then removes any background drawable.
 */
package com.selmerix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCorner extends ImageView {
    public RoundCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(null);
    }
}
