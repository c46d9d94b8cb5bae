/*
 * Serializable record of a device's online flag, IP, timestamped status string and current data,
 * with a helper that strips the leading timestamp and a debug dump.
 */
package com.talvefen.Microwell.bean;

import android.text.TextUtils;

import com.talvefen.sdk.util.LogUtil;

import java.io.Serializable;

public class ChicoNetworkStatus implements Serializable {
	String online;// ：在线 离线
	String ip;// : 当前连接到wifi的设备ip
	String s00;// ：当前时间
	ChicoDatas datas;// ：当前的数据对象

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getS00() {
		return s00;
	}

	public void setS00(String s00) {
		this.s00 = s00;
	}

	public ChicoDatas getDatas() {
		return datas;
	}

	public void setDatas(ChicoDatas datas) {
		this.datas = datas;
	}

	public void trimTime() {
		if (!TextUtils.isEmpty(s00)) {
			// Drops everything through the first comma, so "123,abc" becomes "abc"; with no comma,
			// indexOf is -1 and the string stays unchanged.
			s00 = s00.substring(s00.indexOf(",") + 1);
		}
	}

	public void log() {
		LogUtil.d("------------------------------------------");
		LogUtil.d("online              = " + online);
		LogUtil.d("ip                  = " + ip);
		LogUtil.d("s00                 = " + s00);
		// Prints the data through ChicoDatas.toString, which gives the city with its min/max
		// header.
		LogUtil.d("datas               = " + datas);
		LogUtil.d("------------------------------------------");
	}

}
