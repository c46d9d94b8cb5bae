/*
 * Shows a list of heat-water parameter settings and opens an edit dialog for whichever one is
 * tapped. onClick works out the setting number from the tapped view's id and builds a select or
 * seekbar dialog into the inherited builder. Once that dialog is shown, onClick records the number
 * in mCurrentSetting. handlePositiveSetting later reads mCurrentSetting and mCurrentSelected to
 * send a device command, and only setting 1 produces one.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.view.View;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.SensorAgent;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.Microwell.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_config_tst)
public class ChicoConfigHeatWater extends ChicoConfigBaseActivity {

    /**
     * Dialog titles, where setting n uses mSettings[n - 1]. The cases in onClick reach index 15,
     * so the array needs at least 16 entries; a shorter one throws inside onClick's try.
     */
    @StringArrayRes(R.array.config_heat_water_array)
    String[] mSettings;

    @StringArrayRes(R.array.config_tst_zhileng_shuwei_array)
    String[] mShuwei;

    @StringArrayRes(R.array.config_tst_zhileng_alarm_array)
    String[] mAlarm;

    @StringArrayRes(R.array.config_heat_water_fangshi_array)
    String[] fangshi;

    /**
     * Option labels for setting 1, whose dialog preselects the entry at the index stored in field
     * 13 of the device's S00 string.
     */
    @StringArrayRes(R.array.config_heat_water_shangxian_array)
    String[] shangxian;

    @StringArrayRes(R.array.config_heat_water_xiaxian_array)
    String[] xiashan;

    @StringArrayRes(R.array.config_heat_water_guan_array)
    String[] guan;

    @StringArrayRes(R.array.config_heat_water_kai_array)
    String[] kai;

    @StringArrayRes(R.array.config_heat_water_jixing_array)
    String[] jixing;

    @StringArrayRes(R.array.config_heat_water_baohu_array)
    String[] baohu;

    HardwareTstStatus mHardwareTstStatus;

    AlertDialog mOfflineDialog;

    DeviceAgent mDeviceAgent;
    SensorAgent mSensorAgent;
    ChicoController mChicoController;
    boolean isFloatable = false;
    IPushService mPushService;

    ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

    @AfterViews
    @Override
    void initViews() {
        super.initViews();
        setBackTitle2("参数设置");
        mHeaderTitleView2.setTextSize(17);

        initBaseView(mSettings);
    }

    @Override
    void handlePositiveSetting() {
        String S00s[] = chicoDevice.getS00().split(",");
        // Only setting 1 sends anything: command 0x00cc with the chosen index as a decimal string,
        // so index 2 goes out as "2". Confirming any other setting does nothing.
        switch (mCurrentSetting) {
            case 1:
                sendCommand(0x00cc, String.valueOf(mCurrentSelected));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        try {
            // setting views are numbered from 65537 upwards
            LogUtil.d("choose ---------->" + (v.getId() - ID_CONFIG_TST));
            // S00 is a comma-separated status string. If it has fewer than 14 fields, or field 13
            // is not a number, the code throws inside this try, logs the error and leaves builder
            // as it was.
            String S00s[] = chicoDevice.getS00().split(",");
            switch (v.getId() - ID_CONFIG_TST) {
                case 0x01:
                    // The dialog opens on the device's current value. A field 13 of "2", for
                    // example, highlights shangxian[2].
                    builder = DialogUtils.getSelectDialog(this, mSettings[0], shangxian, Integer.valueOf(S00s[13]), mDialogListener);
                    break;
                case 0x02:
                    // Unlike setting 1, the other select dialogs open on index 0 rather than on a
                    // value read from the device.
                    builder = DialogUtils.getSelectDialog(this, mSettings[1], xiashan, 0, mDialogListener);
                    break;
                case 0x03:
                    // Temperature seekbars take a lower and an upper bound and start at "0". This
                    // one spans -20 to 10.
                    builder = DialogUtils.getCustomDialog(this, mSettings[2], getTemSeekbarView(false, -20, 10, "0"), mDialogListener);
                    break;
                case 0x04:
                    builder = DialogUtils.getCustomDialog(this, mSettings[3], getTemSeekbarView(false, 5, 40, "0"), mDialogListener);

                    break;
                case 0x05:
                    // Minute seekbars for settings 5 and 6 use the ranges 30 to 150 and 1 to 15,
                    // both starting at "0".
                    builder = DialogUtils.getCustomDialog(this, mSettings[4], getTimeMinSeekbarView(30, 150, "0"), mDialogListener);
                    break;
                case 0x06:
                    builder = DialogUtils.getCustomDialog(this, mSettings[5], getTimeMinSeekbarView(1, 15, "0"), mDialogListener);
                    break;
                case 0x07:
                    builder = DialogUtils.getCustomDialog(this, mSettings[6], getTemSeekbarView(false, 70, 110, "0"), mDialogListener);

                    break;
                case 0x08:
                    builder = DialogUtils.getCustomDialog(this, mSettings[7], getTemSeekbarView(false, 0, 60, "0"), mDialogListener);

                    break;
                case 0x09:
                    builder = DialogUtils.getSelectDialog(this, mSettings[8], fangshi, 0, mDialogListener);
                    break;
                case 0x0a:
                    builder = DialogUtils.getSelectDialog(this, mSettings[9], baohu, 0, mDialogListener);
                    break;
                case 0x0b:
                    builder = DialogUtils.getSelectDialog(this, mSettings[10], jixing, 0, mDialogListener);
                    break;
                case 0x0c:
                    builder = DialogUtils.getCustomDialog(this, mSettings[11], getTemSeekbarView(false, 1, 10, "0"), mDialogListener);
                    break;
                case 0x0d:
                    builder = DialogUtils.getCustomDialog(this, mSettings[12], getTemSeekbarView(false, -10, 10, "0"), mDialogListener);
                    break;
                case 0x0e:
                    builder = DialogUtils.getCustomDialog(this, mSettings[13], getTemSeekbarView(false, -10, 10, "0"), mDialogListener);
                    break;
                case 0x0f:
                    builder = DialogUtils.getSelectDialog(this, mSettings[14], kai, 0, mDialogListener);
                    break;
                case 0x10:
                    builder = DialogUtils.getSelectDialog(this, mSettings[15], guan, 0, mDialogListener);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("-------e------>" + e);
        }

        LogUtil.d("choose ---------->show");
        // mCurrentSetting is recorded only after the dialog is shown, so handlePositiveSetting
        // acts on the setting whose dialog was opened last.
        if (builder != null) {
            LogUtil.d("choose ---------->show");
            builder.create().show();
            mCurrentSetting = v.getId() - ID_CONFIG_TST;

        } else {
            // Nothing is shown in experience mode. Otherwise setting 5 gets its own message and
            // every other setting shares one.
            if (!chicoDevice.mIsExperience) {
                if (v.getId() - ID_CONFIG_TST == 0x05) {
                    ToastUtil.showMessage(getApplicationContext(), R.string.please_open_xiangdui);
                } else {
                    ToastUtil.showMessage(getApplicationContext(), R.string.please_open_juedui);
                }
            }
        }
    }
}
