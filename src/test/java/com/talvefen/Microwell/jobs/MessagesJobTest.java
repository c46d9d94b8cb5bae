/*
 * Seeds the cloud with faults from two devices and checks how the messages tab shows them: ten
 * rows to a page, newest first, with day and type headers, more rows on pull-up, and page 1 again
 * when the tab is re-entered or a new fault is pushed. A pushed fault also posts a notification,
 * looked up under the fault code as its id, whose tap opens the main tabs on the messages tab. A
 * second test feeds the list adapter four items directly to trace how it orders them and sets the
 * header and bottom flags.
 */
package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.MessageItem;
import com.talvefen.Microwell.ui.activity.MainTabActivity;
import com.talvefen.Microwell.ui.adapter.MessageListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38 and 39: the messages tab's fault history, and the notification a pushed fault raises. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
    }

    private static String content(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.messageItemContent))
                .getText().toString();
    }

    private static void fault(StandInCloud cloud, String id, String code) throws InterruptedException {
        cloud.raiseFault(id, code);
        // The 2 ms pause gives each fault its own create time, so the newest-first order asserted
        // below is fixed.
        Thread.sleep(2);
    }

    @Test
    public void messagesTabPagesFiltersAndReloadsAndAFaultPushNotifiesIntoIt() throws Exception {
        String me = SignedIn.user(cloud, "Ed");
        String air = cloud.addDevice(me, "6", "Aircon");
        String fridge = cloud.addDevice(me, "5", "Fridge");
        // Nine fridge faults then two aircon ones: eleven in all, so page 1 holds the ten newest
        // and page 2 the one left.
        for (int i = 0; i < 9; i++) {
            fault(cloud, fridge, "124");
        }
        fault(cloud, air, "01");
        fault(cloud, air, "125");
        Activity home = SignedIn.home();
        ListView devices = (ListView) home.findViewById(R.id.smartFragmentListView);
        AppHost.waitUntil(() -> devices.getAdapter().getCount() == 3);

        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        AppHost.idle();
        ListView list = (ListView) home.findViewById(R.id.messageFragmentListView);
        // The adapter may not be set yet when the tab first shows, hence the null check before
        // counting.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        View first = list.getAdapter().getView(0, null, list);
        // Row 0 is the newest fault, aircon code 125, so it opens both the day and the type run.
        assertEquals(View.VISIBLE, first.findViewById(R.id.messageItemDayHeader).getVisibility());
        assertEquals("Aircon", ((TextView) first.findViewById(R.id.messageItemType)).getText().toString());
        assertEquals("电机故障", content(list, 0));
        assertEquals(home.getString(R.string.error01), content(list, 1));
        // Row 1 is the aircon's code 01 fault, the same type as row 0, so no type header.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list)
                .findViewById(R.id.messageItemTypeHeader).getVisibility());
        View third = list.getAdapter().getView(2, null, list);
        // Row 2 is the first fridge fault: a new type run on the same day.
        assertEquals(View.VISIBLE, third.findViewById(R.id.messageItemTypeHeader).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.messageItemDayHeader).getVisibility());
        assertEquals("温湿度传感器故障", content(list, 2));

        // pull up for page 2
        View pull = home.findViewById(R.id.messageFragmentPull);
        // Scrolling to the last of the ten rows lets the pull-up load the next page.
        list.setSelection(9);
        AppHost.idle();
        SignedIn.pull(pull, false);
        // Page 2 adds the single remaining fault: 10 + 1 = 11.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 11);
        // leaving the tab and coming back shows page 1 again
        TabWidget tabs = (TabWidget) home.findViewById(android.R.id.tabs);
        tabs.getChildAt(0).performClick();
        AppHost.idle();
        tabs.getChildAt(1).performClick();
        // Re-entering the tab drops page 2 and shows only the first ten rows again.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 10);

        // a fault pushed now: the list reloads, and the notification's tap opens the messages tab
        fault(cloud, air, "118");
        // The fault just pushed, code 118 on the aircon, must head the reloaded page.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 10 && "温度传感器故障".equals(content(list, 0)));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitUntil(() -> shadowOf(nm).getNotification(118) != null);
        Notification n = shadowOf(nm).getNotification(118);
        assertEquals("有新的故障", shadowOf(n).getContentTitle().toString());
        assertEquals("柜温传感器故障", shadowOf(n).getContentText().toString());
        // The notification's saved intent is started as a new main-tabs screen; fragment tag 1
        // shown and the right header button visible mean the messages tab is on top.
        MainTabActivity fromNotice = SignedIn.open(shadowOf(n.contentIntent).getSavedIntent());
        assertFalse(fromNotice.getFragmentManager().findFragmentByTag("1").isHidden());
        assertEquals(View.VISIBLE, fromNotice.findViewById(R.id.right).getVisibility());

        // on page 2, the header button chooses devices: only the fridge's nine, from page 1
        list.setSelection(9);
        AppHost.idle();
        SignedIn.pull(pull, false);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 12);
        home.findViewById(R.id.right).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.idle();
        // The item is found by its label, not a fixed index; after this choice only the fridge's
        // nine faults load, all on one page.
        shadowOf(choose).clickOnItem(java.util.Arrays.asList(shadowOf(choose).getItems()).indexOf("Aircon"));
        AirConditionerJobTest.ok(choose);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 9);
        assertEquals("温湿度传感器故障", content(list, 0));

        // a fault with another code: both notifications show, and the first one's tap still works
        fault(cloud, air, "119");
        AppHost.waitUntil(() -> shadowOf(nm).getNotification(119) != null);
        // A later notification under another id must leave the first one's pending intent usable.
        assertFalse(shadowOf(n.contentIntent).isCanceled());
    }

    @Test
    public void headersStartEachDayAndEachRunOfOneType() {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // Item 1 is a day old and item 2 is now, both type 5; items 3 and 4 are now-2 and now-1
        // ms, both type 6.
        List<MessageItem> items = JSON.parseArray("[{\"create_time\":" + (now - day)
                + ",\"content\":\"1\",\"device_type\":\"5\"},{\"create_time\":" + now
                + ",\"content\":\"2\",\"device_type\":\"5\"},{\"create_time\":" + (now - 2)
                + ",\"content\":\"3\",\"device_type\":\"6\"},{\"create_time\":" + (now - 1)
                + ",\"content\":\"4\",\"device_type\":\"6\"}]", MessageItem.class);
        MessageListAdapter adapter = new MessageListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<MessageItem>());
        adapter.setMessage(items);
        String shown = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            MessageItem m = adapter.getItem((long) i);
            shown += m.getContent() + (m.isShowDayHeader() ? "D" : "") + (m.isShowTypeHeader() ? "T" : "")
                    + (m.isBottom() ? "B" : "") + " ";
        }
        // Newest first the order is 2, 4, 3, 1: 2 opens the list (D, T), 4 starts a type-6 run
        // (T), 3 continues it, and 1 starts the previous day and a type-5 run and is last (D, T,
        // B).
        assertEquals("2DT 4T 3 1DTB ", shown);
        // getItem(long) and getData(int) return the very same object.
        assertSame(adapter.getItem((long) 3), adapter.getData(3));
        MessageItem sameTime = JSON.parseObject("{\"create_time\":" + now + "}", MessageItem.class);
        // Items compare by create time, so an item with only the same time compares equal.
        assertEquals(0, sameTime.compareTo(adapter.getItem(0L)));
    }
}
