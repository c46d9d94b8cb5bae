/*
 * Collects string constants that name stores and keys for locally kept values. They cover login
 * credentials and the remember-me flag, user name and nickname, token and expiry, the cached
 * device list, styling, country and area code, and device id, model and version. Only the values
 * reach stored data, so renaming a constant is harmless, but changing a value loses entries
 * written under the old one.
 */
package com.talvefen.Microwell.constans;

public class SharedKey {
	public final static String PERFERENCE_TALVEFEN_DEVICE = "TALVEFEN-SOCKET-CURING";
	public final static String PERFERENCE_TALVEFEN_THEODOOR = "TALVEFEN_THEODOOR";
	public final static String PERFERENCE_TALVEFEN_LUOGICAL = "TALVEFEN_LUOGICAL";
	// 本地缓存的device列表
	public final static String KEY_CachingDeviceList = "CachingDeviceList";
	public final static String KEY_TOKEN_REMEMBERME = "token_remember_me";
	public final static String KEY_LOGIN_USER_NAME = "login_user_name";
	public final static String KEY_LOGIN_USER_PASSWORD = "login_password";
    //talvefen user_name, user_nickname
	public final static String KEY_USER_NAME = "user_name";
	public final static String KEY_USER_NICK_NAME = "user_nickname";
    //talvefen token, expires_in
	public final static String KEY_TOKEN = "token";
    public final static String KEY_expires_in = "expires_in";

	/**
	 * Same value as KEY_TOKEN_REMEMBERME, so both constants address one entry and must change
	 * together.
	 */
	public final static String KEY_TOKEN_RememberMe = "token_remember_me";

	public final static String KEY_ADD_DEVICE_SUCCESS = "add_success";
	public final static String KEY_STYLE_WELCOME = "style_welcome";        // 欢迎词
	public final static String KEY_STYLE_LOGO = "style_logo";              // logo
	public final static String KEY_STYLE_SUCCESS = "style_success";        // success
	public final static String KEY_STYLE_COLOR = "style_color";            // color
	
	public final static String KEY_COUNTRY_NAME = "country_name";	       //国家
	public final static String KEY_AREA_CODE = "area_code";	               //区号
	//设备ID
	public final static String KEY_LOGIN_SCIAN_DEVICE_ID = "device_id";
	//机型
	public final static String KEY_LOGIN_TALVEFEN_DEVICE_MSTYPE = "mstype";
	//设备升级系统版本号
	public final static String KEY_APPUPDATEROM_DEVICEID = "updateRom_deviceid";
	//设备当前版本
	public final static String KEY_APPUPDATEROM_CURVERCODE = "updateRom_curVersion";
	//设备控制界面标题
	public final static String KEY_CONTROL_DEVICETITLE = "control_devicetitle";
	//设备Id
	public final static String KEY_CONTROL_DEVICEID = "control_deviceid";
	
	
	public final static String KEY_APP_NAME = "app_name";
}
