/*
 * Shows and controls one device's status screen. In experience mode initData fills mStatus with a
 * demo status string, shows a notice and draws the status. Otherwise it requests the device
 * status, binds the push service, registers with the controller and requests history. Status
 * reaches mStatus by three paths: the 2206 fetch response, push messages posted to the UI thread,
 * and controller results with the push protocol; each path then calls updateUI, which splits the
 * status string on commas and maps fixed fields to views. Click handlers read the same split
 * string to pick a target screen or toggle power, and onDestroy removes what initData registered.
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
import android.widget.ImageButton;
import android.widget.ImageView;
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

@EActivity(R.layout.activity_microwell)
public class MicrowellActivity extends BaseActivity implements  View.OnClickListener, ChicoSeekBar.ChicoSeekBarChangeCallbak,FetchDataCallback, ChicoController.ControllerCallback {
    /**
     * Created on the first offline report and reused after that; push messages show or dismiss it.
     */
    AlertDialog mOfflineDialog;

    @Extra
    ChicoDevice chicoDevice;
    @ViewById
    TextView settlabel, settempc, curtempc,onlabel,offlabel,modelname;
    @ViewById
    ImageButton model,error,offon,the_home,the_operat,the_timer,the_system,back;
    @ViewById
    ImageView modelimage,setimage;
    @Extra
    HardwareCmd errorCmd;
    @Extra
    String myMessage;
    @Extra
    int tab,mytab;


    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;
    HardwareTstStatus mHardwareTstStatus;
    /**
     * Until a status arrives, the handlers treat a null status string as still loading.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

    IPushService mPushService;
    /**
     * Callbacks come in over the binder; onPush moves to the UI thread before touching views, and
     * the other callbacks do nothing.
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
        public void onPush(final String msg) throws RemoteException {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateUIPush(msg);
                }
            });
        }

    };
    /**
     * On connect, registers mPushCallback under DeviceControlActivity's class name; onDestroy
     * removes it with that same key, so the two must stay in sync.
     */
    ServiceConnection mPushServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            try {
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onDestroy skips removeCallback once the service is lost.
            mPushService = null;
        }
    };
    ChicoController mChicoController;



    @AfterViews
    void initData(){


        // chicoDevice comes from the intent extra and is used without a null check, so whoever
        // starts this screen must pass it.
        chicoDevice.log();

        // Experience mode never creates the agents, the binding or the controller; sendCommand and
        // onDestroy check mIsExperience before using them.
        if (chicoDevice.mIsExperience) {
            mStatus.setS00(getString(R.string.demo_HEAT_s00));
            AlertDialog.Builder buybuilder = new AlertDialog.Builder(this);
            buybuilder.setMessage("Trial version allows you to browse and test the application offline");
            buybuilder.setPositiveButton("OK", null);
            buybuilder.show();
            updateUI();
        }else {
            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());
            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);
            // Results come back through OnFetchDataSuccess or OnFetchDataFailed, because this
            // activity registered itself as the listener above.
            mDeviceAgent.getDeviceStatus(chicoDevice.getId());

            Intent pushServiceIntent = new Intent(this, PushService.class);
            pushServiceIntent.setAction("com.talvefen.sdk.push.listen");
            // BIND_AUTO_CREATE creates the service if needed; onDestroy releases the binding for
            // non-experience devices.
            bindService(pushServiceIntent, mPushServiceConnection, Context.BIND_AUTO_CREATE);

            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);
            new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);
        }
    }

    /**
     * Bound only to the back button; it opens the main tab screen rather than finishing.
     */
    @Click(R.id.back)
    void tapback(View view) {
        switch (view.getId()) {
            case R.id.back:
                MainTabActivity_.intent(this).start();
                break;
        }
    }

    /**
     * Every target needs the status first: with no status string a hint is shown. Otherwise field
     * 1 is passed as myMessage to the operating screen or used for the power toggle. Any
     * exception, such as a string with fewer than two fields, is caught and printed, so the click
     * does nothing.
     */
    @Click({R.id.model,R.id.error,R.id.setimage,R.id.settlabel,R.id.settempc,R.id.offlabel,R.id.onlabel,R.id.offon,R.id.the_operat,R.id.the_timer,R.id.the_system})
    void intEnvent(View view) {
        try {
            String data=null;

            data = mStatus.getS00();

            String[] dataArr = null;

            if (data==null) {
                showToast("Loading page, please wait.");
            }else{
                dataArr = data.split(",");

                switch (view.getId()) {
                    case R.id.model:
                        OperatingActivity_.intent(this).chicoDevice(chicoDevice).myMessage(dataArr[1]).start();
                        break;
                    case R.id.error:
                        // mytab 1 makes MainTabActivity's onResume select tab 1.
                        MainTabActivity_.intent(this).mytab(1).start();
                        break;
                    case R.id.setimage:
                        OperatingActivity_.intent(this).chicoDevice(chicoDevice).myMessage(dataArr[1]).start();
                        break;
                    case R.id.settlabel:
                        OperatingActivity_.intent(this).chicoDevice(chicoDevice).myMessage(dataArr[1]).start();
                        break;
                    case R.id.settempc:
                        OperatingActivity_.intent(this).chicoDevice(chicoDevice).myMessage(dataArr[1]).start();
                        break;
                    case R.id.offlabel:
                        TimerActivity_.intent(this).chicoDevice(chicoDevice).start();
                        break;
                    case R.id.onlabel:
                        TimerActivity_.intent(this).chicoDevice(chicoDevice).start();
                        break;
                    // If field 1 is "0" the code sends command 1 with "1", and for any other value
                    // it sends "0", so each tap asks for the opposite of the shown state. Offline
                    // devices get a toast and no command.
                    case R.id.offon:
                        if (chicoDevice.isOnline()) {
                            if (dataArr[1].equals("0")){
                                sendCommand(1, "1");
                                System.out.println("已发送1");
                            }else {
                                sendCommand(1, "0");
                                System.out.println("已发送0");
                            }
                        }else {
                            showToast("Device is offline");
                        }
                        break;
                    case R.id.the_operat:
                        OperatingActivity_.intent(this).chicoDevice(chicoDevice).myMessage(dataArr[1]).start();
                        break;
                    case R.id.the_timer:
                        TimerActivity_.intent(this).chicoDevice(chicoDevice).start();
                        break;
                    case R.id.the_system:
                        SystemActivity_.intent(this).chicoDevice(chicoDevice).start();
                        break;
                }
            }
        }catch (Exception e){
            System.out.println(e.toString()+"hah");
        }

    }


    /**
     * Reads fields by fixed position after a comma split: 1, 2, 3, 5, 7 to 11 and 16. A short or
     * malformed string throws at the failing field; the exception is caught and printed, and views
     * set before that field keep their new values.
     */
    void updateUI() {
        try {
            // The offline toast does not stop the update; the last known status is still drawn.
            if (!chicoDevice.isOnline()) {
                showToast("Device is offline");
            }

            String data = mStatus.getS00();

            String[] dataArr = null;
            if (data == null) {
                showToast("Loading page, please wait.");
            } else {
                dataArr = data.split(",");

                // Mode codes "00", "01" and "05" each pick an icon; any other value leaves the
                // previous icon.
                if (dataArr[2].equals("00")) {
                    model.setImageDrawable(getResources().getDrawable(R.drawable.cooling));
                }
                if (dataArr[2].equals("01")) {
                    model.setImageDrawable(getResources().getDrawable(R.drawable.heating));
                }
                if (dataArr[2].equals("05")) {
                    model.setImageDrawable(getResources().getDrawable(R.drawable.automode));
                }
                if (dataArr[11].equals("0")) {
                    error.setVisibility(View.INVISIBLE);
                } else {
                    error.setVisibility(View.VISIBLE);
                }
                // The set point is field 5 as an integer, e.g. "08" shows "8℃". The current
                // temperature drops the first character of field 3 first, e.g. "025" shows "25℃".
                settempc.setText(Integer.parseInt(dataArr[5]) + "℃");
                curtempc.setText(Integer.parseInt(dataArr[3].substring(1)) + "℃");

                // Field 16 values 0, 1 and 2 set the pump icon and name; any other value keeps the
                // previous ones.
                if (dataArr[16].equals("0")) {
                    modelimage.setImageDrawable(getResources().getDrawable(R.drawable.pumpmodeperiodical));
                    modelname.setText("periodical");
                }
                if (dataArr[16].equals("1")) {
                    modelimage.setImageDrawable(getResources().getDrawable(R.drawable.pumpmodecontinuous));
                    modelname.setText("continuous");
                }
                if (dataArr[16].equals("2")) {
                    modelimage.setImageDrawable(getResources().getDrawable(R.drawable.pumpmodemicro));
                    modelname.setText("microECONOMY+");
                }

                // If field 1 is "0" the off icon shows and the mode and set point are hidden; any
                // other value shows them.
                if (dataArr[1].equals("0")) {
                    offon.setImageDrawable(getResources().getDrawable(R.drawable.hpisoff));
                    model.setVisibility(View.INVISIBLE);
                    settempc.setVisibility(View.INVISIBLE);
                } else {
                    offon.setImageDrawable(getResources().getDrawable(R.drawable.hpison));
                    model.setVisibility(View.VISIBLE);
                    settempc.setVisibility(View.VISIBLE);
                }
                // Fields 8 and 10 supply the on and off label texts; if field 7 or 9 is "0", the
                // matching label is hidden.
                onlabel.setText(getString(R.string.seton) + " " + dataArr[8]);
                offlabel.setText(getString(R.string.setoff) + " " + dataArr[10]);
                if (dataArr[7].equals("0")) {
                    onlabel.setVisibility(View.INVISIBLE);
                } else {
                    onlabel.setVisibility(View.VISIBLE);
                }
                if (dataArr[9].equals("0")) {
                    offlabel.setVisibility(View.INVISIBLE);
                } else {
                    offlabel.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(ChicoSeekBar seekBar, int value) {
    }

    /**
     * A click on the view with id left opens the main tab screen.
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
        // Uses the same key as onServiceConnected; mPushService is null if the service never
        // connected or was lost.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The binding and the listeners exist only for non-experience devices.
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }

    /**
     * The dialog's button returns to the main tabs; show is skipped while the dialog is visible,
     * so repeated offline pushes don't stack it.
     */
    void showOfflineDialog() {
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils.getCustomForceDialog(this, null, getString(R.string.device_offline_try_later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    back();
                }
            }).create();
        }
        if (!mOfflineDialog.isShowing()) {
            mOfflineDialog.show();
        }
    }

    void dismissOffineDialog(){
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }
    void back() {
        MainTabActivity_.intent(this).start();
    }

    void updateUIPush(String msg) {
        // Messages that parse to null are dropped.
        HardwareCmd cmd = HardwareCmd.parse(msg);
        if (cmd != null) {
            // 0: status data, -1: online state
            if (cmd.optionCode == 0) {
                mStatus.setS00(cmd.data);
                updateUI();
            }
            if(cmd.optionCode == -1){
                // Online data "1" hides the offline dialog; any other value shows it.
                if (TextUtils.equals(cmd.data, "1")) {
                    dismissOffineDialog();
                } else {
                    showOfflineDialog();
                }
            }
        }
    }

    @Override
    public void OnFetchDataSuccess(int requestCode, int responseCode, String data) {
        dismissWaitDialog();
        switch (requestCode) {
            // Parses the body into a new status, calls trimTime on it, and replaces mStatus before
            // redrawing; other request codes are ignored.
            case 2206:
                LogUtil.d(data);
                ChicoNetworkStatus status = JSON.parseObject(data, ChicoNetworkStatus.class);
                status.trimTime();
                mStatus = status;
                updateUI();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int requestCode, Throwable throwable, String data) {
        dismissWaitDialog();
        switch (requestCode) {
            // When the status request fails, shows the error text parsed from the response and
            // sends command 0 with "-1".
            case 2206:
                showToast(JsonUtil.parseErrorMsg(data));
                sendCommand(0, "-1");
                break;
            default:
                break;
        }
    }

    /**
     * In experience mode mChicoController is never created, so commands are skipped without
     * notice.
     */
    void sendCommand(int code, String data) {
        if (!chicoDevice.mIsExperience) {
            mChicoController.sendCommand(code, chicoDevice.getId(), data);
        }
    }

    @Override
    public void OnControlSuccess(int optionCode, int protocol, String data) {
        // Only protocol 2 is handled, as a push message. Other protocols are ignored.
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(data);
        }
    }

    @Override
    public void onBackPressed() {
        // Experience mode uses normal back handling; otherwise the main tabs are started and this
        // activity is not finished here.
        if (chicoDevice.mIsExperience) {
            super.onBackPressed();
        } else {
            MainTabActivity_.intent(this).start();
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String data) {
        // Every control failure shows the same message, whatever the option code or data.
        showToast(R.string.device_config_fail);
    }

    /**
     * Width in pixels of the default display, as filled into a Point by getSize.
     */
    public int getScreenWidth() {
        Point out = new Point();
        getWindowManager().getDefaultDisplay().getSize(out);
        return out.x;
    }

    /**
     * 获取屏幕高度(px)
     */
    public int getScreenHeight() {
        Point out = new Point();
        getWindowManager().getDefaultDisplay().getSize(out);
        return out.y;
    }
}
