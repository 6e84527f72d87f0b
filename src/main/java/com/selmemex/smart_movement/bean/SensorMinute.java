package com.selmemex.smart_movement.bean;

import java.util.Calendar;

/**
 * Environment sensor values of one minute.
 */
public class SensorMinute {
	private Calendar date;
	private int temperature;
	private int humidity;
	private int altitude;
	private int uv;
	private int light;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public int getUV() {
		return uv;
	}

	public void setUV(int uv) {
		this.uv = uv;
	}

	public int getLight() {
		return light;
	}

	public void setLight(int light) {
		this.light = light;
	}
}
