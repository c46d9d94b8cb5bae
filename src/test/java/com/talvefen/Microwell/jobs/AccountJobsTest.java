package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.ChangePWActivity_;
import com.talvefen.Microwell.ui.activity.ForgetChooseActivity_;
import com.talvefen.Microwell.ui.activity.LoginActivity_;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;
import com.talvefen.Microwell.ui.activity.RegisterChooseActivity_;
import com.talvefen.Microwell.ui.activity.UserInfoActivity_;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.cloud.StandInCloud;

import static com.talvefen.Microwell.jobs.Session.follow;
import static com.talvefen.Microwell.jobs.Session.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-11: the account jobs, each run from the launcher or the account tab as a person runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * This is the one instance AppHost keeps for the whole JVM, so accounts, verify codes and
     * mails from earlier tests are still in it.
     */
    private StandInCloud cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This runs before every job, so no job inherits the token or cached user of the job
        // before it.
        cloud = AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ steps shared with AccountRulesTest

    /** A new account in the stand-in (phone numbers and emails unique to the caller). */
    static void addUser(StandInCloud cloud, String account, String areaCode, String password, String nickname) {
        // The cloud outlives each test, so a second run of the same test in this JVM finds the
        // account already there.
        try {
            cloud.addUser(account, areaCode, password, nickname);
        } catch (IllegalStateException alreadyThere) {
            // added by an earlier run of the same test in this JVM
        }
    }

    /**
     * This works on a page or on a whole window; the id has to name an EditText there, or the cast
     * fails.
     */
    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String tap(Activity screen, int id) throws Exception {
        return tap(screen.getWindow().getDecorView(), id);
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the text of the next toast shown (after the cloud's reply, if any). */
    static String tap(View page, int id) throws Exception {
        // The count is taken before the click, so a toast shown earlier cannot end the wait. If no
        // new toast comes, waitUntil fails after ten seconds.
        int shown = ShadowToast.shownToastCount();
        // performClick would run the listener even on a disabled view, so this keeps the test to
        // taps a person could make.
        assertTrue("tapped a disabled view", page.findViewById(id).isEnabled());
        page.findViewById(id).performClick();
        AppHost.waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return AppHost.toast();
    }

    /** The page of a tab host's tab (pages are hidden, not removed, so each is looked into). */
    static View page(Activity screen, int tab) {
        // Clicking the tab's label makes that tab's fragment live. idle then runs the switch
        // before the lookup.
        TabHost host = (TabHost) screen.findViewById(R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(tab).performClick();
        AppHost.idle();
        // The fragments are tagged with their tab index as a string, so tab 2 is found under "2".
        return screen.getFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
    }

    static Activity mainTabs() {
        return start(MainTabActivity_.class, new Intent());
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The email and phone modes use different fields and buttons, all chosen by the email flag. A
     * refused login never finishes the screen, so the wait times out rather than passing.
     */
    private void loginOnScreen(Activity login, boolean email, String account, String password) throws Exception {
        type(login, email ? R.id.emailEdit : R.id.usernameEdit, account);
        type(login, email ? R.id.pwEmailEdit : R.id.pwEdit, password);
        login.findViewById(email ? R.id.btn_login_email : R.id.btn_login_phone).performClick();
        // Finishing alone is not enough: the next started activity must be the main tabs.
        AppHost.waitUntil(login::isFinishing);
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void job2_emailLoginWithFormatCheckAndBackToPhoneMode() throws Exception {
        // The address is unique to this job because the cloud keeps accounts between tests.
        addUser(cloud, "ann.j2@example.com", null, "annpass", "Ann");
        Activity login = start(LoginActivity_.class, new Intent());
        login.findViewById(R.id.otherLoginTV).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoginEmial).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutLoginPhone).getVisibility());
        // The address has no dot after the @, and the test expects the format message toast rather
        // than a login.
        type(login, R.id.emailEdit, "ann.j2@example");
        type(login, R.id.pwEmailEdit, "annpass");
        assertEquals(str(R.string.email_format_does_not), tap(login, R.id.btn_login_email));

        // In email mode the back key must return to phone mode instead of closing the screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoginPhone).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutLoginEmial).getVisibility());

        login.findViewById(R.id.otherLoginTV).performClick();
        loginOnScreen(login, true, "ann.j2@example.com", "annpass");
        assertEquals("ann.j2@example.com", PreferenceUtil.getAccount(app).getUserName());
    }

    @Test
    public void job3_registerByPhoneWithTheTextedCode() throws Exception {
        String phone = "13572460301";
        Activity login = start(LoginActivity_.class, new Intent());
        login.findViewById(R.id.btn_new_user).performClick();
        // The intent is kept so that receiveResult below answers the very request the login screen
        // made.
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity register = follow(login, RegisterChooseActivity_.class);
        View page = page(register, 0);
        type(page, R.id.mobileNumberEdit, phone);
        assertEquals(str(R.string.validate_has_been_sent), tap(page, R.id.btn_validate));
        TextView button = (TextView) page.findViewById(R.id.btn_validate);
        assertFalse(button.isEnabled());
        // The button is disabled and counts down from 120 seconds.
        assertTrue(button.getText().toString(), button.getText().toString().contains("120"));
        // This moves the paused looper's clock past the 120 seconds, so every countdown tick runs
        // at once. The button must then be enabled again with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(button.isEnabled());
        assertEquals(str(R.string.get_validate), button.getText().toString());

        type(page, R.id.validateMessageEdit, cloud.lastVerifyCode(phone));
        type(page, R.id.registerPWEdit, "newpass1");
        type(page, R.id.registerConfirmPW, "newpass1");
        page.findViewById(R.id.agreeCheckBox).performClick();
        page.findViewById(R.id.btn_register).performClick();
        AppHost.waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(phone, PreferenceUtil.getAccount(app).getUserName());
        assertEquals("", PreferenceUtil.getAccount(app).getPasswd()); // not kept in plain text

        // This hands the register result back as the system would. The login screen fills in the
        // new account and password from it.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(phone, text(login, R.id.usernameEdit));
        assertEquals("newpass1", text(login, R.id.pwEdit));
        loginOnScreen(login, false, phone, "newpass1");
    }

    @Test
    public void job4_registerByEmail() throws Exception {
        Activity login = start(LoginActivity_.class, new Intent());
        login.findViewById(R.id.btn_new_user).performClick();
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity register = follow(login, RegisterChooseActivity_.class);
        View page = page(register, 1);
        type(page, R.id.emailEdittext, "bea.j4@example.com");
        type(page, R.id.registerPWEdit, "beapass");
        type(page, R.id.registerConfirmPW, "beapass");
        page.findViewById(R.id.agreeCheckBox).performClick();
        page.findViewById(R.id.btn_register).performClick();
        AppHost.waitUntil(register::isFinishing);
        assertEquals("", PreferenceUtil.getAccount(app).getPasswd());

        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoginEmial).getVisibility());
        assertEquals("bea.j4@example.com", text(login, R.id.emailEdit));
        assertEquals("beapass", text(login, R.id.pwEmailEdit));
        loginOnScreen(login, true, "bea.j4@example.com", "beapass");
    }

    @Test
    public void job5_resetByPhoneThenLogInWithTheNewPassword() throws Exception {
        String phone = "13572460501";
        addUser(cloud, phone, "+86", "oldpass", "Cem");
        Activity login = start(LoginActivity_.class, new Intent());
        login.findViewById(R.id.forgetTV).performClick();
        Activity forget = follow(login, ForgetChooseActivity_.class);
        View page = page(forget, 0);
        type(page, R.id.mobileNumberEdit, phone);
        // The button is tapped once, then checked disabled, without waiting out the countdown as
        // job 3 does.
        assertEquals(str(R.string.validate_has_been_sent), tap(page, R.id.btn_validate));
        assertFalse(page.findViewById(R.id.btn_validate).isEnabled());
        type(page, R.id.validateMessageEdit, cloud.lastVerifyCode(phone));
        type(page, R.id.registerPWEdit, "newpass5");
        type(page, R.id.registerConfirmPW, "newpass5");
        assertEquals(str(R.string.find_password_success), tap(page, R.id.btn_submit));
        // The success toast comes with the reset screen closing, back to the login screen still
        // under it.
        assertTrue(forget.isFinishing());

        loginOnScreen(login, false, phone, "newpass5");
    }

    @Test
    public void job6_resetByEmailThenLogInWithTheMailedPassword() throws Exception {
        addUser(cloud, "dan.j6@example.com", null, "oldpass", "Dan");
        Activity login = start(LoginActivity_.class, new Intent());
        login.findViewById(R.id.otherLoginTV).performClick();
        login.findViewById(R.id.forgetPasswrodEmail).performClick();
        Activity forget = follow(login, ForgetChooseActivity_.class);
        View page = page(forget, 1);
        type(page, R.id.emailEdittext, "dan.j6@example.com");
        assertEquals(str(R.string.email_has_been_sent), tap(page, R.id.btn_submit));
        assertTrue(forget.isFinishing());

        Matcher mailed = Pattern.compile("password is: (\\S+)").matcher(cloud.lastMail("dan.j6@example.com"));
        assertTrue(mailed.find());
        loginOnScreen(login, true, "dan.j6@example.com", mailed.group(1));
    }

    @Test
    public void job7_changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = "13572460701";
        addUser(cloud, phone, "+86", "oldpass", "Eve");
        AppHost.logIn(phone, "oldpass");
        // AppHost.logIn has already stored the account and token, so the tabs start logged in,
        // with no login screen in between.
        Activity main = mainTabs();
        AppHost.waitUntil(() -> UserInfoCache.getCache(app).getUserInfo() != null); // the tabs have loaded
        page(main, 2).findViewById(R.id.pwLayout).performClick();
        Activity change = follow(main, ChangePWActivity_.class);
        type(change, R.id.oldEdittext, "oldpass");
        type(change, R.id.passwdEdittext, "newpass7");
        type(change, R.id.confirmPasswdEdittext, "newpass7");
        assertEquals(str(R.string.change_password_success), tap(change, R.id.reset_pw_btn));
        assertTrue(change.isFinishing());
        // Changing the password logs the user out locally before the login screen opens.
        assertFalse(UserInfoCache.getCache(app).isLogin());

        Activity login = follow(change, LoginActivity_.class);
        type(login, R.id.usernameEdit, phone);
        type(login, R.id.pwEdit, "oldpass");
        // The old password is refused with the cloud's own text, and only the new one logs in.
        assertEquals("wrong account or password", tap(login, R.id.btn_login_phone));
        loginOnScreen(login, false, phone, "newpass7");
    }

    @Test
    public void job8_changeNicknameShowsInTheHeader() throws Exception {
        String phone = "13572460801";
        addUser(cloud, phone, "+86", "pass88", "Fay");
        AppHost.logIn(phone, "pass88");
        Activity main = mainTabs();
        View account = page(main, 2);
        // The nickname arrives only after the cloud's reply, so the test waits for it before
        // tapping.
        AppHost.waitUntil(() -> "Fay".equals(text(account, R.id.tvNickName)));
        account.findViewById(R.id.tvNickName).performClick();
        // The tap opens the nickname dialog, and it is the latest alert shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("Fay Two");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> "Fay Two".equals(text(account, R.id.tvNickName)));
        assertEquals(str(R.string.user_edit_nickname_success), AppHost.toast());
        assertEquals(phone, text(account, R.id.tvUserName));
        // The header on tab 0 must show the new name too, not only the account tab.
        assertEquals("Fay Two", text(page(main, 0), R.id.smartHeaderNickName));
    }

    @Test
    public void job9_pickedAvatarIsUploadedAndShownOnBothTabs() throws Exception {
        String phone = "13572460901";
        addUser(cloud, phone, "+86", "pass99", "Gus");
        AppHost.logIn(phone, "pass99");
        Activity main = mainTabs();
        page(main, 2).findViewById(R.id.imgUser).performClick();
        Activity info = follow(main, UserInfoActivity_.class);
        info.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The gallery reply hands the app the picture, and the success toast means the upload
        // finished.
        AppHost.waitUntil(() -> str(R.string.user_upload_avatar_ok).equals(AppHost.toast()));

        // The cached user is read again until it holds an avatar address, which the cloud gives
        // only after the upload.
        AppHost.waitUntil(() -> UserInfoCache.getCache(app).getUserInfo() != null
                && !UserInfoCache.getCache(app).getUserInfo().getAvatar().isEmpty());
        String url = UserInfoCache.getCache(app).getUserInfo().getAvatar();
        // The file is fetched back from the cloud's address and compared byte for byte, which
        // proves the upload was not changed on the way.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop stops on -1 at the end of the stream. n > 0 also stops it on a zero-length
            // read.
            for (int n; (n = in.read(buf)) > 0; ) {
                got.write(buf, 0, n);
            }
            assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(picture.toPath()), got.toByteArray()));
        }
        // Pages are hidden, not removed, so a lookup across the whole window still finds the
        // account tab's avatar.
        NetworkImageView accountAvatar = (NetworkImageView) main.findViewById(R.id.imgUser);
        NetworkImageView headerAvatar = (NetworkImageView) page(main, 0).findViewById(R.id.smartHeaderAvatar);
        for (NetworkImageView view : new NetworkImageView[] {
                (NetworkImageView) info.findViewById(R.id.changUserAvatarImageView), accountAvatar, headerAvatar}) {
            // mUrl is private, so reflection shows which address each view was asked to load.
            assertEquals(url, ReflectionHelpers.getField(view, "mUrl"));
            AppHost.waitUntil(() -> {
                // Each round moves the looper clock by 100 ms, so the loader's posted delivery
                // runs. The round ends once a real bitmap is set.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
            });
        }
    }

    @Test
    public void job10_logoutForgetsTheLogin() throws Exception {
        String phone = "13572461001";
        addUser(cloud, phone, "+86", "pass10", "Hal");
        AppHost.logIn(phone, "pass10");
        Activity main = mainTabs();
        page(main, 2).findViewById(R.id.logoutBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Logout asks for confirmation first; the text must be the app's own confirmation string.
        assertEquals(str(R.string.user_choose_logout), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the finish and the start of the login screen that the positive button queued.
        AppHost.idle();
        assertTrue(main.isFinishing());
        Activity login = follow(main, LoginActivity_.class);
        assertNull(PreferenceUtil.getAccount(app).getToken());
        assertFalse(UserInfoCache.getCache(app).isLogin());
        // The login screen comes up with an empty password field, with nothing from the logged-out
        // account filled in.
        assertEquals("", text(login, R.id.pwEdit));
    }

    @Test
    public void job11_aLoginTheCloudDropsSendsTheFrontScreenToLogin() throws Exception {
        String phone = "13572461101";
        addUser(cloud, phone, "+86", "pass11", "Ida");
        AppHost.logIn(phone, "pass11");
        // The token that AppHost.logIn stored is now rejected by the cloud.
        cloud.expireTokens(phone); // e.g. while the app was away
        Activity main = mainTabs();
        // The main tabs' first request gets a lost-login reply, which must close the front screen
        // on its own.
        AppHost.waitUntil(main::isFinishing);
        Activity login = follow(main, LoginActivity_.class);
        assertFalse(UserInfoCache.getCache(app).isLogin());
        // The account name is kept so the user only has to type the password again.
        assertEquals(phone, text(login, R.id.usernameEdit));
    }
}
