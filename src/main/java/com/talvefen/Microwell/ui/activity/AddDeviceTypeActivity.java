/*
 * Second step of adding a device. It shows the icon and title for the type passed in mDeviceType,
 * then lets the user either scan a QR code or open the configuration screen. The scan path starts
 * CaptureActivity without waiting for a result. The connect path starts ConfigDeviceActivity under
 * request 0x01; an OK result from it is passed back to this screen's caller and closes this
 * screen, which lets the type chooser that started it close as well.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.qrcode.utils.CaptureActivity;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.util.ChicoUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_type)
public class AddDeviceTypeActivity extends BaseActivity {

    /**
     * Type code chosen on the previous screen; it drives the header and is handed on to both the
     * scanner and the configuration screen.
     */
    @Extra
    String mDeviceType;

    @ViewById
    Button addTypeScan;
    @ViewById
    Button addTypeConnect;
    @ViewById
    ImageView addTypeIcon;
    @ViewById
    TextView addTypeTitle;

    @AfterViews
    void initViews() {
        setBackTitle(R.string.device_connect);

        // Air and thermostat types are tested through ChicoUtil helpers and the rest by exact
        // equality with constants; a code that matches none leaves the layout's own icon and
        // title.
        if (ChicoUtil.isAirDeviceType(mDeviceType)) {
            addTypeIcon.setImageResource(R.drawable.choice_type_air);
            addTypeTitle.setText(R.string.device_air_conditioner);
        } else if (ChicoUtil.isTstDeviceType(mDeviceType)) {
            addTypeIcon.setImageResource(R.drawable.choice_type_tst);
            addTypeTitle.setText(R.string.device_temperature_control);
        } else if (mDeviceType.equals(ChicoUtil.DEVICE_TYPE_Chushi)) {
            addTypeIcon.setImageResource(R.drawable.test1);
            addTypeTitle.setText("抽湿机");
        } else if (mDeviceType.equals(ChicoUtil.DEVICE_TYPE_newFresh)) {
            addTypeIcon.setImageResource(R.drawable.choice_type_tst);
            addTypeTitle.setText("新风机");
        } else if (mDeviceType.equals(ChicoUtil.DEVICE_TYPE_nuanfen)) {
            addTypeIcon.setImageResource(R.drawable.test1);
            addTypeTitle.setText("暖风机");
        } else if (mDeviceType.equals(ChicoUtil.DEVICE_TYPE_HEAT)) {
            addTypeIcon.setImageResource(R.drawable.choice_type_tst);
            addTypeTitle.setText(R.string.device_hotwatermachine_control);
        }

    }

    @Click({R.id.addTypeScan, R.id.addTypeConnect})
    void click(View view) {
        switch (view.getId()) {
            case R.id.addTypeScan:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(this, CaptureActivity.class);
                // The scanner receives the type under the key "DEVICE_TYPE".
                openCameraIntent.putExtra("DEVICE_TYPE", mDeviceType);
                startActivity(openCameraIntent);
                break;

            case R.id.addTypeConnect:
                // Request code 0x01 is the one onActivityResult checks before closing this screen.
                ConfigDeviceActivity_.intent(this).DEVICE_TYPE(mDeviceType).TASK_TYPE(0x02).startForResult(0x01);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful configuration closes this screen; a cancelled one leaves the user here
        // to try again.
        if (requestCode == 0x01 && resultCode == RESULT_OK) {
            this.setResult(resultCode);
            this.finish();
        }
    }
}
