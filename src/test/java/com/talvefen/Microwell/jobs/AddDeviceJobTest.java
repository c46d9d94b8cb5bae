package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.utils.CaptureActivity;
import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.AddDeviceTypeActivity_;
import com.talvefen.Microwell.ui.activity.AddDeviceTypeChoiceActivity_;
import com.talvefen.Microwell.ui.activity.ConfigDeviceActivity;
import com.talvefen.Microwell.ui.activity.ConfigDeviceActivity_;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.Microwell.ui.activity.ScanWifiAPListActiivty_;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.connect.WifiScanAgent;
import com.talvefen.sdk.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-19: adding a device by Wi-Fi setup, from the access-point list, by QR code, and by choosing its type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceJobTest {
    /**
     * The start of the timeout message, matched letter for letter by pairingDialogs.
     */
    private static final String PAIRING = "Pairing unsuccesful";
    private StandInCloud cloud;
    private Application app;
    /**
     * The phone number logged in by setUp; it owns devices added in the tests and is built into
     * the QR code.
     */
    private String account;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // Clears the static sInstance by reflection, so each test builds a new scan agent for its
        // own application instead of keeping one from an earlier test.
        Field agent = WifiScanAgent.class.getDeclaredField("sInstance"); // one per application, as on a phone
        agent.setAccessible(true);
        agent.set(null, null);
        // Tries 1392 followed by a seven-digit number (1000000 to 9999999) until the cloud accepts
        // it; addUser throws IllegalStateException for a taken number and the loop draws again.
        while (true) {
            account = "1392" + (1000000 + new Random().nextInt(9000000));
            try {
                cloud.addUser(account, "+86", "secret1", "Ann");
                break;
            } catch (IllegalStateException taken) {
                // try another number
            }
        }
        AppHost.logIn(account, "secret1"); // as LoginActivity.onSuccess
    }

    /** The phone's Wi-Fi as the host sets it: the network it is on (and its id) and what a scan finds. */
    private WifiManager wifi(String current, int networkId, String... found) {
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The phone's connection: the SSID it is on and that network's id, which later tests
        // expect the phone to return to.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(current);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(manager).setConnectionInfo(info);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : found) {
            // Every found network gets the same BSSID, an empty capability string, level -50 and
            // frequency 2412; only the SSID differs.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412));
        }
        // Replaces the earlier results, so a later call stands for what the next scan finds.
        shadowOf(manager).setScanResults(results);
        return manager;
    }

    /** A device at the setup address that answers one exchange with answer. */
    private static void device(final String answer) throws Exception {
        // Port 0 lets the system pick a free loopback port with a backlog of one, and that port
        // becomes the device port the app connects to.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Configuration.setDevicePort(server.getLocalPort());
        // The thread accepts one connection, reads one request line, writes answer with a newline
        // and closes both sockets; an error is swallowed.
        new Thread(() -> {
            try (ServerSocket s = server; Socket c = s.accept()) {
                new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8")).readLine();
                c.getOutputStream().write((answer + "\n").getBytes("UTF-8"));
            } catch (Exception ignored) {
                // the phone gave up
            }
        }).start();
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so its views and dialogs are
        // ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Activity config(String type) {
        // Opens the config screen directly with the given device type and task type 2, skipping
        // the device tab and type screens.
        return open(ConfigDeviceActivity_.class, ConfigDeviceActivity_.intent(app).DEVICE_TYPE(type).TASK_TYPE(2)
                .get());
    }

    private static void start(Activity config, String password) throws Exception {
        ((EditText) config.findViewById(R.id.pwEdit)).setText(password);
        // Repeats the click until a dialog is showing, so calling start right after a task ends
        // still begins a new one.
        AppHost.waitUntil(() -> { // a click while the last task is still running is ignored
            config.findViewById(R.id.connectStart).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    private static boolean waiting(Activity config) {
        // Both must hold: the waiting layout shown and the config form gone.
        return config.findViewById(R.id.connectWaiting).getVisibility() == View.VISIBLE
                && config.findViewById(R.id.connectConfig).getVisibility() == View.GONE;
    }

    private String text(int id) {
        return app.getString(id);
    }

    private static int pairingDialogs() {
        int n = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf keeps a null message from throwing; shown dialogs stay listed after
            // they close, so within a test the count only grows.
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(PAIRING)) {
                n++;
            }
        }
        return n;
    }

    private static void passTime(int seconds) {
        // Advances the main looper's clock and runs the messages due by then without real waiting;
        // work on other threads still needs real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static AlertDialog titleDialog() throws Exception {
        // Waits for a showing alert that holds the edit field, which tells the title dialog apart
        // from the timeout alert.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_edittext) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Job 16: the device tab's add button, Wi-Fi setup on the current network, the title, the device listed. */
    @Test
    public void wifiSetupFromTheDeviceTabListsTheNewDeviceUnderItsTitle() throws Exception {
        wifi("Home16", 3, "Home16");
        // The password saved for the SSID is what the config screen fills in, as asserted below.
        PreferenceUtil.saveString(app, "Home16", "pw16");
        cloud.setHomeWifi("Home16", "pw16");
        // The cloud's device side gets the home network and its password and is readied with type
        // 4.
        cloud.prepareDevice("4");
        Activity main = open(MainTabActivity_.class, MainTabActivity_.intent(app).get());
        main.findViewById(R.id.smartHeaderAddButton).performClick();
        // Each hop uses startActivityForResult; the test opens every next screen itself from the
        // recorded intent and later hands RESULT_OK back in reverse order.
        IntentForResult toAdd = shadowOf(main).getNextStartedActivityForResult();
        Activity add = open(AddDeviceTypeActivity_.class, toAdd.intent);
        add.findViewById(R.id.addTypeConnect).performClick();
        IntentForResult toConfig = shadowOf(add).getNextStartedActivityForResult();
        Activity config = open(ConfigDeviceActivity_.class, toConfig.intent);
        EditText ssid = (EditText) config.findViewById(R.id.ssidEdit);
        assertEquals("Home16", ssid.getText().toString());
        // The SSID comes from the current connection and cannot be edited.
        assertFalse(ssid.isFocusable());
        assertEquals("pw16", ((EditText) config.findViewById(R.id.pwEdit)).getText().toString());

        start(config, "pw16");
        AppHost.waitUntil(() -> waiting(config));
        AlertDialog title = titleDialog();
        assertEquals(text(R.string.device_add_ok), AppHost.toast());
        Button ok = title.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK stays disabled until a title is typed.
        assertFalse(ok.isEnabled());
        ((EditText) title.findViewById(R.id.dialog_edittext)).setText("Kitchen pump");
        ok.performClick();
        AppHost.waitUntil(config::isFinishing);
        // Results go back up the chain: config ends with RESULT_OK, the add screen finishes on
        // receiving it, and the main tab then reloads its list.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        shadowOf(add).receiveResult(toConfig.intent, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
        ListView list = (ListView) main.findViewById(R.id.smartFragmentListView);
        // Polls the adapter because the list fills after a cloud fetch; titles match by prefix, so
        // text after the name is allowed.
        AppHost.waitUntil(() -> {
            for (int i = 1; i < list.getAdapter().getCount(); i++) { // 0: the user header
                TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemDeviceTitle);
                if (row != null && row.getText().toString().startsWith("Kitchen pump")) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Job 16's failures: no device answers, after 180 s the timeout message; a wrong password, the failure at once. */
    @Test
    public void noDeviceOrWrongPasswordEndInTheFailureAndTimeoutMessages() throws Exception {
        wifi("Home16b", 4, "Home16b");
        // Binding and then closing gives a port number with no listener.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Configuration.setDevicePort(closed.getLocalPort()); // nobody listens: connection refused
        Activity config = config("4");
        start(config, "right");
        // 180 s of looper time bring exactly one timeout alert, and the wait dialog, the first one
        // shown, is closed.
        passTime(180);
        assertEquals(1, pairingDialogs());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing()); // the wait dialog
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the alert is dismissed, the real wait and idle would bring out a late toast from
        // the refused connection; none appears.
        Thread.sleep(1500);
        AppHost.idle();
        assertNull(AppHost.toast()); // a finished task reports nothing more

        // Points the app at the cloud's device side, which expects the password "right" on this
        // network.
        Configuration.setDevicePort(cloud.getDevicePort());
        cloud.setHomeWifi("Home16b", "right");
        cloud.prepareDevice("4");
        start(config, "wrong");
        // A wrong password gives the failure toast without waiting; the 180 s that follow add no
        // timeout alert.
        AppHost.waitUntil(() -> text(R.string.device_add_fail).equals(AppHost.toast()));
        passTime(180);
        assertEquals(1, pairingDialogs()); // no timeout message after the failure

        start(config, "right"); // a finished task is replaced by a new one
        AppHost.waitUntil(() -> waiting(config));
        // After a success, too, the count stays at one, and the title dialog still comes up.
        passTime(180);
        assertEquals(1, pairingDialogs()); // after a success, no timeout message
        titleDialog();
    }

    /** The rules of adding: the type check, "already added" taken as success, the retry limit. */
    @Test
    public void typeCheckAlreadyAddedAndRetryLimit() throws Exception {
        wifi("Home16c", 5, "Home16c");
        cloud.setHomeWifi("Home16c", "pw");
        // The cloud's device is type 6 while the screen wants type 4, so the screen finishes with
        // the type-error toast and RESULT_CANCELED.
        cloud.prepareDevice("6");
        Activity other = config("4");
        start(other, "pw");
        AppHost.waitUntil(other::isFinishing);
        assertEquals(text(R.string.device_add_type_error), AppHost.toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());

        // Registers a type-4 device to this account first; the local device then answers with that
        // id and the type as "id,type".
        String mine = cloud.addDevice(account, "4", "Old");
        device(mine + ",4");
        Activity again = config("4");
        start(again, "pw");
        titleDialog();
        // The "already added" toast comes with the title dialog, so the case continues as a
        // success.
        assertEquals(text(R.string.device_add_exist), AppHost.toast());

        device("f0e1d2c3b4a5,4"); // the cloud never learns this one
        Activity unknown = config("4");
        start(unknown, "pw");
        AppHost.waitUntil(() -> waiting(unknown));
        // After 2.5 s of real time the screen is still trying and has not given up.
        Thread.sleep(2500);
        AppHost.idle();
        assertFalse(unknown.isFinishing());
        // Sets the private retry counter by reflection; 60 is enough for the screen to give up on
        // its next try, with the failure toast and RESULT_CANCELED.
        Field retries = ConfigDeviceActivity.class.getDeclaredField("mRetryTimes");
        retries.setAccessible(true);
        retries.setInt(unknown, 60); // a minute of tries gone by
        AppHost.waitUntil(unknown::isFinishing);
        assertEquals(text(R.string.device_add_fail), AppHost.toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
    }

    /** A screen closed while it waits, as when the login is lost: no timeout message later, no more tries to add. */
    @Test
    public void aClosedScreenShowsNoTimeoutAndStopsAdding() throws Exception {
        wifi("Home16d", 6, "Home16d");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Configuration.setDevicePort(closed.getLocalPort()); // nobody listens
        // The controller is kept so the test can take the screen through pause, stop and destroy
        // while it waits.
        ActivityController<ConfigDeviceActivity_> first = Robolectric.buildActivity(ConfigDeviceActivity_.class,
                ConfigDeviceActivity_.intent(app).DEVICE_TYPE("4").TASK_TYPE(2).get()).setup();
        start(first.get(), "pw");
        // Destroying the screen must cancel its timeout: 180 s later no timeout alert has been
        // shown.
        first.pause().stop().destroy();
        passTime(180);
        assertEquals(0, pairingDialogs());

        device("a0b1c2d3e4f5,4"); // the cloud never learns this one
        ActivityController<ConfigDeviceActivity_> second = Robolectric.buildActivity(ConfigDeviceActivity_.class,
                ConfigDeviceActivity_.intent(app).DEVICE_TYPE("4").TASK_TYPE(2).get()).setup();
        start(second.get(), "pw");
        AppHost.waitUntil(() -> waiting(second.get()));
        second.pause().stop().destroy();
        // The 200 ms pause lets a try already under way end; the counter read then must stay the
        // same 2.5 s later, proving no further tries.
        Thread.sleep(200);
        Field retries = ConfigDeviceActivity.class.getDeclaredField("mRetryTimes");
        retries.setAccessible(true);
        int tries = retries.getInt(second.get());
        Thread.sleep(2500);
        assertEquals(tries, retries.getInt(second.get()));
    }

    /** Job 17: the devices' access points listed, pull to rescan, one picked and set up with the task of type 1. */
    @Test
    public void accessPointListRescansAndSetsUpThePickedDevice() throws Exception {
        // Three SSIDs are found, but only the first device network is listed; the home and
        // neighbour networks are left out.
        WifiManager manager = wifi("Home17", 7, "Home17", "ZHIKE_01", "Neighbour");
        cloud.setHomeWifi("Home17", "pw17");
        cloud.prepareDevice("5");
        Activity list = open(ScanWifiAPListActiivty_.class, ScanWifiAPListActiivty_.intent(app).DEVICE_TYPE("5").get());
        ListView aps = (ListView) list.findViewById(R.id.apListView);
        AppHost.waitUntil(() -> aps.getAdapter().getCount() == 1);
        assertEquals("ZHIKE_01", ((ScanResult) aps.getAdapter().getItem(0)).SSID);

        // The next scan adds a second device network, which the list shows only after a rescan.
        wifi("Home17", 7, "Home17", "ZHIKE_01", "Neighbour", "ZHIKE_02");
        View pull = list.findViewById(R.id.apListPullView);
        long t = SystemClock.uptimeMillis();
        // A down near the top, moves downward in 120-pixel steps from 60 to 900 and an up at 900
        // make the pull that starts a rescan; all events share one time.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 120) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        AppHost.waitUntil(() -> aps.getAdapter().getCount() == 2);
        // Picks row 1, whose SSID the config screen receives as deviceSSID.
        aps.performItemClick(aps.getChildAt(1), 1, 1);
        Intent toConfig = shadowOf(list).getNextStartedActivity();
        assertEquals("ZHIKE_02", toConfig.getStringExtra("deviceSSID"));
        Activity config = open(ConfigDeviceActivity_.class, toConfig);
        // Opened from the list, the config screen offers the home networks in a spinner, with the
        // current one first.
        Spinner networks = (Spinner) config.findViewById(R.id.ssidSpinner);
        assertEquals(View.VISIBLE, networks.getVisibility());
        assertEquals("Home17", networks.getAdapter().getItem(0).toString());

        start(config, "pw17");
        AppHost.waitUntil(() -> waiting(config));
        // The phone must have added the device network as a configured network, its SSID in quotes
        // as WifiConfiguration stores it, and enabled it.
        boolean joinedAp = false;
        for (WifiConfiguration c : manager.getConfiguredNetworks()) {
            joinedAp |= "\"ZHIKE_02\"".equals(c.SSID) && shadowOf(manager).isNetworkEnabled(c.networkId);
        }
        assertTrue(joinedAp);
        // Afterwards the phone enables network id 7 again, the home network it started on.
        AppHost.waitUntil(() -> Integer.valueOf(7).equals(shadowOf(manager).getLastEnabledNetwork().first));
        titleDialog();
        passTime(6); // back on the home network: its password is remembered, no failure shown
        assertEquals("pw17", PreferenceUtil.getString(app, "Home17"));
        assertEquals(text(R.string.device_add_ok), AppHost.toast());
    }

    /** Job 18: a QR code read from a picked photo goes on with the type to the access-point list and setup. */
    @Test
    public void qrCodeFromAPhotoBecomesTheNewDevicesProductId() throws Exception {
        wifi("Home18", 8, "Home18", "ZHIKE_18");
        cloud.setHomeWifi("Home18", "pw18");
        cloud.prepareDevice("6");
        Activity add = open(AddDeviceTypeActivity_.class, AddDeviceTypeActivity_.intent(app).mDeviceType("6").get());
        add.findViewById(R.id.addTypeScan).performClick();
        Activity capture = open(CaptureActivity.class, shadowOf(add).getNextStartedActivity());
        capture.findViewById(R.id.capture_scan_photo).performClick();
        IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        // The photo button asks for content to pick, an image, instead of using the camera.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Built from this test's account, so the code is unique and can be found again as the new
        // device's product_id.
        String code = "PID-" + account;
        // Encodes the text as a 240 by 240 QR matrix and copies it pixel by pixel into an RGB
        // image, black for set modules and white otherwise, then writes it as PNG.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/18");
        // The content resolver serves those PNG bytes for the photo URI, so the capture screen
        // decodes a real image.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        AppHost.waitUntil(capture::isFinishing);
        Intent toList = shadowOf(capture).getNextStartedActivity();
        // The capture screen finishes and passes both the type and the decoded text on to the
        // access-point list.
        assertEquals("6", toList.getStringExtra("DEVICE_TYPE"));
        assertEquals(code, toList.getStringExtra("SCAN_QRCODE_CODE"));

        Activity list = open(ScanWifiAPListActiivty_.class, toList);
        ListView aps = (ListView) list.findViewById(R.id.apListView);
        AppHost.waitUntil(() -> aps.getAdapter().getCount() == 1);
        aps.performItemClick(aps.getChildAt(0), 0, 0);
        Activity config = open(ConfigDeviceActivity_.class, shadowOf(list).getNextStartedActivity());
        start(config, "pw18");
        titleDialog();
        // The device list text must hold the scanned code as product_id and type 6; each assertion
        // shows the whole list when it fails.
        String devices = AppHost.deviceList();
        assertTrue(devices, devices.contains("\"product_id\":\"" + code + "\""));
        assertTrue(devices, devices.contains("\"type\":\"6\""));
    }

    /** Job 19: each item of the type chooser opens the add screen for its own type. */
    @Test
    public void eachChoiceOpensTheAddScreenForItsType() throws Exception {
        Activity choice = open(AddDeviceTypeChoiceActivity_.class, AddDeviceTypeChoiceActivity_.intent(app).get());
        // items, types and titles are parallel arrays, matched by index.
        int[] items = {R.id.addDeviceChoiceAir, R.id.addDeviceChoiceTst, R.id.addDeviceChoiceHwm,
                R.id.addDeviceChushi, R.id.addDeviceXinfeng, R.id.addDeviceNuanFen};
        String[] types = {"6", "5", "4", "13", "14", "15"};
        // The last three titles are literal strings, compared as they stand.
        String[] titles = {text(R.string.device_air_conditioner), text(R.string.device_temperature_control),
                text(R.string.device_hotwatermachine_control), "抽湿机", "新风机", "暖风机"};
        for (int i = 0; i < items.length; i++) {
            // The click goes to the root view inside each item.
            choice.findViewById(items[i]).findViewById(R.id.commonItemViewRoot).performClick();
            Intent toAdd = shadowOf(choice).getNextStartedActivity();
            assertEquals(types[i], toAdd.getStringExtra("mDeviceType"));
            Activity add = open(AddDeviceTypeActivity_.class, toAdd);
            assertEquals(titles[i], ((TextView) add.findViewById(R.id.addTypeTitle)).getText().toString());
            add.findViewById(R.id.addTypeConnect).performClick();
            // The add screen's Wi-Fi setup passes the same type on as DEVICE_TYPE.
            assertEquals(types[i], shadowOf(add).getNextStartedActivity().getStringExtra("DEVICE_TYPE"));
        }
    }
}
