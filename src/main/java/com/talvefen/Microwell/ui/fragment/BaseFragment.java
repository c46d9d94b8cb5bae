/*
 * Shared parent of the app's AndroidAnnotations fragments, giving them SDK helpers, toast
 * shortcuts and one reusable progress dialog. The helpers stay null until initBaseData runs after
 * view binding, so subclasses must not touch them earlier. mClassName is set after injection and
 * used in the log lines.
 */
package com.talvefen.Microwell.ui.fragment;

import android.app.Fragment;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.dialog.CustomProgressDialog;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.util.LogUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseFragment extends Fragment {
    String mClassName;
    UserInfoCache mUserInfoCache;
    UserAgent mUserAgent;
    DeviceAgent mDeviceAgent;
    RequestHelper mRequestHelper;
    CustomProgressDialog dialog;

    /**
     * Each call builds new agent objects and fetches the request helper and user cache for the
     * host activity. Subclasses may call it again themselves.
     */
    @AfterViews
    public void initBaseData() {
        mUserAgent = new UserAgent(getActivity());
        mRequestHelper = RequestHelper.getInstance(getActivity());
        mUserInfoCache = UserInfoCache.getCache(getActivity());
        mDeviceAgent = new DeviceAgent(getActivity());
    }

    @AfterInject
    public void baseAfterInject() {
        mClassName = getClass().getSimpleName();
        LogUtil.d(mClassName + " after inject");
    }

    void showToast(String msg) {
        ToastUtil.showMessage(getActivity(), msg);
    }

    void showToast(int msg) {
        ToastUtil.showMessage(getActivity(), msg);
    }

    @AfterViews
    public void baseAfterViews() {
        LogUtil.i(mClassName + " after views");
    }

    /**
     * The content text is used only when the dialog is first built; later calls show that same
     * dialog with its first text.
     */
    public void showWaitDialog(String content) {
        if (dialog == null) {
            dialog = new CustomProgressDialog(getActivity(), content, R.anim.frame);
        }
        dialog.show();

    }

    /**
     * Does nothing when no dialog was ever shown.
     */
    public void dismissWaitDialog() {

        if (dialog != null) {
            dialog.dismiss();
        }

    }


}
