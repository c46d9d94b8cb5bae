/*
 * Carries one shared device's title and id as a serializable pair; each getter takes a Context and
 * returns the stored field as is.
 */
package com.talvefen.Microwell.bean;

import android.content.Context;

import java.io.Serializable;

public class Share_DeviceList implements Serializable {
	public String device_title;
	public String device_id;

	public String getdevice_title(Context context) {
		return device_title;
	}

	public void setdevice_title(String device_title) {
		this.device_title = device_title;
	}

	public String getdevice_id(Context context) {
		return device_id;
	}

	public void setdevice_id(String device_id) {
		this.device_id = device_id;
	}
}
