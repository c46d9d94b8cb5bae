package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes given in design pixels (a 720 pixel wide screen) scaled to this screen, and measuring of
 * views that are not laid out yet.
 */
public class AbViewUtil {

    private static final float DESIGN_WIDTH = 720f;

    /**
     * Scales a design-pixel value to this screen's pixels; a positive value stays at least 1.
     */
    public static int scale(Context context, float value) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int result = Math.round(value * width / DESIGN_WIDTH);
        if (value > 0 && result == 0) {
            result = 1;
        }
        return result;
    }

    public static void setTextSize(TextView textView, float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textView.getContext(), size));
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        Context context = view.getContext();
        view.setPadding(scale(context, left), scale(context, top), scale(context, right), scale(context, bottom));
    }

    /**
     * Measures the view with an unspecified width, and its own height when the layout params give
     * a fixed one, so getMeasuredHeight() is valid before layout.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int heightSpec;
        if (params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }
}
