package com.selmemex.smart_movement.bean;

import java.util.Calendar;

/**
 * One hour of activity and sleep data. sleepGrade is stored as KEY_SLEEP_MOVE and agreement (the
 * protocol of the record) as KEY_SLEEP_TYPE.
 */
public class HistoryHour {
	private Calendar date;
	private int step;
	private double burn;
	private int sleepGrade;
	private int agreement;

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

	public int getSleepGrade() {
		return sleepGrade;
	}

	public void setSleepGrade(int sleepGrade) {
		this.sleepGrade = sleepGrade;
	}

	public int getAgreement() {
		return agreement;
	}

	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}
}
