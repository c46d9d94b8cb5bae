/*
 * Drives the heat pump's home, operating, timer, system, clock, sensor and parameter screens under
 * Robolectric against a StandInCloud, passing the device in the chicoDevice extra. setUp signs in,
 * adds one type-4 pump and builds its ChicoDevice, which every test opens; the operating screen
 * also reads a myMessage extra. Taps are checked on the cloud's stored field or on the reply code
 * the cloud records. Several steps repeat a cloud change inside waitUntil, because a push is seen
 * only after the screen's channel is up.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.activity.ChicoConfigHeatWater_;
import com.talvefen.Microwell.ui.activity.HeatSettingActivity_;
import com.talvefen.Microwell.ui.activity.HeatWaterActivity_;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.Microwell.ui.activity.MicrowellActivity_;
import com.talvefen.Microwell.ui.activity.OperatingActivity_;
import com.talvefen.Microwell.ui.activity.SetTmepActivity_;
import com.talvefen.Microwell.ui.activity.SetclockActivity_;
import com.talvefen.Microwell.ui.activity.SystemActivity_;
import com.talvefen.Microwell.ui.activity.TimerActivity_;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.cloud.StandInCloud;

import static com.talvefen.Microwell.jobs.ApplianceScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-32: the heat pump's home, operating, timer, system, clock, sensor and parameter screens. */
@RunWith(RobolectricTestRunner.class)
public class HeatPumpJobTest {
    private StandInCloud cloud;
    private String account;
    private String id;
    /**
     * This is rebuilt for each test; the heat-water test sets its mIsExperience, so any screen
     * that test opens afterwards gets the demo form.
     */
    private ChicoDevice device;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        account = login(cloud);
        id = cloud.addDevice(account, "4", "Pool");
        device = device(cloud, id, "4", "Pool");
    }

    @Test
    public void homeShowsStatusSwitchesPowerAndLeadsToTheMessagesOnError() throws Exception {
        Activity home = open(MicrowellActivity_.class, device);
        // The labels fill from the first status, so the current temperature, mode and timer labels
        // are read only after settempc shows.
        AppHost.waitUntil(() -> "45℃".equals(text(home, R.id.settempc)));
        assertEquals("25℃", text(home, R.id.curtempc));
        assertEquals("periodical", text(home, R.id.modelname));
        assertEquals("On at 07:00", text(home, R.id.onlabel));
        assertEquals("Off at 22:00", text(home, R.id.offlabel));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.error).getVisibility());

        // Field 1 is the power flag: 0 hides the set temperature, and the second tap sets it back
        // to 1 before the fault step.
        tap(home, R.id.offon);
        waitField(cloud, id, 1, "0");
        AppHost.waitUntil(() -> home.findViewById(R.id.settempc).getVisibility() == View.INVISIBLE);
        tap(home, R.id.offon);
        waitField(cloud, id, 1, "1");

        AppHost.waitUntil(() -> {
            setField(cloud, id, 11, "1"); // the pump reports a fault; repeated until the push channel is up
            return home.findViewById(R.id.error).getVisibility() == View.VISIBLE;
        });
        // Tapping the fault marker opens the tab screen with mytab set to 1, and the operating
        // button passes the power flag along as myMessage.
        tap(home, R.id.error);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mytab", 0));

        tap(home, R.id.the_operat);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(OperatingActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("myMessage"));
    }

    @Test
    public void operatingSetsModePresetTemperatureAndForcedDefrost() throws Exception {
        // The activity is built directly because it needs myMessage as well as the device; with 1
        // its controls are enabled, unlike the 0 case in the next test.
        Intent in = new Intent().putExtra("chicoDevice", device).putExtra("myMessage", "1");
        final Activity op = Robolectric.buildActivity(OperatingActivity_.class, in).setup().get();
        AppHost.waitUntil(() -> "45℃".equals(text(op, R.id.wendu)));
        tap(op, R.id.coldbtn);
        waitField(cloud, id, 2, "00");
        tap(op, R.id.hotel);
        waitField(cloud, id, 5, "27");
        // The mode tap sent 00, yet after the preset tap field 2 reads 05, so the preset button
        // changes the mode as well as storing 27 in field 5.
        assertEquals("05", field(cloud, id, 2));
        AppHost.waitUntil(() -> "27℃".equals(text(op, R.id.settempc)));

        SeekBar bar = (SeekBar) op.findViewById(R.id.wenduprogress); // -5..60 (fields 12 "00", 13 "01")
        assertEquals(65, bar.getMax());
        // Progress counts from the bottom of the -5..60 range, so progress 12 means 12 - 5 = 7,
        // sent as 07; calling onStopTrackingTouch directly stands in for lifting the finger.
        bar.setProgress(12);
        ((SeekBar.OnSeekBarChangeListener) op).onStopTrackingTouch(bar);
        waitField(cloud, id, 5, "07");
        AppHost.waitUntil(() -> "7℃".equals(text(op, R.id.settempc)));

        tap(op, R.id.defrostingbtn); // evaporator -08 is not above parameter 01 (-05)
        waitField(cloud, id, 21, "1");
        AppHost.waitUntil(() -> image(op.findViewById(R.id.defrostingbtn)) == R.drawable.defrost_active);
        tap(op, R.id.heatbtn);
        assertTrue(showing("Forced defrosting is active. Please wait to finish"));
        tap(op, R.id.defrostingbtn);
        waitField(cloud, id, 21, "0");
        // Field 2 is still 05 after defrost ends, so the heat tap made while defrosting changed no
        // mode.
        assertEquals("05", field(cloud, id, 2));
    }

    @Test
    public void operatingRefusesDefrostWhenTheEvaporatorIsWarmAndEverythingWhenOff() throws Exception {
        // An evaporator reading of +03 is above parameter 01 at -05, so the defrost tap brings the
        // refusal prompt instead of a command.
        setField(cloud, id, 31, "+03");
        Intent in = new Intent().putExtra("chicoDevice", device).putExtra("myMessage", "1");
        Activity op = Robolectric.buildActivity(OperatingActivity_.class, in).setup().get();
        AppHost.waitUntil(() -> "45℃".equals(text(op, R.id.wendu)));
        tap(op, R.id.defrostingbtn);
        assertTrue(showing("Can not enter forced defrosting. Evaporator temp is higher than temp set in parameter 01"));

        setField(cloud, id, 1, "0");
        in.putExtra("myMessage", "0");
        Activity off = Robolectric.buildActivity(OperatingActivity_.class, in).setup().get();
        // With power 0 and myMessage 0, the screen warns on opening and disables its mode buttons
        // and seek bar; the wait covers the disabling that follows the status.
        assertTrue(showing("Heat pump is turned off. Please go to Home screen to turn it on"));
        AppHost.waitUntil(() -> !off.findViewById(R.id.autobtn).isEnabled());
        assertFalse(off.findViewById(R.id.wenduprogress).isEnabled());
    }

    @Test
    public void timerSetsOnAndOffTimesWithThePickerOnlyWhenEnabled() throws Exception {
        Activity timer = open(TimerActivity_.class, device);
        AppHost.waitUntil(() -> "07:00".equals(text(timer, R.id.onclock)));
        tap(timer, R.id.onclock);
        pick(6, 30);
        // pick takes an hour and a minute here; 6 and 30 reach field 8 as 06:30, and 23 and 5
        // reach field 10 as 23:05.
        waitField(cloud, id, 8, "06:30");
        AppHost.waitUntil(() -> "06:30".equals(text(timer, R.id.onclock)));
        tap(timer, R.id.offclock);
        pick(23, 5);
        waitField(cloud, id, 10, "23:05");

        // With field 9 at 0, a newly opened timer screen answers the off-time tap with a toast
        // instead of the picker.
        setField(cloud, id, 9, "0");
        Activity again = open(TimerActivity_.class, device);
        AppHost.waitUntil(() -> "23:05".equals(text(again, R.id.offclock)));
        tap(again, R.id.offclock);
        assertEquals("Please set the ability to be valid in System paramenters", AppHost.toast());

        String other = cloud.addDevice(account, "4", "Spa"); // another heat pump of the account
        AppHost.waitUntil(() -> { // this pump's own change shows once the push channel is up
            setField(cloud, id, 10, "22:30");
            return "22:30".equals(text(again, R.id.offclock));
        });
        cloud.setOnline(other, false); // the other pump goes offline, then this one reports again
        setField(cloud, id, 10, "22:40");
        AppHost.waitUntil(() -> "22:40".equals(text(again, R.id.offclock)));
        // Another pump of the same account going offline must not raise this screen's offline
        // prompt while this pump keeps reporting.
        assertFalse(showing(again.getString(R.string.device_offline_try_later)));
    }

    @Test
    public void systemMenuSetsAndSyncsTheClockAndShowsTheSensors() throws Exception {
        setField(cloud, id, 30, "75"); // an unsigned discharge reading, for the sensors screen
        Activity system = open(SystemActivity_.class, device);
        tap(system, R.id.setwendu);
        assertEquals(SetTmepActivity_.class.getName(),
                shadowOf(system).getNextStartedActivity().getComponent().getClassName());
        tap(system, R.id.setpara);
        assertEquals(HeatSettingActivity_.class.getName(),
                shadowOf(system).getNextStartedActivity().getComponent().getClassName());
        tap(system, R.id.setclock);
        Activity clock = Robolectric.buildActivity(SetclockActivity_.class,
                shadowOf(system).getNextStartedActivity()).setup().get();
        // The clock label must first equal field 32. Setting 09:15 writes that field, and the sync
        // button then writes the phone's time.
        AppHost.waitUntil(() -> text(clock, R.id.timeclock).equals(field(cloud, id, 32)));
        tap(clock, R.id.timeclock);
        pick(9, 15);
        waitField(cloud, id, 32, "09:15");
        AppHost.waitUntil(() -> "09:15".equals(text(clock, R.id.timeclock)));
        tap(clock, R.id.tongbu);
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        AppHost.waitUntil(() -> !"09:15".equals(field(cloud, id, 32)));
        // Zero-padded HH:mm strings compare in time order, so a synced value taken from the phone
        // clock does not sort before the time read just after the tap.
        assertTrue(field(cloud, id, 32).compareTo(now) >= 0);

        Activity sensors = open(SetTmepActivity_.class, device);
        AppHost.waitUntil(() -> text(sensors, R.id.temp16).endsWith("75℃")); // the fetched status
        // Signed readings keep their sign (+25, +18, -8, +30), while the unsigned discharge value
        // in field 30 prints as 75 with no sign.
        assertTrue(text(sensors, R.id.temp14).endsWith("+25℃"));
        assertEquals("15 - Ambient air temperature (T3): +18℃", text(sensors, R.id.temp15));
        assertEquals("16 - Compressor discharge temperature (T4): 75℃", text(sensors, R.id.temp16));
        assertEquals("17 - Evaporator temperature (T1): -8℃", text(sensors, R.id.temp17));
        assertEquals("18 - Output water temperature (T5): +30℃", text(sensors, R.id.temp18));
    }

    @Test
    public void parametersAreRefusedWhileRunningAndSentWhenStandingBy() throws Exception {
        Activity settings = open(HeatSettingActivity_.class, device);
        assertTrue(showing("Change in preset settings may lead to heat pump undesired performance issues, "
                + "inefficiency, malfunction, failure or damage.Change can be performed by trained technician only!"));
        ok(tapForDialog(settings, R.id.heatwater2));
        // While the pump runs, confirming the opening warning and tapping a parameter brings only
        // the stand-by warning.
        assertTrue(showing("Modification not allowed in operating mode. Please put heat pump into stand-by mode "
                + "to modify values:go to Home screen and turn heat pump off"));

        setField(cloud, id, 1, "0");
        Activity standby = open(HeatSettingActivity_.class, device);
        // In stand-by, the parameter dialog's first child is a ChicoSeekBar, which the test
        // reaches through the dialog shadow's view.
        ViewGroup view = (ViewGroup) shadowOf(tapForDialog(standby, R.id.heatwater2)).getView();
        ChicoSeekBar bar = (ChicoSeekBar) view.getChildAt(0); // -20..10
        SeekBar inner = (SeekBar) bar.findViewById(R.id.seekBar);
        // The -20..10 bar counts from -20, so progress 15 is -05, and progress 23 is 3, which is
        // stored in field 22 as 003 after the confirm.
        assertEquals(15, inner.getProgress()); // at -05
        inner.setProgress(23);
        bar.onStopTrackingTouch(inner);
        ok(latestAlert());
        waitReply(0xD1);
        assertEquals("003", field(cloud, id, 22));
        tap(standby, R.id.heatwater4); // 30..150 min, at 045, confirmed as it is
        ok(latestAlert());
        waitReply(0xD3);
        assertEquals("045", field(cloud, id, 24));

        tap(standby, R.id.heatwater8);
        // List dialogs are answered by item index: item 2 stores 2 in field 16, and item 1 stores
        // 01 in field 12, each after its OK and reply.
        shadowOf(latestAlert()).clickOnItem(2);
        ok(latestAlert());
        waitReply(0xCD);
        assertEquals("2", field(cloud, id, 16));
        tap(standby, R.id.heatwater13);
        shadowOf(latestAlert()).clickOnItem(1);
        ok(latestAlert());
        waitReply(0xCB);
        assertEquals("01", field(cloud, id, 12));
    }

    @Test
    public void heatWaterUnitSetsModeTimersDefrostTankAndPowerAndIsRenamed() throws Exception {
        Activity unit = open(HeatWaterActivity_.class, device);
        AppHost.waitUntil(() -> "Timer on：07 h".equals(text(unit, R.id.dingshikai)));
        assertEquals("25℃", text(unit, R.id.CurrentShiDu));
        assertEquals("45℃", text(unit, R.id.shezhiwendu));
        tap(unit, R.id.Zhileng);
        waitField(cloud, id, 2, "00");
        AppHost.waitUntil(() -> image(unit.findViewById(R.id.Zhileng)) == R.drawable.air_icon_zhileng_s);
        tap(unit, R.id.dingshikai);
        // The on-timer shows 07 h from the stored 07:00; picking index 4 stores 05:00, so the hour
        // is the index plus one.
        pick(4);
        waitField(cloud, id, 8, "05:00");
        AppHost.waitUntil(() -> "Timer on：05 h".equals(text(unit, R.id.dingshikai)));

        tap(unit, R.id.Hua);
        waitField(cloud, id, 21, "1");
        AppHost.waitUntil(() -> unit.findViewById(R.id.huashuang).getVisibility() == View.VISIBLE);
        tap(unit, R.id.Hua);
        waitField(cloud, id, 21, "0");

        ChicoSeekBar tank = (ChicoSeekBar) unit.findViewById(R.id.deviceControlheatSeekbar); // -5..60
        SeekBar inner = (SeekBar) tank.findViewById(R.id.seekBar);
        // The tank bar also counts from -5, so progress 60 sends 55 to field 6.
        inner.setProgress(60);
        tank.onStopTrackingTouch(inner);
        waitField(cloud, id, 6, "55");
        AppHost.waitUntil(() -> "Tank set temp.  55℃".equals(text(unit, R.id.shuixiangshezhi)));
        tap(unit, R.id.heatonoffBtn);
        waitField(cloud, id, 1, "0");

        rename(unit, "Spa");
        AppHost.waitUntil(() -> "Spa".equals(cloudTitle(id)));
        setField(cloud, id, 9, "0");
        // The tap is repeated inside the wait because field 9's change reaches the screen by push,
        // and the toast appears only after that.
        AppHost.waitUntil(() -> {
            tap(unit, R.id.dingshiguan);
            return "Please enable the off-timer in the parameters first".equals(AppHost.toast());
        });

        device.mIsExperience = true; // the demo unit is renamed on its screen only
        Activity demo = open(HeatWaterActivity_.class, device);
        rename(demo, "Demo spa");
        assertEquals("Demo spa", text(demo, R.id.header_title2));
    }

    @Test
    public void heatWaterParameterScreenSendsTheMaximumWaterTemperature() throws Exception {
        Intent in = new Intent().putExtra("chicoDevice", device);
        Activity config = Robolectric.buildActivity(ChicoConfigHeatWater_.class, in).setup().get();
        tap(config, 0x10001 + 1);
        AlertDialog dialog = latestAlert();
        // Field 13 holds 01, so the second entry is checked; choosing the first entry sends 00.
        assertEquals(1, dialog.getListView().getCheckedItemPosition()); // field 13 "01": +60
        shadowOf(dialog).clickOnItem(0);
        ok(dialog);
        waitField(cloud, id, 13, "00");
    }
}
