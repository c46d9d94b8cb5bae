/*
 * Builds the seek bar by inflating view_seek_bar into itself, then binds the bar and its three
 * labels by id and runs initViews so the change listener is attached. The build methods construct
 * an instance and finish inflation at once for use from code. Layout inflation calls
 * onFinishInflate itself.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChicoSeekBar_
    extends ChicoSeekBar
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation so that a second onFinishInflate, whether after build or from the
     * framework, does not add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChicoSeekBar_(Context context) {
        super(context);
        init_();
    }

    public ChicoSeekBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ChicoSeekBar build(Context context) {
        ChicoSeekBar_ instance = new ChicoSeekBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_seek_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one so registration lands on it, then
        // restores the previous notifier so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChicoSeekBar build(Context context, AttributeSet attrs) {
        ChicoSeekBar_ instance = new ChicoSeekBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are assigned before initViews runs, because it uses seekBar.
        seekBar = ((SeekBar) hasViews.findViewById(R.id.seekBar));
        seekProgress = ((TextView) hasViews.findViewById(R.id.seekProgress));
        seekBarRight = ((TextView) hasViews.findViewById(R.id.seekBarRight));
        seekBarLeft = ((TextView) hasViews.findViewById(R.id.seekBarLeft));
        initViews();
    }

}
