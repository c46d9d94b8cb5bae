/*
 * Subclass that inflates view_common_item_view into a CommonItemView, binds its five child views
 * by id and then calls initSytle. The constructors register the instance as a view-change listener
 * on its own notifier. onFinishInflate inflates only once and fires that notifier. The static
 * build methods create an instance and call onFinishInflate, so the view is usable without XML
 * inflation.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonItemView_
    extends CommonItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time when onFinishInflate is reached again,
     * for example after build.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommonItemView_(Context context) {
        super(context);
        init_();
    }

    public CommonItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CommonItemView build(Context context) {
        CommonItemView_ instance = new CommonItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_common_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current. This view's own notifier is
        // therefore swapped in only around the call, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommonItemView build(Context context, AttributeSet attrs) {
        CommonItemView_ instance = new CommonItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * All five fields are bound before initSytle runs, because it touches the root, arrow, title,
     * summary and divider views.
     */
    public void onViewChanged(HasViews hasViews) {
        commonItemViewBottom = hasViews.findViewById(R.id.commonItemViewBottom);
        commonItemViewRoot = ((RelativeLayout) hasViews.findViewById(R.id.commonItemViewRoot));
        commonItemViewArrow = ((ImageView) hasViews.findViewById(R.id.commonItemViewArrow));
        commonItemViewTitle = ((TextView) hasViews.findViewById(R.id.commonItemViewTitle));
        commonItemViewSummary = ((TextView) hasViews.findViewById(R.id.commonItemViewSummary));
        initSytle();
    }

}
