package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_wizard_indicator)
public class WizardIndicatorView extends LinearLayout {
    /**
     * Bound by AndroidAnnotations after inflation, and null before that.
     */
    @ViewById
    LinearLayout wizardIndicatorRootView;

    /**
     * Starts at 0 and is the value getSelected returns.
     */
    int selectedPosition = 0;

    public WizardIndicatorView(Context context) {
        super(context);
    }

    public WizardIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(final int length) {
    }


    public int getSelected() {
        return selectedPosition;
    }

    public void setSelected(int position) {
    }
}
