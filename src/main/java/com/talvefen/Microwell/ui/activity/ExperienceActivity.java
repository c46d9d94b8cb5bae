/*
 * Opens a demonstration of each kind of device from a list of six items. All six items share one
 * click handler. Each click builds a fresh ChicoDevice, sets its type, raises its mIsExperience
 * flag, and starts the matching control screen with the device passed as an intent extra. The air
 * and Tst types come from ChicoUtil methods and both open DeviceControlActivity_. The heat,
 * ChuShi, newFresh and nuanfen types come from ChicoUtil constants, and each of these has its own
 * screen.
 */
package com.talvefen.Microwell.ui.activity;

import android.view.View;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.ui.widget.CommonItemView;
import com.talvefen.Microwell.util.ChicoUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_experience)
public class ExperienceActivity extends BaseActivity implements View.OnClickListener {

    @ViewById
    CommonItemView experienceAir;
    @ViewById
    CommonItemView experienceTst;
    @ViewById
    CommonItemView experienceChuShi;
    @ViewById
    CommonItemView experiencenNewFresh;
    @ViewById
    CommonItemView nuanfenDevice;
    @ViewById
    CommonItemView experienceHeat;

    @AfterViews
    void initViews() {
        setBackTitle2(R.string.experience_title);
        experienceAir.setOnClickListener(this);
        experienceTst.setOnClickListener(this);
        experienceChuShi.setOnClickListener(this);
        experiencenNewFresh.setOnClickListener(this);
        nuanfenDevice.setOnClickListener(this);
        experienceHeat.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A new device is made on every click, so nothing from an earlier selection reaches the
        // next screen. A click whose view id matches no case starts nothing.
        ChicoDevice chicoDevice = new ChicoDevice();
        switch (v.getId()) {
            case R.id.experienceAir:
                chicoDevice.setType(ChicoUtil.getAirDeviceType());
                // The flag is set on the same object that goes into the intent, so the opened
                // screen receives it together with the type.
                chicoDevice.mIsExperience = true;
                DeviceControlActivity_.intent(ExperienceActivity.this).chicoDevice(chicoDevice).start();
                break;
            case R.id.experienceTst:
                chicoDevice.setType(ChicoUtil.getTstDeviceType());
                chicoDevice.mIsExperience = true;
                DeviceControlActivity_.intent(ExperienceActivity.this).chicoDevice(chicoDevice).start();
                break;
            // The heat item opens HeatWaterActivity_ rather than the shared control screen used by
            // the air and Tst items.
            case R.id.experienceHeat:
                chicoDevice.setType(ChicoUtil.DEVICE_TYPE_HEAT);
                chicoDevice.mIsExperience = true;
                HeatWaterActivity_.intent(ExperienceActivity.this).chicoDevice(chicoDevice).start();
                break;
            case R.id.experienceChuShi:
                chicoDevice.setType(ChicoUtil.DEVICE_TYPE_Chushi);
                chicoDevice.mIsExperience = true;
                ChuShiDeviceActivity_.intent(ExperienceActivity.this).chicoDevice(chicoDevice).start();
                break;
            case R.id.experiencenNewFresh:
                chicoDevice.setType(ChicoUtil.DEVICE_TYPE_newFresh);
                chicoDevice.mIsExperience = true;
                NewFreshActivity_.intent(ExperienceActivity.this).chicoDevice(chicoDevice).start();
                break;
            case R.id.nuanfenDevice:
                chicoDevice.setType(ChicoUtil.DEVICE_TYPE_nuanfen);
                chicoDevice.mIsExperience = true;
                NuanFenDeviceActivity_.intent(ExperienceActivity.this).chicoDevice(chicoDevice).start();
                break;
        }
    }
}
