/*
 * Posts a user's suggestion as api 2602 through BaseAgent.request, so the reply reaches this
 * helper's registered listeners rather than a direct callback.
 */
package com.talvefen.sdk.api.v2.base;

import android.content.Context;

/** Miscellaneous cloud calls: the user's suggestions (2602). */
public class ToolAPIHelper extends BaseAgent {

    public ToolAPIHelper(Context context) {
        super(context);
    }

    public void addSuggestion(String type, String phone, String email, String content) {
        request(2602, params().fluentPut("type", type).fluentPut("phone", phone).fluentPut("email", email)
                .fluentPut("content", content));
    }
}
