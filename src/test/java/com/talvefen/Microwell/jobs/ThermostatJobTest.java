package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.StandInCloud;

import static com.talvefen.Microwell.jobs.AirConditionerJobTest.ok;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the thermostat's status and its three settings screens, each row's dialog, range and refusal. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatJobTest {
    private StandInCloud cloud;
    private String id;
    private Activity tst;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        id = cloud.addDevice(SignedIn.user(cloud, "Cy"), "5", "Cold room");
        ApplianceScreens.listen();
        Activity home = SignedIn.home();
        ListView list = (ListView) home.findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        tst = SignedIn.next(home);
        AppHost.waitUntil(() -> "4.5℃".equals(((TextView) tst.findViewById(R.id.deviceHeaderCurrentTem)).getText()
                .toString()));
    }

    /** Opens a settings screen from its row on the thermostat screen. */
    private Activity settings(int row) throws Exception {
        SignedIn.tapRow(tst.findViewById(row));
        return SignedIn.next(tst);
    }

    /** Taps setting row n (1-based); the dialog it opened, or null when it refused with a toast. */
    private static AlertDialog row(Activity screen, int n) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SignedIn.tapRow(screen.findViewById(0x00010001 + n));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    /** The dialog's bar moved to progress and OK tapped. */
    private static void slide(AlertDialog dialog, int progress) {
        ViewParent bar = dialog.findViewById(R.id.seekBar).getParent();
        while (!(bar instanceof com.talvefen.Microwell.ui.widget.ChicoSeekBar)) {
            bar = bar.getParent();
        }
        AirConditionerJobTest.drag((View) bar, progress);
        ok(dialog);
    }

    /** The choice at index picked and OK tapped. */
    private static void choose(AlertDialog dialog, int index) {
        shadowOf(dialog).clickOnItem(index);
        ok(dialog);
    }

    private static String range(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.seekBarLeft)).getText() + ".."
                + ((TextView) dialog.findViewById(R.id.seekBarRight)).getText();
    }

    private void waitField(int index, String value) throws Exception {
        ApplianceScreens.waitField(cloud, id, index, value);
    }

    @Test
    public void statusAndOneSettingOfEachScreenReachTheDevice() throws Exception {
        // cooling, shower off, fan on; a pushed status with heating and an alarm shows at once
        boolean[] enabled = {true, false, false, true};
        int[] modes = {R.id.deviceStatus1, R.id.deviceStatus2, R.id.deviceStatus3, R.id.deviceStatus4};
        for (int i = 0; i < 4; i++) {
            assertEquals(enabled[i], tst.findViewById(modes[i]).isEnabled());
        }
        cloud.setStatus(id, cloud.status(id).replaceFirst("^4\\.5,", "-2.0,").replaceFirst(
                "0,20,0,0,0$", "1,20,0,1,0"));
        AppHost.waitUntil(() -> tst.findViewById(R.id.deviceHeaderAlarm).getVisibility() == View.VISIBLE);
        assertEquals("-2.0℃", ((TextView) tst.findViewById(R.id.deviceHeaderCurrentTem)).getText().toString());
        assertTrue(tst.findViewById(R.id.deviceStatus2).isEnabled());

        // cooling: set temperature -20..70 in tenths: 230 + 25 steps = 5.5
        Activity cooling = settings(R.id.deviceControlTstZhileng);
        AlertDialog set = row(cooling, 1);
        assertEquals("-20℃..70℃", range(set));
        slide(set, 255);
        waitField(4, "5.5");
        // shower: defrost time 1..120 min
        Activity shower = settings(R.id.deviceControlTstHuashuang);
        slide(row(shower, 1), 29);
        waitField(32, "30");
        // fan: work mode "always on" is sent as "c"
        choose(row(settings(R.id.deviceControlTstFengji), 1), 2);
        waitField(25, "c");

        // tenths go out with a point on a phone that writes decimals with a comma: cooling's set
        // temperature, the shower's stop temperature (-40..50) and, in manual mode, the fan's on
        // temperature (-40..10)
        Locale phone = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            slide(row(cooling, 1), 256);
            waitField(4, "5.6");
            slide(row(shower, 7), 525);
            waitField(22, "12.5");
            Activity fan = settings(R.id.deviceControlTstFengji);
            choose(row(fan, 3), 1);
            waitField(27, "1");
            slide(row(fan, 4), 425);
            waitField(28, "2.5");
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void rowsAreRefusedUntilTheSettingTheyDependOnAllowsThem() throws Exception {
        Activity cooling = settings(R.id.deviceControlTstZhileng);
        // absolute limits: deviation refused, upper limit from the lower one (-10) to 85
        assertNull(row(cooling, 5));
        assertEquals(cooling.getString(R.string.please_open_xiangdui), AppHost.toast());
        assertEquals("-10℃..85℃", range(row(cooling, 11)));
        choose(row(cooling, 13), 1);
        waitField(16, "1");
        assertNull(row(cooling, 11));
        assertEquals(cooling.getString(R.string.please_open_juedui), AppHost.toast());
        assertNotNull(row(cooling, 5));
        // integer display: a tenths row sends whole numbers
        choose(row(cooling, 8), 0);
        waitField(11, "0");
        slide(row(cooling, 2), 5);
        waitField(5, "5");

        // shower: the stop temperature and the sensor offset need the evaporator sensor
        Activity shower = settings(R.id.deviceControlTstHuashuang);
        assertEquals("-40℃..50℃", range(row(shower, 7)));
        choose(row(shower, 8), 0);
        waitField(23, "0");
        assertNull(row(shower, 7));
        assertNull(row(shower, 9));
        assertEquals(shower.getString(R.string.please_open_zhengfaqi), AppHost.toast());
        choose(row(shower, 8), 1);
        waitField(23, "1");

        // fan: a timed work mode asks for seconds (negative: before the compressor stops)
        Activity fan = settings(R.id.deviceControlTstFengji);
        assertNull(row(fan, 4));
        assertEquals(fan.getString(R.string.please_edit_fengjishoukong), AppHost.toast());
        choose(row(fan, 1), 0);
        AlertDialog seconds = ShadowAlertDialog.getLatestAlertDialog();
        String sec = fan.getString(R.string.unit_second);
        assertEquals("1" + sec + "..180" + sec, range(seconds));
        slide(seconds, 59);
        waitField(25, "-60");
        // manual mode by on/off temperature: the mode row locks, the on temperature opens up to the off one
        choose(row(fan, 3), 1);
        waitField(27, "1");
        assertNull(row(fan, 1));
        assertEquals(fan.getString(R.string.fengji_workmode_forbidden), AppHost.toast());
        assertEquals("-40.0℃..10.0℃", range(row(fan, 4)));
        assertNull(row(fan, 6));
    }
}
