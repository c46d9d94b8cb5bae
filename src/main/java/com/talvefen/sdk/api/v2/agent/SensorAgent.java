package com.talvefen.sdk.api.v2.agent;

import android.content.Context;

import com.talvefen.sdk.api.v2.base.BaseAgent;

/** The sensor agent: screens register on it; it sends no request of its own. */
public class SensorAgent extends BaseAgent {

    public SensorAgent(Context context) {
        super(context);
    }
}
