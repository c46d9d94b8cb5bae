/*
 * Subclass that stores a Context: getInstance_ builds a fresh instance on every call, and rebind
 * replaces the stored context before rerunning the empty init_.
 */
package com.talvefen.Microwell.util;

import android.content.Context;

public final class JsonParseUtils_
    extends JsonParseUtils
{

    private Context context_;

    private JsonParseUtils_(Context context) {
        context_ = context;
        init_();
    }

    public static JsonParseUtils_ getInstance_(Context context) {
        return new JsonParseUtils_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
