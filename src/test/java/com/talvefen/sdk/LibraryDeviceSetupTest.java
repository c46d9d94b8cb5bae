package com.talvefen.sdk;

import com.talvefen.Microwell.AppHost;
import com.talvefen.sdk.connect.ConfigDeviceTaskFactory;
import com.talvefen.sdk.device.TalvefenConnectDevice;
import com.talvefen.sdk.interfaces.ConfigDeviceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;

/** The device-setup task on the home network (type 2): its steps in order, the device's answer, and a refusal. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDeviceSetupTest {

    /**
     * Turns each callback into a short string, so a whole run can be compared as one list.
     */
    static class Steps implements ConfigDeviceCallback {
        /**
         * Copy-on-write so that callbacks can append while ended() is being polled.
         */
        final List<String> steps = new CopyOnWriteArrayList<String>();

        @Override
        public void onConnectAPSuccess() {
            steps.add("ap");
        }

        @Override
        public void onPingDeviceSuccess() {
            steps.add("ping");
        }

        @Override
        public void onTCPConnectSuccess() {
            steps.add("tcp");
        }

        @Override
        public void onTCPConfigSuccess(String response) {
            steps.add("ok " + response);
        }

        @Override
        public void onTCPConfigFail() {
            steps.add("fail");
        }

        @Override
        public void onConnectWIFISSID(String targetSSID) {
            steps.add("home " + targetSSID);
        }

        /**
         * A run has ended once its last step is a success reply or a failure; this is false while
         * the list is still empty.
         */
        boolean ended() {
            return !steps.isEmpty() && (steps.get(steps.size() - 1).startsWith("ok")
                    || steps.get(steps.size() - 1).equals("fail"));
        }
    }

    private static Steps run(String password) throws Exception {
        final Steps steps = new Steps();
        // Type 2 selects the home-network task; the anonymous device supplies only a company id.
        ConfigDeviceTaskFactory.getTask(RuntimeEnvironment.getApplication(), 2, new TalvefenConnectDevice() {
            @Override
            public String getCompanyId() {
                return "1001";
            }
        }, steps).execute("", "HomeNet", password, "-1");
        // Waits for the final callback, then idles so that posted work finishes before the steps
        // are returned.
        AppHost.waitUntil(steps::ended);
        AppHost.idle();
        return steps;
    }

    @Test
    public void typeTwoHandsOverTheHomeWifiAndReadsBackTheDevice() throws Exception {
        StandInCloud cloud = AppHost.start();
        cloud.setHomeWifi("HomeNet", "wifi-pass");
        cloud.prepareDevice("13");

        Steps wrong = run("not-it");
        // With the wrong password the run fails after the TCP step; neither run reports the AP or
        // home-network callbacks.
        assertEquals("[ping, tcp, fail]", wrong.steps.toString());

        Steps right = run("wifi-pass");
        assertEquals(3, right.steps.size());
        assertEquals("[ping, tcp]", right.steps.subList(0, 2).toString());
        // The success reply must be twelve hex digits, a comma and the prepared device type.
        assertTrue(right.steps.get(2), right.steps.get(2).matches("ok [0-9a-f]{12},13"));
    }
}
