/*
 * Shows the device's clock value and lets the user set it, either from a time picker or from the
 * phone's current time, sent as option 215 through ChicoController. Status reaches mStatus three
 * ways: the 2206 reply to getDeviceStatus, push messages from the bound PushService, and
 * push-protocol control replies. Each of these sets the comma-separated S00 string and then calls
 * updateUI, which shows field 32 on the timeclock button. In experience mode no agent, controller
 * or service is created and a canned S00 string is shown, so onDestroy and sendCommand check
 * mIsExperience before using them. A push with option -1 shows or hides the offline dialog.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.qqtheme.framework.picker.TimePicker;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 设定时钟
 */
@EActivity(R.layout.activity_setclock)
public class SetclockActivity extends BaseActivity implements View.OnClickListener,
        ChicoSeekBar.ChicoSeekBarChangeCallbak, FetchDataCallback, ChicoController.ControllerCallback {

    /**
     * Filled from the launching intent; initData, onDestroy and onBackPressed read it without a
     * null check.
     */
    @Extra
    ChicoDevice chicoDevice;
    /**
     * These four stay null in experience mode, since only the non-demo branch of initData creates
     * or binds them.
     */
    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;
    IPushService mPushService;
    ChicoController mChicoController;
    /**
     * Every handler treats a null S00 as still loading, and in that state nothing is shown and no
     * command is sent.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();
    HardwareTstStatus mHardwareTstStatus;
    /**
     * Built on first use by showOfflineDialog and reused afterwards.
     */
    AlertDialog mOfflineDialog;
    @ViewById
    ImageButton back;

    @ViewById
    Button timeclock;
    @ViewById
    Button tongbu;
    @AfterViews
    void initData() {
        chicoDevice.log();
        // Demo devices get a fixed S00 string and never touch the network.
        if (chicoDevice.mIsExperience) {
            mStatus.setS00(getString(R.string.demo_HEAT_s00));
            updateUI();
        } else {
            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());
            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);
            // The reply comes back through OnFetchDataSuccess as api 2206.
            mDeviceAgent.getDeviceStatus(chicoDevice.getId()); // 获取设备状态
            Intent binIntent = new Intent(this, PushService.class);
            binIntent.setAction("com.talvefen.sdk.push.listen");
            // The push callback is attached in mPushServiceConnection once the bind completes, not
            // here.
            bindService(binIntent, mPushServiceConnection,
                    Context.BIND_AUTO_CREATE);

            mChicoController = ChicoController.getController(this);
            // Command results come back through OnControlSuccess and OnControlFailed.
            mChicoController.registerAPIListener(this);
            new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);
        }
    }
    /**
     * Opens SystemActivity with the same device.
     */
    @Click({R.id.back})
    void tapback(View v) {
        switch (v.getId()) {
            case R.id.back:
                SystemActivity_.intent(this).chicoDevice(chicoDevice).start();
                break;



            default:
                break;
        }
    }
    /**
     * Both buttons need a status to be loaded first; until then they only show a toast. Any
     * exception is printed and swallowed.
     */
    @Click({R.id.timeclock, R.id.tongbu})
    void intEnvent(View v) {
        try {
            String data = mStatus.getS00();
            if (data == null) {
                showToast("Loading page, please wait.");
            }
            else {
                data.split(",");
                switch (v.getId()) {
                    case R.id.timeclock:{
                        TimePicker picker = new TimePicker(this);
                        picker.setTopLineVisible(false);
                        picker.setLabel(":", "");
                        // The picker hands back hour and minute as separate strings, which are
                        // joined as "hour:minute".
                        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                            @Override
                            public void onTimePicked(String hour, String minute) {
                                sendCommand(215, hour + ":" + minute);
                            }
                        });
                        picker.show();
                    }

                    break;


                    case R.id.tongbu:{
                        // Uses the phone's local time in 24-hour form. For example, 9:05 pm is
                        // sent as "21:05".
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        System.out.println("hello world!" + formatter.format(curDate));
                        sendCommand(215, formatter.format(curDate));


                }
                    break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * The offline toast does not stop the update. S00 is split on commas and field 32, the 33rd,
     * goes on the button. A string with fewer fields throws, the exception is caught, and the
     * button keeps its old text.
     */
    void updateUI() {
        try {
            if (!chicoDevice.isOnline()) {
                showToast("Device is offline");
            }
            String data = mStatus.getS00();
            if (data == null) {
                showToast("Loading page, please wait.");
            } else {
                String dataArr[] = data.split(",");

                timeclock.setText(dataArr[32]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(ChicoSeekBar seekBar, int progress) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                MainTabActivity_.intent(this).start();
                break;

            default:
                break;
        }
    }

    /**
     * Push回调
     */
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

        // AIDL callbacks run on a binder thread, so the message is posted to the UI thread before
        // any view is touched.
        @Override
        public void onPush(final String msg) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIPush(msg);
                }
            });
        }

    };

    /**
     * The callback is registered under DeviceControlActivity's class name, and onDestroy removes
     * it under that same key, so both calls must change together.
     */
    ServiceConnection mPushServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            try {
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // With this cleared, onDestroy skips both removeCallback and unbindService.
            mPushService = null;
        }
    };

    @Override
    protected void onDestroy() {
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(mPushServiceConnection);
        }
        // Demo mode never created the agents or controller, so dereferencing them here would
        // throw.
        if (!chicoDevice.mIsExperience) {
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }


    /**
     * The dialog's only button runs back(), which opens the main tab. The isShowing check keeps
     * repeated offline pushes from stacking dialogs.
     */
    void showOfflineDialog() {
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils.getCustomForceDialog(this, null, getString(R.string.device_offline_try_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    back();
                }
            }).create();
        }

        if (!mOfflineDialog.isShowing()) {
            mOfflineDialog.show();
        }
    }

    void dismissOffineDialog() {
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    void back() {
        MainTabActivity_.intent(this).start();
    }

    /**
     * A message that does not parse (null) is ignored. Option 0 carries a full S00 string that
     * replaces the status. Option -1 with data "1" hides the offline dialog, and any other data
     * shows it.
     */
    void updateUIPush(String msg) {
        HardwareCmd cmd = HardwareCmd.parse(msg);
        if (cmd != null) {
            if (cmd.optionCode == 0) {
                mStatus.setS00(cmd.data);
                updateUI();
            }

            if (cmd.optionCode == -1) {
                if (TextUtils.equals(cmd.data, "1")) {
                    dismissOffineDialog();
                } else {
                    showOfflineDialog();
                }
            }

        }
    }

    /**
     * The 2206 body is parsed into a new ChicoNetworkStatus, which replaces mStatus whole.
     * trimTime runs first, before updateUI reads it.
     */
    @Override
    public void OnFetchDataSuccess(int api, int responseCode, final String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2206: { // 接口调用成功的回调
                LogUtil.d(responseBody);
                ChicoNetworkStatus chicoStatus = JSON.parseObject(responseBody, ChicoNetworkStatus.class);
                chicoStatus.trimTime();
                mStatus = chicoStatus;
                updateUI();
                break;
            }

            default:
                break;

        }

    }

    /**
     * A failed status request shows the server's error text, parsed from the body.
     */
    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2206:
                showToast(JsonUtil.parseErrorMsg(responseBody));
                break;

            default:
                break;
        }
    }

    /**
     * In experience mode this does nothing, so picking a time on a demo device sends nothing.
     */
    void sendCommand(int optionCode, String value) {
        if (!chicoDevice.mIsExperience) {
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
        }
    }

    /**
     * Only push-protocol replies are applied, as a status push; replies on other protocols are
     * ignored.
     */
    @Override
    public void OnControlSuccess(int optionCode, int protocol, String response) {
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(response);
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        showToast(R.string.device_config_fail);
    }

    /**
     * Width in pixels of the default display, as the window manager reports it.
     */
    public int getScreenWidth() {
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    public int getScreenHeight() {
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    /**
     * Demo mode pops normally. Otherwise it starts MainTabActivity and leaves this activity in
     * place.
     */
    @Override
    public void onBackPressed() {
        if (chicoDevice.mIsExperience) {
            super.onBackPressed();
        } else {
            MainTabActivity_.intent(this).start();
        }
    }
}
