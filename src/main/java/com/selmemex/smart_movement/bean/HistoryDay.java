package com.selmemex.smart_movement.bean;

import java.util.Calendar;

/**
 * Steps summed over one day, for the week and month charts.
 */
public class HistoryDay {
	private Calendar date;
	private int step;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
