/*
 * Builds highlighted text while a MatchVisitor walks its segments. The inherited tag must hold a
 * SpannableStringBuilder; each segment is appended to it, and matched segments get a skin color
 * span over exactly the text just added.
 */
package com.selmerix.data;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.selmerix.skin.SkinFactory;

public final class ContactTextHighlighter extends MatchVisitor {
	private SkinFactory palette;

	public ContactTextHighlighter(SkinFactory paramSkinFactory) {
		this.palette = paramSkinFactory;
	}

	@Override
	public final void onSegment(String paramString, boolean paramBoolean) {
		// The start is taken before the append, so the span covers only the new text: "Jo" plus
		// "hn" is colored from 2 to 4.
		int j = ((SpannableStringBuilder) this.tag).length();
		((SpannableStringBuilder) this.tag).append(paramString);
		if (paramBoolean) {
			ForegroundColorSpan localForegroundColorSpan = new ForegroundColorSpan(this.palette.getSkinResources().getColor(27));
			((SpannableStringBuilder) this.tag).setSpan(localForegroundColorSpan, j, j + paramString.length(), 33);
		}
	}
}
