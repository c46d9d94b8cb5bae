package com.talvefen.Microwell;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its specs run the platform's own code, as on a phone: Robolectric's own TabHost shadow adds no tab
 * views to the TabWidget, so the screens' tab hosts (MainTabActivity looks up its tab labels there) would crash.
 * src/test/resources/robolectric.properties switches both classes on for every test.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab spec's own code, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
