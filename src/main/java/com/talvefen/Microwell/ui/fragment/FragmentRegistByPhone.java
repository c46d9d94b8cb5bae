/*
 * Runs phone-number registration: the user picks a country area code, requests an SMS code, then
 * submits the number, code and a password. getPhoneSMS checks the number, starts the button
 * countdown and asks mUserAgent to send a code. The api 2701 success reply stores the returned
 * ticket in validTicket. registerByphone refuses to submit until that ticket exists, then calls
 * registerMobile. The api 2103 reply saves the login number, hands it and the password back to the
 * host activity, and finishes it. The API listener added in initData is removed in onDestroyView.
 */
package com.talvefen.Microwell.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.constans.ResultKey;
import com.talvefen.Microwell.util.ChicoUtil;
import com.talvefen.Microwell.util.CountDownButtonHelper;
import com.talvefen.Microwell.util.TextUtil;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import mdb.chosecountry.country.CountryActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 手机注册界面
 */
@EFragment(R.layout.fragment_register_mobile)
public class FragmentRegistByPhone extends BaseFragment implements FetchDataCallback, View.OnFocusChangeListener {

    @ViewById EditText mobileNumberEdit;
    @ViewById EditText registerPWEdit;
    @ViewById EditText registerConfirmPW;
    @ViewById EditText validateMessageEdit;
    @ViewById TextView countryNameTV;
    @ViewById TextView areaCodeTV;
    @ViewById CheckBox agreeCheckBox;
    @ViewById Button btn_validate;

    /**
     * Set to true after a registration reply and after any failed request.
     */
    private boolean isRequestSuccess = false;
    /**
     * Ticket from the last successful send-code reply; null until the first one arrives, and each
     * later reply overwrites it.
     */
    private String validTicket;

    @AfterViews
    void initData() {
        areaCodeTV.setText(PreferenceUtil.getAreaCode(getActivity()));
        // The country name is looked up from the area code just shown, so the two labels start out
        // matching.
        countryNameTV.setText(ChicoUtil.getCountryNameByCode(getActivity(), areaCodeTV.getText().toString()));
        // Must be paired with the unRegisterAPIListener call in onDestroyView, or replies keep
        // arriving after the view is gone.
        mUserAgent.registerAPIListener(this);
        mobileNumberEdit.setOnFocusChangeListener(this);
        validateMessageEdit.setOnFocusChangeListener(this);
        registerPWEdit.setOnFocusChangeListener(this);
        registerConfirmPW.setOnFocusChangeListener(this);
    }

    @Click({R.id.chose_country, R.id.btn_validate, R.id.btn_register})
    void initEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_validate:
                getPhoneSMS();
                break;
            case R.id.btn_register:
                registerByphone();
                break;
            case R.id.chose_country:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CountryActivity.class);
                // The chosen country comes back through onActivityResult under this same request
                // code.
                startActivityForResult(intent, ResultKey.CHOOSE_COUNTRY_AREA_CODE);
                break;
        }
    }

    // 接口——国家名字和编号
    public interface ChooseAreaCodeCallBack {
        /**
         * Receives a chosen country's name and its number.
         */
        void getData(String countryName, String countryNumber);
    }

    // 手机号注册
    private void registerByphone() {

        String passWord = registerPWEdit.getText().toString();
        String confirmPwd = registerConfirmPW.getText().toString();
        String validate = validateMessageEdit.getText().toString();
        String cellphone = mobileNumberEdit.getText().toString();
        boolean bAgreement = agreeCheckBox.isChecked();

        // Checks run in this order and only the first failure is shown; for example, an empty
        // number with an empty code reports only the missing number.
        if (TextUtils.isEmpty(cellphone)) {
            showToast(R.string.enter_mobile_number_first);

        } else if (TextUtils.isEmpty(validate)) {
            showToast(R.string.enter_verify_code_first);

        } else if (!TextUtil.isPhoneNumberValid(areaCodeTV.getText().toString().substring(1), cellphone)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.mobile_number_not_correct));

        } else if (validTicket == null) {
            ToastUtil.showMessage(getActivity(), getString(R.string.validate_code_is_error));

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

            // Sends the password, the stored ticket and the typed code; the phone number itself is
            // not passed in this call.
            mUserAgent.registerMobile(passWord, validTicket, validate);
            // The dialog is dismissed by either the 2103 success branch or OnFetchDataFailed.
            showWaitDialog(getString(R.string.app_loading));
        }
    }

    // 获取验证码
    private void getPhoneSMS() {
        String countryCode = areaCodeTV.getText().toString().substring(1);
        String phone = mobileNumberEdit.getText().toString();

        // getText().toString() yields an empty string for an empty field, so the empty-string
        // comparison is the case that fires.
        if (phone == null || "".equals(phone)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.mobile_number_not_null));
            return;
        }

        if (!TextUtil.isPhoneNumberValid(countryCode, phone)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.mobile_number_not_correct));
            return;
        }

        // The countdown starts before the request is sent, whatever the request's outcome.
        getSMSForWait();
        mUserAgent.sendMobileVerifyCode(phone, countryCode, "1");

    }

    // 验证码按钮倒计时
    private void getSMSForWait() {
        // The helper drives btn_validate with the get_validate label and the values 120 and 1; its
        // finish listener does nothing.
        CountDownButtonHelper helper = new CountDownButtonHelper(btn_validate, getString(R.string.get_validate), 120, 1);
        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

            @Override
            public void finish() {

            }
        });
        helper.start();
        LogUtil.d("btn_validate-----2222");
    }


    @Override
    public void OnFetchDataSuccess(int api, int statusCode, String response) {
        switch (api) {

            // 发送验证码
            case 2701:

                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when "ticket" is absent, so such a reply goes to the catch,
                    // which shows the server's error text instead of the sent message.
                    validTicket = json.getString("ticket");

                    LogUtil.d("validTicket---------" + validTicket);
                    if (validTicket != null) {
                        ToastUtil.showMessage(getActivity(), getString(R.string.validate_has_been_sent));
                    } else {
                        showToast(getString(R.string.get_validate_code_is_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(getActivity(), JsonUtil.parseErrorMsg(response));
                }
                break;

            // 手机号注册
            case 2103:
                // Registration succeeded; this closes the dialog opened in registerByphone.
                dismissWaitDialog();
                isRequestSuccess = true;

                ToastUtil.showMessage(getActivity(), getString(R.string.register_success));

                // Stores the area code and number for the next login and clears any saved
                // password.
                PreferenceUtil.saveAreaCode(getActivity(), areaCodeTV.getText().toString());
                PreferenceUtil.saveString(getActivity(), "login_user_name", mobileNumberEdit.getText().toString());
                PreferenceUtil.saveString(getActivity(), "login_password", "");

                // The number and the typed password are returned to the activity that started this
                // one, for it to use with RESULT_OK.
                getActivity().setResult(getActivity().RESULT_OK,
                        new Intent().putExtra("login_user_name", mobileNumberEdit.getText().toString())
                                .putExtra("login_password", registerPWEdit.getText().toString()));

                ToastUtil.showMessage(getActivity(), getString(R.string.register_has_been_successed));

                getActivity().finish();
                break;

        }

    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String response) {
        // Both failed send-code and failed registration requests end here; dismissing is harmless
        // when no dialog was opened.
        dismissWaitDialog();
        isRequestSuccess = true;

        ToastUtil.showMessage(getActivity(), JsonUtil.parseErrorMsg(response));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUserAgent.unRegisterAPIListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ResultKey.CHOOSE_COUNTRY_AREA_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Extras are read only on RESULT_OK.
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    // The country number becomes the area code text, which later calls trim by one
                    // leading character.
                    areaCodeTV.setText(countryNumber);
                    countryNameTV.setText(countryName);
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because initData attaches this listener only to the four EditText fields.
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
