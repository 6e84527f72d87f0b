/*
 * Derives fitness figures from steps and the stored profile, and groups timed records into per-day
 * entries. Burn and distance look up the profile named by ProfileHelper through DatabaseProvider
 * and fall back to 175 height and 75 weight when there is no profile or a field is zero. The
 * day-grouping methods take a caller-built map whose keys are the days to report, fold each record
 * into the entry for its day, and return one entry per key. The sub-list methods cut a list to a
 * half-open time range, and the sleep methods read a grade as four hex digits.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;

import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HeartDaily;
import com.selmemex.smart_movement.bean.HistoryDay;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * to process all for history data
 * 
 *
 */
public class CalculateHelper {

	/**
	 * method: add the burn to history_hour object depends on the step number
	 * 
	 * @param context
	 *            , the current context
	 * @param historyhourList
	 *            , history list
	 * @return a new history list includes burn
	 */
	public static List<HistoryHour> calculateAllBurn(Context context, List<HistoryHour> historyhourList) {

		// A null context, a null list or an empty list returns the input unchanged; otherwise the
		// same list is filled in place and returned.
		if (context != null && historyhourList != null && historyhourList.size() > 0) {

			String profile_name = ProfileHelper.getProfileName();
			Profile profile = DatabaseProvider.queryProfile(context, profile_name);

			double height, weight;
			int gender;

			// Defaults apply when no profile is stored; a stored zero height or weight also falls
			// back, but gender is taken as stored.
			gender = 1;
			height = 175;
			weight = 75;
			if (profile != null) {

				gender = profile.getGender();
				double heightTemp = profile.getHeight();
				double weightTemp = profile.getWeight();
				if (heightTemp != 0) {
					height = heightTemp;
				}
				if (weightTemp != 0) {
					weight = weightTemp;
				}
			}

			for (HistoryHour historyHour : historyhourList) {
				int sleep = historyHour.getSleepGrade();
				// Only hours with sleep grade 0 get a burn value; other hours keep whatever burn
				// they already had.
				if (sleep == 0) { // skip sleep
					double burn = calculateBurn(gender, height, weight, historyHour.getStep());
					historyHour.setBurn(burn);
				}
			}

		}
		return historyhourList;
	}

	/**
	 * method: get Distance depends on unit, km or mile
	 * 
	 * @param context
	 *            , the current context
	 * @param step,
	 *            steps number
	 * @param unit,
	 *            unit option
	 * @return distance number
	 */
	public static double calculateDistance(Context context, int step, int unit) {

		String name = ProfileHelper.getProfileName();
		Profile profile = DatabaseProvider.queryProfile(context, name);
		double height = 175;
		if (profile != null) {
			double heightTemp = profile.getHeight();

			if (heightTemp != 0) {
				height = heightTemp;
			}
		}

		// Height in cm times 0.45 per step gives cm, then /100 gives metres and /1000 gives km;
		// for 175 cm and 10000 steps that is 7.875 km.
		double distance_km = 0.45 * height * step / 100 / 1000;

		// Unit 1 gives miles, any other value km; 0.005 is taken off only when the result is at
		// least 0.005, so 7.875 km becomes about 4.894 - 0.005 = 4.889 miles.
		if (unit == 1) {
			distance_km = kmToMile(distance_km);
			if (distance_km >= 0.005) {
				distance_km -= 0.005;
			}
		} else {
			if (distance_km >= 0.005) {
				distance_km -= 0.005;
			}
		}

		return distance_km;
	}

	/**
	 * method: get distance, calculated from height and step numbers.
	 * 
	 * @param height,
	 *            profile
	 * @param step,
	 *            step numbers
	 * @return distance
	 */
	public static double calculateDistance(double height, int step) {

		// Same formula without the km step, so the result is in metres: 175 cm and 1000 steps give
		// 787.5.
		return 0.45 * height * step / 100;
	}

	/**
	 * method: get burn, calculated from all the input values
	 * 
	 * @param gender
	 * @param height
	 * @param weight
	 * @param step
	 * @return burn
	 */
	public static double calculateBurn(int gender, double height, double weight, int step) {

		double burn = 0;
		// Gender and height do not affect the result; 10000 steps at 75 kg give 10000 * 75 *
		// 0.0006564 = 492.3, and a negative step count or weight is clamped to 0.
		if (step != 0) {
			burn = step * weight * 0.0006564;
			if (burn < 0) {
				burn = 0;
			}
		}

		return burn;

	}

	/**
	 * Same formula as the four-argument version, but the weight comes from the stored profile with
	 * 75 as the default.
	 */
	public static double calculateBurn(Context context, int step) {

		double burn = 0;

		String name = ProfileHelper.getProfileName();
		Profile profile = DatabaseProvider.queryProfile(context, name);

		double weight = 75;
		if (profile != null) {
			double weightTemp = profile.getWeight();

			if (weightTemp != 0) {
				weight = weightTemp;
			}
		}

		if (step != 0) {
			burn = step * weight * 0.0006564;
		}

		if (burn < 0) {
			burn = 0;
		}

		return burn;

	}

	/**
	 * Each conversion pair shares one constant, so converting there and back returns the input up
	 * to rounding.
	 */
	public static double cmToInch(double cm) {

		return 0.39370078740157 * cm;
	}

	public static double inchToCm(double inch) {
		return inch * 2.54;
	}

	public static double kgToLbs(double kg) {
		return kg / 0.4536;
	}

	public static double LbsToKg(double lbs) {
		return lbs * 0.4536;
	}

	public static double kmToMile(double km) {
		return km / 1.609;
	}

	public static double mileToKm(double mile) {
		return mile * 1.609;
	}

	/**
	 * The map keys decide which days appear: records on other days are dropped, and the caller's
	 * map is updated as well. The output order follows the map's key iteration order.
	 */
	public static List<HistoryDay> setWeekOrMonthData(Map<Calendar, HistoryDay> map, List<HistoryHour> historyList) {

		List<HistoryDay> historyDateList = new ArrayList<HistoryDay>();

		if (historyList != null && map != null) {

			for (HistoryHour history_hour : historyList) {

				Calendar history_datetime = Calendar.getInstance();

				history_datetime.setTimeInMillis(history_hour.getDate().getTimeInMillis());
				// Records are cut down to their day with setDayFormat so they can match the map
				// keys, which are looked up through Calendar equality.
				history_datetime = CalendarHelper.setDayFormat(history_datetime);

				if (map.containsKey(history_datetime)) {

					HistoryDay historyDate = map.get(history_datetime);
					// The first record for a day creates its entry with that record's steps; later
					// records add their steps to it.
					if (historyDate == null) {

						historyDate = new HistoryDay();
						historyDate.setDate(history_datetime);
						historyDate.setStep(history_hour.getStep());
					} else {
						historyDate.setStep(historyDate.getStep() + history_hour.getStep());
					}

					map.put(history_datetime, historyDate);
				}
			}

			Set<Calendar> keySet = map.keySet();
			for (Calendar key : keySet) {

				HistoryDay history = map.get(key);
				// Days with no matching record still get an entry, holding only the date.
				if (history == null) {

					history = new HistoryDay();
					history.setDate(key);
				}

				historyDateList.add(history);
			}

		}

		return historyDateList;

	}

	public static List<HeartDaily> setWeekOrMonthData_heart(Map<Calendar, HeartDaily> map, List<Heart> heartList) {

		List<HeartDaily> heartDailyList = new ArrayList<HeartDaily>();

		if (heartList != null && map != null) {

			// index is the count and heart_temp the running sum passed to
			// HeartHelper.getHeartDaily; both restart from the first reading each time a day's
			// entry is created.
			int index = 0, heart_temp = 0;
			for (Heart history_hour : heartList) {

				Calendar history_datetime = Calendar.getInstance();

				history_datetime.setTimeInMillis(history_hour.getDate().getTimeInMillis());
				history_datetime = CalendarHelper.setDayFormat(history_datetime);

				if (map.containsKey(history_datetime)) {

					HeartDaily historyDate = map.get(history_datetime);
					if (historyDate == null) {

						// With a single reading, max, min and average all equal that reading.
						index = 1;
						heart_temp = history_hour.getHeart();
						historyDate = new HeartDaily();
						historyDate.setDate(history_datetime);
						historyDate.setMax(history_hour.getHeart());
						historyDate.setMin(history_hour.getHeart());
						historyDate.setAverage(history_hour.getHeart());

					} else {
						index += 1;
						heart_temp += history_hour.getHeart();
						historyDate = HeartHelper.getHeartDaily(historyDate, history_hour.getHeart(), heart_temp,
								index);
					}

					map.put(history_datetime, historyDate);
				}
			}

			Set<Calendar> keySet = map.keySet();
			for (Calendar key : keySet) {

				HeartDaily history = map.get(key);
				if (history == null) {

					history = new HeartDaily();
					history.setDate(key);
				}

				heartDailyList.add(history);
			}

		}

		return heartDailyList;

	}

	public static List<HistoryHour> getSubHistoryHourList(Calendar[] calArray, List<HistoryHour> weekList) {

		// calArray[0] is the inclusive start and calArray[1] the exclusive end, so the array needs
		// at least two elements.
		long begin = calArray[0].getTimeInMillis();
		long end = calArray[1].getTimeInMillis();

		List<HistoryHour> historyList = new ArrayList<HistoryHour>();

		if (weekList != null) {
			for (int i = 0; i < weekList.size(); i++) {

				HistoryHour history = weekList.get(i);
				long calTime = history.getDate().getTimeInMillis();

				// The range is half-open, so a record exactly at the end time is left out.
				if (calTime >= begin && calTime < end) {
					historyList.add(history);
				}
			}
		}

		return historyList;

	}

	public static List<Heart> getSubHistoryHourListHeart(Calendar[] calArray, List<Heart> weekList) {

		long begin = calArray[0].getTimeInMillis();
		long end = calArray[1].getTimeInMillis();

		List<Heart> historyList = new ArrayList<Heart>();

		if (weekList != null) {
			for (int i = 0; i < weekList.size(); i++) {

				Heart history = weekList.get(i);
				long calTime = history.getDate().getTimeInMillis();

				if (calTime >= begin && calTime < end) {
					historyList.add(history);
				}
			}
		}

		return historyList;

	}

	public static List<HistoryHour> getWeekHistoryHourList(Calendar today, List<HistoryHour> monthList) {

		// range from last week to tomorrow
		Calendar[] calArray = CalendarHelper.getLastWeekToTomorrow(today);

		// The window comes from CalendarHelper.getLastWeekToTomorrow and the list is filtered with
		// the same half-open rule.
		return getSubHistoryHourList(calArray, monthList);

	}

	public static List<Heart> getWeekHistoryHourListHeart(Calendar today, List<Heart> monthList) {

		// range from last week to tomorrow
		Calendar[] calArray = CalendarHelper.getLastWeekToTomorrow(today);

		return getSubHistoryHourListHeart(calArray, monthList);

	}

	public static boolean isNewAgreement(Context context) {

		boolean isNew = true;
		String version = VersionHelper.getVersionWatch();

		// A watch version of "--" counts as not new without any date check.
		if (version.equals("--")) {

			isNew = false;
		} else {

			// Only the text before the first dot is read, and it is parsed as yyyyMMdd.
			String date = version.split("\\.")[0];

			String dateDefault = "20150803";

			Calendar cal = Calendar.getInstance();
			Calendar cal_default = Calendar.getInstance();
			try {
				cal.setTime(FormatHelper.sdf_yyyyMMdd.parse(date));
				cal_default.setTime(FormatHelper.sdf_yyyyMMdd.parse(dateDefault));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The result is true only when the watch date is strictly after the fixed cutoff; an
			// equal date counts as not new.
			if (cal.before(cal_default) || cal.equals(cal_default)) {

				isNew = false;
			} else {

				isNew = true;
			}

		}

		return isNew;
	}

	/**
	 * 根据休眠得到的分数（休眠分数）算出休眠时间(分钟)，分为深度、中度、轻度，返回一个含有4个分钟的数字
	 */
	public static int[] calculateSleepMinute(int sleepGrade) {

		int[] result = new int[4];
		String sleep, sleep_str;
		int sleep_int;

		// A grade of -1 returns four zeros.
		if (sleepGrade != -1) {

			// The grade is printed as lowercase hex and left-padded to four digits, and each digit
			// goes into result in order, with 'f' counted as 0; 0x12f4 gives {1, 2, 0, 4}.
			sleep = String.format("%x", sleepGrade);

			while (sleep.length() < 4) {

				sleep = "0" + sleep;
			}

			// Any hex form longer than four digits, including that of any negative grade other
			// than -1, skips the split and returns all zeros.
			if (sleep.length() == 4) {
				for (int i = 0; i < 4; i++) {

					sleep_str = sleep.substring(i, i + 1);

					if (sleep_str.equals("f")) {
						sleep_str = "0";

					}

					sleep_int = Integer.parseInt(sleep_str, 16);

					result[i] = sleep_int;
				}
			}
		}

		return result;
	}

	/**
	 * 根据休眠分数的4个十六进制位算出平均值
	 */
	public static int calculateSleepAverage(int sleepGrade) {

		int result = 0;
		String sleep, sleep_str;
		int sleep_int;

		if (sleepGrade != -1) {

			sleep = String.format("%x", sleepGrade);

			while (sleep.length() < 4) {
				sleep = "0" + sleep;
			}

			if (sleep.length() == 4) {

				sleep_int = 0;
				for (int ii = 0; ii < 4; ii++) {

					sleep_str = sleep.substring(ii, ii + 1);

					if (sleep_str.equals("f")) {
						sleep_str = "0";

					}
					sleep_int += Integer.parseInt(sleep_str, 16);
				}

				// Integer division truncates, so 0x12f4 sums to 1 + 2 + 0 + 4 = 7 and averages to
				// 1.
				result = sleep_int / 4;

			}
		}

		return result;
	}

}
