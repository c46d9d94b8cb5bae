package com.talvefen.Microwell;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.service.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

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
}
