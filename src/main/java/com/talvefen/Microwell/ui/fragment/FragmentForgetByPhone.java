/*
 * Resets a forgotten password by mobile number in two server round trips. The user picks a
 * country, whose area code shows in areaCodeTV, and requests an SMS code. The api 2701 reply
 * carries a ticket, kept in validTicket, and starts a resend countdown on the code button.
 * Submitting checks the form and sends the new password with that ticket and the typed code; a
 * successful api 2112 reply closes the host activity. A shared focus listener restyles the four
 * input fields.
 */
package com.talvefen.Microwell.ui.fragment;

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

@EFragment(R.layout.fragment_forget_mobile)
public class FragmentForgetByPhone extends BaseFragment implements FetchDataCallback, View.OnFocusChangeListener {

    @ViewById
    Button btn_validate;

    @ViewById
    EditText mobileNumberEdit; // 电话

    @ViewById
    CheckBox agreeCheckBox;

    @ViewById
    EditText validateMessageEdit;

    @ViewById
    EditText registerPWEdit;

    @ViewById
    EditText registerConfirmPW;

    @ViewById
    TextView countryNameTV, areaCodeTV;

    private boolean isRequestSuccess = false;// 请求是否成功

    /**
     * Null until a 2701 reply supplies one. A later code request replaces it, and submit is
     * refused while it is null.
     */
    private String validTicket;

    @AfterViews
    void initData() {
        // Restores the saved area code and shows the country name looked up from it.
        areaCodeTV.setText(PreferenceUtil.getAreaCode(getActivity()));
        countryNameTV.setText(ChicoUtil.getCountryNameByCode(getActivity(), areaCodeTV.getText().toString()));
        mUserAgent.registerAPIListener(this);
        // One listener serves all four fields. onFocusChange casts the view to EditText, so only
        // EditTexts may be registered with it.
        mobileNumberEdit.setOnFocusChangeListener(this);
        validateMessageEdit.setOnFocusChangeListener(this);
        registerPWEdit.setOnFocusChangeListener(this);
        registerConfirmPW.setOnFocusChangeListener(this);
    }

    @Click({R.id.btn_submit, R.id.btn_validate, R.id.btn_register, R.id.chose_country})
    void initEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // 提交手机号码，验证码，密码
                resetPWByphone();
                break;
            case R.id.chose_country:
                //进入选择国家界面
                Intent intent = new Intent();
                intent.setClass(getActivity(), CountryActivity.class);
                // The chosen country comes back in onActivityResult under this same request code.
                startActivityForResult(intent, ResultKey.CHOOSE_COUNTRY_AREA_CODE);

                break;
            case R.id.btn_validate:
                getPhoneSMS();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ResultKey.CHOOSE_COUNTRY_AREA_CODE:
                // Only RESULT_OK updates the fields; a cancel keeps the previous country and area
                // code.
                if (resultCode == getActivity().RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    // The stored text keeps its first character, and later reads drop it with
                    // substring(1); e.g. a text of "+86" is used as "86".
                    areaCodeTV.setText(countryNumber);
                    countryNameTV.setText(countryName);
                }
                break;
        }
    }

    private void resetPWByphone() {
        String newPassword = registerPWEdit.getText().toString();
        String confirmPassword = registerConfirmPW.getText().toString();
        String verifyCode = validateMessageEdit.getText().toString();
        String mobileNumber = mobileNumberEdit.getText().toString();
        boolean bAgreement = agreeCheckBox.isChecked();

        // Checks run in order and only the first failure is shown. For example, a valid form with
        // a 5-character password stops at the too-short check even if the confirmation differs.
        if (TextUtils.isEmpty(mobileNumber)) {
            showToast(R.string.enter_mobile_number_first);
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast(R.string.enter_verify_code_first);
        } else if (!TextUtil.isPhoneNumberValid(areaCodeTV.getText().toString().substring(1), mobileNumber)) {
            showToast(R.string.mobile_number_not_correct);
        } else if (validTicket == null) {
            showToast(R.string.validate_code_is_error);
        } else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            showToast(R.string.password_null);
        } else if (!bAgreement) {
            showToast(R.string.read_and_agree_agreement);
        } else if (newPassword.length() < 6) {
            showToast(R.string.password_too_short);
        } else if (newPassword.length() > 16) {
            showToast(R.string.password_too_long);
        } else if (!newPassword.equals(confirmPassword)) {
            showToast(R.string.password_not_match);
        } else {
            LogUtil.d("btn_validate-----111111");
            mUserAgent.resetPwdByMobile(newPassword, validTicket, verifyCode);
            // The dialog is shown after the request call; both callbacks dismiss it.
            showWaitDialog(getString(R.string.fragment_message_loading));
        }
    }

    private void getPhoneSMS() {
        // An empty area code text makes substring(1) throw StringIndexOutOfBoundsException before
        // any check runs.
        String areaCode = areaCodeTV.getText().toString().substring(1);
        String mobileNumber = mobileNumberEdit.getText().toString();
        if (TextUtils.isEmpty(mobileNumber)) {
            showToast(R.string.mobile_number_not_null);
        } else if (!TextUtil.isPhoneNumberValid(areaCode, mobileNumber)) {
            ToastUtil.showMessage(getActivity(), getString(R.string.mobile_number_not_correct));
        } else {
            mUserAgent.sendMobileVerifyCode(mobileNumber, areaCode, "2"); // 2 代表重置密码的类型验证码
        }
    }

    private void getSMSForWait() {
        // A new helper is made for each ticket received; its finish listener does nothing.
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
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        dismissWaitDialog();
        isRequestSuccess = true;
        switch (api) {
            case 2112:
                ToastUtil.showMessage(getActivity(), getString(R.string.find_password_success));
                // Closes the host activity after the success toast.
                getActivity().finish();
                break;

            case 2701:
                try {
                    // A body that is not JSON, or that lacks a "ticket" key, throws here or in
                    // getString. The catch then shows the server error message instead. The
                    // countdown starts only once a ticket is stored.
                    JSONObject object = new JSONObject(responseBody);
                    validTicket = object.getString("ticket");
                    LogUtil.d("validTicket---------" + validTicket);

                    if (validTicket != null) {
                        ToastUtil.showMessage(getActivity(), getString(R.string.validate_has_been_sent));
                        getSMSForWait();
                    } else
                    {
                        showToast(getString(R.string.get_validate_code_is_error));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(getActivity(), JsonUtil.parseErrorMsg(responseBody));
                }
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        // The wait dialog is closed for any api; 2112 and 2701 failures show the parsed server
        // message.
        dismissWaitDialog();
        isRequestSuccess = true;
        switch (api) {
            case 2112:
                ToastUtil.showMessage(getActivity(), JsonUtil.parseErrorMsg(responseBody));
                break;

            case 2701:
                ToastUtil.showMessage(getActivity(), JsonUtil.parseErrorMsg(responseBody));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerAPIListener call in initData.
        mUserAgent.unRegisterAPIListener(this);
    }

    public interface ChooseAreaCodeCallBack {
        public void getData(String areaCode, String countryName);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focused fields get a blue hint and the pressed background; unfocused ones return to a
        // light gray hint and the normal background.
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
