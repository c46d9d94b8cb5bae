/*
 * Shows a device's system menu, where three buttons open the clock, temperature and heat settings
 * screens for the same device, and back returns to MicrowellActivity. In experience mode only a
 * demo S00 string is loaded and no command is sent. Otherwise initData registers with the device
 * and sensor agents and the controller, requests status and history, and binds the push service,
 * whose callback is attached in onServiceConnected. Status replies for api 2206 replace mStatus,
 * option-code-0 pushes replace its S00 string, code -1 toggles the offline dialog, and onDestroy
 * undoes the same registrations and binding.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the listener for agent fetch results and controller results; the seek bar callback has
 * an empty body.
 */
@EActivity(R.layout.activity_system)
public class SystemActivity extends BaseActivity
        implements View.OnClickListener, ChicoSeekBar.ChicoSeekBarChangeCallbak, FetchDataCallback, ChicoController.ControllerCallback {


    /**
     * Injected from the launching intent; initData and onDestroy dereference it with no null
     * check, so every launcher must pass a device.
     */
    @Extra
    ChicoDevice chicoDevice;
    /**
     * Starts empty, is replaced whole by each api 2206 reply, and has its S00 string overwritten
     * by option-code-0 pushes for this device.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();








    @ViewById
    Button setpara;
    @ViewById
    ImageButton back;

    @ViewById
    Button setwendu;
    @ViewById
    Button setclock;


    /**
     * Set only outside experience mode; sendCommand checks the mode before using it.
     */
    ChicoController mChicoController;


    /**
     * Built lazily by showOfflineDialog and reused afterwards, so at most one offline dialog
     * exists per activity.
     */
    AlertDialog mOfflineDialog;
    HardwareTstStatus mHardwareTstStatus;

    // 数据层相关接口代理
    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;


    /**
     * Runs once the views are injected. Outside experience mode the agent listeners are registered
     * before the status request is issued, and onDestroy unregisters each of them under the same
     * mode check.
     */
    @AfterViews
    void initData() {
        chicoDevice.log();

        // 体验模式
        if (chicoDevice.mIsExperience) {
            mStatus.setS00(getString(R.string.demo_HEAT_s00));
            updateUI();
        } else { // 非体验模式：需要注册监听
            mDeviceAgent = new DeviceAgent(getApplicationContext());

            mSensorAgent = new SensorAgent(getApplicationContext());

            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);

            mDeviceAgent.getDeviceStatus(chicoDevice.getId());


            Intent push = new Intent(this, PushService.class);
            push.setAction("com.talvefen.sdk.push.listen");
            // Binding is asynchronous; mPushService and the push callback are only set later in
            // onServiceConnected, so no push reaches this screen before then.
            bindService(push, mPushServiceConnection, BIND_AUTO_CREATE);

            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);
            new DataAgent(this).getAllHistory(chicoDevice.getId(),1);

        }
    }



    /**
     * Opens MicrowellActivity for the same device; this method does not finish the current
     * activity.
     */
    @Click(R.id.back)
    void tapback(View view){
        switch (view.getId()) {
            case R.id.back:
                MicrowellActivity_.intent(this).chicoDevice(chicoDevice).start();

        }
    }

    /**
     * Each button opens its settings screen with the same chicoDevice extra, so the next screen
     * works on the same device.
     */
    @Click({R.id.setclock,R.id.setwendu,R.id.setpara})
    void intEnvent(View view){
        switch (view.getId()) {


            case R.id.setclock:
                SetclockActivity_.intent(this).chicoDevice(chicoDevice).start();
                break;
            case R.id.setwendu:
                SetTmepActivity_.intent(this).chicoDevice(chicoDevice).start();
                break;
            case R.id.setpara:
                HeatSettingActivity_.intent(this).chicoDevice(chicoDevice).start();
                break;
        }
    }



    /**
     * Only warns when the device is offline; this screen draws nothing from mStatus, so status
     * updates show nothing here beyond that toast.
     */
    void updateUI() {
        if(!chicoDevice.isOnline()){
            showToast("Device is offline");;
        }
    }



    @Override
    public void onProgressChanged(ChicoSeekBar chicoSeekBar, int progress) {
    }

    /**
     * The R.id.left case returns to the main tab screen; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                MainTabActivity_.intent(this).start();
                break;

        }
    }


    @Override
    protected void onDestroy() {
        // mPushService is set only once the connection completes, so the callback is removed only
        // then, under the same key it was added with in onServiceConnected.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        // The push binding, agents and controller exist only outside experience mode; in
        // experience mode the agents and controller are null.
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }


    /**
     * Creates the dialog on first use; the isShowing check keeps repeated offline pushes from
     * showing it again while it is up. Its button calls back(), which opens the main tab screen.
     */
    void showOfflineDialog() {
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils.getCustomForceDialog(this, null, getString(R.string.device_offline_try_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    back();
                }
            }).create();
        }
        if (!mOfflineDialog.isShowing()) {
            mOfflineDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    void dismissOffineDialog() {
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    void back() {
        MainTabActivity_.intent(this).start();
    }


    IPushService mPushService;

    /**
     * Only onPush acts; the connection-state callbacks are empty. Binder calls arrive on a binder
     * thread, so onPush posts its work to the UI thread before views or dialogs are touched.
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

        @Override
        public void onPush(String msg) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIPush(msg);
                }
            });
        }
    };


    /**
     * Messages that fail to parse or name another device are dropped. Option code 0 stores the
     * data as the new S00 string; option code -1 carries online state, where data "1" hides the
     * offline dialog and any other value, null included, shows it.
     */
    void updateUIPush(String msg) {
        HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
        if (hardwareCmd != null) {
            if (TextUtils.equals(hardwareCmd.deviceId, chicoDevice.getId())) {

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
    }

    /**
     * Wraps the binder, then registers mPushCallback under the same key that onDestroy later
     * removes; a RemoteException is only logged, which leaves the screen without pushes.
     */
    ServiceConnection mPushServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mPushService = IPushService.Stub.asInterface(iBinder);

            try {
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mPushService = null;
        }
    };



    //===============================下面是数据接口回调=======================================================

    @Override
    public void OnFetchDataSuccess(int api, int code, String json) {
        // Every reply first closes the wait dialog. Only api 2206 is handled further: the JSON is
        // parsed into a fresh ChicoNetworkStatus, trimTime is applied, and the result replaces
        // mStatus before updateUI runs.
        dismissWaitDialog();

        switch (api) {
                case 2206:
                    LogUtil.d(json);
                    ChicoNetworkStatus status = JSON.parseObject(json, ChicoNetworkStatus.class);
                    status.trimTime();
                    mStatus = status;
                    updateUI();
                break;


        }
    }


    @Override
    public void OnFetchDataFailed(int api, Throwable t, String responseString) {
        // For api 2206 the error text extracted by JsonUtil is shown; failures of any other api
        // only close the wait dialog.
        dismissWaitDialog();
        switch (api) {
            case 2206:
                showToast(JsonUtil.parseErrorMsg(responseString));
                break;


        }
    }

    //======================================实际控制相关======================================

    void sendCommand(int optionCode, String value) {
        // 非体验模式，向服务器发送控制指令
        if (!chicoDevice.mIsExperience) {
            // mChicoController exists only outside experience mode, so the mode check also keeps
            // this call off a null controller; in experience mode the command is dropped.
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
        }
    }


    /**
     * Push-protocol results carry a message in push format, so they go through updateUIPush and
     * its device-id filter; results with any other protocol change nothing.
     */
    @Override
    public void OnControlSuccess(int optionCode, int protocol, String value) {
        // 协议为2时按推送消息更新界面
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(value);
        }


    }



    /**
     * Outside experience mode super is not called, so the default finish does not happen; the main
     * tab screen is started on top instead.
     */
    @Override
    public void onBackPressed() {

        if (chicoDevice.mIsExperience) {
            super.onBackPressed();
        } else {
            MainTabActivity_.intent(this).start();
        }

    }

    /**
     * Every failed command shows the same toast; optionCode, protocol and error are not used.
     */
    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        showToast(R.string.device_config_fail);
    }
    /**
     * Width in pixels of the default display, as filled in by Display.getSize.
     */
    public int getScreenWidth() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        return point.x;
    }
    public int getScreenHeight() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        return point.y;
    }
}
