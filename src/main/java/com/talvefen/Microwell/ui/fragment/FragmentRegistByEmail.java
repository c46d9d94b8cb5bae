/*
 * Checks the e-mail registration form and calls mUserAgent.registerEmail. When api 2102 succeeds,
 * it saves the e-mail as the remembered login name, clears the remembered password, and returns
 * the e-mail and password to the calling activity before finishing. A failure for any api shows
 * the server's parsed error. The listener is registered in initData and removed in onDestroyView;
 * the agreement text opens AgreementActivity.
 */
package com.talvefen.Microwell.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.AgreementActivity_;
import com.talvefen.Microwell.util.TextUtil;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 邮箱注册界面
 */
@EFragment(R.layout.fragment_register_email)
public class FragmentRegistByEmail extends BaseFragment implements FetchDataCallback, View.OnFocusChangeListener {

    @ViewById EditText emailEdittext;
    @ViewById EditText registerPWEdit;
    @ViewById EditText registerConfirmPW;
    @ViewById CheckBox agreeCheckBox;

    @AfterViews
    void initData() {
        mUserAgent.registerAPIListener(this);
        emailEdittext.setOnFocusChangeListener(this);
        registerPWEdit.setOnFocusChangeListener(this);
        registerConfirmPW.setOnFocusChangeListener(this);
    }

    /**
     * One handler serves both clicks and dispatches on the view id.
     */
    @Click({R.id.btn_register, R.id.agreementtext})
    void initEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                registerByEmail();
                break;
            case R.id.agreementtext:
                AgreementActivity_.intent(getActivity()).start();
                break;
        }
    }

    // 邮箱注册
    private void registerByEmail() {

        // The password is not trimmed, so spaces count toward its length; the e-mail is trimmed.
        String passWord = registerPWEdit.getText().toString();
        String confirmPwd = registerConfirmPW.getText().toString();
        String email = emailEdittext.getText().toString().trim();
        boolean bAgreement = agreeCheckBox.isChecked();

        // Only the first failing check shows a toast. Example: an empty confirm field with the box
        // unchecked shows password_null, not the agreement message.
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.email_not_null);

        } else if (!TextUtil.isEmail(email)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.email_format_does_not));

        } else if (TextUtils.isEmpty(passWord) || TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.password_null));

        } else if (!bAgreement) {
            ToastUtil.showMessage(getActivity(), getString(R.string.read_and_agree_agreement));

        } else if (passWord.length() < 6) {
            ToastUtil.showMessage(getActivity(), getString(R.string.password_too_short));

        } else if (passWord.length() > 16) {
            ToastUtil.showMessage(getActivity(), getString(R.string.password_too_long));

        } else if (!passWord.equals(confirmPwd)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.password_not_match));

        } else {

            // The wait dialog is dismissed in the callbacks.
            mUserAgent.registerEmail(email, passWord);
            showWaitDialog(getString(R.string.app_loading));
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int statusCode, String response) {
        switch (api) {

            // 邮箱注册
            case 2102:
                // In the success callback only api 2102 dismisses the dialog; other APIs leave it
                // alone.
                dismissWaitDialog();

                // The values are read from the fields at callback time.
                String email = emailEdittext.getText().toString().trim();
                String passWord = registerPWEdit.getText().toString();

                ToastUtil.showMessage(getActivity(), getString(R.string.register_success));

                PreferenceUtil.saveString(getActivity(), "login_user_name", email);
                // The saved password is empty, while the real password still goes back in the
                // result intent below.
                PreferenceUtil.saveString(getActivity(), "login_password", "");

                // RESULT_OK with both extras lets the caller fill in its login form.
                getActivity().setResult(getActivity().RESULT_OK,
                        new Intent().putExtra("login_user_name", email)
                                .putExtra("login_password", passWord));

                ToastUtil.showMessage(getActivity(), getString(R.string.register_has_been_successed));

                getActivity().finish();
                break;

        }

    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String response) {
        // Runs for a failure of any api, not only 2102.
        dismissWaitDialog();

        ToastUtil.showMessage(getActivity(), JsonUtil.parseErrorMsg(response));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUserAgent.unRegisterAPIListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because the listener is set only on the three EditTexts.
        EditText editText = (EditText) v;
        if (hasFocus) {

            editText.setHintTextColor(getResources().getColor(R.color.blue));
            editText.setBackgroundResource(R.drawable.input_bg_press);

        } else {

            editText.setHintTextColor(getResources().getColor(R.color.light_gray));
            editText.setBackgroundResource(R.drawable.input_bg_normal);
        }
    }

}
