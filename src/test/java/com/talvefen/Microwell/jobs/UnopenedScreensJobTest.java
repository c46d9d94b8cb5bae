package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.activity.AgreementActivity_;
import com.talvefen.Microwell.ui.activity.ChuShiDeviceActivity_;
import com.talvefen.Microwell.ui.activity.DemoActivity_;
import com.talvefen.Microwell.ui.activity.DeviceControlActivity_;
import com.talvefen.Microwell.ui.activity.DeviceUpdateActivity_;
import com.talvefen.Microwell.ui.activity.ExperienceActivity_;
import com.talvefen.Microwell.ui.activity.HeatWaterActivity_;
import com.talvefen.Microwell.ui.activity.NewFreshActivity_;
import com.talvefen.Microwell.ui.activity.NuanFenDeviceActivity_;
import com.talvefen.Microwell.ui.activity.RegisterChooseActivity_;
import com.talvefen.Microwell.ui.activity.ScanWifiAPListActiivty_;
import com.talvefen.Microwell.ui.activity.UserHelpActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 47 and the screens nothing in the app opens, each started as the host starts a registered screen. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
    }

    /**
     * Reads a TextView's text as a String; a view of another type fails with ClassCastException,
     * and an id the screen lacks fails with NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void agreementHelpAndFirmwareScreensShowTheirPagesAndTitles() throws Exception {
        cloud.addUser("screens@example.com", null, "pw1234", "Sid");
        AppHost.logIn("screens@example.com", "pw1234");

        // setup() takes the activity through create, start and resume, so its views and the
        // WebView's loaded URL exist when the assertions run.
        Activity agreement = Robolectric.buildActivity(AgreementActivity_.class).setup().get();
        assertEquals("User Agreement", text(agreement, R.id.header_title));
        WebView web = (WebView) agreement.findViewById(R.id.agreewebview);
        // The shadow reports the last URL the WebView was asked to load, here the English page
        // from the app's assets.
        assertEquals("file:///android_asset/index_en.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(web.getBackground());
        // The "\\A" delimiter makes Scanner return the whole stream as one token, so the check
        // sees the full page; try-with-resources closes the stream even when the assertion fails.
        try (InputStream page = agreement.getAssets().open("index_en.html")) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>User Agreement</h1>"));
        }

        // Both titles come from string resources, so these checks hold in any locale.
        Activity help = Robolectric.buildActivity(UserHelpActivity_.class).setup().get();
        assertEquals(help.getString(R.string.menu_item_help_text), text(help, R.id.header_title2));
        Activity update = Robolectric.buildActivity(DeviceUpdateActivity_.class).setup().get();
        assertEquals(update.getString(R.string.menu_item_update_device_text), text(update, R.id.header_title2));
    }

    @Test
    public void eachDemoDeviceOpensItsTypesScreen() throws Exception {
        cloud.addUser("experience@example.com", null, "pw1234", "Eve");
        AppHost.logIn("experience@example.com", "pw1234");
        Activity experience = Robolectric.buildActivity(ExperienceActivity_.class).setup().get();
        // Each row holds the experience item's id, the device type the started intent must carry,
        // and the screen class it must start; types "6" and "5" open the same control screen.
        Object[][] demos = {{R.id.experienceAir, "6", DeviceControlActivity_.class},
                {R.id.experienceTst, "5", DeviceControlActivity_.class},
                {R.id.experienceHeat, "4", HeatWaterActivity_.class},
                {R.id.experienceChuShi, "13", ChuShiDeviceActivity_.class},
                {R.id.experiencenNewFresh, "14", NewFreshActivity_.class},
                {R.id.nuanfenDevice, "15", NuanFenDeviceActivity_.class}};
        for (Object[] demo : demos) {
            // The item's inner root view takes the click, not the item itself.
            experience.findViewById((Integer) demo[0]).findViewById(R.id.commonItemViewRoot).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own tap started.
            Intent next = shadowOf(experience).getNextStartedActivity();
            assertEquals(((Class<?>) demo[2]).getName(), next.getComponent().getClassName());
            // The demo device travels as a Serializable extra under "chicoDevice" and must be
            // flagged as an experience device.
            ChicoDevice device = (ChicoDevice) next.getSerializableExtra("chicoDevice");
            assertEquals(demo[1], device.getType());
            assertTrue(device.mIsExperience);
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) demo[2], next).setup().get();
            AppHost.idle();
            assertFalse(demo[1].toString(), screen.isFinishing());
        }
    }

    @Test
    public void theTestConsolesButtonsCallTheCloud() throws Exception {
        cloud.addUser("console@example.com", null, "pw1234", "Con");
        AppHost.logIn("console@example.com", "pw1234");
        // This console is only created, never started or resumed, so its push buttons are tapped
        // before the push service is connected; the test only needs these taps not to throw.
        Activity opening = Robolectric.buildActivity(DemoActivity_.class).create().get();
        opening.findViewById(R.id.pushStart).performClick(); // before the push service is connected: nothing
        opening.findViewById(R.id.pushStop).performClick();
        // A second, fully set up console is driven for the rest of the test, with the account's
        // credentials typed into its fields.
        final Activity demo = Robolectric.buildActivity(DemoActivity_.class).setup().get();
        ((EditText) demo.findViewById(R.id.userId)).setText("console@example.com");
        ((EditText) demo.findViewById(R.id.passwd)).setText("pw1234");

        // The login reply arrives later, so the test polls until a toast appears and then checks
        // its opening text.
        demo.findViewById(R.id.login).performClick();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录成功"));

        // Stopping first closes the connection opened at login, so the start that follows must
        // report onConnected again.
        demo.findViewById(R.id.pushStop).performClick(); // the app's push connection, running since the login
        demo.findViewById(R.id.pushStart).performClick();
        AppHost.waitUntil(() -> "onConnected".equals(ShadowToast.getTextOfLatestToast()));
        demo.findViewById(R.id.pushStop).performClick();
        AppHost.waitUntil(() -> "onClose".equals(ShadowToast.getTextOfLatestToast()));

        demo.findViewById(R.id.upload).performClick(); // the console's picture, /sdcard/dd.png, is not on this phone
        // The upload must fail and report it in a toast.
        AppHost.waitUntil(() -> "upload fail".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) demo.findViewById(R.id.passwd)).setText("pw5678"); // the new password
        demo.findViewById(R.id.changpwd).performClick();
        demo.findViewById(R.id.getUserInfo).performClick();
        demo.findViewById(R.id.listDevice).performClick();
        // The password change, user info and device list calls must leave no new toast: after a
        // fixed wait and an idle, the latest toast is still the upload failure.
        Thread.sleep(500);
        AppHost.idle();
        assertEquals("upload fail", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password is how the test checks that the change reached the
        // cloud.
        AppHost.logIn("console@example.com", "pw5678");

        // Each row pairs a console button with the screen it must start; only the started intent's
        // class is checked, and those screens are not built.
        Object[][] opens = {{R.id.register, RegisterChooseActivity_.class},
                {R.id.deviceControl, DeviceControlActivity_.class}, {R.id.deviceControl2, DeviceControlActivity_.class},
                {R.id.deviceControlAdd, ScanWifiAPListActiivty_.class}};
        for (Object[] open : opens) {
            demo.findViewById((Integer) open[0]).performClick();
            // A button that starts nothing would make getNextStartedActivity return null and fail
            // here.
            assertEquals(((Class<?>) open[1]).getName(), shadowOf(demo).getNextStartedActivity().getComponent()
                    .getClassName());
        }
    }
}
