/*
 * Shows a sorted list of devices with a header at the start of each run of equal type and a title
 * that carries the online state. For known types it also shows a reading, a warning icon and a
 * mode icon, all parsed from the device's S00 status string. setDevice and addDevice change the
 * caller's list in place and sort it by the devices' natural order, then
 * setVisibilityForDeviceType stamps each device's index and header flag; removeDevice reruns that
 * pass. getView reads those flags and parses S00 again on every bind, with all parsing inside one
 * try block.
 */
package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.HardwareAirStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.ui.widget.CommonItemHeader;
import com.talvefen.Microwell.util.ChicoUtil;
import com.talvefen.sdk.api.v2.bean.Device;
import com.talvefen.sdk.util.LogUtil;

import java.util.Collections;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The same list object the caller passed in, so every change made here is visible to the
     * caller.
     */
    List<ChicoDevice> mDeviceList;

    public DeviceListAdapter(Context context, List<ChicoDevice> sList) {
        this.mContext = context;
        this.mDeviceList = sList;
    }

    public void setDevice(List<ChicoDevice> sList) {
        mDeviceList.clear();
        addDevice(sList);
    }

    public void addDevice(List<ChicoDevice> sList) {
        mDeviceList.addAll(sList);
        // Sorting has to come before the header pass, because that pass compares only neighbours
        // and would otherwise work on the unsorted order.
        Collections.sort(mDeviceList);
        setVisibilityForDeviceType();
    }

    /**
     * Header flags and mPositionForListView are recomputed after removal, so they describe the
     * order that remains.
     */
    public void removeDevice(long position) {
        if (position >= 0 && position < getCount()) {
            mDeviceList.remove((int) position);
            setVisibilityForDeviceType();
        }
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItem((long) position);
    }

    /**
     * Overload taking a long; indices out of range, including negative ones, give null.
     */
    public ChicoDevice getItem(long position) {
        if (position >= 0 && position < getCount()) {
            return mDeviceList.get(((int) position));
        }
        return null;
    }

    /**
     * Scans in list order and returns the first device whose id equals deviceId, or null if none
     * does.
     */
    public ChicoDevice getDevice(String deviceId) {
        for (ChicoDevice device : mDeviceList) {
            if (device.getId().equals(deviceId))
                return device;
        }
        return null;
    }

    /**
     * Only the upper bound is checked; a negative position reaches getItem and returns null.
     */
    public Device getData(int position) {
        if (position >= getCount()) {
            return null;
        }
        return (Device) getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end skip binding and return convertView as given.
        if (position < getCount()) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_deivcelist, null);
                holder = new Holder();

                holder.itemDeviceTitle = ((TextView) convertView.findViewById(R.id.itemDeviceTitle));
                holder.itemDeviceContent = ((TextView) convertView.findViewById(R.id.itemDeviceContent));
                holder.itemDeviceIcon = ((ImageView) convertView.findViewById(R.id.itemDeviceIcon));
                holder.itemDeviceMode = ((ImageView) convertView.findViewById(R.id.deviceMode));
                holder.itemDeviceWaring = ((ImageView) convertView.findViewById(R.id.itemDeviceWaring));
                holder.itemDeviceHeader = ((CommonItemHeader) convertView.findViewById(R.id.itemDeviceHeader));
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            // Any parse failure in one row, such as a short S00 or a non-numeric work mode, is
            // caught below. The view is still returned, and the reading, warning and mode icon,
            // cleared before parsing, stay empty rather than keep what the recycled view showed.
            try {
                ChicoDevice device = mDeviceList.get(position);
                if (device.mIsNeedShowHeader) {

                    holder.itemDeviceHeader.setTitle(device.getDisPlayType());
                    holder.itemDeviceHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.itemDeviceHeader.setVisibility(View.GONE);
                }

                LogUtil.d("DEVICE------device.getType()----->" + device.getType());
                LogUtil.d("DEVICE------S00----->" + device.getS00());

                // The title and the online or offline word are joined by one space.
                holder.itemDeviceTitle.setText(device.getTitle(mContext) + " "
                        + (device.isOnline() ? mContext.getString(R.string.app_online)
                        : mContext.getString(R.string.app_offline)));

                // These are cleared before any type branch runs. A type matched by no branch then
                // shows only its title and the mode icon.
                holder.itemDeviceContent.setText("");
                holder.itemDeviceWaring.setVisibility(View.GONE);
                holder.itemDeviceMode.setVisibility(View.GONE);
                // Mode used for the icon when no branch sets it, as in the Chushi, newFresh and
                // HEAT branches, which never assign workId.
                int workId = 1;
                // The air and tst checks are separate ifs; if both matched, the tst block would
                // overwrite the reading, the warning and the mode.
                if (ChicoUtil.isAirDeviceType(device.getType())) {
                    HardwareAirStatus status = HardwareAirStatus.getStatus(device.getS00());
                    workId = Integer.valueOf(status.work_mode);
                    // Leading zeros are stripped but the last digit stays, so "025" shows "25℃"
                    // and "000" shows "0℃".
                    holder.itemDeviceContent.setText(status.temperature
                            .replaceAll("^0+(?=\\d)", "") + "℃");
                    holder.itemDeviceWaring.setVisibility(status.hasAlarm() ? View.VISIBLE : View.GONE);
                }
                if (ChicoUtil.isTstDeviceType(device.getType())) {
                    HardwareTstStatus status = HardwareTstStatus.getStatus(device.getS00());
                    workId = Integer.valueOf(status.work_mode);
                    holder.itemDeviceContent.setText(status.temperature
                            .replaceAll("^0+(?=\\d)", "") + "℃");
                    holder.itemDeviceWaring.setVisibility(status.hasAlarm() ? View.VISIBLE : View.GONE);
                }
                // S00 is a comma-separated list; the last field is the alarm flag
                if (device.getType().equals(ChicoUtil.DEVICE_TYPE_Chushi)) {
                    String count_error = "";
                    String s00 =device.getS00();
                    String arr[] = s00.split(",");
                    int length =arr.length;

                    // The eighth field is shown as it is, with no zero stripping. For a nine-field
                    // S00 the reading comes from index 7 and the alarm from index 8. Fewer than
                    // eight fields throw, and the row stays cleared.
                    count_error =  arr[7];
                    holder.itemDeviceContent.setText(count_error + "℃");
                    count_error =  arr[length-1];
                    if(count_error.equals("1")) {
                        holder.itemDeviceWaring.setVisibility(View.VISIBLE);
                    }else{
                        holder.itemDeviceWaring.setVisibility(View.GONE);
                    }
                }
                if (device.getType().equals(ChicoUtil.DEVICE_TYPE_newFresh)) {
                    String count_error = "";
                    String s00 =device.getS00();
                    String arr[] = s00.split(",");
                    int length =arr.length;
                    // Same pattern with the sixth field as the reading; fewer than six fields
                    // throw into the catch.
                    count_error =  arr[5];
                    holder.itemDeviceContent.setText(count_error + "℃");
                    count_error =  arr[length-1];
                    if(count_error.equals("1")) {
                        holder.itemDeviceWaring.setVisibility(View.VISIBLE);
                    }else{
                        holder.itemDeviceWaring.setVisibility(View.GONE);
                    }
                }
                if (device.getType().equals(ChicoUtil.DEVICE_TYPE_nuanfen)) {
                    String s00 =device.getS00();
                    String arr[] = s00.split(",");
                    int length =arr.length;
                }
                if (device.getType().equals(ChicoUtil.DEVICE_TYPE_HEAT)) {
                    String count_error = "";
                    String s00 =device.getS00();
                    String arr[] = s00.split(",");
                    int length =arr.length;
                    // This branch uses fixed positions, not the last field: the reading is index 3
                    // and the alarm is index 11, so S00 needs at least twelve fields. parseInt
                    // drops leading zeros, so "007" shows "7℃"; a non-numeric field throws.
                    count_error =  arr[3];
                    holder.itemDeviceContent.setText(Integer.parseInt(count_error) + "℃");
                    count_error =  arr[11];
                    if(count_error.equals("1")) {
                        holder.itemDeviceWaring.setVisibility(View.VISIBLE);
                    }else{
                        holder.itemDeviceWaring.setVisibility(View.GONE);
                    }
                }

                LogUtil.d("DEVICE------workId----->" + workId);
                // Reached only when nothing above threw, so a failed parse leaves the mode icon
                // hidden.
                holder.itemDeviceMode.setImageResource(ChicoUtil.getDrawableByMode(device.getType(), workId));
                holder.itemDeviceMode.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    class Holder {
        TextView itemDeviceTitle, itemDeviceContent;
        CommonItemHeader itemDeviceHeader;
        ImageView itemDeviceIcon, itemDeviceWaring, itemDeviceMode;
    }

    /**
     * Sets a header at index 0 and wherever getType differs from the previous device, and records
     * each device's index in mPositionForListView. Types A, A, B give headers at 0 and 2.
     */
    private void setVisibilityForDeviceType() {
        int size = mDeviceList.size();
        for (int i = 0; i < size; i++) {
            mDeviceList.get(i).mPositionForListView = i;
            if (i == 0) {
                mDeviceList.get(i).mIsNeedShowHeader = true;
            } else if (mDeviceList.get(i).getType().equals(mDeviceList.get(i - 1).getType())) {
                mDeviceList.get(i).mIsNeedShowHeader = false;
            } else {
                mDeviceList.get(i).mIsNeedShowHeader = true;
            }
        }
    }

}
