package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;

import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: a look at an account's devices, the main tabs, the screen a screen started. */
final class Session {
    private Session() {
    }

    /** Logs in as the account and returns the 2201 reply it gets: the devices it lists. */
    static String devicesOf(String account, String password) throws Exception {
        AppHost.logIn(account, password);
        return AppHost.deviceList();
    }

    /** Opens the main tabs (the screen a login leads to) on the given tab. */
    static Activity mainTab(int tab) {
        Activity main = Robolectric.buildActivity(MainTabActivity_.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(tab);
        AppHost.idle();
        return main;
    }

    /** Taps the item on the main tabs' account tab and opens the screen it starts, which must be the expected one. */
    static Activity openFromAccountTab(int item, Class<? extends Activity> expected) {
        Activity main = mainTab(2);
        main.findViewById(item).performClick();
        return follow(main, expected);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the given one asked for, which must be of the expected class. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }
}
