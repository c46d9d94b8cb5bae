/*
 * Hosts two password-recovery tabs, one for phone and one for email, in an AppFragmentTabHost.
 * Each tab has an inflated indicator, and the enabled state of its TextView marks which tab is
 * selected. The fields mCurrentTextView, mCurrentTabIndex and mLastTabIndex follow each tab
 * change, so setLastTabSelected can return to the previous tab. setCallBack stores a
 * ChooseAreaCodeCallBack. When the country picker returns under CHOOSE_COUNTRY_AREA_CODE, the
 * chosen number and name are passed to that callback.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.constans.ResultKey;
import com.talvefen.Microwell.ui.fragment.FragmentForgetByEmail_;
import com.talvefen.Microwell.ui.fragment.FragmentForgetByPhone_;
import com.talvefen.Microwell.ui.fragment.FragmentRegistByPhone;
import com.talvefen.sdk.ui.widget.AppFragmentTabHost;
import com.talvefen.sdk.util.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_register_choose)
public class ForgetChooseActivity extends BaseActivity {

    @ViewById(R.id.tabhost)
    AppFragmentTabHost mFragmentTabHost;
    /**
     * Read alongside mTabhosts: tab i shows the label mTabhosts[i] and loads the fragment
     * mFragmentArray[i].
     */
    private Class mFragmentArray[] = {FragmentForgetByPhone_.class, FragmentForgetByEmail_.class};

    @StringArrayRes(R.array.forget_tabhost)
    String mTabhosts[];
    @StringArrayRes(R.array.forget_title)
    String mTitles[];
    private LayoutInflater mLayoutInflater;
    @DrawableRes(R.drawable.text_bg_selector)
    Drawable mPhoneDrawable;

    /**
     * Points at the label of the selected tab. It is first set by getTabItemView(0), and
     * onTabChanged disables it before moving it to the new tab.
     */
    private TextView mCurrentTextView;
    private int mCurrentTabIndex;
    private int mLastTabIndex;

    FragmentRegistByPhone.ChooseAreaCodeCallBack callBack;

    @AfterViews
    public void afterViews() {
        LogUtil.i("after views");
        setBackTitle(R.string.title_bar_text_forget);
        mLayoutInflater = LayoutInflater.from(this);
        // setup must receive the activity, its fragment manager and the content container before
        // any tab is added.
        mFragmentTabHost.setup(this, getFragmentManager(), R.id.realtabcontent);
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < mTabhosts.length; i++) {
            TabHost.TabSpec tabSpec;
            // The tab id is the loop index as a string, so onTabChanged can parse it back into an
            // index for getChildAt.
            tabSpec = mFragmentTabHost.newTabSpec(String.valueOf(i)).setIndicator(getTabItemView(i));
            mFragmentTabHost.addTab(tabSpec, mFragmentArray[i], null);
            mFragmentTabHost
                    .setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                        @Override
                        public void onTabChanged(String tabId) {

                            // Example: switching from phone to email gives tabId "1". The email
                            // label is enabled, the phone label is disabled, mLastTabIndex becomes
                            // 0 and mCurrentTabIndex becomes 1.
                            int index = Integer.valueOf(tabId);

                            TextView textView = (TextView) mFragmentTabHost.getTabWidget().getChildAt(index)
                                    .findViewById(R.id.textview);

                            textView.setEnabled(true);
                            mCurrentTextView.setEnabled(false);
                            mCurrentTextView = textView;
                            mLastTabIndex = mCurrentTabIndex;
                            mCurrentTabIndex = index;

                        }
                    });
        }

    }

    public void setCallBack(FragmentRegistByPhone.ChooseAreaCodeCallBack mCallBack) {
        callBack = mCallBack;
    }

    /**
     * Inflates the indicator and sets its label. Index 0 starts enabled and seeds mCurrentTextView
     * and mCurrentTabIndex. Index 1 starts disabled. Both use mPhoneDrawable as the top drawable.
     * Any other index returns null.
     */
    private View getTabItemView(int index) {
        LogUtil.i("init tab item views["+index+"]");
        View view = mLayoutInflater.inflate(
                R.layout.item_maintab, null);
        TextView textView = (TextView) view.findViewById(R.id.textview);

        textView.setText(mTabhosts[index]);
        switch (index) {
            case 0:
                textView.setCompoundDrawablesWithIntrinsicBounds(null,
                        mPhoneDrawable, null, null);
                textView.setEnabled(true);
                mCurrentTextView = textView;
                mCurrentTabIndex = 0;
                break;
            case 1:
                textView.setCompoundDrawablesWithIntrinsicBounds(null,
                        mPhoneDrawable, null, null);
                textView.setEnabled(false);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ResultKey.CHOOSE_COUNTRY_AREA_CODE:
                if (resultCode == RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    callBack.getData(countryNumber, countryName);
                    LogUtil.d("Register-----" + countryNumber);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Returns to the tab that was selected before the latest change. mLastTabIndex starts at 0, so
     * before any change this selects the phone tab.
     */
    public void setLastTabSelected(){
        mFragmentTabHost.setCurrentTab(mLastTabIndex);
    }
}
