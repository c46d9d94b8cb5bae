package com.talvefen.sdk.api.v2.agent;

import android.content.Context;

import com.talvefen.sdk.api.v2.base.BaseAgent;

/** The devices' history (2403). */
public class DataAgent extends BaseAgent {

    public DataAgent(Context context) {
        super(context);
    }

    /** deviceIds: null or "" for all devices, one id, or ids joined by commas; page is 1-based. */
    public void getAllHistory(String deviceIds, int page) {
        request(2403, params().fluentPut("device_ids", deviceIds).fluentPut("page", page));
    }
}
