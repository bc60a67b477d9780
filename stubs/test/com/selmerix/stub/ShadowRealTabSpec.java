/*
 * Stand-in: replaces Robolectric's TabHost.TabSpec shadow, so a tab's indicator and content
 * (a view, a factory or an activity intent) are kept by the framework's TabSpec, as on a device.
 */
package com.selmerix.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
