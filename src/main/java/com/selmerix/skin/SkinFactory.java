package com.selmerix.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Factory class in charge of inflate and apply skins on activities.
 */
public final class SkinFactory implements LayoutInflater.Factory, SkinObserver {
	/** Context. */
	private Context context;
	/** The skin manager. */
	private SkinManager skinManager;
	/** Callback. */
	private SkinCallback callback = null;

	/**
	 * Construct a skin factory for given context.
	 * @param context Context.
	 */
	public SkinFactory(Context context, SkinCallback callback) {
		String message = "++++ Open " + context.getClass().getName();
		this.context = context;
		this.callback = callback;
		this.skinManager = SkinManager.getInstance(context);
		this.skinManager.addObserver(this);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// A LayoutInflater accepts setFactory only once, so the factory must be created before
		// anything is inflated from this context.
		layoutInflater.setFactory(this);
	}
	/**
	 * Get the SkinFactory from context.
	 * @param context
	 * @return skin factory.
	 */
	public static SkinFactory get(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// This returns null when no factory was set, and it fails if some other factory type was
		// installed.
		return (SkinFactory) inflater.getFactory();
	}
	/**
	 * Create view safely. 
	 * If there is an exception, log it and return null;
	 * @param viewFactory
	 * @param name
	 * @param prefix
	 * @param attrs
	 * @return the view
	 */
	private static View createViewSafely(LayoutInflater viewFactory, String name, String prefix, AttributeSet attrs) {
		View view = null;
		try {
			view = viewFactory.createView(name, prefix, attrs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	@Override
	public View onCreateView(String tagName, Context context, AttributeSet attrs) {
		LayoutInflater viewFactory = LayoutInflater.from(context);
		View view = null;
		// Tags without a dot are framework widgets; android.widget is tried first, then
		// android.webkit, and null is returned if neither can create the view.
		if (tagName.lastIndexOf('.') == -1) {
			view = createViewSafely(viewFactory, tagName, "android.widget.", attrs);
			if (view == null) {
				view = createViewSafely(viewFactory, tagName, "android.webkit.", attrs);
			}
		} else {
			view = createViewSafely(viewFactory, tagName, null, attrs);
		}
		if (view != null) {
			if (!skinManager.isDefaultSkin()) {
				int attrCount = attrs.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = attrs.getAttributeName(i);
					String attrValue = attrs.getAttributeValue(i);
					// Only theme references in numeric form, such as "?2130771968", are restyled;
					// literal values and plain resource references are left unchanged.
					if (attrValue != null && attrValue.length() > 2 && attrValue.charAt(0) == '?' && Character.isDigit(attrValue.charAt(1))) {
						try {
							//deal with attribute reference only
							int refId = Integer.parseInt(attrValue.substring(1));
							// A negative index means the attribute is not in the skin attribute
							// set, so the view keeps its inflated value.
							int index = SkinManager.indexOfAttr(refId);
							if (index >= 0) {
								AttributeApplier applier = AttrAppliers.findApplier(view, attrName);
								TypedArray currentTheme = skinManager.getCurrentAttrs();
								// Attributes the current skin leaves undefined keep the value set
								// at inflation.
								if (currentTheme.hasValue(index)) {
									applier.apply(currentTheme, view, index);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return view;
	}

	@Override
	public void onSkinChange() {
		String message ="SkinFactory.onSkinChange:"+skinManager.getCurrentSkin().toString();
		// The callback is used without a null check, so a callback must be supplied when the
		// factory is constructed.
		callback.onSkinChanged();
	}
	/**
	 * Apply skin.
	 * @param skin the skin data.
	 */
	public void applyTheme(SkinData skin){
		String message ="SkinFactory.applyTheme:"+skin.toString();
		this.skinManager.applySkin(this.context, skin);
	}
	
	/**
	 * @return Skin accessor.
	 */
	public SkinResources getSkinResources(){
		return this.skinManager.getSkinResources();
	}
}
