/*
 * Builds a skinned bar of equally weighted icon buttons. For each icon the constructor inflates a
 * row, sets the row's id from the matching ids entry and gives it the shared click listener, so
 * callers tell buttons apart by view id. attachTo adds the bar to a parent with margins read from
 * dimension resources. The enable methods look buttons up by those same ids.
 */
package com.selmerix.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmerix.R;
import com.selmerix.skin.SkinFactory;

public final class IconBar extends LinearLayout {

    public IconBar(Context context, View.OnClickListener listener, int[] icons,
                   int[] ids) {
        this(context, listener, icons, ids, 43);
    }

    private IconBar(Context context, OnClickListener listener, int[] pics,
                    int[] ids, int widgetWidth) {
        super(context);
        SkinFactory.get(context);
        this.setBackgroundDrawable(SkinFactory.get(context).getSkinResources().getDrawable(43));
        // ids is read at the same index as pics, so it needs at least as many entries.
        for (int i = 0; i < pics.length; i++) {
            View rowView = LayoutInflater.from(context).inflate(
                    R.layout.fb_icon_layout, null);
            ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
            icon.setBackgroundDrawable(SkinFactory.get(context).getSkinResources().getDrawable(pics[i]));
            rowView.setId(ids[i]);
            // The inner icon neither takes focus nor handles clicks, so touches reach the row that
            // holds the listener.
            icon.setFocusable(false);
            icon.setClickable(false);
            LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // Each row gets weight 1, which splits the bar's width evenly among the icons.
            params.weight = 1.0F;
            rowView.setOnClickListener(listener);
            addView(rowView, params);
        }
    }

    public final void setChildEnabled(int childId, boolean enabled) {
        // childId must be one of the ids given to the constructor, or this lookup yields null.
        View v = findViewById(childId);
        v.setEnabled(enabled);
    }

    public final void setButtonEnabled(int childId, boolean enabled) {
        setChildEnabled(childId, enabled);
    }

    public final void applyPadding(View view) {
        // Views that are not ViewGroups are ignored, since the bar can only be added to a
        // container.
        if (view instanceof ViewGroup) {
            attachTo((ViewGroup) view);
        }
        return;
    }

    public final void attachTo(ViewGroup parent) {
        int leftPadding = (int) parent.getResources().getDimension(
                R.dimen.fb_padding_left);
        int rightPadding = (int) parent.getResources().getDimension(
                R.dimen.fb_padding_right);
        int topPadding = (int) parent.getResources().getDimension(
                R.dimen.fb_padding_top);
        int bottomPadding = (int) parent.getResources().getDimension(
                R.dimen.fb_padding_bottom);
        ViewGroup.LayoutParams fullParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        ((LayoutParams) fullParams).leftMargin = leftPadding;
        ((LayoutParams) fullParams).rightMargin = rightPadding;
        ((LayoutParams) fullParams).topMargin = topPadding;
        ((LayoutParams) fullParams).bottomMargin = bottomPadding;

        ((LayoutParams) fullParams).gravity = Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL;

        parent.addView(this, fullParams);
    }
}
