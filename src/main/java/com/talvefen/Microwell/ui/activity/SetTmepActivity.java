/*
 * Displays five temperature readings of one device, all parsed from a comma-separated status
 * string kept in mStatus. In demo mode the string comes from a resource and is shown at once.
 * Otherwise initData registers this activity with the device, sensor and controller agents,
 * requests the device status and binds the push service. Status then arrives by three paths: a
 * fetch reply for task 2206 replaces mStatus, while pushes and controller replies pass through
 * updateUIPush, which keeps only commands for this device. Each path ends in updateUI, and
 * onDestroy undoes the registrations and the binding made outside demo mode.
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
import android.widget.ImageButton;
import android.widget.TextView;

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

@EActivity(R.layout.activity_settemp)
public class SetTmepActivity extends BaseActivity
        implements View.OnClickListener, ChicoSeekBar.ChicoSeekBarChangeCallbak, FetchDataCallback,
        ChicoController.ControllerCallback{

    //extra

    @Extra
    ChicoDevice chicoDevice;

    /**
     * A fetch reply replaces this object whole, while a push only sets its S00 string.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

    HardwareTstStatus mHardwareTstStatus;

    @ViewById
    ImageButton back;

    @ViewById
    TextView temp14;

    @ViewById
    TextView temp15;

    @ViewById
    TextView temp16;

    @ViewById
    TextView temp17;

    @ViewById
    TextView temp18;

    AlertDialog mOfflineDialog;
    ChicoController mChicoController;
    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;
    IPushService mPushService;





    @AfterViews
    void initData() {


        chicoDevice.log();



        // Demo mode creates no agents, controller or service binding. onDestroy, sendCommand and
        // onBackPressed check the same flag.
        if (chicoDevice.mIsExperience) {
            mStatus.setS00(getString(R.string.demo_HEAT_s00));
            updateUI();
        } else {

            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());

            // Listeners are registered before the status request so that its reply reaches
            // OnFetchDataSuccess.
            mDeviceAgent.registerAPIListener(SetTmepActivity.this);
            mSensorAgent.registerAPIListener(SetTmepActivity.this);



            mDeviceAgent.getDeviceStatus(chicoDevice.getId());
            Intent bind = new Intent(this, PushService.class);
            bind.setAction("com.talvefen.sdk.push.listen");
            // mPushService stays null until onServiceConnected runs, which happens after this call
            // returns.
            bindService(bind, mPushServiceConnection, BIND_AUTO_CREATE);
            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);
            new DataAgent(SetTmepActivity.this).getAllHistory(chicoDevice.getId(),1);


        }
    }


    @Click({R.id.back})
    void intEnvent(View v) {
        switch (v.getId()) {

            case R.id.back:
                // The back button opens the system screen for the same device rather than
                // finishing this one.
                SystemActivity_.intent(this).chicoDevice(chicoDevice).start();
                break;
        }
    }

    // 更新ui

    void updateUI() {
        try {
            // 1. 设备是否在线
            if (!chicoDevice.isOnline()) {
                showToast("Device is offline");
            }
            String data = mStatus.getS00();
            if (data == null) {
                showToast("Loading page, please wait.");
            } else {
                // Fields are read by position: 3 for T2, 29 for T3, 30 for T4, 31 for T1 and 4 for
                // T5. A leading plus is cut off before parsing and written back into the text, so
                // "+25" shows as +25℃ and "-3" as -3℃. A short string or a non-numeric field
                // throws, and the catch below leaves any labels not yet reached unchanged.
                String[] dataArr = data.split(",");
                //T2
                if (dataArr[3].contains("+")) {
                    temp14.setText("14 - Input water temperature (T2): +" + Integer
                            .parseInt(dataArr[3].substring(1)) + "℃");
                } else {
                    temp14.setText("14 - Input water temperature (T2): " + Integer
                            .parseInt(dataArr[3]) + "℃");
                }
                //T3
                if (dataArr[29].contains("+")) {
                    temp15.setText("15 - Ambient air temperature (T3): +" + Integer
                            .parseInt(dataArr[29].substring(1)) + "℃");
                } else {
                    temp15.setText("15 - Ambient air temperature (T3): " + Integer
                            .parseInt(dataArr[29]) + "℃");
                }
                //T4

                if (dataArr[30].contains("+")) {
                    temp16.setText("16 - Compressor discharge temperature (T4): +" + Integer
                            .parseInt(dataArr[30].substring(1)) + "℃");
                } else {
                    temp16.setText("16 - Compressor discharge temperature (T4): " + Integer
                            .parseInt(dataArr[30]) + "℃");
                }
                //T1
                if (dataArr[31].contains("+")) {
                    temp17.setText("17 - Evaporator temperature (T1): +" + Integer
                            .parseInt(dataArr[31].substring(1)) + "℃");
                } else {
                    temp17.setText("17 - Evaporator temperature (T1): " + Integer
                            .parseInt(dataArr[31]) + "℃");
                }
                //T5
               if (dataArr[4].contains("+")){
                   temp18.setText("18 - Output water temperature (T5): +" + Integer
                           .parseInt(dataArr[4].substring(1)) + "℃");

               }else {
                   temp18.setText("18 - Output water temperature (T5): " + Integer
                           .parseInt(dataArr[4]) + "℃");

               }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//滑动条

    @Override
    public void onProgressChanged(ChicoSeekBar seekbar, int progress) {

    }


//左上角返回首页按钮


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The left view opens the main tab screen; every other id is ignored.
            case R.id.left:
                MainTabActivity_.intent(this).start();
                break;
            default:
                break;
        }
    }




// ondestroy
    @Override
    protected void onDestroy() {
        if (mPushService != null) {
            try {
                // The key must match the one used in onServiceConnected. mPushService is non-null
                // only once the service has connected, so the callback is removed only then.
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Demo mode never bound the service nor created these objects, so they are released only
        // otherwise.
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            mDeviceAgent.unRegisterAPIListener(SetTmepActivity.this);
            mSensorAgent.unRegisterAPIListener(SetTmepActivity.this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }


//设备离线dialog
    void showOfflineDialog() {
        // The dialog is built once and reused, and its button sends the user to the main tab
        // screen.
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils.getCustomForceDialog(this, null,
                    getString(R.string.device_offline_try_later),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    }).create();
        }
        // Repeated offline pushes do not stack dialogs.
        if (!mOfflineDialog.isShowing()) {
            mOfflineDialog.show();
        }
    }

//返回方法
    void back() {
        MainTabActivity_.intent(this).start();
    }
    void dismissOffineDialog() {
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    void updateUIPush(String data) {
        // A command that fails to parse comes back null and is dropped by the check below.
        HardwareCmd hardwareCmd = HardwareCmd.parse(data);
        if (hardwareCmd != null && TextUtils.equals(hardwareCmd.deviceId, chicoDevice.getId())) {
            // Commands for other devices are dropped. Option code 0 carries a new status string.
            // Code -1 carries the online state: "1" hides the offline dialog, and any other value
            // shows it.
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




//接口



    @Override
    public void OnFetchDataSuccess(int taskId, int code, String data) {
        // The wait dialog is dismissed for every task id, including ones not handled below.
        dismissWaitDialog();
        switch (taskId) {
            case 2206: {
                LogUtil.d(data);
                // The reply body is parsed as JSON into a new status object and trimTime is
                // applied. The result then replaces mStatus entirely before the redraw.
                ChicoNetworkStatus status = JSON.parseObject(data, ChicoNetworkStatus.class);
                status.trimTime();
                mStatus = status;
                updateUI();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int taskId, Throwable tr, String data) {
        dismissWaitDialog();
        switch (taskId) {
            case 2206:
                // The error message shown is extracted from the reply body.
                showToast(JsonUtil.parseErrorMsg(data));
                break;
            default:
                break;
        }
    }

    void sendCommand(int optionCode, String data) {
        // Demo mode has no controller, so commands are skipped there.
        if (!chicoDevice.mIsExperience) {
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), data);
        }
    }



    @Override
    public void OnControlSuccess(int optionCode, int protocol, String body) {

        // Only push-format replies are treated as status updates.
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(body);
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        // Every control failure shows the same message, whatever the option code.
        showToast(R.string.device_config_fail);
    }

@Override
public void onBackPressed() {
    // Outside demo mode, back opens the main tab screen without calling super, so this path does
    // not finish the activity.
    if (chicoDevice.mIsExperience) {
        super.onBackPressed();
    } else {
        MainTabActivity_.intent(this).start();
    }
}
    //push连接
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
        public void onPush(final String data) throws RemoteException {
            // Push callbacks may arrive off the UI thread, so the view update is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIPush(data);
                }
            });

        }
    };
//push服务
    ServiceConnection mPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing this makes onDestroy skip removeCallback after a disconnect.
            mPushService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the push service interface, then registers mPushCallback
            // under the class-name key that onDestroy removes.
            mPushService = IPushService.Stub.asInterface(service);
            try {
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Both size getters read the default display's size in pixels into a Point and return one
     * axis.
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
