/*
 * Exercises device sharing from the account tab against a cloud seeded per test with owners,
 * friends and devices. A share goes to an e-mail address for the device tapped in the list, or the
 * first listed one if none was tapped; an address without a domain ending sends nothing and stays
 * in the field. The share list groups shares under a header per device, and confirming a long
 * press removes that row's share. Each check of what another account sees logs in as that account,
 * so the signed-in account changes during a test. A third test checks that with nothing to list
 * each screen adds its hint view only once.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.ShareActivity_;
import com.talvefen.Microwell.ui.activity.ShareListActivity_;
import com.talvefen.Microwell.ui.adapter.MyDeviceListAdapter;
import com.talvefen.Microwell.ui.widget.CommonItemHeader;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        AppHost.logIn("share.owner@example.com", "pw1234");

        final Activity share = Session.openFromAccountTab(R.id.shareLayout, ShareActivity_.class);
        final ListView list = (ListView) share.findViewById(R.id.share_smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Dryer", title(list, 0)); // listed by type code as text: "13" before "4"
        assertEquals("Heat pump", title(list, 1));
        // The adapter's data keeps the device ids, so row 1 holds the heat pump.
        assertEquals(heatPump, ((MyDeviceListAdapter) list.getAdapter()).getData(1).getId());

        EditText address = (EditText) share.findViewById(R.id.share_address);
        address.setText("share.friend@example");
        share.findViewById(R.id.share_adddevice).performClick();
        Thread.sleep(300);
        AppHost.idle();
        // An address without a domain ending sends no share: no toast shows and the text stays.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("share.friend@example", address.getText().toString());

        address.setText("share.friend@example.com");
        share.findViewById(R.id.share_adddevice).performClick();
        // A sent share clears the field; with no row tapped it shares row 0, the dryer.
        AppHost.waitUntil(() -> address.getText().length() == 0);
        assertEquals(1, ShadowToast.shownToastCount());

        // Tapping row 1 selects the heat pump for the next share.
        list.performItemClick(list.getChildAt(1), 1, 1);
        address.setText("share.friend@example.com");
        share.findViewById(R.id.share_adddevice).performClick();
        AppHost.waitUntil(() -> address.getText().length() == 0);

        // Logs in as the friend, which also changes the signed-in account for the rest of the
        // test.
        String seen = Session.devicesOf("share.friend@example.com", "pw5678");
        assertTrue(seen, seen.contains(dryer) && seen.contains(heatPump));
    }

    @Test
    public void theSharesAreGroupedByDeviceAndALongPressRemovesThatRowsShare() throws Exception {
        cloud.addUser("list.owner@example.com", null, "pw1234", "Owner");
        cloud.addUser("list.ann@example.com", null, "pw1111", "Ann");
        cloud.addUser("list.bob@example.com", null, "pw2222", "Bob");
        String office = cloud.addDevice("list.owner@example.com", "6", "Office");
        String store = cloud.addDevice("list.owner@example.com", "5", "Store");
        AppHost.logIn("list.owner@example.com", "pw1234");
        // A one-element array so the anonymous callback can count the replies.
        final int[] replies = {0};
        DeviceAgent agent = new DeviceAgent(RuntimeEnvironment.getApplication());
        agent.registerAPIListener(new FetchDataCallback() {
            @Override
            public void OnFetchDataSuccess(int api, int httpCode, String response) {
                replies[0]++;
            }

            @Override
            public void OnFetchDataFailed(int api, Throwable error, String response) {
                fail(response);
            }
        });
        String[][] pairs = {{office, "list.ann@example.com"}, {office, "list.bob@example.com"},
                {store, "list.ann@example.com"}};
        for (int i = 0; i < pairs.length; i++) {
            agent.shareDevice(pairs[i][0], pairs[i][1], pairs[i][1], "+86");
            final int sent = i + 1;
            // Waits for each reply before the next share, so the three are made in order and none
            // is lost.
            AppHost.waitUntil(() -> replies[0] == sent);
        }

        Activity share = Session.openFromAccountTab(R.id.shareLayout, ShareActivity_.class);
        // The header's right button opens the share list.
        share.findViewById(R.id.right).performClick();
        final Activity shares = Session.follow(share, ShareListActivity_.class);
        final ListView list = (ListView) shares.findViewById(R.id.share_smartFragmentListView);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 3);
        // Settling lets the second list arrive too, so the rows checked are final.
        AppHost.settleRequests(); // the screen has loaded both its lists
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            CommonItemHeader header = (CommonItemHeader) row.findViewById(R.id.itemDeviceHeader);
            rows.append(header.getVisibility() == View.VISIBLE ? "[" + header.getTitle() + "] " : "")
                    .append(((TextView) row.findViewById(R.id.itemDeviceTitle)).getText()).append(' ');
        }
        // Office's two shares then Store's one, each group opened by its device header.
        assertEquals("[Office] Ann Bob [Store] Ann ", rows.toString());

        // Row 1 is Bob's share of the Office.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The removal ends with the share list starting another screen; the test waits for it
        // before checking the accounts.
        AppHost.waitUntil(() -> shadowOf(shares).getNextStartedActivity() != null);

        // Bob lost the Office, while Ann keeps both devices.
        assertFalse(Session.devicesOf("list.bob@example.com", "pw2222").contains(office));
        String ann = Session.devicesOf("list.ann@example.com", "pw1111");
        assertTrue(ann, ann.contains(office) && ann.contains(store));
    }

    @Test
    public void withoutADeviceToShareOrAShareEachScreenShowsItsHintOnce() throws Exception {
        cloud.addUser("none.owner@example.com", null, "pw1234", "Owner");
        AppHost.logIn("none.owner@example.com", "pw1234");
        ActivityController<ShareActivity_> share = Robolectric.buildActivity(ShareActivity_.class).setup();
        ActivityController<ShareListActivity_> shares = Robolectric.buildActivity(ShareListActivity_.class).setup();
        ListView devices = (ListView) share.get().findViewById(R.id.share_smartFragmentListView);
        ListView rows = (ListView) shares.get().findViewById(R.id.share_smartFragmentListView);
        // Round 0 has no device; round 1 adds one of type 9.
        for (int round = 0; round < 2; round++) { // no device, then only one of a type the app does not control
            if (round == 1) {
                cloud.addDevice("none.owner@example.com", "9", "Kettle");
            }
            share.pause().resume(); // the user comes back to each screen: both refetch their lists
            shares.pause().resume();
            Thread.sleep(300);
            AppHost.settleRequests();
            // Each refetch must leave exactly one header, the hint, and never add a second.
            assertEquals(1, devices.getHeaderViewsCount());
            assertEquals(1, rows.getHeaderViewsCount());
        }
        // Delivers the 2201 device list last by hand, to check that this order too keeps a single
        // hint.
        shares.get().OnFetchDataSuccess(2201, 200, AppHost.deviceList()); // the device list comes in last
        assertEquals(1, rows.getHeaderViewsCount());
    }
}
