package com.selmemex.smart_movement.bean;

import java.util.Calendar;

/**
 * The goal of one day. burn and sleep are stored as doubles; callers setting whole numbers pass
 * ints, which widen.
 */
public class Goal {
	private Calendar date;
	private int step;
	private double burn;
	private double sleep;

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

	public double getBurn() {
		return burn;
	}

	public void setBurn(double burn) {
		this.burn = burn;
	}

	public double getSleep() {
		return sleep;
	}

	public void setSleep(double sleep) {
		this.sleep = sleep;
	}
}
