/*
 * Drives the pull-down header through three states by switching the arrow, the progress bar and
 * the tip text, and rotates the arrow as a pull crosses the ready point. A subclass builds the
 * views and both animations in initView. AbPullToRefreshView calls setState on every move, and the
 * recorded mState both suppresses repeats and picks the arrow animation when the header returns to
 * normal.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvefen.Microwell.R;

/**
 * Pull-down header of {@link AbPullToRefreshView}. A subclass builds the views in initView and
 * sets headerHeight; this class switches them between the three states.
 */
public abstract class AbListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    protected Context mContext;
    protected LinearLayout headerView;
    protected ImageView arrowImageView;
    protected ProgressBar headerProgressBar;
    protected TextView tipsTextview;
    protected TextView headerTimeView;
    protected int headerHeight;
    protected Animation mRotateUpAnim;
    protected Animation mRotateDownAnim;

    /**
     * Starts at -1, a value no state uses, so the first setState call is applied even for
     * STATE_NORMAL.
     */
    private int mState = -1;

    public AbListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public AbListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    protected abstract void initView(Context context);

    public void setState(int state) {
        // Repeated calls with the same state do nothing, so the per-move calls from the container
        // don't restart the arrow animation.
        if (state == mState) {
            return;
        }
        switch (state) {
            case STATE_READY:
                arrowImageView.setVisibility(VISIBLE);
                headerProgressBar.setVisibility(GONE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(mRotateUpAnim);
                tipsTextview.setText(R.string.songkaishuaxin);
                break;
            case STATE_REFRESHING:
                // Any running arrow rotation is stopped before the arrow is hidden for refreshing.
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(GONE);
                headerProgressBar.setVisibility(VISIBLE);
                tipsTextview.setText(R.string.zhengzaijiazai);
                break;
            default:
                arrowImageView.setVisibility(VISIBLE);
                headerProgressBar.setVisibility(GONE);
                arrowImageView.clearAnimation();
                // The arrow rotates back only when leaving READY; on the first call or after
                // refreshing it appears without animation.
                if (mState == STATE_READY) {
                    arrowImageView.startAnimation(mRotateDownAnim);
                }
                tipsTextview.setText(R.string.xialashuaxin);
                break;
        }
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }
}
