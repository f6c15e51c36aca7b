/*
 * Declares no shadow methods, so with these classes registered, calls on TabHost and TabSpec run
 * the framework's own code, while the view-group parts keep ShadowViewGroup.
 */
package com.zennotia.mobile.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Android's own TabHost and TabSpec for the tests (robolectric.properties): Robolectric's stand-ins
 * keep tabs in a list of their own, put the indicators over the content and select no first tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
