/*
 * Shows a paged list of MessageItem entries fetched with DataAgent.getAllHistory, filtered by a
 * comma-joined set of device ids that the user picks in a multi-select dialog. mCurrentPage is
 * shared state. Showing the fragment, a header refresh, confirming the dialog and a push with
 * option code -100 each reset it to 1. A footer load raises it by one, and a failed later page
 * lowers it again. Replies for API 2403 replace the adapter's items on page 1 and append them on
 * later pages. The fragment binds PushService and registers as the DataAgent listener in initData,
 * then unbinds in onDestroy and unregisters in onDestroyView.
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
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.MessageItem;
import com.talvefen.Microwell.ui.activity.MainTabActivity;
import com.talvefen.Microwell.ui.adapter.MessageListAdapter;
import com.talvefen.Microwell.ui.widget.AbPullToRefreshView;
import com.talvefen.Microwell.ui.widget.PullToRefreshView;
import com.talvefen.sdk.api.v2.agent.DataAgent;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_message)
public class FragmentMessage extends BaseFragment implements FetchDataCallback,
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    @ViewById
    RelativeLayout warnLayout;
    @ViewById
    ListView messageFragmentListView;
    @ViewById
    PullToRefreshView messageFragmentPull;

    MessageListAdapter mMessageListAdapter;
    String mCurrentDeviceId;
    int mCurrentPage = 1;
    DataAgent mDataAgent;
    HashMap<String, Boolean> mQueryDeviceList;

    /**
     * Runs after view injection, but the setup here runs only while mDataAgent is null. That
     * includes the listeners, the adapter, the first page 1 request and the service bind.
     */
    @AfterViews
    void initData() {
        if (mDataAgent == null) {
            messageFragmentPull.setLoadMoreEnable(false); // disable pull up load more view
            messageFragmentPull.setOnHeaderRefreshListener(this);
            messageFragmentPull.setOnFooterLoadListener(this);
            mQueryDeviceList = new HashMap<>();
            mDataAgent = new DataAgent(getActivity());
            mDataAgent.registerAPIListener(this);
            mMessageListAdapter = new MessageListAdapter(getActivity(), new ArrayList<MessageItem>());
            messageFragmentListView.setAdapter(mMessageListAdapter);
            mDataAgent.getAllHistory(mCurrentDeviceId, mCurrentPage);
            showWaitDialog(getString(R.string.fragment_message_loading));
            // The warning layout stays visible until a successful reply leaves the adapter with at
            // least one item.
            warnLayout.setVisibility(View.VISIBLE);

            Intent intent = new Intent(getActivity(), PushService.class);
            intent.setAction("com.talvefen.sdk.push.listen");
            // BIND_AUTO_CREATE creates the service if it is not running. The push callback is
            // added only once onServiceConnected runs.
            getActivity().bindService(intent, mPushServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initData.
        getActivity().unbindService(mPushServiceConnection);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Each time the fragment is shown, it refetches page 1 with the current device filter.
            mCurrentPage = 1;
            mDataAgent.getAllHistory(mCurrentDeviceId, mCurrentPage);
            showWaitDialog(getString(R.string.fragment_message_loading));
            warnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the dialog from the activity's device list, keyed by title. A title not yet in
     * mQueryDeviceList is added as checked, so every device starts selected.
     */
    public void onRightBtnClick() {
        List<ChicoDevice> devices = ((MainTabActivity) getActivity()).getDeviceList();
        final String[] titles = new String[devices.size()];
        final boolean[] values = new boolean[devices.size()];
        // Dialog edits go into this copy, so closing without the positive button leaves
        // mQueryDeviceList and the current filter unchanged.
        final HashMap<String, Boolean> copyQueryList = new HashMap<>();
        for (int i = 0; i < devices.size(); i++) {
            if (!mQueryDeviceList.containsKey(devices.get(i).getTitle(getActivity()))) {
                mQueryDeviceList.put(devices.get(i).getTitle(getActivity()), true);
                values[i] = true;
            } else {
                values[i] = mQueryDeviceList.get(devices.get(i).getTitle(getActivity())).booleanValue();
            }
            titles[i] = devices.get(i).getTitle(getActivity());
        }
        for (String key : mQueryDeviceList.keySet()) {
            copyQueryList.put(key, mQueryDeviceList.get(key));
        }
        DialogUtils.getMultiSelectDialog(getActivity(), getString(R.string.device_list), titles, values,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        LogUtil.d("=====" + which + "====" + isChecked);
                        // which is the dialog row index, and it matches titles because both follow
                        // the device list order.
                        copyQueryList.put(titles[which], isChecked);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The stored selection is rebuilt from the copy. Each checked title's
                            // id is prepended to a space-separated string.
                            mQueryDeviceList.clear();
                            mCurrentDeviceId = "";
                            for (String key : copyQueryList.keySet()) {
                                mQueryDeviceList.put(key, copyQueryList.get(key));
                                if (copyQueryList.get(key)) {
                                    mCurrentDeviceId = getDeviceIdByTitle(key) + " " + mCurrentDeviceId;
                                }
                            }
                            showWaitDialog(getString(R.string.fragment_message_loading));
                            // For example, checked ids 7 and 9 may build "9 7 ", which becomes
                            // "9,7". The order follows HashMap iteration. With nothing checked the
                            // filter is the empty string.
                            mCurrentDeviceId = mCurrentDeviceId.trim().replace(" ", ",");
                            mCurrentPage = 1;
                            mDataAgent.getAllHistory(mCurrentDeviceId, mCurrentPage);
                        }
                    }
                }).show();
    }

    /**
     * Linear search of the activity's device list that returns the id of the first device whose
     * title equals the given title, or null if none matches.
     */
    String getDeviceIdByTitle(String title) {
        List<ChicoDevice> devices = ((MainTabActivity) getActivity()).getDeviceList();
        for (ChicoDevice device : devices) {
            if (device.getTitle(getActivity()).equals(title))
                return device.getId();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Stops DataAgent callbacks from touching views after they are torn down.
        mDataAgent.unRegisterAPIListener(this);
        super.onDestroyView();
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2403:
                try {
                    List<MessageItem> newMessage = JSON.parseArray(responseBody, MessageItem.class);
                    LogUtil.d("OnFetchDataSuccess-----" + mCurrentPage);
                    LogUtil.d("OnFetchDataSuccess--newMessage.size()--" + newMessage.size());
                    // Page 1 replaces the list, and later pages append to it.
                    if (mCurrentPage == 1) {
                        mMessageListAdapter.setMessage(newMessage);
                    } else {
                        mMessageListAdapter.addMessage(newMessage);
                    }
                    if (mMessageListAdapter.getCount() == 0) {
                        warnLayout.setVisibility(View.VISIBLE);
                    } else {
                        warnLayout.setVisibility(View.GONE);
                    }
                    mMessageListAdapter.notifyDataSetChanged();
                    // Load more stays enabled only while the last page returned items, so an empty
                    // page ends paging.
                    messageFragmentPull.setLoadMoreEnable(newMessage.size() > 0);
                } catch (Exception e) {
                    // A parse failure shows the warning layout, and the refresh indicators are
                    // still finished below.
                    warnLayout.setVisibility(View.VISIBLE);
                    LogUtil.d("OnFetchDataSuccess----Exception-" + e);
                    e.printStackTrace();
                }
                // Both indicators are finished whichever gesture started the request.
                messageFragmentPull.onFooterLoadFinish();
                messageFragmentPull.onHeaderRefreshFinish();
                break;
        }
    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        dismissWaitDialog();
        switch (api) {
            case 2403:
                // A failed footer load leaves its page to be asked for again.
                if (mCurrentPage > 1)
                    mCurrentPage--;
                // On failure the warning layout is hidden and the message parsed from responseBody
                // is shown as a toast.
                warnLayout.setVisibility(View.GONE);
                showToast(JsonUtil.parseErrorMsg(responseBody));
                messageFragmentPull.onFooterLoadFinish();
                messageFragmentPull.onHeaderRefreshFinish();
                break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Requests the next page with the same filter. The failure handler rolls this increment
        // back.
        mCurrentPage++;
        mDataAgent.getAllHistory(mCurrentDeviceId, mCurrentPage);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        mCurrentPage = 1;
        mDataAgent.getAllHistory(mCurrentDeviceId, mCurrentPage);
    }

    IPushService mPushService;

    /**
     * On connect, the binder is wrapped and mPushCallback is registered under this class's name. A
     * RemoteException there is only printed.
     */
    ServiceConnection mPushServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPushService = IPushService.Stub.asInterface(service);
            try {
                mPushService.addCallback(FragmentMessage.class.getName(), mPushCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPushService = null;
        }
    };

    /**
     * Of the four callbacks, only onPush acts.
     */
    IPushCallback mPushCallback = new IPushCallback.Stub() {
        @Override
        public void onConnected()
                throws RemoteException {
        }

        @Override
        public void onError()
                throws RemoteException {
        }

        @Override
        public void onClose()
                throws RemoteException {
        }

        @Override
        public void onPush(final String msg)
                throws RemoteException {
            // Push calls arrive off the main thread. If the fragment is detached, getActivity is
            // null and the push is dropped.
            Activity activity = getActivity();
            if (activity == null)
                return;
            // Switches to the UI thread because the handler changes fields and shows a dialog.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    HardwareCmd cmd = HardwareCmd.parse(msg);
                    switch (cmd.optionCode) {
                        // Option code -100 reloads page 1 with the current device filter, and
                        // every other code is ignored.
                        case -100:
                            mCurrentPage = 1;
                            mDataAgent.getAllHistory(mCurrentDeviceId, mCurrentPage);
                            showWaitDialog(getString(R.string.fragment_message_loading));
                            break;
                    }
                }
            });
        }
    };
}
