/*
 * Header bound from newfresh_header that shows a state text, a percentage value behind a fixed
 * label, temperature, pm, and co2 with a unit suffix. It can show or hide the pm and co2 blocks
 * and an animated alarm icon, and it forwards alarm clicks to one DeviceHeaderCallback. Every
 * setter needs the views bound first.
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

@EViewGroup(R.layout.newfresh_header)
public class newFreshHeader extends LinearLayout {

    @ViewById
    TextView newFreshstate, newFreshLvwang,
            newFreshtemp, newFreshpm, newFreshco2;
    @ViewById
    LinearLayout deviceHeaderRoot,pmlayout,co2layout;
    @ViewById
    ImageView deviceHeaderAlarm;
    @ViewById
    RelativeLayout deviceHeaderTitle;

    DeviceHeaderCallback onClickListener;
    AnimationDrawable alarmAnimation;

    public newFreshHeader(Context context) {
        super(context);
    }

    public newFreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void initViews() {
        deviceHeaderTitle.setBackgroundResource(R.color.transparent);
        // The cast assumes the alarm ImageView's drawable is an AnimationDrawable; otherwise it
        // throws here.
        alarmAnimation = (AnimationDrawable) deviceHeaderAlarm.getDrawable();
    }


    public void setLvWang(String lw) {
        // Wraps the value in a fixed label and a percent sign, so "80" is shown as that label
        // followed by 80%.
        newFreshLvwang.setText("滤网剩余:" + lw +"%");
    }


    public void setpm(String pm) {
        newFreshpm.setText(pm);
    }

    public void setco2(String co2) {
        // Appends the unit, so "450" is shown as 450ppm.
        newFreshco2.setText(co2+"ppm");
    }

    public void settemp(String temp) {
        newFreshtemp.setText(temp);
    }

    public void setAirState(String state) {
        newFreshstate.setText(state);
    }


    public void setAlarm(boolean alarm) {
        // INVISIBLE keeps the icon's layout space, and the frame animation runs only while the
        // icon is shown.
        deviceHeaderAlarm.setVisibility(alarm ? VISIBLE : INVISIBLE);
        if (alarm) {
            alarmAnimation.start();
        } else {
            alarmAnimation.stop();
        }
    }


    public void hideco2(String param) {
        // Only the exact string "1" shows the block; any other value hides it while keeping its
        // space, and a null param throws NullPointerException.
        co2layout.setVisibility(param.equals("1") ? VISIBLE : INVISIBLE);
    }

    public void hidepm(String param) {
        pmlayout.setVisibility(param.equals("1") ? VISIBLE : INVISIBLE);
        // Stops the alarm animation on every call, whatever param is, without changing the alarm
        // icon's visibility.
        alarmAnimation.stop();
    }

    @Click(R.id.deviceHeaderAlarm)
    void go2Alarm(View view) {
        if (onClickListener != null) {
            onClickListener.onHeaderAlarmClick(view);
        }
    }

    public void setCallback(DeviceHeaderCallback callback) {
        this.onClickListener = callback;
    }

    public void setBackground(int res) {
        deviceHeaderRoot.setBackgroundResource(res);
    }

    public interface DeviceHeaderCallback {
        public void onHeaderAlarmClick(View view);
    }
}
