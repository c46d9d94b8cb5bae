/*
 * Shows and sets a device's on and off clock times. The status S00 is a comma-separated string:
 * updateUI writes field 8 onto the onclock button and field 10 onto offclock, and a tap opens a
 * time picker only when field 7 (on) or field 9 (off) equals "1", then sends the picked time with
 * option code 0x06 or 0x08. S00 comes from the api 2206 status reply, from option-code-0 pushes,
 * or in experience mode from a demo string. Outside experience mode initData registers with the
 * agents and controller and binds the push service, and onDestroy undoes the same steps.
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the listener for agent fetch results and controller results; the seek bar callback has
 * an empty body.
 */
@EActivity(R.layout.activity_timer)
public class TimerActivity extends BaseActivity
        implements View.OnClickListener, ChicoSeekBar.ChicoSeekBarChangeCallbak, FetchDataCallback, ChicoController.ControllerCallback {


    /**
     * Injected from the launching intent; initData and onDestroy dereference it with no null
     * check, so every launcher must pass a device.
     */
    @Extra
    ChicoDevice chicoDevice;
    /**
     * Starts with no S00, so until the first status arrives intEnvent and updateUI show a loading
     * toast and return early.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();




    @ViewById
    ImageButton back;


    /**
     * Its text shows field 8 of S00; the off-clock button below shows field 10.
     */
    @ViewById
    Button onclock;
    @ViewById
    Button offclock;
    ChicoController mChicoController;


    AlertDialog mOfflineDialog;
    HardwareTstStatus mHardwareTstStatus;

    // 数据层相关接口代理
    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;


    /**
     * Runs after view injection. In experience mode updateUI renders the demo string at once;
     * otherwise the labels keep their layout text until the status reply or a push supplies S00.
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
            // onServiceConnected.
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
     * Re-splits the current S00 on every tap, so the enable flags follow the latest status.
     * Example: with fields 7 to 10 being "1", "07:30", "0", "22:00", onclock opens the picker
     * while offclock shows the parameters toast. String.split drops trailing empty fields, so a
     * string ending in commas can come out short; an index past the end throws and is swallowed by
     * the catch below, and the tap then does nothing.
     */
    @Click({R.id.onclock,R.id.offclock})
    void intEnvent(View view){
        try {
            String data = mStatus.getS00();
            if(data==null){showToast("Loading page, please wait.");return;}
            String[] dataArr = data.split(",");

            switch (view.getId()) {
                case R.id.onclock:
                    // Each branch ends in break, so the on-clock case never falls into the
                    // off-clock case.
                    if(dataArr[7].equals("1")) {
                        final TimePicker onpicker = new TimePicker(this);
                        onpicker.setTopLineVisible(false);
                        onpicker.setLabel(":", "");
                        onpicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                            @Override
                            public void onTimePicked(String hour, String minute) {
                                // The picked hour and minute are joined with a colon, so "07" and
                                // "30" give "07:30". The label is not changed here; it only
                                // updates when a new S00 arrives by push or control reply.
                                sendCommand(0x06, hour + ":" + minute);
                            }
                        });
                        onpicker.show();
                        break;
                    } else {
                        showToast("Please set the ability to be valid in System paramenters");
                        break;
                    }
                case R.id.offclock:
                    if(dataArr[9].equals("1")) {
                        final TimePicker offpicker = new TimePicker(this);
                        offpicker.setTopLineVisible(false);
                        offpicker.setLabel(":", "");
                        offpicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                            @Override
                            public void onTimePicked(String ohour, String ominute) {
                                // Works like the on-clock picker but sends with option code 0x08.
                                sendCommand(0x08, ohour + ":" + ominute);
                            }
                        });
                        offpicker.show();
                        break;
                    } else {
                        showToast("Please set the ability to be valid in System paramenters");
                        break;
                    }
            }

        }catch (Exception e) {
            // Any failure while reading S00, including a too-short field array, is logged and the
            // tap ignored.
            e.printStackTrace();
        }

    }



    /**
     * The offline toast does not stop the redraw. With fields 8 and 10 being "07:30" and "22:00",
     * onclock shows "07:30" and offclock "22:00". offclock (index 10) is set first, so an array of
     * 10 or fewer fields throws before either label changes, and both keep their old text.
     */
    void updateUI() {
        try {
            if(!chicoDevice.isOnline()){
                showToast("Device is offline");;
            }
            String data = mStatus.getS00();
            if(data==null){showToast("Loading page, please wait.");return;}
            String[] dataArr = data.split(",");
                offclock.setText(dataArr[10]);
                onclock.setText(dataArr[8]);

        }catch (Exception e) {
            e.printStackTrace();
        }


    }



    @Override
    public void onProgressChanged(ChicoSeekBar chicoSeekBar, int progress) {
    }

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
        // mPushService is set only once connected, so the callback is removed only then. The
        // removal key matches the one used in onServiceConnected.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        // These objects and the push binding exist only outside experience mode.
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
     * showing it twice. Its button calls back(), which opens the main tab screen.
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
     * Only onPush acts. Binder calls arrive on a binder thread, so the work is posted to the UI
     * thread before labels or dialogs are touched.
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
     * Commands for any other device id are dropped. Option code 0 replaces the whole S00 string
     * and redraws the clock labels. Option code -1 carries online state: "1" hides the offline
     * dialog, and anything else, null included, shows it.
     */
    void updateUIPush(String msg) {
        HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
        if (hardwareCmd != null && TextUtils.equals(hardwareCmd.deviceId, chicoDevice.getId())) {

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
     * Wraps the binder, then registers mPushCallback under the same key that onDestroy later
     * removes; a RemoteException is only logged.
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
        // Every reply first closes the wait dialog. For api 2206 the parsed and trimmed status
        // replaces mStatus whole, and updateUI redraws both clock labels from its S00.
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
        // For api 2206 the error text extracted by JsonUtil is shown; other failures only close
        // the wait dialog.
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
            // mChicoController exists only outside experience mode, so in experience mode a picked
            // time is dropped and never reaches a null controller.
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
        }
    }


    /**
     * Push-protocol results go through updateUIPush, so a reply with option code 0 for this device
     * redraws the clock labels; other protocols are ignored.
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
     * Every failed command shows the same toast, whichever clock was being set.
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
