package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.ChuShiDeviceActivity_;
import com.talvefen.Microwell.ui.activity.DeviceControlActivity_;
import com.talvefen.Microwell.ui.activity.MicrowellActivity_;
import com.talvefen.Microwell.ui.activity.NewFreshActivity_;
import com.talvefen.Microwell.ui.activity.NuanFenDeviceActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-15 and 20: the device tab lists, updates, opens, finds and deletes the user's devices; the demo device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
    }

    /** The row at this list position (the user header is position 0), drawn as the list draws it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceTabListsUpdatesOpensFindsAndDeletesTheUsersDevices() throws Exception {
        String me = SignedIn.user(cloud, "Ann");
        String air = cloud.addDevice(me, "6", "Living room");
        String tst = cloud.addDevice(me, "5", null);
        Activity home = SignedIn.home();
        ListView list = (ListView) home.findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 3);
        AppHost.waitUntil(() -> "Ann".equals(text(home.getWindow().getDecorView(), R.id.smartHeaderNickName)));

        // grouped by type (5 before 6), each under its type header, with online state and temperature
        View first = row(list, 1);
        assertEquals(home.getString(R.string.device_temperature_control) + "-" + tst.substring(6) + " Online",
                text(first, R.id.itemDeviceTitle));
        assertEquals("4.5℃", text(first, R.id.itemDeviceContent));
        View second = row(list, 2);
        assertEquals("Living room Online", text(second, R.id.itemDeviceTitle));
        assertEquals(home.getString(R.string.device_air_conditioner), text(second, R.id.commonItemHeaderTitle));
        assertEquals("25℃", text(second, R.id.itemDeviceContent));
        assertEquals(View.GONE, second.findViewById(R.id.itemDeviceWaring).getVisibility());

        // pushes from the cloud: offline, then a new status with an alarm
        cloud.setOnline(air, false);
        AppHost.waitUntil(() -> text(row(list, 2), R.id.itemDeviceTitle).endsWith("Offline"));
        cloud.setStatus(air, "030,1,2,0,,,,,,,0,0,0,0,0,0,0,0,26,1");
        AppHost.waitUntil(() -> "30℃".equals(text(row(list, 2), R.id.itemDeviceContent)));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.itemDeviceWaring).getVisibility());
        cloud.setOnline(air, true);

        // pull to refresh brings a device added meanwhile
        cloud.addDevice(me, "4", "Pool");
        SignedIn.pull(home.findViewById(R.id.smartFragmentPull), true);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Pool Online", text(row(list, 1), R.id.itemDeviceTitle));

        // a tap opens the screen of the device's type
        list.performItemClick(row(list, 3), 3, list.getItemIdAtPosition(3));
        assertEquals(DeviceControlActivity_.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        assertEquals(MicrowellActivity_.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the cloud asks to find a device: the prompt, OK opens it
        cloud.findDevice(tst);
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tst, shadowOf(find).getMessage().toString());
        find.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(tst, ((com.talvefen.Microwell.bean.ChicoDevice) shadowOf(home).getNextStartedActivity()
                .getSerializableExtra("chicoDevice")).getId());

        // long-press, confirm: gone from the list and from the cloud
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, list.getItemIdAtPosition(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(home.getString(R.string.device_temperature_control) + "-" + tst.substring(6) + " Online",
                text(row(list, 1), R.id.itemDeviceTitle));
        // the demo device: the heat pump screen on the demo status; its power button sends nothing
        home.findViewById(R.id.smartHeaderTryButton).performClick();
        Activity demo = SignedIn.next(home);
        assertEquals("45℃", text(demo.getWindow().getDecorView(), R.id.settempc));
        demo.findViewById(R.id.offon).performClick();
        assertEquals("Device is offline", AppHost.toast());

        cloud.addDevice(me, "5", "Cellar");
        ListView again = (ListView) SignedIn.home().findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> again.getAdapter().getCount() > 1);
        assertEquals(4, again.getAdapter().getCount());
        // deleting the first of two devices of one type leaves the other under the type's header
        again.getOnItemLongClickListener().onItemLongClick(again, row(again, 1), 1, again.getItemIdAtPosition(1));
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the confirm alone, before the cloud's reply reloads the list
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.itemDeviceHeader).getVisibility());
    }

    @Test
    public void dehumidifierFreshAirAndHeaterRowsShowTheirFieldsAndOpenTheirScreens() throws Exception {
        String me = SignedIn.user(cloud, "Flo");
        String dry = cloud.addDevice(me, "13", "Dry");
        String fresh = cloud.addDevice(me, "14", "Fresh");
        cloud.addDevice(me, "15", "Warm");
        cloud.setStatus(dry, "1,24,0,2,0,00,55,19,1");
        Activity home = SignedIn.home();
        ListView list = (ListView) home.findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 4);
        String[] shown = {"19℃", "22℃", ""};
        int[] alarm = {View.VISIBLE, View.GONE, View.GONE};
        Class<?>[] screens = {ChuShiDeviceActivity_.class, NewFreshActivity_.class, NuanFenDeviceActivity_.class};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i + 1);
            assertEquals(shown[i], text(row, R.id.itemDeviceContent));
            if (i < 2) {
                assertEquals(alarm[i], row.findViewById(R.id.itemDeviceWaring).getVisibility());
            }
            list.performItemClick(row, i + 1, list.getItemIdAtPosition(i + 1));
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // a row the list draws again for another device keeps nothing of the first: a heater, a short status
        View warm = list.getAdapter().getView(3, row(list, 1), list);
        assertEquals("", text(warm, R.id.itemDeviceContent));
        assertEquals(View.GONE, warm.findViewById(R.id.itemDeviceWaring).getVisibility());
        cloud.setStatus(fresh, "1,2");
        AppHost.waitUntil(() -> text(row(list, 2), R.id.itemDeviceContent).isEmpty());
        View over = list.getAdapter().getView(2, row(list, 1), list);
        assertEquals("", text(over, R.id.itemDeviceContent));
        assertEquals(View.GONE, over.findViewById(R.id.itemDeviceWaring).getVisibility());
        assertEquals(View.GONE, over.findViewById(R.id.deviceMode).getVisibility());

        // the page's view made again (detached, attached): its new list shows the rows and takes taps
        android.app.Fragment page = home.getFragmentManager().findFragmentByTag("0");
        home.getFragmentManager().beginTransaction().detach(page).commit();
        home.getFragmentManager().executePendingTransactions();
        home.getFragmentManager().beginTransaction().attach(page).commit();
        home.getFragmentManager().executePendingTransactions();
        ListView again = (ListView) page.getView().findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 4);
        again.performItemClick(row(again, 1), 1, again.getItemIdAtPosition(1));
        assertEquals(screens[0].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
