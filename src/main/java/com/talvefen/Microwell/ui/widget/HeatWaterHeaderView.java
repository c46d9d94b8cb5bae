/*
 * Header view whose child views are bound from the view_heatwater_header layout by
 * AndroidAnnotations, after which initViews caches the alarm icon's frame animation. Callers then
 * push display strings into text fields, show or hide the huashuang icon, the below block and the
 * alarm icon, and register a DeviceHeaderCallback that receives alarm-icon clicks. Every setter
 * dereferences a bound view, so none may be called before binding has run.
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

@EViewGroup(R.layout.view_heatwater_header)
public class HeatWaterHeaderView extends LinearLayout {

    @ViewById
    TextView shezhiwendu, shuixiangshezhi, CurrentShiDu,shuixiangwendu,
            deviceHeaderCurrentTem, temporhumidity;
    @ViewById
    LinearLayout deviceHeaderRoot;
    @ViewById
    ImageView deviceHeaderAlarm,huashuang;
    @ViewById
    RelativeLayout deviceHeaderTitle,below;

    /**
     * One listener slot: setCallback overwrites it, and while it is null alarm clicks are dropped.
     */
    DeviceHeaderCallback onClickListener;
    AnimationDrawable alarmAnimation;

    public HeatWaterHeaderView(Context context) {
        super(context);
    }

    public HeatWaterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once the views are bound; the cast assumes the alarm ImageView's drawable is an
     * AnimationDrawable, otherwise a ClassCastException is thrown here.
     */
    @AfterViews
    void initViews() {
        deviceHeaderTitle.setBackgroundResource(R.color.transparent);
        alarmAnimation = (AnimationDrawable) deviceHeaderAlarm.getDrawable();
    }


    public void settitle() {
        // Reads a localized string resource, so the label follows the device locale.
        temporhumidity.setText(getContext().getString(R.string.shiwen));
    }

    public void setCurrentShiDu(String shidu) {
        CurrentShiDu.setText(shidu);
    }

    public void setShezhiwendu(String wendu) {
        shezhiwendu.setText(wendu);
    }

    public void setShuixiangwendu(String wendu) {
        shuixiangwendu.setText(wendu);
    }
    public void setShuixiangshezhi(String wendu) {
        shuixiangshezhi.setText(wendu);
    }

    public void setHuashuang(boolean alarm) {
        // INVISIBLE keeps the icon's space in the layout, whereas hideshuixiangwendu uses GONE and
        // collapses its block.
        huashuang.setVisibility(alarm ? VISIBLE : INVISIBLE);
    }

    public void hideshuixiangwendu(boolean alarm) {
        // Passing true shows the block; false removes it from the layout entirely.
        below.setVisibility(alarm ? VISIBLE : GONE);
    }

    public void setAlarm(boolean alarm) {
        deviceHeaderAlarm.setVisibility(alarm ? VISIBLE : INVISIBLE);
        // The frame animation runs only while the icon is visible, and false stops it along with
        // hiding the icon.
        if (alarm) {
            alarmAnimation.start();
        } else {
            alarmAnimation.stop();
        }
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
