/*
 * Parses a comma-separated air-device status string into named string fields, where each ID
 * constant is the field's position in that string. Timing fields hold semicolon-separated
 * schedules that getTimingList turns into TimingItem objects. Two static maps translate between UI
 * indices and the protocol's air volume and work mode codes.
 */
package com.talvefen.Microwell.bean;

import android.text.TextUtils;

import com.talvefen.Microwell.util.ChicoUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class HardwareAirStatus implements Serializable {

	/**
	 * IDs run from 0 to 19 and match both the switch in setValue and the field order that
	 * getStatus reads.
	 */
	public static final int ID_TEMPERATURE = 0,ID_POWER = 1,ID_AIR_VOLUME = 2,ID_WORK_MODE = 3;
	public static final int ID_TIMEING_1 = 4,ID_TIMEING_2 = 5,ID_TIMEING_3 = 6,ID_TIMEING_4 = 7,ID_TIMEING_5 = 8,ID_TIMEING_6 = 9;

	public static final int ID_PREPARE_LOW_POWER = 10,ID_PREPARE_LOW_TEM = 11,ID_PREPARE_HIGH_POWER = 12,ID_PREPARE_HIGH_TEM = 13;
	public static final int ID_KEYBOARD_LOCK = 14,ID_UNIT_TURN = 15,ID_TEM_JIAOZHENG = 16,ID_DIANCIFA = 17;
	public static final int ID_TEMPERATURE_SET = 18,ID_ALARM = 19;


		public String temperature = "0",power = "0",air_volume = "0",work_mode = "0";
		/**
		 * Timing fields start as null rather than "0", so a position missing from the status
		 * string yields no timing item.
		 */
		public String timeing_1,timeing_2,timeing_3,timeing_4,timeing_5,timeing_6;
		public String prepare_low_power = "0",prepare_low_tem = "0",prepare_high_power = "0",prepare_high_tem = "0";
		public String keyboard_lock = "0",unit_turn = "0",tem_jiaozheng = "0",diancifa = "0",temperature_set = "0",has_alarm = "0";


	/**
	 * Unknown ids, including positions past 19, fall to the default branch and are ignored.
	 */
	public void setValue(int id,String value){
		switch (id) {
			case ID_TEMPERATURE:
				temperature = value;
				break;
			case ID_POWER:
				power = value;
				break;
			case ID_AIR_VOLUME:
				air_volume = value;
				break;
			case ID_WORK_MODE:
				work_mode = value;
				break;
			case ID_TIMEING_1:
				timeing_1 = value;
				break;
			case ID_TIMEING_2:
				timeing_2 = value;
				break;
			case ID_TIMEING_3:
				timeing_3 = value;
				break;
			case ID_TIMEING_4:
				timeing_4 = value;
				break;
			case ID_TIMEING_5:
				timeing_5 = value;
				break;
			case ID_TIMEING_6:
				timeing_6 = value;
				break;
			case ID_PREPARE_LOW_POWER:
				prepare_low_power = value;
				break;
			case ID_PREPARE_LOW_TEM:
				prepare_low_tem = value;
				break;
			case ID_PREPARE_HIGH_POWER:
				prepare_high_power = value;
				break;
			case ID_PREPARE_HIGH_TEM:
				prepare_high_tem = value;
				break;
			case ID_KEYBOARD_LOCK:
				keyboard_lock = value;
				break;
			case ID_UNIT_TURN:
				unit_turn = value;
				break;
			case ID_TEM_JIAOZHENG:
				tem_jiaozheng = value;
				break;
			case ID_DIANCIFA:
				diancifa = value;
				break;
			case ID_TEMPERATURE_SET:
				temperature_set = value;
				break;
			case ID_ALARM:
				has_alarm = value;
				break;
			default:
				break;
		}
	}

	public boolean hasAlarm(){
		return "1".equals(has_alarm);
	}

	public boolean isPower() {
		return "1".equals(power);
	}
	


	public ArrayList<TimingItem> getTimingList() {
		ArrayList<TimingItem> list = new ArrayList<TimingItem>();
		// Slots are read in order from 1 to 6, so the list keeps that order and skips empty or
		// unparseable slots.
		String[] all = new String[] { timeing_1, timeing_2, timeing_3, timeing_4, timeing_5, timeing_6 };
		for (String timing : all) {
			if (!TextUtils.isEmpty(timing)) {
				TimingItem timingItem = parseTiming(timing);
				if (null != timingItem) {
					list.add(timingItem);
				}
			}
		}
		return list;
	}


	public TimingItem parseTiming(String timing) {
		if (TextUtils.isEmpty(timing)) {
			return null;
		}

		TimingItem timingItem = new TimingItem();

		String[] value = timing.split(";");
		// A schedule needs at least four parts with a non-blank fourth. For example,
		// "1;2;08:30;26" gives switch on, type "2", time "08:30" and temperature "26"; extra parts
		// are ignored.
		if (value.length < 4 || TextUtils.isEmpty(value[3].trim())) {
			return null;
		}

		for (int i = 0; i < value.length; i++) {
			switch (i) {
			case 0: // 开关
				timingItem.setTimingSwitch("1".equals(value[i]));
				break;
			case 1: // 定时类型
				timingItem.setTimingType(value[i]);
				break;
			case 2: // 时间
				timingItem.setTimingTime(value[i]);
				break;
			case 3: // 温度
				timingItem.setTimingTem(value[i]);
				break;
			default:
				break;
			}
		}

		// Every item parsed here gets the air device type.
		timingItem.setDeviceType(ChicoUtil.DEVICE_TYPE_AIR);

		return timingItem;
	}



	public static HardwareAirStatus getStatus(String all) {

		// String.split drops trailing empty strings, so "26,1,,2" sets positions 0 to 3 with
		// position 2 empty, while fields past the last value keep their defaults.
		String[] datas = all.split(",");
		HardwareAirStatus status = new HardwareAirStatus();
		for (int i = 0; i < datas.length; i++) {
			status.setValue(i, datas[i]);
		}

		return status;
	}

	public static HashMap<Integer, String> sVolumeMap = new HashMap<Integer, String>();
	public static HashMap<Integer, String> sModeMap = new HashMap<Integer, String>();
	static {
		// Volume indices map in reverse: UI index 0 sends "4" and index 3 sends "1".
		sVolumeMap.put(0, "4");
		sVolumeMap.put(1, "3");
		sVolumeMap.put(2, "2");
		sVolumeMap.put(3, "1");

		sModeMap.put(1, "0");
		sModeMap.put(2, "1");
		sModeMap.put(3, "8");
		sModeMap.put(4, "9");
	}

	public int getWorkModeId() {
		int id = 1;
		if (!TextUtils.isEmpty(work_mode)) {
			// Reverse lookup over the map's keys: a work_mode of "8" gives id 3, while an unknown
			// or empty code gives the default 1.
			for (int i : sModeMap.keySet()) {
				if (work_mode.equals(sModeMap.get(i))) {
					id = i;
					break;
				}
			}
		}
		return id;
	}

	public int getAirVolumeId() {
		// Defaults to 0 when air_volume is empty or not in the map; "2" maps back to id 2 and "1"
		// to id 3.
		int id = 0;
		if (!TextUtils.isEmpty(air_volume)) {
			for (int i : sVolumeMap.keySet()) {
				if (air_volume.equals(sVolumeMap.get(i))) {
					id = i;
					break;
				}
			}
		}
		return id;
	}

	public static String getAirVolumeValueById(int id) {
		// Returns null for ids outside 0 to 3.
		return sVolumeMap.get(id);
	}

	public static String getAirWorkModeValueById(int id) {
		return sModeMap.get(id);
	}

}
