/*
 * Extends the base option-code set with integer codes for device settings and actions, grouped
 * into general control, device service codes, an air-conditioner block and a sauna block. Values
 * mix decimal and hexadecimal literals, so a new code must be checked in both forms against every
 * existing one to keep codes distinct. The air block fills 0x3c to 0x45 and the sauna block fills
 * 0x14 to 0x33, both with no gaps.
 */
package com.talvefen.Microwell.hardware;

import com.talvefen.sdk.hardware.OptionCode;

public class ChicoOptionCode extends OptionCode {

	// 0=关机
	// 1=开机
	public static final int STATUS_TURN_ON_OFF = 1;  // 开机关机

	public static final int STATUS_WORK_MODE = 2;     // 工作模式

	public static final int STATUS_AIR_SET_TEM = 3;    // 设定温度

	// 是否接通电源
	public static final int STATUS_CONNECT_STATUS = 80;

	// 修改AP名称、公司名称
	public static final int STATUS_MOFIFY_AP_NAME_COMPANY_ID = 81;
	
	/**
	 * These three consecutive decimal codes sit between the sauna block's top code 0x33 and the
	 * air block's first code 0x3c, so they overlap neither block.
	 */
	public static final int STATUS_HW_UPDATE_BEGIN = 53;
	public static final int STATUS_HW_UPDATE_SEND_CODE = 54;
	public static final int STATUS_HW_GET_INFO = 55;
	
	/**
	 * The fault, find-device and AP-mode codes fall outside both setting blocks, below 0x14 or
	 * above 0x45, so they clash with no setting code.
	 */
	public static final int STATUS_FAULT = 0xf;
	
	public static final int STATUS_FIND_DEVICE = 0x11;
	
	public static final int STATUS_CHANGE_TO_AP_MODE = 0x63;

	/**
	 * Decimal 83 sits next to the 80 and 81 connection and renaming codes, skipping 82.
	 */
	public static final int STATUS_HW_QUERY_DEVICE_TYPE_XINHAO = 83;
	
	////////////////////////////////////////////////////////////////////
	///////////         S C I N A N        空调    ///////////////////////
	////////////////////////////////////////////////////////////////////
	public static final int STATUS_AIR_VOLUME = 0x3c;           // 音量大小

	public static final int STATUS_AIR_TEM_UNIT = 0x3e;         // 温度单位

	/**
	 * The low and high preset temperatures each use a _POWER code followed by a _VALUE code one
	 * higher: 0x3f/0x40 and 0x41/0x42.
	 */
	public static final int STATUS_AIR_PREPARE_LOW_TEM_POWER = 0x3f;

	public static final int STATUS_AIR_PREPARE_LOW_TEM_VALUE = 0x40;

	public static final int STATUS_AIR_PREPARE_HIGH_TEM_POWER = 0x41;

	public static final int STATUS_AIR_PREPARE_HIGH_TEM_VALUE = 0x42;

	// 校准差值
	public static final int STATUS_AIR_TEM_JIAOZHENG_CHAZHI = 0x43;

	// 定时
	public static final int STATUS_AIR_TIMING = 0x44;

	// 电磁阀
	public static final int STATUS_AIR_DIANCIFA_MODE = 0x45;

	/**
	 * Declared last but numbered 0x3d, between volume and unit, which completes the unbroken 0x3c
	 * to 0x45 run.
	 */
	public static final int STATUS_AIR_KEY_LOCK = 0x3d;       // 按键锁
	
	////////////////////////////////////////////////////////////////////
	///////////         S C I N A N        桑拿盆    ///////////////////////
	////////////////////////////////////////////////////////////////////
	public static final int STATUS_TST_ZHILENG_WENDU_KAIJI = 0x14;  // 制冷(温度)开机
	public static final int STATUS_TST_ZHILENG_WENDU_TINGJI = 0x15;  // 制冷(温度)停机
	public static final int STATUS_TST_ZHIRE_WENDU_KAIJI = 0x16;  //制热(温度)开机
	public static final int STATUS_TST_ZHIRE_WENDU_TINGJI = 0x17;  //制热(温度)停机
	public static final int STATUS_TST_KONGZHI_HUICHA = 0x18;  //控制回差
	public static final int STATUS_TST_YASUOJI_DELAY_KAIJI = 0x19;  //压缩机延时开机
	public static final int STATUS_TST_ALRM_YIBIAO_TONGDIAN_CHAOWEN = 0x1a;  //仪表通电超温
	public static final int STATUS_TST_VALUE_ALRM_CHAOWEN = 0x1b;  //数值报警设定超温
	public static final int STATUS_TST_DELAY_ALRM_CHAOWEN = 0x1c;  //延时报警超温
	public static final int STATUS_TST_JIAOZHENG_KUWEN_CHUANGANQ = 0x1d;  //校正枯温传感器
	public static final int STATUS_TST_SHUWEI_XIANSHI = 0x1e;  //数位显示
	public static final int STATUS_TST_BILI_SHUCHU_SHIJIAN_TINGZHI = 0x1f;  //比例输出时间(停止)
	public static final int STATUS_TST_BILI_SHUCHU_SHIJIAN_KAIQI = 0x20;  //比例输出时间(开启)
	public static final int STATUS_TST_VALUE_ALRM_CHAOSHANGXIAN = 0x21;  //数值报警上限
	public static final int STATUS_TST_VALUE_ALRM_CHAOXIAXIAN = 0x22;  //数值报警下限
	public static final int STATUS_TST_ALRM_MODE_CHAOWEN = 0x23;  //报警模式超温
	public static final int STATUS_TST_ALRM_MUSIC_TURN_ON_OFF = 0x24;  //报警声音开关
	public static final int STATUS_TST_HUASHUANG_TIME = 0x25;  //按摩花洒时间
	public static final int STATUS_TST_HUASHUANG_ZHOUQI = 0x26;  //按摩花洒周期
	public static final int STATUS_TST_HUASHUANG_ZHOUQI_JISHI_FANGSHI = 0x27;  //按摩花洒周期计时方式
	public static final int STATUS_TST_HUASHUANG_DISHUI_TIME = 0x28;  //按摩蓝色地灯时间
	public static final int STATUS_TST_CHUSHUANG_SHIDUAN_SHOW_MODE = 0x29;  //出淋(花洒)时段显示模式
	public static final int STATUS_TST_HUASHUANG_TYPE = 0x2a;  //花洒模式挑选
	public static final int STATUS_TST_HUASHUANG_TEM_TINGZHI = 0x2b;
	public static final int STATUS_TST_ZHENGFAQI_CHUANGANQI_CHOICE = 0x2c;
	public static final int STATUS_TST_HUASHUANG_CHUANGANQI_TEM_JZ = 0x2d;  //桑拿花洒传感气温度矫正
	/**
	 * Declared before 0x2e though numbered after it, so source order is not numeric order here.
	 */
	public static final int STATUS_TST_HUASHUANG_DISHUI_FENGJI_DELAY = 0x2f;
	public static final int STATUS_TST_FEMGJI_WORK_MODE = 0x2e;//排风机工作模式
	public static final int STATUS_TST_FENGJI_SHOUKONG_MODE = 0x30;//排风机手控模式
	public static final int STATUS_TST_FENGJI_TEM_KAIQI = 0x31;//风机温度开启
	public static final int STATUS_TST_FENGJI_TEM_TINGZHI = 0x32;//风机温度停止
	public static final int STATUS_TST_FENGJI_KAIQI_TEM_CHA = 0x33;///开启温差
}
