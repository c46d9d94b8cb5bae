package com.talvefen.Microwell.jobs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a phone: Robolectric's default ShadowTabHost keeps the tab labels out of the
 * TabWidget, where MainTabActivity looks for them. Tests that show the main tabs name both classes in @Config(shadows).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab spec's own code, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
