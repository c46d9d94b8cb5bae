package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.ShareActivity_;
import com.talvefen.Microwell.ui.activity.ShareListActivity_;
import com.talvefen.Microwell.ui.widget.CommonItemHeader;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 40 and 41: share a device by e-mail from the account tab, list the shares and remove one. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
    }

    /** Logs in through the library and stores the login as LoginActivity does after a successful login. */
    static void logIn(final String account, final String password) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String[] done = new String[1];
        new UserAgent(app).login(account, password, new LoginCallback() {
            @Override
            public void onSuccess(String openId, String digest, String token) {
                PreferenceUtil.saveAccount(app, new Account(account, password, token, openId, digest, "true"));
                Configuration.setToken(token);
                done[0] = token;
            }

            @Override
            public void onFail(String errorResponse) {
                done[0] = "failed: " + errorResponse;
            }
        });
        AppHost.waitUntil(() -> done[0] != null);
        assertFalse(done[0], done[0].startsWith("failed"));
    }

    /** The 2201 reply that the account gets after logging in: the devices it lists. */
    static String devicesOf(String account, String password) throws Exception {
        logIn(account, password);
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
        AppHost.waitUntil(() -> body[0] != null);
        return body[0];
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.itemDeviceTitle))
                .getText().toString();
    }

    @Test
    public void anEmailSharesTheFirstListedOrTheTappedDeviceAndAnInvalidAddressIsIgnored() throws Exception {
        cloud.addUser("share.owner@example.com", null, "pw1234", "Owner");
        cloud.addUser("share.friend@example.com", null, "pw5678", "Friend");
        String heatPump = cloud.addDevice("share.owner@example.com", "4", "Heat pump");
        String dryer = cloud.addDevice("share.owner@example.com", "13", "Dryer");
        logIn("share.owner@example.com", "pw1234");

        final Activity share = Robolectric.buildActivity(ShareActivity_.class).setup().get();
        final ListView list = (ListView) share.findViewById(R.id.share_smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Dryer", title(list, 0)); // listed by type code as text: "13" before "4"
        assertEquals("Heat pump", title(list, 1));

        EditText address = (EditText) share.findViewById(R.id.share_address);
        address.setText("share.friend@example");
        share.findViewById(R.id.share_adddevice).performClick();
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("share.friend@example", address.getText().toString());

        address.setText("share.friend@example.com");
        share.findViewById(R.id.share_adddevice).performClick();
        AppHost.waitUntil(() -> address.getText().length() == 0);
        assertEquals(1, ShadowToast.shownToastCount());

        list.performItemClick(list.getChildAt(1), 1, 1);
        address.setText("share.friend@example.com");
        share.findViewById(R.id.share_adddevice).performClick();
        AppHost.waitUntil(() -> address.getText().length() == 0);

        String seen = devicesOf("share.friend@example.com", "pw5678");
        assertTrue(seen, seen.contains(dryer) && seen.contains(heatPump));
    }

    @Test
    public void theSharesAreGroupedByDeviceAndALongPressRemovesThatRowsShare() throws Exception {
        cloud.addUser("list.owner@example.com", null, "pw1234", "Owner");
        cloud.addUser("list.ann@example.com", null, "pw1111", "Ann");
        cloud.addUser("list.bob@example.com", null, "pw2222", "Bob");
        String office = cloud.addDevice("list.owner@example.com", "6", "Office");
        String store = cloud.addDevice("list.owner@example.com", "5", "Store");
        for (String[] s : new String[][] {{office, "list.ann@example.com"}, {office, "list.bob@example.com"},
                {store, "list.ann@example.com"}}) {
            logIn("list.owner@example.com", "pw1234");
            new DeviceAgent(RuntimeEnvironment.getApplication()).shareDevice(s[0], s[1], s[1], "+86");
        }
        Thread.sleep(500);
        logIn("list.owner@example.com", "pw1234");

        Activity share = Robolectric.buildActivity(ShareActivity_.class).setup().get();
        share.findViewById(R.id.right).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareListActivity_.class.getName(), next.getComponent().getClassName());
        Activity shares = Robolectric.buildActivity(ShareListActivity_.class, next).setup().get();
        final ListView list = (ListView) shares.findViewById(R.id.share_smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            CommonItemHeader header = (CommonItemHeader) row.findViewById(R.id.itemDeviceHeader);
            rows.append(header.getVisibility() == View.VISIBLE ? "[" + header.getTitle() + "] " : "")
                    .append(((TextView) row.findViewById(R.id.itemDeviceTitle)).getText()).append(' ');
        }
        assertEquals("[Office] Ann Bob [Store] Ann ", rows.toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        AppHost.waitUntil(() -> shadowOf(shares).getNextStartedActivity() != null);

        assertFalse(devicesOf("list.bob@example.com", "pw2222").contains(office));
        String ann = devicesOf("list.ann@example.com", "pw1111");
        assertTrue(ann, ann.contains(office) && ann.contains(store));
    }
}
