package com.selmemex.smart_movement.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.selmemex.smart_movement.bean.Alarm;
import com.selmemex.smart_movement.bean.DayTime;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.main.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/*
 * Frames are 20 bytes, byte0 = command, unused bytes 0; the band replies with byte0 = command | 0x80. Years go as year/100, year%100.
 * 0x01 time [1..2]year [3]month 1-12 [4]day [5]h [6]min [7]s [8]weekday 1=Mon..7=Sun | 0x02 day mode [1]begin h [2]begin min [3]end h [4]end min
 * 0x03 alarms: 3 x 4 bytes from [1]: on 1/off 0, h, min, repeat bits (bit0=Mon..bit6=Sun) | 0x07 double click [1]mode 0/1 | 0x0b goal [1..2] steps, high byte first
 * 0x0c profile [1]gender 1 male/0 female [2]age [3]height cm [4]weight kg | 0x0d time format [1]1=12h 0=24h | 0x2e vibrate level [1]level
 * 0x0f bound family, [1]sub: 0 query (reply [2] 0 unbound, else bound), 1 lost mode [2]0/1, 2 set bound [2]1 bind/0 unbind [3]1 confirm on band (reply [1]=2 [2]=0 ok)
 * 0x10 record count (reply [1]sn [2]count [3..6]date) | 0x11 sleep / 0x13 steps [1]sn [2]start hour 0/6/12/18 (reply [1..5]yy yy m d h, [6..17] six 16-bit values)
 * 0x20 remind [1]type 0 QQ 1 WeChat 2 call 3 SMS 4 Facebook 5 Twitter 6 Gmail 7 WhatsApp 8 call ended [2]frame count [3]frame index from 0 [4..19]UTF-8 text
 * 0x30 battery (reply [1]percent) | 0x41 zone id (reply [2..5]) | 0x70 version (reply [1..19] ASCII) | 0x71 sync done | 0x7f prepare OTA | 0x50 camera [1]0 open/1 close
 * 0x54 touch vibration [1]on 1/off 0 [2]time | 0x55 unit [1]0 metric/1 imperial | 0x56 heart [1]mode 0 start 1 stop 2 read 4 set alarm ([2]on [3]low [4]high) | 0x57 blood pressure [1]sbp [2]dbp
 * Band-initiated: 0xd1 key [2]=1 shutter, [2]=17 find phone; 0xd6 heart [1]command [2]value (2 = rate).
 */
public class CommandHelper {

	public static final byte CMD_DATE_TIME = 0x01;
	public static final byte CMD_DAY_MODE = 0x02;
	public static final byte CMD_ALARM = 0x03;
	public static final byte CMD_DOUBLE_CLICK = 0x07;
	public static final byte CMD_GOAL = 0x0b;
	public static final byte CMD_PROFILE = 0x0c;
	public static final byte CMD_TIME_FORMAT = 0x0d;
	public static final byte CMD_BOUND = 0x0f;
	public static final byte CMD_ACTIVITY_COUNT = 0x10;
	public static final byte CMD_SLEEP = 0x11;
	public static final byte CMD_ACTIVITY = 0x13;
	public static final byte CMD_REMIND = 0x20;
	public static final byte CMD_VIBRATE_LEVEL = 0x2e;
	public static final byte CMD_BATTERY = 0x30;
	public static final byte CMD_ZOON = 0x41;
	public static final byte CMD_CAMERA = 0x50;
	public static final byte CMD_TOUCH_VIBRATION = 0x54;
	public static final byte CMD_UNIT = 0x55;
	public static final byte CMD_HEART = 0x56;
	public static final byte CMD_BLOOD_PRESSURE = 0x57;
	public static final byte CMD_VERSION = 0x70;

	// 0x0f 子命令
	public static final byte BOUND_QUERY = 0;
	public static final byte BOUND_LOST_MODE = 1;
	public static final byte BOUND_SET = 2;

	// 0x20 提醒类型（0、1、4~7 为 BLEService 转发的应用通知）
	public static final int REMIND_CALL = 2;
	public static final int REMIND_SMS = 3;
	public static final int REMIND_CALL_END = 8;
	/** 提醒帧中文字从第 4 字节开始，每帧 16 字节 */
	public static final int REMIND_TEXT_OFFSET = 4;
	public static final int REMIND_TEXT_LENGTH = 16;

	private static byte[] newFrame(byte command) {
		byte[] value = new byte[20];
		value[0] = command;
		return value;
	}

	public static byte[] getDateTimeValue() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar: SUNDAY=1..SATURDAY=7 -> 1=Monday..7=Sunday
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week == 0) {
			week = 7;
		}
		byte[] value = newFrame(CMD_DATE_TIME);
		value[1] = (byte) (year / 100);
		value[2] = (byte) (year % 100);
		value[3] = (byte) (cal.get(Calendar.MONTH) + 1);
		value[4] = (byte) cal.get(Calendar.DAY_OF_MONTH);
		value[5] = (byte) cal.get(Calendar.HOUR_OF_DAY);
		value[6] = (byte) cal.get(Calendar.MINUTE);
		value[7] = (byte) cal.get(Calendar.SECOND);
		value[8] = (byte) week;
		return value;
	}

	/**
	 * 今天保存的白天时段，没有则取最近一次设置的时段（默认 9:00-23:00）
	 */
	public static byte[] getDayModeValue(Context context) {
		int profileID = MainActivity.initProfileID(context);
		DayTime dayTime = DatabaseProvider.queryDayTime(context, profileID, CalendarHelper.getToday());
		if (dayTime == null) {
			dayTime = SleepHelper.getLastDayTime();
		}
		byte[] value = newFrame(CMD_DAY_MODE);
		value[1] = (byte) dayTime.getHourBegin();
		value[2] = (byte) dayTime.getMinuteBegin();
		value[3] = (byte) dayTime.getHourEnd();
		value[4] = (byte) dayTime.getMinuteEnd();
		return value;
	}

	/**
	 * 闹钟 1~3，数据库中 state 0 为开、1 为关，各天 0 为重复、1 为不重复（AlarmSetFragment）；没有记录的闹钟按 8:00 关闭发送
	 */
	public static byte[] getAlarmValue(Context context) {
		int profileID = MainActivity.initProfileID(context);
		byte[] value = newFrame(CMD_ALARM);
		for (int alarmId = 1; alarmId <= 3; alarmId++) {
			int index = 1 + (alarmId - 1) * 4;
			Alarm alarm = DatabaseProvider.queryAlarm(context, profileID, alarmId);
			if (alarm == null) {
				value[index] = 0;
				value[index + 1] = 8;
				value[index + 2] = 0;
				value[index + 3] = 0;
			} else {
				int days = (alarm.getMonday() == 0 ? 0x01 : 0)
						| (alarm.getTuesday() == 0 ? 0x02 : 0)
						| (alarm.getWednesday() == 0 ? 0x04 : 0)
						| (alarm.getThursday() == 0 ? 0x08 : 0)
						| (alarm.getFriday() == 0 ? 0x10 : 0)
						| (alarm.getSaturday() == 0 ? 0x20 : 0)
						| (alarm.getSunday() == 0 ? 0x40 : 0);
				value[index] = (byte) (alarm.getState() == 0 ? 1 : 0);
				value[index + 1] = (byte) alarm.getHour();
				value[index + 2] = (byte) alarm.getMinute();
				value[index + 3] = (byte) days;
			}
		}
		return value;
	}

	public static byte[] getGoalValue(Context context) {
		int step = ProfileHelper.getGoalStep();
		byte[] value = newFrame(CMD_GOAL);
		value[1] = (byte) (step >> 8);
		value[2] = (byte) step;
		return value;
	}

	/**
	 * 资料按公制保存（ProfileFragment），没有资料时用 ProfileHelper 的默认值
	 */
	public static byte[] getProfileValue(Context context) {
		int gender = ProfileHelper.DEFAULT_GENDER;
		int age = ProfileHelper.DEFAULT_AGE;
		double height = ProfileHelper.DEFAULT_HEIGHT;
		double weight = ProfileHelper.DEFAULT_WEIGHT;
		Profile profile = DatabaseProvider.queryProfile(context, ProfileHelper.getProfileName());
		if (profile != null) {
			gender = profile.getGender();
			age = profile.getAge();
			height = profile.getHeight();
			weight = profile.getWeight();
		}
		byte[] value = newFrame(CMD_PROFILE);
		value[1] = (byte) gender;
		value[2] = (byte) age;
		value[3] = (byte) Math.round(height);
		value[4] = (byte) Math.round(weight);
		return value;
	}

	/**
	 * 跟随系统设置，"12" 为 12 小时制，其它（含未设置）为 24 小时制
	 */
	public static byte[] getTimeFormatValue(Context context) {
		byte[] value = newFrame(CMD_TIME_FORMAT);
		value[1] = (byte) ("12".equals(UnitHelper.getTimeDisplay(context)) ? 1 : 0);
		return value;
	}

	public static byte[] getUnitValue(int type) {
		byte[] value = newFrame(CMD_UNIT);
		value[1] = (byte) type;
		return value;
	}

	public static byte[] getVibrateLevel(int level) {
		byte[] value = newFrame(CMD_VIBRATE_LEVEL);
		value[1] = (byte) level;
		return value;
	}

	public static byte[] getTouchVibrationvalue(boolean isOn, int time) {
		byte[] value = newFrame(CMD_TOUCH_VIBRATION);
		value[1] = (byte) (isOn ? RemindHelper.TYPE_TOUCH_VIBRATION_ON : RemindHelper.TYPE_TOUCH_VIBRATION_OFF);
		value[2] = (byte) time;
		return value;
	}

	/**
	 * type 为 HeartHelper 的模式；设置报警（TYPE_SET_ALAMR_MODE）时带上保存的报警开关和上下限
	 */
	public static byte[] getHeartValue(byte type) {
		byte[] value = newFrame(CMD_HEART);
		value[1] = type;
		if (type == HeartHelper.TYPE_SET_ALAMR_MODE) {
			value[2] = (byte) (HeartHelper.getIsHeartAlarmOn() ? 1 : 0);
			value[3] = (byte) HeartHelper.getHeartAlarmValueLow();
			value[4] = (byte) HeartHelper.getHeartAlarmValueHigh();
		}
		return value;
	}

	public static byte[] getBloodPressure(int sbp, int dbp) {
		byte[] value = newFrame(CMD_BLOOD_PRESSURE);
		value[1] = (byte) sbp;
		value[2] = (byte) dbp;
		return value;
	}

	/**
	 * position_app：0 打开遥控拍照，1 关闭
	 */
	public static byte[] getCameraValue(int position_app) {
		byte[] value = newFrame(CMD_CAMERA);
		value[1] = (byte) position_app;
		return value;
	}

	/**
	 * 防丢：1 让手环报警，0 停止
	 */
	public static byte[] getLostModeValue(int mode) {
		byte[] value = newFrame(CMD_BOUND);
		value[1] = BOUND_LOST_MODE;
		value[2] = (byte) mode;
		return value;
	}

	/**
	 * 查询绑定状态
	 */
	public static byte[] getBoundValue() {
		byte[] value = newFrame(CMD_BOUND);
		value[1] = BOUND_QUERY;
		return value;
	}

	/**
	 * 设置绑定状态，1 绑定、0 解绑，需在手环上确认；BLEService.set_bound_state_no_confirm 发同一子命令但 [3] 为 0
	 */
	public static byte[] getBoundValue(byte state) {
		byte[] value = newFrame(CMD_BOUND);
		value[1] = BOUND_SET;
		value[2] = state;
		value[3] = 1;
		return value;
	}

	public static byte[] getActivityCountValue() {
		return newFrame(CMD_ACTIVITY_COUNT);
	}

	public static byte[] getActivityValue(int sn, int hour) {
		byte[] value = newFrame(CMD_ACTIVITY);
		value[1] = (byte) sn;
		value[2] = (byte) hour;
		return value;
	}

	public static byte[] getSleepValue(int sn, int hour) {
		byte[] value = newFrame(CMD_SLEEP);
		value[1] = (byte) sn;
		value[2] = (byte) hour;
		return value;
	}

	public static byte[] getBatteryValue() {
		return newFrame(CMD_BATTERY);
	}

	public static byte[] getVersionValue() {
		return newFrame(CMD_VERSION);
	}

	public static byte[] getZoonValue() {
		return newFrame(CMD_ZOON);
	}

	/**
	 * 来电提醒：联系人名字（可读通讯录时）或号码，单帧，超过 16 字节的部分不发
	 */
	public static byte[] getCallValue(Context context, String incomingNumber) {
		String text = incomingNumber;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED) {
			String name = getContactName(context, incomingNumber);
			if (name != null) {
				text = name;
			}
		}
		byte[] value = getRemindFrames(REMIND_CALL, text)[0];
		// 只发第一帧
		value[2] = 1;
		return value;
	}

	public static byte[] getSMSValue(String number) {
		if (number == null) {
			return null;
		}
		byte[] value = getRemindFrames(REMIND_SMS, number)[0];
		value[2] = 1;
		return value;
	}

	public static byte[] getCallTerminationValue() {
		byte[] value = newFrame(CMD_REMIND);
		value[1] = REMIND_CALL_END;
		return value;
	}

	/**
	 * 把文字按 UTF-8 切成提醒帧，每帧 16 字节文字，最多 255 帧；空文字也有一帧。
	 */
	public static byte[][] getRemindFrames(int type, String text) {
		byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		int count = (bytes.length + REMIND_TEXT_LENGTH - 1) / REMIND_TEXT_LENGTH;
		count = Math.max(1, Math.min(count, 255));
		byte[][] frames = new byte[count][];
		for (int i = 0; i < count; i++) {
			byte[] value = newFrame(CMD_REMIND);
			value[1] = (byte) type;
			value[2] = (byte) count;
			value[3] = (byte) i;
			int start = i * REMIND_TEXT_LENGTH;
			int length = Math.min(REMIND_TEXT_LENGTH, bytes.length - start);
			if (length > 0) {
				System.arraycopy(bytes, start, value, REMIND_TEXT_OFFSET, length);
			}
			frames[i] = value;
		}
		return frames;
	}

	private static String getContactName(Context context, String number) {
		String name = null;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
}
