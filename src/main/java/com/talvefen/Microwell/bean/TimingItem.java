/*
 * Describes one timer entry for a device: type code, time and temperature as strings, an on/off
 * switch, and two public fields for list display. getTimingTypeDisplay turns the type code into a
 * string resource id, and toString packs the entry into one semicolon-separated line.
 */
package com.talvefen.Microwell.bean;

import android.text.TextUtils;

import com.talvefen.Microwell.R;

import java.io.Serializable;

public class TimingItem implements Serializable {
	String deviceType;                                      // 设备型号
	String timingType;                                      // 定时类型
	String timingTime;                                      // 定时时间
	String timingTem;                                       // 定时温度
	boolean timingSwitch;                                   // 当前定时状态：打开 或 关闭
    public boolean mIsNeedShowHeader;					    // 该条目是否需要头布局
    public int mPositionForListView;                        // 在listview当中的位置

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getTimingType() {
		return timingType;
	}

	public void setTimingType(String timingType) {
		this.timingType = timingType;
	}

	public String getTimingTime() {
		return timingTime;
	}

	public void setTimingTime(String timingTime) {
		this.timingTime = timingTime;
	}

	public String getTimingTem() {
		return timingTem;
	}

	public void setTimingTem(String timingTem) {
		this.timingTem = timingTem;
	}

	public boolean getTimingSwitch() {
		return timingSwitch;
	}

	public void setTimingSwitch(boolean timingSwitch) {
		this.timingSwitch = timingSwitch;
	}
	/**
	 * Parses timingType as a number and picks the matching label. Any other number falls back to
	 * the preset type1 id, and so do null or non-numeric text because the exception is caught, so
	 * "abc" and "7" both give type1.
	 */
	public int getTimingTypeDisplay() {
		int resId = R.string.device_control_timing_type1;
		try {
			switch (Integer.valueOf(timingType)) {
			case 1:
				resId = R.string.device_control_timing_type1;
				break;
			case 2:
				resId = R.string.device_control_timing_type2;
				break;
			case 3:
				resId = R.string.device_control_timing_type3;
				break;			
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
	
	/**
	 * Writes switch;type;time[;tem]. For example, on, "2", "08:30", "25" gives "1;2;08:30;25". A
	 * null or empty temperature drops the last field and its separator, while a null type or time
	 * is written as the text null.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(timingSwitch?"1":"0");
		sb.append(";");
		sb.append(timingType);
		sb.append(";");
		sb.append(timingTime);
		sb.append(TextUtils.isEmpty(timingTem)?"":(";"+timingTem));		
		return sb.toString();
	}
}
