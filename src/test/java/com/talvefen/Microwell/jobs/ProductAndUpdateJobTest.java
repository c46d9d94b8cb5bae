/*
 * Checks two jobs on the main tabs against the seeded cloud. On the fourth tab a web view loads
 * the cloud's product page for the user's company and the device language, and a back bar appears
 * only once the page history holds a second entry; its button goes back once. On the first tab the
 * app asks the cloud for its latest version and offers it in a dialog, which downloads the package
 * into the external cache and starts a view intent on it.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 45 and 46: the product page on the fourth tab, and the app update the main tabs look for. */
@RunWith(RobolectricTestRunner.class)
public class ProductAndUpdateJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
    }

    @Test
    @Config(qualifiers = "de")
    public void theProductTabLoadsTheCloudsPageForTheCompanyAndLanguageWithABackBarOnceItCanGoBack() throws Exception {
        cloud.addUser("product@example.com", null, "pw1234", "Pia");
        AppHost.logIn("product@example.com", "pw1234");
        Activity main = Session.mainTab(3);
        WebView web = (WebView) main.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        String page = "http://127.0.0.1:" + cloud.getHttpPort() + "/product?company=1001&lang=de";
        assertEquals(page, shadow.getLastLoadedUrl());
        View backBar = main.findViewById(R.id.header_layout);
        // Robolectric keeps no page history of its own, so entries are pushed by hand before each
        // page-finished call.
        shadow.pushEntryToHistory(page); // the page arrives
        shadow.getWebViewClient().onPageFinished(web, page);
        // With one history entry there is nothing to go back to, so the bar stays hidden.
        assertEquals(View.GONE, backBar.getVisibility());

        shadow.pushEntryToHistory(page + "#thermostat"); // the user follows a link on the page
        shadow.getWebViewClient().onPageFinished(web, page + "#thermostat");
        assertEquals(View.VISIBLE, backBar.getVisibility());
        main.findViewById(R.id.header_left_btn).performClick();
        // The back button calls goBack on the web view exactly once.
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedAndTheSameVersionShowsNothing() throws Exception {
        cloud.addUser("update@example.com", null, "pw1234", "Udo");
        AppHost.logIn("update@example.com", "pw1234");
        Session.mainTab(0);
        // Gives the version check time to answer before asserting that no dialog came up.
        Thread.sleep(500);
        AppHost.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Makes the cloud report version 6, "1.2.0", before a new main-tabs screen checks again.
        cloud.setLatestApp(6, "1.2.0");
        try {
            final Activity main = Session.mainTab(0);
            AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(offer).getMessage().toString().startsWith("1.2.0"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "update.apk");
            assertEquals(apk.getPath(), install.getData().getPath());
            // The saved package must exceed 8 KB, so the download really wrote a file.
            assertTrue(apk.length() > 8192);
        } finally {
            // Puts the cloud's reply back to version 5, "1.1.2", even when an assertion failed.
            cloud.setLatestApp(5, "1.1.2");
        }
    }
}
