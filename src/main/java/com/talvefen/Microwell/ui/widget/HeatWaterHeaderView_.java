/*
 * Subclass that carries out the binding declared on HeatWaterHeaderView. The constructor registers
 * the instance with its own OnViewChangedNotifier. onFinishInflate inflates the layout into the
 * view once and fires that notifier, and onViewChanged looks up each child by id, wires the alarm
 * click, then calls initViews. The build factories call onFinishInflate directly for views created
 * in code, while XML inflation reaches it through the framework.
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

public final class HeatWaterHeaderView_
        extends HeatWaterHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against adding the layout twice when onFinishInflate is reached more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HeatWaterHeaderView_(Context context) {
        super(context);
        init_();
    }

    public HeatWaterHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HeatWaterHeaderView build(Context context) {
        HeatWaterHeaderView_ instance = new HeatWaterHeaderView_(context);
        // Views created in code get no framework onFinishInflate call, so this call is what
        // inflates and binds the children before the instance is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this
            // LinearLayout.
            inflate(getContext(), R.layout.view_heatwater_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super runs on every call, including repeat calls where inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener registers into whichever notifier is currently installed,
        // so this instance's notifier is swapped in for the call and the previous one is restored
        // afterwards, keeping the listener out of any outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HeatWaterHeaderView build(Context context, AttributeSet attrs) {
        HeatWaterHeaderView_ instance = new HeatWaterHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        CurrentShiDu = (TextView) hasViews.findViewById(R.id.CurrentShiDu);
        shezhiwendu = (TextView) hasViews.findViewById(R.id.shezhiwendu);
        temporhumidity = (TextView) hasViews.findViewById(R.id.temporhumidity);
        deviceHeaderCurrentTem = (TextView) hasViews.findViewById(R.id.deviceHeaderCurrentTem);
        huashuang = (ImageView) hasViews.findViewById(R.id.huashuang);
        shuixiangshezhi = (TextView) hasViews.findViewById(R.id.shuixiangshezhi);
        deviceHeaderAlarm = (ImageView) hasViews.findViewById(R.id.deviceHeaderAlarm);
        deviceHeaderRoot = (LinearLayout) hasViews.findViewById(R.id.deviceHeaderRoot);
        below = (RelativeLayout) hasViews.findViewById(R.id.below);
        shuixiangwendu = (TextView) hasViews.findViewById(R.id.shuixiangwendu);
        deviceHeaderTitle = (RelativeLayout) hasViews.findViewById(R.id.deviceHeaderTitle);
        // When the layout has no such id, the click wiring is skipped instead of throwing.
        if (deviceHeaderAlarm != null) {
            deviceHeaderAlarm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    HeatWaterHeaderView_.this.go2Alarm(view);
                }
            });
        }
        // initViews runs last so that every field it reads has already been assigned.
        initViews();
    }

}
