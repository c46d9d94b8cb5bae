package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvefen.Microwell.R;

/**
 * SSIDs for the network spinner. Entries may be null; they show as empty rows.
 */
public class SSIDArrayAdapter extends ArrayAdapter<String> {

    private int mDropDownResource = R.layout.item_ssid_device;

    public SSIDArrayAdapter(Context context, String[] ssids) {
        super(context, R.layout.item_ssid_device, R.id.item_ssid, ssids);
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        mDropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(R.layout.item_ssid_device, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(mDropDownResource, position, convertView, parent);
    }

    /**
     * The text goes into item_ssid, or into the row itself when the row is a TextView (such as
     * android.R.layout.simple_spinner_dropdown_item).
     */
    private View getRow(int resource, int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView text = (TextView) (view instanceof TextView ? view : view.findViewById(R.id.item_ssid));
        String ssid = getItem(position);
        text.setText(ssid == null ? "" : ssid);
        return view;
    }
}
