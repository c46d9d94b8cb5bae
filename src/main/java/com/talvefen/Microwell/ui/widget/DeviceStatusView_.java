/*
 * Subclass that inflates view_device_status into a DeviceStatusView and binds the radio group and
 * its four buttons by id. Its init_ also loads the two title arrays and eight mode icons from
 * resources during construction, so they are ready before setDeviceType uses them. onFinishInflate
 * inflates once and fires this view's notifier, which calls onViewChanged. No setup method runs
 * after binding, so the host must call setDeviceType to label the buttons. The build methods
 * construct an instance and call onFinishInflate.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvefen.Microwell.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceStatusView_
    extends DeviceStatusView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate is reached again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DeviceStatusView_(Context context) {
        super(context);
        init_();
    }

    public DeviceStatusView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DeviceStatusView build(Context context) {
        DeviceStatusView_ instance = new DeviceStatusView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_device_status, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier for the registration. The previous notifier is restored
        // only at the end of init_, after the resources are loaded.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These resources are loaded in the constructor, so they exist before inflation and before
        // any setDeviceType call reads them.
        Resources resources_ = this.getContext().getResources();
        mThermostatTabhosts = resources_.getStringArray(R.array.device_control_thermostat_tabhost);
        mAirTabhosts = resources_.getStringArray(R.array.device_control_airconditioner_tabhost);
        mAirZhireDrawable = resources_.getDrawable(R.drawable.device_config_air_zhire_selector);
        mTstZhireDrawable = resources_.getDrawable(R.drawable.device_config_tst_zhire_selector);
        mTstFengjiDrawable = resources_.getDrawable(R.drawable.device_config_tst_fengji_selector);
        mAirSongfengDrawable = resources_.getDrawable(R.drawable.device_config_air_songfeng_selector);
        mAirDianreDrawable = resources_.getDrawable(R.drawable.device_config_air_dianre_selector);
        mTstZhilengDrawable = resources_.getDrawable(R.drawable.device_config_tst_zhileng_selector);
        mTstHuashuangDrawable = resources_.getDrawable(R.drawable.device_config_tst_huashuang_selector);
        mAirZhilengDrawable = resources_.getDrawable(R.drawable.device_config_air_zhileng_selector);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DeviceStatusView build(Context context, AttributeSet attrs) {
        DeviceStatusView_ instance = new DeviceStatusView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Only the views are bound here. The buttons keep the layout's contents until setDeviceType
     * assigns titles and icons.
     */
    public void onViewChanged(HasViews hasViews) {
        deviceStatusGroup = ((RadioGroup) hasViews.findViewById(R.id.deviceStatusGroup));
        deviceStatus1 = ((RadioButton) hasViews.findViewById(R.id.deviceStatus1));
        deviceStatus3 = ((RadioButton) hasViews.findViewById(R.id.deviceStatus3));
        deviceStatus2 = ((RadioButton) hasViews.findViewById(R.id.deviceStatus2));
        deviceStatus4 = ((RadioButton) hasViews.findViewById(R.id.deviceStatus4));
    }

}
