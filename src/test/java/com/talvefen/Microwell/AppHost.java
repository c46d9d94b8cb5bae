package com.talvefen.Microwell;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.cloud.StandInCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, as the phone's system would do it: the stand-in cloud on this machine,
 * the library's addresses pointed at it, the push service bound and started when the app asks, and time for replies.
 */
public final class AppHost {
    private static StandInCloud sCloud;
    private static PushService sPushService;

    private AppHost() {
    }

    /**
     * Starts the stand-in cloud once, points the library at it and binds the push service for this application. Each
     * test has a new application, as after a restart of the app: the singletons made for the last one are dropped.
     */
    public static StandInCloud start() throws Exception {
        settleRequests();
        for (Class<?> single : new Class<?>[] {UserInfoCache.class, RequestHelper.class, ImageLoaderHelper.class,
                ChicoController.class}) {
            for (Field field : single.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == single) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Configuration.setToken(null);
        if (sCloud == null) {
            sCloud = new StandInCloud(0, 0, 0).start();
        }
        Configuration.setServerUrl("http://127.0.0.1:" + sCloud.getHttpPort());
        Configuration.setPushPort(sCloud.getPushPort());
        Configuration.setDevicePort(sCloud.getDevicePort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA); // as the user does when first asked
        sPushService = Robolectric.setupService(PushService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                sPushService.onBind(new Intent(app, PushService.class)));
        return sCloud;
    }

    /**
     * Lets the requests still under way come back and be handled, as a person waits for a screen to finish loading.
     * start() does it before a test begins: the new application asks for the user at its start, before the test has
     * a login; the answer, "login lost" (401), would clear a login stored in the meantime. (All tests share one
     * Robolectric sandbox, so what the last test left under way arrives there too.)
     */
    public static void settleRequests() throws Exception {
        Field instance = RequestHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object helper = instance.get(null);
        if (helper == null) {
            return;
        }
        Field executor = RequestHelper.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(helper);
        long end = System.currentTimeMillis() + 5000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, hands started services their start, and waits for replies until done holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting");
    }

    /** Runs what is due on the main looper and delivers the services the app started. */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (sPushService != null && PushService.class.getName().equals(started.getComponent().getClassName())) {
                sPushService.onStartCommand(started, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in through the library (a phone account with area code +86, an email without) and stores the login as
     * LoginActivity.onSuccess does; a refused login fails the test. Returns the token. The login is stored once the
     * wait is over, so a lost-login reply still due from before (it clears the stored login) cannot undo it.
     */
    public static String logIn(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String[] reply = new String[4]; // open id, digest, token; or why the login was refused
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(String openId, String digest, String token) {
                reply[0] = openId;
                reply[1] = digest;
                reply[2] = token;
            }

            @Override
            public void onFail(String errorResponse) {
                reply[3] = "login of " + account + " refused: " + errorResponse;
            }
        };
        if (account.contains("@")) {
            new UserAgent(app).login(account, password, callback);
        } else {
            new UserAgent(app).login(account, "+86", password, callback);
        }
        waitUntil(() -> reply[2] != null || reply[3] != null);
        if (reply[2] == null) {
            throw new AssertionError(reply[3]);
        }
        PreferenceUtil.saveAccount(app, new Account(account, password, reply[2], reply[0], reply[1], "true"));
        Configuration.setToken(reply[2]);
        return reply[2];
    }

    /** Asks the cloud for the stored login's devices (api 2201) through DeviceAgent: the reply's body, or "failed: ...". */
    public static String deviceList() throws Exception {
        final String[] body = new String[1];
        DeviceAgent agent = new DeviceAgent(RuntimeEnvironment.getApplication());
        agent.registerAPIListener(new FetchDataCallback() {
            @Override
            public void OnFetchDataSuccess(int api, int httpCode, String response) {
                body[0] = response;
            }

            @Override
            public void OnFetchDataFailed(int api, Throwable error, String response) {
                body[0] = "failed: " + response;
            }
        });
        agent.getDeviceList();
        waitUntil(() -> body[0] != null);
        return body[0];
    }

    /** The text of the app's last toast: ToastUtil shows it in its own view (id message); a plain toast has its text. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
