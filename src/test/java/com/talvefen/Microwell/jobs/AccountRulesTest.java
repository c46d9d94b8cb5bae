package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.ChangePWActivity_;
import com.talvefen.Microwell.ui.activity.ForgetChooseActivity_;
import com.talvefen.Microwell.ui.activity.LoginActivity_;
import com.talvefen.Microwell.ui.activity.RegisterChooseActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.cloud.StandInCloud;

import static com.talvefen.Microwell.jobs.AccountJobsTest.*;
import static com.talvefen.Microwell.jobs.Session.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The input checks of the account screens, in their order, and the cloud's rejections reaching the screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Long enough for every screen here to refuse it as too long; used for both the new password
     * and its confirmation.
     */
    private static final String LONG = "abcdefghijklmnopq"; // 17 characters

    private StandInCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppHost.start();
        // The known phone account and email account; the rule tests use them to get "account
        // exists" and to send wrong passwords to the cloud.
        addUser(cloud, "13572462000", "+86", "known1", "Kim");
        addUser(cloud, "kim.rules@example.com", null, "known1", "Kim");
    }

    /** Types the fields (id, text pairs), taps the button and checks the toast: a string id or the cloud's text. */
    private static void check(View page, int button, Object expected, Object... fields) throws Exception {
        // fields alternate id and text, so an odd-length array would fail on the last id with an
        // index error.
        for (int i = 0; i < fields.length; i += 2) {
            type(page, (Integer) fields[i], (String) fields[i + 1]);
        }
        // An Integer is resolved through str into the screen's text; anything else, such as the
        // cloud's literal message, is compared as it stands.
        assertEquals(expected instanceof Integer ? str((Integer) expected) : expected, tap(page, button));
    }

    private static View screen(Activity activity) {
        // The decor view covers the whole window, so findViewById reaches every view of the
        // screen.
        return activity.getWindow().getDecorView();
    }

    @Test
    public void loginChecksEmptyFieldsAndTheCloudsAnswer() throws Exception {
        View login = screen(start(LoginActivity_.class, new Intent()));
        // The empty username is checked before the password, so the password "x" plays no part
        // here.
        check(login, R.id.btn_login_phone, R.string.username_null, R.id.usernameEdit, "", R.id.pwEdit, "x");
        check(login, R.id.btn_login_phone, R.string.password_null, R.id.usernameEdit, "13572462000", R.id.pwEdit, "");
        // Only the password changes; the known number typed in the previous check stays, so the
        // cloud gets a known account with a wrong password.
        check(login, R.id.btn_login_phone, "wrong account or password", R.id.pwEdit, "known2");
        // Switches the login screen to its email form, which has its own fields and button.
        login.findViewById(R.id.otherLoginTV).performClick();
        check(login, R.id.btn_login_email, R.string.username_null, R.id.emailEdit, "", R.id.pwEmailEdit, "x");
        check(login, R.id.btn_login_email, R.string.password_null, R.id.emailEdit, "kim.rules@example.com",
                R.id.pwEmailEdit, "");
        check(login, R.id.btn_login_email, "wrong account or password", R.id.pwEmailEdit, "known2");
    }

    @Test
    public void registerByPhoneChecks() throws Exception {
        View page = page(start(RegisterChooseActivity_.class, new Intent()), 0);
        phoneChecks(page, R.id.btn_register, "account exists");
        // The box starts unchecked, yet phoneChecks got through every submit step, so on this page
        // the agreement is checked only after those steps.
        assertFalse(((CheckBox) page.findViewById(R.id.agreeCheckBox)).isChecked());
        // With the number, code and matching passwords left by phoneChecks, the tap now fails only
        // on the agreement.
        check(page, R.id.btn_register, R.string.read_and_agree_agreement);
        page.findViewById(R.id.agreeCheckBox).performClick();
        passwordChecks(page, R.id.btn_register);
    }

    @Test
    public void resetByPhoneChecks() throws Exception {
        View page = page(start(ForgetChooseActivity_.class, new Intent()), 0);
        phoneChecks(page, R.id.btn_submit, "no such account");
        // One click here leads to the agreement refusal, so on the reset page the box starts
        // checked; the second click checks it again.
        page.findViewById(R.id.agreeCheckBox).performClick();
        check(page, R.id.btn_submit, R.string.read_and_agree_agreement);
        page.findViewById(R.id.agreeCheckBox).performClick();
        passwordChecks(page, R.id.btn_submit);
    }

    /** The phone page's checks up to the passwords; ends with a ticket for a new number and passwords "abcdef". */
    private void phoneChecks(View page, int submit, String existsOrNot) throws Exception {
        // The validate button checks for an empty number first, then the number's format, then
        // asks the cloud.
        check(page, R.id.btn_validate, R.string.mobile_number_not_null, R.id.mobileNumberEdit, "");
        check(page, R.id.btn_validate, R.string.mobile_number_not_correct, R.id.mobileNumberEdit, "1357246");
        // Registration needs the seeded number to get "account exists"; reset needs an unknown
        // number to get "no such account".
        String number = submit == R.id.btn_register ? "13572462000" : "13572462099";
        check(page, R.id.btn_validate, existsOrNot, R.id.mobileNumberEdit, number);

        // The submit button's order: empty number, then a missing code, then the number's format,
        // then the code itself.
        check(page, submit, R.string.enter_mobile_number_first, R.id.mobileNumberEdit, "");
        check(page, submit, R.string.enter_verify_code_first, R.id.mobileNumberEdit, "13572462001");
        check(page, submit, R.string.mobile_number_not_correct, R.id.mobileNumberEdit, "1357246",
                R.id.validateMessageEdit, "123456");
        // The number that gets a code at the next validate tap: unregistered for sign-up, the
        // seeded one for reset, so the cloud sends the code.
        String phone = submit == R.id.btn_register ? "13572462001" : "13572462000";
        check(page, submit, R.string.validate_code_is_error, R.id.mobileNumberEdit, phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // the countdown of the refused code
        check(page, R.id.btn_validate, R.string.validate_has_been_sent);
        // Only the confirmation is empty, and that alone gives password_null.
        check(page, submit, R.string.password_null, R.id.registerPWEdit, "abcdef", R.id.registerConfirmPW, "");
        // Leaves both passwords as abcdef so the caller's later taps pass the password checks once
        // the other rules are met.
        type(page, R.id.registerConfirmPW, "abcdef");
    }

    /** The password rules, then the cloud's rejection of a wrong code. */
    private void passwordChecks(View page, int submit) throws Exception {
        check(page, submit, R.string.password_too_short, R.id.registerPWEdit, "abcde", R.id.registerConfirmPW, "abcde");
        check(page, submit, R.string.password_too_long, R.id.registerPWEdit, LONG, R.id.registerConfirmPW, LONG);
        check(page, submit, R.string.password_not_match, R.id.registerPWEdit, "abcdef", R.id.registerConfirmPW, "abcdeg");
        // Reads the code the cloud last sent to the number still in the field, then picks a
        // six-digit value sure to differ from it, so the local checks pass and only the cloud
        // refuses.
        String code = cloud.lastVerifyCode(text(page, R.id.mobileNumberEdit));
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Restores the confirmation after the mismatch check, so the wrong code is the only fault
        // left.
        check(page, submit, "verification code is wrong or expired", R.id.registerConfirmPW, "abcdef",
                R.id.validateMessageEdit, wrong);
    }

    @Test
    public void registerByEmailChecks() throws Exception {
        View page = page(start(RegisterChooseActivity_.class, new Intent()), 1);
        // A single space counts as empty, so blank input is refused before the format check.
        check(page, R.id.btn_register, R.string.email_not_null, R.id.emailEdittext, " ");
        check(page, R.id.btn_register, R.string.email_format_does_not, R.id.emailEdittext, "kim.rules@example");
        // The password with an empty confirmation gives password_null; the agreement is checked
        // only once both are filled, and the length and match rules only after the agreement.
        check(page, R.id.btn_register, R.string.password_null, R.id.emailEdittext, "kim.rules@example.com",
                R.id.registerPWEdit, "abcdef");
        check(page, R.id.btn_register, R.string.read_and_agree_agreement, R.id.registerConfirmPW, "abcdef");
        page.findViewById(R.id.agreeCheckBox).performClick();
        check(page, R.id.btn_register, R.string.password_too_short, R.id.registerPWEdit, "abcde",
                R.id.registerConfirmPW, "abcde");
        check(page, R.id.btn_register, R.string.password_too_long, R.id.registerPWEdit, LONG,
                R.id.registerConfirmPW, LONG);
        check(page, R.id.btn_register, R.string.password_not_match, R.id.registerPWEdit, "abcdef",
                R.id.registerConfirmPW, "abcdeg");
        // Every local check passes, and the seeded email makes the cloud answer "account exists".
        check(page, R.id.btn_register, "account exists", R.id.registerConfirmPW, "abcdef");
    }

    @Test
    public void resetByEmailChecks() throws Exception {
        View page = page(start(ForgetChooseActivity_.class, new Intent()), 1);
        check(page, R.id.btn_submit, R.string.email_not_null, R.id.emailEdittext, "");
        check(page, R.id.btn_submit, R.string.email_format_does_not, R.id.emailEdittext, "nobody@");
        // A well-formed address the cloud does not know gives its "no such account" text.
        check(page, R.id.btn_submit, "no such account", R.id.emailEdittext, "nobody.rules@example.com");
    }

    @Test
    public void changePasswordAndNicknameChecks() throws Exception {
        // Logs the seeded phone account in before opening the change screen.
        AppHost.logIn("13572462000", "known1");
        View change = screen(start(ChangePWActivity_.class, new Intent()));
        check(change, R.id.reset_pw_btn, R.string.enter_old_password, R.id.oldEdittext, "");
        // A wrong old password passes the local checks; the next refusal is the empty new
        // password.
        check(change, R.id.reset_pw_btn, R.string.password_null, R.id.oldEdittext, "known2");
        check(change, R.id.reset_pw_btn, R.string.password_too_short, R.id.passwdEdittext, "abcde");
        check(change, R.id.reset_pw_btn, R.string.password_too_long, R.id.passwdEdittext, LONG);
        check(change, R.id.reset_pw_btn, R.string.password_not_match, R.id.passwdEdittext, "abcdef",
                R.id.confirmPasswdEdittext, "abcdeg");
        // With the new password and its confirmation matching, only the cloud's check of the wrong
        // old password is left.
        check(change, R.id.reset_pw_btn, "wrong account or password", R.id.confirmPasswdEdittext, "abcdef");

        // Tab 2 of the main screen holds the nickname; each round taps it again to open a new
        // dialog.
        View account = page(mainTabs(), 2);
        // An empty name is refused as missing, and a 15-character name as too long.
        for (String[] nickname : new String[][] {{"", str(R.string.user_input_nickname_null_error)},
                {"fifteen chars!!", str(R.string.user_input_nickname_length_error)}}) {
            account.findViewById(R.id.tvNickName).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(nickname[0]);
            // The positive button runs the nickname check; idle lets its toast appear before it is
            // read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
            assertEquals(nickname[1], AppHost.toast());
        }
    }
}
