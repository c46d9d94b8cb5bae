/*
 * Provides the shared base for the app's screens: a header bar with a back button, three title
 * views and a right button, plus a waiting dialog, toast helpers and SDK handles. The generated
 * AndroidAnnotations subclass binds the header views and runs the annotated hooks, which create
 * the user agent, request helper and user-info cache once views are bound. While the screen is
 * resumed, an observer on the user-info cache watches for the login being lost, then opens the
 * login screen and closes this one. Back presses from the header button and from the system key
 * share one path through onBackPressed.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.dialog.CustomProgressDialog;
import com.talvefen.Microwell.util.JsonParseUtils;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.api.v2.agent.UserAgent;
import com.talvefen.sdk.api.v2.network.RequestHelper;
import com.talvefen.sdk.bean.Account;
import com.talvefen.sdk.cache.data.v2.UserInfoCache;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;

import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity
@WindowFeature({Window.FEATURE_NO_TITLE})
public class BaseActivity extends Activity {

    @ViewById(R.id.left)
    ImageButton mHeaderLeftView;

    @ViewById(R.id.header_title)
    TextView mHeaderTitleView;
    @ViewById(R.id.header_title2)
    TextView mHeaderTitleView2;
    @ViewById(R.id.header_title3)
    TextView mHeaderTitleView3;

    @ViewById(R.id.right)
    TextView mHeaderRightView;

    CustomProgressDialog mWaitingDialog;

    @Bean
    JsonParseUtils mJsonParseUtils;

    RequestHelper mRequestHelper;

    UserAgent mUserAgent;
    UserInfoCache mUserInfoCache;

    String mClassName;

    // Counts taps on the main header title; onTitleClick keeps it within 0 to 4.
    private int mTitleClickCount;

    // Shows the back button and sets the main title, following setTitle's rules for the argument
    // type.
    public void setBackTitle(Object title) {
        mHeaderLeftView.setVisibility(View.VISIBLE);
        setTitle(title);
    }

    // Shows the back button, hides the main title and puts the text in the second title view
    // instead.
    public void setBackTitle2(Object title) {
        mHeaderLeftView.setVisibility(View.VISIBLE);
        mHeaderTitleView.setVisibility(View.GONE);
        setTitle2(title);
    }

    public void setBackTitle3(Object title) {
        mHeaderLeftView.setVisibility(View.VISIBLE);
        mHeaderTitleView.setVisibility(View.GONE);
        setTitle3(title);
    }

    // Accepts either text or a string resource id: a CharSequence is set as text, and an Integer
    // such as an autoboxed R.string value is looked up as a resource. Any other type, null
    // included, fails both instanceof checks and leaves the title unchanged.
    public void setTitle(Object title) {
        if (title instanceof CharSequence) {
            mHeaderTitleView.setText(String.valueOf(title));
        } else if (title instanceof Integer) {
            mHeaderTitleView.setText((int) title);
        }
    }

    public void setTitle2(Object title) {
        mHeaderTitleView2.setVisibility(View.VISIBLE);
        if (title instanceof CharSequence) {
            mHeaderTitleView2.setText(String.valueOf(title));
        } else if (title instanceof Integer) {
            mHeaderTitleView2.setText((int) title);
        }
    }

    public void setTitle3(Object title) {
        mHeaderTitleView3.setVisibility(View.VISIBLE);
        if (title instanceof CharSequence) {
            mHeaderTitleView3.setText(String.valueOf(title));
        } else if (title instanceof Integer) {
            mHeaderTitleView3.setText((int) title);
        }
    }

    // Runs once the generated subclass has bound the views; onResume dereferences mUserInfoCache,
    // so registering the observer depends on this having run first.
    @AfterViews
    public void initBaseData() {
        mUserAgent = new UserAgent(this);
        mRequestHelper = RequestHelper.getInstance(this);
        mUserInfoCache = UserInfoCache.getCache(this);
    }

    // Fills mClassName, which every log line in this class uses as its prefix.
    @AfterInject
    public void baseAfterInject() {
        mClassName = getClass().getSimpleName();
        LogUtil.i(mClassName + " after inject");
    }

    void showToast(String msg) {
        ToastUtil.showMessage(this, msg);
    }

    void showToast(int msg) {
        ToastUtil.showMessage(this, msg);
    }

    @AfterViews
    public void baseAfterViews() {
        LogUtil.i(mClassName + " after views");
    }

    @AfterExtras
    public void baseAfterExtras() {
        LogUtil.i(mClassName + " after extras");
    }

    @Click(R.id.left)
    public void onLeftBtnClick() {
        LogUtil.i(mClassName + " left button was clicked");
        onBackPressed();
    }

    @Click(R.id.header_title)
    public void onTitleClick() {
        // Cycles through 0 to 4: the fifth tap brings the count to 5, which resets it to 0.
        mTitleClickCount++;
        if (mTitleClickCount >= 5) {
            mTitleClickCount = 0;
        }
    }

    @Click(R.id.header_title2)
    public void onTitle2Click() {
    }

    @Click(R.id.right)
    public void onRightBtnClick() {
        LogUtil.i(mClassName + " right button was clicked");
    }

    // Acts only when the cache reports no login, the screen is not already finishing and the
    // notification carries null data; other notifications are ignored. The account read from
    // preferences is handed to goToLoginActivity, which in this class starts the login screen
    // without using it.
    Observer mAccountRemovable = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (!mUserInfoCache.isLogin() &&
                    !isFinishing() &&
                    data == null) {
                Account account = PreferenceUtil.getAccount(getBaseContext());
                goToLoginActivity(account);
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Added here and removed in onPause, so only the resumed screen reacts to logout, and the
        // cache drops its reference to a paused activity.
        mUserInfoCache.addObserver(mAccountRemovable);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mUserInfoCache.deleteObserver(mAccountRemovable);
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(mClassName + " back pressed");
        // With exactly one fragment on the back stack the activity finishes instead of popping to
        // an empty screen; with 0 entries, or 2 or more, the default handling runs.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void showWaitDialog(String content) {
        // The dialog is built once, with the content of the first call; later calls reuse it and
        // do not pass their content argument on.
        if (mWaitingDialog == null) {
            mWaitingDialog = new CustomProgressDialog(this, content, R.anim.frame);
        }
        mWaitingDialog.show();
    }

    public void dismissWaitDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    public void goToLoginActivity(Account account) {
        LoginActivity_.intent(this).start();
    }
}
