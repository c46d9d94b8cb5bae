/*
 * Lists devices sorted and grouped by type, for a row layout with a check box, showing each
 * device's title and a fixed label for air or tst types. setDevice and addDevice change the
 * caller's list in place and sort it, then stamp each device's index and header flag, which
 * getView reads. Status strings are parsed only to take a work mode, and that mode is only logged.
 */
package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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

public class MyDeviceListAdapter extends BaseAdapter {
    
    Context mContext;
    List<ChicoDevice> mDeviceList;
    
    public MyDeviceListAdapter(Context context, List<ChicoDevice> sList) {
	this.mContext = context;
	this.mDeviceList = sList;
    }
    
    public void setDevice(List<ChicoDevice> sList) {
	mDeviceList.clear();
	addDevice(sList);
    }
    
    public void addDevice(List<ChicoDevice> sList) {
	mDeviceList.addAll(sList);
	Collections.sort(mDeviceList);
	// Runs after the sort, since headers are decided by comparing neighbours.
	setVisibilityForDeviceType();
    }
    
    public void getSelect(){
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
     * Indices out of range, including negative ones, return null.
     */
    public ChicoDevice getItem(long position) {
	if (position >= 0 && position < getCount()) {
	    return mDeviceList.get(((int) position));
	}
	return null;
    }
    
    /**
     * Scans in list order and returns the first device with a matching id, or null.
     */
    public ChicoDevice getDevice(String deviceId) {
	for (ChicoDevice device : mDeviceList) {
	    if (device.getId().equals(deviceId))
		return device;
	}
	return null;
    }
    
    /**
     * Only the upper bound is checked; a negative position returns null through getItem.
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
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sharelist, null);
		holder = new Holder();
		
		// The check box is found under the itemDeviceIcon id of this layout; getView does not set
		// its state.
		holder.checkBox =  ((CheckBox) convertView.findViewById(R.id.itemDeviceIcon));
		holder.itemDeviceTitle = ((TextView) convertView.findViewById(R.id.itemDeviceTitle));
		holder.itemDeviceContent = ((TextView) convertView.findViewById(R.id.itemDeviceContent));
		holder.itemDeviceHeader = ((CommonItemHeader) convertView.findViewById(R.id.itemDeviceHeader));
		
		convertView.setTag(holder);
		
	    } else {
		holder = (Holder) convertView.getTag();
	    }
	    try {
		ChicoDevice device = mDeviceList.get(position);
		// Visibility is set on both branches so a recycled row does not keep another device's
		// header.
		if (device.mIsNeedShowHeader) {
		    
		    holder.itemDeviceHeader.setTitle(device.getDisPlayType());
		    holder.itemDeviceHeader.setVisibility(View.VISIBLE);
		} else {
		    holder.itemDeviceHeader.setVisibility(View.GONE);
		}
		
		LogUtil.d("DEVICE------device.getType()----->" + device.getType());
		LogUtil.d("DEVICE------S00----->" + device.getS00());

		holder.itemDeviceTitle.setText(device.getTitle(mContext));

		    int workId = 1;
		    // Types matched by neither helper, or a status that fails to parse, leave the content
		    // text empty rather than as the recycled view had it.
		    holder.itemDeviceContent.setText("");
		    if (ChicoUtil.isAirDeviceType(device.getType())) {
			// Parsing S00 here only yields workId. An unparsable status throws into the catch
			// after the content was cleared, so the row keeps its title and an empty label.
			HardwareAirStatus status = HardwareAirStatus.getStatus(device.getS00());
			workId = Integer.valueOf(status.work_mode);

			holder.itemDeviceContent.setText("空调控制器");
		    }
		    if (ChicoUtil.isTstDeviceType(device.getType())) {
			HardwareTstStatus status = HardwareTstStatus.getStatus(device.getS00());
			workId = Integer.valueOf(status.work_mode);
			holder.itemDeviceContent.setText("冷库冷柜控制器");
		    }
			LogUtil.d("DEVICE------workId----->" + workId);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return convertView;
    }
    
    class Holder {
	TextView itemDeviceTitle, itemDeviceContent;
	CommonItemHeader itemDeviceHeader;
	CheckBox checkBox;
    }
    
    /**
     * Sets a header at index 0 and at each change of getType from the previous device; each device
     * also gets its index in mPositionForListView.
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
