/*
 * Checks the typed e-mail address, asks mUserAgent to reset its password, and reacts to the
 * agent's callbacks for api 2113. On success it shows a toast and finishes the host activity; on
 * failure it shows the server's error message. The fragment is the agent's listener from initData
 * until onDestroyView. Focus changes restyle the field.
 */
package com.talvefen.Microwell.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.util.TextUtil;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Resets a password by e-mail: the cloud mails a new password to the account's address (2113).
 */
@EFragment(R.layout.fragment_forget_email)
public class FragmentForgetByEmail extends BaseFragment implements FetchDataCallback, View.OnFocusChangeListener {

    @ViewById
    EditText emailEdittext; // 邮箱

    @AfterViews
    void initData() {
        // Callbacks for other APIs also reach this fragment; the switches ignore them, apart from
        // dismissing the wait dialog.
        mUserAgent.registerAPIListener(this);
        emailEdittext.setOnFocusChangeListener(this);
    }

    @Click(R.id.btn_submit)
    void resetPWByEmail() {
        String email = emailEdittext.getText().toString().trim();

        // The empty check comes first, so an empty field shows email_not_null rather than the
        // format message.
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.email_not_null);
        } else if (!TextUtil.isEmail(email)) {
            showToast(R.string.email_format_does_not);
        } else {
            // The wait dialog is dismissed by either fetch callback.
            mUserAgent.resetPwdByEmail(email);
            showWaitDialog(getString(R.string.fragment_message_loading));
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        // The dialog is dismissed for any api, not only for 2113.
        dismissWaitDialog();
        switch (api) {
            case 2113:
                ToastUtil.showMessage(getActivity(), getString(R.string.email_has_been_sent));
                // Finishes the host activity as well as this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2113:
                // The message comes from the error body of the response.
                ToastUtil.showMessage(getActivity(), JsonUtil.parseErrorMsg(responseBody));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUserAgent.unRegisterAPIListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because the listener is set only on emailEdittext.
        EditText tv = (EditText) v;
        if (hasFocus) {
            tv.setHintTextColor(getResources().getColor(R.color.blue));
            tv.setBackgroundResource(R.drawable.input_bg_press);
        } else {
            tv.setHintTextColor(getResources().getColor(R.color.light_gray));
            tv.setBackgroundResource(R.drawable.input_bg_normal);
        }
    }

}
