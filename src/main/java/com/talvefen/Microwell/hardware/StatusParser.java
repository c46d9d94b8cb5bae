/*
 * Builds air or sauna status objects from a comma-separated full-status string, passing each field
 * with its zero-based position to setValue. String.split drops trailing empty fields, so "1,2,,"
 * yields two. Any exception, including one from null input, is printed and null is returned.
 */
package com.talvefen.Microwell.hardware;

import com.talvefen.Microwell.bean.HardwareAirStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;

public class StatusParser {
	
	public static HardwareAirStatus parseAirFull(String full){
		try {
			String[] fields = full.split(",");
			HardwareAirStatus status = new HardwareAirStatus();
			for (int i = 0; i < fields.length; i++) {
				status.setValue(i, fields[i]);
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HardwareTstStatus parseTstFull(String full){
		try {
			String[] fields = full.split(",");
			HardwareTstStatus status = new HardwareTstStatus();
			for (int i = 0; i < fields.length; i++) {
				status.setValue(i,fields[i]);
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
