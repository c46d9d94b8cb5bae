package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.LoginActivity_;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.sdk.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: log in by phone on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        if (cloud.lastVerifyCode("13911112222") == null) {
            try {
                cloud.addUser("13911112222", "+86", "secret1", "Tom");
            } catch (IllegalStateException alreadyThere) {
                // added by an earlier test of this run
            }
        }
    }

    @Test
    public void phoneLoginOpensTheMainTabsAndIsRememberedForTheNextStart() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEdit)).setText("13911112222");
        ((EditText) login.findViewById(R.id.pwEdit)).setText("wrong!");
        login.findViewById(R.id.btn_login_phone).performClick();
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.pwEdit)).setText("secret1");
        login.findViewById(R.id.remberCheckbox).performClick();
        login.findViewById(R.id.btn_login_phone).performClick();
        AppHost.waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), next.getComponent().getClassName());
        assertNotNull(PreferenceUtil.getAccount(RuntimeEnvironment.getApplication()).getToken());

        Activity again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertEquals("13911112222", ((EditText) again.findViewById(R.id.usernameEdit)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.pwEdit)).getText().toString());
    }
}
