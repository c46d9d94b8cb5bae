/*
 * Shows the signed-in user's nickname, mobile number and avatar, sends menu taps to other screens,
 * and lets the user rename the nickname or log out. On view setup it registers for API replies,
 * observes the user info cache and asks the cache to refresh; a true notification from the cache
 * redraws the views. A nickname change goes out through changeBasicInfo behind a wait dialog. The
 * api 2105 replies close that dialog and toast the outcome, and on success they refresh the cache
 * so the observer can redraw the new name.
 */
package com.talvefen.Microwell.ui.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.AboutActivity_;
import com.talvefen.Microwell.ui.activity.ChangePWActivity_;
import com.talvefen.Microwell.ui.activity.FeedBackActivity_;
import com.talvefen.Microwell.ui.activity.LoginActivity_;
import com.talvefen.Microwell.ui.activity.ShareActivity_;
import com.talvefen.Microwell.ui.activity.UserInfoActivity_;
import com.talvefen.Microwell.ui.activity.WizardActivity_;
import com.talvefen.Microwell.ui.widget.CircleNetworkImageView;
import com.talvefen.sdk.api.v2.bean.User;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 功能：个人账户页面
 */
@EFragment(R.layout.fragment_account)
public class FragmentAccount extends BaseFragment implements FetchDataCallback {

    @ViewById
    CircleNetworkImageView imgUser;

    @ViewById(R.id.tvNickName)
    TextView tvNickName;

    @ViewById(R.id.tvUserName)
    TextView tvUserName;

    @AfterViews
    void initData() {
        // Called here so that mUserAgent and mUserInfoCache are set before the next lines use
        // them.
        initBaseData();
        mUserAgent.registerAPIListener(this);
        // The observer is added before the refresh is requested so the refresh's notification is
        // not missed. onDestroyView removes it.
        mUserInfoCache.addObserver(mUserInfoObserver);
        mUserInfoCache.refreshCache();
        // Draws what the cache holds now; the observer redraws once the cache reports a change.
        setUserInfoView();
    }

    @Click({R.id.pwLayout, R.id.logoutBtn, R.id.tvNickName, R.id.feedbackLayout, R.id.upDateLayout, R.id.helpLayout,
            R.id.aboutLayout, R.id.imgUser, R.id.shareLayout})
    void menuClick(View v) {
        switch (v.getId()) {
            case R.id.pwLayout:
                // 修改密码
                ChangePWActivity_.intent(getActivity()).start();
                break;
            case R.id.tvNickName:
                // 修改我的昵称
                showSetNickNameDialog();
                break;
            case R.id.imgUser:
                // 进入个人信息界面
                UserInfoActivity_.intent(getActivity()).start();
                break;
            case R.id.helpLayout:
                // 帮助中心
                WizardActivity_.intent(getActivity()).start();
                break;
            case R.id.feedbackLayout:
                // 意见反馈
                FeedBackActivity_.intent(getActivity()).start();
                break;
            case R.id.upDateLayout:
                // 检测更新
                showToast(getString(R.string.app_todo_ing));
                break;
            case R.id.shareLayout:
                //共享设备
                ShareActivity_.intent(getActivity()).start();
                break;
            case R.id.aboutLayout:
                // 关于我们
                AboutActivity_.intent(getActivity()).start();
                break;
            case R.id.logoutBtn:
                // logout runs only from the dialog's confirm button.
                DialogUtils.getConfirmDialog(getActivity(), getString(R.string.user_choose_logout), (dialog, i) -> logout()).create()
                        .show();
                break;
        }
    }

    private void logout() {
        // Removes the stored account, closes this screen's activity and opens the login screen in
        // its place.
        mUserInfoCache.removeAccount();
        getActivity().finish();
        LoginActivity_.intent(getActivity()).start();
    }

    Observer mUserInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Only a Boolean true payload redraws; false and any other data are ignored.
            if (data instanceof Boolean) {
                if (Boolean.valueOf(data.toString())) {
                    setUserInfoView();
                }
            }
        }
    };

    private void setUserInfoView() {

        // Any exception is printed and leaves the views as they were. This includes the
        // NullPointerException raised when the cache has no user or the user has no nickname.
        try
        {
            imgUser.setDefaultImageResId(R.drawable.avatar_default);
            User user = mUserInfoCache.getUserInfo();
            // When the nickname and the mobile number are the same string, the nickname is shown
            // after the default-name prefix string.
            if(user.getUser_nickname().equals(user.getUser_mobile()))
            {
                tvNickName.setText(getString(R.string.user_deafult) + user.getUser_nickname());
            }
            else
            {
                tvNickName.setText(user.getUser_nickname());
            }
            tvUserName.setText(user.getUser_mobile());
            imgUser.setImageUrl(user.getAvatar(), ImageLoaderHelper.getInstance(getActivity()).getImageLoader());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void showSetNickNameDialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_devicetitle, null);
        EditText editText = (EditText) view.findViewById(R.id.dialog_edittext);
        editText.setHint(getString(R.string.user_input_nickname));
        // Empty input shows the empty-name error toast. Inputs of 1 to 14 characters are sent.
        // Longer ones, e.g. 15 characters, show the length error toast. The text is read inside
        // the click handler, so it reflects what was typed when the user confirmed.
        DialogUtils.getCustomDialog(getActivity(), getString(R.string.user_edit_nickname), view, (dialogInterface, i) -> {
            LogUtil.i("showSetNickNameDialog------" + editText.getText().toString());
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                if (editText.getText().toString().length() >= 1 && editText.getText().toString().length() <= 14) {
                    showWaitDialog(getString(R.string.content_submit_forget));
                    User user = mUserInfoCache.getUserInfo();
                    // The first argument is an empty string and the mobile number comes from the
                    // cached user. The callbacks below close the wait dialog shown just above.
                    mUserAgent.changeBasicInfo("",user.getUser_mobile(), editText.getText().toString());
                } else showToast(getString(R.string.user_input_nickname_length_error));
            } else showToast(getString(R.string.user_input_nickname_null_error));
        }).create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the addObserver in initData so the cache stops calling back into views that are
        // gone.
        mUserInfoCache.deleteObserver(mUserInfoObserver);
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        // The wait dialog is closed for every api, before the switch picks which ones get a toast.
        dismissWaitDialog();
        switch (api) {
            case 2105:
                showToast(getString(R.string.user_edit_nickname_success));
                // Refreshing lets mUserInfoObserver redraw the views with the changed nickname
                // once the cache notifies it.
                mUserInfoCache.refreshCache();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2105:
                // The toast text is the error message parsed from the response body.
                showToast(JsonUtil.parseErrorMsg(responseBody));
                break;
        }
    }
}
