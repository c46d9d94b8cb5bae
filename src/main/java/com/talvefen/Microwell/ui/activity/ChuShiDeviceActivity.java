/*
 * Drives a control screen for one device whose state arrives as a comma-separated S00 string:
 * field 0 is power, field 1 a mode code, field 3 a speed level, field 4 a toggle, field 5 the
 * timer, field 6 is shown with a %RH suffix, field 7 goes to the header as temperature, and the
 * last field is an alarm flag. Outside demo mode, initData registers this activity with the device
 * and sensor agents and the controller, requests the status and binds the push service. Status
 * responses and pushes, including push-protocol control replies, update mStatus and redraw
 * everything through updateUI. Button taps read mStatus and send option codes through sendCommand,
 * which does nothing in demo mode. onDestroy undoes the push registration, the binding and the
 * listener registrations made in initData.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.ChuShiDeviceHeaderView;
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

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_chushidevice)
public class ChuShiDeviceActivity extends BaseActivity implements View.OnClickListener,
        ChuShiDeviceHeaderView.DeviceHeaderCallback, FetchDataCallback, ChicoController.ControllerCallback {

    /**
     * Injected from the launching intent's extras; initData and most handlers dereference it
     * without a check, so the screen must be started with a device, and its mIsExperience flag
     * selects demo mode for the activity's whole lifetime.
     */
    @Extra
    ChicoDevice chicoDevice;

    /**
     * Injection matches these fields to layout views with the same ids; their icons or backgrounds
     * are redrawn from the status each time updateUI runs.
     */
    @ViewById
    Button onoffBtn,fengs,fulz,xunhf,chouq,gany,chous,xiaoscq,timeBtn,nuanf;
    @ViewById
    TextView timeText;
    @ViewById
    ChuShiDeviceHeaderView deviceControlHeader;
    /**
     * The agents and the controller are created only outside demo mode and stay null in demo mode,
     * which is why sendCommand, onDestroy and the nickname dialog test mIsExperience before using
     * them.
     */
    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;
    /**
     * Set when the push service connects and cleared when it disconnects; onDestroy removes the
     * callback only while it is non-null.
     */
    IPushService mPushService;
    /**
     * Created on first use and then reused, so repeated offline notices never stack several
     * dialogs.
     */
    AlertDialog mOfflineDialog;
    ChicoController mChicoController;
    /**
     * Starts as an empty status so intEnvent can test S00 before any response; a status response
     * replaces the whole object, while a push overwrites only S00.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

    /**
     * Runs after view injection, so the header and title views are non-null here. The header is
     * sized to the full screen width and half the height; for example, a 1080x1920 display gives
     * it 1080x960 pixels.
     */
    @AfterViews
    void initData() {
        initDeviceType();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getScreenWidth(), getScreenHeight()/2);
        deviceControlHeader.setLayoutParams(params);
        deviceControlHeader.setCallback(this);
        deviceControlHeader.getHeight();
        chicoDevice.log();
        setBackTitle2(chicoDevice.getTitle());
        setBackTitle3(R.string.device_control_title3);
        mHeaderTitleView2.setTextColor(Color.WHITE);
        mHeaderTitleView3.setTextColor(Color.WHITE);
        mHeaderTitleView2.setTextSize(15);


        //如果是体验的
        if (chicoDevice.mIsExperience) {
            //设备数据
            mStatus.setS00(getString(R.string.demo_tst_s00));
            // Demo mode fills only S00, from a string resource, so that string must carry every
            // field updateUI reads, through index 7.
            updateUI();

        } else {
            // Each agent gets this activity as its listener before any request below is issued, so
            // replies that arrive later already find a registered callback.
            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());
            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);

            //获取设备状态
            mDeviceAgent.getDeviceStatus(chicoDevice.getId());

            // 绑定服务用于接收推送
            Intent bindPushService = new Intent(this, PushService.class);
            bindPushService.setAction("com.talvefen.sdk.push.listen");
            // BIND_AUTO_CREATE starts the push service if needed; the callback is registered only
            // later, in onServiceConnected, so no pushes reach this screen before that runs.
            bindService(bindPushService, mPushServiceConnection, Service.BIND_AUTO_CREATE);

            // Obtained through the static getController and registered like the agents; onDestroy
            // unregisters it, and its results come back through OnControlSuccess and
            // OnControlFailed.
            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);

            // This DataAgent is not kept in a field, so onDestroy has nothing to unregister for
            // it.
            new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);
            // Goes through sendCommand like any tap; if the reply uses the push protocol,
            // OnControlSuccess hands it to updateUIPush, where option 0 replaces S00.
            sendCommand(0, "-1");

        }
    }

    private void initDeviceType() {

    }

    /**
     * Every button handled here reads S00 fields by fixed index, so taps are ignored until a
     * status has arrived, and that status must hold at least six fields.
     */
    @Click({R.id.onoffBtn,R.id.fengs,R.id.fulz,R.id.xunhf,R.id.chouq,R.id.gany,R.id.chous,R.id.xiaoscq,R.id.timeBtn,
            R.id.nuanf,R.id.header_title2})
    void intEnvent(View view) {
        if (TextUtils.isEmpty(mStatus.getS00())) {
            return;
        }
        // String.split drops trailing empty fields, so a status ending in commas yields fewer
        // elements than its commas suggest, and the fixed indices below can then run past the end.
        String[] dataArr=mStatus.getS00().split(",");
        switch (view.getId()) {
            // Every mode button sends option 2 with a value from 20 to 26, with 23 unused;
            // updateUI lights a button when field 1 equals its value, for example xunhf sends 20
            // and lights when field 1 is "20".
            case R.id.nuanf:
                sendCommand(2,"25");
                break;
            case R.id.fulz:
             // Flips field 4: a "1" sends option 4 with "0", and any other value, including "0",
             // sends "1".
             if(dataArr[4].equals("1")){
                sendCommand(4,"0");
            }else {
                sendCommand(4,"1");
            }
            break;
            case R.id.xunhf:
                sendCommand(2,"20");
                break;
            case R.id.chouq:
                sendCommand(2,"21");
                break;
            case R.id.gany:
                sendCommand(2,"22");
                break;
            case R.id.chous:
                sendCommand(2,"24");
                break;
            case R.id.xiaoscq:
                sendCommand(2,"26");
                break;
            case R.id.fengs:
                // Cycles the speed 1 to 2, 2 to 3 and 3 back to 1 with option 60; at most one of
                // the three tests can match, and any other value in field 3 sends nothing.
                if(dataArr[3].equals("1")){
                    sendCommand(60,"2");
                }
                if(dataArr[3].equals("2")){
                    sendCommand(60,"3");
                }
                if(dataArr[3].equals("3")){
                    sendCommand(60,"1");
                }
                break;
            case R.id.timeBtn:
                // The timer picker opens only while field 0 is "1"; otherwise the tap is only
                // printed to standard output and the user sees nothing.
                if(dataArr[0].equals("1")){
                    // The 25 items are time1 to time24 followed by theon; an item goes down the
                    // always-on path only if its text is exactly "on", whatever the resource
                    // holds.
                    OptionPicker picker = new OptionPicker(this, new String[]{

                            getString(R.string.time1),
                            getString(R.string.time2),
                            getString(R.string.time3),
                            getString(R.string.time4),
                            getString(R.string.time5),
                            getString(R.string.time6),
                            getString(R.string.time7),
                            getString(R.string.time8),
                            getString(R.string.time9),
                            getString(R.string.time10),
                            getString(R.string.time11),
                            getString(R.string.time12),
                            getString(R.string.time13),
                            getString(R.string.time14),
                            getString(R.string.time15),
                            getString(R.string.time16),
                            getString(R.string.time17),
                            getString(R.string.time18),
                            getString(R.string.time19),
                            getString(R.string.time20),
                            getString(R.string.time21),
                            getString(R.string.time22),
                            getString(R.string.time23),
                            getString(R.string.time24),
                            getString(R.string.theon)
                    });
                    picker.setOffset(2);
                    picker.setSelectedIndex(0);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            if(item.equals("on")){
                                showToast(item);
                                // Value "25" marks the always-on timer; when it comes back in
                                // field 5, updateUI shows ON.
                                sendCommand(71,"25");
                            }else{
                                Locale locale = getResources().getConfiguration().locale;
                                String language = locale.getLanguage();
                                // The value sent is the item with a fixed-length suffix cut off: none
                                // for a bare "01", 5 for the others in English, and 2 in other
                                // languages. The time strings must keep that suffix length,
                                // and any item shorter than its cut throws.
                                if (language.endsWith("en")){
                                    // For example, a seven-character item whose last five
                                    // characters are the suffix is sent as its first two
                                    // characters, while a bare "01" goes out unchanged.
                                    if(item.equals("01")){
                                        showToast(getString(R.string.dingshi)+item);
                                        sendCommand(71,item);
                                    }else {
                                        showToast(getString(R.string.dingshi)+item);
                                        sendCommand(71,item.substring(0,item.length()-5));
                                    }
                                } else {
                                    showToast(getString(R.string.dingshi)+item);
                                    sendCommand(71,item.substring(0,item.length()-2));
                                }
                            }
                        }
                    });
                    picker.show();
                }else {
                    System.out.println("开机后重试");
                }

                break;
            case R.id.onoffBtn:
                // Option 1 flips power: "1" in field 0 sends "0", and any other value sends "1".
                if(dataArr[0].equals("1")){
                    sendCommand(1,"0");
                }else {
                    sendCommand(1,"1");
                }
                break;
                //修改昵称
            case R.id.header_title2:
                // Because the emptiness check at the top runs first, renaming is only possible
                // once a status has arrived.
                showSetNickNameDialog();
                return;
            default:
                break;
        }

    }

    /**
     * Redraws every control from mStatus. It reads indices 0 to 7 and the last field, so S00 must
     * be non-null with at least eight fields, and field 3 must parse as an integer whenever power
     * is "1".
     */
    void updateUI() {
        String[] dataArr = mStatus.getS00().split(",");
        // With power on, each mode button is lit or unlit by field 1; with power off, all of them
        // are greyed whatever the mode.
        if ( dataArr[0].equals("1")) {
            // nuanf also lights when field 2 is "1", even while field 1 holds another mode.
            if (dataArr[1].equals("25") || dataArr[2].equals("1")) {
                Drawable img_nuanf = getResources().getDrawable(R.drawable.nf01a);
                nuanf.setCompoundDrawablesWithIntrinsicBounds(null, img_nuanf, null, null);
            } else {
                Drawable img_nuanf = getResources().getDrawable(R.drawable.nf01);
                nuanf.setCompoundDrawablesWithIntrinsicBounds(null, img_nuanf, null, null);
            }
        } else {
            Drawable img_nuanf = getResources().getDrawable(R.drawable.dehumidifier01hui);
            nuanf.setCompoundDrawablesWithIntrinsicBounds(null, img_nuanf, null, null);
        }
        if (dataArr[0].equals("1")) {
            // fulz follows field 4, the same field its tap toggles.
            if ( dataArr[4].equals("1")) {
                Drawable img_fulz = getResources().getDrawable(R.drawable.flz02a);
                fulz.setCompoundDrawablesWithIntrinsicBounds(null, img_fulz, null, null);
            } else {
                Drawable img_fulz = getResources().getDrawable(R.drawable.flz02);
                fulz.setCompoundDrawablesWithIntrinsicBounds(null, img_fulz, null, null);
            }
        } else {
            Drawable img_fulz = getResources().getDrawable(R.drawable.dehumidifier02hui);
            fulz.setCompoundDrawablesWithIntrinsicBounds(null, img_fulz, null, null);
        }
        if (dataArr[0].equals("1")) {
            if ( dataArr[1].equals("20")) {
                Drawable img_xunhf = getResources().getDrawable(R.drawable.xhf03a);
                xunhf.setCompoundDrawablesWithIntrinsicBounds(null, img_xunhf, null, null);
            } else {
                Drawable img_xunhf = getResources().getDrawable(R.drawable.xhf);
                xunhf.setCompoundDrawablesWithIntrinsicBounds(null, img_xunhf, null, null);
            }
        } else {
            Drawable img_xunhf = getResources().getDrawable(R.drawable.dehumidifier03hui);
            xunhf.setCompoundDrawablesWithIntrinsicBounds(null, img_xunhf, null, null);
        }
        if (dataArr[0].equals("1")) {
            if (dataArr[1].equals("21")) {
                Drawable img_chouq = getResources().getDrawable(R.drawable.cq04a);
                chouq.setCompoundDrawablesWithIntrinsicBounds(null, img_chouq, null, null);
            } else {
                Drawable img_chouq = getResources().getDrawable(R.drawable.cq04);
                chouq.setCompoundDrawablesWithIntrinsicBounds(null, img_chouq, null, null);
            }
        } else {
            Drawable img_chouq = getResources().getDrawable(R.drawable.dehumidifier04hui);
            chouq.setCompoundDrawablesWithIntrinsicBounds(null, img_chouq, null, null);
        }
        if (dataArr[0].equals("1")) {
            if (dataArr[1].equals("22")) {
                Drawable img_gany = getResources().getDrawable(R.drawable.gy05a);
                gany.setCompoundDrawablesWithIntrinsicBounds(null, img_gany, null, null);
            } else {
                Drawable img_gany = getResources().getDrawable(R.drawable.gy05);
                gany.setCompoundDrawablesWithIntrinsicBounds(null, img_gany, null, null);
            }
        } else {
            Drawable img_gany = getResources().getDrawable(R.drawable.dehumidifier05hui);
            gany.setCompoundDrawablesWithIntrinsicBounds(null, img_gany, null, null);
        }
        if (dataArr[0].equals("1")) {
            if (dataArr[1].equals("24")) {
                Drawable img_chous = getResources().getDrawable(R.drawable.cs06a);
                chous.setCompoundDrawablesWithIntrinsicBounds(null, img_chous, null, null);
            } else {
                Drawable img_chous = getResources().getDrawable(R.drawable.cs06);
                chous.setCompoundDrawablesWithIntrinsicBounds(null, img_chous, null, null);
            }
        } else {
            Drawable img_chous = getResources().getDrawable(R.drawable.dehumidifier06hui);
            chous.setCompoundDrawablesWithIntrinsicBounds(null, img_chous, null, null);
        }
        if (dataArr[0].equals("1")) {
            if(dataArr[1].equals("26")){
                Drawable img_xiaoscq = getResources().getDrawable(R.drawable.cq24h07a);
                xiaoscq.setCompoundDrawablesWithIntrinsicBounds(null, img_xiaoscq, null, null);
            }else{
                Drawable img_xiaoscq = getResources().getDrawable(R.drawable.cq24h07);
                xiaoscq.setCompoundDrawablesWithIntrinsicBounds(null, img_xiaoscq, null, null);
            }
        } else {
            Drawable img_xiaoscq = getResources().getDrawable(R.drawable.dehumidifier07hui);
            xiaoscq.setCompoundDrawablesWithIntrinsicBounds(null, img_xiaoscq, null, null);
        }
        // Only "1" and "0" in field 0 change the speed icon and the power and timer backgrounds;
        // any other value leaves them as last drawn.
        if (dataArr[0].equals("1")) {
            Drawable img_fengs = getResources().getDrawable(R.drawable.fs);
            fengs.setCompoundDrawablesWithIntrinsicBounds(null, img_fengs, null, null);
            onoffBtn.setBackgroundResource(R.drawable.dehumidifieron);
            timeBtn.setBackgroundResource(R.drawable.time);
        } else {
            if (dataArr[0].equals("0")) {
                Drawable img_fengs = getResources().getDrawable(R.drawable.dehumidifier08hui);//风速
                fengs.setCompoundDrawablesWithIntrinsicBounds(null, img_fengs, null, null);
                onoffBtn.setBackgroundResource(R.drawable.dehumidifieroff);
                timeBtn.setBackgroundResource(R.drawable.time_hui);
            }
        }

        // "25" is the always-on value sent from the picker; "01" gets the danshu suffix and any
        // other value the xiaoshi suffix, so "08" shows as 08 followed by xiaoshi.
        if(dataArr[5].equals("25")){
            timeText.setText("ON");
        }else if(dataArr[5].equals("01")){
            timeText.setText(dataArr[5] + getString(R.string.danshu));
        } else {
            timeText.setText(dataArr[5] + getString(R.string.xiaoshi));
        }
        deviceControlHeader.setCurrentTemperature(dataArr[7]);//室温

        // Speed comes from field 3 only when powered; when off, level 4 is passed, and any other
        // power value leaves the speed untouched. Writing "4" changes only this local array, not
        // mStatus.
        if(dataArr[0].equals("1")){
            deviceControlHeader.setSpeed(Integer.parseInt(dataArr[3])); //风速
        }else if(dataArr[0].equals("0")){
            dataArr[3]="4";
            deviceControlHeader.setSpeed(Integer.parseInt(dataArr[3])); //风速
        }
        deviceControlHeader.setCurrentShiDu(dataArr[6]+"%RH");//湿度
        // Only a last field of exactly "0" clears the alarm; any other value, including an empty
        // one, sets it.
        if (dataArr[dataArr.length - 1].equals("0")) {
            deviceControlHeader.setAlarm(false);
        } else {
            deviceControlHeader.setAlarm(true);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * onServiceConnected turns the binder into IPushService with the AIDL Stub.asInterface and
     * registers mPushCallback under DeviceControlActivity's class name; onDestroy removes it by
     * the same name, so the two keys must stay identical.
     */
    ServiceConnection mPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference here makes onDestroy skip removeCallback once the service has
            // gone.
            mPushService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            //注册监听
            try {
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The callback is removed before unbinding, while the binder is still usable. Removal is
        // skipped if the service is not connected; unbinding follows the bind, outside demo mode.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            // Unregistering stops agent and controller results from calling back into this
            // destroyed activity.
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }

    /**
     * Binder calls arrive on a binder thread, so onPush posts to the UI thread before any view is
     * touched; the other three callbacks do nothing.
     */
    IPushCallback mPushCallback = new IPushCallback.Stub() {

        @Override
        public void onPush(final String msg) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIPush(msg);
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

    /**
     * The dialog's listener finishes the activity, so confirming an offline notice closes this
     * screen.
     */
    void showOfflineDialog() {
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils.getCustomForceDialog(this, null, getString(R.string.device_offline_try_later),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
        }
        if (!mOfflineDialog.isShowing()) {
            mOfflineDialog.show();
        }
    }

    /**
     * Tolerates a dialog that was never created, since online notices can arrive before any
     * offline one.
     */
    void dismissOffineDialog() {
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    /**
     * Handles pushes and protocol-2 control replies alike. Option 0 carries a new S00 string.
     * Option -1 carries online state, where only "1" counts as online. A null parse result, and a
     * message for another device, is ignored.
     */
    void updateUIPush(String msg) {
        HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
        if (hardwareCmd != null && TextUtils.equals(hardwareCmd.deviceId, chicoDevice.getId())) {
            if (hardwareCmd.optionCode == 0) {
                // The pushed data replaces S00 as it stands, without the trimTime step applied to
                // status responses.
                mStatus.setS00(hardwareCmd.data);
                updateUI();
            }
            // Options 0 and -1 are tested independently; any other option code leaves the screen
            // unchanged.
            if (hardwareCmd.optionCode == -1) {
                boolean isOnLine = TextUtils.equals(hardwareCmd.data, "1");
                if (isOnLine) {
                    dismissOffineDialog();
                } else {
                    showOfflineDialog();
                }
            }
        }
    }

    /**
     * 这里是修改设备昵称的Popup
     */
    private void showSetNickNameDialog() {
        // The dialog layout must contain a dialog_edittext view, or the cast and setHint fail.
        View view = getLayoutInflater().inflate(R.layout.dialog_add_devicetitle, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edittext);
        editText.setHint(getString(R.string.user_input_nickname));
        DialogUtils.getCustomDialog(this, getString(R.string.user_edit_nickname), view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i("showSetNickNameDialog------" + editText.getText().toString());
                        //输入的昵称不为空才提交
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            // String.length counts UTF-16 units, so 14 Chinese characters pass and
                            // 15 are rejected, while a character outside the BMP counts as two.
                            if (editText.getText().toString().length() >= 1 && editText.getText().toString().length() <= 14) {
                                // Demo mode has no agent: the new title is only shown here.
                                if (chicoDevice.mIsExperience) {
                                    chicoDevice.setTitle(editText.getText().toString());
                                    setBackTitle2(chicoDevice.getTitle());
                                    return;
                                }
                                // OnFetchDataSuccess and OnFetchDataFailed dismiss this wait
                                // dialog for every request code, so any reply from the agent
                                // closes it.
                                showWaitDialog(getString(R.string.content_submit_forget));
                                String newNickName = editText.getText().toString();
                                mUserInfoCache.getUserInfo();
                                //修改昵称
                                chicoDevice.setTitle(newNickName);
                                // editDevice receives the whole device object, which is why the
                                // new title is stored on chicoDevice just before the call.
                                mDeviceAgent.editDevice(chicoDevice);

                            } else {
                                showToast(getString(R.string.user_input_nickname_length_error));
                            }
                        } else {
                            showToast(getString(R.string.user_input_nickname_null_error));
                        }
                    }
                }).create().show();
    }


    /**
     * Closes the wait dialog for any request code, but only 2206 is handled: the response is
     * parsed into a ChicoNetworkStatus, trimTime runs, the object replaces mStatus, and updateUI
     * redraws.
     */
    @Override
    public void OnFetchDataSuccess(int requestCode, int flag, String response) {
        dismissWaitDialog();
        switch (requestCode) {
            // 获取设备状态
            case 2206:
                LogUtil.d(response);
                ChicoNetworkStatus status = JSON.parseObject(response, ChicoNetworkStatus.class);
                status.trimTime();
                mStatus = status;
                updateUI();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int requestCode, Throwable e, String response) {
        dismissWaitDialog();
        switch (requestCode) {
            // 获取设备状态
            case 2206:
                showToast(JsonUtil.parseErrorMsg(response));
                break;
        }

    }

    /**
     * Demo mode ignores alarm taps; otherwise the generated AlarmListActivity_ intent builder
     * starts the alarm list with this device as its mDevice extra.
     */
    @Override
    public void onHeaderAlarmClick(View view) {
        if (!chicoDevice.mIsExperience)
            AlarmListActivity_.intent(this).mDevice(chicoDevice).start();
    }

    /**
     * Every control path ends here; dropping commands in demo mode also keeps the controller,
     * which is never created in that mode, from being dereferenced.
     */
    void sendCommand(int optionCode, String value) {
        if (!chicoDevice.mIsExperience)
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
    }

    /**
     * Only replies whose protocol is PROTOCOL_PUSH go into updateUIPush, the same path pushes
     * take; replies on other protocols change nothing on screen.
     */
    @Override
    public void OnControlSuccess(int optionCode, int protocol, String response) {

        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(response);
        }
    }

    /**
     * Every failed command shows the same toast, whatever its option code, and the controls keep
     * the last state they were drawn with.
     */
    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        showToast(R.string.device_config_fail);
    }

    /**
     * Display.getSize fills the Point with the display size in pixels; each helper queries it
     * anew, and initData uses both to size the header.
     */
    public int  getScreenWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }
    public int  getScreenHeight() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }
}
