/*
 * Button whose background becomes a state list built from two styled drawables: the first for the
 * selected state, the second for pressed and focused, and the inflated background for every other
 * state. If only one drawable is given it fills both roles, and if neither is given the background
 * stays as inflated. Haptic feedback is switched on in every case.
 */
package com.selmerix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.selmerix.R;

public class YLButton extends Button
{
    private Drawable defaultBackground;

    public YLButton(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        TypedArray arrayOfResId = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.YLButton);
        Drawable drawableNorm = arrayOfResId.getDrawable(0);
        Drawable drawablePressed = arrayOfResId.getDrawable(1);
        if ((drawableNorm != null) || (drawablePressed != null))
        {
            StateListDrawable bgDrawable = new StateListDrawable();
            if(drawableNorm==null)
                drawableNorm=drawablePressed;
            else if(drawablePressed==null)
                drawablePressed=drawableNorm;
            defaultBackground = getBackground();
            // A state list uses the first matching entry, so a button both selected and pressed
            // shows the first drawable.
            bgDrawable.addState(new int[] { android.R.attr.state_selected }, drawableNorm);
            bgDrawable.addState(new int[] { android.R.attr.state_pressed }, drawablePressed);
            bgDrawable.addState(new int[] { android.R.attr.state_focused }, drawablePressed);
            // The empty state set matches any state, so it has to be added last.
            bgDrawable.addState(new int[0], defaultBackground);
            setBackgroundDrawable(bgDrawable);
        }
        // Released only after both drawables have been read.
        arrayOfResId.recycle();
        setHapticFeedbackEnabled(true);
    }
}
