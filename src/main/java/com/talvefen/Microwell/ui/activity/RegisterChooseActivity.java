/*
 * Shows a two-tab registration screen whose tabs host the generated phone and email registration
 * fragments. afterViews builds one tab indicator per entry of mTabhosts through getTabItemView,
 * which also marks tab 0 as the starting selection. The tab-change listener then moves the enabled
 * state between indicator labels and records the current and previous tab index, and
 * setLastTabSelected uses the previous index to jump back. A country-code result from another
 * activity is passed on to whichever fragment registered through setCallBack.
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
import com.talvefen.Microwell.ui.fragment.FragmentRegistByEmail_;
import com.talvefen.Microwell.ui.fragment.FragmentRegistByPhone;
import com.talvefen.Microwell.ui.fragment.FragmentRegistByPhone_;
import com.talvefen.sdk.ui.widget.AppFragmentTabHost;
import com.talvefen.sdk.util.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_register_choose)
public class RegisterChooseActivity extends BaseActivity {


    @ViewById(R.id.tabhost)
    AppFragmentTabHost mFragmentTabHost;


    @StringArrayRes(R.array.register_tabhost)
    String[] mTabhosts;


    @StringArrayRes(R.array.register_title)
    String[] mTitles;


    @DrawableRes(R.drawable.text_bg_selector)
    Drawable mPhoneDrawable;


    @AfterViews
    public void afterViews() {
        LogUtil.i("after views");
        setBackTitle(R.string.title_bar_text_register);

        // The inflater must exist before the loop below, because getTabItemView inflates each
        // indicator with it.
        mLayoutInflater = LayoutInflater.from(this);

        mFragmentTabHost.setup(this, getFragmentManager(), R.id.realtabcontent);
        // 去掉分割线
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);

        // Tab ids are the loop index as a string, so the listener can parse them back into child
        // indices. Each i also indexes mFragmentArray, which has two entries, and getTabItemView
        // returns no view past index 1.
        for (int i = 0; i < mTabhosts.length; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(String.valueOf(i)).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mFragmentTabHost.addTab(tabSpec, mFragmentArray[i], null);
            mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Example: switching from phone to email gives tabId "1". Label 1 is enabled,
                    // label 0 (held in mCurrentTextView) is disabled, mLastTabIndex becomes 0 and
                    // mCurrentTabIndex becomes 1.
                    int index = Integer.valueOf(tabId);
                    TextView fragmentButton = (TextView) mFragmentTabHost.getTabWidget().getChildAt(index)
                            .findViewById(R.id.textview);

                    // 更改按钮属性
                    fragmentButton.setEnabled(true);
                    mCurrentTextView.setEnabled(false);
                    mCurrentTextView = fragmentButton;

                    mLastTabIndex = mCurrentTabIndex;
                    mCurrentTabIndex = index;
                }
            });
        }
    }

    private int mCurrentTabIndex;

    private int mLastTabIndex;

    private TextView mCurrentTextView;

    private LayoutInflater mLayoutInflater;

    /**
     * Array positions match the tab ids. The underscore classes are the subclasses
     * AndroidAnnotations generates for the fragments.
     */
    private Class[] mFragmentArray = {FragmentRegistByPhone_.class, FragmentRegistByEmail_.class};

    FragmentRegistByPhone.ChooseAreaCodeCallBack callBack;


    public void setCallBack(FragmentRegistByPhone.ChooseAreaCodeCallBack callBack) {
        this.callBack = callBack;
    }

    private View getTabItemView(int index) {
        LogUtil.i("init tab item views[" + index + "]");
        View view = mLayoutInflater.inflate(R.layout.item_maintab, null);

        TextView tabItemTextView = ((TextView) view.findViewById(R.id.textview));
        tabItemTextView.setText(mTabhosts[index]);

        switch (index) {

            case 0:
                // Tab 0 starts enabled and is stored as the current label, so the first tab change
                // has a label to disable.
                tabItemTextView.setCompoundDrawablesWithIntrinsicBounds(null, mPhoneDrawable, null, null);
                tabItemTextView.setEnabled(true);
                mCurrentTextView = tabItemTextView;
                mCurrentTabIndex = 0;
                break;
            case 1:
                tabItemTextView.setCompoundDrawablesWithIntrinsicBounds(null, mPhoneDrawable, null, null);
                tabItemTextView.setEnabled(false);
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
            // The country picker returns the chosen country. callBack must be set through setCallBack
            // before this result arrives.
            case ResultKey.CHOOSE_COUNTRY_AREA_CODE:
                // The country name and dial number are read from the result extras under fixed
                // keys and handed to the callback, number first.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String countryName = bundle.getString("countryName");
                    String countryNumber = bundle.getString("countryNumber");
                    callBack.getData(countryNumber, countryName);
                    LogUtil.d("Register-----" + countryNumber);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void setLastTabSelected() {
        // mLastTabIndex starts at 0 and only the tab listener updates it, so before any switch
        // this selects the phone tab.
        mFragmentTabHost.setCurrentTab(mLastTabIndex);
    }
}
