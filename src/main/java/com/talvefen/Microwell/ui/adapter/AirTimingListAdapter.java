/*
 * Feeds a ListView with timing entries, one row per entry, and reports long presses and switch
 * taps to one registered callback. The adapter keeps the caller's list by reference and edits it
 * in place. setDevice clears it and addDevice appends to it, and both then rerun
 * setVisibilityForDeviceType, which stamps each entry with its index and a header flag that
 * getView reads. Each row is inflated once and reused through a Holder, and the row's listeners
 * read the Holder's position field when they fire.
 */
package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.TimingItem;
import com.talvefen.Microwell.ui.widget.CommonItemHeader;

import java.util.List;

public class AirTimingListAdapter extends BaseAdapter {

    Context mContext;
    List<TimingItem> mTimingList;
    /**
     * Null until setCallback is called; both row listeners check for null, so taps before then are
     * dropped.
     */
    TimingCallback mTimingCallback;

    /**
     * Both methods receive the list position of the item the row was last bound to.
     */
    public interface TimingCallback {
        public void OnLongClickListener(int position);

        public void OnSwitchChanged(int position, boolean isChecked);
    }

    /**
     * Stores the list itself, not a copy, and computes header flags in the list's existing order;
     * neither this constructor nor addDevice sorts.
     */
    public AirTimingListAdapter(Context context, List<TimingItem> sList) {
        this.mContext = context;
        this.mTimingList = sList;
        setVisibilityForDeviceType();
    }

    public void setDevice(List<TimingItem> sList) {
        mTimingList.clear();
        addDevice(sList);
    }

    public void addDevice(List<TimingItem> sList) {
        mTimingList.addAll(sList);
        setVisibilityForDeviceType();
    }

    public void setCallback(TimingCallback timingCallback) {
        this.mTimingCallback = timingCallback;
    }

    @Override
    public int getCount() {
        return mTimingList.size();
    }

    @Override
    public Object getItem(int position) {
        return getTimingItem(position);
    }

    /**
     * Takes a long, and any index outside 0 to count minus one, including a negative one, returns
     * null instead of throwing.
     */
    public TimingItem getTimingItem(long position) {
        if (position >= 0 && position < getCount()) {
            return mTimingList.get(((int) position));
        }
        return null;
    }

    /**
     * Only the upper bound is checked here; a negative position still yields null through
     * getTimingItem.
     */
    public TimingItem getData(int position) {
        if (position >= getCount()) {
            return null;
        }
        return (TimingItem) getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions at or past the end skip binding and return convertView as it was given.
        if (position < getCount()) {
            final Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_air_timinglist, null);
                holder = new Holder();

                holder.itemTimingType = ((TextView) convertView.findViewById(R.id.itemTimingType));
                holder.itemTimingTimeTem = ((TextView) convertView.findViewById(R.id.itemTimingTimeTem));
                holder.itemTimingSwitch = ((Switch) convertView.findViewById(R.id.itemTimingSwitch));
                holder.itemTimingHeader = ((CommonItemHeader) convertView.findViewById(R.id.itemTimingHeader));
                holder.airTimingLayout = ((LinearLayout) convertView.findViewById(R.id.airTimingLayout));
                // Listeners are attached once per inflated row and read holder.position when
                // fired, so a recycled row reports the item it currently shows, not the one it was
                // built for.
                holder.airTimingLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (mTimingCallback != null) {
                            mTimingCallback.OnLongClickListener(holder.position);
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                // A click listener, not a checked-change listener, so the setChecked call during
                // binding does not fire OnSwitchChanged. Only a user tap does, and it passes the
                // state after the toggle.
                holder.itemTimingSwitch.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (mTimingCallback != null) {
                            mTimingCallback.OnSwitchChanged(holder.position, ((Switch) v).isChecked());
                        }

                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Each bound field is set on both branches so a recycled row never keeps the previous
            // item's header, text, switch state or position.
            holder.position = position;
            TimingItem timingItem = mTimingList.get(position);
            if (timingItem.mIsNeedShowHeader) {
                // Every header gets the same air-conditioner string as its title, whatever the
                // entry's device type.
                holder.itemTimingHeader.setTitle(mContext.getString(R.string.device_air_conditioner));
                holder.itemTimingHeader.setVisibility(View.VISIBLE);
            } else {
                holder.itemTimingHeader.setVisibility(View.GONE);
            }

            holder.itemTimingType.setText(mContext.getString(timingItem.getTimingTypeDisplay()));
            // The time and the formatted temperature string are joined by one space.
            holder.itemTimingTimeTem.setText(timingItem.getTimingTime() + " "
                    + mContext.getString(R.string.device_control_timing_tem, timingItem.getTimingTem()));

            holder.itemTimingSwitch.setChecked(timingItem.getTimingSwitch());

        }
        return convertView;
    }

    class Holder {
        LinearLayout airTimingLayout;
        TextView itemTimingType, itemTimingTimeTem;
        Switch itemTimingSwitch;
        CommonItemHeader itemTimingHeader;
        int position;
    }

    /**
     * Sets a header wherever the device type differs from the previous entry, and stores each
     * entry's index in mPositionForListView. Because the list is not sorted, types A, A, B, A give
     * headers at 0, 2 and 3.
     */
    private void setVisibilityForDeviceType() {
        int size = mTimingList.size();
        for (int i = 0; i < size; i++) {
            mTimingList.get(i).mPositionForListView = i;
            if (i == 0) {
                mTimingList.get(i).mIsNeedShowHeader = true;
            } else if (mTimingList.get(i).getDeviceType().equals(mTimingList.get(i - 1).getDeviceType())) {
                mTimingList.get(i).mIsNeedShowHeader = false;
            } else {
                mTimingList.get(i).mIsNeedShowHeader = true;
            }
        }
    }

}
