/*
 * A row of four radio buttons showing operating modes for either an air-conditioner or a
 * thermostat device type. setDeviceType picks the titles and icons for the type and labels the
 * buttons. It attaches click reporting only in radio mode, which is the air type. radioCheck
 * selects a mode by its 1-based position without reporting it. onClick reports a newly tapped mode
 * to the ChicoStatusChangeCallbak as a position from 1 to 4 through getRadioId. multiCheck sets
 * each button's enabled state from an array of flags.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.util.ChicoUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringArrayRes;

@EViewGroup(R.layout.view_device_status)
public class DeviceStatusView extends LinearLayout implements View.OnClickListener {

    /**
     * Indexed by button position, so each title array needs at least as many entries as the group
     * has buttons.
     */
    @StringArrayRes(R.array.device_control_thermostat_tabhost)
    String[] mThermostatTabhosts;

    @StringArrayRes(R.array.device_control_airconditioner_tabhost)
    String[] mAirTabhosts;

    @DrawableRes(R.drawable.device_config_air_zhire_selector)
    Drawable mAirZhireDrawable;

    @DrawableRes(R.drawable.device_config_tst_zhire_selector)
    Drawable mTstZhireDrawable;

    @DrawableRes(R.drawable.device_config_tst_fengji_selector)
    Drawable mTstFengjiDrawable;

    @DrawableRes(R.drawable.device_config_air_songfeng_selector)
    Drawable mAirSongfengDrawable;

    @DrawableRes(R.drawable.device_config_air_dianre_selector)
    Drawable mAirDianreDrawable;

    @DrawableRes(R.drawable.device_config_tst_zhileng_selector)
    Drawable mTstZhilengDrawable;

    @DrawableRes(R.drawable.device_config_tst_huashuang_selector)
    Drawable mTstHuashuangDrawable;

    @DrawableRes(R.drawable.device_config_air_zhileng_selector)
    Drawable mAirZhilengDrawable;

    @ViewById
    RadioGroup deviceStatusGroup;

    @ViewById
    RadioButton deviceStatus1;
    @ViewById
    RadioButton deviceStatus3;
    @ViewById
    RadioButton deviceStatus2;
    @ViewById
    RadioButton deviceStatus4;

    String mDeviceType;

    String[] mTitles;

    Drawable[] mIcons;

    /**
     * True for the air type, whose buttons are enabled and report taps. The value is left
     * unchanged if the type matches neither check.
     */
    boolean isRadioMode;

    ChicoStatusChangeCallbak mCallback;

    /**
     * View id of the last button that was tapped or selected by radioCheck, used by onClick to
     * skip repeat taps. It is 0 until the first one.
     */
    int mLastCheckId;

    public interface ChicoStatusChangeCallbak {
        public void onStatusChanged(int id);
    }

    public DeviceStatusView(Context context) {
        super(context);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeviceType(String type) {
        mDeviceType = type;

        if (ChicoUtil.isAirDeviceType(mDeviceType)) {
            mTitles = mAirTabhosts;
            mIcons = new Drawable[] {mAirZhilengDrawable, mAirZhireDrawable, mAirSongfengDrawable,
                mAirDianreDrawable};
            isRadioMode = true;
        }

        // This is a separate check, so if a type matched both, the thermostat settings applied
        // second would win.
        if (ChicoUtil.isTstDeviceType(mDeviceType)) {
            mTitles = mThermostatTabhosts;
            mIcons = new Drawable[] {mTstZhilengDrawable, mTstZhireDrawable, mTstHuashuangDrawable,
                mTstFengjiDrawable};
            isRadioMode = false;
        }

        // Child i gets icon i, title i and tag i + 1. For example, the third child gets the third
        // icon and title and tag 3.
        for (int i = 0; i < deviceStatusGroup.getChildCount(); i++) {
            final RadioButton radioButton = (RadioButton) deviceStatusGroup.getChildAt(i);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, mIcons[i], null, null);
            radioButton.setText(mTitles[i]);
            radioButton.setTag(i + 1);
            // Thermostat buttons get no click listener here, so tapping them never reaches the
            // callback.
            if (isRadioMode) {
                radioButton.setEnabled(true);
                radioButton.setOnClickListener(this);
            }
        }
    }

    public void setCallback(ChicoStatusChangeCallbak callback) {
        mCallback = callback;
    }

    /**
     * id is a 1-based position, so 2 selects the second child. Storing that button's view id first
     * means a following tap on the same button is not reported.
     */
    public void radioCheck(int id) {
        mLastCheckId = deviceStatusGroup.getChildAt(id - 1).getId();
        deviceStatusGroup.check(mLastCheckId);
    }

    /**
     * Maps a button's view id to its 1-based mode number. An id that is none of the four yields 1.
     */
    public int getRadioId(int id) {
        int item = 1;
        switch (id) {
            case R.id.deviceStatus1:
                item = 1;
                break;
            case R.id.deviceStatus2:
                item = 2;
                break;
            case R.id.deviceStatus3:
                item = 3;
                break;
            case R.id.deviceStatus4:
                item = 4;
                break;
        }
        return item;
    }

    /**
     * checks must hold one flag per child button, in child order. A true flag enables that button.
     */
    public void multiCheck(boolean[] checks) {
        for (int i = 0; i < deviceStatusGroup.getChildCount(); i++) {
            TextView radioButton = (TextView) deviceStatusGroup.getChildAt(i);
            radioButton.setEnabled(checks[i]);
        }
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            // The callback fires only when a button other than the last one tapped or shown by
            // radioCheck is pressed. mLastCheckId starts at 0, so the first tap always reports.
            if (mLastCheckId != v.getId())
                mCallback.onStatusChanged(getRadioId(v.getId()));
        }
        mLastCheckId = v.getId();
    }
}
