/*
 * Parses a comma-separated status string from a temperature-cabinet device into named string
 * fields, where each ID constant is the position of its value in that string. getStatus splits the
 * string and passes each value to setValue by index, which logs every assignment. hasAlarm and
 * getWorkMode then read the stored fields as boolean flags.
 */
package com.talvefen.Microwell.bean;

import com.talvefen.sdk.util.LogUtil;

import java.io.Serializable;

/**
 * 变温柜协议类
 *
 */
public class HardwareTstStatus implements Serializable {
		// 定义ID
		public static final int ID_TEMPERATURE = 0,ID_YASUOJI_POWER = 1,ID_HUASHUANG_POWER = 2,ID_FENGJI_POWER = 3;
		/**
		 * IDs run from 0 to 35 with no gaps and follow the order of values in the device string.
		 */
		public static final int ID_SET_TEMPERATURE = 4,ID_KONGZHIHUICHA = 5,ID_VALUE_YASUOJI_DELAY_ON = 6,ID_CHAOWEN_DELAY_ALARM = 7;
		public static final int ID_VALUE_CHAOWEN_DELAY_ALARM = 8,ID_CHAOWEN_DELAY_ALARM_YIBIAO = 9,ID_KUWEN_SENSOR_JIAOZHENG = 10,ID_SHUWEI_SHOW_XIAOSHU = 11;
		public static final int ID_TIME_BILI_SHUCHU_OFF = 12,ID_TIME_BILI_SHUCHU_ON = 13,ID_VALUE_CHAOSHANGXIAN_ALARM = 14,ID_VALUE_CHAOXIAXIAN_ALRAM = 15;
		public static final int ID_TEM_ABS_CHAOWEN_ALARM = 16,ID_ALARM_MUSIC = 17,ID_HUASHUANG_ZHOUQI = 18,ID_TIME_HUASHUANG_HOU_DISHUI = 19;
		public static final int ID_CHUSHUANG_SHOW_MODE_KUWEN = 20,ID_HUASHUANG_TYPE = 21,ID_HUASHUANG_STOP_TEM = 22,ID_ZHENGFAQI_SENSOR = 23;
		public static final int ID_HUASHUANG_SENSOR_TEM_JIAOZHENG = 24,ID_FENGJI_WORK_MODE = 25,ID_HUASHUANG_DISHUI_HOU_FENGJI_DELAY = 26,ID_FENGJI_SHOUKONG_MODE_YASUOJI_TIME = 27;
		public static final int ID_TEM_FENGJI_ON = 28,ID_TEM_FENGJI_OFF = 29,ID_VALUE_FENGJI_ON_WENCHA = 30,ID_WORK_MODE = 31;
		public static final int ID_HUASHUANG_TIME = 32,ID_HUASHUANG_ZHOUQI_JISHIFANGSHI = 33,ID_ALARM = 34,ID_ZHIRESHANG = 35;
		
		// 定义一个所有属性
		public String temperature = "0",yasuoji_power = "0",yasuoji_delay_on = "0",huashuang_power = "0",fengji_power = "0";
		/**
		 * Every field defaults to "0", so values missing from a short status string read as off or
		 * zero.
		 */
		public String settemperature ="0",kongzhihuicha = "0",value_yasuoji_delay_on = "0",chaowen_delay_alarm = "0";
		public String value_chaowen_delay_alarm = "0",chaowen_delay_alarm_yibiao = "0",kuwen_sensor_jiaozheng = "0",shuwei_show_xiaoshu = "0";
		public String time_bili_shuchu_off = "0",time_bili_shuchu_on = "0",value_chaoshangxian_alarm = "0",value_chaoxiaxian_alram = "0";
		public String tem_abs_chaowen_alarm = "0",alarm_music = "0",huashuang_zhouqi = "0",time_huashuang_hou_dishui = "0";
		public String chushuang_show_mode_kuwen = "0",huashuang_type = "0",huashuang_stop_tem = "0",zhengfaqi_sensor = "0";
		public String huashuang_sensor_tem_jiaozheng ="0",fengji_work_mode = "0",huashuang_dishui_hou_fengji_delay = "0";
		public String fengji_shoukong_mode_yasuoji_time = "0",tem_fengji_on = "0",tem_fengji_off = "0",value_fengji_on_wencha = "0";
		public String work_mode = "0",time_huashuang = "0",huashuang_zhouqi_jishifangshi = "0",has_alarm = "0",zhireshang = "0";
		/**
		 * Maps one positional value to its field; ids outside 0 to 35 are ignored by the default
		 * branch but are still logged.
		 */
		public void setValue(int id,String value){
			switch (id) {
				case ID_TEMPERATURE:
					temperature = value;
					break;
				case ID_YASUOJI_POWER:
					yasuoji_power = value;
					break;
				case ID_HUASHUANG_POWER:
					huashuang_power = value;
					break;
				case ID_FENGJI_POWER:
					fengji_power = value;
					break;
				case ID_SET_TEMPERATURE:
					settemperature = value;
					break;
				case ID_KONGZHIHUICHA:
					kongzhihuicha = value;
					break;
				case ID_VALUE_YASUOJI_DELAY_ON:
					value_yasuoji_delay_on = value;
					break;
				case ID_CHAOWEN_DELAY_ALARM:
					chaowen_delay_alarm = value;
					break;
				case ID_VALUE_CHAOWEN_DELAY_ALARM:
					value_chaowen_delay_alarm = value;
					break;
				case ID_CHAOWEN_DELAY_ALARM_YIBIAO:
					chaowen_delay_alarm_yibiao = value;
					break;
				case ID_KUWEN_SENSOR_JIAOZHENG:
					kuwen_sensor_jiaozheng = value;
					break;
				case ID_SHUWEI_SHOW_XIAOSHU:
					shuwei_show_xiaoshu = value;
					break;
				case ID_TIME_BILI_SHUCHU_OFF:
					time_bili_shuchu_off = value;
					break;
				case ID_TIME_BILI_SHUCHU_ON:
					time_bili_shuchu_on = value;
					break;
				case ID_VALUE_CHAOSHANGXIAN_ALARM:
					value_chaoshangxian_alarm = value;
					break;
				case ID_VALUE_CHAOXIAXIAN_ALRAM:
					value_chaoxiaxian_alram = value;
					break;
				case ID_TEM_ABS_CHAOWEN_ALARM:
					tem_abs_chaowen_alarm = value;
					break;
				case ID_ALARM_MUSIC:
					alarm_music = value;
					break;
				case ID_HUASHUANG_ZHOUQI:
					huashuang_zhouqi = value;
					break;
				case ID_TIME_HUASHUANG_HOU_DISHUI:
					time_huashuang_hou_dishui = value;
					break;
				case ID_CHUSHUANG_SHOW_MODE_KUWEN:
					chushuang_show_mode_kuwen = value;
					break;
				case ID_HUASHUANG_TYPE:
					huashuang_type = value;
					break;
				case ID_HUASHUANG_STOP_TEM:
					huashuang_stop_tem = value;
					break;
				case ID_ZHENGFAQI_SENSOR:
					zhengfaqi_sensor = value;
					break;
				case ID_HUASHUANG_SENSOR_TEM_JIAOZHENG:
					huashuang_sensor_tem_jiaozheng = value;
					break;
				case ID_FENGJI_WORK_MODE:
					fengji_work_mode = value;
					break;
				case ID_HUASHUANG_DISHUI_HOU_FENGJI_DELAY:
					huashuang_dishui_hou_fengji_delay = value;
					break;
				case ID_FENGJI_SHOUKONG_MODE_YASUOJI_TIME:
					fengji_shoukong_mode_yasuoji_time = value;
					break;
				case ID_TEM_FENGJI_ON:
					tem_fengji_on = value;
					break;
				case ID_TEM_FENGJI_OFF:
					tem_fengji_off = value;
					break;
				case ID_VALUE_FENGJI_ON_WENCHA:
					value_fengji_on_wencha = value;
					break;
				case ID_WORK_MODE:
					work_mode = value;
					break;
				case ID_HUASHUANG_TIME:
					time_huashuang = value;
					break;
				case ID_HUASHUANG_ZHOUQI_JISHIFANGSHI:
					huashuang_zhouqi_jishifangshi = value;
					break;
				case ID_ALARM:
					has_alarm = value;
					break;
				case ID_ZHIRESHANG:
					zhireshang = value;
					break;
				default:
					break;
			}
			// Both log lines run for every id, so one full status string writes two debug lines
			// per value.
			LogUtil.d("tst---------id-------" + id + "------value-------->" + value);
			LogUtil.d("tst---------fengji_work_mode----->" + fengji_work_mode);
		}

		public boolean hasAlarm(){

			// Only the exact text "1" at position 34 counts as an alarm.
			return "1".equals(has_alarm);
		}

		public static HardwareTstStatus getStatus(String all) {

			// Trailing empty values are dropped by split, so "5,1,,0" assigns positions 0 to 3,
			// with position 2 empty, and leaves the rest at "0".
			String[] datas = all.split(",");
			HardwareTstStatus status = new HardwareTstStatus();
			for (int i = 0; i < datas.length; i++) {
				// The loop index is the field id, so the order of values in the string decides
				// which field each value fills.
				status.setValue(i, datas[i]);
			}
			return status;
		}

	// {变温柜的工作模式的逻辑(true:正在执行的模式):}
	public boolean[] getWorkMode() {
		// Indices 0 and 1 come from work_mode and cannot both be true, and neither is set for any
		// code other than "0" or "1". Index 2 follows huashuang_power and index 3 follows
		// fengji_power.
		boolean[] modes = new boolean[4];

		if ("0".equals(work_mode)) {
			modes[0] = true;
		}
		if ("1".equals(work_mode)) {
			modes[1] = true;
		}

		if ("1".equals(huashuang_power)) {
			modes[2] = true;
		}
		if ("1".equals(fengji_power)) {
			modes[3] = true;
		}

		// With work_mode "1", huashuang_power "0" and fengji_power "1", the result is {false,
		// true, false, true}.
		return modes;

	}
}
