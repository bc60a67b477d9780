/*
 * Stand-in: Robolectric's TabActivity shadow hands out a detached TabHost of its own, so the tab
 * screens' layouts, tab widgets and child activities never come into being. This shadow lets
 * TabActivity.getTabHost() run as on a device (the TabHost of the screen's content, set up with
 * its LocalActivityManager); it stays a ShadowTabActivity for shadowOf(). Child activities are
 * launched by the framework's ActivityThread, which wants its system context: the application's
 * base context stands in for it.
 */
package com.selmerix.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowTabActivity {
	@RealObject
	private TabActivity activity;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		try {
			Class<?> thread = Class.forName("android.app.ActivityThread");
			Object current = thread.getMethod("currentActivityThread").invoke(null);
			Field system = thread.getDeclaredField("mSystemContext");
			system.setAccessible(true);
			if (system.get(current) == null) {
				system.set(current, RuntimeEnvironment.getApplication().getBaseContext());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return reflector(TabActivityReflector.class, activity).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
