/*
 * Lists the shares of the user's devices, grouped by device, and removes a share on long press
 * once the user confirms. The 2210 reply is an array of groups, each with device_title, device_id
 * and user_list. It is flattened into one user list plus per-group titles and counts for
 * ShareAdapter, and into rowDeviceIds, which is aligned with the rows. The 2201 reply only picks a
 * fallback deviceId. A 2209 success toasts and opens ShareActivity.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ShareDate;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.adapter.ShareAdapter;
import com.talvefen.Microwell.util.ChicoUtil;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sharelist_layout)
public class ShareListActivity extends BaseActivity implements FetchDataCallback, ChicoController.ControllerCallback, AdapterView.OnItemClickListener  ,AdapterView.OnItemLongClickListener {
    DeviceAgent mDeviceAgent;
    ShareAdapter mDeviceListAdapter;
    View mDeviceEmptyView;
    @ViewById
    ListView share_smartFragmentListView;

    @ViewById
    TextView nodevice;

    /**
     * Set by pickFirstDevice from the 2201 reply and overwritten by a long press with the pressed
     * row's device.
     */
    private String deviceId;
    /**
     * Set from the first entry of the 2210 reply. A long press sets this pair to its row's device
     * and user before removal.
     */
    private String userid;
    /** The device id of each row, from its group in the 2210 reply. */
    private List<String> rowDeviceIds = new ArrayList<>();

    @AfterViews
    void initData() {
        setBackTitle("Shared device");
        List<ShareDate> shareList = new ArrayList<>();
        List<String> titlelist = new ArrayList<>();
        List countlist = new ArrayList();
        // The adapter starts with three empty lists; the 2210 reply replaces users, titles and
        // counts separately.
        mDeviceListAdapter = new ShareAdapter(this, shareList,titlelist,countlist);
        share_smartFragmentListView.setAdapter(mDeviceListAdapter);
        mDeviceListAdapter.notifyDataSetChanged();
        mDeviceAgent = new DeviceAgent(this);
        mDeviceAgent.registerAPIListener(this);

        if (mDeviceEmptyView == null) {
            // Inflated once and shown as a non-selectable header when the list is empty.
            mDeviceEmptyView = LayoutInflater.from(this).inflate(R.layout.view_shared_empty, null);
        }

        share_smartFragmentListView.setOnItemClickListener(this);
        // The long press is the only way to remove a share, since onItemClick does nothing.
        share_smartFragmentListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The 2201 reply only sets deviceId; the 2210 reply fills the adapter.
        mDeviceAgent.getDeviceList();
        mDeviceAgent.getDeviceShareAll();
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        switch (api) {

            case 2201: {

                List<ChicoDevice> devices = new ArrayList<>();

                JSONArray jsonArray = JSON.parseArray(responseBody);
                // Both replies add the same header view at most once; it is removed only once the
                // 2210 reply has listed shares, which it speaks of.
                if (jsonArray.size() == 0) {
                    // 空数据时显示的View添加到ListView中
                    if (share_smartFragmentListView.getHeaderViewsCount() == 0) {
                        share_smartFragmentListView.addHeaderView(mDeviceEmptyView, null, false);
                    }
                } else {
                    if (!rowDeviceIds.isEmpty()) {
                        share_smartFragmentListView.removeHeaderView(mDeviceEmptyView);
                    }
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String type = jo.getString("type");
                        if (ChicoUtil.isSupportType(type)) {
                            // Only groups of a supported type count toward the fallback device.
                            List<ChicoDevice> typeDevices = JSON.parseArray(jo.getJSONArray("devices").toJSONString(), ChicoDevice.class);
                            devices.addAll(typeDevices);
                        }
                    }
                    if (!devices.isEmpty()) {
                        pickFirstDevice(devices);
                    }
                }
                break;
            }

            // For example, groups A with 2 users and B with 1 give users [a1, a2, b1], titles [A,
            // B], counts [2, 1] and rowDeviceIds [idA, idA, idB].
            case 2210: {

                List<ShareDate> users = new ArrayList<>();
                List<String> titlelists = new ArrayList<>();
                List countlists = new ArrayList();
                JSONArray jsonArray = JSON.parseArray(responseBody);
                // Replaced on every reply so its positions match the new rows; an empty reply
                // leaves it empty.
                rowDeviceIds = new ArrayList<>();
                if (jsonArray.size() == 0) {
                    // 空数据时显示的View添加到ListView中
                    if (share_smartFragmentListView.getHeaderViewsCount() == 0) {
                        share_smartFragmentListView.addHeaderView(mDeviceEmptyView, null, false);
                    }
                } else {
                    share_smartFragmentListView.removeHeaderView(mDeviceEmptyView);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String title = jo.getString("device_title");
                        titlelists.add(title);
                        List<ShareDate> deviceUsers = JSON.parseArray(jo.getJSONArray("user_list").toJSONString(),
                                ShareDate.class);
                        // Counts go into a raw list as boxed Integers, one per group, in the same
                        // order as the titles.
                        countlists.add(deviceUsers.size());
                        // Adds one copy of the group's device id per user, keeping rowDeviceIds
                        // and the flattened user list the same length.
                        rowDeviceIds.addAll(Collections.nCopies(deviceUsers.size(), jo.getString("device_id")));
                        users.addAll(deviceUsers);
                    }
                    //获取第一个设备信息
                    refreshDeviceListView(users);
                    refreshTitles(titlelists);
                    refreshCounts(countlists);
                }
                break;
            }

            case 2209: {

                showToast("Succeeded in delete shared device");
                // Opens ShareActivity, whose onResume reloads the device and share lists.
                ShareActivity_.intent(this).start();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Needs a non-empty list; the 2201 handler checks this before calling.
     */
    void pickFirstDevice(List<ChicoDevice> devices) {
        ChicoDevice device = devices.get(0);

        deviceId = device.getId();

    }


    /**
     * The adapter gets the full user list, while userid comes from the first entry only, if any.
     */
    void refreshDeviceListView(List<ShareDate> users) {
        mDeviceListAdapter.setDevice(users);
        mDeviceListAdapter.notifyDataSetChanged();
        if (!users.isEmpty()) {
            userid = users.get(0).getuser_id(this);
        }

    }

    void refreshTitles(List<String> titlelist) {
        mDeviceListAdapter.setGroupTitles(titlelist);
        mDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * The counts list holds Integers, one per group, in title order.
     */
    void refreshCounts( List countlist) {
        mDeviceListAdapter.setGroupCounts(countlist);
        mDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back always opens ShareActivity instead of popping this screen.
        ShareActivity_.intent(this).start();
    }


    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        // Every failed request, whatever its api, shows the server's error text.
        showToast(JsonUtil.parseErrorMsg(responseBody));
        switch (api) {

            default:
                break;
        }
    }

    @Override
    public void OnControlSuccess(int optionCode, int protocol, String response) {
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        showToast(R.string.device_config_fail);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // Removal is sent only after the user confirms, for the long-pressed row's device and user.
        deviceId = rowDeviceIds.get(position);
        userid = mDeviceListAdapter.getItem((long) position).getuser_id(this);
        try {
            DialogUtils.getConfirmDialog(this, getString(R.string.device_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    System.out.print(userid+"wa"+ deviceId +"uw");
                    // The result comes back through OnFetchDataSuccess as api 2209.
                    mDeviceAgent.removeDeviceShare(deviceId, userid);
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }
}
