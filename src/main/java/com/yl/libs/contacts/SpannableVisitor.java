/*
 * Renders a MatchResult into a SpannableStringBuilder, coloring each highlighted run with mColor.
 */
package com.yl.libs.contacts;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpannableVisitor extends MatchResult.Visitor {

    int mColor = 0xfff86fa8;
    Context mContext;

    public SpannableVisitor(Context ctx) {
        this.mContext = ctx;
    }

    public SpannableVisitor(Context ctx, int color) {
        this.mContext = ctx;
        this.mColor = color;
    }

    @Override
    public void onText(String str, boolean hl) {
        // The container must be a SpannableStringBuilder. The span covers only the run just
        // appended: with 3 characters already present and str "cd", it spans 3 to 5.
        int s=((SpannableStringBuilder)mContainer).length();
        ((SpannableStringBuilder)mContainer).append(str);

        if (hl) {
              ForegroundColorSpan span = new ForegroundColorSpan(mColor);
              ((SpannableStringBuilder)mContainer).setSpan(span,
                      s, s+str.length(),
                      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
