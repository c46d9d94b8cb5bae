/*
 * Drives a control screen for one heat pump by turning a comma-separated status string (S00) into
 * button states and a temperature slider, and by turning taps and slider releases into numbered
 * commands. In live mode, initData registers the agents and the controller, requests the device
 * status (api 2206) and binds the push service. The status reply replaces mStatus and pushed S00
 * updates overwrite its string; both then call updateUI. The button handlers and updateUI read
 * fixed indices of the same split S00 array, so both depend on its field layout. In demo mode no
 * agents, service or controller exist, sendCommand does nothing, and onDestroy skips the matching
 * teardown.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_operating)
public class OperatingActivity extends BaseActivity implements View.OnClickListener, ChicoSeekBar.ChicoSeekBarChangeCallbak, FetchDataCallback, ChicoController.ControllerCallback, SeekBar.OnSeekBarChangeListener {
    /**
     * Its mIsExperience flag chooses demo or live mode throughout, and its id filters pushes and
     * addresses every command.
     */
    @Extra ChicoDevice chicoDevice;
    /**
     * Read only in live mode, where the value "0" opens a dialog saying the pump is off; equals is
     * called on it, so it must be non-null there.
     */
    @Extra  String myMessage;

    @ViewById ImageButton back;
    @ViewById
    ImageButton autobtn,heatbtn ,defrostingbtn,sauna,hotel,family,jacuzzi;
    @ViewById  ImageButton coldbtn;
    @ViewById TextView autotext,heattext,defrostingtext,coldtext,wendu,settempc,curtempc;
    @ViewById SeekBar wenduprogress;
    @ViewById TextView xiaxian,shangxian;
    @ViewById
    RelativeLayout temodel;
    /**
     * Lower bound of the slider in degrees, -5 or 5, chosen from field 12 in updateUI. Slider
     * progress is the setpoint minus this value, and the label adds it back.
     */
    private int  textxia;
    /**
     * statusText holds the last S00 string read from mStatus, and tempText holds the slider label
     * with the degree sign removed.
     */
    private String tempText,statusText  ;
    /**
     * The agents and controller are created only in live mode and stay null in demo mode, which is
     * why sendCommand and onDestroy check mIsExperience before using them.
     */
    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;
    ChicoController mChicoController;
    /**
     * The 2206 reply replaces this whole object, while pushes only overwrite its S00. When its S00
     * is null, the handlers show the loading toast instead of parsing.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();
    HardwareTstStatus mHardwareTstStatus;
    IPushService mPushService;
    /**
     * Created on the first offline push and reused for later ones.
     */
    AlertDialog mOfflineDialog ;

    @AfterViews
    void initData() {
        chicoDevice.log();
        // Demo mode renders a canned status string and never sets the slider listener, so in demo
        // mode the slider neither updates the label nor sends anything.
        if (chicoDevice.mIsExperience) {
            mStatus.setS00(getString(R.string.demo_HEAT_s00));
            updateUI();
        } else {
            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());
            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);
            wenduprogress.setOnSeekBarChangeListener(this);
            // The answer arrives in OnFetchDataSuccess with api 2206 and supplies the first status
            // for updateUI.
            mDeviceAgent.getDeviceStatus(chicoDevice.getId());
            Intent intent = new Intent(this, PushService.class);
            intent.setAction("com.talvefen.sdk.push.listen");
            // Binding is asynchronous: the push callback is added only when onServiceConnected
            // runs. onDestroy unbinds under the same live-mode condition.
            bindService(intent, mPushServiceConnection, Context.BIND_AUTO_CREATE);
            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);
            // Replies to this request with an api id other than 2206 fall through the switch in
            // OnFetchDataSuccess.
            new DataAgent(this).getAllHistory(chicoDevice.getId(),1);
            if (myMessage.equals("0"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Heat pump is turned off. Please go to Home screen to turn it on");
                builder.setPositiveButton("OK", null);
                builder.show();
            }


        }

    }

    @Click({R.id.back})
    void tapback(View v) {

        // Opens MicrowellActivity_ with the same device without finishing this activity.
        switch (v.getId()) {
            case R.id.back:
                MicrowellActivity_.intent(this).chicoDevice(chicoDevice).start();
                break;
            default:

                break;
        }
    }
    /**
     * Each tap re-splits the current S00 string and checks the defrost flags before sending. A
     * missing field or non-numeric value throws, is caught at the end, and no command goes out.
     */
    @Click({R.id.autobtn,R.id.coldbtn,R.id.heatbtn,R.id.defrostingbtn,R.id.sauna,R.id.hotel,R.id.family,R.id.jacuzzi})
    void intEnvent(View v){
        try {
        statusText = mStatus.getS00();
        // There is no S00 before the 2206 reply or the first push, and in that case the toast
        // takes the place of any command.
        if(statusText==null){ showToast("Loading page, please wait.");}else
        {
            String dataArr[] = statusText.split(",");
            switch (v.getId()) {
            // Mode buttons send option code 2 with "5", "0" or "1". updateUI reads the same codes
            // back from field 2 as "05", "00" and "01" to highlight auto, cooling and heating.
            case R.id.autobtn:
                if (dataArr[21].equals("1") || dataArr[20].equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Forced defrosting is active. Please wait to finish");
                    builder.setPositiveButton("OK",null);
                    builder.show();
                }else {
                    sendCommand(2, "5");
                }
                break;
            case R.id.coldbtn:
                if (dataArr[21].equals("1") || dataArr[20].equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Forced defrosting is active. Please wait to finish");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                } else {
                    sendCommand(2, "0");
                }
                break;
            case R.id.heatbtn:
                if (dataArr[21].equals("1") || dataArr[20].equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Forced defrosting is active. Please wait to finish");
                    builder.setPositiveButton("OK", null);
                    builder.show();

                }else {
                    sendCommand(2, "1");

                }
                break;
            // Toggles forced defrost with option 214. When field 21 is "0", it sends "1" unless
            // field 31 exceeds field 22; for example 12 against 8 shows the dialog, and 5 against
            // 8 sends "1". Otherwise it sends "0". Field 20 is not checked in this case.
            case R.id.defrostingbtn:
                if (dataArr[21].equals("0")) {
                int evapor = Integer.parseInt(dataArr[31]);
                int defeva = Integer.parseInt(dataArr[22]);
                if(evapor > defeva){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Can not enter forced defrosting. Evaporator temp is higher than temp set in parameter 01");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }else {
                    sendCommand(214, "1");
                }
            }else  {
                    sendCommand(214, "0");
                }
                    break;
            // Each preset first switches to auto mode, then 200 ms later sends a setpoint with
            // option 3: 10 for sauna, 27 for hotel, 31 for family and 37 for jacuzzi.
            case R.id.sauna:
                if (dataArr[21].equals("1") || dataArr[20].equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Forced defrosting is active. Please wait to finish");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }else {
                    sendCommand(2, "5");
                    // Set the preset temperature shortly after switching to auto mode
                    TimerTask task = new TimerTask() {
                        public void run() {
                            sendCommand(3,"10");
                        }
                    };
                    // The TimerTask runs on the Timer's own background thread rather than the UI
                    // thread, so sendCommand is reached from there. Each tap creates a new Timer.
                    Timer timer = new Timer();
                    timer.schedule(task,200);
                }
                break;
            case R.id.hotel:
                if (dataArr[21].equals("1") || dataArr[20].equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Forced defrosting is active. Please wait to finish");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }else {
                    sendCommand(2, "5");
                    TimerTask task = new TimerTask() {
                        public void run() {
                           sendCommand(3,"27");
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task,200);

                }
                break;
            case R.id.family:
                if (dataArr[21].equals("1") || dataArr[20].equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Forced defrosting is active. Please wait to finish");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }else {
                    sendCommand(2, "5");
                    TimerTask task = new TimerTask() {
                        public void run() {
                            sendCommand(3,"31");
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task,200);

                }
                break;
            case R.id.jacuzzi:
                if (dataArr[21].equals("1") || dataArr[20].equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Forced defrosting is active. Please wait to finish");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }else {
                    sendCommand(2, "5");
                    TimerTask task = new TimerTask() {
                        public void run() {
                            sendCommand(3,"37");
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task,200);

                }
                break;
        }
        }}catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Renders the whole screen from the current S00. It is called in demo mode, after the 2206
     * reply and after each running-status push. A short array or a bad number throws partway
     * through, is printed, and leaves the screen partly updated.
     */
    void updateUI() {
        try {
            // The toast does not stop rendering, so the rest still runs on the stored status.
            if (!chicoDevice.isOnline()) {
                showToast("Device is offline");
            }
            statusText = mStatus.getS00();
            if(statusText==null){ showToast("Loading page, please wait.");
            }else
            {
                String dataArr[] = statusText.split(",");
                // Field 1 equal to "0" disables and dims every control but leaves labels, icons,
                // slider range and visibility as they were.
                if (dataArr[1].equals("0")) {
                    autobtn.setEnabled(false);autobtn.setAlpha(100);
                    coldbtn.setEnabled(false);coldbtn.setAlpha(100);
                    heatbtn.setEnabled(false);heatbtn.setAlpha(100);
                    defrostingbtn.setEnabled(false);defrostingbtn.setAlpha(100);
                    wenduprogress.setEnabled(false);wenduprogress.setAlpha(0.3F);
                    sauna.setEnabled(false);sauna.setAlpha(100);
                    hotel.setEnabled(false);hotel.setAlpha(100);
                    family.setEnabled(false);family.setAlpha(100);
                    jacuzzi.setEnabled(false);jacuzzi.setAlpha(100);
                } else { autobtn.setEnabled(true);autobtn.setAlpha(255);
                    coldbtn.setEnabled(true);coldbtn.setAlpha(255);
                    heatbtn.setEnabled(true);heatbtn.setAlpha(255);
                    defrostingbtn.setEnabled(true);defrostingbtn.setAlpha(255);
                    wenduprogress.setEnabled(true);wenduprogress.setAlpha(1.0F);
                    sauna.setEnabled(true);sauna.setAlpha(255);
                    hotel.setEnabled(true);hotel.setAlpha(255);
                    family.setEnabled(true);family.setAlpha(255);
                    jacuzzi.setEnabled(true);jacuzzi.setAlpha(255);
                    settempc.setText(Integer.parseInt(dataArr[5])+"℃");
                    // Field 5 is shown as the setpoint. Field 3 has its first character dropped
                    // before parsing for the current temperature.
                    curtempc.setText(Integer.parseInt(dataArr[3].substring(1))+"℃");
                    if (dataArr[2].equals("00")){
                        heatbtn.setImageDrawable(getResources().getDrawable(R.drawable.heating));
                        coldbtn.setImageDrawable(getResources().getDrawable(R.drawable.cooling_active));
                        autobtn.setImageDrawable(getResources().getDrawable(R.drawable.automode));}
                    if (dataArr[2].equals("01")){
                        heatbtn.setImageDrawable(getResources().getDrawable(R.drawable.heating_active));
                        coldbtn.setImageDrawable(getResources().getDrawable(R.drawable.cooling));
                        autobtn.setImageDrawable(getResources().getDrawable(R.drawable.automode));}
                    if (dataArr[2].equals("05")){
                        heatbtn.setImageDrawable(getResources().getDrawable(R.drawable.heating));
                        coldbtn.setImageDrawable(getResources().getDrawable(R.drawable.cooling));
                        autobtn.setImageDrawable(getResources().getDrawable(R.drawable.automode_active));
                    }
                    // When defrost is flagged in field 20 or 21, this re-dims the three mode
                    // buttons that were set to 255 above, matching the handlers, which refuse mode
                    // changes at that time.
                    if (dataArr[21].equals("1")||dataArr[20].equals("1")){
                        defrostingbtn.setImageDrawable(getResources().getDrawable(R.drawable.defrost_active));
                        autobtn.setAlpha(100);
                        coldbtn.setAlpha(100);
                        heatbtn.setAlpha(100);
                    }else {
                        defrostingbtn.setImageDrawable(getResources().getDrawable(R.drawable.defrost));
                        autobtn.setAlpha(255);
                        coldbtn.setAlpha(255);
                        heatbtn.setAlpha(255);
                    }
                    // Field 12 picks the lower bound ("00" gives -5, anything else gives 5), and
                    // field 13 picks the upper bound ("00" gives 45, else 60). The max is the
                    // upper bound minus the lower: -5 with 45 gives 50, -5 with 60 gives 65, 5
                    // with 45 gives 40, and 5 with 60 gives 55.
                    if (dataArr[12].equals("00")) {
                        xiaxian.setText("-5"+"℃");
                        textxia = -5;
                        if (dataArr[13].equals("00")) {wenduprogress.setMax(50);}
                        else {wenduprogress.setMax(65);}
                    } else {xiaxian.setText("5"+"℃");
                        textxia = 5;
                        if (dataArr[13].equals("00")){wenduprogress.setMax(40);}
                        else {wenduprogress.setMax(55);}

                    }
                    if (dataArr[13].equals("00")){ shangxian.setText("45"+"℃");}
                    else{shangxian.setText("60"+"℃");}
                    wendu.setText(Integer.parseInt(dataArr[5])+"℃");
                    // For example, a setpoint of 30 with lower bound -5 gives progress 35. If the
                    // progress changes, setProgress also fires onProgressChanged, which rewrites
                    // wendu as -5 + 35 = 30.
                    wenduprogress.setProgress(Integer.parseInt(dataArr[5]) - textxia);
                    // Field 0 picks which controls are visible. "00" and "03" show heating and
                    // defrost only, and "02" shows cooling only. "01" shows everything, with
                    // defrost hidden unless the mode is "01". Any other value leaves visibility
                    // unchanged.
                    if (dataArr[0].equals("00")){
                        coldbtn.setVisibility(View.INVISIBLE);coldtext.setVisibility(View.INVISIBLE);
                        heatbtn.setVisibility(View.VISIBLE);heattext.setVisibility(View.VISIBLE);
                        autobtn.setVisibility(View.INVISIBLE);autotext.setVisibility(View.INVISIBLE);
                        defrostingbtn.setVisibility(View.VISIBLE);defrostingtext.setVisibility(View.VISIBLE);
                        sauna.setVisibility(View.INVISIBLE);hotel.setVisibility(View.INVISIBLE);
                        family.setVisibility(View.INVISIBLE);jacuzzi.setVisibility(View.INVISIBLE);
                    }
                    if (dataArr[0].equals("01")){
                        coldbtn.setVisibility(View.VISIBLE);coldtext.setVisibility(View.VISIBLE);heatbtn.setVisibility(View.VISIBLE);heattext.setVisibility(View.VISIBLE);autobtn.setVisibility(View.VISIBLE);autotext.setVisibility(View.VISIBLE);
                        defrostingbtn.setVisibility(View.VISIBLE);
                        defrostingtext.setVisibility(View.VISIBLE);
                        sauna.setVisibility(View.VISIBLE);hotel.setVisibility(View.VISIBLE);family.setVisibility(View.VISIBLE);
                        jacuzzi.setVisibility(View.VISIBLE);
                        if (dataArr[2].equals("00")){
                            defrostingbtn.setVisibility(View.INVISIBLE);defrostingtext.setVisibility(View.INVISIBLE);}
                        if (dataArr[2].equals("01")){
                            defrostingbtn.setVisibility(View.VISIBLE);defrostingtext.setVisibility(View.VISIBLE);}
                        if (dataArr[2].equals("05")){
                            defrostingbtn.setVisibility(View.INVISIBLE);defrostingtext.setVisibility(View.INVISIBLE);}
                    }
                    if (dataArr[0].equals("02")){
                        coldbtn.setVisibility(View.VISIBLE);coldtext.setVisibility(View.VISIBLE);heatbtn.setVisibility(View.INVISIBLE);heattext.setVisibility(View.INVISIBLE);autobtn.setVisibility(View.INVISIBLE);autotext.setVisibility(View.INVISIBLE);
                        defrostingbtn.setVisibility(View.INVISIBLE);defrostingtext.setVisibility(View.INVISIBLE);
                        sauna.setVisibility(View.INVISIBLE);hotel.setVisibility(View.INVISIBLE);family.setVisibility(View.INVISIBLE);
                        jacuzzi.setVisibility(View.INVISIBLE);
                    }
                    if (dataArr[0].equals("03")){
                        coldbtn.setVisibility(View.INVISIBLE);coldtext.setVisibility(View.INVISIBLE);heatbtn.setVisibility(View.VISIBLE);heattext.setVisibility(View.VISIBLE);autobtn.setVisibility(View.INVISIBLE);autotext.setVisibility(View.INVISIBLE);
                        defrostingbtn.setVisibility(View.VISIBLE);defrostingtext.setVisibility(View.VISIBLE);
                        sauna.setVisibility(View.INVISIBLE);hotel.setVisibility(View.INVISIBLE);family.setVisibility(View.INVISIBLE);
                        jacuzzi.setVisibility(View.INVISIBLE);
                    }
                }}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The label runs from textxia to textxia plus the max, and onStopTrackingTouch reads
            // this label back rather than the progress.
            wendu.setText(String.valueOf(textxia + progress) +"℃");

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
            // The setpoint comes from the label text, so it matches what the user last saw.
            tempText = wendu.getText().toString().replace("℃", "");
        System.out.println(tempText+"str");
            // Sent with option 3, padded to two digits: 7 becomes "07", 30 stays "30", and -3
            // stays "-3" because the sign counts toward the width.
            sendCommand(3, String.format("%02d", Integer.parseInt(tempText)));

    }


    @Override
    public void onProgressChanged(ChicoSeekBar seekBar, int progress) {


    }

    @Override
    public void onClick(View v) {

        // Only the left view id is handled; it opens the main tab screen, and other ids do
        // nothing.
        switch (v.getId()) {
            case R.id.left:
                MainTabActivity_.intent(this).start();
                break;

                default:

                    break;

        }
    }

    @Override
    protected void onDestroy() {
        // mPushService is null before binding completes or after the service disconnects. In those
        // cases removeCallback does not run.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Live devices are the only case where the service was bound and the agents and
        // controller were created, so unbinding and unregistering are skipped in demo mode.
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }


    /**
     * Binder callbacks arrive off the UI thread, so onPush hands each message to the UI thread
     * before updateUIPush touches views. The other three callbacks do nothing.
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

    ServiceConnection mPushServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            try {
                // The callback is keyed by DeviceControlActivity's class name, and onDestroy
                // removes it with that same key, so the two must change together.
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes onDestroy skip removeCallback once the service has gone
            // away.
            mPushService = null;
        }

    };

    /**
     * Repeated offline pushes only show the dialog again when it is hidden. Its button calls
     * back(), which opens the main tab screen.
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

    /**
     * Does nothing if no offline push has created the dialog yet or it is already hidden.
     */
    void dismissOffineDialog() {
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    /**
     * Starts MainTabActivity_ without finishing this activity.
     */
    void back(){
        MainTabActivity_.intent(this).start();


    }


    /**
     * Commands for other devices are dropped. Option code 0 carries a new S00 status that replaces
     * the stored one. Code -1 carries the online flag: "1" hides the offline dialog, and any other
     * value shows it.
     */
    void updateUIPush(String msg) {
        HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
        // A null parse result also drops the message.
        if (hardwareCmd != null && TextUtils.equals(hardwareCmd.deviceId, chicoDevice.getId())) {
            // Running status
            if (hardwareCmd.optionCode == 0) {
                // Only the S00 string is overwritten, so the other fields from the fetched status
                // stay as they were.
                mStatus.setS00(hardwareCmd.data);
                updateUI();
            }

            // Online status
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
     * getSize fills the point with the display size in pixels, and getScreenHeight below reads the
     * other coordinate the same way.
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

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        // The wait dialog is dismissed for every api, but only 2206 is handled further: the reply
        // is parsed with fastjson into a new status, trimTime is applied, and the result replaces
        // mStatus before rendering.
        dismissWaitDialog();
        switch (api) {
            case 2206:
                LogUtil.d(responseBody);
                ChicoNetworkStatus status = JSON.parseObject(responseBody, ChicoNetworkStatus.class);
                status.trimTime();
                mStatus = status;

                updateUI();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2206:
                // A 2206 failure shows the error message parsed from the body; failures for other
                // apis only dismiss the wait dialog.
                String msg = JsonUtil.parseErrorMsg(responseBody);
                showToast(msg);
                break;
        }
    }

    /**
     * Every command passes through here. In demo mode the controller does not exist and the
     * command is dropped, so callers need not check the mode. Preset setpoints reach this from a
     * Timer thread.
     */
    void sendCommand(int optionCode, String value) {
        if (!chicoDevice.mIsExperience) {
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
        }
    }


    @Override
    public void OnControlSuccess(int optionCode, int protocol, String response) {

        // Only replies delivered over the push protocol are fed to updateUIPush as if they were
        // pushes; successes over other protocols change nothing on screen.
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(response);

        }


    }



    @Override
    public void onBackPressed() {
        // In live mode back opens the main tab screen and super is not called, so this activity is
        // not finished by back.
        if (chicoDevice.mIsExperience) {
            super.onBackPressed();
        } else {
            MainTabActivity_.intent(this).start();
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        // Every failed command shows the same toast, whatever its option code or protocol.
        showToast(R.string.device_config_fail);
    }

}
