/*
 * Holds two access-point name constants; the shorter value is the first letter of the longer one.
 */
package com.talvefen.Microwell.constans;

public class DeviceAP {
    // 手机-模块通信时的wifi AP名称
    public static final String DEVICE_AP_CLIENT_CHICO_ZHIKE = "ZHIKE";

    // 手机-模块通信时的wifi AP名称
    public static final String DEVICE_AP_CLIENT_CHICO_Z = "Z";
}
