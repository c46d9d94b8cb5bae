/*
 * Subclass that inflates view_device_header into a DeviceHeaderView, binds its six child views by
 * id, attaches the alarm icon's click handler and then calls initViews. Each constructor registers
 * the instance with its own OnViewChangedNotifier. onFinishInflate is guarded to inflate once, and
 * it fires that notifier to reach onViewChanged. The build methods construct an instance and call
 * onFinishInflate, so the view can be used without XML inflation.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceHeaderView_
    extends DeviceHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against adding the layout twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DeviceHeaderView_(Context context) {
        super(context);
        init_();
    }

    public DeviceHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DeviceHeaderView build(Context context) {
        DeviceHeaderView_ instance = new DeviceHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_device_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier only for the registration call, then puts the previous
        // notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DeviceHeaderView build(Context context, AttributeSet attrs) {
        DeviceHeaderView_ instance = new DeviceHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        deviceHeaderTitle = ((RelativeLayout) hasViews.findViewById(R.id.deviceHeaderTitle));
        deviceHeaderCurrentTem = ((TextView) hasViews.findViewById(R.id.deviceHeaderCurrentTem));
        deviceHeaderSetTem = ((TextView) hasViews.findViewById(R.id.deviceHeaderSetTem));
        deviceHeaderRoot = ((LinearLayout) hasViews.findViewById(R.id.deviceHeaderRoot));
        deviceHeaderAlarm = ((ImageView) hasViews.findViewById(R.id.deviceHeaderAlarm));
        deviceHeaderCity = ((TextView) hasViews.findViewById(R.id.deviceHeaderCity));
        {
            View view = hasViews.findViewById(R.id.deviceHeaderAlarm);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    // Forwards to go2Alarm, which calls the host callback only if one is set.
                    public void onClick(View view) {
                        DeviceHeaderView_.this.go2Alarm(view);
                    }
                }
                );
            }
        }
        // Must run after the fields above are bound, because it reads the title layout and the
        // alarm icon's drawable.
        initViews();
    }

}
