/*
 * Hosts the app's four-tab main screen and picks a starting tab from intent extras. afterViews
 * builds one tab per entry of the tab-name array. Each tab pairs an inflated indicator view with
 * the fragment class at the same index. It also installs a listener that updates the shared
 * header, the selected indicator and the current and last tab indices on each switch. onResume
 * then applies the routing extras, onRightBtnClick forwards the header button to the message
 * fragment, and onKeyDown finishes only on a second back press within two seconds. The heartbeat
 * service started here is stopped again on destroy.
 */
package com.talvefen.Microwell.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.fragment.FragmentAccount_;
import com.talvefen.Microwell.ui.fragment.FragmentMessage;
import com.talvefen.Microwell.ui.fragment.FragmentMessage_;
import com.talvefen.Microwell.ui.fragment.FragmentProduct_;
import com.talvefen.Microwell.ui.fragment.FragmentSmart_;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.api.v2.agent.UpdateAgent;
import com.talvefen.sdk.api.v2.base.LogDebuger;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.ui.widget.AppFragmentTabHost;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.LogUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_maintab)
public class MainTabActivity extends BaseActivity {

    @ViewById(R.id.tabhost)
    AppFragmentTabHost mFragmentTabHost;

    @DrawableRes(R.drawable.icon_zhineng_selector)
    Drawable mZhinengDrawable;

    @DrawableRes(R.drawable.icon_xiaoxi_selector)
    Drawable mXiaoxiDrawable;

    @DrawableRes(R.drawable.icon_zhanghu_selector)
    Drawable mZhanghaoDrawable;

    @DrawableRes(R.drawable.icon_shangpin_selector)
    Drawable mShangpinDrawable;

    @StringArrayRes(R.array.app_tabhost)
    String[] mTabhosts;

    @StringArrayRes(R.array.app_title)
    String[] mTitles;

    private LayoutInflater mLayoutInflater;

    /**
     * Index of the tab shown before the current one; it is updated on every tab change and
     * restored by setLastTabSelected.
     */
    private int mLastTabIndex;
    private int mCurrentTabIndex;
    /**
     * Indicator label of the selected tab; the enabled state marks the selection, so this is the
     * label that is enabled.
     */
    private TextView mCurrentTextView;

    /**
     * Indexed in step with the tab-name array: tab i shows mTabhosts[i] and hosts
     * mFragmentArray[i], so that resource must list at most four names, in this order.
     */
    private Class[] mFragmentArray = new Class[]{
            FragmentSmart_.class,
            FragmentMessage_.class,
            FragmentAccount_.class,
            FragmentProduct_.class
    };

    UpdateAgent updateAgent;
    private List<ChicoDevice> mDevices;
    @Extra
    HardwareCmd errorCmd;
    @Extra
    int mytab;
    @Extra
    int tab;
    /**
     * The extras are one-shot routing flags. errorCmd, or mytab == 1, selects tab 1, which holds
     * FragmentMessage_, and sets tab to 1. Otherwise tab == 0 selects tab 0; an int extra that was
     * not passed stays 0, so the first resume lands on tab 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (errorCmd != null) {
            mFragmentTabHost.setCurrentTab(1);
            errorCmd = null;
            tab = 1;
        }
        if (mytab == 1){
            mFragmentTabHost.setCurrentTab(1);
            mytab = 0;
            tab = 1;
        }
        if (tab == 0){
            mFragmentTabHost.setCurrentTab(0);
            tab = 1;
        }

    }


    @AfterViews
    public void afterViews() {
        LogUtil.d("after views");
        mLayoutInflater = LayoutInflater.from(this);

        // setup must run before any addTab; fragments are placed into the container with id
        // realtabcontent.
        mFragmentTabHost.setup(this, getFragmentManager(), R.id.realtabcontent);
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);

        for (int i = 0; i < mTabhosts.length; i++) {
            // The tab tag is the index as a string, e.g. "1"; onTabChanged parses it back with
            // Integer.valueOf and onRightBtnClick finds the fragment by the same tag, so changing
            // the tag format breaks both.
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(String.valueOf(i)).setIndicator(getTabItemView(i));
            mFragmentTabHost.addTab(tabSpec, mFragmentArray[i], null);

            mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                // On each switch the header title comes from mTitles at the tab index, and the
                // right button shows only for tab 1. The enabled flag moves from the old label to
                // the new one before the indices shift, so going from tab 0 to tab 2 leaves last =
                // 0 and current = 2.
                @Override
                public void onTabChanged(String tabId) {
                    int index = Integer.valueOf(tabId);
                    mHeaderTitleView.setText(mTitles[index]);

                    mHeaderRightView.setVisibility(isShowRightButton(index) ? View.VISIBLE : View.GONE);
                    mHeaderRightView.setText(getShowRightButtonText(index));

                    TextView textView = (TextView) mFragmentTabHost.getTabWidget().getChildAt(index).findViewById(R.id.textview);
                    textView.setEnabled(true);
                    mCurrentTextView.setEnabled(false);

                    mCurrentTextView = textView;
                    mLastTabIndex = mCurrentTabIndex;
                    mCurrentTabIndex = index;
                }
            });
        }

        // The update check and the services start once the views and tabs exist.
        LogDebuger.getLogSwitch();
        updateAgent = new UpdateAgent(MainTabActivity.this,this);
        updateAgent.appUpdate();

        AndroidUtil.startPushService(this);
        AndroidUtil.startForgroundHeartbeatService(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the heartbeat service before super.onDestroy; the push service started in
        // afterViews is not stopped here.
        AndroidUtil.stopForgroundHeartbeatService(this);
        super.onDestroy();
    }

    /**
     * Only tab 1 shows the header's right button.
     */
    private boolean isShowRightButton(int index) {
        return (index == 1);
    }

    /**
     * Returns the device label for tab 1 and null for every other tab, which pairs with the button
     * being hidden on those tabs.
     */
    private String getShowRightButtonText(int index) {
        return isShowRightButton(index) ? (index == 1 ? getString(R.string.title_bar_text_device) : getString(R.string.title_bar_text_more)) : null;
    }

    /**
     * Works on the parent of mCurrentTextView and removes every child after the first, leaving
     * only the first child in place.
     */
    private void clearBadge(TextView textView) {
        ViewGroup viewGroup = (ViewGroup) mCurrentTextView.getParent();
        if (viewGroup.getChildCount() > 1) {
            viewGroup.removeViews(1, viewGroup.getChildCount() - 1);
        }
    }


    @Override
    public void onRightBtnClick() {
        // The fragment tag equals the tab index as a string, as set in afterViews; the cast relies
        // on tab 1 hosting FragmentMessage_.
        if (mCurrentTabIndex == 1) {
            FragmentMessage fragmentMessage = (FragmentMessage) getFragmentManager().findFragmentByTag(String.valueOf(mCurrentTabIndex));
            fragmentMessage.onRightBtnClick();
        }
    }


    /**
     * 获取tab的view
     *
     * @param index tab的编号
     * @return tab的view
     */

    private View getTabItemView(int index) {
        LogUtil.i("init tab item views[" + index + "]");
        View view = mLayoutInflater.inflate(R.layout.item_maintab, null);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTabhosts[index]);
        // Tab 0 starts selected: its label is enabled and stored as mCurrentTextView, which
        // onTabChanged needs to disable on the first switch. The other labels start disabled. An
        // index above 3 returns a null view.
        switch (index) {
            case 0:
                mCurrentTextView = textView;
                mCurrentTabIndex = 0;
                textView.setCompoundDrawablesWithIntrinsicBounds(null, mZhinengDrawable, null, null);
                textView.setEnabled(true);
                break;
            case 1:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, mXiaoxiDrawable, null, null);
                textView.setEnabled(false);
                break;
            case 2:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, mZhanghaoDrawable, null, null);
                textView.setEnabled(false);
                break;
            case 3:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, mShangpinDrawable, null, null);
                textView.setEnabled(false);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * Switching tabs fires onTabChanged, which updates both indices again.
     */
    public void setLastTabSelected() {
        mFragmentTabHost.setCurrentTab(mLastTabIndex);
    }


    /**
     * Stays null until setDevices is called.
     */
    public List<ChicoDevice> getDeviceList() {
        return mDevices;
    }

    public void setDevices(List<ChicoDevice> devices) {
        mDevices = devices;
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0l;

    /**
     * A back key-down returns true whether it shows the hint or finishes, so the default back
     * handling never runs; other keys and actions go to the superclass. Example: presses at 10000
     * ms and 11500 ms are 1500 ms apart, so the second one finishes; a second press at 12500 ms
     * would instead show the hint again and restart the window.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = true;
        // 判断是否为返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 判断两次点击间隔是否大于2000ms
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                //如果两次点击间隔大于2000ms则输出提示
                ToastUtil.showMessage(getApplicationContext(), getString(R.string.twice_click_to_exit));
                //并且将本次点击记录
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }else{
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }
}
