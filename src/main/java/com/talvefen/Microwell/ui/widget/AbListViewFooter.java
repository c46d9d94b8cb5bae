/*
 * Shows the footer of the pull-to-refresh container in one of two states: with the progress bar
 * visible and the zhengzaijiazai text, or with the bar gone and the loadingmore text. A subclass
 * builds the views in initView, and the container reads getFooterHeight once and calls setState
 * when a load starts and when it ends.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvefen.Microwell.R;

/**
 * Pull-up footer of {@link AbPullToRefreshView}. A subclass builds the views in initView and sets
 * footerHeight; this class shows "load more" or the loading spinner.
 */
public abstract class AbListViewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    protected Context mContext;
    protected LinearLayout footerView;
    protected TextView footerTextView;
    protected ProgressBar footerProgressBar;
    /**
     * Must be set by initView, because AbPullToRefreshView reads it once at construction to size
     * the footer and to set its load threshold.
     */
    protected int footerHeight;

    public AbListViewFooter(Context context) {
        super(context);
        // initView runs before setState, so it must assign footerTextView and footerProgressBar or
        // this call fails.
        initView(context);
        setState(STATE_NORMAL);
    }

    public AbListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setState(STATE_NORMAL);
    }

    protected abstract void initView(Context context);

    public void setState(int state) {
        if (state == STATE_LOADING) {
            footerProgressBar.setVisibility(VISIBLE);
            footerTextView.setText(R.string.zhengzaijiazai);
        } else {
            footerProgressBar.setVisibility(GONE);
            footerTextView.setText(R.string.loadingmore);
        }
    }

    public void setTextColor(int color) {
        footerTextView.setTextColor(color);
    }

    public int getFooterHeight() {
        return footerHeight;
    }
}
