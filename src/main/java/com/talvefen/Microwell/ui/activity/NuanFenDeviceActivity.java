/*
 * Controls one device through mode buttons, an on/off button, a fan-speed button and a timer
 * picker, all drawn from one comma-separated status string held in mStatus. That string arrives
 * three ways: a JSON fetch from the device agent (api 2206), push messages from the bound push
 * service, and protocol-2 replies from the controller. Each path stores the new string and calls
 * updateUI, which redraws every control. Button clicks read the current string to choose the next
 * value and send it through sendCommand as an option code plus a value. In experience mode no
 * agent, controller or service is created: a demo string is shown and commands are dropped.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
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

/**
 * The AndroidAnnotations activity is generated from this class, which is why the fields below are
 * package-visible and filled by annotations rather than in onCreate.
 */
@EActivity(R.layout.activity_nuanfendevice)
public class NuanFenDeviceActivity extends BaseActivity implements View.OnClickListener, ChuShiDeviceHeaderView.DeviceHeaderCallback, FetchDataCallback, ChicoController.ControllerCallback {

    /**
     * Required: initData, onDestroy and every command path dereference it, and its mIsExperience
     * flag decides whether any network objects exist.
     */
    @Extra
    ChicoDevice chicoDevice;

    @ViewById
    ChuShiDeviceHeaderView deviceControlHeader;

    /**
     * Starts empty so the field is never null, but updateUI and intEnvent split getS00 and index
     * up to field 7, so a full status string must be stored before either runs.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

    DeviceAgent mDeviceAgent;

    SensorAgent mSensorAgent;

    /**
     * These three stay null in experience mode; every use of them is guarded by the same
     * mIsExperience test.
     */
    ChicoController mChicoController;

    /**
     * Mode buttons plus the on/off and timer buttons; their images are chosen in updateUI and
     * their clicks handled in intEnvent.
     */
    @ViewById
    Button nuanf, fulz, xunhf, chouq, xiaoscq, fengs, onoffBtn, timeBtn;

    @ViewById
    TextView timeText;

    /**
     * Runs once the annotated views are bound, so the header and buttons can be used here. The
     * header is sized to the full screen width and half the screen height.
     */
    @AfterViews
    void initData() {
        initDeviceType();
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                getScreenWidth(), getScreenHeight() / 2);
        deviceControlHeader.setLayoutParams(linearParams);
        deviceControlHeader.setCallback(this);
        deviceControlHeader.getHeight();
        chicoDevice.log();
        deviceControlHeader.hiddentemp();
        deviceControlHeader.settitle();
        setBackTitle2(chicoDevice.getTitle());
        setBackTitle3(R.string.device_control_title3);
        mHeaderTitleView2.setTextColor(Color.WHITE);
        mHeaderTitleView3.setTextColor(Color.WHITE);
        mHeaderTitleView2.setTextSize(15);
        // Demo path: a fixed status string from resources is drawn at once, and nothing else is
        // set up.
        if (chicoDevice.mIsExperience) {

            mStatus.setS00(getString(R.string.demo_tst_s00));
            updateUI();
        } else {
            // Both agents report to this activity through OnFetchDataSuccess and
            // OnFetchDataFailed; the status request below is answered as api 2206.
            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());

            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);

            mDeviceAgent.getDeviceStatus(chicoDevice.getId());
            // The push service is bound here and released in onDestroy; its callback is added in
            // onServiceConnected once the binder is available.
            Intent pushIntent = new Intent(this, PushService.class);
            pushIntent.setAction("com.talvefen.sdk.push.listen");
            bindService(pushIntent, mPushServiceConnection, Context.BIND_AUTO_CREATE);

            // The controller answers sendCommand through OnControlSuccess and OnControlFailed.
            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);
            // The history result carries no api case handled by OnFetchDataSuccess, so it only
            // closes the wait dialog there.
            new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);
            // This is the first command sent once the controller listener is registered; protocol 2
            // replies arrive through OnControlSuccess.
            sendCommand(0, "-1");
        }
    }

    private void initDeviceType() {
    }


    /**
     * One handler for every control. Each case turns the current status into an option code and
     * value: 1 is on/off, 2 selects a mode, 4 toggles field 4, 60 sets fan speed and 71 sets the
     * timer.
     */
    @Click({R.id.nuanf, R.id.fulz, R.id.xunhf, R.id.chouq, R.id.xiaoscq, R.id.fengs, R.id.onoffBtn, R.id.timeBtn,R.id.header_title2})
    void intEnvent(View v) {
        // Reads the last stored status rather than the button images, so a click acts on what the
        // device last reported.
        String[] dataArr = mStatus.getS00().split(",");
        switch (v.getId()) {
            case R.id.nuanf:
                sendCommand(2, "25");
                break;
            case R.id.fulz:
                // Toggle: a field value of "1" sends 0, and any other value sends 1.
                if (dataArr[4].equals("1")) {
                    sendCommand(4, "0");
                } else sendCommand(4, "1");
                break;
            case R.id.xunhf:
                sendCommand(2, "20");
                break;
            case R.id.chouq:
                sendCommand(2, "21");
                break;
            case R.id.xiaoscq:
                sendCommand(2, "26");
                break;
            case R.id.fengs:
                // Cycles the speed 1 to 2, 2 to 3 and 3 to 1. The array is not changed after a
                // send, so only one of these tests can match; any other value sends nothing.
                if (dataArr[3].equals("1"))
                    sendCommand(60, "2");
                if (dataArr[3].equals("2"))
                    sendCommand(60, "3");
                if (dataArr[3].equals("3"))
                    sendCommand(60, "1");
                break;
            case R.id.timeBtn:
                // The timer picker opens only while field 0 is "1"; otherwise nothing is sent.
                if (dataArr[0].equals("1")){
                    OptionPicker picker = new OptionPicker(this, new String[]{

                            getString(R.string.time1), getString(R.string.time2), getString(R.string.time3), getString(R.string.time4), getString(R.string.time5),
                            getString(R.string.time6), getString(R.string.time7), getString(R.string.time8), getString(R.string.time9), getString(R.string.time10),
                            getString(R.string.time11), getString(R.string.time12), getString(R.string.time13), getString(R.string.time14), getString(R.string.time15),
                            getString(R.string.time16), getString(R.string.time17), getString(R.string.time18), getString(R.string.time19), getString(R.string.time20),
                            getString(R.string.time21), getString(R.string.time22), getString(R.string.time23), getString(R.string.time24)
                    });
                    // Opens on the first entry, with two rows of offset shown around the
                    // selection.
                    picker.setOffset(2);
                    picker.setSelectedIndex(0);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // The "on" entry sends 25, the same value updateUI shows as "ON".
                            if (item.equals("on")) {
                                showToast(item);
                                sendCommand(71, "25");
                            } else {
                                Locale locale = getResources().getConfiguration().locale;
                                String language = locale.getLanguage();
                                // Language codes ending in "en" take the first branch. There "01"
                                // is sent whole, and any other item has its last 5 characters cut
                                // off. In other languages the last 2 characters are cut, so a
                                // 4-character item sends its first 2. An item shorter than the cut
                                // would throw.
                                if (language.endsWith("en")) {
                                    if (item.equals("01")) {
                                        showToast(getString(R.string.dingshi) + item);
                                        sendCommand(71, item);
                                    } else {
                                        showToast(getString(R.string.dingshi) + item);
                                        String tem = item.substring(0, item.length() - 5);
                                        sendCommand(71, tem);
                                    }
                                } else {
                                    showToast(getString(R.string.dingshi) + item);
                                    String tem = item.substring(0, item.length() - 2);
                                    sendCommand(71, tem);
                                }

                            }

                        }
                    });
                    picker.show();
                }else {
                    System.out.println("哈哈哈哈哈哈哈");
                }
                break;
            case R.id.onoffBtn:
                // Sends the opposite of field 0: "1" sends 0, and anything else sends 1.
                if (dataArr[0].equals("1")){
                    sendCommand(1, "0");
                }else sendCommand(1, "1");
                break;
            case R.id.header_title2:
                showSetNickNameDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Uses the default display size, so the value depends on the current orientation.
     */
    public int getScreenWidth() {
        // 获取屏幕宽度
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    /**
     * 获取屏幕的高度
     */
    public int getScreenHeight() {
//		获取屏幕高度
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }


    /**
     * Redraws every control from mStatus. Field 0 picks active or grey images. Field 1 marks the
     * mode, with 25, 20, 21 and 26 matching the mode buttons. Field 2 also lights the first
     * button, field 3 is the speed, field 4 the toggle, field 5 the timer, field 7 the header
     * reading, and the last field the alarm.
     */
    void updateUI() {
        String data = mStatus.getS00();
        String[] dataArr = data.split(",");
        LogUtil.e("==========>" + data);
        // The first button lights when field 1 is "25" or field 2 is "1", so it can show active
        // together with another mode.
        if (dataArr[0].equals("1")) {
            if (dataArr[1].equals("25") || dataArr[2].equals("1")) {
                Drawable nuanf01 = getResources().getDrawable(R.drawable.nf01a);
                nuanf.setCompoundDrawablesWithIntrinsicBounds(null, nuanf01, null, null);
            } else {
                Drawable nuanf01 = getResources().getDrawable(R.drawable.nf01);
                nuanf.setCompoundDrawablesWithIntrinsicBounds(null, nuanf01, null, null);
            }
        } else {
            Drawable nuanf01hui = getResources().getDrawable(R.drawable.dehumidifier01hui);
            nuanf.setCompoundDrawablesWithIntrinsicBounds(null, nuanf01hui, null, null);
        }

        if (dataArr[0].equals("1")) {
            if (dataArr[4].equals("1")) {
                Drawable flz02a = getResources().getDrawable(R.drawable.flz02a);
                fulz.setCompoundDrawablesWithIntrinsicBounds(null, flz02a, null, null);
            } else {
                Drawable flz02 = getResources().getDrawable(R.drawable.flz02);
                fulz.setCompoundDrawablesWithIntrinsicBounds(null, flz02, null, null);
            }
        } else {
            Drawable flz02hui = getResources().getDrawable(R.drawable.dehumidifier02hui);
            fulz.setCompoundDrawablesWithIntrinsicBounds(null, flz02hui, null, null);
        }

        if (dataArr[0].equals("1")) {
            if (dataArr[1].equals("20")) {
                Drawable xhf03a = getResources().getDrawable(R.drawable.xhf03a);
                xunhf.setCompoundDrawablesWithIntrinsicBounds(null, xhf03a, null, null);
            } else {
                Drawable xhf03 = getResources().getDrawable(R.drawable.xhf);
                xunhf.setCompoundDrawablesWithIntrinsicBounds(null, xhf03, null, null);
            }
        } else {
            Drawable xhf03hui = getResources().getDrawable(R.drawable.dehumidifier03hui);
            xunhf.setCompoundDrawablesWithIntrinsicBounds(null, xhf03hui, null, null);
        }

        if (dataArr[0].equals("1")) {
            if (dataArr[1].equals("21")) {
                Drawable cq04a = getResources().getDrawable(R.drawable.cq04a);
                chouq.setCompoundDrawablesWithIntrinsicBounds(null, cq04a, null, null);
            } else {
                Drawable cq04 = getResources().getDrawable(R.drawable.cq04);
                chouq.setCompoundDrawablesWithIntrinsicBounds(null, cq04, null, null);
            }
        } else {
            Drawable cq04hui = getResources().getDrawable(R.drawable.dehumidifier04hui);
            chouq.setCompoundDrawablesWithIntrinsicBounds(null, cq04hui, null, null);
        }

        if (dataArr[0].equals("1")) {
            if (dataArr[1].equals("26")) {
                Drawable cq07a = getResources().getDrawable(R.drawable.cq24h07a);
                xiaoscq.setCompoundDrawablesWithIntrinsicBounds(null, cq07a, null, null);
            } else {
                Drawable cq07 = getResources().getDrawable(R.drawable.cq24h07);
                xiaoscq.setCompoundDrawablesWithIntrinsicBounds(null, cq07, null, null);
            }
        } else {
            Drawable cq07hui = getResources().getDrawable(R.drawable.dehumidifier07hui);
            xiaoscq.setCompoundDrawablesWithIntrinsicBounds(null, cq07hui, null, null);
        }

        // Field 0 values other than "1" or "0" leave these three controls as they were.
        if (dataArr[0].equals("1")) {
            Drawable fs = getResources().getDrawable(R.drawable.fs);
            fengs.setCompoundDrawablesWithIntrinsicBounds(null, fs, null, null);
            onoffBtn.setBackgroundResource(R.drawable.dehumidifieron);
            timeBtn.setBackgroundResource(R.drawable.time);
        } else if (dataArr[0].equals("0")) {
            Drawable fs = getResources().getDrawable(R.drawable.dehumidifier08hui);
            fengs.setCompoundDrawablesWithIntrinsicBounds(null, fs, null, null);
            onoffBtn.setBackgroundResource(R.drawable.dehumidifieroff);
            timeBtn.setBackgroundResource(R.drawable.time_hui);
        }

        // "25" shows ON; "01" takes the singular suffix, so "01" shows "01" plus danshu and "03"
        // shows "03" plus xiaoshi.
        if (dataArr[5].equals("25")) {
            timeText.setText("ON");
        } else if (dataArr[5].equals("01")) {
            timeText.setText(dataArr[5] + getString(R.string.danshu));
        } else {
            timeText.setText(dataArr[5] + getString(R.string.xiaoshi));
        }


        // Field 7 is passed twice: as the temperature here and, with a degree sign added, to
        // setCurrentShiDu below.
        deviceControlHeader.setCurrentTemperature(dataArr[7]);
        if (dataArr[0].equals("1"))
            deviceControlHeader.setSpeed(Integer.parseInt(dataArr[3]));
        else if (dataArr[0].equals("0")) {
            // When off, the speed is forced to 4 in the local copy only, so the header gets a
            // value outside the 1 to 3 cycle; mStatus itself is unchanged.
            dataArr[3] = "4";
            deviceControlHeader.setSpeed(Integer.parseInt(dataArr[3]));
        }
        LogUtil.e("==========>"+dataArr[7]);
        String temp = dataArr[7].substring(1);
        LogUtil.e("==========>"+temp);
        deviceControlHeader.setCurrentShiDu(dataArr[7] + "℃");
        // Only an exact "0" in the last field clears the alarm; any other value, including an
        // empty one, sets it.
        if (dataArr[dataArr.length - 1].equals("0")) {
            deviceControlHeader.setAlarm(false);
        } else {
            deviceControlHeader.setAlarm(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {// 取消绑定后台push_service
        // mPushService is null if the service never connected or was disconnected, in which case
        // there is no callback to remove. The key matches the one used in onServiceConnected.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The service is bound and listeners are registered only outside experience mode, so they
        // are released only then.
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }

    /**
     * Set and cleared only by mPushServiceConnection.
     */
    IPushService mPushService;

    /**
     * Only onPush acts; the connection events are ignored.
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

        // AIDL callbacks run on a binder thread, so the message is moved to the UI thread before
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
     * Created once and reused, so repeated offline messages never stack dialogs.
     */
    AlertDialog mOfflineDialog;

    /**
     * Pressing the dialog's button closes this activity rather than only the dialog.
     */
    void showOfflineDialog() {
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils
                    .getCustomForceDialog(this, null, getString(R.string.device_offline_try_later), new DialogInterface.OnClickListener() {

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
     * Safe to call before the dialog has ever been created.
     */
    void dismissOffineDialog() {
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    /**
     * Registers mPushCallback under a fixed key as soon as the binder is available, so pushes
     * reach updateUIPush.
     */
    ServiceConnection mPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            mPushService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mPushService = IPushService.Stub.asInterface(service);
            try {
                mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Shared by the push callback and OnControlSuccess. Option 0 carries a full status string;
     * option -1 carries online state, where "1" hides the offline dialog and any other value shows
     * it. Messages that do not parse, and other option codes, are ignored.
     */
    void updateUIPush(String msg) {
        HardwareCmd hardwareCmd = HardwareCmd.parse(msg);

        if (hardwareCmd != null) {
            if (hardwareCmd.optionCode == 0) {
                mStatus.setS00(hardwareCmd.data);
                updateUI();
            }
            if (hardwareCmd.optionCode == -1) {
                if (TextUtils.equals(hardwareCmd.data, "1"))
                    dismissOffineDialog();
                else showOfflineDialog();
            }
        }
    }


    /**
     * 显示输入设备昵称对话框
     */
    private void showSetNickNameDialog() {
        // The edit text lives in a custom view, so the final reference is needed for the dialog's
        // click listener.
        View view = getLayoutInflater().inflate(R.layout.dialog_add_devicetitle, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edittext);
        editText.setHint(getString(R.string.user_input_nickname));

        DialogUtils.getCustomDialog(this,
                getString(R.string.user_edit_nickname),
                view, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i("showSetNickNameDialog------" + editText.getText().toString());
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            // Nicknames must be 1 to 14 characters; the title is changed locally
                            // before the edit request is sent. A demo device has no agent: the new
                            // name is only shown on this screen.
                            if (chicoDevice.mIsExperience && editText.getText().toString().length() <= 14) {
                                chicoDevice.setTitle(editText.getText().toString());
                                setBackTitle2(chicoDevice.getTitle());
                            } else if (editText.getText().toString().length() >= 1 && editText.getText().toString().length() <= 14) {
                                showWaitDialog(getString(R.string.content_submit_forget));
                                mUserInfoCache.getUserInfo();
                                chicoDevice.setTitle(editText.getText().toString());
                                mDeviceAgent.editDevice(chicoDevice);
                            } else {
                                showToast(getString(R.string.user_input_nickname_length_error));
                            }
                        } else {
                            showToast(getString(R.string.user_input_nickname_null_error));
                        }
                    }
                }
        ).create().show();
    }


    /**
     * The wait dialog opened by the nickname edit is closed on every result. Only api 2206 changes
     * state: its JSON replaces mStatus and the screen is redrawn.
     */
    @Override
    public void OnFetchDataSuccess(int api, int code, String msg) {
        dismissWaitDialog();
        switch (api) {
            case 2206:

                LogUtil.d(msg);
                // trimTime runs before the status is stored, so updateUI sees its adjusted time
                // field.
                ChicoNetworkStatus status = JSON.parseObject(msg, ChicoNetworkStatus.class);
                status.trimTime();
                mStatus = status;
                updateUI();
                break;


        }

    }

    /**
     * Only api 2206 shows the parsed error text; other failures just close the wait dialog.
     */
    @Override
    public void OnFetchDataFailed(int api, Throwable t, String msg) {
        dismissWaitDialog();
        switch (api) {
            case 2206:
        showToast(JsonUtil.parseErrorMsg(msg));
                break;
 
        }
    }


    /**
     * The alarm list needs a real device, so demo devices ignore the header alarm.
     */
    @Override
    public void onHeaderAlarmClick(View view) {
        if (!chicoDevice.mIsExperience) {
            AlarmListActivity_.intent(this).mDevice(chicoDevice).start();
        }
    }

    /**
     * Experience mode drops every command, leaving the demo status unchanged.
     */
    void sendCommand(int optionCode, String value) {
        if (!chicoDevice.mIsExperience) {
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
        }
    }

    @Override
    public void OnControlSuccess(int optionCode, int protocol, String msg) {
        // Only protocol 2 results are treated as status messages; other protocols are ignored.
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(msg);
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String msg) {
        showToast(R.string.device_config_fail);

    }
}
