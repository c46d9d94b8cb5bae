/*
 * Pages through a fixed list of guide images in a ViewPager and keeps an indicator in step with
 * the selected page. initData wires the adapter, page listener and indicator, sizing the indicator
 * from the same image array so the page and indicator counts stay equal; when bootStart is true
 * the header is hidden.
 */
package com.talvefen.Microwell.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.adapter.WizardPageAdapter;
import com.talvefen.Microwell.ui.widget.WizardIndicatorView;
import com.talvefen.sdk.util.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wizard)
public class WizardActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener{


    /**
     * Array order is page order; with nine entries the pages run from index 0 to 8.
     */
    private static final int[] IMAGE_SOURCES = new int[]{
            R.drawable.ex00, R.drawable.ex01, R.drawable.ex02, R.drawable.ex03,R.drawable.ex04, R.drawable.ex05,
            R.drawable.ex06, R.drawable.ex07, R.drawable.ex08
    };




    /**
     * False unless the launcher passes true, which hides wizardHeader.
     */
    @Extra
    boolean bootStart = false;

    @ViewById
    ViewPager wizardViewPager;

    @ViewById
    WizardIndicatorView wizardIndicator;

    @ViewById
    RelativeLayout wizardHeader;



    WizardPageAdapter wizardPageAdapter;


    @AfterViews
    void initData() {
        setBackTitle2(R.string.menu_item_help_text);
        //构建适配器
        wizardPageAdapter = new WizardPageAdapter(this, IMAGE_SOURCES);
        wizardViewPager.setAdapter(wizardPageAdapter);
        wizardViewPager.setOnPageChangeListener(this);
        wizardIndicator.initView(IMAGE_SOURCES.length);
        if (bootStart) wizardHeader.setVisibility(View.GONE);
        setTitle("操作指南");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Moves the indicator to the page just selected.
     */
    @Override
    public void onPageSelected(int position) {
        wizardIndicator.setSelected(position);
    }

    /**
     * True only for the final index, e.g. 8 when nine images are listed, since 9 - 8 == 1.
     */
    private boolean isLastPosition(int position) {

        return IMAGE_SOURCES.length - position == 1;
    }

    /**
     * Scroll state changes are only logged.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.d("=========" + state);
    }


}
