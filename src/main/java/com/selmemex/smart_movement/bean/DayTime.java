package com.selmemex.smart_movement.bean;

import java.util.Calendar;

/**
 * The day/night (wearing) hours of one day: begin and end as hour and minute.
 */
public class DayTime {
	private Calendar date;
	private int hourBegin;
	private int hourEnd;
	private int minuteBegin;
	private int minuteEnd;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public int getHourBegin() {
		return hourBegin;
	}

	public void setHourBegin(int hourBegin) {
		this.hourBegin = hourBegin;
	}

	public int getHourEnd() {
		return hourEnd;
	}

	public void setHourEnd(int hourEnd) {
		this.hourEnd = hourEnd;
	}

	public int getMinuteBegin() {
		return minuteBegin;
	}

	public void setMinuteBegin(int minuteBegin) {
		this.minuteBegin = minuteBegin;
	}

	public int getMinuteEnd() {
		return minuteEnd;
	}

	public void setMinuteEnd(int minuteEnd) {
		this.minuteEnd = minuteEnd;
	}
}
