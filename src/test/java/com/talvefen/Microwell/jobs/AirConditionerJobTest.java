package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.activity.DeviceControlActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 and 24: the air conditioner's controls and its timers, each command changing the simulated device. */
@RunWith(RobolectricTestRunner.class)
public class AirConditionerJobTest {
    private StandInCloud cloud;
    private String me;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        // The signed-in user's id, used as the owner when adding devices.
        me = SignedIn.user(cloud, "Bo");
        // Clears the recorded replies and answers and registers the listener, so waitField sees
        // only this test's answers.
        ApplianceScreens.listen();
    }

    /** Opens the air conditioner from the device tab, its status loaded. */
    private Activity openAir(String id) throws Exception {
        Activity home = SignedIn.home();
        ListView list = (ListView) home.findViewById(R.id.smartFragmentListView);
        // Waits for two rows before clicking position 1, the second row.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Activity air = SignedIn.next(home);
        // A current temperature of 25℃ on the header shows that the status from the cloud has
        // reached the screen.
        AppHost.waitUntil(() -> "25℃".equals(text(air, R.id.deviceHeaderCurrentTem)));
        return air;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger moves the bar inside a ChicoSeekBar to progress and lets go. */
    static void drag(View chicoSeekBar, int progress) {
        // Setting progress alone sends nothing; the ChicoSeekBar's own onStopTrackingTouch is then
        // called directly, as on a real release.
        SeekBar bar = (SeekBar) chicoSeekBar.findViewById(R.id.seekBar);
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) chicoSeekBar).onStopTrackingTouch(bar);
    }

    static void ok(AlertDialog dialog) {
        // idle runs the queued work after the click, so the caller's assertions see its effects.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void powerModeTemperatureFanAndRenameChangeTheDeviceAndShowWhatComesBack() throws Exception {
        String id = cloud.addDevice(me, "6", "Bedroom");
        Activity air = openAir(id);
        // The new device's field 18 holds the default set temperature shown here.
        assertEquals("Set 26℃", text(air, R.id.deviceHeaderSetTem));

        // off asks first; then every other command is refused until it is on again
        SignedIn.tapRow(air.findViewById(R.id.deviceControlAirSwitch));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(air.getString(R.string.turn_off_confirm), shadowOf(confirm).getMessage().toString());
        ok(confirm);
        // Field 1 is power; "0" means the cloud accepted the turn-off.
        ApplianceScreens.waitField(cloud, id, 1, "0");
        AppHost.waitUntil(() -> air.getString(R.string.device_control_timing_type1)
                .equals(((TextView) air.findViewById(R.id.deviceControlAirSwitch)
                        .findViewById(R.id.commonItemViewTitle)).getText().toString()));
        air.findViewById(R.id.deviceStatus2).performClick();
        assertEquals(air.getString(R.string.app_tun_on_first), AppHost.toast());
        // The refused mode tap leaves field 3 at "0".
        assertEquals("0", ApplianceScreens.field(cloud, id, 3));
        // Turning on needs no confirmation: the tap alone sends the command.
        SignedIn.tapRow(air.findViewById(R.id.deviceControlAirSwitch));
        ApplianceScreens.waitField(cloud, id, 1, "1");
        AppHost.waitUntil(() -> !air.getString(R.string.device_control_timing_type1) // the screen shows it on
                .equals(((TextView) air.findViewById(R.id.deviceControlAirSwitch)
                        .findViewById(R.id.commonItemViewTitle)).getText().toString()));

        // mode: heat, then fan (no set temperature), then dehumidify (no fan volume)
        air.findViewById(R.id.deviceStatus2).performClick();
        // The mode buttons map to field 3 codes: deviceStatus2 to 1, deviceStatus3 to 8,
        // deviceStatus4 to 9, deviceStatus1 to 0.
        ApplianceScreens.waitField(cloud, id, 3, "1");
        AppHost.waitUntil(() -> ((RadioButton) air.findViewById(R.id.deviceStatus2)).isChecked());
        air.findViewById(R.id.deviceStatus3).performClick();
        ApplianceScreens.waitField(cloud, id, 3, "8");
        AppHost.waitUntil(() -> air.findViewById(R.id.deviceHeaderSetTem).getVisibility() == View.INVISIBLE);
        air.findViewById(R.id.deviceStatus4).performClick();
        ApplianceScreens.waitField(cloud, id, 3, "9");
        AppHost.waitUntil(() -> !air.findViewById(R.id.deviceControlAirFengSeekbar).isEnabled());
        air.findViewById(R.id.deviceStatus1).performClick();
        // Back in mode 0, the temperature and fan bars can both be used in the steps that follow.
        ApplianceScreens.waitField(cloud, id, 3, "0");

        // set temperature 16 + 6 = 22; fan volume: the last step is volume "1"
        cloud.setStatus(id, cloud.status(id).replaceFirst("^025", "027"));
        // A change made only in the cloud, as the device would make it, reaches the header before
        // any drag.
        AppHost.waitUntil(() -> "27℃".equals(text(air, R.id.deviceHeaderCurrentTem)));
        drag(air.findViewById(R.id.deviceControlAirTemSeekbar), 6);
        ApplianceScreens.waitField(cloud, id, 18, "22");
        drag(air.findViewById(R.id.deviceControlAirFengSeekbar), 3);
        ApplianceScreens.waitField(cloud, id, 2, "1");
        AppHost.waitUntil(() -> "Set 22℃".equals(text(air, R.id.deviceHeaderSetTem)));

        // rename by tapping the title
        air.findViewById(R.id.header_title2).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.dialog_edittext)).setText("Study");
        ok(rename);
        ListView list = (ListView) SignedIn.home().findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        // The list row shows the title the cloud now holds, followed by the online state.
        assertEquals("Study Online", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.itemDeviceTitle)).getText().toString());

        ChicoDevice demo = ApplianceScreens.device(cloud, id, "6", "Study");
        demo.mIsExperience = true; // the demo unit is renamed on its screen only
        Activity trial = ApplianceScreens.open(DeviceControlActivity_.class, demo);
        ApplianceScreens.rename(trial, "Den");
        assertEquals("Den", text(trial, R.id.header_title2));

        // a unit whose status never comes (another user's: the cloud refuses it) takes no command
        cloud.addUser("other." + me, null, "pw1234", "Ola");
        String theirs = cloud.addDevice("other." + me, "6", "Loft");
        Activity blank = ApplianceScreens.open(DeviceControlActivity_.class,
                ApplianceScreens.device(cloud, theirs, "6", "Loft"));
        SignedIn.tapRow(blank.findViewById(R.id.deviceControlAirSwitch));
        drag(blank.findViewById(R.id.deviceControlAirTemSeekbar), 6);
        SignedIn.tapRow(blank.findViewById(R.id.deviceControlAirTiming));
        // Only the timer row's tap is checked here: no screen is started from it.
        assertNull(shadowOf(blank).getNextStartedActivity());
    }

    @Test
    public void timersAreAddedSwitchedAndDeletedUpToSix() throws Exception {
        String id = cloud.addDevice(me, "6", "Hall");
        // Fields 4 to 7 hold four enabled timers and field 8 one disabled timer, while field 9 is
        // empty, so one slot is free.
        cloud.setStatus(id, "025,1,2,0,1;1;06:00;20,1;1;07:00;20,1;1;08:00;20,1;1;09:00;20,0;2;23:00;18,,0,0,0,0,0,0,0,0,26,0");
        Activity air = openAir(id);
        SignedIn.tapRow(air.findViewById(R.id.deviceControlAirTiming));
        Activity timers = SignedIn.next(air);
        ListView list = (ListView) timers.findViewById(R.id.airTimingListView);
        assertEquals(5, list.getAdapter().getCount());

        // add the sixth: 07:30, type 2, 16 + 10 = 26 degrees; then no more can be added
        timers.findViewById(R.id.airTimingAddButton).performClick();
        // The add screen is opened by hand from the intent the timer screen started.
        Intent toAdd = shadowOf(timers).getNextStartedActivity();
        Activity add = SignedIn.open(toAdd);
        TimePicker time = (TimePicker) add.findViewById(R.id.airTimingAddTimePicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        ((NumberPicker) add.findViewById(R.id.airTimingAddNumberPicker)).setValue(2);
        ((SeekBar) add.findViewById(R.id.airTimingAddTemSeekbar).findViewById(R.id.seekBar)).setProgress(10);
        add.findViewById(R.id.airTimingAddOKButton).performClick();
        AppHost.waitUntil(add::isFinishing);
        // The new timer goes into the empty field 9, enabled, with type 2 at 07:30 and 26 degrees.
        assertEquals("1;2;07:30;26", ApplianceScreens.field(cloud, id, 9));
        // The add screen and the timer screen are separate Robolectric activities, so the add
        // screen's result is delivered by hand before the list is counted.
        shadowOf(timers).receiveResult(toAdd, shadowOf(add).getResultCode(),
                shadowOf(add).getResultIntent());
        assertEquals(6, list.getAdapter().getCount());
        // With six timers the add button is hidden.
        assertEquals(View.GONE, timers.findViewById(R.id.airTimingAddButton).getVisibility());

        // switch the fifth on, delete the first, each on a row the list draws again for it
        View fifth = list.getAdapter().getView(4, list.getAdapter().getView(0, null, list), list);
        fifth.findViewById(R.id.itemTimingSwitch).performClick();
        // Field 8 changes from "0;2;23:00;18" to "1;2;23:00;18", with only the on flag changed.
        ApplianceScreens.waitField(cloud, id, 8, "1;2;23:00;18");
        // The long press on row 0 opens a confirmation, and accepting it deletes the first timer.
        list.getAdapter().getView(0, fifth, list).findViewById(R.id.airTimingLayout).performLongClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // After the delete the timers move up one field: field 4 takes what field 5 held and field
        // 9 becomes empty, freeing a slot for the add button.
        ApplianceScreens.waitField(cloud, id, 4, "1;1;07:00;20");
        assertEquals("", ApplianceScreens.field(cloud, id, 9));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, timers.findViewById(R.id.airTimingAddButton).getVisibility());
    }
}
