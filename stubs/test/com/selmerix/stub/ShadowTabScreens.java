/*
 * Stand-in: tab screens (TabActivity hosting child activities) as on a device. Robolectric's own
 * shadows hand out a detached TabHost and only list tabs, and the framework's LocalActivityManager
 * cannot launch children inside Robolectric. Here TabActivity, TabHost and TabSpec run their
 * framework code, and the LocalActivityManager builds each tab's activity with Robolectric's
 * ActivityController, the hosting screen as its parent, keeping it under the tab's id.
 * Use with @Config(shadows = { ShadowTabScreens.Host.class, ShadowTabScreens.Tabs.class,
 * ShadowTabScreens.Spec.class, ShadowTabScreens.Children.class }).
 */
package com.selmerix.stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class ShadowTabScreens {
	private ShadowTabScreens() {
	}

	/** TabActivity.getTabHost() as on a device: the TabHost of the content, set up. */
	@Implements(TabActivity.class)
	public static class Host extends ShadowTabActivity {
		@RealObject
		private TabActivity activity;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			return reflector(HostReflector.class, activity).getTabHost();
		}
	}

	@ForType(TabActivity.class)
	interface HostReflector {
		@Direct
		TabHost getTabHost();
	}

	/** The framework's TabHost. */
	@Implements(TabHost.class)
	public static class Tabs extends ShadowViewGroup {
	}

	/** The framework's TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Starts each tab's activity once, with the hosting screen as parent, and moves it along as
	 * the host goes: created while the host is being created, resumed once the host resumes.
	 */
	@Implements(LocalActivityManager.class)
	public static class Children {
		@RealObject
		private LocalActivityManager manager;
		private final HashMap<String, ActivityController<? extends Activity>> started =
				new HashMap<String, ActivityController<? extends Activity>>();
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = started.get(id);
			if (child == null) {
				Class<? extends Activity> type;
				try {
					type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				child = Robolectric.buildActivity(type, intent);
				Activity parent = ReflectionHelpers.getField(manager, "mParent");
				Shadows.shadowOf(child.get()).setParent(parent);
				// not made visible: the tab host shows the child's window content inside its own
				child.create().start().postCreate(null);
				if (resumed) {
					child.resume();
				}
				started.put(id, child);
			}
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = started.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			for (ActivityController<? extends Activity> child : started.values()) {
				child.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			for (ActivityController<? extends Activity> child : started.values()) {
				child.pause();
			}
		}
	}
}
