/*
 * Lists nearby Wi-Fi access points so the user can pick one for a device being added. Each resume
 * shows a wait dialog and starts a scan through WifiScanAgent, with this activity as the callback.
 * onSuccess keeps the full scan in mAllAPList and copies the filtered results into the list the
 * adapter displays, then finishRefresh ends any pull-to-refresh and shows or hides an empty-list
 * header. Tapping an entry opens the configuration screen with the chosen SSID plus all scanned
 * SSIDs, and a successful result from it closes this screen with RESULT_OK.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.adapter.APListAdapter;
import com.talvefen.sdk.connect.WifiScanAgent;
import com.talvefen.sdk.interfaces.WifiScanResultCallback;
import com.talvefen.Microwell.ui.widget.AbPullToRefreshView;
import com.talvefen.Microwell.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wifiaplist)
public class ScanWifiAPListActiivty extends BaseActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener, WifiScanResultCallback {

    @ViewById
    ListView apListView;

    @ViewById
    PullToRefreshView apListPullView;

    @ViewById
    LinearLayout emptyLayout;

    @Extra
    String DEVICE_TYPE;

    @Extra
    String SCAN_QRCODE_CODE;

    APListAdapter mAPListAdapter;

    List<ScanResult> mAllAPList;

    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place rather
     * than replaced.
     */
    List<ScanResult> mFilterAPList;

    View mEmptyApView;

    WifiScanAgent mWifiScanAgent;

    View emptyView;

    @AfterViews
    void initDatas() {
        setBackTitle2(R.string.device_add);
        mFilterAPList = new ArrayList<ScanResult>();

        // The empty-list header is added before the first scan because the list starts empty;
        // setEmptyApView later removes or re-adds it.
        apListView.addHeaderView(getEmptyAPView());
        mAPListAdapter = new APListAdapter(this, mFilterAPList);
        apListView.setAdapter(mAPListAdapter);

        apListPullView.setOnHeaderRefreshListener(this);
        // Only pulling down to rescan is enabled; there is no paging.
        apListPullView.setLoadMoreEnable(false);

        // 控制wifi开关的类
        mWifiScanAgent = WifiScanAgent.getInstance(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is dismissed in onSuccess or onFail.
        showWaitDialog("正在扫描请稍后");
        // 开始扫描
        startScan();
    }

    @ItemClick(R.id.apListView)
    void selectedDeviceAP(int position) {
        // Taps are ignored while the adapter has no entries.
        if (mAPListAdapter.getCount() != 0) {
            // 转到配置界面
            String[] allName = new String[mAllAPList.size()];
            WifiInfo currentInfo = mWifiScanAgent.getWifiManager().getConnectionInfo();
            // allName has one slot per scanned network. Slot 0 holds the connected network's SSID
            // with its surrounding quotes cut off, so "home" in quotes becomes home. Without a
            // connection the SSID is an unquoted placeholder and slot 0 is left to the scan.
            if (currentInfo != null && currentInfo.getSSID().startsWith("\"")) {
                //这里的currentInfo.getSSID()多出两个双引号，如："wifiname"，注意！
                allName[0] = currentInfo.getSSID().substring(1, currentInfo.getSSID().length() - 1);
            }
            // Example: a scan of A, B, C while connected to home gives home, B, C, because the
            // connected SSID takes A's slot. When not connected, the result is A, B, C.
            for (int i = 0; i < mAllAPList.size(); i++) {
                if (i == 0 && allName[0] != null) {
                    continue;
                }
                allName[i] = mAllAPList.get(i).SSID;
            }
            // The tapped SSID comes from the filtered list, while allSSID is built from the full
            // scan. The network id is -1 when connection info is missing.
            ConfigDeviceActivity_.intent(this).DEVICE_TYPE(DEVICE_TYPE).SCAN_QRCODE_CODE(SCAN_QRCODE_CODE).deviceSSID(
                    mFilterAPList.get(position).SSID).allSSID(allName)
                    .currentNetworkId(currentInfo == null ? -1 : currentInfo.getNetworkId())
                    .startForResult(1);
        }
    }


    private void finishRefresh() {
        try {
            if (apListPullView != null && apListPullView.isPullRefreshing()) {

                apListPullView.onHeaderRefreshFinish();
            }
            setEmptyApView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getEmptyAPView() {
        if (mEmptyApView == null) {
            mEmptyApView = LayoutInflater.from(this).inflate(R.layout.view_empty_ap, null);
        }
        return mEmptyApView;
    }

    private View getEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_header, null);
        }
        return emptyView;
    }


    private void startScan() {
        mWifiScanAgent.startScan(new String[]{"ZHIKE"}, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts here, and a successful configuration is passed back to this
        // screen's caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        startScan();
    }

    @Override
    public void onSuccess(List<ScanResult> all, List<ScanResult> filter) {
        // Results that arrive after the activity has begun finishing are ignored.
        if (!isFinishing()) {

            dismissWaitDialog();
            mAllAPList = all;
            mFilterAPList.clear();
            mFilterAPList.addAll(filter);
            mAPListAdapter.notifyDataSetChanged();

            for (ScanResult s : mAllAPList) {
                LogUtil.d("=======" + s.SSID);
            }
            finishRefresh();
        }
    }

    @Override
    public void onFail(int errorCode) {
        if (!isFinishing()) {

            finishRefresh();
            dismissWaitDialog();
        }
    }

    private void setEmptyApView() {
        if (mFilterAPList.size() == 0) {
            // The header count check keeps the empty view from being added twice on repeated empty
            // scans.
            if (apListView.getHeaderViewsCount() == 0) {
                apListView.addHeaderView(getEmptyAPView());
            }
        } else {
            apListView.removeHeaderView(getEmptyAPView());
        }
    }


}
