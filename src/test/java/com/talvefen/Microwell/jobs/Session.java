package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: a stored login, a look at an account's devices, the main tabs, the app's toast. */
final class Session {
    private Session() {
    }

    /**
     * The platform's own TabHost for the main tabs (tests that open them name it and {@link PlatformTabSpec} in
     * {@code @Config(shadows)}): Robolectric's default shadow keeps the tabs' views out of the TabWidget.
     */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowViewGroup {
    }

    /** The platform's own TabSpec, to go with it. */
    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }

    /** Logs in through the library and stores the login as LoginActivity does after a successful login. */
    static void logIn(final String account, final String password) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String[] done = new String[1];
        new UserAgent(app).login(account, password, new LoginCallback() {
            @Override
            public void onSuccess(String openId, String digest, String token) {
                PreferenceUtil.saveAccount(app, new Account(account, password, token, openId, digest, "true"));
                Configuration.setToken(token);
                done[0] = token;
            }

            @Override
            public void onFail(String errorResponse) {
                done[0] = "failed: " + errorResponse;
            }
        });
        AppHost.waitUntil(() -> done[0] != null);
        assertFalse(done[0], done[0].startsWith("failed"));
    }

    /** Logs in as the account and returns the 2201 reply it gets: the devices it lists. */
    static String devicesOf(String account, String password) throws Exception {
        logIn(account, password);
        final String[] body = new String[1];
        DeviceAgent agent = new DeviceAgent(RuntimeEnvironment.getApplication());
        agent.registerAPIListener(new FetchDataCallback() {
            @Override
            public void OnFetchDataSuccess(int api, int httpCode, String response) {
                body[0] = response;
            }

            @Override
            public void OnFetchDataFailed(int api, Throwable error, String response) {
                body[0] = "failed: " + response;
            }
        });
        agent.getDeviceList();
        AppHost.waitUntil(() -> body[0] != null);
        return body[0];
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
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The text of the app's last toast (ToastUtil shows it in its own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }
}
