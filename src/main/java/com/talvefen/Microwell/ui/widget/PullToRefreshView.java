package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container the layouts use: {@link ListViewHeader} on top and
 * {@link ListViewFooter} below the content.
 */
public class PullToRefreshView extends AbPullToRefreshView {

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AbListViewHeader createHeaderView(Context context) {
        return new ListViewHeader(context);
    }

    @Override
    protected AbListViewFooter createFooterView(Context context) {
        return new ListViewFooter(context);
    }
}
