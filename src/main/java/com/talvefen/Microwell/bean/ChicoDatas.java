/*
 * Serializable holder for one city's temperature readings, all kept as strings, whose header text
 * joins the city with the minimum and maximum temperature.
 */
package com.talvefen.Microwell.bean;

import java.io.Serializable;

public class ChicoDatas implements Serializable{
	String temperature_max;
	String temperature_current;
	String temperature_set;
	String temperature_min;
	String city;

	public String getTemperature_current() {
		return temperature_current;
	}

	public void setTemperature_current(String temperature_current) {
		this.temperature_current = temperature_current;
	}

	public String getTemperature_max() {
		return temperature_max;
	}

	public void setTemperature_max(String temperature_max) {
		this.temperature_max = temperature_max;
	}

	public String getTemperature_set() {
		return temperature_set;
	}

	public void setTemperature_set(String temperature_set) {
		this.temperature_set = temperature_set;
	}

	public String getTemperature_min() {
		return temperature_min;
	}

	public void setTemperature_min(String temperature_min) {
		this.temperature_min = temperature_min;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	// 城市 最低温/最高温
	public String getHeaderDisplayTem() {
		// Concatenates without formatting, so city "Shanghai", min "18" and max "26" give
		// "Shanghai 18/26"; any unset field appears as the text null.
		return city + " " + temperature_min + "/" + temperature_max;
	}

	@Override
	public String toString() {
		// Logging or string conversion shows the same header text.
		return getHeaderDisplayTem();
	}

}
