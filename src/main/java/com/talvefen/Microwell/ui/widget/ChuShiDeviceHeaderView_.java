/*
 * Inflates view_chushidevice_header into this header once, binds its eight views by id, connects
 * the alarm icon's clicks to go2Alarm and then runs initViews. Instances come either from layout
 * inflation, which calls onFinishInflate, or from the build methods, which call it directly. Each
 * constructor registers with the notifier before any inflation, so the binding runs on the first
 * onFinishInflate.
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

public final class ChuShiDeviceHeaderView_
    extends ChuShiDeviceHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChuShiDeviceHeaderView_(Context context) {
        super(context);
        init_();
    }

    public ChuShiDeviceHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ChuShiDeviceHeaderView build(Context context) {
        ChuShiDeviceHeaderView_ instance = new ChuShiDeviceHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_chushidevice_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current just long enough to register with it, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChuShiDeviceHeaderView build(Context context, AttributeSet attrs) {
        ChuShiDeviceHeaderView_ instance = new ChuShiDeviceHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        CurrentShiDu = ((TextView) hasViews.findViewById(R.id.CurrentShiDu));
        deviceHeaderCurrentTem = ((TextView) hasViews.findViewById(R.id.deviceHeaderCurrentTem));
        speedImg = ((ImageView) hasViews.findViewById(R.id.speedImg));
        deviceHeaderTitle = ((RelativeLayout) hasViews.findViewById(R.id.deviceHeaderTitle));
        deviceHeaderAlarm = ((ImageView) hasViews.findViewById(R.id.deviceHeaderAlarm));
        CurrentStatue = ((TextView) hasViews.findViewById(R.id.CurrentStatue));
        deviceHeaderRoot = ((LinearLayout) hasViews.findViewById(R.id.deviceHeaderRoot));
        temporhumidity = (TextView) hasViews.findViewById(R.id.temporhumidity);
        // The click listener is attached only when the layout contains the alarm icon.
        if (deviceHeaderAlarm!= null) {
            deviceHeaderAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChuShiDeviceHeaderView_.this.go2Alarm(view);
                }
            });
        }
        // Runs last so the bound fields exist when the alarm drawable is read.
        initViews();
    }

}
