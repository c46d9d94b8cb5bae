/*
 * Gives a ViewPager one ImageView per drawable id in the array. Each page view is also the key
 * object returned to the pager, so isViewFromObject compares by identity, and destroyItem removes
 * the same view.
 */
package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Guide pages: one full-size image per page, built in code.
 */
public class WizardPageAdapter extends PagerAdapter {

    Context mContext;

    int[] mImageResIds;

    public WizardPageAdapter(Context context, int[] imageResIds) {
        this.mContext = context;
        this.mImageResIds = imageResIds;
    }

    @Override
    public int getCount() {
        // An empty array gives no pages.
        return mImageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches the image to the page size without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(mImageResIds[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
