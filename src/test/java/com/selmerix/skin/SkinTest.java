package com.selmerix.skin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.selmerix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {

	private Activity activity;
	private SkinFactory factory;
	private int changes;

	@Before
	public void setUp() throws Exception {
		// The skin manager is a process-wide singleton: start each test from a fresh one, not one
		// holding screens of an earlier test.
		java.lang.reflect.Field instance = SkinManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).create().get();
		factory = new SkinFactory(activity, new SkinCallback() {
			@Override
			public void onSkinChanged() {
				changes++;
			}
		});
	}

	@After
	public void backToDefault() {
		SkinManager.getInstance().applySkin(activity, null);
	}

	private void applyNight() {
		ArrayList skins = SkinLoader.findSkins(activity);
		for (Object skin : skins) {
			if ("selmerix.skin.night".equals(((SkinData) skin).getId())) {
				factory.applyTheme((SkinData) skin);
			}
		}
		assertEquals(1, changes);
	}

	private int nightColor(int attr) {
		Resources.Theme theme = activity.getResources().newTheme();
		theme.applyStyle(R.style.SelmerixSkinNight, true);
		TypedArray a = theme.obtainStyledAttributes(new int[] {attr});
		return a.getColor(0, 0);
	}

	/** A skin drawable and colour fetched by index come from the current skin. */
	@Test
	public void drawableAndColorByIndexFollowCurrentSkin() {
		SkinResources skin = factory.getSkinResources();
		assertEquals(R.drawable.skin_default_1, shadowOf(skin.getDrawable(1)).getCreatedFromResId());

		applyNight();
		assertEquals(R.drawable.skin_night_1, shadowOf(skin.getDrawable(1)).getCreatedFromResId());
		assertEquals(nightColor(R.attr.skin_017), skin.getColor(17));
		assertEquals(nightColor(R.attr.skin_338), SkinManager.getInstance().getColor(338, 0));
	}
}
