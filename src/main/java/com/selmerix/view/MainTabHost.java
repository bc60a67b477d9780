/*
 * Horizontal tab strip. addTab inflates a tab view per call, tags it with its child position and
 * gives it an equal share of the width. Clicks go onClick, then setTabTo, then setCurrentTab,
 * which dims the previously selected view, highlights the new one, and lets setTabTo report the
 * new and old index to the listener. currentTab and selectedView hold the selection. No tab is
 * selected after adding, so callers pick one with setCurrentTab or setTabTo.
 */
package com.selmerix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmerix.R;

/** main tab host ui  */
public class MainTabHost extends LinearLayout implements View.OnClickListener {

    /**
     * Width 0 with weight 1 makes every tab an equal share; the one instance is shared by all tabs
     * in all hosts.
     */
    private static LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

    OnTabClickListener onTabClickListener;
    /**
     * -1 means no tab is selected yet, and is also the old index reported by the first setTabTo.
     */
    int currentTab = -1;

    View selectedView;

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public MainTabHost(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the parent's width spec is passed through
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void addTab(int string, int drawable) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The index is the child count before adding. It matches the child position only while
        // tabs are the only children and are added in order.
        int index = this.getChildCount();
        View tab = createTabView(inflater, string, drawable);
        updateTabState(tab, false);
        // This replaces the TextView tag set by createTabView, so onClick reads an Integer.
        tab.setTag(index);
        tab.setOnClickListener(this);
        this.addView(tab, tabLayoutParams);
    }

    public void addTextTab(int title) {
        addTab(title, 0);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * A resource id of 0 hides the icon or the title; addTextTab passes 0 to drop the icon.
     */
    public static View createTabView(LayoutInflater inflater, int title, int drawable) {
        View view = inflater.inflate(R.layout.main_tab_host_tab, null);
        ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
        if (drawable == 0) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(drawable);
        }

        TextView tv = (TextView) view.findViewById(android.R.id.title);
        if (title == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
        view.setTag(tv);
        return view;
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        setTabTo(index);
    }

    /**
     * Notifies even when the index does not change: clicking tab 2 while on tab 2 calls
     * onTabClick(2, 2).
     */
    public void setTabTo(int index) {
        int oldIndex = this.currentTab;
        setCurrentTab(index);
        if (onTabClickListener != null) {
            onTabClickListener.onTabClick(this.currentTab, oldIndex);
        }
    }

    /**
     * Does not notify the listener. An index with no child makes getChildAt return null, and
     * updateTabState then throws.
     */
    public void setCurrentTab(int index) {
        if (this.currentTab != index) {
            this.currentTab = index;
            if (selectedView != null) {
                updateTabState(selectedView, false);
            }
            selectedView = this.getChildAt(index);
            updateTabState(selectedView, true);
        }
    }

    public int getCurrentIndex() {
        return currentTab;
    }

    /**
     * Selected tabs get full alpha and a bold title, the others 0.5 alpha and a normal title; a
     * null typeface keeps the default family.
     */
    private void updateTabState(View view, boolean select) {
        view.setSelected(select);
        if (select) {
            view.setAlpha(1);
        } else {
            view.setAlpha(0.5f);
        }
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (select) {
            title.setTypeface(null, Typeface.BOLD);
        } else {
            title.setTypeface(null, Typeface.NORMAL);
        }
    }

}
