package com.talvefen.sdk.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;

/** Volley's NetworkImageView under the library's name, for layouts. */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
