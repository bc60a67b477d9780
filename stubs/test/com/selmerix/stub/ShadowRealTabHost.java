/*
 * Stand-in: replaces Robolectric's TabHost shadow, which keeps tabs in a list of its own and
 * never shows their content; with this one the framework's TabHost runs as on a device (tab
 * widget, content views, child activities started through the LocalActivityManager).
 */
package com.selmerix.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
