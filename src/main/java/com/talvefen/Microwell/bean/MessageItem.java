/*
 * Serializable message record holding the creation time, the content and the sending device's
 * identity, plus display flags for the type header, the day header and placement at the bottom.
 * Its time getters format create_time through AndroidUtil at three precisions, and compareTo
 * orders messages newest first.
 */
package com.talvefen.Microwell.bean;

import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.LogUtil;

import java.io.Serializable;

/**
 * 消息对象
 * 
 */
public class MessageItem implements Serializable,Comparable {

	/**
	 * This time value goes straight to AndroidUtil.getTimeString and is compared as a number in
	 * compareTo.
	 */
	long create_time;

	String device_title;

	/**
	 * Display flags are set from outside; their getters and setters only store and return them.
	 */
	boolean isShowTypeHeader;

	boolean isShowDayHeader;

	//移到最底部
	boolean isBottom;

	boolean isAlarmMessage;


	public String getDevice_title() {
		return device_title;
	}

	public void setDevice_title(String device_title) {
		this.device_title = device_title;
	}

	public boolean isShowTypeHeader() {
		return isShowTypeHeader;
	}

	public void setShowTypeHeader(boolean showTypeHeader) {
		isShowTypeHeader = showTypeHeader;
	}

	public boolean isShowDayHeader() {
		return isShowDayHeader;
	}

	public void setShowDayHeader(boolean showDayHeader) {
		isShowDayHeader = showDayHeader;
	}

	public boolean isAlarmMessage() {
		return isAlarmMessage;
	}

	public String getContent() {
		return content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getDevice_type() {
		return device_type;
	}

	public boolean isBottom() {
		return isBottom;
	}

	public void setBottom(boolean isBottom) {
		this.isBottom = isBottom;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getSensor_id() {
		return sensor_id;
	}

	public void setSensor_id(String sensor_id) {
		this.sensor_id = sensor_id;
	}

	/**
	 * 消息内容
	 */
	String content;

	/**
	 * getDay, getHour and getTimeString differ only in the pattern they pass: the date, hours and
	 * minutes, or the full timestamp with seconds.
	 */
	public String getDay() {
		return AndroidUtil.getTimeString(create_time, "yyyy-MM-dd");
	}

	public String getHour() {
		return AndroidUtil.getTimeString(create_time, "HH:mm");
	}



	/**
	 * 收到该消息的设备的ID
	 */
	String device_id;

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	String device_model;
	/**
	 * 收到该消息的设备的设备类型
	 */
	String device_type;

	/**
	 * 传感器的ID
	 */
	String sensor_id;

	public String getTimeString() {
		return AndroidUtil.getTimeString(create_time, "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int compareTo(Object another) {
		int result = 0;
		if (another instanceof MessageItem) {
			MessageItem otherItem = (MessageItem) another;
			// Descending order: an item created at 2000 compared with one at 1000 returns -1, so
			// sorting puts the newer one first. Arguments that are not MessageItem compare as
			// equal.
			result = getCreate_time() < otherItem.getCreate_time() ? 1 : (getCreate_time() == otherItem.getCreate_time() ? 0 : -1);
		}
		return result;
	}

	public void log() {
		LogUtil.d("------------------------------------------");
		// device_title and device_model are not printed.
		LogUtil.d("create_time         = " + create_time);
		LogUtil.d("content             = " + content);
		LogUtil.d("device_type                = " + device_type);
		LogUtil.d("device_id           = " + device_id);
		LogUtil.d("sensor_id           = " + sensor_id);
		LogUtil.d("------------------------------------------");
	}
}
