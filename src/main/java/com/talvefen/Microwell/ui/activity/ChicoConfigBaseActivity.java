/*
 * Provides the shared base for configuration screens of one device: it builds a list of clickable
 * setting rows, creates seek-bar views for time and temperature values, and sends setting commands
 * for this device through the controller. State updates arrive two ways, from controller success
 * callbacks on the push protocol and from a bound push service. Each path parses a HardwareCmd on
 * the UI thread and passes it to updateUIPush, which refreshes mHardwareTstStatus. Dialog clicks
 * go through mDialogListener, which records the chosen index and, on a positive click after a
 * choice, calls handlePositiveSetting, an empty hook here. initViews must run before onDestroy,
 * which undoes the listener registration and the service binding that it sets up.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar_;
import com.talvefen.Microwell.ui.widget.CommonItemView;
import com.talvefen.Microwell.ui.widget.CommonItemView_;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.LogUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ChicoConfigBaseActivity extends BaseActivity implements View.OnClickListener,
        ChicoController.ControllerCallback {
    /**
     * Base for the row view ids: rows get ID_CONFIG_TST + index + 1, so no row uses this value
     * itself.
     */
    protected static final int ID_CONFIG_TST = 0x00010001;

    @ViewById
    LinearLayout configTstRoot;

    @Extra
    ChicoDevice chicoDevice;

    @Extra
    HardwareTstStatus mHardwareTstStatus;

    ChicoController mChicoController;

    AlertDialog.Builder builder = null;
    /**
     * Reset to -1 on every row click, together with the selection.
     */
    int mCurrentSetting = -1;
    /**
     * Starts at INTEGER_DEFAULT, the "nothing selected" marker.
     */
    int mCurrentSelected = INTEGER_DEFAULT;


    IPushService mPushService;

    /**
     * Gets the shared controller, registers for control callbacks and binds the push service with
     * BIND_AUTO_CREATE. The push callback is registered later, in onServiceConnected. onDestroy
     * dereferences mChicoController, so this method must have run first.
     */
    void initViews() {
        mChicoController = ChicoController.getController(this);
        mChicoController.registerAPIListener(this);

        Intent bindPushService = new Intent(this, PushService.class);
        bindPushService.setAction("com.talvefen.sdk.push.listen");
        bindService(bindPushService, mPushServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Adds one row per title, in order. With three items the rows get ids 0x00010002, 0x00010003
     * and 0x00010004, so the index of a row is its id - ID_CONFIG_TST - 1. Every row except the
     * last draws a bottom line.
     */
    void initBaseView(String[] items) {
        for (int i = 0; i < items.length; i++) {
            CommonItemView itemView = CommonItemView_.build(this);
            itemView.setTitle(items[i]);
            itemView.setOnClickListener(this);
            itemView.setId(ID_CONFIG_TST + i + 1);
            itemView.setTitleColor(getResources().getColor(R.color.black));

            if (i != items.length - 1) itemView.setBottoomLine(true);

            configTstRoot.addView(itemView);
        }
    }

    @Override
    protected void onDestroy() {
        mChicoController.unRegisterAPIListener(this);

        // mPushService is non-null only between connect and disconnect. Removal uses the same key
        // that addCallback used. initViews always binds, so the service is always unbound.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(ChicoConfigBaseActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(mPushServiceConnection);
        super.onDestroy();
    }

    IPushCallback mPushCallback = new IPushCallback.Stub() {

        @Override
        public void onConnected() throws RemoteException {
        }

        @Override
        public void onError() throws RemoteException {
        }

        @Override
        public void onClose() throws RemoteException {
        }

        @Override
        public void onPush(String msg) throws RemoteException {
            // AIDL callbacks arrive on a binder thread, so parsing and the UI update are posted to
            // the main thread, and a message that HardwareCmd.parse turns into null is dropped. No
            // device-id filter is applied at this point; updateUIPush makes that check.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
                    if (hardwareCmd != null) {
                        updateUIPush(hardwareCmd);
                    }
                }
            });
        }
    };

    /**
     * The progress is the absolute value of current: "-5" gives 5. A string that is not an
     * integer, such as "2.5", makes Integer.valueOf throw NumberFormatException.
     */
    ChicoSeekBar getTimeSeekbarView(int start, int end, String current, String unit) {
        ChicoSeekBar seekBar = ChicoSeekBar_.build(this);
        seekBar.setSeekBarText(String.valueOf(start), String.valueOf(end), unit);
        seekBar.setTemperatureMaxOffset();
        seekBar.setProgress(getNumberIntPositiveData(current));
        seekBar.setDialogCallback(mDialogListener);
        return seekBar;
    }

    ChicoSeekBar getTimeMinSeekbarView(int start, int end, String current) {
        return getTimeSeekbarView(start, end, current, getString(R.string.unit_min));
    }

    ChicoSeekBar getTimeSecondSeekbarView(int start, int end, String current) {
        return getTimeSeekbarView(start, end, current, getString(R.string.unit_second));
    }

    ChicoSeekBar getTimeHourSeekbarView(int start, int end, String current) {
        return getTimeSeekbarView(start, end, current, getString(R.string.unit_hour));
    }

    /**
     * The three getTemSeekbarView overloads differ only in the types of start and end, and that
     * changes their labels: a float 10 becomes "10.0", while an int 10 becomes "10". A current
     * value that contains a dot is parsed as a float, otherwise as an int, and both keep their
     * sign.
     */
    ChicoSeekBar getTemSeekbarView(boolean floatable, float start, int end, String current) {
        ChicoSeekBar seekBar = ChicoSeekBar_.build(this);
        seekBar.setFloatable(floatable);// 显示小数点
        seekBar.setSeekBarText(String.valueOf(start), String.valueOf(end), "\u2103");
        seekBar.setTemperatureMaxOffset();
        if (current.contains(".")) {
            seekBar.setProgress(getNumberFloatData(current));
        } else {
            seekBar.setProgress(getNumberIntData(current));
        }
        seekBar.setDialogCallback(mDialogListener);
        return seekBar;
    }

    ChicoSeekBar getTemSeekbarView(boolean floatable, float start, float end, String current) {
        ChicoSeekBar seekBar = ChicoSeekBar_.build(this);
        seekBar.setFloatable(floatable);// 显示小数点
        seekBar.setSeekBarText(String.valueOf(start), String.valueOf(end), "\u2103");
        seekBar.setTemperatureMaxOffset();
        if (current.contains(".")) {
            seekBar.setProgress(getNumberFloatData(current));
        } else {
            seekBar.setProgress(getNumberIntData(current));
        }
        seekBar.setDialogCallback(mDialogListener);
        return seekBar;
    }

    ChicoSeekBar getTemSeekbarView(boolean floatable, int start, int end, String current) {
        ChicoSeekBar seekBar = ChicoSeekBar_.build(this);
        seekBar.setFloatable(floatable);// 显示小数点
        seekBar.setSeekBarText(String.valueOf(start), String.valueOf(end), "\u2103");
        seekBar.setTemperatureMaxOffset();
        if (current.contains(".")) {
            seekBar.setProgress(getNumberFloatData(current));
        } else {
            seekBar.setProgress(getNumberIntData(current));
        }
        seekBar.setDialogCallback(mDialogListener);
        return seekBar;
    }


    /**
     * 获取Int
     * 当前值 2  返回2
     * 当前值 -2  返回-2
     */
    public int getNumberIntData(String current) {
        int data;
        boolean isMinus = false;
        // Every '-' is stripped and the sign is applied once: "-2" becomes "2", parses to 2 and
        // returns -2. Empty or non-numeric input makes Integer.valueOf throw
        // NumberFormatException.
        if (current.contains("-")) {
            current = current.replaceAll("-", "");
            isMinus = true;
        }
        data = Integer.valueOf(current);
        if (isMinus) {
            data = -data;
        }
        return data;
    }

    /**
     * 获取Int 绝对值
     * 当前值 2  返回2
     * 当前值 -2  返回2
     */
    public int getNumberIntPositiveData(String current) {
        if (current.contains("-")) {
            current = current.replaceAll("-", "");
        }
        return Integer.valueOf(current);
    }

    /**
     * 获取Float
     * 当前值 2.0  返回2.0
     * 当前值 -2.0  返回-2.0
     */
    public float getNumberFloatData(String current) {
        float data;
        boolean isMinus = false;
        // Handles the sign the same way as getNumberIntData, but with Float.valueOf: "-2.5" is
        // stripped to "2.5" and negated to -2.5.
        if (current.contains("-")) {
            current = current.replaceAll("-", "");
            isMinus = true;
        }
        data = Float.valueOf(current);
        if (isMinus) {
            data = -data;
        }
        return data;
    }

    ServiceConnection mPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder and registers mPushCallback under this class's name, the key that
            // onDestroy removes. A RemoteException here leaves the callback unregistered, and the
            // exception is only printed.
            mPushService = IPushService.Stub.asInterface(service);
            try {
                mPushService.addCallback(ChicoConfigBaseActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared here so that onDestroy skips callback removal.
            mPushService = null;
        }
    };

    DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any click other than the positive button, such as picking list item 2, stores which
            // (here 2) in mCurrentSelected and returns; a null dialog does the same. A positive
            // click calls handlePositiveSetting only when a choice was recorded since the last row
            // click. While mCurrentSelected still holds INTEGER_DEFAULT, confirming does nothing.
            if (dialog == null || which != DialogInterface.BUTTON_POSITIVE) {
                mCurrentSelected = which;
                return;
            }

            if (!isSelectedDefaultValue()) {
                handlePositiveSetting();
            }
        }
    };

    /**
     * 点击确认
     */
    void handlePositiveSetting() {
    }

    @Override
    public void onClick(View v) {
        // A row click clears the builder, the selection and the setting, so each dialog starts
        // with no recorded choice.
        builder = null;
        mCurrentSelected = INTEGER_DEFAULT;
        mCurrentSetting = -1;
    }


    /**
     * Sentinel that isSelectedDefaultValue compares against to tell whether a dialog choice has
     * been recorded.
     */
    private static final int INTEGER_DEFAULT = 39321;

    boolean isSelectedDefaultValue() {
        return mCurrentSelected == INTEGER_DEFAULT;
    }

    /**
     * Sends nothing when chicoDevice.mIsExperience is true; otherwise the controller sends value
     * for optionCode to this device's id.
     */
    void sendCommand(int optionCode, String value) {
        if (!chicoDevice.mIsExperience) {
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
        }
    }

    @Override
    public void OnControlSuccess(int optionCode, int protocol, final String response) {
        // Only push-protocol results count as state updates. They are parsed on the UI thread and
        // dropped unless their deviceId equals this screen's device. Results on any other protocol
        // are ignored.
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HardwareCmd hardwareCmd = HardwareCmd.parse(response);
                    if (hardwareCmd != null && TextUtils.equals(hardwareCmd.deviceId, chicoDevice.getId())) {
                        updateUIPush(hardwareCmd);
                    }
                }
            });
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        showToast(R.string.device_control_fail);
    }

    /**
     * Only commands with optionCode 0 change state, and only when the device id matches; the
     * status is then rebuilt from the command data.
     */
    public void updateUIPush(HardwareCmd hardwareCmd) {
        LogUtil.d("updateUIPush===" + hardwareCmd);
        if (hardwareCmd.optionCode != 0) {
            return;
        }
        if (hardwareCmd.deviceId.equals(chicoDevice.getId())) {
            mHardwareTstStatus = HardwareTstStatus.getStatus(hardwareCmd.data);
        }
    }
}
