/*
 * A tappable row with a title, an optional summary, an arrow icon and an optional bottom divider.
 * The two-argument constructor captures the XML attributes. initSytle runs after the layout's
 * views are bound; it applies the attributes, recycles the array and routes clicks on the inner
 * root layout to this view's onClick. A listener passed to setOnClickListener is stored in a field
 * rather than given to the framework, and onClick forwards to it with this row as the clicked
 * view.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_common_item_view)
public class CommonItemView extends RelativeLayout implements View.OnClickListener {

    @ViewById
    RelativeLayout commonItemViewRoot;

    @ViewById
    ImageView commonItemViewArrow;

    @ViewById
    TextView commonItemViewTitle;

    @ViewById
    TextView commonItemViewSummary;

    @ViewById
    View commonItemViewBottom;

    /**
     * Null when built without attributes. In that case only the click wiring in initSytle runs.
     */
    TypedArray typeArray;

    /**
     * Receives the taps made on the inner root layout; see onClick.
     */
    OnClickListener mOnClickListener;

    public CommonItemView(Context context) {
        super(context);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        typeArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
    }

    @AfterViews
    void initSytle() {
        if (typeArray != null) {
            String title = typeArray.getString(R.styleable.CommonItemView_commonItemTitle);
            String summary = typeArray.getString(R.styleable.CommonItemView_commonItemSummary);

            // -1 means "not set". A color of exactly -1 (0xFFFFFFFF, opaque white) therefore
            // counts as absent and is not applied.
            int titleColor = typeArray.getColor(R.styleable.CommonItemView_commonItemTitleColor, -1);
            int summaryColor = typeArray.getColor(R.styleable.CommonItemView_commonItemSummaryColor, -1);

            // getResourceId yields -1 when the attribute is absent. The check below also skips 0,
            // so only a real resource id replaces the arrow image.
            int arrowIcon = typeArray.getResourceId(R.styleable.CommonItemView_commonItemArrowSource, -1);

            boolean bottomLine = typeArray.getBoolean(R.styleable.CommonItemView_commonItemBottomLine, false);

            setTitle(title);
            setSummary(summary);
            if (titleColor != -1)
                setTitleColor(titleColor);
            if (summaryColor != -1)
                setSummaryColor(summaryColor);
            if (arrowIcon > 0)
                commonItemViewArrow.setImageResource(arrowIcon);
            
            // An absent or empty summary hides the summary view with GONE. A later setSummary call
            // only sets text, so it does not make the view visible again.
            if (TextUtils.isEmpty(summary))
                commonItemViewSummary.setVisibility(View.GONE);
            
            // This only turns the divider on. A false or missing attribute leaves the divider with
            // the visibility the layout gives it.
            if (bottomLine)
                setBottoomLine(true);
            typeArray.recycle();
        }

        // Runs even without attributes, so every inflated row forwards its taps.
        commonItemViewRoot.setOnClickListener(this);
    }

    public void setTitle(String title) {
        commonItemViewTitle.setText(title);
    }

    public void setSummary(String summary) {
        commonItemViewSummary.setText(summary);
    }

    public void setTitleColor(int color) {
        commonItemViewTitle.setTextColor(color);
    }

    public void setSummaryColor(int color) {
        commonItemViewSummary.setTextColor(color);
    }

    public void setBottoomLine(boolean visibility) {
        commonItemViewBottom.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides the View method, so the listener is not attached to this outer layout. Taps reach
     * the listener only through the inner root, whose listener is this view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Passes this row rather than the inner root, so a listener receives the same view it was
        // registered on.
        if (mOnClickListener != null)
            mOnClickListener.onClick(this);
    }
}
