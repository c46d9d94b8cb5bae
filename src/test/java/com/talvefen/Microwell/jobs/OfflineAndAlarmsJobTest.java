/*
 * Follows one aircon device screen through the cloud's online flag and its fault history. Another
 * device going offline must not touch the screen, while this device going offline shows one
 * offline dialog that goes away when it is back. After twelve faults and a status change the alarm
 * icon shows and opens a fault list that pages ten at a time, keeps its rows when a page load
 * fails, and returns to page 1 on pull-down.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.sdk.config.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Offline (job 23's screen rule) and job 22: the device screen's offline dialog, and the alarm icon's fault history. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndAlarmsJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
    }

    @Test
    public void offlineDialogComesAndGoesAndTheAlarmIconPagesTheFaultHistory() throws Exception {
        String me = SignedIn.user(cloud, "Di");
        String id = cloud.addDevice(me, "6", "Office");
        String other = cloud.addDevice(me, "5", "Store");
        Activity home = SignedIn.home();
        ListView devices = (ListView) home.findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> devices.getAdapter().getCount() == 3);
        devices.performItemClick(null, 2, devices.getItemIdAtPosition(2));
        Activity air = SignedIn.next(home);
        AppHost.waitUntil(() -> "25℃".equals(((TextView) air.findViewById(R.id.deviceHeaderCurrentTem)).getText()
                .toString()));

        // another device going offline changes nothing here; this one does, until it is back
        cloud.setOnline(other, false);
        // The other device goes offline first, so the single dialog counted below can only come
        // from this device.
        cloud.setOnline(id, false);
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(air.getString(R.string.device_offline_try_later), shadowOf(offline).getMessage().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        cloud.setOnline(id, true);
        AppHost.waitUntil(() -> !offline.isShowing());
        // The dialog going away must not close the device screen.
        assertFalse(air.isFinishing());

        // twelve faults of this device, one of another; the status now shows the alarm
        for (int i = 1; i <= 12; i++) {
            // Codes 101 to 112, each 2 ms apart so their times differ; 112 is the newest.
            cloud.raiseFault(id, String.valueOf(100 + i));
            Thread.sleep(2);
        }
        // A fault of the other device must not show in this history, which ends at 101 below.
        cloud.raiseFault(other, "118");
        // Faults alone do not raise the icon; it waits for the status.
        assertEquals(View.INVISIBLE, air.findViewById(R.id.deviceHeaderAlarm).getVisibility());
        // Turns the status string's trailing 0 into 1, which here makes the alarm icon appear.
        cloud.setStatus(id, cloud.status(id).replaceFirst("0$", "1"));
        AppHost.waitUntil(() -> air.findViewById(R.id.deviceHeaderAlarm).getVisibility() == View.VISIBLE);
        air.findViewById(R.id.deviceHeaderAlarm).performClick();
        Activity alarms = SignedIn.next(air);
        ListView list = (ListView) alarms.findViewById(R.id.messageListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 10);
        View newest = list.getAdapter().getView(0, null, list);
        // Newest first: 112 heads page 1, which ends at 103.
        assertEquals("112", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) newest.findViewById(R.id.date)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // pull up while the network is down: nothing more; pull up again: page 2 appends the last two; pull down: page 1
        View pull = alarms.findViewById(R.id.messagePullToRefreshView);
        list.setSelection(9);
        AppHost.idle();
        String server = Configuration.getServerUrl();
        // Nothing listens on port 1, so the page-2 load fails.
        Configuration.setServerUrl("http://127.0.0.1:1");
        SignedIn.pull(pull, false);
        ArrayList<View> loadMore = new ArrayList<>();
        AppHost.waitUntil(() -> { // the failed load has ended: the footer offers more again
            // findViewsWithText adds matches to the list, which stays filled once the footer text
            // has appeared.
            pull.findViewsWithText(loadMore, alarms.getString(R.string.loadingmore), View.FIND_VIEWS_WITH_TEXT);
            return !loadMore.isEmpty();
        });
        Configuration.setServerUrl(server);
        // The failed load added no rows.
        assertEquals(10, list.getAdapter().getCount());
        SignedIn.pull(pull, false);
        // Page 2 holds the last two faults: 10 + 2 = 12, ending at the oldest, 101.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("101", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.title)).getText()
                .toString());
        list.setSelection(0);
        AppHost.idle();
        // A pull-down at the top loads page 1 alone again.
        SignedIn.pull(pull, true);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 10);
    }
}
