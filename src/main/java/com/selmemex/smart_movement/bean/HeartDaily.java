package com.selmemex.smart_movement.bean;

import java.util.Calendar;

/**
 * Maximum, average and minimum heart rate of one day (or one session).
 */
public class HeartDaily {
	private Calendar date;
	private int max;
	private int average;
	private int min;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getAverage() {
		return average;
	}

	public void setAverage(int average) {
		this.average = average;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}
}
