/*
 * Lets the user change their password: the reset button checks the three fields locally, then asks
 * the user agent to change the password and shows a waiting dialog. The result comes back through
 * the FetchDataCallback methods, which this activity registers with the user agent once views are
 * bound and unregisters in onDestroy. A success for API code 2104 removes the cached account,
 * closes this screen and opens the login screen on tab 0; a failure shows the error message parsed
 * from the response.
 */
package com.talvefen.Microwell.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_pw)
public class ChangePWActivity extends BaseActivity implements View.OnFocusChangeListener, FetchDataCallback {

    @ViewById
    EditText oldEdittext, passwdEdittext, confirmPasswdEdittext;

    @Extra
    int tab;

    @AfterViews
    void initData() {
        setBackTitle(R.string.menu_item_change_pw_text);
        mUserAgent.registerAPIListener(this);

        oldEdittext.setOnFocusChangeListener(this);
        passwdEdittext.setOnFocusChangeListener(this);
        confirmPasswdEdittext.setOnFocusChangeListener(this);
    }

    @Click(R.id.reset_pw_btn)
    void initEnent() {
        changePW();
    }

    /**
     * Checks run in order and stop at the first failure: old password present, new password
     * present, new length from 6 to 16 inclusive, then confirmation equal. For example, a
     * 5-character new password shows the too-short message even when the confirmation also
     * differs. Nothing is sent until every check passes.
     */
    private void changePW() {
        String oldPw = oldEdittext.getText().toString();
        String newPw = passwdEdittext.getText().toString();
        String confirm = confirmPasswdEdittext.getText().toString();
        if (TextUtils.isEmpty(oldPw)) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.enter_old_password));
        } else if (TextUtils.isEmpty(newPw)) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.password_null));
        } else if (newPw.length() < 6) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.password_too_short));
        } else if (newPw.length() > 16) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.password_too_long));
        } else if (!newPw.equals(confirm)) {
            ToastUtil.showMessage(getApplicationContext(),
                    getString(R.string.password_not_match));
        } else {
            // The request goes out before the dialog is shown, and both result callbacks dismiss
            // it.
            mUserAgent.changePasswd(oldPw, newPw);
            showWaitDialog("Resetting password");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText editText = (EditText) v;
        if (hasFocus) {
            editText.setHintTextColor(getResources().getColor(R.color.mid_gray));
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.mid_gray));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mUserAgent.unRegisterAPIListener(this);
    }

    private boolean isRequestSuccess = false;

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        // Every response dismisses the dialog first. Only code 2104 gets further handling; other
        // codes need no more than the dialog dismissal.
        dismissWaitDialog();
        isRequestSuccess = true;
        switch (api) {
            case 2104:
                ToastUtil.showMessage(getApplicationContext(),
                        getString(R.string.change_password_success));
                mUserInfoCache.rmAccountByChangePW();
                finish();
                LoginActivity_.intent(this).tab(0).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        isRequestSuccess = true;

        // The toast text comes from JsonUtil.parseErrorMsg on the response body, whatever the api
        // code.
        ToastUtil.showMessage(getApplicationContext(), JsonUtil.parseErrorMsg(responseBody));
    }
}
