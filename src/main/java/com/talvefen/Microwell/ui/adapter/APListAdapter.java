/*
 * Feeds a list of Wi-Fi scan results to a ListView, one item_wifiaplist row each, showing the
 * result's SSID. Rows are recycled: a Holder kept in the row's tag saves the findViewById lookup
 * when a row is reused.
 */
package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import java.util.List;

/**
 * One row per scanned access point, showing its SSID. The caller's list is held by reference: the
 * caller refills it and calls notifyDataSetChanged.
 */
public class APListAdapter extends BaseAdapter {

    Context mContext;

    List<ScanResult> mAPList;

    public APListAdapter(Context context, List<ScanResult> list) {
        this.mContext = context;
        this.mAPList = list;
    }

    @Override
    public int getCount() {
        return mAPList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAPList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an access point when the list is
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // The parent is passed so its layout params apply, but with attach false because the
            // ListView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wifiaplist, parent, false);
            holder = new Holder();
            holder.ssid = (TextView) convertView.findViewById(R.id.ap_ssid);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A hidden network has an empty SSID and shows as a blank row.
        holder.ssid.setText(mAPList.get(position).SSID);
        return convertView;
    }

    class Holder {
        TextView ssid;
    }
}
