/*
 * Drives the dehumidifier and warm-air heater control screens under Robolectric against a
 * StandInCloud. setUp starts a new cloud and signs in one account, and each test adds its own
 * devices to that account before opening a screen. Each action is a tap followed by a wait on the
 * cloud's stored field or on the screen's text, because commands and status pushes arrive
 * asynchronously.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.activity.ChuShiDeviceActivity_;
import com.talvefen.Microwell.ui.activity.NuanFenDeviceActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.StandInCloud;

import static com.talvefen.Microwell.jobs.ApplianceScreens.*;
import static org.junit.Assert.*;

/** Jobs 34-35: the dehumidifier (type 13) and the warm-air heater (type 15). */
@RunWith(RobolectricTestRunner.class)
public class DehumidifierHeaterJobTest {
    private StandInCloud cloud;
    private String account;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        account = login(cloud);
    }

    @Test
    public void dehumidifierSwitchesModesIonFanTimerAndPowerAndIsRenamed() throws Exception {
        String id = cloud.addDevice(account, "13", "Cellar");
        Activity unit = open(ChuShiDeviceActivity_.class, device(cloud, id, "13", "Cellar"));
        // The screen fills only after the first status arrives, so the temperature header and the
        // ion image are read after this wait.
        AppHost.waitUntil(() -> "55%RH".equals(text(unit, R.id.CurrentShiDu)));
        assertEquals("Temp. 22℃", text(unit, R.id.deviceHeaderCurrentTem));
        assertEquals(R.drawable.cs06a, image(unit.findViewById(R.id.chous)));

        tap(unit, R.id.xunhf);
        // Each mode tap is confirmed in the cloud before the next one, so field 1 reads 20 here
        // and is then overwritten with 22.
        waitField(cloud, id, 1, "20");
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.xunhf)) == R.drawable.xhf03a);
        tap(unit, R.id.gany);
        waitField(cloud, id, 1, "22");
        tap(unit, R.id.fulz);
        waitField(cloud, id, 4, "1");
        tap(unit, R.id.fengs);
        waitField(cloud, id, 3, "3");

        tap(unit, R.id.timeBtn);
        // Picker index 2 is stored as 03 and index 24 as 25, so the stored value is the index plus
        // one, two digits wide.
        pick(2); // "03 hrs."
        waitField(cloud, id, 5, "03");
        AppHost.waitUntil(() -> "03 h".equals(text(unit, R.id.timeText)));
        tap(unit, R.id.timeBtn);
        pick(24); // "on"
        waitField(cloud, id, 5, "25");
        AppHost.waitUntil(() -> "ON".equals(text(unit, R.id.timeText)));

        tap(unit, R.id.onoffBtn);
        waitField(cloud, id, 0, "0");
        // Once field 0 is 0, the mode images switch to their greyed form; the wait covers the
        // redraw that follows the status push.
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.xunhf)) == R.drawable.dehumidifier03hui);
        // The latest alert is held and compared by identity, which shows that tapping the timer
        // while off opens no new dialog.
        Object before = latestAlert();
        tap(unit, R.id.timeBtn); // the timer needs the unit on
        assertSame(before, latestAlert());

        rename(unit, "Basement");
        AppHost.waitUntil(() -> "Basement".equals(cloudTitle(id)));

        // another unit of the user going offline is no concern of this screen
        cloud.setOnline(cloud.addDevice(account, "15", "Hall"), false);
        setField(cloud, id, 6, "60");
        // The pushed humidity still shows and no offline prompt appears, so another device going
        // offline does not raise this screen's prompt.
        AppHost.waitUntil(() -> "60%RH".equals(text(unit, R.id.CurrentShiDu)));
        assertFalse(showing(unit.getString(R.string.device_offline_try_later)));

        ChicoDevice demo = device(cloud, id, "13", "Cellar");
        demo.mIsExperience = true; // the demo unit is renamed on its screen only
        Activity trial = open(ChuShiDeviceActivity_.class, demo);
        rename(trial, "Attic");
        assertEquals("Attic", text(trial, R.id.header_title2));

        // taps on a unit whose status never comes (another user's: the cloud refuses it) change nothing
        cloud.addUser("other-" + account, null, "pw1234", "Ola");
        String theirs = cloud.addDevice("other-" + account, "13", "Loft");
        Activity blank = open(ChuShiDeviceActivity_.class, device(cloud, theirs, "13", "Loft"));
        tap(blank, R.id.onoffBtn);
        tap(blank, R.id.fulz);
        // isFinishing staying false is the whole check: the screen neither closes nor fails when
        // its controls are tapped before any status.
        assertFalse(blank.isFinishing());
    }

    /**
     * The heater screen uses the same ids for circulation, fan, ion, timer and power, shows its
     * temperature in CurrentShiDu, and marks warm air on the nuanf image.
     */
    @Test
    public void heaterSwitchesWarmAirModesCyclesTheFanSetsTheTimerAndIsRenamed() throws Exception {
        String id = cloud.addDevice(account, "15", "Hall");
        Activity unit = open(NuanFenDeviceActivity_.class, device(cloud, id, "15", "Hall"));
        AppHost.waitUntil(() -> "20℃".equals(text(unit, R.id.CurrentShiDu)));
        assertEquals(R.drawable.nf01a, image(unit.findViewById(R.id.nuanf)));

        tap(unit, R.id.xunhf);
        waitField(cloud, id, 1, "20");
        // Choosing circulation deselects warm air, so the nuanf image drops from nf01a to nf01
        // once field 1 is 20.
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.nuanf)) == R.drawable.nf01);
        tap(unit, R.id.nuanf);
        waitField(cloud, id, 1, "25");
        tap(unit, R.id.fengs);
        // Two fan taps send 3 and then 1, so the speed wraps from 3 back to 1; the speed image is
        // checked after the first tap.
        waitField(cloud, id, 3, "3");
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.speedImg)) == R.drawable.dehumidifierspeed);
        tap(unit, R.id.fengs);
        waitField(cloud, id, 3, "1");
        tap(unit, R.id.fulz);
        waitField(cloud, id, 4, "1");

        tap(unit, R.id.timeBtn);
        // Index 0 is stored as 01, following the same index-plus-one rule as the dehumidifier
        // timer.
        pick(0); // "01 hour"
        waitField(cloud, id, 5, "01");
        AppHost.waitUntil(() -> "01 h".equals(text(unit, R.id.timeText)));
        tap(unit, R.id.onoffBtn);
        waitField(cloud, id, 0, "0");

        rename(unit, "Hallway");
        AppHost.waitUntil(() -> "Hallway".equals(cloudTitle(id)));

        ChicoDevice demo = device(cloud, id, "15", "Hall");
        demo.mIsExperience = true; // the demo heater is renamed on its screen only
        Activity trial = open(NuanFenDeviceActivity_.class, demo);
        rename(trial, "Porch");
        assertEquals("Porch", text(trial, R.id.header_title2));
    }
}
