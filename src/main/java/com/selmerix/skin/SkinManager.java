package com.selmerix.skin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.selmerix.AttrIds;
import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.util.WeakRefList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Skin Manager in charge of loading and appling skins.
 * <p>
 * All the skins must be implemented as Android themes.
 * Use SkinLoader to find out all the skins in runtime.
 * </p>
 * <p>
 * The default skin is the application theme.
 * </p>
 */
public final class SkinManager {

	/** <theme_attribute_id, array_index>. */
	private static final HashMap attrIndexMap = new HashMap();
	/** Singleton. */
	private static SkinManager instance = null;

	/** Theme attributes set. */
	private static int[] attrIds = AttrIds.ids;

	static {
		// Maps each theme attribute ID to its position in attrIds, which is also its index in
		// every skin's attribute array.
		int l = attrIds.length;
		for (int i = 0; i < l; i++) {
			attrIndexMap.put(attrIds[i], i);
		}
		instance = null;
	}

	/**
	 * Index of attribute.
	 * @param refId Attribute reference ID.
	 * @return index
	 */
	public static int indexOfAttr(int refId) {
		Integer index = (Integer) attrIndexMap.get(refId);
		return index != null ? index.intValue() : -1;
	}

	/** Current skin. */
	private SkinData currentSkin;
	/** Default skin TypedArray. */
	TypedArray defaultAttrs = null;
	/** Current skin TypedArray, the same as defaultAttrs as default skin. */
	TypedArray currentAttrs;
	/** Default skin. */
	private SkinData defaultSkin = null;
	/** skin accessor. */
	private SkinResources skinResources = new SkinResources(this);

	/** Whether the current skin is the default skin. */
	private boolean isDefaultSkin = true;

	/** Observers contract. */
	private WeakRefList observers = new WeakRefList();

	/** Application resources, for dimensions. */
	private Resources resources;

	/**
	 * Construct
	 * @param ctx Context.
	 */
	private SkinManager(Context ctx) {
		// The default skin uses the application theme as its style.
		defaultSkin = new SkinData(ctx.getPackageName(), "selmerix.skin.default", "Default", ctx.getApplicationInfo().theme);
		resources = ctx.getResources();

		defaultAttrs = ctx.getTheme().obtainStyledAttributes(attrIds);
		// A saved ID that matches no installed skin falls back to the default skin inside
		// loadSkin.
		String id = AccountPrefs.getString(ctx, PrefKey.SKIN_ID, "selmerix.skin.default");
		loadSkin(ctx, id);

	}
	/**
	 * Instance
	 * @param context Context.
	 * @return The singleton.
	 */
	public static SkinManager getInstance(Context context) {
		// Not synchronised, so it must be called from a single thread, such as the UI thread. The
		// first caller's context is kept for building the default attributes.
		if (instance == null) {
			instance = new SkinManager(context);
		}
		return instance;
	}
	/**
	 * Instance made earlier with a context, by the skin factory of the first activity.
	 * @return The singleton.
	 */
	public static SkinManager getInstance() {
		return instance;
	}
	/**
	 * Dimension of this application's resources.
	 * @param resId Dimension resource ID.
	 * @return the dimension in pixels.
	 */
	public static float getDimension(int resId) {
		return instance.resources.getDimension(resId);
	}
	/**
	 * Load skin by skin ID.
	 * @param ctx Context.
	 * @param skinId
	 */
	private void loadSkin(Context ctx, String skinId) {
		if (defaultSkin.id.equals(skinId)) {
			applySkinInternal(ctx, defaultSkin);
		} else {
			ArrayList skins = SkinLoader.findSkins(ctx);
			Iterator itor = skins.iterator();
			while (itor.hasNext()) {
				SkinData skin = (SkinData) itor.next();
				if (skin.id.equals(skinId)) {
					applySkinInternal(ctx, skin);
					return;
				}
			}//end while
			applySkinInternal(ctx, defaultSkin);
		}
	}
	/**
	 * Apply skin internal.
	 * @param ctx Context.
	 * @param skin Skin Data.
	 */
	private void applySkinInternal(Context ctx, SkinData skin) {
		// The default array is shared for the whole lifetime and must never be recycled; only
		// skin-specific arrays are released.
		if (currentAttrs != null && !defaultAttrs.equals(currentAttrs)) {
			currentAttrs.recycle();
			currentAttrs = null;
		}
		currentSkin = skin;
		// SkinData does not override equals, so this is an identity comparison with the
		// defaultSkin instance.
		isDefaultSkin = skin.equals(defaultSkin);

		if (isDefaultSkin) {
			currentAttrs = defaultAttrs;
		} else {
			Resources resources = ctx.getResources();
			// Skins from other packages resolve their style through that package's resources; if
			// the lookup fails, this application's resources are used.
			if (!skin.packageName.equals(ctx.getPackageName())) {
				PackageManager pm = ctx.getPackageManager();
				try {
					ApplicationInfo applicationInfo = pm.getApplicationInfo(skin.packageName, 0);
					resources = pm.getResourcesForApplication(applicationInfo);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			Theme theme = resources.newTheme();
			// Copying the activity theme first means attributes the skin style does not set still
			// resolve to the application's values.
			theme.setTo(ctx.getTheme());
			theme.applyStyle(skin.resourceId, true);
			currentAttrs = theme.obtainStyledAttributes(attrIds);
		}

	}
	
	/**
	 * Add a SkinObserver to skin change contract.
	 * @param observer Skin change observer.
	 */
	final void addObserver(SkinObserver observer) {
		this.observers.addWeak(observer);
	}

	/**
	 * @return true if current skin is default skin.
	 */
	public final boolean isDefaultSkin() {
		return isDefaultSkin;
	}
	/**
	 * Apply a specific skin.
	 * If the parameter skin is NULL, the default skin is used.
	 * If the parameter skin is the same as current, nothing happens.
	 * @param ctx Context.
	 * @param skin Skin Data.
	 * @return true if the skin was changed.
	 */
	public final boolean applySkin(Context ctx, SkinData skin) {
		// The default skin is found by its fixed id, so a default from another source is replaced
		// by the defaultSkin instance.
		if (skin == null || skin.id.equals("selmerix.skin.default")) {
			skin = defaultSkin;
		}
		// This compares identity, so a different SkinData object for the same skin is applied
		// again and notifies the observers.
		if (skin.equals(currentSkin)) {
			return false;
		}
		applySkinInternal(ctx, skin);
		AccountPrefs.putString(ctx, PrefKey.SKIN_ID, skin.id);
		//Notify all observers
		Object observer;
		SkinObserver obsSkinObserver;
		// Observers are held by weak reference, so entries that have been collected come back null
		// and are skipped.
		for (int i = observers.size() - 1; i >= 0; i--) {
			observer = observers.get(i);
			obsSkinObserver = (SkinObserver) observer;
			if (obsSkinObserver != null) {
				obsSkinObserver.onSkinChange();
			}
		}
		return true;
	}
	/**
	 * @return Currently applied skin.
	 */
	public final SkinData getCurrentSkin() {
		return currentSkin;
	}

	/**
	 * @return Skin accessor.
	 */
	public final SkinResources getSkinResources() {
		return skinResources;
	}
	
	/**
	 * @param index Skin attribute index.
	 * @return Drawable of the current skin, or of the default skin.
	 */
	public final Drawable getDrawable(int index) {
		return skinResources.getDrawable(index);
	}

	/**
	 * @param index Skin attribute index.
	 * @return Color of the current skin, or of the default skin.
	 */
	public final int getColor(int index) {
		return skinResources.getColor(index);
	}

	/**
	 * @param index Skin attribute index.
	 * @param defValue Color when neither the current nor the default skin has one.
	 * @return Color of the current skin, or of the default skin.
	 */
	public final int getColor(int index, int defValue) {
		return currentAttrs.hasValue(index) ? currentAttrs.getColor(index, defValue) : defaultAttrs.getColor(index, defValue);
	}

	/**
	 * @return Current skin attribute array.
	 */
	public final TypedArray getCurrentAttrs() {
		return currentAttrs;
	}
}
