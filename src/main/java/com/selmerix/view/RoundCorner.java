/*
 * Image view that clears any background set from its attributes, leaving only its image.
 */
package com.selmerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCorner extends ImageView {
    public RoundCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setBackgroundDrawable(null);
    }
}
