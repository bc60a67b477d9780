/*
 * Forces both measure modes to EXACTLY and keeps the incoming sizes, so the drawer can sit in
 * parents that pass AT_MOST or UNSPECIFIED specs.
 */
package com.selmerix.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/** Drawer layout that always measures with exact sizes. */
public class GroupDrawerLayout extends DrawerLayout {

    public GroupDrawerLayout(Context context) {
        super(context);
    }

    public GroupDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // DrawerLayout throws when it is not measured EXACTLY; whatever size an UNSPECIFIED spec
        // carries, possibly 0, is taken as exact.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
