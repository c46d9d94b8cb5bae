/*
 * Shows the signed-in user's header above a list of the user's devices and keeps both current. The
 * list is reloaded through mDeviceAgent on resume, on pull-down refresh, after a delete reply and
 * after the add-device screen returns. The api 2201 reply is filtered to supported types, then
 * passed to the adapter and to MainTabActivity. A bound PushService delivers pushes that are
 * parsed as HardwareCmd and either update a listed device's state or open a find-device dialog.
 * The number of list header views tracks whether the empty-list placeholder is showing.
 * onDestroyView undoes the observer, listener, callback and binding set up in initData.
 */
package com.talvefen.Microwell.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.activity.AddDeviceTypeActivity_;
import com.talvefen.Microwell.ui.activity.ChuShiDeviceActivity_;
import com.talvefen.Microwell.ui.activity.DeviceControlActivity_;
import com.talvefen.Microwell.ui.activity.MainTabActivity;
import com.talvefen.Microwell.ui.activity.MicrowellActivity_;
import com.talvefen.Microwell.ui.activity.NewFreshActivity_;
import com.talvefen.Microwell.ui.activity.NuanFenDeviceActivity_;
import com.talvefen.Microwell.ui.adapter.DeviceListAdapter;
import com.talvefen.Microwell.ui.widget.AbPullToRefreshView;
import com.talvefen.Microwell.ui.widget.PullToRefreshView;
import com.talvefen.Microwell.ui.widget.UserHeaderView;
import com.talvefen.Microwell.ui.widget.UserHeaderView_;
import com.talvefen.Microwell.util.ChicoUtil;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_smart)
public class FragmentSmart extends BaseFragment implements FetchDataCallback, AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    @ViewById PullToRefreshView smartFragmentPull;
    @ViewById ListView smartFragmentListView;

    UserHeaderView mSmartHeaderView;
    View mDeviceEmptyView;
    DeviceListAdapter mDeviceListAdapter;
    /**
     * Stays 1 in this code; page 1 replaces the adapter contents, and any other page appends to
     * them.
     */
    int mCurrentPage = 1;
    /**
     * Set when the push service connects and reset to null on disconnect; onDestroyView removes
     * the callback only when it is non-null.
     */
    IPushService mPushService;

    /**
     * Notified by mUserInfoCache: a true Boolean rebuilds the header with fresh user info, and any
     * Boolean ends the pull-down refresh animation.
     */
    Observer mUserInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof Boolean) {
                if (Boolean.valueOf(data.toString())) {
                    refreshHeaderView();
                }

                smartFragmentPull.onHeaderRefreshFinish();
            }
        }
    };

    /**
     * Push callbacks arrive from the service via the binder rather than on the UI thread, which is
     * why onPush hands its work to runOnUiThread.
     */
    IPushCallback mPushCallback = new IPushCallback.Stub() {

        @Override
        public void onConnected() throws RemoteException {
        }

        @Override
        public void onError() throws RemoteException {
        }

        @Override
        public void onClose() throws RemoteException {
        }

        @Override
        public void onPush(final String msg) throws RemoteException {
            LogUtil.d("DEVICE----onPush--S00----->" + msg);

            // The fragment may already be detached, in which case there is no activity to post to
            // and the push is dropped.
            Activity activity = FragmentSmart.this.getActivity();
            if (activity == null)
                return;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
                    if (hardwareCmd != null) {

                        LogUtil.d("DEVICE----onPush--hardwareCmd.optionCode ----->" + hardwareCmd.optionCode);
                        // Option code 17 opens the find-device dialog, while -1 and 0 update
                        // device state; other codes and unparseable messages are ignored.
                        if (hardwareCmd.optionCode == 17)
                            findDevice(hardwareCmd.deviceId);
                        else if ((hardwareCmd.optionCode == -1) || (hardwareCmd.optionCode == 0)) {
                            try {
                                updateUIPush(hardwareCmd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
        }
    };

    ServiceConnection mPushServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPushService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            try {
                // The callback is keyed by this class name, and removeCallback in onDestroyView
                // uses the same key.
                mPushService.addCallback(FragmentSmart.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @AfterViews
    void initData() {
        // Footer loading is off, matching the empty onFooterLoad.
        smartFragmentPull.setLoadMoreEnable(false);
        smartFragmentPull.setOnHeaderRefreshListener(this);
        smartFragmentPull.setOnFooterLoadListener(this);

        mUserInfoCache.addObserver(mUserInfoObserver);
        // Refreshing the cache leads to the observer above, which rebuilds the header when new
        // info arrives.
        mUserInfoCache.refreshCache();

        // The header, empty view and adapter are created once per fragment instance and reused
        // when the view is recreated.
        if (mSmartHeaderView == null) {
            mSmartHeaderView = UserHeaderView_.build(getActivity());

            if (mUserInfoCache.getUserInfo() != null) {
                mSmartHeaderView.setNickName(mUserInfoCache.getUserInfo().getUser_nickname());
                mSmartHeaderView.setImageUrl(mUserInfoCache.getUserInfo().getAvatar());
            }

            mSmartHeaderView.setHeadItemClickListener(this);
        }

        // After this line the user header is the list's only header, so a header count of 1 later
        // means the empty view is not shown.
        smartFragmentListView.addHeaderView(mSmartHeaderView);

        if (mDeviceEmptyView == null)
            mDeviceEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_device_empty, null);

        if (mDeviceListAdapter == null) {
            mDeviceListAdapter = new DeviceListAdapter(getActivity(), new ArrayList<ChicoDevice>());
        }
        smartFragmentListView.setAdapter(mDeviceListAdapter);
        mDeviceListAdapter.notifyDataSetChanged();
        smartFragmentListView.setOnItemClickListener(this);
        smartFragmentListView.setOnItemLongClickListener(this);

        mDeviceAgent.registerAPIListener(this);

        Intent intent = new Intent(getActivity(), PushService.class);
        intent.setAction("com.talvefen.sdk.push.listen");
        // The binding is auto-created here and released by unbindService in onDestroyView.
        getActivity().bindService(intent, mPushServiceConnection, Context.BIND_AUTO_CREATE);
    }

    void findDevice(final String deviceId) {

        // The dialog message is the pushed device id; its button opens the control screen only if
        // that id is in the current list.
        DialogUtils.getMessageDialog(getActivity(), deviceId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChicoDevice device = mDeviceListAdapter.getDevice(deviceId);
                if (device != null) {
                    DeviceControlActivity_.intent(getActivity()).chicoDevice(device).start();
                }
            }
        }).setCancelable(false).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUserInfoCache.deleteObserver(mUserInfoObserver);
        mDeviceAgent.unRegisterAPIListener(this);
        if (mPushService != null) {
            try {
                // The callback is removed before unbinding so the service no longer holds this
                // fragment's callback.
                mPushService.removeCallback(FragmentSmart.class.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        getActivity().unbindService(mPushServiceConnection);
    }

    void refreshHeaderView() {
        if (!isDetached()) {
            // The old header is removed and a new one is built from current cache data, because
            // the header is rebuilt instead of updated.
            smartFragmentListView.removeHeaderView(mSmartHeaderView);

            mSmartHeaderView = UserHeaderView_.build(getActivity());

            if (mUserInfoCache.getUserInfo() != null) {
                mSmartHeaderView.setNickName(mUserInfoCache.getUserInfo().getUser_nickname());
                mSmartHeaderView.setImageUrl(mUserInfoCache.getUserInfo().getAvatar());
            }

            mSmartHeaderView.setHeadItemClickListener(this);
            smartFragmentListView.addHeaderView(mSmartHeaderView);

            // Headers [user, empty] become [empty, newUser] after the swap, so the empty view is
            // removed and re-added only when there are no devices, giving [newUser, empty].
            if (smartFragmentListView.getHeaderViewsCount() != 1) {
                smartFragmentListView.removeHeaderView(mDeviceEmptyView);
                if (mDeviceListAdapter.getCount() == 0)
                    smartFragmentListView.addHeaderView(mDeviceEmptyView);
            }
        }
    }

    void refreshDeviceListView(List<ChicoDevice> data) {
        if (!isDetached()) {
            // A non-empty list drops the placeholder; an empty one adds it only when the user
            // header is the sole header, so it is never added twice.
            if (data.size() > 0) {
                smartFragmentListView.removeHeaderView(mDeviceEmptyView);
            } else {
                if (smartFragmentListView.getHeaderViewsCount() == 1)
                    smartFragmentListView.addHeaderView(mDeviceEmptyView);
            }

            if (mCurrentPage == 1) {
                mDeviceListAdapter.setDevice(data);
            } else {
                mDeviceListAdapter.addDevice(data);
            }
            mDeviceListAdapter.notifyDataSetChanged();
        }
    }

    void updateUIPush(HardwareCmd hardwareCmd) {
        try {

            // An id not in the list gives a null device; the resulting exception is caught below
            // and only logged.
            ChicoDevice device = mDeviceListAdapter.getDevice(hardwareCmd.deviceId);

            // 在线状态
            if (hardwareCmd.optionCode == -1) {
                // Option code -1 carries the online state; option code 0 carries the S00 value.
                device.setOnline(hardwareCmd.data);
            }
            // s00
            else if (hardwareCmd.optionCode == 0) {
                device.setS00(hardwareCmd.data);
                LogUtil.d("DEVICE----onPush--updateUIPush ----->" + device.getS00());
            }

            mDeviceListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnFetchDataSuccess(int api, int statusCode, String response) {
        switch (api) {
            // 设备列表
            case 2201:

                // The reply is an array of groups, each with a "type" and a "devices" array; for
                // example, groups of a supported type with [d1, d2] and an unsupported type give
                // [d1, d2].
                List<ChicoDevice> dataList = new ArrayList<ChicoDevice>();
                JSONArray jsonArray = JSON.parseArray(response);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String deviceType = jo.getString("type");
                    if (ChicoUtil.isSupportType(deviceType)) {
                        List<ChicoDevice> data = JSON.parseArray(jo.getJSONArray("devices").toJSONString(), ChicoDevice.class);
                        dataList.addAll(data);
                    }
                }

                refreshDeviceListView(dataList);

                ((MainTabActivity) getActivity()).setDevices(dataList);

                // Both pull-refresh animations are stopped, whichever one started the load.
                smartFragmentPull.onFooterLoadFinish();
                smartFragmentPull.onHeaderRefreshFinish();
                break;
            // 删除设备
            case 2204:
                // A confirmed delete reloads the list so it matches the server after the local
                // removal.
                mDeviceAgent.getDeviceList();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads the device list.
        mDeviceAgent.getDeviceList();
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String response) {
        // Every failure shows the parsed error; only a failed list load also stops the refresh
        // animations.
        showToast(JsonUtil.parseErrorMsg(response));

        switch (api) {
            case 2201:
                smartFragmentPull.onFooterLoadFinish();
                smartFragmentPull.onHeaderRefreshFinish();
                break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // The header refresh animation ends when either the cache observer or the list reply
        // reports back.
        mUserInfoCache.refreshCache();
        mDeviceAgent.getDeviceList();
    }

    @Override
    public void onClick(View v) {
        // Delegates to the id-based overload so onItemClick can reuse the same actions for header
        // taps.
        onClick(v.getId());
    }

    public void onClick(int id) {

        // This device object is used only by the try button.
        ChicoDevice device = new ChicoDevice();
        switch (id) {
            case R.id.smartHeaderAddButton:
                if (ChicoUtil.isSupportType(ChicoUtil.DEVICE_TYPE_HEAT)) {
                    // Request code 1 matches the check in onActivityResult.
                    AddDeviceTypeActivity_.intent(this).mDeviceType(ChicoUtil.DEVICE_TYPE_HEAT).startForResult(1);
                }
                break;

            case R.id.smartHeaderTryButton:
                device.setType(ChicoUtil.DEVICE_TYPE_HEAT);
                // Opens the heat device screen in experience mode with a device that has only its
                // type set.
                device.mIsExperience = true;
                MicrowellActivity_.intent(this).chicoDevice(device).start();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on header rows report id -1, which the else branch turns into the add-device
        // action; data rows are looked up by id rather than position.
        if (id >= 0) {

            ChicoDevice device = mDeviceListAdapter.getItem(id);
            // The air and tst checks are separate from the type chain below, so each check runs on
            // every tap.
            if (ChicoUtil.isAirDeviceType(device.getType()))
                DeviceControlActivity_.intent(getActivity()).chicoDevice(device).start();

            if (ChicoUtil.isTstDeviceType(device.getType()))
                DeviceControlActivity_.intent(getActivity()).chicoDevice(device).start();

            if (device.getType().equals(ChicoUtil.DEVICE_TYPE_Chushi))
                ChuShiDeviceActivity_.intent(getActivity()).chicoDevice(device).start();
            else if (device.getType().equals(ChicoUtil.DEVICE_TYPE_newFresh))
                NewFreshActivity_.intent(getActivity()).chicoDevice(device).start();
            else if (device.getType().equals(ChicoUtil.DEVICE_TYPE_nuanfen))
                NuanFenDeviceActivity_.intent(getActivity()).chicoDevice(device).start();
            else if (device.getType().equals(ChicoUtil.DEVICE_TYPE_HEAT))
                MicrowellActivity_.intent(getActivity()).chicoDevice(device).start();

        } else if (id == -1)
            onClick(R.id.smartHeaderAddButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the add-device screen reloads the list, whatever the result code.
        if (requestCode == 1)
            mDeviceAgent.getDeviceList();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
        try {

            // A lookup that throws, such as on a header row, is caught and logged; returning true
            // consumes the long press.
            if (mDeviceListAdapter.getItem(id) != null)
                DialogUtils.getConfirmDialog(getActivity(), getString(R.string.device_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 先取出设备，再从列表中移除
                                ChicoDevice device = mDeviceListAdapter.getItem(id);
                                // The row is removed locally before the server call, so the list
                                // updates at once; the 2204 reply then reloads it.
                                mDeviceListAdapter.removeDevice(id);
                                mDeviceListAdapter.notifyDataSetChanged();
                                mDeviceAgent.removeDevice(device.getId());
                            }
                        }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
