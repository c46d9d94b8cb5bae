package com.talvefen.sdk;

import android.app.Application;
import android.os.Looper;

import com.talvefen.Microwell.AppHost;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;

/** The library's request and reply handling, the user cache's notifications, HardwareCmd and the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRequestTest {
    private StandInCloud cloud;
    private Application app;

    /**
     * Runs before each test; each test uses a different phone number, so a repeated addUser is
     * only expected when another test calls login with the same number.
     */
    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Adds the phone account (password pw1234) if it is new, then logs it in as AppHost.logIn does; returns the token. */
    public static String login(StandInCloud cloud, String phone) throws Exception {
        // addUser throws IllegalStateException for an account that already exists, and swallowing
        // it lets several tests log in the same number.
        try {
            cloud.addUser(phone, "+86", "pw1234", "T");
        } catch (IllegalStateException alreadyThere) {
            // added by an earlier test of this run
        }
        // Returns the token that AppHost.logIn hands back.
        return AppHost.logIn(phone, "pw1234");
    }

    /**
     * Binds an ephemeral port and closes the socket on return, so requests sent there are expected
     * to fail to connect.
     */
    static int deadPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Records what an agent hands it, and whether every call came on the main thread. */
    static class Rec implements FetchDataCallback {
        /**
         * Each reply in arrival order, as "api httpCode body" on success and as "api body" on
         * failure.
         */
        final List<String> bodies = new ArrayList<String>();
        int successes;
        int failures;
        boolean offMain;

        @Override
        public void OnFetchDataSuccess(int api, int httpCode, String body) {
            // Once any call arrives off the main looper, this stays true.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            successes++;
            bodies.add(api + " " + httpCode + " " + body);
        }

        @Override
        public void OnFetchDataFailed(int api, Throwable error, String body) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            failures++;
            bodies.add(api + " " + body);
        }
    }

    @Test
    public void repliesReachEveryListenerOfTheSendingAgentOnTheMainThread() throws Exception {
        login(cloud, "13700000101");
        String id = cloud.addDevice("13700000101", "6", "Air");
        DeviceAgent agent = new DeviceAgent(app);
        DeviceAgent other = new DeviceAgent(app);
        final Rec a = new Rec();
        final Rec b = new Rec();
        Rec c = new Rec();
        agent.registerAPIListener(a);
        agent.registerAPIListener(b);
        other.registerAPIListener(c);

        // The status reply must reach both listeners of this agent and none of the other agent's.
        agent.getDeviceStatus(id);
        AppHost.waitUntil(() -> a.successes == 1 && b.successes == 1);
        // The expected body has the online flag, the loopback ip, s00 holding thirteen digits and
        // a comma followed by the cloud's status verbatim, and a null datas.
        String raw = "\\{\"online\":\"1\",\"ip\":\"127.0.0.1\",\"s00\":\"\\d{13}," + Pattern.quote(cloud.status(id))
                + "\",\"datas\":null\\}";
        assertTrue(a.bodies.get(0), a.bodies.get(0).matches("2206 200 " + raw));
        assertEquals(a.bodies, b.bodies);

        // From here on only a hears replies, so b ends with exactly one body.
        agent.unRegisterAPIListener(b);
        // Removing a device that does not exist yields a failure whose body carries result code
        // 20001 and the message "no such device".
        agent.removeDevice("000000000000");
        AppHost.waitUntil(() -> a.failures == 1);
        String body = a.bodies.get(1).substring("2204 ".length());
        assertEquals(20001, JsonUtil.getResultCode(body));
        assertEquals("no such device", JsonUtil.parseErrorMsg(body));

        // With the server at a dead port there is no body at all, so the failure reads "2201
        // null".
        Configuration.setServerUrl("http://127.0.0.1:" + deadPort());
        agent.getDeviceList();
        AppHost.waitUntil(() -> a.failures == 2);
        assertEquals("2201 null", a.bodies.get(2));
        // getResultCode falls back to -1 for null and for text that is not JSON, and parseErrorMsg
        // still returns a non-empty message for both.
        assertEquals(-1, JsonUtil.getResultCode(null));
        assertEquals(-1, JsonUtil.getResultCode("<html>busy</html>"));
        String generic = JsonUtil.parseErrorMsg("<html>busy</html>");
        assertFalse(generic.isEmpty());
        assertFalse(JsonUtil.parseErrorMsg(null).isEmpty());

        assertFalse(a.offMain || b.offMain);
        assertEquals(1, b.bodies.size());
        assertTrue(c.bodies.isEmpty());
    }

    @Test
    public void userCacheNotifiesTrueFalseAndNullWhenTheLoginIsRefused() throws Exception {
        login(cloud, "13700000102");
        final UserInfoCache cache = UserInfoCache.getCache(app);
        final List<Object> heard = new ArrayList<Object>();
        // Collects each notification argument in order.
        cache.addObserver((o, arg) -> heard.add(arg));

        // A successful refresh notifies TRUE and fills in the user info.
        cache.refreshCache();
        AppHost.waitUntil(() -> heard.size() == 1);
        assertEquals(Boolean.TRUE, heard.get(0));
        assertEquals("13700000102", cache.getUserInfo().getUser_mobile());

        String server = Configuration.getServerUrl();
        // A refresh that cannot reach the server notifies FALSE but keeps the user logged in.
        Configuration.setServerUrl("http://127.0.0.1:" + deadPort());
        cache.refreshCache();
        AppHost.waitUntil(() -> heard.size() == 2);
        assertEquals(Boolean.FALSE, heard.get(1));
        assertTrue(cache.isLogin());

        Configuration.setServerUrl(server);
        // After the tokens expire, the agent call is refused with result code 10401. That logs the
        // user out: the cache notifies null, and the token, user info and stored password are
        // cleared, while the user name is kept.
        cloud.expireTokens("13700000102");
        final Rec rec = new Rec();
        DeviceAgent agent = new DeviceAgent(app);
        agent.registerAPIListener(rec);
        agent.getDeviceList();
        AppHost.waitUntil(() -> rec.failures == 1);
        assertEquals(3, heard.size());
        assertNull(heard.get(2));
        assertFalse(cache.isLogin());
        assertNull(Configuration.getToken());
        assertNull(cache.getUserInfo());
        Account left = PreferenceUtil.getAccount(app);
        assertEquals("13700000102", left.getUserName());
        assertNull(left.getPasswd());
        assertEquals(rec.bodies.get(0), 10401, JsonUtil.getResultCode(rec.bodies.get(0).substring("2201 ".length())));
    }

    @Test
    public void hardwareCmdReadsItsOwnMessageAndNothingElse() {
        // A well-formed message has a string device id, an integer option code and string data.
        HardwareCmd cmd = HardwareCmd.parse("{\"device_id\":\"a0b1c2d3e4f5\",\"option_code\":-100,\"data\":\"115\"}");
        assertEquals("a0b1c2d3e4f5", cmd.deviceId);
        assertEquals(-100, cmd.optionCode);
        assertEquals("115", cmd.data);
        // An empty data string and a changed code survive a round trip through toJson.
        cmd.data = "";
        cmd.optionCode = 17;
        HardwareCmd back = HardwareCmd.parse(cmd.toJson());
        assertEquals(17, back.optionCode);
        assertEquals("", back.data);
        assertEquals("a0b1c2d3e4f5", back.deviceId);
        // Null, empty text, non-JSON text, an array, and objects with a missing, mistyped or null
        // field must all parse to null.
        for (String bad : new String[] {null, "", "OK", "PING", "[1,2]", "{}",
                "{\"device_id\":\"a\",\"option_code\":0}",
                "{\"device_id\":\"a\",\"option_code\":\"0\",\"data\":\"1\"}",
                "{\"device_id\":7,\"option_code\":0,\"data\":\"1\"}",
                "{\"device_id\":\"a\",\"option_code\":0,\"data\":null}"}) {
            assertNull(bad, HardwareCmd.parse(bad));
        }
    }

    @Test
    public void storedSettingsDefaultAsTheirCallersExpect() {
        // With nothing stored, the area code defaults to "+86" and the account has no name and no
        // token.
        assertEquals("+86", PreferenceUtil.getAreaCode(app));
        Account none = PreferenceUtil.getAccount(app);
        assertNull(none.getUserName());
        assertNull(none.getToken());
        // the registration screens store the new account under these keys for the login screen
        PreferenceUtil.saveString(app, "login_user_name", "a@b.cn");
        PreferenceUtil.saveString(app, "login_password", "secret");
        // getAccount reads the name and password back from those same keys.
        assertEquals("a@b.cn", PreferenceUtil.getAccount(app).getUserName());
        assertEquals("secret", PreferenceUtil.getAccount(app).getPasswd());
    }
}
