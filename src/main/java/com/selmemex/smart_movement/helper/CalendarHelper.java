package com.selmemex.smart_movement.helper;

import android.app.Activity;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.DayTime;
import com.selmemex.smart_movement.bean.HeartDaily;
import com.selmemex.smart_movement.bean.HistoryDay;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.main.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Day and hour arithmetic on Calendar. Every method returns a new Calendar and leaves its
 * argument as it was. Ranges are given as {begin, end}, begin included and end excluded.
 */
public class CalendarHelper {

	// 今天 00:00
	public static Calendar getToday() {
		return setDayFormat(Calendar.getInstance());
	}

	public static Calendar addADay(Calendar date) {
		Calendar cal = copy(date);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	public static Calendar minADay(Calendar date) {
		Calendar cal = copy(date);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal;
	}

	public static Calendar getYesterday(Calendar today) {
		return minADay(setDayFormat(today));
	}

	public static Calendar getDateBeforeYesterday(Calendar today) {
		return minADay(getYesterday(today));
	}

	// 截取到天 / 小时 / 分钟
	public static Calendar setDayFormat(Calendar date) {
		Calendar cal = setHourFormat(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return cal;
	}

	public static Calendar setHourFormat(Calendar date) {
		Calendar cal = setMinuteFormat(date);
		cal.set(Calendar.MINUTE, 0);
		return cal;
	}

	public static Calendar setMinuteFormat(Calendar date) {
		Calendar cal = copy(date);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** {the day, the next day}, both at 00:00 */
	public static Calendar[] getTodayToTomorrow(Calendar today) {
		Calendar begin = setDayFormat(today);
		return new Calendar[] { begin, addADay(begin) };
	}

	/** the seven days up to and including today */
	public static Calendar[] getLastWeekToTomorrow(Calendar today) {
		return getDaysToTomorrow(today, 7);
	}

	/** the 30 days up to and including today */
	public static Calendar[] getLastMonthToTomorrow(Calendar today) {
		return getDaysToTomorrow(today, 30);
	}

	private static Calendar[] getDaysToTomorrow(Calendar today, int days) {
		Calendar end = addADay(setDayFormat(today));
		Calendar begin = copy(end);
		begin.add(Calendar.DAY_OF_MONTH, -days);
		return new Calendar[] { begin, end };
	}

	/**
	 * One empty entry per day of the range, oldest first. Keys are at 00:00, as setDayFormat
	 * gives them, so CalculateHelper can match records by day.
	 */
	public static Map<Calendar, HistoryDay> getDayMap(Calendar[] calArray) {
		Map<Calendar, HistoryDay> map = new LinkedHashMap<Calendar, HistoryDay>();
		for (Calendar day = setDayFormat(calArray[0]); day.before(calArray[1]); day = addADay(day)) {
			map.put(day, null);
		}
		return map;
	}

	public static Map<Calendar, HeartDaily> getDayMap_heart(Calendar[] calArray) {
		Map<Calendar, HeartDaily> map = new LinkedHashMap<Calendar, HeartDaily>();
		for (Calendar day = setDayFormat(calArray[0]); day.before(calArray[1]); day = addADay(day)) {
			map.put(day, null);
		}
		return map;
	}

	/**
	 * The day's waking hours from the day/night setting: one empty entry per hour from hourBegin
	 * up to, not including, hourEnd (0 to 24 gives the whole day).
	 */
	public static Map<Calendar, HistoryHour> getHourMap_activity(Activity activity, Calendar currentDate) {
		Calendar day = setDayFormat(currentDate);
		DayTime dayTime = SleepHelper.getDayTime(activity, MainActivity.initProfileID(activity), day);
		Calendar hour = copy(day);
		hour.set(Calendar.HOUR_OF_DAY, dayTime.getHourBegin());
		Calendar end = copy(day);
		end.set(Calendar.HOUR_OF_DAY, dayTime.getHourEnd());
		Map<Calendar, HistoryHour> map = new LinkedHashMap<Calendar, HistoryHour>();
		for (; hour.before(end); hour = addAnHour(hour)) {
			map.put(hour, null);
		}
		return map;
	}

	/**
	 * The night that ends on the morning of currentDate: from hourEnd of the day before to
	 * hourBegin of currentDate. Both ends are keys, so the last entry only closes the chart. A
	 * day window of 0 to 24 leaves no night, and the whole day is taken instead.
	 */
	public static Map<Calendar, HistoryHour> getHourMap_sleep(Activity activity, int profileID, Calendar currentDate) {
		Calendar[] night = getNight(activity, profileID, currentDate);
		Map<Calendar, HistoryHour> map = new LinkedHashMap<Calendar, HistoryHour>();
		for (Calendar hour = night[0]; !hour.after(night[1]); hour = addAnHour(hour)) {
			map.put(hour, null);
		}
		return map;
	}

	/**
	 * {start of the night, 00:00 of the day after the night ends}. DatabaseProvider queries whole
	 * days, so the end is widened to cover the last morning; getHourMap_sleep picks the hours.
	 */
	public static Calendar[] getSleepTime(Activity activity, int profileID, Calendar currentDate) {
		Calendar[] night = getNight(activity, profileID, currentDate);
		return new Calendar[] { night[0], addADay(setDayFormat(night[1])) };
	}

	private static Calendar[] getNight(Activity activity, int profileID, Calendar currentDate) {
		Calendar day = setDayFormat(currentDate);
		DayTime dayTime = SleepHelper.getDayTime(activity, profileID, day);
		Calendar begin = minADay(day);
		begin.set(Calendar.HOUR_OF_DAY, dayTime.getHourEnd());
		Calendar end = copy(day);
		end.set(Calendar.HOUR_OF_DAY, dayTime.getHourBegin());
		if (!end.after(begin)) {
			end = addADay(begin);
		}
		return new Calendar[] { begin, end };
	}

	/** compared by day; the time of day is ignored */
	public static boolean isDate1AfterDate2(Calendar date1, Calendar date2) {
		return setDayFormat(date1).after(setDayFormat(date2));
	}

	/**
	 * True when the firmware date, the yyyyMMdd before the first dot of the version (as in
	 * "20160401.H03.1"), is 2016-04-01 or later.
	 */
	public static boolean isDeviceOver20160401(String version) {
		if (version == null) {
			return false;
		}
		try {
			// Own formatter: SettingsFragment calls this from its battery thread while the main
			// thread parses with the shared FormatHelper one, and SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			Calendar cal_version = Calendar.getInstance();
			cal_version.setTime(sdf_yyyyMMdd.parse(version.split("\\.")[0]));
			Calendar cal_20160401 = Calendar.getInstance();
			cal_20160401.setTime(sdf_yyyyMMdd.parse("20160401"));
			return !isDate1AfterDate2(cal_20160401, cal_version);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** shows the date as yyyy-MM-dd with the short weekday, e.g. "2016-04-01 Fri" */
	public static void setDateInformation(Activity activity, Calendar date, TextView textView) {
		Locale locale = activity.getResources().getConfiguration().locale;
		String weekday = new SimpleDateFormat("EEE", locale).format(date.getTime());
		textView.setText(FormatHelper.sdf_yyyy_MM_dd.format(date.getTime()) + " " + weekday);
	}

	private static Calendar addAnHour(Calendar date) {
		Calendar cal = copy(date);
		cal.add(Calendar.HOUR_OF_DAY, 1);
		return cal;
	}

	private static Calendar copy(Calendar date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date.getTimeInMillis());
		return cal;
	}
}
