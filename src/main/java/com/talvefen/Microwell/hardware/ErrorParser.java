/*
 * Turns a numeric fault string into a Chinese label. Codes above 100 are faults and lose 100
 * before lookup; the rest are recoveries and get 恢复 appended. For example, "114" maps to 14 and
 * gives 传感器故障, while "14" gives 传感器故障恢复. An unparseable code gives null, and an unlisted number
 * gives an empty label, or just 恢复 for a recovery.
 */
package com.talvefen.Microwell.hardware;

import java.io.Serializable;

public class ErrorParser implements Serializable {

    /**
     * 故障码大于100表示故障，否则表示恢复
     * @param errorCode
     * @return 故障名称，无法解析时返回null
     */
	public static String getErrorName(String errorCode){
		int errorCodeInt = getErrorCode(errorCode);
        String errorName = "";
		if(errorCodeInt==-1) {
			return null;
		}
		boolean isError = errorCodeInt > 100;
		if(isError) {
			errorCodeInt-=100;
		}
		switch (errorCodeInt) {
			case 1:
				errorName = "下位机通信故障";
				break;
			case 14:
				errorName = "传感器故障";
				break;
			case 15:
				errorName = "低温报警";
				break;
			case 16:
				errorName = "电压低";
				break;
			case 17:
				errorName = "断电报警";
				break;
			case 18:
				errorName = "柜温传感器故障";
				break;
			case 19:
				errorName = "蒸发器传感器故障";
				break;
			case 20:
				errorName = "冷凝器传感器故障";
				break;
			case 21:
				errorName = "冷凝器高温报警";
				break;
			case 22:
				errorName = "柜温高温报警";
				break;
			case 23:
				errorName = "柜温低温报警";
				break;
			default:
				break;
		}
		return errorName + (isError?"":"恢复");
	}
	
	/**
	 * Returns -1 for null or non-numeric text, so an input of "-1" cannot be told apart from an
	 * unparseable one.
	 */
	public static int getErrorCode(String errorCode){
		try {
			return Integer.valueOf(errorCode);
		} catch (NumberFormatException e) {
		}
		return -1;
	}
	
	public static boolean isErrorFormat(String errorCode){
		return getErrorCode(errorCode) != -1;
	}
	
	/**
	 * Exactly 100 counts as a recovery, matching the strict comparison in getErrorName.
	 */
	public static boolean isError(String errorCode){
		return getErrorCode(errorCode) > 100;
	}
}
