/*
 * Defines two integer request codes, 1 and 12, and one string key.
 */
package com.talvefen.Microwell.constans;

public class ResultKey {
	public final static int REQUEST_CODE_REGISTER = 1;
	public static final String SCAN_QRCODE_CODE = "SCAN_QRCODE_CODE";
	public final static int CHOOSE_COUNTRY_AREA_CODE = 12;
}
