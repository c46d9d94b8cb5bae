/*
 * Exercises the fresh-air unit's control screen, its work-period screen and the offline dialog of
 * the device screens against a StandInCloud under Robolectric. setUp signs in and adds one type-14
 * device whose id every test uses; the offline test also adds a heat pump. Taps are checked by
 * waiting on the cloud's stored fields, and pushed readings by waiting on the screen's text.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.Microwell.ui.activity.MicrowellActivity_;
import com.talvefen.Microwell.ui.activity.NewFreshActivity_;
import com.talvefen.Microwell.ui.activity.NewFreshTime_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.StandInCloud;

import static com.talvefen.Microwell.jobs.ApplianceScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36-37: the fresh-air unit (type 14) and its timed work periods; the offline dialog of the device screens. */
@RunWith(RobolectricTestRunner.class)
public class FreshAirJobTest {
    private StandInCloud cloud;
    private String account;
    private String id;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        account = login(cloud);
        id = cloud.addDevice(account, "14", "Office");
    }

    @Test
    public void freshAirSwitchesFanAutoLockSleepAndPowerShowsAirQualityAndIsRenamed() throws Exception {
        Activity unit = open(NewFreshActivity_.class, device(cloud, id, "14", "Office"));
        // The readings appear only once the first status is loaded, so the CO2, temperature and
        // fan labels are read after this wait.
        AppHost.waitUntil(() -> "30    优".equals(text(unit, R.id.newFreshpm)));
        assertEquals("30ppm", text(unit, R.id.newFreshco2));
        assertEquals("22", text(unit, R.id.newFreshtemp));
        assertEquals("风速2", text(unit, R.id.fengs));

        tap(unit, R.id.fengs);
        // The second digit of field 1 matches the number in the fan label: with the label at 2,
        // the tap sends 13 and the label then ends in 3.
        waitField(cloud, id, 1, "13");
        AppHost.waitUntil(() -> "风速3".equals(text(unit, R.id.fengs)));
        // Mode, lock and sleep each toggle between 1 and 0 in their own field (2, 4 and 3), and
        // each pair of taps returns the unit to its starting state.
        tap(unit, R.id.mos);
        waitField(cloud, id, 2, "1");
        AppHost.waitUntil(() -> "自动".equals(text(unit, R.id.mos)));
        tap(unit, R.id.mos);
        waitField(cloud, id, 2, "0");
        tap(unit, R.id.tongs);
        waitField(cloud, id, 4, "1");
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.tongs)) == R.drawable.lock);
        tap(unit, R.id.tongs);
        waitField(cloud, id, 4, "0");
        tap(unit, R.id.shuim);
        waitField(cloud, id, 3, "1");
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.shuim)) == R.drawable.sleep);
        tap(unit, R.id.shuim);
        waitField(cloud, id, 3, "0");
        tap(unit, R.id.kaig);
        waitField(cloud, id, 0, "0");
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.kaig)) == R.drawable.off);

        rename(unit, "Meeting room");
        AppHost.waitUntil(() -> "Meeting room".equals(cloudTitle(id)));
        tap(unit, R.id.dings);
        assertEquals(NewFreshTime_.class.getName(), shadowOf(unit).getNextStartedActivity().getComponent().getClassName());

        ChicoDevice demo = device(cloud, id, "14", "Office");
        demo.mIsExperience = true; // the demo unit is renamed on its screen only
        Activity trial = open(NewFreshActivity_.class, demo);
        rename(trial, "Lobby");
        assertEquals("Lobby", text(trial, R.id.header_title2));
    }

    @Test
    public void fanWrapsFromTheTopLevelAndAirQualityBandsFollowTheReading() throws Exception {
        // This is set before the screen opens: field 1 at 17 shows fan level 7, and one tap sends
        // 11, so the level wraps from 7 back to 1.
        setField(cloud, id, 1, "17");
        Activity unit = open(NewFreshActivity_.class, device(cloud, id, "14", "Office"));
        AppHost.waitUntil(() -> "风速7".equals(text(unit, R.id.fengs)));
        tap(unit, R.id.fengs);
        waitField(cloud, id, 1, "11");

        AppHost.waitUntil(() -> {
            setField(cloud, id, 7, "80"); // the unit measures; repeated until the push channel is up
            return "80    轻".equals(text(unit, R.id.newFreshpm));
        });
        // Readings of 80, 140 and 300 each move the air-quality band; the band shows as a suffix
        // after the number, and for 300 in the separate state view.
        setField(cloud, id, 7, "140");
        AppHost.waitUntil(() -> "140    中".equals(text(unit, R.id.newFreshpm)));
        setField(cloud, id, 7, "300");
        AppHost.waitUntil(() -> "严重污染".equals(text(unit, R.id.newFreshstate)));
    }

    /**
     * Opens the period dialog by tapping the given row, sets both TimePickers and confirms. The
     * row must be one whose tap opens this dialog, because latestAlert is read straight after;
     * idle lets the confirm run before the caller checks the cloud.
     */
    private void setPeriod(Activity screen, int row, int h1, int m1, int h2, int m2) {
        tap(screen, row);
        AlertDialog dialog = latestAlert();
        TimePicker start = (TimePicker) dialog.findViewById(R.id.start_time_picker);
        TimePicker end = (TimePicker) dialog.findViewById(R.id.end_time_picker);
        start.setCurrentHour(h1);
        start.setCurrentMinute(m1);
        end.setCurrentHour(h2);
        end.setCurrentMinute(m2);
        dialog.findViewById(R.id.picker_btn_enter).performClick();
        AppHost.idle();
    }

    @Test
    public void workPeriodsAreSwitchedAndTimedAndAnEndBeforeTheStartIsNotSent() throws Exception {
        Activity periods = open(NewFreshTime_.class, device(cloud, id, "14", "Office"));
        AppHost.waitUntil(() -> "08:00-12:00".equals(text(periods, R.id.work1_text)));
        assertEquals(View.VISIBLE, periods.findViewById(R.id.work3_layout).getVisibility());

        tap(periods, R.id.time_enable1);
        // Switches and texts sit in paired fields: period 1's switch is at 18 and its text at 19,
        // period 2's switch at 20, and period 3's text at 23.
        waitField(cloud, id, 18, "0");
        AppHost.waitUntil(() -> image(periods.findViewById(R.id.time_enable1)) == R.drawable.able_off);
        tap(periods, R.id.time_enable2);
        waitField(cloud, id, 20, "1");
        setPeriod(periods, R.id.work3_text, 7, 5, 9, 30);
        waitField(cloud, id, 23, "07:05-09:30");
        AppHost.waitUntil(() -> "07:05-09:30".equals(text(periods, R.id.work3_text)));

        // A period from 10:00 to 09:00 ends before it starts. The test waits for reply 9 from the
        // next tap, then checks that reply 6 never came and that field 19 still holds the old
        // period.
        setPeriod(periods, R.id.work1_text, 10, 0, 9, 0);
        tap(periods, R.id.time_enable3);
        waitReply(9);
        assertFalse(REPLIES.contains(6));
        assertEquals("08:00-12:00", field(cloud, id, 19));

        AppHost.waitUntil(() -> {
            setField(cloud, id, 11, "1"); // the unit offers one period; repeated until the push channel is up
            return periods.findViewById(R.id.work2_layout).getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, periods.findViewById(R.id.work3_layout).getVisibility());
    }

    @Test
    public void offlineDialogComesAndGoesWithTheDeviceAndItsOkLeavesTheScreen() throws Exception {
        String pump = cloud.addDevice(account, "4", "Pool");
        // The heat pump home screen shows the shared dialog: going offline raises it, coming back
        // online hides it, and OK on a second prompt starts the tab screen.
        Activity home = open(MicrowellActivity_.class, device(cloud, pump, "4", "Pool"));
        String offline = "The device is offline. Please try again later.";
        AppHost.waitUntil(() -> {
            cloud.setOnline(pump, false); // repeated until the push channel is up
            return showing(offline);
        });
        cloud.setOnline(pump, true);
        AppHost.waitUntil(() -> !latestAlert().isShowing());
        cloud.setOnline(pump, false);
        AppHost.waitUntil(() -> showing(offline));
        ok(latestAlert());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), next.getComponent().getClassName());

        Activity unit = open(NewFreshActivity_.class, device(cloud, id, "14", "Office"));
        cloud.setOnline(id, false);
        AppHost.waitUntil(() -> showing(offline));
        // A tap while offline brings the failure toast and leaves the prompt up; its OK then
        // finishes the fresh-air screen.
        tap(unit, R.id.kaig);
        AppHost.waitUntil(() -> "Command failed, please try again".equals(AppHost.toast()));
        ok(latestAlert());
        assertTrue(unit.isFinishing());
    }
}
