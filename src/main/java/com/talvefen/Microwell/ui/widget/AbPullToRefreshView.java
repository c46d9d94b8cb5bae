/*
 * Stacks the header, the content child and the footer in one vertical column and turns vertical
 * drags into refresh and load-more pulls. All movement goes through one value, the header's top
 * margin: -headerHeight is rest, 0 shows the whole header, and -(headerHeight + footerHeight)
 * shows the whole footer. isRefreshViewScroll decides, for both touch callbacks, when a drag
 * belongs here and in which direction. Moves shift the margin by half the finger's travel, and a
 * release either starts a refresh or load through its listener or springs back. No new pull starts
 * until the matching finish method is called.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical container of a header, the one AdapterView or ScrollView child given in XML, and a
 * footer. Pulling the content down past the header's height refreshes; pulling it up at its end
 * loads more. The header sits above the top edge (negative top margin); moving that margin moves
 * the whole column, which brings the header or the footer into view.
 */
public abstract class AbPullToRefreshView extends LinearLayout {

    /**
     * The pull direction is set only by isRefreshViewScroll when it accepts a drag, and it is read
     * until the finger lifts.
     */
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    private AbListViewHeader mHeaderView;
    private AbListViewFooter mFooterView;
    private AdapterView<?> mAdapterView;
    private ScrollView mScrollView;

    /**
     * Both heights are read once in init from the subclass views, so later changes to headerHeight
     * or footerHeight have no effect here.
     */
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    /**
     * Moves shorter than this many pixels never start a pull.
     */
    private int mTouchSlop;
    private int mLastMotionY;
    private int mPullState;
    /**
     * True from the move that starts a pull until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mDragging;

    private boolean mEnablePullRefresh = true;
    private boolean mEnableLoadMore = true;
    /**
     * Set before the listener is called and cleared only by the finish methods; while either flag
     * is true, isRefreshViewScroll rejects every move.
     */
    private boolean mPullRefreshing;
    private boolean mPullLoading;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    public AbPullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected abstract AbListViewHeader createHeaderView(Context context);

    protected abstract AbListViewFooter createFooterView(Context context);

    /**
     * createHeaderView and createFooterView run inside this superclass constructor, before the
     * subclass's own field initializers, so overrides must not rely on those fields.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderView = createHeaderView(context);
        mHeaderViewHeight = mHeaderView.getHeaderHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // A header of height 120 gets a top margin of -120, which places it just above the top
        // edge.
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, params);

        mFooterView = createFooterView(context);
        // The footer is only created here; onFinishInflate adds it after the XML children, so it
        // ends up last in the column.
        mFooterViewHeight = mFooterView.getFooterHeight();
    }

    /**
     * Called only after inflation from XML, so an instance built with new never gets its footer
     * added or its content view found. When several matching children exist, the last one of each
     * kind is kept.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) view;
            } else if (view instanceof ScrollView) {
                mScrollView = (ScrollView) view;
            }
        }
        // Added after the content, with a fixed height, so it lies below the bottom edge.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        mFooterView.setVisibility(mEnableLoadMore ? VISIBLE : GONE);
    }

    /**
     * Lets the children handle the touch until a move qualifies as a pull, then returns true so
     * the rest of the gesture comes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastMotionY is not updated on moves that aren't taken, so deltaY is the total
                // travel since the finger went down; with a slop of 16, total travel of 5 and then
                // 17 pixels starts the pull at the second move.
                if (isRefreshViewScroll(y - mLastMotionY)) {
                    mDragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Handles the gesture once it has been intercepted, or from the start when no child took it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch (e.g. an empty list): follow it from here.
                mLastMotionY = y;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                // A gesture that began here must still pass isRefreshViewScroll; until it does,
                // moves are consumed without moving anything and mLastMotionY stays at the down
                // point.
                if (!mDragging) {
                    mDragging = isRefreshViewScroll(deltaY);
                    if (!mDragging) {
                        return true;
                    }
                }
                // The first move applied after a pull starts includes all the travel since the
                // down point, slop included.
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else {
                    footerPrepareToLoad(deltaY);
                }
                // Updated only after the move is applied, so later deltas are the step since the
                // previous move.
                mLastMotionY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A down pull refreshes only if the header was fully shown (margin 0 or more)
                    // and a listener is set; otherwise the header's state and margin return to
                    // rest.
                    int topMargin = getHeaderTopMargin();
                    if (mPullState == PULL_DOWN_STATE) {
                        if (topMargin >= 0 && mOnHeaderRefreshListener != null) {
                            headerRefreshing();
                        } else {
                            mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
                            setHeaderTopMargin(-mHeaderViewHeight);
                        }
                    } else {
                        // With a header of 120 and a footer of 90, the margin must have reached
                        // -210 or lower, which means the whole footer is in view, for a load to
                        // start.
                        if (-topMargin >= mHeaderViewHeight + mFooterViewHeight && mOnFooterLoadListener != null) {
                            footerLoading();
                        } else {
                            setHeaderTopMargin(-mHeaderViewHeight);
                        }
                    }
                }
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Whether a vertical move of deltaY starts a pull: down at the top of the content, or up at its
     * end. Sets the pull direction.
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // No new pull starts while a refresh or load runs, and none starts for moves under the
        // slop.
        if (mPullRefreshing || mPullLoading || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        if (mAdapterView != null) {
            if (deltaY > 0) {
                if (!mEnablePullRefresh) {
                    return false;
                }
                // An empty adapter view (no child) counts as being at the top, so an empty list
                // can still be pulled to refresh.
                View child = mAdapterView.getChildAt(0);
                if (child == null
                        || (mAdapterView.getFirstVisiblePosition() == 0
                        && child.getTop() >= mAdapterView.getPaddingTop())) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
            } else {
                if (!mEnableLoadMore) {
                    return false;
                }
                // Load-more needs the last item to be visible with its bottom within the bottom
                // padding; an empty adapter view has no last child and never loads more.
                View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
                if (lastChild != null
                        && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                        && lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
                    mPullState = PULL_UP_STATE;
                    return true;
                }
            }
        } else if (mScrollView != null) {
            View child = mScrollView.getChildAt(0);
            // A scroll view counts as at its top when scrollY is 0.
            if (deltaY > 0 && mEnablePullRefresh && mScrollView.getScrollY() == 0) {
                mPullState = PULL_DOWN_STATE;
                return true;
            }
            // It counts as at its end when the content height fits within height plus scrollY, for
            // example content 1500, height 800 and scrollY 700.
            if (deltaY < 0 && mEnableLoadMore && child != null
                    && child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    private void headerPrepareToRefresh(int deltaY) {
        // The header switches to READY once the margin reaches 0, that is, once it is fully shown,
        // and goes back to NORMAL if the finger moves back up.
        int topMargin = changingHeaderViewTopMargin(deltaY);
        if (topMargin >= 0) {
            mHeaderView.setState(AbListViewHeader.STATE_READY);
        } else {
            mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
        }
    }

    private void footerPrepareToLoad(int deltaY) {
        // The footer keeps its state during the pull; only footerLoading changes it.
        changingHeaderViewTopMargin(deltaY);
    }

    /**
     * Moves the column by half the finger's move; a pull never crosses back past the resting
     * position.
     */
    private int changingHeaderViewTopMargin(int deltaY) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Half the finger's travel, truncated toward zero: a margin of -120 with a deltaY of 40
        // gives -100, and with a deltaY of 3 gives -118.
        int topMargin = (int) (params.topMargin + deltaY * 0.5f);
        // A down pull never goes above rest (-headerHeight) and an up pull never goes below it, so
        // reversing the finger stops at the rest position.
        if (mPullState == PULL_DOWN_STATE) {
            topMargin = Math.max(topMargin, -mHeaderViewHeight);
        } else {
            topMargin = Math.min(topMargin, -mHeaderViewHeight);
        }
        setHeaderTopMargin(topMargin);
        return topMargin;
    }

    private void headerRefreshing() {
        // The flag and the pinned margin are set before the listener call, so a listener that
        // finishes at once through onHeaderRefreshFinish leaves a consistent rest state.
        mPullRefreshing = true;
        mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
        setHeaderTopMargin(0);
        mOnHeaderRefreshListener.onHeaderRefresh(this);
    }

    private void footerLoading() {
        mPullLoading = true;
        mFooterView.setState(AbListViewFooter.STATE_LOADING);
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mOnFooterLoadListener.onFooterLoad(this);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
        invalidate();
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    /**
     * Called by the owner when its refresh work is done; it resets unconditionally, even if no
     * refresh was running.
     */
    public void onHeaderRefreshFinish() {
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
        mPullRefreshing = false;
    }

    public void onFooterLoadFinish() {
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterView.setState(AbListViewFooter.STATE_NORMAL);
        mPullLoading = false;
    }

    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    public void setPullRefreshEnable(boolean enable) {
        // This only blocks new downward pulls; a refresh already running is not affected.
        mEnablePullRefresh = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mEnableLoadMore = enable;
        // Also hides the footer, and isRefreshViewScroll then rejects upward pulls as well.
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mOnFooterLoadListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }
}
