/*
 * Edits fan parameters of the device through dialogs and turns each confirmed choice into a
 * command. onClick reads the hardware status, checks whether the tapped setting may be edited now,
 * builds its dialog and records its number in mCurrentSetting. handlePositiveSetting maps that
 * number to a command code and formats mCurrentSelected for it. Choosing the fan mode can take two
 * confirmations: some choices open a seconds dialog and switch mCurrentSetting to 7, and
 * confirming that dialog sends the time.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.LogUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_config_tst)
public class ChicoConfigTstFengji extends ChicoConfigBaseActivity {

    @StringArrayRes(R.array.config_tst_fengji_array)
    String[] mSettings;

    @StringArrayRes(R.array.config_tst_fengji_mode_array)
    String[] mFanmode;

    @StringArrayRes(R.array.config_tst_fengji_workmode_array)
    String[] mWorkmode;

    @StringArrayRes(R.array.config_tst_fengji_shoukongmode_array)
    String[] mShoukongmode;

    /**
     * Reset on every confirmation and set only for settings 4 to 6, whose values may be sent with
     * one decimal place.
     */
    boolean useFloat = false;
    boolean isFloatable = false;

    /**
     * Mode index chosen in the first fan-mode dialog. It is kept so the later time confirmation
     * (setting 7) knows whether to add a minus sign.
     */
    int tempSelected;

    @AfterViews
    @Override
    void initViews() {
        super.initViews();
        setBackTitle2(R.string.device_control_setting_fengji);
        initBaseView(mSettings);
    }


    @Override
    void handlePositiveSetting() {
        int command = 0;
        useFloat = false;
        LogUtil.d("choose-----mCurrentSetting------" + mCurrentSetting);
        // Settings 1 and 7 share command 0x002e because 7 is the time step of the fan-mode choice.
        // A setting number not listed leaves command at 0.
        switch (mCurrentSetting) {
            case 1:
            case 7:
                command = 0x002e;
                break;
            case 2:
                command = 0x002f;
                break;
            case 3:
                command = 0x0030;
                break;
            case 4:
                command = 0x0031;
                useFloat = true;
                break;
            case 5:
                command = 0x0032;
                useFloat = true;
                break;
            case 6:
                command = 0x0033;
                useFloat = true;
                break;
        }

        if (mCurrentSetting == 1) {
            AlertDialog.Builder builder;
            // Indices 1 to 3 send a fixed code: 1 as "0", 2 as "c" and 3 as "d". Indices 0 and 4
            // open a seconds seekbar instead, up to 180 s for 0 and up to 300 s for 4, starting
            // from the stored time.
            switch (mCurrentSelected) {
                case 1:
                    sendCommand(command, "0");
                    break;
                case 2:
                    sendCommand(command, "c");
                    break;
                case 3:
                    sendCommand(command, "d");
                    break;
                case 0:
                case 4:
                    // these modes need a follow-up time value, sent as setting 7
                    builder = DialogUtils.getCustomDialog(this, mFanmode[mCurrentSelected]
                            , getTimeSecondSeekbarView(1, mCurrentSelected == 0 ? 180 : 300
                            , getFengjiWorkValue(mHardwareTstStatus.fengji_work_mode))
                            , mDialogListener);
                    builder.create().show();
                    // Saving the index and moving to setting 7 means the next confirmation takes
                    // the time branch below instead of this switch.
                    tempSelected = mCurrentSelected;
                    mCurrentSetting = 7;
                    break;
            }

        } else if (mCurrentSetting == 7) {
            // A time picked after mode 0 is sent negative, and one picked after mode 4 is sent
            // positive. For example, 90 s becomes "-90" or "90".
            sendCommand(command, (tempSelected == 0 ? "-" : "") + mCurrentSelected);
        } else {
            if (useFloat && isFloatable) {
                // The seekbar value counts tenths and is formatted with a dot in any locale. For
                // example, 235 becomes "23.5" and -5 becomes "-0.5".
                double putvalue = mCurrentSelected * 0.1;
                DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
                sendCommand(command, df.format(putvalue));
            } else {
                sendCommand(command, String.valueOf(mCurrentSelected));
            }
        }

    }

    /**
     * Turns the stored work mode into a fan-mode dialog index: "c"/"000c" gives 2, "d"/"000d"
     * gives 3 and "0"/"0000" gives 1. Any other string is read as a number: a positive one gives
     * 4, and zero or a negative one gives 0, which matches the minus sign added for index 0. So
     * "120" gives 4 and "-60" gives 0. An unparseable value falls back to 1.
     */
    int getFeingjiWorkModeId(String value) {
        int workModeId = 1;
        if (TextUtils.equals(value, "c") || TextUtils.equals(value, "000c")) {
            workModeId = 2;
        } else if (TextUtils.equals(value, "d") || TextUtils.equals(value, "000d")) {
            workModeId = 3;
        } else if (TextUtils.equals(value, "0") || TextUtils.equals(value, "0000")) {
            workModeId = 1;
        } else {
            try {
                int mode = getNumberIntData(value);
                return mode > 0 ? 4 : 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return workModeId;
    }

    /**
     * Starting value for the seconds seekbar. The timed modes 0 and 4 pass the stored value on
     * unchanged (for example "-60"), and all other modes use "1".
     */
    String getFengjiWorkValue(String value) {
        int mode = getFeingjiWorkModeId(value);
        return mode == 0 || mode == 4 ? value : "1";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        try {
            isFloatable = Integer.valueOf(mHardwareTstStatus.shuwei_show_xiaoshu) == 1;
            LogUtil.d("choose-----------" + mHardwareTstStatus.fengji_work_mode);
            // setting views are numbered from 65537 upwards
            switch (v.getId() - ID_CONFIG_TST) {
                case 0x01:
                    // The fan mode can only change while this control mode is "0". Otherwise a
                    // toast is shown and the method returns before any dialog is built.
                    if (!"0".equals(mHardwareTstStatus.fengji_shoukong_mode_yasuoji_time)) {
                        showToast(R.string.fengji_workmode_forbidden);
                        return;
                    }
                    this.builder = DialogUtils.getSelectDialog(this, mSettings[0], mFanmode
                            , getFeingjiWorkModeId(mHardwareTstStatus.fengji_work_mode), mDialogListener);
                    break;
                case 0x02:
                    this.builder = DialogUtils.getCustomDialog(this, mSettings[1]
                            , getTimeSecondSeekbarView(0, 300, mHardwareTstStatus.huashuang_dishui_hou_fengji_delay)
                            , mDialogListener);
                    break;
                case 0x03:
                    this.builder = getZhengfaqiEnable() ? DialogUtils.getSelectDialog(this, mSettings[2], mShoukongmode
                            , Integer.valueOf(mHardwareTstStatus.fengji_shoukong_mode_yasuoji_time), mDialogListener) : null;
                    break;
                case 0x04:
                    // The on and off temperatures bound each other. Setting 4 ranges from -40 up
                    // to the current off value, and setting 5 from the current on value up to 50,
                    // which keeps on at or below off. Both need control mode "1" and the sensor
                    // enabled, while setting 6 needs mode "2".
                    this.builder = mHardwareTstStatus.fengji_shoukong_mode_yasuoji_time.equals("1") && getZhengfaqiEnable() ?
                            DialogUtils.getCustomDialog(this,
                                    mSettings[3], getTemSeekbarView(isFloatable, -40.0F,
                                            getNumberFloatData(mHardwareTstStatus.tem_fengji_off),
                                            mHardwareTstStatus.tem_fengji_on),
                                    mDialogListener) : null;
                    break;
                case 0x05:
                    this.builder = mHardwareTstStatus.fengji_shoukong_mode_yasuoji_time.equals("1") && getZhengfaqiEnable() ?
                            DialogUtils.getCustomDialog(this, mSettings[4], getTemSeekbarView(isFloatable, getNumberFloatData(mHardwareTstStatus.tem_fengji_on), 50, mHardwareTstStatus.tem_fengji_off), mDialogListener) : null;
                    break;
                case 0x06:
                    this.builder = mHardwareTstStatus.fengji_shoukong_mode_yasuoji_time.equals("2") && getZhengfaqiEnable() ?
                            DialogUtils.getCustomDialog(this, mSettings[5], getTemSeekbarView(isFloatable, 0, 50, mHardwareTstStatus.value_fengji_on_wencha), mDialogListener) : null;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("-------e------>" + e);
        }

        if (this.builder != null) {
            this.builder.create().show();
            mCurrentSetting = v.getId() - ID_CONFIG_TST;

        } else {
            // A null builder from the checks above leads to a toast. Setting 3 asks for the sensor
            // to be enabled and the others ask for the control mode to be changed; experience mode
            // shows nothing.
            if (!chicoDevice.mIsExperience) {
                if (v.getId() - ID_CONFIG_TST == 0x03) {
                    ToastUtil.showMessage(getApplicationContext(), R.string.please_open_zhengfaqi);
                } else {
                    ToastUtil.showMessage(getApplicationContext(), R.string.please_edit_fengjishoukong);
                }
            }
        }

    }

    private boolean getZhengfaqiEnable() {
        return mHardwareTstStatus.zhengfaqi_sensor.equals("1");
    }
}
