/*
 * Supplies an AdapterView with one row per ShareDate entry, each showing the entry's user
 * nickname, and shows a group header above the first row of each group. Three lists drive it: the
 * entries, the group titles, and the row count per group, with titles and counts in the same
 * order. The set methods clear a list and then append to it. getView walks the counts to decide
 * whether a row starts a group.
 */
package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ShareDate;
import com.talvefen.Microwell.ui.widget.CommonItemHeader;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

    Context mContext;

    List<ShareDate> mDeviceList;

    List<String> share_deviceList;
    /**
     * Holds each group's row count in title order. Each element is read through toString and
     * Integer.parseInt, so it must print as a whole number or getView throws
     * NumberFormatException.
     */
    List num;

    public ShareAdapter(Context context, List<ShareDate> list,List<String> titleList, List num) {
        this.mContext = context;
        this.mDeviceList = list;
        this.share_deviceList = titleList;
        this.num = num;
    }

    /**
     * The constructor keeps the caller's lists, not copies, so the set methods clear and refill
     * the very lists that were passed in.
     */
    public void setDevice(List<ShareDate> list) {
        mDeviceList.clear();
        addDevice(list);
    }

    public void setGroupTitles(List<String> list) {
        share_deviceList.clear();
        addGroupTitles(list);
    }

    public void setGroupCounts(List num) {
        this.num.clear();
        addGroupCounts(num);
    }

    public void addDevice(List<ShareDate> list) {
        mDeviceList.addAll(list);
    }

    public void addGroupTitles(List<String> list) {
        share_deviceList.addAll(list);
    }

    public void addGroupCounts(List num) {
        this.num.addAll(num);
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int index) {
        return getItem((long) index);
    }

    public ShareDate getItem(long index) {
        ShareDate tuple = null;
        // An out-of-range index, either negative or at least getCount(), gives null instead of
        // throwing.
        if (index >= 0 && index < getCount()) {
            tuple = mDeviceList.get((int) index);
        }
        return tuple;
    }

    public ShareDate getData(int position) {
        return position >= getCount() ? null : (ShareDate) getItem(position);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (position < getCount()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_havesharelist, null);
                holder = new Holder();
                holder.itemDeviceTitle = (TextView) convertView.findViewById(R.id.itemDeviceTitle);
                holder.itemDeviceHeader = (CommonItemHeader) convertView.findViewById(R.id.itemDeviceHeader);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // num holds the item count of each group; a header is shown at the first item of a group
            int index = 0;
            // The header is hidden first because a recycled row may still show the header of the
            // row it last held.
            holder.itemDeviceHeader.setVisibility(View.GONE);
            // Example with num [2, 3]: groups start at positions 0 and 2. For position 2, the loop
            // misses at i 0 (index becomes 2) and matches at i 1, showing title 1. Position 3
            // finds no group start, so its header stays hidden.
            for (int i = 0; i < num.size(); i++) {
                if (position == index) {
                    holder.itemDeviceHeader.setTitle(share_deviceList.get(i));
                    holder.itemDeviceHeader.setVisibility(View.VISIBLE);
                    break;
                }
                index = index + Integer.parseInt(num.get(i).toString());
            }

            ShareDate device = mDeviceList.get(position);

            holder.itemDeviceTitle.setText(device.getuser_nickname(mContext));
        }
        // For a position at or past getCount(), nothing is inflated and convertView comes back as
        // given, which may be null.
        return convertView;
    }

    class Holder {
        TextView itemDeviceTitle;
        CommonItemHeader itemDeviceHeader;
    }
}
