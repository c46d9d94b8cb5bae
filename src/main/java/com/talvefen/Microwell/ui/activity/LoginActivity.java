/*
 * Login screen with two modes: a phone number with an area code, and an email address.
 * setLoginView switches between their layouts and records the mode in mCurrentLoginMode. On start,
 * the screen fills in the saved area code and the cached account, stops the push service, and asks
 * for fine location permission if it is missing. A login checks the fields of the active mode,
 * calls UserAgent, and shows a wait dialog guarded by a 12-second timeout. The LoginCallback
 * answer disarms that timeout through isRequestSuccess. On success, the account, token and area
 * code are saved before the main tab screen opens. Results from the register screen and the
 * country picker fill the fields back in.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.constans.ResultKey;
import com.talvefen.Microwell.util.TextUtil;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.interfaces.LoginCallback;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.PreferenceUtil;

import mdb.chosecountry.country.CountryActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements LoginCallback,
        View.OnFocusChangeListener {

    /**
     * Mode values shared by login, setLoginView and mCurrentLoginMode. Any other value is ignored
     * by both switches.
     */
    private static final int LOGIN_BY_PHONE = 1;
    private static final int LOGIN_BY_EMAIL = 2;

    @ViewById
    EditText usernameEdit;
    @ViewById
    EditText pwEdit;
    @ViewById
    CheckBox remberCheckbox;
    @ViewById
    EditText pwEmailEdit;
    @ViewById
    EditText emailEdit;
    @ViewById
    TextView areaCodeTV;

    @ViewById
    RelativeLayout layoutLoginPhone;
    @ViewById
    LinearLayout layoutLoginEmial;
    @Extra
    int tab;

    /**
     * Taken from the fields when a login is sent, so onSuccess saves the credentials that were
     * actually submitted. onFail clears them.
     */
    private String usernameStr;
    private String passwordStr;


    /**
     * Cleared when a login is sent and set by both callbacks. The 12-second runnable reads it to
     * decide whether to report a network error.
     */
    private boolean isRequestSuccess = false;

    /**
     * Starts in phone mode. onKeyDown reads it to decide whether Back returns to phone mode or
     * counts toward exiting.
     */
    int mCurrentLoginMode = LOGIN_BY_PHONE;
    @ViewById
    TextView forgetTV;

    @AfterViews
    void initData() {
        areaCodeTV.setText(PreferenceUtil.getAreaCode(this));
        // The agent is created before any button can be clicked, so phoneLogin and emailLogin
        // always have one to call.
        mUserAgent = new UserAgent(this);
        setBackTitle2(R.string.login_by_email);

        // Phone mode is shown first. The cache step then fills whichever form matches the saved
        // user name, without changing the visible mode.
        setLoginView(LOGIN_BY_PHONE);
        setLoginCacheView();

        usernameEdit.setOnFocusChangeListener(this);
        pwEdit.setOnFocusChangeListener(this);
        emailEdit.setOnFocusChangeListener(this);
        pwEmailEdit.setOnFocusChangeListener(this);
        AndroidUtil.stopPushService(this);
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED){
            // The permission is requested only when it is not yet granted. 200 is the request
            // code.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},200);
        }
    }


    @CheckedChange({R.id.pwCheckbox, R.id.pwCheckbox2})
    void showPW(CompoundButton check, boolean isChecked) {
        if (isChecked) {
            pwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwEmailEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwEmailEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        }
    }


    /**
     * The register screen is started for a result, so onActivityResult can fill in the new
     * credentials. The area code picker returns the same way. The two forget-password entries open
     * the same screen.
     */
    @Click({R.id.btn_new_user, R.id.btn_login_phone, R.id.otherLoginTV, R.id.btn_login_email, R.id.forgetTV, R.id.areaCodeTV, R.id.forgetPasswrodEmail})
    void intEnvent(View view) {
        switch (view.getId()) {
            case R.id.areaCodeTV:
                Intent intent = new Intent();
                intent.setClass(this, CountryActivity.class);
                startActivityForResult(intent, ResultKey.CHOOSE_COUNTRY_AREA_CODE);
                break;
            case R.id.forgetTV:
            case R.id.forgetPasswrodEmail:
                ForgetChooseActivity_.intent(this).start();
                break;
            case R.id.btn_new_user:
                RegisterChooseActivity_.intent(this).startForResult(ResultKey.REQUEST_CODE_REGISTER);
                break;
            case R.id.btn_login_phone:
                login(LOGIN_BY_PHONE);
                break;
            case R.id.otherLoginTV:
                setLoginView(LOGIN_BY_EMAIL);
                break;
            case R.id.btn_login_email:
                login(LOGIN_BY_EMAIL);
                break;
        }
    }

    /**
     * The title bar's left button switches back to phone mode.
     */
    @Override
    public void onLeftBtnClick() {
        setLoginView(LOGIN_BY_PHONE);
    }


    /**
     * The wait dialog and timer start only when the mode's method reports that a request was sent.
     * An unknown mode leaves the result false.
     */
    private void login(int loginMode) {
        boolean isRegistComplete = false;
        switch (loginMode) {
            case LOGIN_BY_PHONE:
                isRegistComplete = phoneLogin();
                break;
            case LOGIN_BY_EMAIL:
                isRegistComplete = emailLogin();
                break;
        }
        if (isRegistComplete) {
            isRequestSuccess = false;
            showWaitDialog(getString(R.string.logining_waiting));
            // After 12000 ms with no callback, the dialog is closed and a network error is shown.
            // A later reply still reaches onSuccess or onFail.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isRequestSuccess) {
                        dismissWaitDialog();
                        ToastUtil.showMessage(getApplicationContext(), getString(R.string.network_error));
                    }
                }
            }, 12000);
        }
    }

    private void setLoginView(int loginMode) {
        switch (loginMode) {
            case LOGIN_BY_PHONE:
                mCurrentLoginMode = LOGIN_BY_PHONE;
                layoutLoginEmial.setVisibility(View.GONE);
                layoutLoginPhone.setVisibility(View.VISIBLE);
                break;
            case LOGIN_BY_EMAIL:
                mCurrentLoginMode = LOGIN_BY_EMAIL;
                layoutLoginEmial.setVisibility(View.VISIBLE);
                layoutLoginPhone.setVisibility(View.GONE);
                break;
        }
    }

    private void setLoginCacheView() {
        // The cached user name decides the form: a name that passes isEmail fills the email
        // fields, and any other name fills the phone fields. The cursor goes to the end of the
        // text, or to 0 when the password is empty. A null user name leaves both forms empty.
        Account account = PreferenceUtil.getAccount(this);
        String username = account.getUserName();
        if (username != null) {
            if (!TextUtil.isEmail(username)) {
                usernameEdit.setText(username);
                usernameEdit.setSelection(username.length());
                pwEdit.setText(account.getPasswd());
                pwEdit.setSelection(TextUtils.isEmpty(account.getPasswd()) ? 0 : account.getPasswd().length());
            } else {
                emailEdit.setText(username);
                emailEdit.setSelection(username.length());
                pwEmailEdit.setText(account.getPasswd());
                pwEmailEdit.setSelection(TextUtils.isEmpty(account.getPasswd()) ? 0 : account.getPasswd().length());
            }
        }
        // The remember box follows only the phone password field, so a cached email account leaves
        // it unchecked.
        if (pwEdit.getText().toString().equals(""))
            remberCheckbox.setChecked(false);//记住密码
        else
            remberCheckbox.setChecked(true);
    }

    /**
     * 登陆函数启动
     */
    private boolean phoneLogin() {
        // Returns true only when the request was sent. The area code shown on screen is sent
        // together with the number.
        boolean logining = false;
        usernameStr = usernameEdit.getText().toString();
        passwordStr = pwEdit.getText().toString();
        if (usernameStr == null || usernameStr.equals("")) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.username_null));
        } else if (passwordStr == null || passwordStr.equals("")) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.password_null));
        } else {
            mUserAgent.login(usernameStr, areaCodeTV.getText().toString(), passwordStr, this);
            logining = true;
        }
        return logining;
    }

    /**
     * Returns true only when the request was sent. The email format is checked before the
     * password, and no area code is sent.
     */
    private boolean emailLogin() {
        boolean logining = false;
        usernameStr = emailEdit.getText().toString();
        passwordStr = pwEmailEdit.getText().toString();

        if (usernameStr == null || usernameStr.equals("")) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.username_null));
        } else if (!TextUtil.isEmail(usernameStr)) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.email_format_does_not));
        } else if (passwordStr == null || passwordStr.equals("")) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.password_null));
        } else {
            mUserAgent.login(usernameStr, passwordStr, this);
            logining = true;
        }
        return logining;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After registering, the returned user name picks the form. In the phone branch, the area
        // code is reloaded from preferences before the number and password are filled in.
        switch (requestCode) {
            case ResultKey.REQUEST_CODE_REGISTER:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String password = bundle.getString("login_password");
                    String username = bundle.getString("login_user_name");
                    if (TextUtil.isEmail(username)) {
                        setLoginView(LOGIN_BY_EMAIL);
                        emailEdit.setText(username);
                        pwEmailEdit.setText(password);
                    } else {
                        setLoginView(LOGIN_BY_PHONE);
                        areaCodeTV.setText(PreferenceUtil.getAreaCode(this));
                        usernameEdit.setText(username);
                        pwEdit.setText(password);
                    }
                }
                break;
            case ResultKey.CHOOSE_COUNTRY_AREA_CODE:
                if (resultCode == RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    // Only the country number is shown. onSuccess saves whatever this text holds
                    // as the area code.
                    areaCodeTV.setText(countryNumber);

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(String openId, String digest, String token) {
        dismissWaitDialog();
        isRequestSuccess = true;
        PreferenceUtil.saveAccount(LoginActivity.this, new Account(usernameStr, passwordStr, token, openId, digest, String.valueOf(remberCheckbox.isChecked())));
        Configuration.setToken(token);
        PreferenceUtil.saveAreaCode(getApplicationContext(), areaCodeTV.getText().toString().trim());
        MainTabActivity_.intent(this).tab(0).start();
        finish();
    }

    @Override
    public void onFail(String errorResponse) {
        // Clears the credentials taken at submit time and marks the request as answered, so the
        // timeout does not also report a network error.
        usernameStr = null;
        passwordStr = null;
        isRequestSuccess = true;
        dismissWaitDialog();
        showToast(JsonUtil.parseErrorMsg(errorResponse));
    }

    /**
     * Starts at 0, so the first Back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // In email mode, Back returns to phone mode and does not start the exit countdown.
            if(mCurrentLoginMode ==LOGIN_BY_EMAIL){
                onLeftBtnClick();
                return true;
            }
            // Example: a press at 10000 ms shows the toast and stores 10000. A second press at
            // 11500 ms is 1500 ms later, which is not more than 2000, so the screen finishes. A
            // second press at 12500 ms would show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showMessage(getApplicationContext(), getString(R.string.twice_click_to_exit));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                return true;
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The cast holds because this listener is attached only to the four EditText fields in
        // initData.
        EditText editText = (EditText) view;
        if (hasFocus) {
            editText.setHintTextColor(getResources().getColor(R.color.blue));
            editText.setBackgroundResource(R.drawable.input_bg_press);
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.light_gray));
            editText.setBackgroundResource(R.drawable.input_bg_normal);
        }

    }

}
