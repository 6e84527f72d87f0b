/*
 * Pairs a Calendar hour with an int UV reading, exposed through getDate/setDate and getUV/setUV.
 */
package com.selmemex.smart_movement.bean;

import java.util.Calendar;

public class SensorHour {
	private Calendar hour;
	private int uv;

	public Calendar getDate() {
		return hour;
	}

	public void setDate(Calendar hour) {
		this.hour = hour;
	}

	public int getUV() {
		return uv;
	}

	public void setUV(int uv) {
		this.uv = uv;
	}
}
