/*
 * A header showing the city, the current and set temperatures and an animated alarm icon, with a
 * settable background. The subclass binds the views and then calls initViews, which clears the
 * title background and fetches the alarm icon's frame animation. The setters write formatted
 * strings into the text views. setAlarm shows the icon and starts the animation, or hides the icon
 * and stops it. Taps on the alarm icon go to the registered DeviceHeaderCallback.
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

@EViewGroup(R.layout.view_device_header)
public class DeviceHeaderView extends LinearLayout {

    @ViewById
    TextView deviceHeaderSetTem;

    @ViewById
    TextView deviceHeaderCurrentTem;

    @ViewById
    TextView deviceHeaderCity;

    @ViewById
    ImageView deviceHeaderAlarm;

    @ViewById
    RelativeLayout deviceHeaderTitle;

    @ViewById
    LinearLayout deviceHeaderRoot;

    /**
     * Null until setCallback is called. While it is null, alarm taps are ignored.
     */
    DeviceHeaderCallback onClickListener;

    /**
     * Implemented by the host to react to taps on the alarm icon.
     */
    public interface DeviceHeaderCallback {

        public void onHeaderAlarmClick(View view);
    }

    public DeviceHeaderView(Context context) {
        super(context);
    }

    public DeviceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    AnimationDrawable alarmAnimation;

    @AfterViews
    void initViews() {
        deviceHeaderTitle.setBackgroundResource(R.color.transparent);

        // The cast requires the icon's drawable to be an AnimationDrawable. setAlarm uses this
        // field, so it must only be called after initViews.
        alarmAnimation = (AnimationDrawable) deviceHeaderAlarm.getDrawable();
    }

    public void setCity(String city) {
        // Uses the same format string as the current temperature, with the city name as the
        // argument.
        this.deviceHeaderCity.setText(getContext().getString(R.string.common_tem_content, city));
    }

    public void setCurrentTemperature(String tem) {
        this.deviceHeaderCurrentTem.setText(getContext().getString(R.string.common_tem_content, tem));
    }

    /**
     * This also makes the set-temperature text visible, so a call after
     * setShowSetTemperature(false) shows the text again.
     */
    public void setSetTemperature(int tem) {
        this.deviceHeaderSetTem.setVisibility(View.VISIBLE);
        this.deviceHeaderSetTem.setText(getContext().getString(R.string.device_header_set_tem, tem));
    }

    public void setShowSetTemperature(boolean show) {
        // INVISIBLE keeps the view's space reserved, so the surrounding layout does not shift.
        this.deviceHeaderSetTem.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hiding uses INVISIBLE and keeps the icon's space. The animation is stopped so it does not
     * keep running while the icon is hidden.
     */
    public void setAlarm(boolean alarm) {
        this.deviceHeaderAlarm.setVisibility(alarm ? View.VISIBLE : View.INVISIBLE);
        if (alarm) {
            alarmAnimation.start();
        } else {
            alarmAnimation.stop();
        }
    }

    @Click(R.id.deviceHeaderAlarm)
    void go2Alarm(View view) {
        if (onClickListener != null)
            onClickListener.onHeaderAlarmClick(view);
    }

    /**
     * Replaces any earlier callback. Passing null turns off alarm tap handling.
     */
    public void setCallback(final DeviceHeaderCallback callback) {
        onClickListener = callback;
    }

    public void setBackground(int res) {
        this.deviceHeaderRoot.setBackgroundResource(res);
    }

}
