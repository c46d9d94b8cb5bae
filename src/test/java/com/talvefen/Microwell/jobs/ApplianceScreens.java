package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.CommonItemView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.util.AndroidUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the appliance job tests share: a user logged in as LoginActivity leaves it, devices as the list hands them on. */
final class ApplianceScreens {
    private static final AtomicInteger NEXT = new AtomicInteger();
    /** Option codes of the commands the cloud answered, in order (a refused one as -code-1000). */
    static final List<Integer> REPLIES = new CopyOnWriteArrayList<>();
    /** The statuses those answers carried, as the screens received them. */
    private static final List<String> ANSWERS = new CopyOnWriteArrayList<>();

    private ApplianceScreens() {
    }

    /** A new user of the stand-in, logged in and stored as LoginActivity.onSuccess does; the push service started as MainTabActivity does. */
    static String login(StandInCloud cloud) throws Exception {
        final String email = "appliance" + NEXT.incrementAndGet() + "-" + System.nanoTime() + "@test.example";
        cloud.addUser(email, null, "pw1234", "Ann");
        AppHost.logIn(email, "pw1234");
        final Application app = RuntimeEnvironment.getApplication();
        AndroidUtil.startPushService(app);
        AppHost.idle();
        listen();
        return email;
    }

    /** From now on records the answers to the commands the screens send, as the screens receive them. */
    static void listen() {
        REPLIES.clear();
        ANSWERS.clear();
        ChicoController.getController(RuntimeEnvironment.getApplication()).registerAPIListener(new ChicoController.ControllerCallback() {
            @Override
            public void OnControlSuccess(int optionCode, int protocol, String response) {
                REPLIES.add(optionCode);
                ANSWERS.add(HardwareCmd.parse(response).data);
            }

            @Override
            public void OnControlFailed(int optionCode, int protocol, String error) {
                REPLIES.add(-optionCode - 1000);
            }
        });
    }

    /** The device as the device list passes it to its screen. */
    static ChicoDevice device(StandInCloud cloud, String id, String type, String title) {
        ChicoDevice device = new ChicoDevice();
        device.setId(id);
        device.setType(type);
        device.setTitle(title);
        device.setOnline("1");
        device.setS00(cloud.status(id));
        return device;
    }

    static <T extends Activity> T open(Class<T> screen, ChicoDevice device) throws Exception {
        T activity = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("chicoDevice", device)).setup().get();
        AppHost.settleRequests(); // the screen has its answers to the requests it sent on opening, as a person waits
        AppHost.idle();
        return activity;
    }

    /** The device's title in the cloud's device list, as the list screen would read it. */
    static String cloudTitle(String id) throws Exception {
        String body = AppHost.deviceList();
        if (body.startsWith("failed")) {
            return null;
        }
        for (Object group : JSON.parseArray(body)) {
            for (Object d : ((JSONObject) group).getJSONArray("devices")) {
                if (id.equals(((JSONObject) d).getString("id"))) {
                    return ((JSONObject) d).getString("title");
                }
            }
        }
        return null;
    }

    /** Renames through the tap on the screen's title and the name dialog. */
    static void rename(Activity activity, String title) throws Exception {
        tap(activity, R.id.header_title2);
        AlertDialog dialog = latestAlert();
        ((TextView) dialog.findViewById(R.id.dialog_edittext)).setText(title);
        ok(dialog);
    }

    /**
     * Waits until the screen has received the cloud's answer to a command that set the device's status field to value
     * (a person waits for the screen to change before the next tap).
     */
    static void waitField(StandInCloud cloud, String id, int index, String value) throws Exception {
        AppHost.waitUntil(() -> ANSWERS.stream().anyMatch(a -> value.equals(a.split(",", -1)[index])));
        ANSWERS.clear();
        assertEquals(value, field(cloud, id, index));
    }

    /** Changes one field of the simulated device's status, as the device itself would. */
    static void setField(StandInCloud cloud, String id, int index, String value) {
        String[] f = cloud.status(id).split(",", -1);
        f[index] = value;
        cloud.setStatus(id, String.join(",", f));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String field(StandInCloud cloud, String id, int index) {
        String[] f = cloud.status(id).split(",", -1);
        return index < f.length ? f[index] : null;
    }

    /** Waits for the cloud's answer to a command with this option code. */
    static void waitReply(int optionCode) throws Exception {
        AppHost.waitUntil(() -> REPLIES.remove(Integer.valueOf(optionCode)));
    }

    /** Taps until the screen has its status and opens a dialog (before that it only toasts "Loading page"). */
    static AlertDialog tapForDialog(Activity activity, int id) throws Exception {
        AlertDialog before = latestAlert();
        AppHost.waitUntil(() -> {
            tap(activity, id);
            return latestAlert() != before;
        });
        return latestAlert();
    }

    /** The resource a view's image (else its top compound image, else its background) was made from. */
    static int image(View view) {
        android.graphics.drawable.Drawable d = view instanceof android.widget.ImageView
                ? ((android.widget.ImageView) view).getDrawable()
                : view instanceof TextView ? ((TextView) view).getCompoundDrawables()[1] : null;
        d = d == null ? view.getBackground() : d;
        return shadowOf(d).getCreatedFromResId();
    }

    /** Taps the view; on a settings row, the row's surface that takes the tap. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof CommonItemView) {
            view = view.findViewById(R.id.commonItemViewRoot);
        }
        view.performClick();
        AppHost.idle();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    static boolean showing(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
    }

    /** Picks the values of the stand-in picker's wheels (NumberPickers, in order) and confirms. */
    static void pick(int... values) {
        AlertDialog dialog = latestAlert();
        View view = shadowOf(dialog).getView();
        int n = 0;
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setValue(values[n]);
        } else {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof NumberPicker) {
                    ((NumberPicker) group.getChildAt(i)).setValue(values[n++]);
                }
            }
        }
        ok(dialog);
    }
}
