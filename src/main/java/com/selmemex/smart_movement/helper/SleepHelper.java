/*
 * Works out and stores the daily sleep window (begin and end hour and minute) for a user and day,
 * and classifies firmware images by type, build date and version code. getDayTime first asks the
 * database for that day's row. Only when there is none does it fall back to the per-device values
 * that setLastDayTime writes into preferences, and it then inserts that row so later calls find
 * it. getLastDayTime reads the same preference keys with the same fallbacks. Each firmware check
 * takes an ImgVersion and returns false for null input, a type that does not match, or a failed
 * parse of the cutoff date.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;

import com.selmemex.smart_movement.bean.DayTime;
import com.selmemex.smart_movement.bean.ImgVersion;
import com.selmemex.smart_movement.database.DatabaseProvider;

import java.text.ParseException;
import java.util.Calendar;

public class SleepHelper {
	/**
	 * Each key is used with the default device's ARRAY_DEVICE entry appended, so every device
	 * index keeps its own saved window. getDayTime, getLastDayTime and setLastDayTime must build
	 * the keys the same way to see each other's values.
	 */
	public static final String KEY_DAYTIME_HOUR_BEGIN = "KEY_DAYTIME_HOUR_BEGIN";
	public static final String KEY_DAYTIME_HOUR_END = "KEY_DAYTIME_HOUR_END";
	public static final String KEY_DAYTIME_MINUTE_BEGIN = "KEY_DAYTIME_MINUTE_BEGIN";
	public static final String KEY_DAYTIME_MINUTE_END = "KEY_DAYTIME_MINUTE_END";

	/**
	 * Holds the saved window's day as epoch milliseconds. The value -1 means nothing has been
	 * saved yet.
	 */
	public static final String KEY_DAYTIME_LAST_DATE = "KEY_DAYTIME_LAST_DATE";
	
	// 默认睡眠的起止时间   
	public static DayTime getDayTime(Context context, int userID, Calendar targetDay) {
		final DayTime result = new DayTime();
		// This is the fallback window, 9:00 to 23:00, used when neither the database nor the
		// preferences supply one.
		int defaultHourBegin = 9;
		int defaultHourEnd = 23;
		int defaultMinuteBegin = 0;
		int defaultMinuteEnd = 0;
		
		// A row already stored for this user and day wins over preferences and defaults, and
		// nothing is written on that path.
		final DayTime daytimeDatabase = DatabaseProvider.queryDayTime(context, userID, targetDay);
		if (daytimeDatabase != null) {
			defaultHourBegin = daytimeDatabase.getHourBegin();
			defaultHourEnd = daytimeDatabase.getHourEnd();
			defaultMinuteBegin = daytimeDatabase.getMinuteBegin();
			defaultMinuteEnd = daytimeDatabase.getMinuteEnd();
		} else {
			final int indexDeviceDefault = DeviceHelper.getDefaultDevice();
			final long lastDate = SpHelper.getLong(KEY_DAYTIME_LAST_DATE + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], -1);
			if (lastDate != -1) {
				final Calendar cal_last = Calendar.getInstance();
				cal_last.setTimeInMillis(lastDate); 
				// Saved values apply only to days that are not before the saved day; an earlier
				// day keeps the 9/23/0/0 defaults. For example, with 22:30–7:15 saved for day D,
				// asking for D+2 gives 22:30–7:15, but asking for D−2 gives 9:00–23:00. Each
				// getInt passes the current value as its fallback.
				if(!targetDay.before(cal_last)) {
					defaultHourBegin = SpHelper.getInt(KEY_DAYTIME_HOUR_BEGIN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], defaultHourBegin);
					defaultHourEnd = SpHelper.getInt(KEY_DAYTIME_HOUR_END + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], defaultHourEnd);
					defaultMinuteBegin = SpHelper.getInt(KEY_DAYTIME_MINUTE_BEGIN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], defaultMinuteBegin);
					defaultMinuteEnd = SpHelper.getInt(KEY_DAYTIME_MINUTE_END + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], defaultMinuteEnd);
				}
			}

			// 当天没有记录时，写入数据库
			final DayTime daytime = new DayTime();
			// Whichever values were chosen are inserted as the day's row. The next call for the
			// same user and day then takes the database branch and no longer depends on later
			// preference changes.
			daytime.setDate(targetDay);
			daytime.setHourBegin(defaultHourBegin);
			daytime.setHourEnd(defaultHourEnd);
			daytime.setMinuteBegin(defaultMinuteBegin);
			daytime.setMinuteEnd(defaultMinuteEnd);

			DatabaseProvider.insertDayTime(context, userID, daytime);
		}

		// Only the listed device types report the chosen hours. The database row is written before
		// this check, so it holds those hours in either case.
		if (DeviceHelper.isSH05orSH09() || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()) {
			result.setHourBegin(defaultHourBegin);
			result.setHourEnd(defaultHourEnd);
			result.setMinuteBegin(defaultMinuteBegin);
			result.setMinuteEnd(defaultMinuteEnd);
		} else {
			// Other devices get hours 0 and 24 while keeping the chosen minutes. For example,
			// stored 22:30–7:15 comes back as hour 0 minute 30 to hour 24 minute 15.
			result.setHourBegin(0);
			result.setHourEnd(24);
			result.setMinuteBegin(defaultMinuteBegin);
			result.setMinuteEnd(defaultMinuteEnd);
		}
		return result;
	}

	// 获取最新的起止时间
	public static DayTime getLastDayTime() {
		final DayTime result = new DayTime();
		final int indexDeviceDefault = DeviceHelper.getDefaultDevice();
		final Calendar cal_last = Calendar.getInstance();
		// With nothing saved the key yields -1, so the date becomes one millisecond before the
		// epoch rather than null.
		cal_last.setTimeInMillis(
				SpHelper.getLong(KEY_DAYTIME_LAST_DATE + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], -1));
		result.setDate(cal_last);
		// The hour and minute fallbacks match getDayTime's defaults of 9, 23, 0 and 0.
		result.setHourBegin(SpHelper.getInt(KEY_DAYTIME_HOUR_BEGIN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], 9));
		result.setHourEnd(SpHelper.getInt(KEY_DAYTIME_HOUR_END + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], 23));
		result.setMinuteBegin(
				SpHelper.getInt(KEY_DAYTIME_MINUTE_BEGIN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], 0));
		result.setMinuteEnd(SpHelper.getInt(KEY_DAYTIME_MINUTE_END + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], 0));
		return result;
	}

	// 设置最新的起止时间
	public static void setLastDayTime(DayTime daytime) {
		// A null argument is ignored and nothing is written. A non-null argument needs a non-null
		// date, because its milliseconds are read first.
		if (daytime != null) { 
			final int indexDeviceDefault = DeviceHelper.getDefaultDevice();
			// All five values go to the same device-suffixed keys that the two readers use. The
			// stored date is what decides whether getDayTime uses the other four.
			SpHelper.putLong(KEY_DAYTIME_LAST_DATE + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault],
					daytime.getDate().getTimeInMillis());
			SpHelper.putInt(KEY_DAYTIME_HOUR_BEGIN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault],
					daytime.getHourBegin());
			SpHelper.putInt(KEY_DAYTIME_HOUR_END + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault], daytime.getHourEnd());
			SpHelper.putInt(KEY_DAYTIME_MINUTE_BEGIN + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault],
					daytime.getMinuteBegin());
			SpHelper.putInt(KEY_DAYTIME_MINUTE_END + DeviceHelper.ARRAY_DEVICE[indexDeviceDefault],
					daytime.getMinuteEnd());
		}
	}

	// 睡眠级别按总睡眠时间与深睡时间的比例计算, 取值0、1、2
	public static int parserSleepLevel(int sleepTotal, int sleepDeepTotal) {
		// Starts at level 2, which is kept for totals under 300, for a total made up entirely of
		// deep sleep, and for a deep share under 13%.
		int sleepLevel = 2;
		if (sleepTotal >= 300) {
			if ((sleepTotal != sleepDeepTotal)) {
				// Both bounds are inclusive and computed as doubles. With a total of 400 the
				// bounds are 52 and 100: deep 60 gives 1, deep 120 gives 0, and deep 40 stays at
				// 2.
				if (sleepDeepTotal >= sleepTotal * 0.13
						&& sleepDeepTotal <= sleepTotal * 0.25) {
					sleepLevel = 1;
				} else if (sleepDeepTotal >  sleepTotal * 0.25) {
					sleepLevel = 0;
				}
			}
		}
		return sleepLevel;
	}
	
	public static boolean isNordic(ImgVersion imgVer){
		if (imgVer != null) {
			String version = imgVer.getVersion();
			// True when the version contains an uppercase N anywhere, as in NP, NS or NY. This
			// test is case-sensitive, unlike the equalsIgnoreCase tests further down.
			if (version != null && version != "" && version.contains("N")) {
				return true;
			}
		}
		return false;
	}
	public static boolean isSH08Before20150928(ImgVersion imgVer){
		if (imgVer != null) {
			// Type matching ignores case, so a lowercase type also qualifies.
			if (imgVer.getType().equalsIgnoreCase("SH08") ) {
				Calendar cal_img = imgVer.getDate();
				Calendar cal_20150928= Calendar.getInstance();
				try {
					// The cutoff is parsed on every call with FormatHelper's yyyyMMdd formatter.
					// If parsing throws, the trace is printed and the method falls through to
					// false.
					cal_20150928.setTime(FormatHelper.sdf_yyyyMMdd.parse("20150928"));
					// Returns true whenever CalendarHelper.isDate1AfterDate2 reports that the
					// image date is not after the cutoff. How equal dates are treated is decided
					// by that helper.
					if(!CalendarHelper.isDate1AfterDate2(cal_img, cal_20150928)){
						return true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	public static boolean isSH08orSH06Before20160501(ImgVersion imgVer){
		if (imgVer != null) {
			String type = imgVer.getType();
			// Same test as isSH08Before20150928, but with a second accepted type and a later
			// cutoff.
			if (type.equalsIgnoreCase("SH08")||type.equalsIgnoreCase("SH06") ) {
				Calendar cal_img = imgVer.getDate();
				Calendar cal_20160501= Calendar.getInstance();
				try {
					cal_20160501.setTime(FormatHelper.sdf_yyyyMMdd.parse("20160501"));
					if(!CalendarHelper.isDate1AfterDate2(cal_img, cal_20160501)){
						return true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	// SH09或SH09U固件, 日期晚于20161101, 版本为NP
	public static boolean is09or09uNordic_YuanXiang(ImgVersion imgVer){

		// Stays false unless all three hold: one of the two types (ignoring case), an image date
		// after the cutoff, and a version equal to NP ignoring case. A failed parse of the cutoff
		// also leaves it false.
		boolean result = false;
		if (imgVer != null) {
			String type = imgVer.getType();
			if (type.equalsIgnoreCase("SH09") || type.equalsIgnoreCase("SH09U") ) {
				Calendar cal_img = imgVer.getDate();
				Calendar cal_20161101 = Calendar.getInstance();
				try {
					cal_20161101.setTime(FormatHelper.sdf_yyyyMMdd.parse("20161101"));
					// The direction is opposite to the two methods above: here the image must be
					// after the cutoff to qualify.
					if(CalendarHelper.isDate1AfterDate2(cal_img, cal_20161101)){
						String ver = imgVer.getVersion();
						if(ver!=null && !ver.equals("")){
							if(ver.equalsIgnoreCase("NP")){
								result = true;
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// H03固件, 版本为NP
		public static boolean is03PNordic(ImgVersion imgVer){

		// There is no date check here; only the type and the NP version, both compared ignoring
		// case, decide the result.
		boolean result = false;
		if (imgVer != null) {
				String type = imgVer.getType();
				if (type.equalsIgnoreCase("H03")) {
					String ver = imgVer.getVersion();
					if(ver!=null && !ver.equals("")){
						if(ver.equalsIgnoreCase("NP")){
							result = true;
						}
					}
				}
			}
			return result;
		}

	// SH09或SH09U固件, 日期晚于20161101, 版本为NS
	public static boolean is09or09uNordic_SongEn(ImgVersion imgVer){

		// Same as is09or09uNordic_YuanXiang except that the accepted version code is NS.
		boolean result = false;
		if (imgVer != null) {
			String type = imgVer.getType();
			if (type.equalsIgnoreCase("SH09") || type.equalsIgnoreCase("SH09U") ) {
				Calendar cal_img = imgVer.getDate();
				Calendar cal_20161101 = Calendar.getInstance();
				try {
					cal_20161101.setTime(FormatHelper.sdf_yyyyMMdd.parse("20161101"));
					if(CalendarHelper.isDate1AfterDate2(cal_img, cal_20161101)){
						String ver = imgVer.getVersion();
						if(ver!=null && !ver.equals("")){
							if(ver.equalsIgnoreCase("NS")){
								result = true;
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// SH09或SH09U固件, 日期晚于20161101, 版本为NY
	public static boolean is09or09uNordic_YuCheng(ImgVersion imgVer){

		// Same type and cutoff tests as the methods above, but the version must equal NY, ignoring
		// case.
		boolean result = false;
		if (imgVer != null) {
			String type = imgVer.getType();
			if (type.equalsIgnoreCase("SH09") || type.equalsIgnoreCase("SH09U") ) {
				Calendar cal_img = imgVer.getDate();
				Calendar cal_20161101 = Calendar.getInstance();
				try {
					cal_20161101.setTime(FormatHelper.sdf_yyyyMMdd.parse("20161101"));
					if(CalendarHelper.isDate1AfterDate2(cal_img, cal_20161101)){
						String ver = imgVer.getVersion();
						if(ver!=null && !ver.equals("")){
							if(ver.equalsIgnoreCase("NY")){
								result = true;
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	// SH09或SH09U固件, 日期晚于20161101, 版本为2A
	public static boolean is09or09u2640_AMS(ImgVersion imgVer){

		// Same type and cutoff tests as the methods above, but the version must equal 2A, ignoring
		// case.
		boolean result = false;
		if (imgVer != null) {
			String type = imgVer.getType();
			if (type.equalsIgnoreCase("SH09") || type.equalsIgnoreCase("SH09U") ) {
				Calendar cal_img = imgVer.getDate();
				Calendar cal_20161101 = Calendar.getInstance();
				try {
					cal_20161101.setTime(FormatHelper.sdf_yyyyMMdd.parse("20161101"));
					if(CalendarHelper.isDate1AfterDate2(cal_img, cal_20161101)){
						String ver = imgVer.getVersion();
						if(ver!=null && !ver.equals("")){
							if(ver.equalsIgnoreCase("2A")){
								result = true;
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	// SH09或SH09U固件, 日期晚于20161101, 版本为2S
	public static boolean is09or09u2640_SongEn(ImgVersion imgVer){

		// Same type and cutoff tests as the methods above, but the version must equal 2S, ignoring
		// case.
		boolean result = false;
		if (imgVer != null) {
			String type = imgVer.getType();
			if (type.equalsIgnoreCase("SH09") || type.equalsIgnoreCase("SH09U") ) {
				Calendar cal_img = imgVer.getDate();
				Calendar cal_20161101 = Calendar.getInstance();
				try {
					cal_20161101.setTime(FormatHelper.sdf_yyyyMMdd.parse("20161101"));
					if(CalendarHelper.isDate1AfterDate2(cal_img, cal_20161101)){
						String ver = imgVer.getVersion();
						if(ver!=null && !ver.equals("")){
							if(ver.equalsIgnoreCase("2S")){
								result = true;
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	public static boolean isH03PNordic(ImgVersion imgVer){
		// Same logic as is03PNordic: the type and the NP version alone decide, with no date check.
		boolean result = false;
		if (imgVer != null) {
			String type = imgVer.getType();
			//如果是NP的H03固件
			if (type.equalsIgnoreCase("H03") ) {
				String ver = imgVer.getVersion();
				if(ver!=null && !ver.equals("")){
					if(ver.equalsIgnoreCase("NP")){
							result = true;
						}
					}
				}
			}
		return result;
	}

}
