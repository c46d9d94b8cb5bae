/*
 * Shows and controls one device that arrives as the chicoDevice extra. initDeviceType picks the
 * air or tst layout. After that, initData either fills mStatus with canned text in experience
 * mode, or requests the device status, binds PushService and registers with ChicoController. The
 * status text in mStatus is the shared state. It is replaced by the status reply, by push messages
 * with option 0 and by push-protocol controller results, and each of these ends in updateUI, which
 * parses it into mHardwareAirStatus or mHardwareTstStatus and refreshes the widgets. Seek bars,
 * mode buttons and the power row send their changes through sendCommand to the controller.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.bean.HardwareAirStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar;
import com.talvefen.Microwell.ui.widget.CommonItemView;
import com.talvefen.Microwell.ui.widget.DeviceHeaderView;
import com.talvefen.Microwell.ui.widget.DeviceStatusView;
import com.talvefen.Microwell.util.ChicoUtil;
import com.talvefen.sdk.api.v2.agent.DataAgent;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.SensorAgent;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * The activity listens to its own widgets, to the SDK agents and to ChicoController, so replies
 * from several sources all land in this one class.
 */
@EActivity(R.layout.activity_devicecontrol)
public class DeviceControlActivity extends BaseActivity implements DeviceStatusView.ChicoStatusChangeCallbak,
        ChicoSeekBar.ChicoSeekBarChangeCallbak, View.OnClickListener, DeviceHeaderView.DeviceHeaderCallback, FetchDataCallback, ChicoController.ControllerCallback {
    /**
     * Values of mControlDeviceType, which picks the branch taken in updateUI.
     */
    public static final int CONTROL_DEVICE_AIR = 1;
    public static final int CONTROL_DEVICE_TST = 2;

    @ViewById
    CommonItemView deviceControlAirTiming, deviceControlAirSwitch;

    @ViewById
    CommonItemView deviceControlTstZhileng, deviceControlTstHuashuang, deviceControlTstFengji;

    @ViewById
    DeviceStatusView deviceControlStatus;

    @ViewById
    DeviceHeaderView deviceControlHeader;

    /**
     * Required: initData reads it straight away, so starting the screen without this extra fails.
     */
    @Extra
    ChicoDevice chicoDevice;

    @ViewById
    ChicoSeekBar deviceControlAirTemSeekbar, deviceControlAirFengSeekbar;

    @ViewById
    LinearLayout deviceControlAirView, deviceControlTstView;

    // hardware

    HardwareAirStatus mHardwareAirStatus;

    HardwareTstStatus mHardwareTstStatus;

    // status

    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

    DeviceAgent mDeviceAgent;

    SensorAgent mSensorAgent;

    AlertDialog mOfflineDialog;

    /**
     * Stays 0 when the type matches neither check, and then updateUI's switch does nothing.
     */
    int mControlDeviceType;

    /**
     * Its length fixes the fan seek bar range; four entries, for example, give progress values 0
     * to 3.
     */
    @StringArrayRes(R.array.device_control_air_volume_units)
    String[] mAirVolumUnits;

    ChicoController mChicoController;

    IPushService mPushService;

    IPushCallback mPushCallback = new IPushCallback.Stub() {
        @Override
        public void onPush(final String message) throws RemoteException {
            // Push calls come in on a binder thread, while updateUIPush changes views, so it is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIPush(message);
                }
            });

        }

        @Override
        public void onError() throws RemoteException {
        }

        @Override
        public void onConnected() throws RemoteException {
        }

        @Override
        public void onClose() throws RemoteException {
        }
    };

    ServiceConnection mPushServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            try {
                // Registering on connection means pushes start only once the service is bound; the
                // same class-name key is removed in onDestroy.
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPushService = null;
        }
    };

    @AfterViews
    void initData() {
        // Must run first, because the experience branch below reads the mControlDeviceType it
        // sets.
        initDeviceType();
        chicoDevice.log();
        setBackTitle2(chicoDevice.getTitle());
        setBackTitle3(R.string.device_control_title3);

        mHeaderTitleView2.setTextColor(Color.WHITE);
        mHeaderTitleView3.setTextColor(Color.WHITE);

        deviceControlStatus.setDeviceType(chicoDevice.getType());

        // Experience mode leaves mDeviceAgent, mSensorAgent and mChicoController null. onDestroy,
        // sendCommand, the power switch and the rename all check mIsExperience before touching them.
        if (chicoDevice.mIsExperience) {
            if (mControlDeviceType == CONTROL_DEVICE_AIR) {
                mStatus.setS00(getString(R.string.demo_air_s00));
            } else if (mControlDeviceType == CONTROL_DEVICE_TST) {
                mStatus.setS00(getString(R.string.demo_tst_s00));
            }
            updateUI();

        } else {

            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());
            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);

            // The reply comes back in OnFetchDataSuccess as action 2206 and replaces mStatus.
            mDeviceAgent.getDeviceStatus(chicoDevice.getId());

            Intent bindPushService = new Intent(this, PushService.class);
            bindPushService.setAction("com.talvefen.sdk.push.listen");
            bindService(bindPushService, mPushServiceConnection, Context.BIND_AUTO_CREATE);

            // getController takes this activity, and registerAPIListener routes command results to
            // OnControlSuccess and OnControlFailed.
            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);

            new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);

        }
    }

    @Override
    @Click(R.id.header_title2)
    public void onTitle2Click() {
        showSetNickNameDialog();

    }


    /**
     * Set device type and display different UI.
     */
    private void initDeviceType() {
        // The two checks are independent; if a type passed both, the tst block runs second and its
        // settings win.
        if (ChicoUtil.isAirDeviceType(chicoDevice.getType())) {
            mControlDeviceType = CONTROL_DEVICE_AIR;
            deviceControlHeader.setBackground(R.drawable.bg_control_air);
            deviceControlAirView.setVisibility(View.VISIBLE);
            deviceControlTstView.setVisibility(View.GONE);

            deviceControlAirTemSeekbar.setCallback(this);
            deviceControlAirTemSeekbar.setSeekBarText(getString(R.string.chico_air_tem_low),
                    getString(R.string.chico_air_tem_top), "\u2103");
            deviceControlAirTemSeekbar.setTemperatureMaxOffset();

            deviceControlAirFengSeekbar.setCallback(this);
            // Progress values are indices into mAirVolumUnits, so the top index is length minus
            // one.
            deviceControlAirFengSeekbar.setMax(mAirVolumUnits.length - 1);
            deviceControlAirFengSeekbar.setSeekBarText(getString(R.string.chico_air_volume_1),
                    getString(R.string.chico_air_volume_4), "");
            deviceControlAirFengSeekbar.setUnitList(mAirVolumUnits);

            deviceControlAirTiming.setOnClickListener(this);
            deviceControlAirSwitch.setOnClickListener(this);

            deviceControlHeader.setCallback(this);
        }

        if (ChicoUtil.isTstDeviceType(chicoDevice.getType())) {
            mControlDeviceType = CONTROL_DEVICE_TST;
            deviceControlHeader.setBackground(R.drawable.bg_control_tst);
            deviceControlAirView.setVisibility(View.GONE);
            deviceControlTstView.setVisibility(View.VISIBLE);

            deviceControlTstZhileng.setOnClickListener(this);
            deviceControlTstHuashuang.setOnClickListener(this);
            deviceControlTstFengji.setOnClickListener(this);

            deviceControlHeader.setCallback(this);
        }
    }

    /**
     * Update UI
     */
    void updateUI() {
        LogUtil.d("=====================");
        try {
            switch (mControlDeviceType) {
                case CONTROL_DEVICE_AIR:
                    mHardwareAirStatus = HardwareAirStatus.getStatus(mStatus.getS00());
                    // Only the integer part of the set temperature is used: "26.5" gives 26 and
                    // "26" gives 26. Non-numeric text throws, and the catch below handles it.
                    int setTemperature = mHardwareAirStatus.temperature_set.contains(".") ?
                            Integer.valueOf(mHardwareAirStatus.temperature_set.substring(0, mHardwareAirStatus.temperature_set.indexOf("."))) :
                            Integer.valueOf(mHardwareAirStatus.temperature_set);

                    deviceControlStatus.radioCheck(mHardwareAirStatus.getWorkModeId());
                    // Leading zeros are stripped for display, so "025" shows as "25", and "000"
                    // becomes an empty string.
                    deviceControlHeader.setCurrentTemperature(mHardwareAirStatus.temperature.replaceAll("^(0+)",""));
                    deviceControlHeader.setSetTemperature(setTemperature);
                    deviceControlAirSwitch.setTitle(
                            mHardwareAirStatus.isPower() ? getString(R.string.device_control_timing_type2)
                                    : getString(R.string.device_control_timing_type1));
                    deviceControlHeader.setAlarm(mHardwareAirStatus.hasAlarm());

                    deviceControlAirTemSeekbar.setProgress(setTemperature);
                    deviceControlAirFengSeekbar.setProgress(mHardwareAirStatus.getAirVolumeId());

                    // In work mode "9" the fan seek bar is locked; in work mode "8" the set
                    // temperature is hidden and its seek bar is locked.
                    if ("9".equals(mHardwareAirStatus.work_mode)) {
                        deviceControlAirFengSeekbar.setEnabled(false);
                    } else {
                        deviceControlAirFengSeekbar.setEnabled(true);
                    }

                    if ("8".equals(mHardwareAirStatus.work_mode)) {
                        deviceControlHeader.setShowSetTemperature(false);
                        deviceControlAirTemSeekbar.setEnabled(false);
                    } else {
                        deviceControlHeader.setShowSetTemperature(true);
                        deviceControlAirTemSeekbar.setEnabled(true);
                    }

                    // deviceControlStatus gets its callback only on this air path, so on the tst
                    // layout it never calls onStatusChanged in this activity.
                    deviceControlStatus.setCallback(this);
                    break;

                case CONTROL_DEVICE_TST:
                    mStatus.log();
                    mHardwareTstStatus = HardwareTstStatus.getStatus(mStatus.getS00());
                    deviceControlStatus.multiCheck(mHardwareTstStatus.getWorkMode());
                    deviceControlHeader.setAlarm(mHardwareTstStatus.hasAlarm());
                    deviceControlHeader.setCurrentTemperature(mHardwareTstStatus.temperature.replaceAll("^(0+)", ""));

                    break;

                default:
                    break;
            }

            // The city line appears only when the status has datas and the device locale's country
            // is CN.
            if (mStatus.getDatas() != null && getResources().getConfiguration().locale.getCountry().toUpperCase().equals("CN")) {
                deviceControlHeader.setCity(mStatus.getDatas().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStatusChanged(int checkedId) {
        // The checked radio id is mapped to a work-mode value and sent with option 2.
        sendCommand(2,
                HardwareAirStatus.getAirWorkModeValueById(checkedId));
    }

    @Override
    public void onProgressChanged(ChicoSeekBar seekbar, int progress) {

        switch (seekbar.getId()) {
            case R.id.deviceControlAirTemSeekbar:
                // The header shows the new value at once, before the device confirms it through a
                // later status or push.
                deviceControlHeader.setSetTemperature(progress);
                sendCommand(3, String.valueOf(progress));
                break;
            case R.id.deviceControlAirFengSeekbar:
                // The progress index is mapped to a fan value and sent with option 60.
                sendCommand(60,
                        HardwareAirStatus.getAirVolumeValueById(progress));

                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Every row reads the status, so taps are ignored until one has arrived.
        if (TextUtils.isEmpty(mStatus.getS00())) {
            return;
        }

        switch (v.getId()) {
            case R.id.deviceControlAirTiming:
                // The timing screen receives the last parsed air status, so it reflects whatever
                // updateUI saw most recently.
                AirTimingListActivity_.intent(this).chicoDevice(chicoDevice)
                        .mHardwareAirStatus(mHardwareAirStatus).start();

                break;

            case R.id.deviceControlAirSwitch:
                if (!chicoDevice.mIsExperience) {
                    // Turning on is sent at once with value "1"; turning off must first be
                    // confirmed in a dialog, which then sends value "0".
                    if (!mHardwareAirStatus.isPower()) {
                        sendCommand(1, "1");
                        return;
                    }
                    DialogUtils.getConfirmDialog(this, getString(R.string.turn_off_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendCommand(1, "0");
                        }
                    }).create().show();
                }
                break;
            case R.id.deviceControlTstZhileng:
                ChicoConfigTstZhileng_.intent(this).chicoDevice(chicoDevice)
                        .mHardwareTstStatus(mHardwareTstStatus).start();

                break;
            case R.id.deviceControlTstHuashuang:
                ChicoConfigTstHuashuang_.intent(this).chicoDevice(chicoDevice)
                        .mHardwareTstStatus(mHardwareTstStatus).start();
                break;
            case R.id.deviceControlTstFengji:
                ChicoConfigTstFengji_.intent(this).chicoDevice(chicoDevice)
                        .mHardwareTstStatus(mHardwareTstStatus).start();
                break;

            default:
                break;
        }

    }

    /**
     * Removes the push callback only while connected. Unbinds and unregisters listeners only
     * outside experience mode, because only then was the service bound and do those objects exist.
     */
    @Override
    protected void onDestroy() {
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // 如果不是来看demo的，才注销
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }

        super.onDestroy();
    }

    /**
     * 展示离线Dialog
     */
    void showOfflineDialog() {
        // The dialog is built once and reused. Its button finishes the activity, so the user
        // leaves a device that has gone offline.
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils.getCustomForceDialog(this, null,
                    getString(R.string.device_offline_try_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).create();
        }

        // Prevents a second show when offline pushes repeat.
        if (!mOfflineDialog.isShowing()) {
            mOfflineDialog.show();
        }
    }

    void dismissOffineDialog() {
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    void updateUIPush(String message) {
        // Messages that fail to parse or belong to another device id are dropped.
        HardwareCmd hardwareCmd = HardwareCmd.parse(message);
        if (hardwareCmd != null
                && TextUtils.equals(hardwareCmd.deviceId, chicoDevice.getId())) {
            // Option 0 carries a full status string that replaces S00. Option -1 carries the
            // online flag: "1" dismisses the offline dialog and any other value shows it.
            if (hardwareCmd.optionCode == 0) {
                mStatus.setS00(hardwareCmd.data);
                updateUI();
            }
            if (hardwareCmd.optionCode == -1) {
                if (TextUtils.equals(hardwareCmd.data, "1")) {
                    dismissOffineDialog();
                } else {
                    showOfflineDialog();
                }
            }
        }
    }

    /**
     * 设置设备昵称
     */
    private void showSetNickNameDialog() {
        // The dialog view is inflated fresh each time, so the field always starts empty.
        final View parent = getLayoutInflater().inflate(R.layout.dialog_add_devicetitle, null);
        final EditText editText = (EditText) parent.findViewById(R.id.dialog_edittext);
        editText.setHint(getString(R.string.user_input_nickname));
        DialogUtils.getCustomDialog(this,getString(R.string.user_edit_nickname),parent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i("showSetNickNameDialog------"+editText.getText().toString());
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // Accepts 1 to 14 characters: a 15-character name gets the length error and an
                    // empty one gets the empty-name error.
                    if (editText.getText().toString().length()>0&&editText.getText().toString().length()<=14){
                        // Experience mode has no agent: the new title is only shown here.
                        if (chicoDevice.mIsExperience) {
                            chicoDevice.setTitle(editText.getText().toString());
                            setBackTitle2(chicoDevice.getTitle());
                            return;
                        }
                        // The wait dialog is closed by whichever of OnFetchDataSuccess or
                        // OnFetchDataFailed answers editDevice.
                        showWaitDialog(getString(R.string.content_submit_forget));
                        mUserInfoCache.getUserInfo();
                        // The title is changed on the local object before the request, so the same
                        // object carries the new title to editDevice.
                        chicoDevice.setTitle(editText.getText().toString());
                        mDeviceAgent.editDevice(chicoDevice);
                    }else {
                        showToast(getString(R.string.user_input_nickname_length_error));
                    }
                } else {
                    showToast(getString(R.string.user_input_nickname_null_error));
                }
            }
        }).create().show();


    }

    @Override
    public void OnFetchDataSuccess(int action, int httpCode, String resultJson) {
        // Every reply closes the wait dialog, including the one opened for a rename.
        dismissWaitDialog();
        switch (action) {
            case 2206:
                LogUtil.d(resultJson);
                ChicoNetworkStatus status = JSON.parseObject(resultJson, ChicoNetworkStatus.class);
                // trimTime runs before the object replaces mStatus, so updateUI only ever sees the
                // trimmed status.
                status.trimTime();
                mStatus = status;
                updateUI();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderAlarmClick(View v) {
        // Alarm history needs a real device, so experience mode ignores the tap.
        if (!chicoDevice.mIsExperience) {
            AlarmListActivity_.intent(this).mDevice(chicoDevice).start();
        }
    }

    @Override
    public void OnFetchDataFailed(int action, Throwable throwable, String errorJson) {
        dismissWaitDialog();
        switch (action) {
            case 2206:
                // Only a failed status fetch is reported; the error text comes from parsing the
                // error JSON.
                showToast(JsonUtil.parseErrorMsg(errorJson));
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing in experience mode or before a status has arrived. Option 1 is always sent;
     * every other option is sent only while mHardwareAirStatus reports power on, otherwise a toast
     * asks to turn the device on first.
     */
    void sendCommand(int optionCode, String value) {
        // mHardwareAirStatus is filled only on updateUI's air path, so until an air status has
        // been parsed no command leaves this method.
        if (!chicoDevice.mIsExperience && mHardwareAirStatus != null) {

            // Option 1 is let through even while the device is off, so that sendCommand(1, "1")
            // can turn it on.
            if (1 == optionCode || mHardwareAirStatus.isPower()) {
                mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);

            } else {
                showToast(getString(R.string.app_tun_on_first));
            }
        }
    }

    @Override
    public void OnControlSuccess(int optionCode, int protocol, String response) {
        // Protocol-2 results carry a push-format message, so they reuse the push update path.
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(response);
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        // The same toast covers every failed option and protocol.
        showToast(R.string.device_config_fail);
    }
}
