/*
 * A test console screen for the SDK. Buttons call UserAgent and DeviceAgent, and their
 * asynchronous replies come back through OnFetchDataSuccess and OnFetchDataFailed, because
 * afterView registers the activity as listener on both agents. afterView also binds PushService,
 * and pushService stays null until mPushServiceConnection reports the connection. The push buttons
 * and onDestroy check that field before using it. The device-control buttons build a ChicoDevice
 * locally and hand it to DeviceControlActivity, or open the Wi-Fi scan screen instead.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.api.v2.bean.Device;
import com.talvefen.sdk.api.v2.bean.User;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.interfaces.UploadImageCallback;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_demo)
public class DemoActivity extends Activity implements FetchDataCallback {


    @ViewById
    EditText userId;

    @ViewById
    EditText passwd;

    @ViewById
    NetworkImageView userAvatar;

    @AfterViews
    void afterView() {
        // Both agents report through this activity's FetchDataCallback methods, and onDestroy
        // unregisters them again.
        deviceAgent = new DeviceAgent(this);
        userAgent = new UserAgent(this);
        userAgent.registerAPIListener(this);
        deviceAgent.registerAPIListener(this);

        Intent service = new Intent(getApplicationContext(), PushService.class);
        // The bind is asynchronous: pushService is assigned later in onServiceConnected, so a push
        // button pressed before then returns without effect.
        bindService(service, mPushServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /** The password of the last login from this console: the old one when the password is changed. */
    String loginPasswd;

    @Click(R.id.login)
    void login() {
        // Kept in a field so that changepwd can send it as the old password even after the field
        // has been edited to hold the new one.
        loginPasswd = passwd.getText().toString().trim();
        // Both outcomes go through show, which posts the toast to the UI thread whatever thread
        // the callback uses.
        userAgent.login(userId.getText().toString().trim(), loginPasswd, new LoginCallback() {
            @Override
            public void onSuccess(String openId, String tecentToken, String talvefenToken) {
                show("登录成功" + talvefenToken);
            }

            @Override
            public void onFail(String errorResponse) {
                show(errorResponse);
            }
        });
    }

    @Click(R.id.register)
    void register() {
        RegisterChooseActivity_.intent(this).start();
    }


    /** Changes the password logged in with to the one now entered in the password field. */
    @Click(R.id.changpwd)
    void changepwd() {
        // The reply is not handled here; it reaches OnFetchDataSuccess or OnFetchDataFailed
        // through the registered listener, and only a failure produces a toast.
        userAgent.changePasswd(loginPasswd, passwd.getText().toString().trim());
    }

    @Click(R.id.getUserInfo)
    void getUserInfo() {
        userAgent.getUserInfo();
    }

    @Click(R.id.upload)
    void upload() {
        userAgent.uploadAvatar(new File("/sdcard/dd.png"), new UploadImageCallback() {
            @Override
            public void onSuccess() {
                show("ok");
            }

            @Override
            public void onFail(String reason) {
                show("upload fail");
            }
        });
    }

    @Click(R.id.addDevice)
    void addDevice() {
    }

    DeviceAgent deviceAgent;

    UserAgent userAgent;

    @Click(R.id.listDevice)
    void listDevice() {
        // The list arrives later in OnFetchDataSuccess, where replies tagged 2201 are parsed as a
        // Device array and logged.
        deviceAgent.getDeviceList();
    }

    @Click({R.id.pushStart, R.id.pushStop})
    void push(View v) {
        LogUtil.d("===============");
        if (pushService == null) {
            return; // not bound yet, or the service has gone
        }
        switch (v.getId()) {
            case R.id.pushStart:
                try {
                    // The callback is keyed by the class name, the same key onDestroy removes. It
                    // is added before connectPush so that pushCallback receives the connection
                    // events.
                    pushService.addCallback(DemoActivity.class.getName(), pushCallback);
                    pushService.connectPush();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pushStop:
                try {
                    // Only the connection is closed; pushCallback stays registered until onDestroy
                    // removes it.
                    pushService.closePush();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Click({R.id.deviceControl, R.id.deviceControl2,R.id.deviceControlAdd})
    void control(View v) {
        // The device is built without an id. Only its type and title are set, chosen by which
        // button was pressed.
        ChicoDevice device = new ChicoDevice();
        switch (v.getId()) {
            case R.id.deviceControl:
                device.setType("01");
                device.setTitle("this is device title");
                break;
            case R.id.deviceControl2:
                device.setType("02");
                device.setTitle("this is device2 title");
                break;
            case R.id.deviceControlAdd:
                ScanWifiAPListActiivty_.intent(this).start();
                // Returning here skips the DeviceControlActivity start below, so the add button
                // only opens the scan screen.
                return;
        }

        DeviceControlActivity_.intent(this).chicoDevice(device).start();
    }

    @Override
    public void OnFetchDataSuccess(int action, int httpCode, String resultJson) {
        // Any action other than the two below is ignored.
        switch (action) {

            case 2201:
                List<Device> devices = JSON.parseArray(resultJson, Device.class);

                // Logs the list size, or a fixed marker when parsing gave null.
                LogUtil.d((devices == null ? "kkkkkkk" : devices.size()) + "");
                if (devices != null) {
                    for (Device d : devices) {
                        d.log();
                    }
                }
                break;
            case 2106:
                User user = JSON.parseObject(resultJson, User.class);
                user.log();
                // The avatar URL is loaded through the SDK's shared image loader into the injected
                // view.
                userAvatar.setImageUrl(user.getAvatar(), ImageLoaderHelper.getInstance(this).getImageLoader());

                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int action, Throwable throwable, String errorJson) {
        show(errorJson);
    }


    void show(final String message) {
        // Push callbacks arrive on the push service's thread; a toast needs the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DemoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private ServiceConnection mPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Wraps the binder in the AIDL proxy; calls on it can throw RemoteException if the
            // service process goes away.
            pushService = IPushService.Stub.asInterface(service);

            LogUtil.d("==========remote service bind ok");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so that push and onDestroy stop calling a dead proxy.
            pushService = null;

            LogUtil.d("==========remote service unbind ok");
        }
    };


    IPushService pushService;

    /**
     * Each event shows a fixed text through show, which is needed because these binder calls do
     * not arrive on the UI thread.
     */
    IPushCallback pushCallback = new IPushCallback.Stub() {

        @Override
        public void onPush(String message) throws RemoteException {
            show("msg");
        }

        @Override
        public void onError() throws RemoteException {
            show("onError");
        }

        @Override
        public void onConnected() throws RemoteException {
            show("onConnected");
        }

        @Override
        public void onClose() throws RemoteException {
            show("onClose");
        }
    };

    @Override
    protected void onDestroy() {
        LogUtil.d("======destroy");
        // The callback can only be removed while connected; if the service never connected or has
        // gone, this step is skipped.
        if (pushService != null) {
            try {
                pushService.removeCallback(DemoActivity.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbinding always happens because afterView always binds.
        unbindService(mPushServiceConnection);
        super.onDestroy();
        userAgent.unRegisterAPIListener(this);
        deviceAgent.unRegisterAPIListener(this);
    }
}
