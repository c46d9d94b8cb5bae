/*
 * Drives the phone-login screen end to end against a cloud seeded with one phone user. The area
 * code is picked in the country chooser and handed back to the login screen, then a wrong
 * password, a server that never answers and the right password are tried in turn. The server URL
 * in Configuration is shared state, so it is pointed back at the cloud before the last login. A
 * second login screen then checks what was remembered.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.LoginActivity_;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.util.PreferenceUtil;

import mdb.chosecountry.country.CountryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: log in by phone on the launcher screen, the area code picked in the country chooser. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        // Seeds the account used below: number 6045550142 under area code +1, password secret1.
        AccountJobsTest.addUser(cloud, "6045550142", "+1", "secret1", "Tom");
    }

    @Test
    public void phoneLoginOpensTheMainTabsAndIsRememberedForTheNextStart() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.areaCodeTV).performClick();
        // Peeking leaves the intent queued so follow can still start the chooser, while the
        // request is kept to hand the result back later.
        Intent choose = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity countries = Session.follow(login, CountryActivity.class);
        ((EditText) countries.findViewById(R.id.country_et_search)).setText("canada");
        ListView list = (ListView) countries.findViewById(R.id.country_lv_list);
        // Position 0 after the search is the first match; the chooser must finish itself with a
        // result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(countries.isFinishing());
        // Robolectric does not route results between activities, so the chooser's result code and
        // data are delivered by hand.
        shadowOf(login).receiveResult(choose, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+1", ((TextView) login.findViewById(R.id.areaCodeTV)).getText().toString());

        ((EditText) login.findViewById(R.id.usernameEdit)).setText("6045550142");
        ((EditText) login.findViewById(R.id.pwEdit)).setText("wrong!");
        assertEquals("wrong account or password", AccountJobsTest.tap(login, R.id.btn_login_phone));
        // A rejected login must start no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The socket listens but never accepts, so the connection is queued and no reply ever
        // comes; the request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) { // the retry gets no answer
            Configuration.setServerUrl("http://127.0.0.1:" + silent.getLocalPort());
            login.findViewById(R.id.btn_login_phone).performClick();
            // Moves the main looper's clock 12 seconds ahead so the timeout can fire and the error
            // toast shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            assertEquals(login.getString(R.string.network_error), AppHost.toast());
        }
        Configuration.setServerUrl("http://127.0.0.1:" + cloud.getHttpPort());
        AppHost.settleRequests();

        ((EditText) login.findViewById(R.id.pwEdit)).setText("secret1");
        // Ticking remember is what fills in the fresh login screen below.
        login.findViewById(R.id.remberCheckbox).performClick();
        login.findViewById(R.id.btn_login_phone).performClick();
        AppHost.waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), next.getComponent().getClassName());
        // A successful login stores the account with a token in preferences.
        assertNotNull(PreferenceUtil.getAccount(RuntimeEnvironment.getApplication()).getToken());

        Activity again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertEquals("+1", ((TextView) again.findViewById(R.id.areaCodeTV)).getText().toString());
        assertEquals("6045550142", ((EditText) again.findViewById(R.id.usernameEdit)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.pwEdit)).getText().toString());
    }
}
