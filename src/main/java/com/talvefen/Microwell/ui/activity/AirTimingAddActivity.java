/*
 * Adds one timer entry to an air device's schedule. The user picks a 24-hour time, a timing type
 * and a temperature. addTiming appends the new item to mTimingList, serializes the whole list with
 * generateTiming and sends it as command 68 through the ChicoController. The controller's callback
 * returns the new item to the caller on success and removes it from the list again on failure. The
 * listener is registered in initViews and removed in onDestroy.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.TimingItem;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar;
import com.talvefen.sdk.util.LogUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_timing_add)
public class AirTimingAddActivity extends BaseActivity implements ChicoController.ControllerCallback {

    @ViewById
    TimePicker airTimingAddTimePicker;
    @ViewById
    NumberPicker airTimingAddNumberPicker;
    @ViewById
    ChicoSeekBar airTimingAddTemSeekbar;

    /**
     * Labels shown by the number picker; the stored timing type is the picker value, which is
     * 1-based.
     */
    @StringArrayRes(R.array.air_timing_type)
    String[] mTimingTypes;

    /**
     * Existing timers from the list screen; the new item is appended at the end.
     */
    @Extra
    ArrayList<TimingItem> mTimingList;

    @Extra
    ChicoDevice chicoDevice;

    ChicoController mChicoController;

    @AfterViews
    void initViews() {
        setBackTitle2(R.string.chico_config_timer_title);

        airTimingAddTimePicker.setIs24HourView(true);

        airTimingAddNumberPicker.setDisplayedValues(mTimingTypes);
        // With the range 1 to length, picker value N shows mTimingTypes[N-1], so type "1" means
        // the first label.
        airTimingAddNumberPicker.setMinValue(1);
        airTimingAddNumberPicker.setMaxValue(mTimingTypes.length);

        airTimingAddTemSeekbar.setSeekBarText(getString(R.string.chico_air_tem_low), getString(R.string.chico_air_tem_top), "℃");
        airTimingAddTemSeekbar.setTemperatureMaxOffset();

        mChicoController = ChicoController.getController(this);
        mChicoController.registerAPIListener(this);
    }


    @Click(R.id.airTimingAddOKButton)
    void addTiming() {
        // For experience devices the OK button does nothing, and no command is sent.
        if (!chicoDevice.mIsExperience){

            TimingItem item = new TimingItem();
            item.setTimingSwitch(true);
            item.setTimingTem(String.valueOf(airTimingAddTemSeekbar.getProgress()));
            item.setTimingType(String.valueOf(airTimingAddNumberPicker.getValue()));
            // Each part is zero-padded to two digits, so 7:05 becomes "07:05".
            item.setTimingTime(String.format("%02d", airTimingAddTimePicker.getCurrentHour()) + ":" + String.format("%02d", airTimingAddTimePicker.getCurrentMinute()));

            mTimingList.add(item);

            generateTiming();
            sendCommand();
        }
    }


    /**
     * Always writes six slots, each followed by a comma, with empty slots left blank. For example,
     * items A and B give "A,B,,,,,". Items past the sixth are not included.
     */
    public String generateTiming() {

        StringBuffer timing = new StringBuffer();

        for (int postion = 0; postion < 6; postion++) {
            if (postion < mTimingList.size()) {
                TimingItem item = mTimingList.get(postion);
                timing.append(item.toString());
                timing.append(",");
            } else {
                timing.append(",");
            }
        }
        return timing.toString();
    }


    void sendCommand() {
        // 68 is the option code that OnControlSuccess checks before returning the result.
        mChicoController.sendCommand(68, chicoDevice.getId(), generateTiming());
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops the controller from calling back into this screen once it is
        // destroyed.
        mChicoController.unRegisterAPIListener(this);
        super.onDestroy();
    }

    @Override
    public void OnControlSuccess(int optionCode, int protocol, String response) {
        LogUtil.d("======================");
        if (optionCode == 68) {
            // The item just added is the last one in the list, and it goes back to the list screen
            // under the key "item".
            TimingItem item = mTimingList.get(mTimingList.size() - 1);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void OnControlFailed(int optionCode, int protocol, String error) {
        // Removing the last appended item undoes the add, so a retry appends a fresh item instead
        // of a duplicate.
        int len = mTimingList.size();
        mTimingList.remove(len - 1);
    }
}
