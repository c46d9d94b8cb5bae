/*
 * Robolectric tests for app classes. The controller test logs in to the test cloud, registers
 * recording callbacks and checks that command results reach each still-registered callback in the
 * same order on the main thread, even when sent from a worker thread. Others pin accepted and
 * rejected emails and phone numbers, drive the country picker's search and tap, step the countdown
 * button on the main looper's clock, and resolve a row's summary colour from a resource.
 */
package com.talvefen.Microwell;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.CommonItemView;
import com.talvefen.Microwell.ui.widget.CommonItemView_;
import com.talvefen.Microwell.util.CountDownButtonHelper;
import com.talvefen.Microwell.util.TextUtil;
import com.talvefen.sdk.LibraryRequestTest;
import com.talvefen.sdk.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mdb.chosecountry.country.CountryActivity;
import mdb.chosecountry.country.CountryModel;
import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the app's own classes: the command controller, the text checks, the country list, the countdown. */
@RunWith(RobolectricTestRunner.class)
public class AppClassesTest {

    /**
     * Records each outcome as one string so whole sequences can be compared; copy-on-write because
     * callbacks write while the test thread polls.
     */
    static class Rec implements ChicoController.ControllerCallback {
        final List<String> outcomes = new CopyOnWriteArrayList<String>();
        volatile boolean offMain;

        @Override
        public void OnControlSuccess(int optionCode, int protocol, String response) {
            // OR-assignment keeps the flag set once any callback ran off the main looper.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            outcomes.add("ok " + optionCode + " " + protocol + " " + response);
        }

        @Override
        public void OnControlFailed(int optionCode, int protocol, String error) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            // Failures keep only the code parsed from the error body, -1 when it holds no numeric
            // code.
            outcomes.add("failed " + optionCode + " " + JsonUtil.getResultCode(error));
        }
    }

    @Test
    public void commandOutcomesReachEveryRegisteredCallbackOnTheMainThread() throws Exception {
        StandInCloud cloud = AppHost.start();
        LibraryRequestTest.login(cloud, "13700000301");
        final String id = cloud.addDevice("13700000301", "6", "Air");
        final ChicoController controller = ChicoController.getController(RuntimeEnvironment.getApplication());
        final Rec a = new Rec();
        final Rec b = new Rec();
        Rec gone = new Rec();
        controller.registerAPIListener(a);
        controller.registerAPIListener(b);
        controller.registerAPIListener(gone);
        // Registered and then unregistered, so it must end with no outcomes.
        controller.unRegisterAPIListener(gone);

        // Sending from another thread checks that delivery still lands on the main thread; join
        // makes sure the send has returned before waiting.
        Thread worker = new Thread(() -> controller.sendCommand(0, id, "-1"));
        worker.start();
        worker.join();
        AppHost.waitUntil(() -> a.outcomes.size() == 1 && b.outcomes.size() == 1);
        // Option code 0 and protocol 2, with a response echoing the device id, the option code and
        // the cloud's status for that device.
        assertEquals("ok 0 2 {\"device_id\":\"" + id + "\",\"option_code\":0,\"data\":\"" + cloud.status(id) + "\"}",
                a.outcomes.get(0));

        // With the device offline the next command must fail with code 20004.
        cloud.setOnline(id, false);
        controller.sendCommand(1, id, "1");
        AppHost.waitUntil(() -> a.outcomes.size() == 2 && b.outcomes.size() == 2);
        assertEquals("failed 1 20004", a.outcomes.get(1));
        assertEquals(a.outcomes, b.outcomes);
        assertFalse(a.offMain || b.offMain);
        assertTrue(gone.outcomes.isEmpty());
    }

    @Test
    public void textChecksForEmailsAndPhoneNumbers() {
        assertTrue(TextUtil.isEmail("tom.li+home@mail.example.cn"));
        // Surrounding spaces are accepted, and null is rejected rather than throwing.
        assertTrue(TextUtil.isEmail(" tom@x.com "));
        for (String bad : new String[] {null, "", "tom@x", "tom x@y.com", "@x.com", "tom@@x.com", "tom"}) {
            assertFalse(bad, TextUtil.isEmail(bad));
        }
        // With area code 86 only 11 digits starting with 1 pass; the other codes pass 6 and 10
        // digits and reject 5, 16 and a hyphen.
        assertTrue(TextUtil.isPhoneNumberValid("86", "13912345678"));
        assertFalse(TextUtil.isPhoneNumberValid("86", "23912345678"));
        assertFalse(TextUtil.isPhoneNumberValid("86", "1391234567"));
        assertFalse(TextUtil.isPhoneNumberValid("86", "139123456789"));
        assertTrue(TextUtil.isPhoneNumberValid("1", "4155550123"));
        assertTrue(TextUtil.isPhoneNumberValid("852", "612345"));
        assertFalse(TextUtil.isPhoneNumberValid("44", "12345"));
        assertFalse(TextUtil.isPhoneNumberValid("44", "1234567890123456"));
        assertFalse(TextUtil.isPhoneNumberValid("44", "7911-123456"));
        assertFalse(TextUtil.isPhoneNumberValid("86", null));
        // A leading '+' or 0 is allowed; hyphens and short numbers are rejected.
        assertTrue(TextUtil.isNationalPhoneNumberValid("+8613912345678"));
        assertTrue(TextUtil.isNationalPhoneNumberValid("057188886666"));
        assertFalse(TextUtil.isNationalPhoneNumberValid("0571-8888666"));
        assertFalse(TextUtil.isNationalPhoneNumberValid("12345"));
        assertFalse(TextUtil.isNationalPhoneNumberValid(null));
    }

    private static List<String> shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((CountryModel) adapter.getItem(i)).countryName);
        }
        return names;
    }

    @Test
    public void countrySearchFiltersAndATapReturnsNameAndCode() {
        Activity activity = Robolectric.buildActivity(CountryActivity.class).setup().get();
        EditText search = (EditText) activity.findViewById(R.id.country_et_search);
        ListView list = (ListView) activity.findViewById(R.id.country_lv_list);
        int all = list.getAdapter().getCount();
        // Every array entry is listed, so each must contain a '*' separator.
        assertEquals(activity.getResources().getStringArray(R.array.country_code_list).length, all);

        search.setText("united");
        assertEquals("[United Arab Emirates, United Kingdom]", shown(list).toString());
        // Matches only through the initials "uk"; United Arab Emirates has "uae".
        search.setText("uk");
        assertEquals("[United Kingdom]", shown(list).toString());
        search.setText("");
        assertEquals(all, list.getAdapter().getCount());
        search.setText("+85");
        // Matched by dialling-code prefix, in sorted name order.
        assertEquals("[Hong Kong, Macau]", shown(list).toString());

        // Runs pending main-thread work so the list reflects the last filter before the click.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the "+85" results is Macau.
        shadowOf(list).performItemClick(1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Macau", result.getStringExtra("countryName"));
        assertEquals("+853", result.getStringExtra("countryNumber"));
    }

    @Test
    public void countdownDisablesTheButtonShowsTheSecondsAndRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        Button button = new Button(app);
        button.setText("Get code");
        final int[] finished = new int[1];
        CountDownButtonHelper helper = new CountDownButtonHelper(button, "Get code", 3, 1);
        // A one-element array lets the lambda count finishes.
        helper.setOnFinishListener(() -> finished[0]++);
        helper.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        assertEquals("Get code(3s)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Get code(2s)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Get code(1s)", button.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals(0, finished[0]);
        // The third tick ends the countdown: the button is enabled again with its label restored,
        // and the finish listener has run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isEnabled());
        assertEquals("Get code", button.getText().toString());
        assertEquals(1, finished[0]);
    }

    @Test
    public void aRowsSummaryColorGivenAsAColorResourceShowsThatColor() {
        CommonItemView row = CommonItemView_.build(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.commonItemSummary, "Summary")
                .addAttribute(R.attr.commonItemSummaryColor, "@color/blue").build());
        // The colour attribute, given as a resource reference, must resolve to that resource's
        // value.
        assertEquals(0xFF1E88E5, ((TextView) row.findViewById(R.id.commonItemViewSummary)).getCurrentTextColor());
    }
}
