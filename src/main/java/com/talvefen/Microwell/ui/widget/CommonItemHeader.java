/*
 * A linear layout whose content is a title text view, filled from the commonTitle XML attribute or
 * from the setters. The two-argument constructor captures the attribute array. The array is read
 * in initSytle once the child views exist. The subclass with the trailing underscore calls
 * initSytle after it inflates the layout and binds the title view.
 */
package com.talvefen.Microwell.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_common_item_header)
public class CommonItemHeader extends LinearLayout {

    /**
     * Held from construction until initSytle reads it. It stays null when the view is built
     * without attributes, and initSytle then does nothing.
     */
    TypedArray typeArray;

    @ViewById
    TextView commonItemHeaderTitle;

    public CommonItemHeader(Context context) {
        super(context);
    }

    public CommonItemHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        typeArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemHeader);
    }

    @AfterViews
    void initSytle() {
        if (typeArray != null) {
            // If the attribute is absent this gives null, which shows as empty text.
            String title = typeArray.getString(R.styleable.CommonItemHeader_commonTitle);
            commonItemHeaderTitle.setText(title);
            // Recycled after the single read. The inflate-once flag in the subclass keeps
            // initSytle to one call per instance.
            typeArray.recycle();
        }
    }

    public String getTitle(){
        return commonItemHeaderTitle.getText().toString();
    }
    
    /**
     * An Integer is treated as a string resource id, so setTitle(R.string.x) shows that string.
     * Any other object is shown through its toString().
     */
    public void setTitle(Object title){
        if(title instanceof Integer)
        	commonItemHeaderTitle.setText((Integer) title);
        else
        	commonItemHeaderTitle.setText(title.toString());
        
        
    }
}
