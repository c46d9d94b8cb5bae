/*
 * Shows a device header with current humidity and a status text, the current temperature, a
 * fan-speed image and an alarm icon that plays its animation while shown. Callers push values
 * through the setters. A tap on the alarm icon goes to the DeviceHeaderCallback set with
 * setCallback, if there is one.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_chushidevice_header)
public class ChuShiDeviceHeaderView extends LinearLayout {

    @ViewById
    TextView
            CurrentShiDu , CurrentStatue , deviceHeaderCurrentTem , temporhumidity;
    @ViewById
    LinearLayout deviceHeaderRoot;
    @ViewById
    RelativeLayout deviceHeaderTitle;
    @ViewById
    ImageView deviceHeaderAlarm , speedImg;

    AnimationDrawable alarmAnimation;

    DeviceHeaderCallback onClickListener;

    public ChuShiDeviceHeaderView(Context context) {
        super(context);
    }

    public ChuShiDeviceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void initViews() {
        deviceHeaderTitle.setBackgroundResource(R.color.transparent);
        // The alarm image's drawable must be an AnimationDrawable, or this cast fails; setAlarm
        // depends on this field being set here.
        alarmAnimation = (AnimationDrawable) deviceHeaderAlarm.getDrawable();
    }

    public void settitle() {
        temporhumidity.setText(getContext().getString(R.string.shiwen));
    }

    public void hiddentemp(){
        // GONE also frees the label's space in the layout, unlike the INVISIBLE used for the
        // alarm.
        deviceHeaderCurrentTem.setVisibility(GONE);
    }

    public void setCurrentTemperature(String tem) {
        // Builds the text from a fixed prefix string followed by the temperature formatted into a
        // second resource string.
        deviceHeaderCurrentTem.setText(getContext().
                getString(R.string.dangqianwendu)+ getContext().getString(R.string.common_tem_content, tem));
    }

    public void setSpeed(int gearId){
        // Gears 1 to 4 each select one drawable; any other value leaves the current image as it
        // is.
        switch (gearId){
            case 1:
                speedImg.setBackgroundResource(R.drawable.dehumidifierspeed3);
                break;
            case 2:
                speedImg.setBackgroundResource(R.drawable.dehumidifierspeed2);
                break;
            case 3:
                speedImg.setBackgroundResource(R.drawable.dehumidifierspeed);
                break;
            case 4:
                speedImg.setBackgroundResource(R.drawable.dehumidifierspeed4);
                break;
        }
    }
    public void setCurrentShiDu(String rh) {
        CurrentShiDu.setText(rh);
        // The status text is always set to the same resource string, whatever rh holds.
        CurrentStatue.setText(getContext().getString(R.string.zhengchang));
    }

    public void setAlarm(boolean isAlarm) {
        // INVISIBLE keeps the icon's space, so the layout does not shift when the alarm toggles.
        deviceHeaderAlarm.setVisibility(isAlarm ? VISIBLE : INVISIBLE);
        if (isAlarm) alarmAnimation.start();
        else alarmAnimation.stop();
    }

    @Click(R.id.deviceHeaderAlarm)
    void go2Alarm(View view) {
        // Taps do nothing until a callback is set.
        if (onClickListener != null)
            onClickListener.onHeaderAlarmClick(view);
    }

    public void setCallback(DeviceHeaderCallback callback) {
        onClickListener = callback;
    }

    public void setBackground(int resId) {
        // Applied to the inner root layout rather than to this view itself.
        deviceHeaderRoot.setBackgroundResource(resId);
    }

    public interface DeviceHeaderCallback {
        public void onHeaderAlarmClick(View view);
    }
}
