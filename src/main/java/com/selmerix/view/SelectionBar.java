package com.selmerix.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selmerix.R;

/**
 * The OK / Cancel icon bar of a picking screen. OK is enabled only while something is selected.
 */
public final class SelectionBar {
    private IconBar bar;

    private SelectionBar(IconBar bar) {
        this.bar = bar;
    }

    public static SelectionBar create(Activity activity, View.OnClickListener listener) {
        int[] icons = { 45, 46 };
        int[] ids = { R.id.fb_ok, R.id.fb_cancel };
        return new SelectionBar(new IconBar(activity, listener, icons, ids));
    }

    public final void attachTo(ViewGroup parent) {
        bar.attachTo(parent);
    }

    public final void setSelectedCount(int count) {
        bar.setChildEnabled(R.id.fb_ok, count > 0);
    }

    public final void updateSelectedCount(int count) {
        setSelectedCount(count);
    }
}
