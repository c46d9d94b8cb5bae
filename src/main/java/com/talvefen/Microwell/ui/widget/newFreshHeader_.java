/*
 * Subclass that carries out the binding declared on newFreshHeader. The constructor registers the
 * instance with a private OnViewChangedNotifier. onFinishInflate adds the newfresh_header layout
 * once and fires that notifier, and onViewChanged assigns each view field by id, attaches the
 * alarm click, then runs initViews. The build factories call onFinishInflate themselves because
 * views created in code get no such call from the framework.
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

public final class newFreshHeader_
        extends newFreshHeader
        implements HasViews, OnViewChangedListener {

    /**
     * Makes inflation happen at most once per instance, even if both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public newFreshHeader_(Context context) {
        super(context);
        init_();
    }

    public newFreshHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static newFreshHeader build(Context context) {
        newFreshHeader_ instance = new newFreshHeader_(context);
        // Without this call, a view created in code would have no children and null fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are attached straight to this view, because it is passed as the root.
            inflate(getContext(), R.layout.newfresh_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes into whichever notifier is currently installed, so this instance's
        // notifier is swapped in for the call and the prior one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static newFreshHeader build(Context context, AttributeSet attrs) {
        newFreshHeader_ instance = new newFreshHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        deviceHeaderAlarm = (ImageView) hasViews.findViewById(R.id.deviceHeaderAlarm);
        newFreshco2 = (TextView) hasViews.findViewById(R.id.newFreshco2);
        deviceHeaderRoot = (LinearLayout) hasViews.findViewById(R.id.deviceHeaderRoot);
        newFreshstate = (TextView) hasViews.findViewById(R.id.newFreshstate);
        pmlayout = (LinearLayout) hasViews.findViewById(R.id.pmlayout);
        newFreshpm = (TextView) hasViews.findViewById(R.id.newFreshpm);
        newFreshtemp = (TextView) hasViews.findViewById(R.id.newFreshtemp);
        deviceHeaderTitle = (RelativeLayout) hasViews.findViewById(R.id.deviceHeaderTitle);
        newFreshLvwang = (TextView) hasViews.findViewById(R.id.newFreshLvwang);
        co2layout = (LinearLayout) hasViews.findViewById(R.id.co2layout);
        // When the layout has no alarm id, the click wiring is skipped rather than throwing.
        if (deviceHeaderAlarm != null) {
            deviceHeaderAlarm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    newFreshHeader_.this.go2Alarm(view);
                }
            });
        }
        // Runs after every lookup, because initViews reads deviceHeaderTitle and
        // deviceHeaderAlarm.
        initViews();
    }

}
