/*
 * Binds the library's push service, registers several callbacks under keys, and checks that one
 * pushed status reaches each of them and also goes out as a broadcast to the app's own package.
 * Replacing a key's callback, removing another and adding a new one then change who receives the
 * next push. A callback that throws does not stop delivery to the others. The channel is opened
 * with connectPush and always closed in finally.
 */
package com.talvefen.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talvefen.Microwell.AppHost;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The push channel: each message reaches every callback registered under its key, and goes out as a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPushTest {

    /**
     * A binder callback that records connection and messages; with throwing set it still records
     * each message before it throws, so the test can see it was called.
     */
    static class Rec extends IPushCallback.Stub {
        final List<String> pushes = new CopyOnWriteArrayList<String>();
        /**
         * Volatile because waitUntil polls the flag while the service sets it.
         */
        volatile boolean connected;
        final boolean throwing;

        Rec(boolean throwing) {
            this.throwing = throwing;
        }

        @Override
        public void onConnected() {
            connected = true;
        }

        @Override
        public void onError() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onPush(String msg) {
            pushes.add(msg);
            if (throwing) {
                throw new IllegalStateException("screen gone");
            }
        }
    }

    @Test
    public void pushesReachTheCallbackUnderEachKeyAndTheBroadcast() throws Exception {
        StandInCloud cloud = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        LibraryRequestTest.login(cloud, "13700000201");
        String id = cloud.addDevice("13700000201", "5", "Tst");
        final IPushService[] service = new IPushService[1];
        // BIND_AUTO_CREATE creates the service, and the binder arrives in onServiceConnected, so
        // the test waits for it before making any call.
        app.bindService(new Intent(app, PushService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = IPushService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        AppHost.waitUntil(() -> service[0] != null);
        final Rec a = new Rec(false);
        final Rec b = new Rec(false);
        // Registered under its own key, the thrower shows that an exception in one callback leaves
        // delivery to the others intact.
        final Rec thrower = new Rec(true);
        service[0].addCallback("a", a);
        service[0].addCallback("b", b);
        service[0].addCallback("t", thrower);
        service[0].connectPush();
        try {
            // Both ordinary callbacks must hear onConnected before anything is pushed.
            AppHost.waitUntil(() -> a.connected && b.connected);
            // on a channel that is already open, connectPush() still tells a callback added since
            final Rec late = new Rec(false);
            service[0].addCallback("late", late);
            service[0].connectPush();
            AppHost.waitUntil(() -> late.connected);
            // Removed before the status push, so the late callback gets no message.
            service[0].removeCallback("late");
            // Setting the status to its current value still makes the cloud push it, with option
            // code 0 and the status as data.
            cloud.setStatus(id, cloud.status(id));
            AppHost.waitUntil(() -> a.pushes.size() == 1 && b.pushes.size() == 1 && thrower.pushes.size() == 1);
            HardwareCmd cmd = HardwareCmd.parse(a.pushes.get(0));
            assertEquals(id, cmd.deviceId);
            assertEquals(0, cmd.optionCode);
            assertEquals(cloud.status(id), cmd.data);
            assertEquals(a.pushes, b.pushes);
            // The single push also goes out as a broadcast whose "msg" extra carries the same
            // text.
            AppHost.waitUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
            Intent sent = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals("com.talvefen.sdk.push.message", sent.getAction());
            assertEquals(app.getPackageName(), sent.getPackage());
            assertEquals(a.pushes.get(0), sent.getStringExtra("msg"));

            final Rec a2 = new Rec(false);
            final Rec last = new Rec(false);
            // Adding again under "a" replaces the first callback: a2 gets the next push, while a
            // stays at one message.
            service[0].addCallback("a", a2);
            service[0].removeCallback("b");
            service[0].addCallback("z", last);
            // Finding the device pushes a message with option code 17; it reaches the new "z"
            // callback and a2, but not the removed "b".
            cloud.findDevice(id);
            AppHost.waitUntil(() -> last.pushes.size() == 1);
            assertEquals(17, HardwareCmd.parse(last.pushes.get(0)).optionCode);
            assertEquals(last.pushes, a2.pushes);
            assertEquals(1, a.pushes.size());
            assertEquals(1, b.pushes.size());
            assertEquals(1, thrower.pushes.size());
        } finally {
            // Closes the channel even when an assertion fails.
            service[0].closePush();
        }
    }
}
