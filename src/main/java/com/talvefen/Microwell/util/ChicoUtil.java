/*
 * Maps device type codes and mode numbers to drawable and string resource ids, and looks up
 * country names by code. Every mapping rests on isAirDeviceType and isTstDeviceType, which compare
 * the given string with the air code "6" and the temperature-control code "5". Types that match
 * neither fall back to the air or no-mode resources. Country names are parsed from a string-array
 * resource into a shared static map.
 */
package com.talvefen.Microwell.util;

import android.content.Context;

import com.talvefen.Microwell.R;

import java.util.HashMap;

public class ChicoUtil {
    /**
     * Across the device types, getDrawableByMode only picks a specific icon for modes 0, 1, 8, 9,
     * 10 and 11.
     */
    public static final int DEVICE_MODE_ZHILENG = 0;
    public static final int DEVICE_MODE_ZHIRE = 1;
    public static final int DEVICE_MODE_RESHUI = 2;
    public static final int DEVICE_MODE_AIRZHILEZHINGRE = 3;
    public static final int DEVICE_MODE_AIRZHIRERESHUI = 4;
    public static final int DEVICE_MODE_AUTO = 5;
    public static final int DEVICE_MODE_HENWEN = 6;
    public static final int DEVICE_MODE_DIANRE = 7;
    public static final int DEVICE_MODE_FAN = 8;
    public static final int DEVICE_MODE_CHUSHI = 9;
    public static final int DEVICE_MODE_HUASHUANG = 10;
    public static final int DEVICE_MODE_FENGJI = 11;

    public static final String DEVICE_TYPE_HEAT = "4";
    public static final String DEVICE_TYPE_AIR = "6";
    public static final String DEVICE_TYPE_Chushi = "13";
    public static final String DEVICE_TYPE_nuanfen = "15";
    public static final String DEVICE_TYPE_newFresh = "14";
    public static final String DEVICE_TYPE_TST = "5";

    public static int getDrawableByDeviceType(String deviceType) {
        // Any type that is not the temperature-control code gets the air icon, including
        // unsupported ones such as "4".
        int ret = R.drawable.device_icon_air_selector;
        if (isAirDeviceType(deviceType)) {
            ret = R.drawable.device_icon_air_selector;
        } else if (isTstDeviceType(deviceType)) {
            ret = R.drawable.device_icon_tst_selector;
        }
        return ret;
    }

    public static int getDrawableByMode(String deviceType, int mode) {
        // A type that is neither air nor temperature-control, or a mode not listed for the type,
        // keeps the no-mode drawable. For example, type "5" with mode 10 gives the tst huashuang
        // selector, but type "6" with mode 10 gives no-mode.
        int ret = R.drawable.device_config_no_mode_selector;
        if (isTstDeviceType(deviceType)) {
            switch (mode) {
                case DEVICE_MODE_ZHILENG:
                    ret = R.drawable.device_config_tst_zhileng_selector;
                    break;
                case DEVICE_MODE_ZHIRE:
                    ret = R.drawable.device_config_tst_zhire_selector;
                    break;
                case DEVICE_MODE_HUASHUANG:
                    ret = R.drawable.device_config_tst_huashuang_selector;
                    break;
                case DEVICE_MODE_FENGJI:
                    ret = R.drawable.device_config_tst_fengji_selector;
                    break;
            }
        } else if (isAirDeviceType(deviceType)) {
            switch (mode) {
                case DEVICE_MODE_ZHILENG:
                    ret = R.drawable.air_icon_zhileng_s;
                    break;
                case DEVICE_MODE_ZHIRE:
                    ret = R.drawable.air_icon_zhire_s;
                    break;
                case DEVICE_MODE_FAN:
                    ret = R.drawable.air_icon_songfeng_s;
                    break;
                case DEVICE_MODE_CHUSHI:
                    ret = R.drawable.air_icon_chushi_s;
                    break;
            }
        }
        return ret;
    }

    public static int getDisplayType(String deviceType) {
        int ret = R.string.device_air_conditioner;
        if (isAirDeviceType(deviceType)) {
            ret = R.string.device_air_conditioner;
        } else if (isTstDeviceType(deviceType)) {
            ret = R.string.device_temperature_control;
        }
        return ret;
    }

    public static boolean isAirDeviceType(String deviceType) {
        // Calls equals on the argument, so a null device type throws NullPointerException here and
        // in every method that relies on this check.
        return deviceType.equals(getAirDeviceType());
    }

    public static boolean isTstDeviceType(String deviceType) {
        return deviceType.equals(getTstDeviceType());
    }

    public static String getAirDeviceType() {
        return DEVICE_TYPE_AIR;
    }

    public static String getTstDeviceType() {
        return DEVICE_TYPE_TST;
    }

    public static boolean isSupportType(String deviceType) {
        // Accepts exactly six codes: "6", "5", "13", "14", "15" and "4". Only the first two get
        // type-specific icons and labels above.
        return isAirDeviceType(deviceType)
                || isTstDeviceType(deviceType)
                || deviceType.equals(DEVICE_TYPE_Chushi)
                || deviceType.equals(DEVICE_TYPE_newFresh)
                || deviceType.equals(DEVICE_TYPE_nuanfen)
                || deviceType.equals(DEVICE_TYPE_HEAT);
    }

    public static final HashMap<String, String> mCountrys = new HashMap<String, String>();

    public static String getCountryNameByCode(Context context, String code) {
        // Clearing first means the map is rebuilt from resources on every call, so the size check
        // that follows always passes.
        mCountrys.clear();
        if (mCountrys.size() == 0) {
            String[] country_infos = context.getResources()
                    .getStringArray(R.array.country_code_list);
            int length = country_infos.length;
            for (int i = 0; i < length; i++) {
                // Each entry is read as name*code. An entry without "*" throws
                // ArrayIndexOutOfBoundsException, and when two entries share a code the later name
                // wins.
                String[] country_info = country_infos[i].split("\\*");
                String name = country_info[0];
                String value = country_info[1];
                mCountrys.put(value.trim(), name.trim());
            }
        }
        // Returns null for a code not in the list, and the code is matched exactly as passed,
        // without trimming.
        return mCountrys.get(code);
    }
}
