/*
 * Shows and controls one device whose state is a comma-separated status string (S00) held in
 * mStatus, read by field index. Status arrives three ways: the reply to getDeviceStatus (api
 * 2206), messages from the bound PushService, and push-protocol replies to controller commands.
 * Each path refreshes mStatus or the offline dialog, then redraws through updateUI. Button clicks
 * read the current S00 and send a command chosen by the field's value. In demo mode
 * (mIsExperience) a canned status is shown, and no agent, binding or command is used; onDestroy
 * undoes exactly what initData set up.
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

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.newFreshHeader;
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

@EActivity(R.layout.newfresh_activity)
public class NewFreshActivity extends BaseActivity implements View.OnClickListener, newFreshHeader.DeviceHeaderCallback, FetchDataCallback, ChicoController.ControllerCallback{

    @ViewById
    newFreshHeader deviceControlHeader;
    @ViewById
    LinearLayout level1;
    @ViewById
    LinearLayout level2;
    @ViewById
    Button kaig;
    @ViewById
    Button fengs;
    @ViewById
    Button mos;
    @ViewById
    Button dings;
    @ViewById
    Button tongs;
    @ViewById
    Button shuim;



    /**
     * Comes from the launching intent; its mIsExperience flag selects demo mode in initData, the
     * click handlers, sendCommand, onHeaderAlarmClick and onDestroy.
     */
    @Extra
    ChicoDevice chicoDevice;

    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;
    AlertDialog mOfflineDialog;
    ChicoController mChicoController;
    /**
     * Starts empty so that demo mode can fill S00 without a server reply; it is replaced whole
     * when api 2206 succeeds, and only its S00 changes on push.
     */
    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

    IPushService mPushService;
    /**
     * Only onPush acts; connection, error and close events are ignored.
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

            // Binder callbacks run off the main thread, so the view updates in updateUIPush are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUIPush(msg);
                }
            });

        }
    };

    ServiceConnection mPushServiceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mPushService stays null until this runs and is reset on disconnect; onDestroy checks
            // it before removing the callback.
            mPushService = IPushService.Stub.asInterface(service);

            try {
                // The callback is registered under the same key string that onDestroy passes to
                // removeCallback.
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
        initDeviceType();
        // The header takes half the screen height plus 50 px and each row a quarter minus 25, so
        // together they fill the height: for 1920 px, 1010 + 455 + 455 = 1920.
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(getScreenWidth(),getScreenHeight() / 2 + 50);
        LinearLayout.LayoutParams linearParams2 =
                new LinearLayout.LayoutParams(getScreenWidth(),(getScreenHeight() / 4 - 25));
        deviceControlHeader.setLayoutParams(linearParams);
        deviceControlHeader.setCallback(this);
        level1.setLayoutParams(linearParams2);
        level2.setLayoutParams(linearParams2);
        chicoDevice.log();
        setBackTitle2(chicoDevice.getTitle());
        setBackTitle3(R.string.device_control_title3);
        mHeaderTitleView2.setTextColor(Color.WHITE);
        mHeaderTitleView3.setTextColor(Color.WHITE);
        if (chicoDevice.mIsExperience) {
            // Demo mode shows the canned status string from resources and skips every network step
            // below.
            mStatus.setS00(getString(R.string.demo_tst_s00));
            updateUI();
        } else {

            mDeviceAgent = new DeviceAgent(getApplicationContext());
            mSensorAgent = new SensorAgent(getApplicationContext());

            mDeviceAgent.registerAPIListener(this);
            mSensorAgent.registerAPIListener(this);
            // The reply comes back through OnFetchDataSuccess with api 2206, which replaces
            // mStatus and redraws.
            mDeviceAgent.getDeviceStatus(chicoDevice.getId());

            Intent intent = new Intent(NewFreshActivity.this, PushService.class);
            intent.setAction("com.talvefen.sdk.push.listen");
            bindService(intent, mPushServiceConnection, Context.BIND_AUTO_CREATE);

            mChicoController = ChicoController.getController(this);
            mChicoController.registerAPIListener(this);
            new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);
            // Sent through the controller; a push-protocol reply reaches updateUIPush through
            // OnControlSuccess.
            sendCommand(0, "-1");
        }

    }
    @Click({R.id.fengs,R.id.header_title2,R.id.kaig,R.id.dings,R.id.mos,R.id.tongs,R.id.shuim})
    void intEnvent(View v) {
        // Field indices used here: 0 by kaig, 1 by fengs, 2 by mos, 3 by shuim and 4 by tongs.
        String[] dataArr = mStatus.getS00().split(",");
        switch (v.getId()) {
            case R.id.fengs:
                // The fan value steps up by one per click until it reads "17"; then optionCode 1
                // with "11" is sent instead. For example, "12" sends optionCode 60 with "13".
                if(dataArr[1].equals("17")){
                    sendCommand(1, "11");
                }else {
                    sendCommand(60, "" + (Integer.parseInt(dataArr[1]) + 1));
                }
                break;
            case R.id.header_title2:
                showSetNickNameDialog();
                break;
            case R.id.kaig:
                // Field 0 "0" sends optionCode 1 with "1"; any other value sends "0".
                if(dataArr[0].equals("0")) {
                    sendCommand(1, "1");
                }else {
                    sendCommand(1, "0");
                }
                break;
            case R.id.dings:
                if (chicoDevice.mIsExperience) {
                    chicoDevice.mIsExperience = true;
                }
                // The time screen receives the same device object, demo flag included.
                NewFreshTime_.intent(this).chicoDevice(chicoDevice).start();
                break;
            case R.id.mos:
                // Each of these three toggles sends one optionCode when its field is "0" and a
                // different optionCode with "0" otherwise.
                if(dataArr[2].equals("0")) {
                    sendCommand(2, "1");
                }else {
                    sendCommand(70, "0");
                }
                break;
            case R.id.tongs:
                if(dataArr[4].equals("0")) {
                    sendCommand(4, "1");
                }else {
                    sendCommand(61, "0");
                }
                break;
            case R.id.shuim:
                if(dataArr[3].equals("0")) {
                    sendCommand(13, "1");
                }else {
                    sendCommand(76, "0");
                }
                break;
        }
    }

    private void initDeviceType() {
    }


    void updateUI() {
        // Expects at least nine fields with field 7 an integer; fewer fields throw
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] dataArr = mStatus.getS00().split(",");
        // A field equal to "0" selects the off drawable; any other value selects the on one,
        // except field 0, where only "1" counts as on.
        if(dataArr[0].equals("1")){
            Drawable topDrawable = getResources().getDrawable(R.drawable.open);
            kaig.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }else{
            Drawable topDrawable = getResources().getDrawable(R.drawable.off);
            kaig.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }
        if(dataArr[1].equals("0")){
            Drawable topDrawable = getResources().getDrawable(R.drawable.windoff);
            fengs.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }else{
            Drawable topDrawable = getResources().getDrawable(R.drawable.wind);
            fengs.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
            // The first character is dropped from the label: a field of "12" is shown after the
            // prefix as "2".
            fengs.setText("风速"+dataArr[1].substring(1));
        }
        if(dataArr[2].equals("0")){
            mos.setText("手动");
        }else{
            mos.setText("自动");
        }
        if(dataArr[4].equals("0")){
            Drawable topDrawable = getResources().getDrawable(R.drawable.lockoff);
            tongs.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }else{
            Drawable topDrawable = getResources().getDrawable(R.drawable.lock);
            tongs.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }
        if(dataArr[3].equals("0")){
            Drawable topDrawable = getResources().getDrawable(R.drawable.sleepoff);
            shuim.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }else{
            Drawable topDrawable = getResources().getDrawable(R.drawable.sleep);
            shuim.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }

        // Field 7 is graded by its upper bounds 35, 75, 115, 150 and 250. For example, 80 fails
        // the first two tests and passes the third, so setpm gets "80" followed by that grade.
        if(Integer.parseInt(dataArr[7])<35) {
            deviceControlHeader.setpm(dataArr[7] + "    优");
        } else if(Integer.parseInt(dataArr[7])<75) {
            deviceControlHeader.setpm(dataArr[7] + "    良");
        }
        else if(Integer.parseInt(dataArr[7])<115) {
            deviceControlHeader.setpm(dataArr[7] + "    轻");
        }
        else if(Integer.parseInt(dataArr[7])<150) {
            deviceControlHeader.setpm(dataArr[7] + "    中");
        }
        else if(Integer.parseInt(dataArr[7])<250) {
            deviceControlHeader.setpm(dataArr[7] + "    重");
        } else{
            // At 250 or more setAirState is called instead, so the pm text keeps its previous
            // value.
            deviceControlHeader.setAirState("严重污染");
        }
        deviceControlHeader.setco2(dataArr[7]);
        // Field 8 goes to the header as the temperature text.
        deviceControlHeader.settemp(dataArr[8]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    protected void onDestroy() {
        // The callback is removed first, while the binder is still usable, once the service has
        // connected.
        if (mPushService != null) {
            try {
                mPushService.removeCallback(DeviceControlActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The binding, agents and the controller exist only outside demo mode, so unbinding and
        // unregistering follow the same condition as initData.
        if (!chicoDevice.mIsExperience) {
            unbindService(mPushServiceConnection);
            mDeviceAgent.unRegisterAPIListener(this);
            mSensorAgent.unRegisterAPIListener(this);
            mChicoController.unRegisterAPIListener(this);
        }
        super.onDestroy();
    }

    /**
     * The dialog is built once and reused; its button finishes the activity. The isShowing check
     * keeps repeated offline messages from stacking dialogs.
     */
    void showOfflineDialog() {
        if (mOfflineDialog == null) {
            mOfflineDialog = DialogUtils.getCustomForceDialog(this, null, getString(R.string.device_offline_try_later), new DialogInterface.OnClickListener() {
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
    void dismissOffineDialog() {
        // Does nothing if the dialog was never built or is already hidden.
        if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
            mOfflineDialog.dismiss();
        }
    }

    /**
     * optionCode 0 carries a new S00 string, and optionCode -1 carries the online state, where "1"
     * hides the offline dialog and any other value shows it. A message that does not parse is
     * ignored.
     */
    void updateUIPush(String msg) {
        HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
        if (hardwareCmd != null) {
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
     * The text is read when the confirm button is pressed. For a real device the new title goes to
     * the server through editDevice, and the wait dialog is closed by whichever fetch callback
     * follows.
     */
    private void showSetNickNameDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_devicetitle,
                null);
        final EditText editText = (EditText) view
                .findViewById(R.id.dialog_edittext);
        editText.setHint(getString(R.string.user_input_nickname));
        DialogUtils.getCustomDialog(this, getString(R.string.user_edit_nickname), view,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i("showSetNickNameDialog------" + editText.getText().toString());
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            // Names of 1 to 14 characters are accepted; an empty name gets its own
                            // message. A demo device has no agent: the new name is only shown on
                            // this screen.
                            if (chicoDevice.mIsExperience && editText.getText().toString().length() <= 14) {
                                chicoDevice.setTitle(editText.getText().toString());
                                setBackTitle2(chicoDevice.getTitle());
                            } else if (editText.getText().toString().length() >= 1 && editText.getText().toString().length() <= 14) {
                                // OnFetchDataSuccess and OnFetchDataFailed both dismiss this
                                // dialog whatever their api code, so the editDevice result closes
                                // it.
                                showWaitDialog(getString(R.string.content_submit_forget));
                                mUserInfoCache.getUserInfo();
                                // The local title is changed before the request, so it already
                                // holds the new name when the device is sent to the server.
                                chicoDevice.setTitle(editText.getText().toString());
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


    @Override
    public void onHeaderAlarmClick(View view) {
        // Demo devices have no alarm list, so the header click does nothing for them.
        if (!chicoDevice.mIsExperience) {
            AlarmListActivity_.intent(this).mDevice(chicoDevice).start();
        }
    }

    void sendCommand(int optionCode, String value) {
        // In demo mode clicks send nothing and mStatus stays as it is, so the buttons do not
        // change.
        if (!chicoDevice.mIsExperience) {
            mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
        }
    }

    @Override
    public void OnControlSuccess(int optionCode, int protocol, String response) {
        // Only push-protocol replies carry a status message; other protocols succeed without
        // touching the UI.
        if (protocol == ChicoController.PROTOCOL_PUSH) {
            updateUIPush(response);
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        // One toast for any failed optionCode; mStatus is left as it was.
        showToast(R.string.device_config_fail);
    }



    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {

        // Runs for every api code, including ones that the switch does not handle.
        dismissWaitDialog();

        switch (api) {
            // Only api 2206 is handled; the whole body becomes the new status object.
            case 2206:
                LogUtil.d(responseBody);
                ChicoNetworkStatus status = JSON.parseObject(responseBody, ChicoNetworkStatus.class);
                // trimTime runs before the object is stored, so updateUI and the click handlers
                // only ever see the trimmed status.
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
                showToast(JsonUtil.parseErrorMsg(responseBody));
                break;
        }
    }
    /**
     * Reads the default display size in pixels; initData uses it to size the header and both rows.
     */
    public int getScreenWidth(){
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }
    public int getScreenHeight(){
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }
}
