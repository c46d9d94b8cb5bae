/*
 * Shares one of the user's supported devices with an e-mail address. Each onResume requests the
 * device list (2201) and all shares. The 2201 reply fills the adapter and sets the first listed
 * device as the share target, and tapping a row changes that target. The add button sends
 * shareDevice when a target exists and the address passes the e-mail check. A 2207 success clears
 * the field, and the right-hand button opens ShareListActivity.
 */
package com.talvefen.Microwell.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.adapter.MyDeviceListAdapter;
import com.talvefen.Microwell.util.ChicoUtil;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.Microwell.util.TextUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_layout)
public class ShareActivity extends BaseActivity implements FetchDataCallback, ChicoController.ControllerCallback, AdapterView.OnItemClickListener {
    @ViewById
    TextView right;


    @ViewById
    TextView share_empey;
    @ViewById
    EditText share_address;
    DeviceAgent mDeviceAgent;
    MyDeviceListAdapter mDeviceListAdapter;
    /**
     * Share target. It stays null until a 2201 reply arrives, then holds the id of the first
     * device listed, or of the device whose row was tapped last.
     */
    private String deviceId;
    @ViewById
    ListView share_smartFragmentListView;
    /**
     * Inflated once and attached as a non-selectable list header whenever no supported device is
     * available.
     */
    View mDeviceEmptyView;

    @AfterViews
    void initData() {
        setBackTitle("Sharing device");
        List<ChicoDevice> devices = new ArrayList<>();
        mDeviceListAdapter = new MyDeviceListAdapter(this, devices);
        share_smartFragmentListView.setAdapter(mDeviceListAdapter);
        mDeviceListAdapter.notifyDataSetChanged();
        mDeviceAgent = new DeviceAgent(this);
        mDeviceAgent.registerAPIListener(this);

        // A row tap only changes the share target; it does not start a share.
        share_smartFragmentListView.setOnItemClickListener(this);

        right.setText("Device");

        if (mDeviceEmptyView == null) {
            mDeviceEmptyView = LayoutInflater.from(this).inflate(R.layout.view_share_empty, null);
        }
        // Keeps the soft keyboard hidden on entry even though the screen holds the address field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//如果有EditText控件还需要此行代码
    }

    /**
     * Both requests run on every resume, so the list is reloaded after returning from
     * ShareListActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDeviceAgent.getDeviceList();
        mDeviceAgent.getDeviceShareAll();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is cast to long to pick the adapter's getItem(long) overload.
        deviceId = mDeviceListAdapter.getItem((long) position).getId();

    }

    @Click({R.id.right,  R.id.share_adddevice})
    void intEnvent(View v) {
        switch (v.getId()) {
            case R.id.right:
            {

                // Opens the list of existing shares.
                ShareListActivity_.intent(this).start();


            }

            break;



            case R.id.share_adddevice: {
                System.out.print(deviceId+"hahhh");
                // A share request is sent only when a device is listed and the text passes the
                // e-mail check; otherwise nothing happens and no message appears.
                if (deviceId != null && TextUtil.isEmail(share_address.getText().toString().trim())) {
                    // The address is passed twice with a fixed "+86" country code. The check above
                    // trims the text, but the text sent here is untrimmed.
                    mDeviceAgent.shareDevice(deviceId, share_address.getText().toString(), share_address.getText().toString(), "+86");


                }
                break;
            }
            default:
                break;
        }
    }




    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {

        switch (api) {

            // Devices arrive grouped by type, and only supported types are kept. An empty array,
            // or one without a supported device, shows the empty view instead of the list.
            case 2201: {
                List<ChicoDevice> devices = new ArrayList<>();
                JSONArray jsonArray = JSON.parseArray(responseBody);
                // The header-count check keeps repeated empty replies from adding the empty view
                // more than once.
                if (jsonArray.size() == 0) {
                    // 空数据时显示的View添加到ListView中
                    if (share_smartFragmentListView.getHeaderViewsCount() == 0) {
                        share_smartFragmentListView.addHeaderView(mDeviceEmptyView, null, false);
                    }
                } else {
                    // Removing a header that is not attached has no effect, so this runs on every
                    // non-empty reply.
                    share_smartFragmentListView.removeHeaderView(mDeviceEmptyView);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String type = jo.getString("type");
                        if (ChicoUtil.isSupportType(type)) {
                            // Each supported group's "devices" array is serialized again and
                            // parsed into ChicoDevice objects. For example, two supported groups
                            // of 2 and 3 devices give a list of 5.
                            List<ChicoDevice> typeDevices = JSON.parseArray(jo.getJSONArray("devices").toJSONString(), ChicoDevice.class);
                            devices.addAll(typeDevices);
                        }
                    }
                    //获取第一个设备信息
                    if (devices.isEmpty()) {
                        share_smartFragmentListView.addHeaderView(mDeviceEmptyView, null, false);
                    } else {
                        refreshDeviceListView(devices);
                    }
                }
                break;
            }

            // After a successful share the address field is cleared so the same address is not
            // resent by accident.
            case 2207:{
                share_address.setText("");
                showToast("Succeeded in sharing");
            }
            break;


            case 2210: {

                JSON.parseArray(responseBody);

            }
            break;


            default:
                break;
        }
    }

    /**
     * Requires a non-empty list: get(0) throws otherwise. The first device listed (the adapter
     * sorts them) becomes the share target.
     */
    void refreshDeviceListView(List<ChicoDevice> devices) {
        ChicoDevice device = devices.get(0);
        device.getMstype();
        mDeviceListAdapter.setDevice(devices);
        mDeviceListAdapter.notifyDataSetChanged();

        deviceId = mDeviceListAdapter.getItem(0L).getId();

    }

    /**
     * Back always opens the main tab instead of popping this screen.
     */
    @Override
    public void onBackPressed() {
        MainTabActivity_.intent(this).start();
    }


    /**
     * Every failed request, whatever its api, shows the server's error text.
     */
    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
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
        // Control failures only produce a generic toast.
        showToast(R.string.device_config_fail);
    }
}
