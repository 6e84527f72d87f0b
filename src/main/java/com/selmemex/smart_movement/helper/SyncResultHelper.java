/*
 * Decodes fixed-layout device packets into hourly HistoryHour records and into a few small values.
 * parseActivity and parseSleep read a date and start hour from bytes 1 to 5, then six 16-bit
 * values, one per hour, each sent high byte first. Whether a value becomes steps or a sleep grade
 * depends on CalculateHelper.isNewAgreement and on the DeviceHelper device type. The other three
 * methods read a serial/count/date tuple, an ASCII string or a hex string from fixed offsets. The
 * methods share no state, and the fixed loops read positions up to 19, so shorter arrays throw.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.util.Log;

import com.selmemex.smart_movement.bean.HistoryHour;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SyncResultHelper {

	/**
	 * In the old protocol, values below this boundary are step counts and values above it carry a
	 * sleep grade equal to the value minus the boundary, e.g. 0xff03 gives sleep grade 3.
	 */
	private final static int STEP_SLEEP_BOUNDARY = 0xff00;
	/**
	 * The all-ones 16-bit value, which both hourly parsers treat as an hour with no reading.
	 */
	private final static int STEP_SLEEP_USELESS = 0xffff;

	/**
	 * 解析计步数据：第1、2字节为年，第3字节为月，第4字节为日，第5字节为开始小时，
	 * 之后每两个字节为一个小时的数值，共6个小时。
	 * @param value 收到的数据
	 * @return 年字节为0xff时返回 null
	 */
	public static List<HistoryHour> parseActivity(Context context, byte[] value) {
		List<HistoryHour> historyhourList = null;
		int[] dat = ParserHelper.arraysByte2Int(value);
		if(dat[1] == 0xff || dat[2] == 0xff) {
			return historyhourList;
		}
		historyhourList = new ArrayList<>();
		// The year is built from two decimal halves, not one 16-bit number, e.g. bytes 20 and 15
		// give 2015.
		int temp_year = dat[1]*100 + dat[2]; // 第1、2个字节是 年；
		int temp_month = dat[3]; // 第3个字节是 月；
		int temp_day = dat[4]; // 第4个字节是 日；
		int temp_hour_begin = dat[5]; // 第5个字节是 开始的小时；
		// Slot i covers hour start+i and reads bytes 6+2i and 7+2i, so the last slot ends at byte
		// 17.
		for (int i = 0; i < 6; i++) {
			// Built as text and parsed with the shared hour-level format; a parse failure skips
			// only this slot, and the logging below still runs.
			String datetime = temp_year
					+ "-" + FormatHelper.df_00.format(temp_month)
					+ "-" + FormatHelper.df_00.format(temp_day)
					+ " " + (temp_hour_begin + i);
			int begin = i * 2 + 6; // begin of 7
			int end = i * 2 + 7;
			// The high byte's bits come first, so the pair reads as one 16-bit value.
			String temp = ParserHelper.byteToBinaryString(dat[begin])
					+ ParserHelper.byteToBinaryString(dat[end]);
			int value_ = Integer.parseInt(temp, 2);
			Log.i("sync",datetime + ", " + value_);
			try {
				Date date = FormatHelper.sdf_yyyy_MM_dd_HH.parse(datetime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				if(value_ != 0xffff) {
					/*
					 * 0xffff＝65535
					 */
					HistoryHour history = new HistoryHour();
					history.setDate(cal);
					// Under the new protocol the whole value is a step count; under the old one
					// the 0xff00 boundary splits steps from sleep.
					boolean isNew = CalculateHelper.isNewAgreement(context);
					if (isNew) {
						int step = value_;
						// For these device types, an hour later than the current one is stored as
						// 0 steps; both calendars pass through setHourFormat before they are
						// compared.
						if (DeviceHelper.isSH05orSH09() || DeviceHelper.isSH09u()) {
							{
								Calendar cal_temp = Calendar.getInstance();
								cal_temp.setTime(date);
								cal_temp = CalendarHelper.setHourFormat(cal_temp);
								Calendar cal_now = Calendar.getInstance();
								cal_now = CalendarHelper.setHourFormat(cal_now);
								// 此判断区间用于取消掉未来时间点
								if (cal_temp.after(cal_now)) {
									Log.i("sync0509", "未来数据，改为 0  >>>");
									step = 0;
								}
							}
						}
						history.setStep(step);
					} else {
						// A value exactly equal to 0xff00 matches neither branch, so the entry is
						// added with only its date set.
						if (value_ < STEP_SLEEP_BOUNDARY) {
							int step = value_;
							history.setStep(step);
						} else if (value_ > STEP_SLEEP_BOUNDARY) {
							int sleep = value_ - STEP_SLEEP_BOUNDARY;
							history.setSleepGrade(sleep);
							history.setAgreement(0);
						}
					}
					historyhourList.add(history);
				} else if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH09u()) {
					{
						Calendar cal_temp = Calendar.getInstance();
						cal_temp.setTime(date);
						cal_temp = CalendarHelper.setDayFormat(cal_temp);
						Calendar cal_today = CalendarHelper.getToday();
						// 当天的无效数据记为 0 步
						if (cal_today.equals(cal_temp)) {
							Log.i("sync0509", "收到无效数据，将0xff改成0  >>>");
							HistoryHour history = new HistoryHour();
							history.setDate(cal);
							history.setStep(0);
							historyhourList.add(history);
						}
					}
				}
			} catch (ParseException e) { e.printStackTrace(); }
			Log.i("myactivity", "step: date time:" + temp_year + "-"
					+ temp_month + "-" + temp_day + " " + (temp_hour_begin + i)
					+ ", " + value_);
		}
		return historyhourList;
	}

	/**
	 * 解析睡眠数据：第1、2字节为年，第3字节为月，第4字节为日，第5字节为开始小时，
	 * 之后每两个字节为一个小时的睡眠值，共6个小时。
	 * @param value 收到的数据
	 * @param isSH08Before20150928 为 true 时按旧格式换算睡眠等级
	 * @return 年字节为0xff时返回 null
	 */
	public static List<HistoryHour> parseSleep(byte[] value, boolean isSH08Before20150928) {
		System.out.println(Arrays.toString(value));
		List<HistoryHour> SleepHourList = null;
		// Each byte is widened to 0..255, e.g. byte -1 becomes 255; value must hold at least 20
		// bytes.
		int[] dat = new int[20];
		int i;
		for (i = 0; i < 20; i++) {
			if (value[i] >= 0) {
				dat[i] = value[i];
			} else {
				dat[i] = value[i] + 256;
			}
		}
		if(dat[1] == 0xff || dat[2] == 0xff) {
			return SleepHourList;
		}
		SleepHourList = new ArrayList<HistoryHour>();
		int temp_year = dat[1]*100 + dat[2]; // 第1、2个字节是 年；
		int temp_month = dat[3]; // 第3个字节是 月；
		int temp_day = dat[4]; // 第4个字节是 日；
		int temp_hour_begin = dat[5]; // 第5个字节是 开始的小时；
		for (i = 0; i < 6; i++) {
			String datetime = temp_year
					+ "-" + FormatHelper.df_00.format(temp_month)
					+ "-" + FormatHelper.df_00.format(temp_day)
					+ " " + (temp_hour_begin + i);
			int begin = i * 2 + 6; // begin of 7
			int end = i * 2 + 7;
			// Each byte becomes two hex digits, so bytes 0x01 and 0x2c give "012c", which is
			// parsed below as 300.
			String begin_ = String.format("%x", dat[begin]);
			String end_ = String.format("%x", dat[end]);
			if (dat[begin] < 16) {
				begin_ = "0" + begin_;
			}
			if (dat[end] < 16) {
				end_ = "0" + end_;
			}
			// 按 高低字节顺序
			String temp = begin_ + end_;
			// Old-format values are clamped to 0..100 and cut to a level from 0 to 10. That
			// level's hex digit is repeated four times, e.g. 57 gives level 5 and "5555", and 100
			// gives "aaaa".
			if (isSH08Before20150928) {
				// 按 高低字节顺序
				temp = ParserHelper.byteToBinaryString(dat[begin])
						+ ParserHelper.byteToBinaryString(dat[end]);
				int value_ = Integer.parseInt(temp, 2);
				if (value_ > 100) {
					value_ = 100;
				}
				if (value_ < 0) {
					value_ = 0;
				}
				int level = value_ / 10;
				String level_ = String.format("%x", level);
				temp = level_ + level_ + level_ + level_;
			}
			int sleep = Integer.parseInt(temp, 16);
			// Hours whose text is "ffff" are empty and skipped; old-format text never reaches
			// "ffff", because its top level is "a".
			if (!temp.equals("ffff")) {
				try {
					Date date = FormatHelper.sdf_yyyy_MM_dd_HH.parse(datetime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					HistoryHour sleepHour = new HistoryHour();
					sleepHour.setDate(cal);
					sleepHour.setSleepGrade(sleep);
					// Sleep from this parser is tagged agreement 1, while sleep split out by
					// parseActivity is tagged 0.
					sleepHour.setAgreement(1);
					SleepHourList.add(sleepHour);
				} catch (ParseException e) { e.printStackTrace(); }
			}
			Log.i("myactivity", "sleep: date time:" + temp_year + "-"
					+ temp_month + "-" + temp_day + " " + (temp_hour_begin + i)
					+ ", " + temp);
		}
		return SleepHourList;
	}

	/**
	 * Returns {sn, count, year, month, day} from bytes 1, 2, 3-4, 5 and 6, with the year built as
	 * in the hourly parsers; no byte is checked for 0xff here.
	 */
	public static int[] parseActivityCount(byte[] value) {
		int[] result = new int[5];
		/* 总共20个字节，u要转换下值
		 * u0 = u0 >= 0 ? u0 : (u0 + 256)
		 */
		int[] dat = new int[20];
		for (int i = 0; i < 20; i++) {
			if (value[i] >= 0) {
				dat[i] = value[i];
			} else {
				dat[i] = value[i] + 256;
			}
		}
		int sn = dat[1];
		int count = dat[2];
		System.out.println("3字节" + value[3] + ", 4字节" + value[4] + ", 5字节"
				+ value[5] + ", 6字节" + value[6]);
		int year = dat[3]*100 + dat[4];
		int month = dat[5];
		int day = dat[6];
		result[0] = sn;
		result[1] = count;
		result[2] = year;
		result[3] = month;
		result[4] = day;
		System.out.println("sn:" + sn + "\ncount:" + count + "\ndate:" + year
				+ "-" + month + "-" + day);
		return result;
	}

	/**
	 * @param value	第2~20字节 为ASCII码
	 * @return
	 */
	public static String parseVersion(byte[] value) {
		// 总共20个字节，第2~20字节 为ASCII码
		String version = "";
		// Byte 0 is skipped. Zero bytes are dropped wherever they occur rather than ending the
		// string, and every other byte is cast straight to one char.
		for (int i = 1; i < 20; i++) {
			if(value[i] != 0) {
				version = version + (char) value[i];
			}
		}
		return version;
	}

	/**
	 * @param value	收到的数据，第3~6字节转为十六进制字符串
	 * @return
	 */
	public static String parseZoon(byte[] value) {
		String result = "";
		// 总共20个字节，u要转换下值
		int[] dat = new int[20];
		int i;
		for (i = 0; i < 20; i++) {
			if (value[i] >= 0) {
				dat[i] = value[i];
			} else {
				dat[i] = value[i] + 256;
			}
		}
		StringBuffer sb = new StringBuffer();
		// Bytes 2 to 5 become eight upper-case hex digits, each padded to two, e.g. 0x01, 0xab,
		// 0x00, 0xff give "01AB00FF".
		for (i = 2; i < 6; i++) {
			String str = Integer.toHexString(dat[i]);
			if (str.length() == 1) {
				str = "0" + str;
			}
			sb.append(str);
		}
		result = sb.toString().toUpperCase(Locale.ENGLISH);
		return result;
	}
}
