package com.selmemex.smart_movement.helper;

import android.app.Activity;

import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.database.DatabaseProvider;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the raw rows behind the history drawer's month (and week) charts: the range from
 * CalendarHelper.getLastMonthToTomorrow of the given day.
 */
public class DBHelper {

	/**
	 * Heart readings of the month up to today.
	 */
	public static List<Heart> getMonthHeartDailyList(Activity activity, int profileID) {
		return getMonthHeartDailyList(activity, profileID, Calendar.getInstance());
	}

	/**
	 * Heart readings of the month up to the given day, oldest first. CalculateHelper's daily
	 * averages need each day's readings next to each other, so the list is sorted by time.
	 */
	public static List<Heart> getMonthHeartDailyList(Activity activity, int profileID, Calendar today) {
		Calendar[] calArray = CalendarHelper.getLastMonthToTomorrow(today);
		List<Heart> list = DatabaseProvider.queryHeart(activity, profileID, calArray[0], calArray[1], false);
		Collections.sort(list, new Comparator<Heart>() {
			@Override
			public int compare(Heart lhs, Heart rhs) {
				return lhs.getDate().compareTo(rhs.getDate());
			}
		});
		return list;
	}

	/**
	 * Hour records of the month up to the given day, oldest first.
	 */
	public static List<HistoryHour> getMonthHistoryHourList(Activity activity, int profileID, Calendar today) {
		Calendar[] calArray = CalendarHelper.getLastMonthToTomorrow(today);
		return DatabaseProvider.queryHistoryHour(activity, profileID, calArray[0], calArray[1]);
	}
}
