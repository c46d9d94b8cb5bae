/*
 * Pull-to-refresh header that replaces AbListViewHeader's view construction. An arrow image and a
 * hidden progress bar share one FrameLayout cell, placed beside a vertical column with a tips
 * label and a hidden time label, all centered in a grey row. After building the tree it records
 * the measured headerHeight, prepares two 180 ms arrow rotations, and puts the header into
 * STATE_NORMAL. setState and every field assigned here are inherited.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvefen.Microwell.R;

public class ListViewHeader extends AbListViewHeader {

    public ListViewHeader(Context context) {
        super(context);
    }

    public ListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView(Context context) {
        // Assigned before any AbViewUtil.scale call, which reads it.
        mContext = context;

        // 顶部刷新view
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerView.setBackgroundColor(getResources().getColor(R.color.sdk_background_color_grey));
        // 28 scaled units of padding above and below give the header its height beyond the
        // content.
        AbViewUtil.setPadding(headerView, 0, 28, 0, 28);

        // 箭头图片

        FrameLayout headImage = new FrameLayout(context);

        arrowImageView = new ImageView(context);
        arrowImageView.setImageResource(R.drawable.arrow);

        // Null parent, so the view can be placed with the shared LayoutParams below.
        headerProgressBar = (ProgressBar) inflate(context,
                R.layout.widget_progressbar, null);
        headerProgressBar.setVisibility(GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = AbViewUtil.scale(mContext, 50);
        layoutParams.height = AbViewUtil.scale(mContext, 50);

        // Arrow and progress bar share the same 50-by-50 params inside one FrameLayout, so they
        // overlap and their visibility decides which one is seen.
        headImage.addView(arrowImageView, layoutParams);
        headImage.addView(headerProgressBar, layoutParams);


        // 提示
        LinearLayout headTextLayout = new LinearLayout(context);
        tipsTextview = new TextView(context);
        headerTimeView = new TextView(context);

        headTextLayout.setOrientation(LinearLayout.VERTICAL);
        headTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        AbViewUtil.setPadding(headTextLayout, 0, 0, 0, 0);


        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        headTextLayout.addView(tipsTextview, layoutParams3);
        headTextLayout.addView(headerTimeView, layoutParams3);

        tipsTextview.setTextColor(getResources().getColor(R.color.sdk_font_color_grey));
        headerTimeView.setTextColor(getResources().getColor(R.color.sdk_font_color_grey));
        AbViewUtil.setTextSize(tipsTextview, 28);
        AbViewUtil.setTextSize(headerTimeView, 27);

        // The time label starts hidden, so only the tips text takes space.
        headerTimeView.setVisibility(GONE);

        // A new object is needed here because the earlier LayoutParams is still held by both
        // FrameLayout children, and changing it would resize them too.
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = AbViewUtil.scale(mContext, 10);

        // 整体布局
        LinearLayout headerLayout = new LinearLayout(context);

        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);

        // Both the image cell and the text column get centered gravity and a right margin of 10
        // scaled units.
        headerLayout.addView(headImage, layoutParams);
        headerLayout.addView(headTextLayout, layoutParams);


        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same full-width, content-height params are used for the inner row inside headerView
        // and for headerView inside this view.
        layoutParams2.gravity = Gravity.BOTTOM;
        headerView.addView(headerLayout, layoutParams2);

        addView(headerView, layoutParams2);

        // Measured only after the whole tree exists, so headerHeight includes the padding and
        // every child.
        AbViewUtil.measureView(this);
        headerHeight = getMeasuredHeight();

        // Rotates about the arrow's own center from 0 to -180 degrees, and the down animation
        // reverses it; fillAfter keeps the arrow at the end angle after each 180 ms run.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateUpAnim.setDuration(180);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateDownAnim.setDuration(180);
        mRotateDownAnim.setFillAfter(true);

        // Called last, once every view and both animations have been assigned.
        setState(STATE_NORMAL);

    }

}
