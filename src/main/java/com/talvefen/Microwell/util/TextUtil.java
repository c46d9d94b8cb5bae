package com.talvefen.Microwell.util;

import java.util.regex.Pattern;

/**
 * Format checks for the account fields: e-mail addresses and phone numbers.
 */
public class TextUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

    // 中国大陆手机号：11位，以1开头
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1\\d{10}$");

    // 其他国家和地区：6到15位数字
    private static final Pattern OTHER_PHONE = Pattern.compile("^\\d{6,15}$");

    // 联系电话：可带"+"号，6到15位数字
    private static final Pattern NATIONAL_PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    /**
     * Null or blank is not an e-mail address. Surrounding spaces are ignored.
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * countryCode comes without the leading '+', e.g. "86". China (86) takes an 11-digit mobile
     * number starting with 1; every other code takes 6 to 15 digits.
     */
    public static boolean isPhoneNumberValid(String countryCode, String phone) {
        if (phone == null) {
            return false;
        }
        String number = phone.trim();
        if ("86".equals(countryCode == null ? null : countryCode.trim())) {
            return CHINA_MOBILE.matcher(number).matches();
        }
        return OTHER_PHONE.matcher(number).matches();
    }

    /**
     * A phone number as a contact: 6 to 15 digits, optionally after a '+'.
     */
    public static boolean isNationalPhoneNumberValid(String phone) {
        return phone != null && NATIONAL_PHONE.matcher(phone.trim()).matches();
    }
}
