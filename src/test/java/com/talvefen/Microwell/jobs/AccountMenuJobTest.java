package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.AboutActivity_;
import com.talvefen.Microwell.ui.activity.FeedBackActivity;
import com.talvefen.Microwell.ui.activity.FeedBackActivity_;
import com.talvefen.Microwell.ui.activity.WizardActivity_;
import com.talvefen.Microwell.ui.widget.WizardIndicatorView;
import com.talvefen.sdk.util.AndroidUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 42 to 44 from the account tab: feedback, about, and the help guide. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuJobTest {
    /**
     * Reassigned before each test from AppHost.start; open adds users to it and the feedback test
     * reads its stored suggestions.
     */
    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
    }

    /**
     * The user must exist in the cloud before logIn, and the login must come before opening from
     * the account tab, so the three steps run in this order; each test passes its own address.
     */
    private Activity open(String email, int item, Class<? extends Activity> expected) throws Exception {
        cloud.addUser(email, null, "pw1234", "Sam");
        AppHost.logIn(email, "pw1234");
        return Session.openFromAccountTab(item, expected);
    }

    @Test
    public void feedbackShowsEachChecksMessageAndSendsGoodInputToTheCloud() throws Exception {
        Activity feedback = open("feedback@example.com", R.id.feedbackLayout, FeedBackActivity_.class);
        EditText content = (EditText) feedback.findViewById(R.id.feedbackEdit);
        EditText contact = (EditText) feedback.findViewById(R.id.contactEdit);
        // 141 characters, which the screen refuses as too long even when the contact is valid.
        char[] tooLong = new char[141];
        Arrays.fill(tooLong, 'x');
        // Each row holds content, contact and the expected message id. The rows follow the
        // screen's order of checks: empty content, then empty contact, then a contact with no
        // domain ending, then overlong content with a valid contact.
        Object[][] refused = {{"", "", R.string.feedback_content_can_not_be_null},
                {"Too loud", "", R.string.feedback_contact_can_not_be_null},
                {"Too loud", "sam@example", R.string.feedback_contact_is_error},
                {new String(tooLong), "sam@example.com", R.string.feedback_content_too_long}};
        for (Object[] c : refused) {
            content.setText((String) c[0]);
            contact.setText((String) c[1]);
            feedback.findViewById(R.id.btn_regist_feedbackcommit).performClick();
            // Runs the pending main-looper work so the toast raised by the click exists before it
            // is read.
            AppHost.idle();
            assertEquals(feedback.getString((Integer) c[2]), AppHost.toast());
        }
        // The real pause plus idle give any request a refused input might have started time to
        // reach the cloud, so the next assertion that the overlong text was never stored means
        // something.
        Thread.sleep(300);
        AppHost.idle();
        assertFalse(cloud.suggestions().contains(new String(tooLong)));
        assertFalse(feedback.isFinishing());
        // a refusal the cloud sends in a successful reply keeps the screen and says why
        ((FeedBackActivity) feedback).OnFetchDataSuccess(2602, 200, "{\"code\":10000,\"msg\":\"content needed\"}");
        assertEquals("content needed", AppHost.toast());
        assertFalse(feedback.isFinishing());

        content.setText("The timer could use minute steps.");
        contact.setText("+8613912345678");
        feedback.findViewById(R.id.btn_regist_feedbackcommit).performClick();
        // Content within the limit and a phone number in international form pass every check; the
        // screen finishes once the cloud accepts, and only then is the success toast read.
        AppHost.waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_content_submit_success), AppHost.toast());
        assertTrue(cloud.suggestions().contains("The timer could use minute steps."));
    }

    @Test
    public void aboutShowsTheManifestVersionAndTheLibraryBuildOnADoubleTap() throws Exception {
        Activity about = open("about@example.com", R.id.aboutLayout, AboutActivity_.class);
        assertEquals("Version 1.1.2", ((TextView) about.findViewById(R.id.textView_version)).getText().toString());

        about.findViewById(R.id.app_about_version_code).performClick();
        Thread.sleep(600); // the screen times the taps by the wall clock
        about.findViewById(R.id.app_about_version_code).performClick();
        // Taps one and two are 600 ms apart, too far to count as a double tap, so there is no
        // dialog yet; tap three follows tap two at once and opens it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        about.findViewById(R.id.app_about_version_code).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AndroidUtil.getSDKBuildInfo(), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void helpPagesThroughTheNineGuidePagesWithTheIndicatorFollowing() throws Exception {
        Activity help = open("help@example.com", R.id.helpLayout, WizardActivity_.class);
        ViewPager pager = (ViewPager) help.findViewById(R.id.wizardViewPager);
        WizardIndicatorView indicator = (WizardIndicatorView) help.findViewById(R.id.wizardIndicator);
        LinearLayout dots = (LinearLayout) indicator.findViewById(R.id.wizardIndicatorRootView);
        // The pager adapter and the indicator both hold nine entries, one dot per guide page.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, dots.getChildCount());
        pager.setCurrentItem(5);
        AppHost.idle();
        assertEquals(5, indicator.getSelected());
        // The colour of dot 5 after paging to 5 is the reference; the loop then proves only dot 5
        // has it and every other dot differs.
        int selected = ((ColorDrawable) dots.getChildAt(5).getBackground()).getColor();
        for (int i = 0; i < 9; i++) {
            assertEquals(i == 5, ((ColorDrawable) dots.getChildAt(i).getBackground()).getColor() == selected);
        }
    }
}
