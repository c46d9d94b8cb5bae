/*
 * Collects a feedback text and a contact, which is an email or a national phone number, checks
 * them, and submits them through ToolAPIHelper. The helper's results come back to this activity
 * through the FetchDataCallback methods. The helper is created and registered in initData and
 * unregistered in onDestroy. Each submission shows a wait dialog and arms a 12-second check. The
 * isRequestSuccess flag, set by either callback, decides whether that check reports a network
 * error.
 */
package com.talvefen.Microwell.ui.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.util.TextUtil;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.api.v2.base.ToolAPIHelper;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity implements View.OnFocusChangeListener, FetchDataCallback {
    /**
     * Shared between the callbacks, which set it, and the delayed timeout runnable, which reads
     * it.
     */
    private boolean isRequestSuccess = false;
    private ToolAPIHelper toolAPIHelper;
    @ViewById
    EditText feedbackEdit;
    @ViewById
    EditText contactEdit;

    @AfterViews
    void initData() {
        setBackTitle2(R.string.menu_item_feedback_text);
        toolAPIHelper = new ToolAPIHelper(this);
        toolAPIHelper.registerAPIListener(this);
        contactEdit.setOnFocusChangeListener(this);
    }

    @Click(R.id.btn_regist_feedbackcommit)
    void initEnent() {
        feedback();
    }

    /**
     * Checks run in a fixed order: empty content, empty contact, a contact that is neither an
     * email nor a phone number, then content longer than 140 characters. The first check that
     * fails shows its toast, and no request is sent.
     */
    private void feedback() {
        String feedbackStr = feedbackEdit.getText().toString();
        String contactStr = contactEdit.getText().toString();
        if (TextUtils.isEmpty(feedbackStr)) {
            showToast(R.string.feedback_content_can_not_be_null);
        } else if (TextUtils.isEmpty(contactStr)) {
            showToast(R.string.feedback_contact_can_not_be_null);
        } else if (!TextUtil.isEmail(contactStr) && !TextUtil.isNationalPhoneNumberValid(contactStr)) {
            showToast(R.string.feedback_contact_is_error);
        } else {

            // Example: 141 characters with a valid email contact shows the too-long toast. Exactly
            // 140 characters goes through.
            if (feedbackStr.length() > 140) {
                showToast(R.string.feedback_content_too_long);
                return;
            }
            // The contact fills either the email argument or the phone argument, depending on its
            // format, and the other argument is null. An email-shaped contact goes to the email
            // slot.
            if (TextUtil.isEmail(contactStr)) {
                toolAPIHelper.addSuggestion("1", null, contactStr, feedbackStr);
            } else {
                toolAPIHelper.addSuggestion("1", contactStr, null, feedbackStr);
            }

            // Cleared before the timer starts, so an answer to an earlier submission can't hide
            // the timeout of this one.
            isRequestSuccess = false;
            showWaitDialog(getString(R.string.loading_feedback));
            // After 12000 ms, if neither callback has run, the dialog is closed and a network
            // error is shown. A reply that arrives later still goes through the callbacks.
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

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The cast holds because this listener is only attached to contactEdit, which is an
        // EditText.
        EditText editText = (EditText) view;
        if (hasFocus) {
            editText.setHintTextColor(getResources().getColor(R.color.blue));
            editText.setBackgroundResource(R.drawable.input_bg_press);
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.light_gray));
            editText.setBackgroundResource(R.drawable.input_bg_normal);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolAPIHelper.unRegisterAPIListener(this);
    }

    @Override
    public void OnFetchDataSuccess(int action, int requestcode, String response) {
        dismissWaitDialog();
        isRequestSuccess = true;
        switch (action) {
            case 2602:
                if (JsonUtil.getResultCode(response) == 0) {
                    ToastUtil.showMessage(getApplicationContext(), getString(R.string.feedback_content_submit_success));
                    finish();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), JsonUtil.parseErrorMsg(response));
                }
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int action, Throwable e, String response) {
        dismissWaitDialog();
        isRequestSuccess = true;
        ToastUtil.showMessage(getApplicationContext(), JsonUtil.parseErrorMsg(response));
    }
}
