package com.selmerix.skin;

import android.view.View;
import android.widget.TextView;

/**
 * Attribute applies for Views.
 */
public final class AttrAppliers {
	/** Apply for attribute "background". */
	private static final AttributeApplier backgroundApplier = new BackgroundApplier();
	/** Apply for attribute "textColor" for TextView. */
	private static final AttributeApplier textColorApplier = new TextColorApplier();
	/** Apply for attribute "divider" for ListView. */
	private static final AttributeApplier dividerApplier = new DividerApplier();
	/** Apply for attribute "src" for ImageView. */
	private static final AttributeApplier imageApplier = new ImageSrcApplier();
	/** Apply for unknown attributes. */
	private static final AttributeApplier noOpApplier = new NoOpApplier();

	/**
	 * Attribute applies for Views.
	 * The check order is background, text_color, divider and src.
	 * @param view For which view to find attribute applies.
	 * @param attrName Attribute name.
	 * @return AttributeApplier for apply.
	 * @see AttributeApplier
	 */
	static AttributeApplier findApplier(View view, String attrName) {
		// Matching is by exact simple class name, so subclasses of ListView or ImageView get the
		// no-op applier.
		String viewClassName = view.getClass().getSimpleName();
		// "background" is checked before view type, so it applies to every view.
		if ("background".equals(attrName)) {
			return backgroundApplier;
		} else if (view instanceof TextView) {
			if ("textColor".equals(attrName)) {
				return textColorApplier;
			}
		} else if ("ListView".equals(viewClassName)) {
			if ("divider".equals(attrName)) {
				return dividerApplier;
			}
		} else if ("ImageView".equals(viewClassName)) {
			if ("src".equals(attrName)) {
				return imageApplier;
			}
		}
		return noOpApplier;
	}
}
