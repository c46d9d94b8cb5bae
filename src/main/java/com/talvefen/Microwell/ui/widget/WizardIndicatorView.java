/*
 * Row of square step indicators: initView rebuilds one plain View per step, and setSelected paints
 * the chosen index with one fixed color and every other indicator with a second color.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_wizard_indicator)
public class WizardIndicatorView extends LinearLayout {
    @ViewById
    LinearLayout wizardIndicatorRootView;

    /**
     * Kept across initView calls, so rebuilding the row keeps the same step highlighted.
     */
    int selectedPosition = 0;

    public WizardIndicatorView(Context context) {
        super(context);
    }

    public WizardIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(final int length) {
        wizardIndicatorRootView.removeAllViews();
        // 8 dp converted to pixels; at a density of 2.0 each square is 16 px with 8 px margins on
        // each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            wizardIndicatorRootView.addView(new View(getContext()), params);
        }
        setSelected(selectedPosition);
    }


    public int getSelected() {
        return selectedPosition;
    }

    /**
     * The index is stored even if it lies outside 0 to childCount-1; in that case every indicator
     * gets the unselected color.
     */
    public void setSelected(int position) {
        selectedPosition = position;
        for (int i = 0; i < wizardIndicatorRootView.getChildCount(); i++) {
            wizardIndicatorRootView.getChildAt(i).setBackgroundColor(i == position ? 0xFF1E88E5 : 0xFFBDBDBD);
        }
    }
}
