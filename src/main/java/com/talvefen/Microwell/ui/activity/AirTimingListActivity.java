/*
 * Lists an air device's timers and sends every change to the device. The list comes from
 * mHardwareAirStatus and is passed to AirTimingListAdapter. Toggles and deletes arrive through the
 * adapter's TimingCallback; each one changes the list, refreshes the adapter and resends the full
 * six-slot schedule as command 68. New timers are created in AirTimingAddActivity, which sends the
 * schedule itself and returns the accepted item here. The add button hides at six timers and shows
 * again below six. For experience devices nothing is set up.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.HardwareAirStatus;
import com.talvefen.Microwell.bean.TimingItem;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.adapter.AirTimingListAdapter;
import com.talvefen.sdk.util.DialogUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_timing_list)
public class AirTimingListActivity extends BaseActivity implements AirTimingListAdapter.TimingCallback {

    @ViewById
    ListView airTimingListView;
    @ViewById
    Button airTimingAddButton;

    @Extra
    ChicoDevice chicoDevice;

    @Extra
    HardwareAirStatus mHardwareAirStatus;

    /**
     * Timers shown on screen; this, the adapter and the controller stay null for experience
     * devices because initViews skips their setup.
     */
    ArrayList<TimingItem> mTimingList;

    AirTimingListAdapter mAirTimingListAdapter;

    ChicoController mChicoController;

    @AfterViews
    void initViews() {
        setBackTitle2(R.string.chico_config_timer);
        if (!chicoDevice.mIsExperience){
            mTimingList = mHardwareAirStatus.getTimingList();

            mAirTimingListAdapter = new AirTimingListAdapter(this, mTimingList);
            mAirTimingListAdapter.setCallback(this);
            airTimingListView.setAdapter(mAirTimingListAdapter);

            // Six is the schedule's capacity, so the add button is hidden once it is full.
            if (mTimingList.size() == 6) {
                airTimingAddButton.setVisibility(View.GONE);
            }
            mChicoController = ChicoController.getController(this);
        }
    }

    @Click(R.id.airTimingAddButton)
    void addTiming(View v) {
        // The current list goes with the request so the add screen can send a full schedule that
        // includes the new entry.
        AirTimingAddActivity_.intent(this).chicoDevice(chicoDevice).mTimingList(mTimingList).startForResult(0x01);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any OK result is read as a new timer under the key
        // "item".
        if (resultCode == RESULT_OK) {
            mTimingList.add((TimingItem) data.getExtras().getSerializable("item"));
            mAirTimingListAdapter.notifyDataSetChanged();

            if (mTimingList.size() == 6) {
                airTimingAddButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Uses the same six-slot format as AirTimingAddActivity, but reads items through the adapter.
     * For example, one item X gives "X,,,,,,".
     */
    public String generateTiming() {

        StringBuffer timing = new StringBuffer();

        for (int postion = 0; postion < 6; postion++) {
            if (postion < mAirTimingListAdapter.getCount()) {
                TimingItem item = mAirTimingListAdapter.getTimingItem(postion);
                timing.append(item.toString());
                timing.append(",");
            } else {
                timing.append(",");
            }
        }
        return timing.toString();
    }

    void sendCommand(){
        mChicoController.sendCommand(68, chicoDevice.getId(), generateTiming());
    }


    @Override
    public void OnSwitchChanged(int position, boolean checked) {
        // The state changes locally first, then the whole schedule is resent, because command 68
        // carries all six slots at once.
        mTimingList.get(position).setTimingSwitch(checked);
        mAirTimingListAdapter.notifyDataSetChanged();
        sendCommand();
    }

    @Override
    public void OnLongClickListener(final int position) {

        // A delete happens only after the user confirms; position is final so the dialog listener
        // can use it.
        DialogUtils.getConfirmDialog(this, getString(R.string.device_control_timing_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTimingList.remove(position);
                // Dropping below six timers frees a slot, so the add button comes back.
                if (mTimingList.size() < 6) {
                    airTimingAddButton.setVisibility(View.VISIBLE);
                }
                mAirTimingListAdapter.notifyDataSetChanged();
                sendCommand();
            }
        }).show();
    }
}
