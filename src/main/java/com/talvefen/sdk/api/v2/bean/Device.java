/*
 * Holds one device entry as a plain serializable bean. Its fields use the snake_case keys of the
 * device list. Every value is kept as a String, including the online flag, which isOnline reads.
 * log writes all the fields as one debug line through LogUtil.
 */
package com.talvefen.sdk.api.v2.bean;

import com.talvefen.sdk.util.LogUtil;

import java.io.Serializable;

/** A device as the cloud lists it (2201): id, type, title, online "1"/"0", status s00, product id and model. */
public class Device implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized Device objects readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String title;
    private String online;
    private String s00;
    private String product_id;
    private String mstype;

    public Device() {
    }

    public Device(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public boolean isOnline() {
        // Only the exact string "1" counts as online. null, "0", "true" and " 1" all give false.
        return "1".equals(online);
    }

    public String getS00() {
        return s00;
    }

    public void setS00(String s00) {
        this.s00 = s00;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getMstype() {
        return mstype;
    }

    public void setMstype(String mstype) {
        this.mstype = mstype;
    }

    public void log() {
        // A null field prints as "null", so the line always shows all seven fields.
        LogUtil.d("Device{id=" + getId() + ", type=" + getType() + ", title=" + getTitle() + ", online=" + getOnline()
                + ", s00=" + getS00() + ", product_id=" + product_id + ", mstype=" + mstype + "}");
    }
}
