/*
 * Holds step, calorie and sleep counts for today, yesterday and the day before, plus a battery
 * level, alongside the three Calendar dates they belong to. The dates are set from CalendarHelper
 * when the object is built, and the counts come from the constructor. The getters and setters read
 * and write fields directly with no checks, and changing one date never recomputes the others.
 */
package com.selmemex.smart_movement.bean;

import com.selmemex.smart_movement.helper.CalendarHelper;

import java.util.Calendar;

public class CopyOfDataRead {
	/**
	 * Field initializers run in declaration order before the constructor body, so today exists
	 * before yesterday and beforeYesterday are derived from it.
	 */
	private Calendar today = CalendarHelper.getToday();
	private Calendar yesterday = CalendarHelper.getYesterday(today);
	private Calendar beforeYesterday = CalendarHelper
			.getDateBeforeYesterday(today);
	
	private int todayStep;
	private int yesterdayStep;
	private int beforeYesterdayStep;
	private int todayCal;
	private int yesterdayCal;
	private int beforeYesterdayCal;
	private int todaySleep;
	private int yesterdaySleep;
	private int beforeYesterdaySleep;
	/**
	 * Stored as given; no range is checked here or in setBattaryLevel.
	 */
	private int battaryLevel;

	/**
	 * Arguments come in groups of three days: steps, then calories, then sleep, then battery; all
	 * are int, so two swapped arguments still compile.
	 */
	public CopyOfDataRead(int todayStep, int yesterdayStep,
			int beforeYesterdayStep, int todayCal, int yesterdayCal,
			int beforeYesterdayCal, int todaySleep, int yesterdaySleep,
			int beforeYesterdaySleep, int battaryLevel) {
		this.todayStep = todayStep;
		this.yesterdayStep = yesterdayStep;
		this.beforeYesterdayStep = beforeYesterdayStep;
		this.todayCal = todayCal;
		this.yesterdayCal = yesterdayCal;
		this.beforeYesterdayCal = beforeYesterdayCal;
		this.todaySleep = todaySleep;
		this.yesterdaySleep = yesterdaySleep;
		this.beforeYesterdaySleep = beforeYesterdaySleep;
		this.battaryLevel = battaryLevel;
	}

	/**
	 * Returns the stored Calendar itself, and Calendar is mutable, so a caller that changes it
	 * changes this object's date too.
	 */
	public Calendar getToday() {
		return today;
	}

	/**
	 * Replaces only this date; yesterday and beforeYesterday keep the values derived from the old
	 * today.
	 */
	public void setToday(Calendar today) {
		this.today = today;
	}

	public Calendar getYesterday() {
		return yesterday;
	}

	public void setYesterday(Calendar yesterday) {
		this.yesterday = yesterday;
	}

	public Calendar getBeforeYesterday() {
		return beforeYesterday;
	}

	public void setBeforeYesterday(Calendar beforeYesterday) {
		this.beforeYesterday = beforeYesterday;
	}

	public int getTodayStep() {
		return todayStep;
	}

	public void setTodayStep(int todayStep) {
		this.todayStep = todayStep;
	}

	public int getTodayCal() {
		return todayCal;
	}

	public void setTodayCal(int todayCal) {
		this.todayCal = todayCal;
	}

	public int getYesterdayStep() {
		return yesterdayStep;
	}

	public void setYesterdayStep(int yesterdayStep) {
		this.yesterdayStep = yesterdayStep;
	}

	public int getYesterdayCal() {
		return yesterdayCal;
	}

	public void setYesterdayCal(int yesterdayCal) {
		this.yesterdayCal = yesterdayCal;
	}

	public int getBeforeYesterdayStep() {
		return beforeYesterdayStep;
	}

	public void setBeforeYesterdayStep(int beforeYesterdayStep) {
		this.beforeYesterdayStep = beforeYesterdayStep;
	}

	public int getBeforeYesterdayCal() {
		return beforeYesterdayCal;
	}

	public void setBeforeYesterdayCal(int beforeYesterdayCal) {
		this.beforeYesterdayCal = beforeYesterdayCal;
	}

	public int getTodaySleep() {
		return todaySleep;
	}

	public void setTodaySleep(int todaySleep) {
		this.todaySleep = todaySleep;
	}

	public int getYesterdaySleep() {
		return yesterdaySleep;
	}

	public void setYesterdaySleep(int yesterdaySleep) {
		this.yesterdaySleep = yesterdaySleep;
	}

	public int getBeforeYesterdaySleep() {
		return beforeYesterdaySleep;
	}

	public void setBeforeYesterdaySleep(int beforeYesterdaySleep) {
		this.beforeYesterdaySleep = beforeYesterdaySleep;
	}
	public int getBattaryLevel() {
		return battaryLevel;
	}

	public void setBattaryLevel(int battaryLevel) {
		this.battaryLevel = battaryLevel;
	}

	
	
}
