/*
 * Load-more footer that replaces AbListViewFooter's view construction. It builds a centered
 * horizontal row with a hidden progress bar and a text label, adds that row to itself at full
 * width, then measures itself to record footerHeight. Sizes pass through AbViewUtil.scale and
 * setTextSize, so values such as 100 or 50 are in that utility's units, not raw pixels.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvefen.Microwell.R;

public class ListViewFooter extends AbListViewFooter {

    public ListViewFooter(Context context) {
        super(context);
    }

    public ListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {

        // mContext must be assigned first because every AbViewUtil.scale call below reads it.
        mContext = context;

        // 底部view
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        footerView.setBackgroundColor(getResources().getColor(R.color.sdk_background_color_grey));
        footerView.setMinimumHeight(AbViewUtil.scale(mContext, 100));


        // 底部文本字符串
        LinearLayout.LayoutParams layoutParams = null;
        footerTextView = new TextView(context);
        footerTextView.setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(getResources().getColor(R.color.sdk_font_color_grey));
        AbViewUtil.setTextSize(footerTextView, 30);
        AbViewUtil.setPadding(footerView, 0, 10, 0, 10);

        // Inflated with a null parent so it can be added below with explicit LayoutParams.
        footerProgressBar = (ProgressBar) inflate(context,
                R.layout.widget_progressbar, null);

        // The progress bar starts hidden, so only the text label is seen until it is made visible.
        footerProgressBar.setVisibility(GONE);

        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        // The WRAP_CONTENT sizes are replaced by a fixed square of 50 by 50 scaled units.
        layoutParams.width = AbViewUtil.scale(mContext, 50);
        layoutParams.height = AbViewUtil.scale(mContext, 50);

        layoutParams.rightMargin = AbViewUtil.scale(mContext, 10);

        footerView.addView(footerProgressBar, layoutParams);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        footerView.addView(footerTextView, layoutParams3);

        // Full width, so the centered row spans the whole list.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        addView(footerView, layoutParams4);

        // Measurement comes after every addView, so footerHeight covers the finished tree,
        // including the 10-unit top and bottom padding.
        AbViewUtil.measureView(this);
        footerHeight = getMeasuredHeight();

    }

}
