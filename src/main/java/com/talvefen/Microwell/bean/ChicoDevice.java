/*
 * Extends the SDK device with list-display flags, online parsing and ordering by type then id. It
 * also keeps a status string cleaned of a leading timestamp and builds a title that falls back to
 * a device-kind label.
 */
package com.talvefen.Microwell.bean;

import android.content.Context;
import android.text.TextUtils;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.util.ChicoUtil;
import com.talvefen.sdk.api.v2.bean.Device;

import java.io.Serializable;

public class ChicoDevice extends Device implements Comparable,Serializable{
	String s00;
	public boolean mIsNeedShowHeader;
	
	public int mPositionForListView = -1;
	
	public boolean mIsExperience = false;
	
	@Override
	public String getS00() {
		return s00;
	}

	// s00 前面可能带有时间，保存时去掉这个时间
	@Override
	public void setS00(String s00) {
		try {
			// With no comma, split yields the whole string; if that is 13 characters, indexOf
			// gives -1 and substring(0) leaves it unchanged. A null argument throws inside the
			// try, and null is stored.
			String time = s00.split(",")[0];
			if (time.length() == "1474431644719".length()) {// 时间：1474431644719，13位
				s00 = s00.substring(s00.indexOf(",") + 1);
			}
		} catch (Exception e) {
		}
		this.s00 = s00;
	}


	public int getDisPlayType() {
		return ChicoUtil.isAirDeviceType(getType()) ? R.string.device_air_conditioner
				: ChicoUtil.isTstDeviceType(getType()) ? R.string.device_temperature_control
						: getType().equals(ChicoUtil.DEVICE_TYPE_Chushi) ? R.string.device_chushi_control
								: (getType().equals(ChicoUtil.DEVICE_TYPE_newFresh) ? R.string.device_xinfen_control
										: (getType().equals(ChicoUtil.DEVICE_TYPE_nuanfen) ? R.string.device_nuanfen_control
												: (getType().equals(ChicoUtil.DEVICE_TYPE_HEAT) ? R.string.device_hotwatermachine_control
														: R.string.device_unknown)));
	}

	@Override
	public boolean isOnline() {
		return "1".equals(getOnline());
	}

	@Override
	public int compareTo(Object another) {
		int result = 0;
		if (another instanceof ChicoDevice) {
			ChicoDevice otherDevice = (ChicoDevice) another;
			// Compares the joined strings, so type "1" with id "ab" comes before type "1" with id
			// "b"; any non-ChicoDevice argument compares as equal.
			result = (getType() + getId()).compareTo(otherDevice.getType() + otherDevice.getId());
		}
		return result;
	}

	public String getTitle(Context con) {
		String title = super.getTitle();
		if (!TextUtils.isEmpty(title)) {
			if (title.length() > 14) {
				title = title.substring(0, 14);
			}

		} else {
			// An id shorter than six characters makes substring throw.
			title = con.getString(getDisPlayType()) + "-" + getId().substring(getId().length() - 6);
		}
		return title;
	}

}
