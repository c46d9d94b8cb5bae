/*
 * Subclass that builds a CommonItemHeader by hand: it inflates view_common_item_header into
 * itself, finds the title view by id and then runs initSytle. Each constructor registers the
 * instance as a listener on its own OnViewChangedNotifier. onFinishInflate inflates once and fires
 * that notifier, which calls onViewChanged. The static build methods construct an instance and
 * call onFinishInflate directly, so code that is not inflating XML still gets a ready view.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonItemHeader_
    extends CommonItemHeader
    implements HasViews, OnViewChangedListener
{

    /**
     * onFinishInflate can be reached both from build and from XML inflation. This flag keeps the
     * layout from being added into the view twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CommonItemHeader_(Context context) {
        super(context);
        init_();
    }

    public CommonItemHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CommonItemHeader build(Context context) {
        CommonItemHeader_ instance = new CommonItemHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_common_item_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration targets whichever notifier is current. This view's own notifier
        // is therefore installed only around the call, and the previous one is put back so an
        // enclosing component's notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CommonItemHeader build(Context context, AttributeSet attrs) {
        CommonItemHeader_ instance = new CommonItemHeader_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The title view must be bound before initSytle, which writes the attribute text into it.
     */
    public void onViewChanged(HasViews hasViews) {
        commonItemHeaderTitle = ((TextView) hasViews.findViewById(R.id.commonItemHeaderTitle));
        initSytle();
    }

}
