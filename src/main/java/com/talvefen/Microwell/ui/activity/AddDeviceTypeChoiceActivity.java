/*
 * First step of adding a device: it shows six type items, and each one maps to a type code that is
 * handed to AddDeviceTypeActivity. The activity is its own click listener, and initViews registers
 * it on every item. When the next screen returns OK under request 0x01, this screen forwards that
 * result and finishes, so the whole add flow unwinds to where it started.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.Intent;
import android.view.View;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.widget.CommonItemView;
import com.talvefen.Microwell.util.ChicoUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_choice_type)
public class AddDeviceTypeChoiceActivity extends BaseActivity implements View.OnClickListener {

    @ViewById
    CommonItemView addDeviceChoiceAir;
    @ViewById
    CommonItemView addDeviceChoiceTst;
    @ViewById
    CommonItemView addDeviceChoiceHwm;
    @ViewById
    CommonItemView addDeviceChushi;
    @ViewById
    CommonItemView addDeviceXinfeng;
    @ViewById
    CommonItemView addDeviceNuanFen;

    @AfterViews
    void initViews() {

        setBackTitle2(R.string.experience_devicetype);
        addDeviceChoiceAir.setOnClickListener(this);
        addDeviceChoiceTst.setOnClickListener(this);
        addDeviceChoiceHwm.setOnClickListener(this);
        addDeviceChushi.setOnClickListener(this);
        addDeviceXinfeng.setOnClickListener(this);
        addDeviceNuanFen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each item maps to the type code that AddDeviceTypeActivity matches on.
        String addType = "";
        switch (v.getId()) {
            case R.id.addDeviceChoiceAir:
                // Air and thermostat codes come from getter methods, while the other four are
                // constants compared by equality on the next screen.
                addType = ChicoUtil.getAirDeviceType();
                break;
            case R.id.addDeviceChoiceTst:
                addType = ChicoUtil.getTstDeviceType();
                break;
            case R.id.addDeviceChoiceHwm:
                addType = ChicoUtil.DEVICE_TYPE_HEAT;
                break;
            case R.id.addDeviceChushi:
                addType = ChicoUtil.DEVICE_TYPE_Chushi;
                break;
            case R.id.addDeviceXinfeng:
                addType = ChicoUtil.DEVICE_TYPE_newFresh;
                break;
            case R.id.addDeviceNuanFen:
                addType = ChicoUtil.DEVICE_TYPE_nuanfen;
                break;
        }
        // Only a code that isSupportType accepts opens the next screen; for any other code the
        // click has no effect.
        if (ChicoUtil.isSupportType(addType)) {
            AddDeviceTypeActivity_.intent(this).mDeviceType(addType).startForResult(0x01);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing RESULT_OK up before finishing lets the screen that opened this chooser know a
        // device was added.
        if (requestCode == 0x01 && resultCode == RESULT_OK) {
            this.setResult(resultCode);
            this.finish();
        }
    }
}
