/*
 * Lists a group of device parameters, opens an edit dialog for the tapped one and sends the
 * confirmed value to the device. onClick refreshes isFloatable from the hardware status and builds
 * a time, select or temperature dialog seeded with the stored status value. It records the setting
 * number in mCurrentSetting once the dialog is shown. handlePositiveSetting then maps that number
 * to one of nine consecutive command codes and formats mCurrentSelected for it.
 */
package com.talvefen.Microwell.ui.activity;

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
public class ChicoConfigTstHuashuang extends ChicoConfigBaseActivity {

    @StringArrayRes(R.array.config_tst_huashuang_array)
    String[] mSettings;

    @StringArrayRes(R.array.config_tst_huashuang_type_array)
    String[] mHuangshuangtype;

    @StringArrayRes(R.array.config_tst_huashuang_kuwenmode_array)
    String[] mKunwenmode;

    @StringArrayRes(R.array.config_tst_huashuang_zhengfaqi_array)
    String[] mZhengfaqi;

    @StringArrayRes(R.array.config_tst_huashuang_jishufangshi_array)
    String[] mJishifangshi;

    /**
     * Reset on every confirmation and set only for settings 7 and 9.
     */
    boolean useFloat = false;
    boolean isFloatable = false;

    @AfterViews
    @Override
    void initViews() {
        super.initViews();
        setBackTitle2(R.string.device_control_setting_huashuang);
        initBaseView(mSettings);
    }


    @Override
    void handlePositiveSetting() {
        int command = 0;
        useFloat = false;
        // Settings 1 to 9 map in order to commands 0x0025 to 0x002d, so setting n uses 0x0024 + n.
        // Only 7 and 9, the temperature seekbars, can carry a decimal.
        switch (mCurrentSetting) {
            case 1:
                command = 0x0025;
                break;
            case 2:
                command = 0x0026;
                break;
            case 3:
                command = 0x0027;
                break;
            case 4:
                command = 0x0028;
                break;
            case 5:
                command = 0x0029;
                break;
            case 6:
                command = 0x002a;
                break;
            case 7:
                command = 0x002b;
                useFloat = true;
                break;
            case 8:
                command = 0x002c;
                break;
            case 9:
                command = 0x002d;
                useFloat = true;
                break;
        }

        // isFloatable holds the value read on the click that opened this dialog. In that mode the
        // seekbar counts tenths, so -15 is sent as "-1.5"; otherwise the integer is sent as it is.
        if (useFloat && isFloatable) {
            double putvalue = mCurrentSelected * 0.1;
            DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
            sendCommand(command, df.format(putvalue));
        } else {
            sendCommand(command, String.valueOf(mCurrentSelected));
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        try {
            // A non-numeric shuwei_show_xiaoshu throws here and skips the switch, and the catch
            // only prints the stack trace.
            isFloatable = Integer.valueOf(mHardwareTstStatus.shuwei_show_xiaoshu) == 1;
            // setting views are numbered from 65537 upwards
            int index = v.getId() - ID_CONFIG_TST;
            switch (index) {
                case 0x01:
                    this.builder = DialogUtils.getCustomDialog(this, mSettings[0]
                            , getTimeMinSeekbarView(1, 120, mHardwareTstStatus.time_huashuang)
                            , mDialogListener);
                    break;
                case 0x02:
                    this.builder = DialogUtils.getCustomDialog(this, mSettings[1]
                            , getTimeHourSeekbarView(0, 120, mHardwareTstStatus.huashuang_zhouqi)
                            , mDialogListener);
                    break;
                case 0x03:
                    // Select dialogs use the stored status string as the preselected index, so a
                    // non-numeric value throws and no new dialog is built.
                    this.builder = DialogUtils.getSelectDialog(this, mSettings[2]
                            , mJishifangshi, Integer.valueOf(mHardwareTstStatus.huashuang_zhouqi_jishifangshi)
                            , mDialogListener);
                    break;
                case 0x04:
                    this.builder = DialogUtils.getCustomDialog(this, mSettings[3]
                            , getTimeMinSeekbarView(1, 120, mHardwareTstStatus.time_huashuang_hou_dishui)
                            , mDialogListener);
                    break;
                case 0x05:
                    this.builder = DialogUtils.getSelectDialog(this, mSettings[4], mKunwenmode
                            , Integer.valueOf(mHardwareTstStatus.chushuang_show_mode_kuwen)
                            , mDialogListener);
                    break;
                case 0x06:
                    this.builder = DialogUtils.getSelectDialog(this, mSettings[5], mHuangshuangtype
                            , Integer.valueOf(mHardwareTstStatus.huashuang_type)
                            , mDialogListener);
                    break;
                case 0x07:


                    // Settings 7 and 9 are temperatures and open only while the sensor chosen in
                    // setting 8 is enabled ("1"). isFloatable decides whether they step in tenths.
                    this.builder = getZhengfaqiEnable() ? DialogUtils.getCustomDialog(this, mSettings[6]
                            , getTemSeekbarView(isFloatable, -40, 50, mHardwareTstStatus.huashuang_stop_tem)
                            , mDialogListener) : null;
                    break;
                case 0x08:
                    this.builder = DialogUtils.getSelectDialog(this, mSettings[7], mZhengfaqi
                            , Integer.valueOf(mHardwareTstStatus.zhengfaqi_sensor)
                            , mDialogListener);
                    break;
                case 0x09:
                    this.builder = getZhengfaqiEnable() ? DialogUtils.getCustomDialog(this, mSettings[8]
                            , getTemSeekbarView(isFloatable, -10, 10, mHardwareTstStatus.huashuang_sensor_tem_jiaozheng)
                            , mDialogListener) : null;
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("mCurrentSetting-------" + "mHardwareTstStatus.huashuang_sensor_tem_jiaozheng-->" + mHardwareTstStatus.huashuang_sensor_tem_jiaozheng);
        // mCurrentSetting changes only when a dialog is shown, so a refused setting leaves the
        // previous number in place.
        if (this.builder != null) {
            this.builder.create().show();
            mCurrentSetting = v.getId() - ID_CONFIG_TST;
            LogUtil.d("mCurrentSetting--------->" + "1111111111111111111111");
        } else {
            // Settings 7 and 9 are the only cases that set builder to null, so the single message
            // asks for the sensor to be enabled. Experience mode stays silent.
            if (!chicoDevice.mIsExperience) {
                ToastUtil.showMessage(getApplicationContext(), R.string.please_open_zhengfaqi);
            }
            LogUtil.d("mCurrentSetting--------->" + "22222222222222222222222");
        }
    }

    /**
     * Called only inside onClick's try block, so a missing sensor value ends up in the catch.
     */
    private boolean getZhengfaqiEnable() {
        return mHardwareTstStatus.zhengfaqi_sensor.equals("1");
    }
}
