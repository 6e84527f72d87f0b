/*
 * Converts between bean objects and rows for profiles, alarms, hourly history, goals, sensor
 * readings, day times, heart readings, heart processes and emergency contacts, using static
 * methods over DatabaseAdapter. Each method that touches storage builds a new adapter, opens it,
 * calls one or more adapter query, insert, update or delete methods, and closes it, so no
 * connection or state is shared between calls. Before writes and lookups, dates go through
 * CalendarHelper hour, day or minute formatting, and dates read back are parsed from text columns
 * with FormatHelper patterns. Several multi-row reads and batch writes run inside a transaction on
 * the adapter's SQLiteDatabase. Single-row lookups return null when nothing matches, and list
 * lookups return an empty list.
 */
package com.selmemex.smart_movement.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selmemex.smart_movement.bean.Alarm;
import com.selmemex.smart_movement.bean.DayTime;
import com.selmemex.smart_movement.bean.EmergencyContact;
import com.selmemex.smart_movement.bean.Goal;
import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.bean.SensorMinute;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.FormatHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Declares no fields, only static methods, and each method opens and closes its own adapter, so
 * callers need no setup and may call methods in any order.
 */
public class DatabaseProvider {

	/**
	 * Maps every profile row, in cursor order, to a Profile and returns them. With no rows the
	 * loop is skipped and an empty list is returned, not null. The id here is read from the
	 * KEY_PROFILE_ID column, while the lookup by name reads it from _id.
	 */
	public static List<Profile> queryProfile(Context context) {
		List<Profile> profileList = new ArrayList<Profile>();

		DatabaseAdapter mDataBaseAdapter;

		mDataBaseAdapter = new DatabaseAdapter(context);
		mDataBaseAdapter.openDatabase();

		Cursor mCursor = mDataBaseAdapter.query_profile();
		// moveToFirst returns false on an empty cursor, and that is what stops the do/while from
		// reading a row that does not exist.
		if (mCursor.moveToFirst()) {
			do {
				String name = mCursor.getString(mCursor
						.getColumnIndex("KEY_NAME"));
				String language = mCursor.getString(mCursor
						.getColumnIndex("KEY_LANGUAGE"));
				int age = mCursor.getInt(mCursor
						.getColumnIndex("KEY_AGE"));
				int gender = mCursor.getInt(mCursor
						.getColumnIndex("KEY_GENDER"));
				double height = mCursor.getDouble(mCursor
						.getColumnIndex("KEY_HEIGHT"));
				double weight = mCursor.getDouble(mCursor
						.getColumnIndex("KEY_WEIGHT"));
				int datetimeBegin = mCursor
						.getInt(mCursor
								.getColumnIndex("KEY_DATETIME_BEGIN"));
				int datetimeEnd = mCursor.getInt(mCursor
						.getColumnIndex("KEY_DATETIME_END"));
				int id = mCursor
						.getInt(mCursor
								.getColumnIndex("KEY_PROFILE_ID"));
				Profile profile = new Profile();
				profile.setName(name);
				profile.setLanguage(language);
				profile.setAge(age);
				profile.setGender(gender);
				profile.setHeight(height);
				profile.setWeight(weight);
				profile.setDatetimeBegin(datetimeBegin);
				profile.setDatetimeEnd(datetimeEnd);
				profile.setID(id);
				profileList.add(profile);
			} while (mCursor.moveToNext());
		}

		// The cursor is closed before the database because it reads through the open database.
		mCursor.close();
		mDataBaseAdapter.closeDatabase();
		return profileList;
	}
	
	/**
	 * Returns the profile found by name, or null when the cursor is null or empty; when several
	 * rows match, only the first is mapped.
	 */
	public static Profile queryProfile(Context context, String nameQuery) {
		Profile profile = null;
		DatabaseAdapter mDataBaseAdapter;

		mDataBaseAdapter = new DatabaseAdapter(context);
		mDataBaseAdapter.openDatabase();

		SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
		// The lookup is wrapped in a transaction that is marked successful and ended only after
		// the finally block has closed the cursor.
		db.beginTransaction();
		Cursor mCursor = mDataBaseAdapter.query_profile(nameQuery);
		try {
			if (mCursor != null && mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				String name = mCursor.getString(mCursor
						.getColumnIndex("KEY_NAME"));
				String language = mCursor.getString(mCursor
						.getColumnIndex("KEY_LANGUAGE"));
				int age = mCursor.getInt(mCursor
						.getColumnIndex("KEY_AGE"));
				int gender = mCursor.getInt(mCursor
						.getColumnIndex("KEY_GENDER"));
				double height = mCursor.getDouble(mCursor
						.getColumnIndex("KEY_HEIGHT"));
				double weight = mCursor.getDouble(mCursor
						.getColumnIndex("KEY_WEIGHT"));
				int datetimeBegin = mCursor
						.getInt(mCursor
								.getColumnIndex("KEY_DATETIME_BEGIN"));
				int datetimeEnd = mCursor.getInt(mCursor
						.getColumnIndex("KEY_DATETIME_END"));
				// The id comes from the _id column here, unlike the list query above.
				int id = mCursor.getInt(mCursor
						.getColumnIndex("_id"));
				profile = new Profile();
				profile.setName(name);
				profile.setLanguage(language);
				profile.setAge(age);
				profile.setGender(gender);
				profile.setHeight(height);
				profile.setWeight(weight);
				profile.setDatetimeBegin(datetimeBegin);
				profile.setDatetimeEnd(datetimeEnd);
				profile.setID(id);
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		mDataBaseAdapter.closeDatabase();
		return profile;
	}
	
	
	/**
	 * A null profile is ignored without any database access. No id is passed to insert_profile,
	 * only the profile's field values in this order.
	 */
	public static void insertProfile(Context context, Profile profile) {
		if (profile != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);

			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.insert_profile(profile.getName(),
					profile.getLanguage(), profile.getAge(),
					profile.getGender(), profile.getHeight(),
					profile.getWeight(), profile.getDatetimeBegin(),
					profile.getDatetimeEnd());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * The stored row is found by oldName, so one call can also rename: passing "A" as oldName with
	 * a Profile named "B" rewrites the row stored under "A" with B's values. A null oldName or
	 * profile does nothing.
	 */
	public static void updateProfile(Context context, String oldName, Profile profile) {
		if (oldName != null && profile != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);

			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.update_profile(oldName, profile.getName(),
					profile.getLanguage(), profile.getAge(),
					profile.getGender(), profile.getHeight(),
					profile.getWeight(), profile.getDatetimeBegin(),
					profile.getDatetimeEnd());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Reads the alarm that matches both the profile id and the alarm id, and returns null when the
	 * cursor has no rows. Each weekday flag is its own int column and is copied into the Alarm
	 * unchanged.
	 */
	public static Alarm queryAlarm(Context context, int profileIDQuery,
			int alarmID) {
		Alarm resultAlarm = null;

		DatabaseAdapter mDataBaseAdapter;

		mDataBaseAdapter = new DatabaseAdapter(context);
		mDataBaseAdapter.openDatabase();

		Cursor mCursor = mDataBaseAdapter.query_alarm(profileIDQuery, alarmID);
		if (mCursor.getCount() != 0) {
			int state = mCursor.getInt(mCursor
					.getColumnIndex("KEY_STATE"));
			int hour = mCursor.getInt(mCursor
					.getColumnIndex("KEY_HOUR"));
			int minute = mCursor.getInt(mCursor
					.getColumnIndex("KEY_MINUTE"));
			int duration = mCursor.getInt(mCursor
					.getColumnIndex("KEY_DURATION"));
			int monday = mCursor.getInt(mCursor
					.getColumnIndex("KEY_MONDAY"));
			int tuesday = mCursor.getInt(mCursor
					.getColumnIndex("KEY_TUESDAY"));
			int wednesday = mCursor.getInt(mCursor
					.getColumnIndex("KEY_WEDNESDAY"));
			int thursday = mCursor.getInt(mCursor
					.getColumnIndex("KEY_THURSDAY"));
			int friday = mCursor.getInt(mCursor
					.getColumnIndex("KEY_FRIDAY"));
			int saturday = mCursor.getInt(mCursor
					.getColumnIndex("KEY_SATURDAY"));
			int sunday = mCursor.getInt(mCursor
					.getColumnIndex("KEY_SUNDAY"));

			resultAlarm = new Alarm();
			resultAlarm.setState(state);
			resultAlarm.setHour(hour);
			resultAlarm.setMinute(minute);
			resultAlarm.setDuration(duration);
			resultAlarm.setMonday(monday);
			resultAlarm.setTuesday(tuesday);
			resultAlarm.setWednesday(wednesday);
			resultAlarm.setThursday(thursday);
			resultAlarm.setFriday(friday);
			resultAlarm.setSaturday(saturday);
			resultAlarm.setSunday(sunday);

		}
		mCursor.close();
		mDataBaseAdapter.closeDatabase();
		return resultAlarm;
	}
	
	
	/**
	 * Writes the alarm's fields under the given profile id. The Alarm's own id is not passed, and
	 * a null alarm does nothing.
	 */
	public static void insertAlarm(Context context, int profileID, Alarm alarm) {
		if (alarm != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.insert_alarm(profileID, alarm
					.getState(), alarm.getHour(), alarm.getMinute(), alarm
					.getDuration(), alarm.getMonday(), alarm.getTuesday(),
					alarm.getWednesday(), alarm.getThursday(),
					alarm.getFriday(), alarm.getSaturday(), alarm.getSunday());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * The profile id is the only key given to update_alarm, so the alarm id takes no part in
	 * choosing which stored rows change.
	 */
	public static void updateAlarm(Context context, int profileIDUpdate,
			Alarm alarm) {
		if (alarm != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.update_alarm(profileIDUpdate, alarm
					.getState(), alarm.getHour(), alarm.getMinute(), alarm
					.getDuration(), alarm.getMonday(), alarm.getTuesday(),
					alarm.getWednesday(), alarm.getThursday(),
					alarm.getFriday(), alarm.getSaturday(), alarm.getSunday());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * The date goes through CalendarHelper.setHourFormat before the insert. updateHistoryHour,
	 * queryHistoryHour and saveHistoryHour use the same call, so they all address a row by the
	 * same normalized date. The type value is passed to the adapter unchanged.
	 */
	public static void insertHistoryHour(Context context, int profileID,
			HistoryHour historyHour, int type) {
		if (historyHour != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Calendar date = historyHour.getDate();
			date = CalendarHelper.setHourFormat(date);
			mDataBaseAdapter.insert_history_hour(profileID, date,
					historyHour.getStep(), historyHour.getBurn(),
					historyHour.getSleepGrade(), historyHour.getAgreement(),
					type);
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Same normalization as the insert, so an update matches the row an earlier insert wrote for
	 * that hour.
	 */
	public static void updateHistoryHour(Context context, int profileID,
			HistoryHour historyHour, int type) {
		if (historyHour != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Calendar date = historyHour.getDate();
			date = CalendarHelper.setHourFormat(date);
			mDataBaseAdapter.update_history_hour(profileID, date,
					historyHour.getStep(), historyHour.getBurn(),
					historyHour.getSleepGrade(), historyHour.getAgreement(),
					type);
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Returns the history row for the hour-normalized date, or null when context or date is null
	 * or no row matches.
	 */
	public static HistoryHour queryHistoryHour(Context context, int profileID,
			Calendar dateQuery) {
		HistoryHour historyHourResult = null;

		if (context != null && dateQuery != null) {
			Calendar date = CalendarHelper.setHourFormat(dateQuery);

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = mDataBaseAdapter.query_history_hour(profileID,
					date);

			try {
				if (mCursor.moveToFirst()) {
					historyHourResult = new HistoryHour();
					// _date starts as the current time. If the stored KEY_DATETIME text does not
					// parse with the yyyy_MM_dd_HH pattern, the entry therefore gets the current
					// time and the method does not fail.
					Date _date = new Date();
					try {
						_date = FormatHelper.sdf_yyyy_MM_dd_HH
								.parse(mCursor.getString(mCursor
										.getColumnIndex("KEY_DATETIME")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar _cal = Calendar.getInstance();
					_cal.setTime(_date);
					historyHourResult.setDate(_cal);

					historyHourResult
							.setStep(mCursor.getInt(mCursor
									.getColumnIndex("KEY_STEP")));

					historyHourResult.setBurn(mCursor
							.getDouble(mCursor
									.getColumnIndex("KEY_BURN")));

					// Column KEY_SLEEP_MOVE fills the sleep grade and KEY_SLEEP_TYPE fills the
					// agreement value. The bean's setter names differ from the column names.
					historyHourResult
							.setSleepGrade(mCursor
									.getInt(mCursor
											.getColumnIndex("KEY_SLEEP_MOVE")));

					historyHourResult
							.setAgreement(mCursor
									.getInt(mCursor
											.getColumnIndex("KEY_SLEEP_TYPE")));

					// The database is closed here when a row was found. The result == null check
					// after the finally closes it when none was found, so each path closes it
					// exactly once.
					mDataBaseAdapter.closeDatabase();
				}
			} finally {

				if (mCursor != null) {
					mCursor.close();
				}
			}

			if (historyHourResult == null) {
				mDataBaseAdapter.closeDatabase();
			}
		}

		return historyHourResult;
	}

	/**
	 * Both bounds go through setDayFormat, not setHourFormat, so the range is given as
	 * day-normalized dates, while each returned entry keeps its own hour parsed from KEY_DATETIME.
	 * If context, begin or end is null, or nothing matches, the result is an empty list, never
	 * null.
	 */
	public static List<HistoryHour> queryHistoryHour(Context context,
			int profileID, Calendar begin, Calendar end) {
		List<HistoryHour> resultList = new ArrayList<HistoryHour>();
		if (context != null && begin != null && end != null) {
			begin = CalendarHelper.setDayFormat(begin);
			end = CalendarHelper.setDayFormat(end);
			HistoryHour historyHour;

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = null;

			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			// The whole read sits in one transaction, which is marked successful only after the
			// finally block has closed the cursor.
			db.beginTransaction();
			try {
				mCursor = mDataBaseAdapter.query_history_hour(profileID, begin,
						end);

				if (mCursor.moveToFirst()) {
					do {
						historyHour = new HistoryHour();
						// As in the single lookup, a row whose date text fails to parse gets the
						// current time as its date.
						Date _date = new Date();
						try {
							_date = FormatHelper.sdf_yyyy_MM_dd_HH
									.parse(mCursor.getString(mCursor
											.getColumnIndex("KEY_DATETIME")));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Calendar _cal = Calendar.getInstance();
						_cal.setTime(_date);
						historyHour.setDate(_cal);

						historyHour
								.setStep(mCursor.getInt(mCursor
										.getColumnIndex("KEY_STEP")));

						historyHour.setBurn(mCursor.getDouble(mCursor
								.getColumnIndex("KEY_BURN")));

						historyHour.setSleepGrade(mCursor.getInt(mCursor
								.getColumnIndex("KEY_SLEEP_MOVE")));

						historyHour.setAgreement(mCursor.getInt(mCursor
								.getColumnIndex("KEY_SLEEP_TYPE")));
						resultList.add(historyHour);
					} while (mCursor.moveToNext());
				}
			} finally {

				if (mCursor != null) {
					mCursor.close();
				}
			}

			db.setTransactionSuccessful();
			db.endTransaction();

			mDataBaseAdapter.closeDatabase();
		}

		return resultList;
	}
	/**
	 * Deletes the stored history for the given day and profile. Here the date is passed as given,
	 * without CalendarHelper normalization, and a null date does nothing.
	 */
	public static void deleteADayHistoryHour(Context context, int profileID,
			Calendar date) {
		if (date != null) {
			DatabaseAdapter mDataBaseAdapter;
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.delete_history_hour_aday(profileID, date);
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Returns the goal for the day-normalized date, or null when context or date is null or the
	 * cursor is empty. The date is read from KEY_DATE with the yyyy_MM_dd pattern, not from
	 * KEY_DATETIME.
	 */
	public static Goal queryGoal(Context context, int profileIDQuery,
			Calendar date) {
		Goal goal = null;

		if (context != null && date != null) {
			date = CalendarHelper.setDayFormat(date);

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = mDataBaseAdapter
					.query_goal(profileIDQuery, date);

			if (mCursor != null && mCursor.getCount() != 0) {
				goal = new Goal();
				Date _date = new Date();
				try {
					// A KEY_DATE value that fails to parse leaves the goal dated at the current
					// time.
					_date = FormatHelper.sdf_yyyy_MM_dd.parse(mCursor
							.getString(mCursor
									.getColumnIndex("KEY_DATE")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar _cal = Calendar.getInstance();
				_cal.setTime(_date);
				goal.setDate(_cal);
				goal.setStep(mCursor.getInt(mCursor
						.getColumnIndex("KEY_GOAL_STEP")));
				goal.setBurn(mCursor.getDouble(mCursor
						.getColumnIndex("KEY_GOAL_BURN")));
				goal.setSleep(mCursor.getDouble(mCursor
						.getColumnIndex("KEY_GOAL_SLEEP")));
			}
			if (mCursor != null) {
				mCursor.close();
			}
			// This single close serves both the found and not-found paths, unlike the single-row
			// lookups that close inside the try.
			mDataBaseAdapter.closeDatabase();

		}
		return goal;
	}
	
	/**
	 * insert_goal takes the profile id as its last argument, while update_goal takes it second;
	 * keep that order when changing either call. The goal's date is passed without normalization,
	 * and a null goal does nothing.
	 */
	public static void insertGoal(Context context, int profileID, Goal goal) {
		if (goal != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.insert_goal(goal.getDate(), goal.getStep(), goal
					.getBurn(), goal.getSleep(), profileID);
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	public static void updateGoal(Context context, int profileIDUpdate,
			Goal goal) {
		if (goal != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.update_goal(goal.getDate(), profileIDUpdate, goal
					.getStep(), goal.getBurn(), goal.getSleep());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * The reading's date goes through setMinuteFormat, the same call querySensorMinute uses, so
	 * the insert and the lookup use the same minute-normalized date.
	 */
	public static void insertSensorMinute(Context context, int profileID,
			SensorMinute sensor) {
		if (sensor != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Calendar date = sensor.getDate();
			date = CalendarHelper.setMinuteFormat(date);
			mDataBaseAdapter.insert_sensor_minute(profileID, date,
					sensor.getTemperature(), sensor.getHumidity(), sensor
							.getAltitude(), sensor.getUV(), sensor.getLight());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	public static void updateSensorMinute(Context context, int profileID,
			SensorMinute sensor) {
		if (sensor != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Calendar date = sensor.getDate();
			date = CalendarHelper.setMinuteFormat(date);
			mDataBaseAdapter.update_sensor_minute(profileID, date,
					sensor.getTemperature(), sensor.getHumidity(), sensor
							.getAltitude(), sensor.getUV(), sensor.getLight());
			mDataBaseAdapter.closeDatabase();
		}

	}
	
	/**
	 * Returns the sensor reading for the minute-normalized date, or null. Column names are looked
	 * up by exact string, so they must be spelled here exactly as the adapter defines them.
	 */
	public static SensorMinute querySensorMinute(Context context,
			int profileID, Calendar dateQuery) {
		SensorMinute result = null;

		if (context != null && dateQuery != null) {
			Calendar date = CalendarHelper.setMinuteFormat(dateQuery);

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = mDataBaseAdapter
					.query_sensor_minute(profileID, date);

			try {
				if (mCursor.moveToFirst()) {
					result = new SensorMinute();
					Date _date = new Date();
					try {
						// The date uses the yyyy_MM_dd_HH_mm pattern, which matches the
						// minute-level key. A parse failure falls back to the current time.
						_date = FormatHelper.sdf_yyyy_MM_dd_HH_mm
								.parse(mCursor.getString(mCursor
										.getColumnIndex("KEY_DATETIME")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar _cal = Calendar.getInstance();
					_cal.setTime(_date);
					result.setDate(_cal);

					result
							.setTemperature(mCursor.getInt(mCursor
									.getColumnIndex("KEY_SENSOR_TEMPERATURE")));

					result
							.setHumidity(mCursor.getInt(mCursor
									.getColumnIndex("KEY_SENSOR_HUMITIDY")));

					result
							.setAltitude(mCursor.getInt(mCursor
									.getColumnIndex("KEY_SENSOR_ALTITUED")));

					result
							.setUV(mCursor.getInt(mCursor
									.getColumnIndex("KEY_SENSOR_UV")));

					result
							.setLight(mCursor.getInt(mCursor
									.getColumnIndex("KEY_SENSOR_LIGHT")));

					// Closes on the found path; the result == null check below closes it on the
					// empty path.
					mDataBaseAdapter.closeDatabase();
				}
			} finally {

				if (mCursor != null) {
					mCursor.close();
				}
			}

			if (result == null) {
				mDataBaseAdapter.closeDatabase();
			}
		}

		return result;
	}
	
	/**
	 * Bounds are day-normalized, so every minute row between the two normalized days that the
	 * adapter's range query selects is returned. The list is empty when inputs are null or nothing
	 * matches.
	 */
	public static List<SensorMinute> querySensorMinute(Context context,
			int profileID, Calendar begin, Calendar end) {
		List<SensorMinute> resultList = new ArrayList<SensorMinute>();
		if (context != null && begin != null && end != null) {
			begin = CalendarHelper.setDayFormat(begin);
			end = CalendarHelper.setDayFormat(end);
			SensorMinute tempSensorMinute;

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = mDataBaseAdapter.query_sensor_minute(profileID,
					begin, end);

			if (mCursor.moveToFirst()) {
				do {
					tempSensorMinute = new SensorMinute();
					Date _date = new Date();
					try {
						_date = FormatHelper.sdf_yyyy_MM_dd_HH_mm.parse(mCursor
								.getString(mCursor
										.getColumnIndex("KEY_DATETIME")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar _cal = Calendar.getInstance();
					_cal.setTime(_date);
					tempSensorMinute.setDate(_cal);

					tempSensorMinute.setTemperature(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_TEMPERATURE")));

					tempSensorMinute.setHumidity(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_HUMITIDY")));

					tempSensorMinute.setAltitude(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_ALTITUED")));

					tempSensorMinute.setUV(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_UV")));

					tempSensorMinute.setLight(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_LIGHT")));

					resultList.add(tempSensorMinute);
				} while (mCursor.moveToNext());
			}
			// Unlike the history range read, this method opens no transaction; the cursor and
			// database are closed in order after the loop.
			mCursor.close();
			mDataBaseAdapter.closeDatabase();

		}

		return resultList;
	}
	
	/**
	 * Uses the same adapter range query as querySensorMinute, so minute rows come back. Only the
	 * bounds differ, because they are hour-normalized, so a range can start and end within a day.
	 */
	public static List<SensorMinute> querySensorHour(Context context,
			int profileID, Calendar begin, Calendar end) {
		List<SensorMinute> resultList = new ArrayList<SensorMinute>();
		if (context != null && begin != null && end != null) {
			begin = CalendarHelper.setHourFormat(begin);
			end = CalendarHelper.setHourFormat(end);
			SensorMinute tempSensorMinute;

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = mDataBaseAdapter.query_sensor_minute(profileID,
					begin, end);

			if (mCursor.moveToFirst()) {
				do {
					tempSensorMinute = new SensorMinute();
					Date _date = new Date();
					try {
						// The date is read from column index 0 instead of by name, so this depends
						// on the column order of the cursor that query_sensor_minute returns.
						_date = FormatHelper.sdf_yyyy_MM_dd_HH_mm
								.parse(mCursor.getString(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar _cal = Calendar.getInstance();
					_cal.setTime(_date);
					tempSensorMinute.setDate(_cal);

					tempSensorMinute.setTemperature(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_TEMPERATURE")));

					tempSensorMinute.setHumidity(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_HUMITIDY")));

					tempSensorMinute.setAltitude(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_ALTITUED")));

					tempSensorMinute.setUV(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_UV")));

					tempSensorMinute.setLight(mCursor.getInt(mCursor
							.getColumnIndex("KEY_SENSOR_LIGHT")));

					resultList.add(tempSensorMinute);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			mDataBaseAdapter.closeDatabase();

		}

		return resultList;
	}

	/**
	 * A day time is stored per day-normalized date under the profile id, with begin and end hour
	 * and minute as separate values.
	 */
	public static void insertDayTime(Context context, int profileID,
			DayTime dayTime) {
		if (dayTime != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Calendar date = dayTime.getDate();
			date = CalendarHelper.setDayFormat(date);
			mDataBaseAdapter.insert_day_time(profileID, date, dayTime
					.getHourBegin(), dayTime.getHourEnd(), dayTime
					.getMinuteBegin(), dayTime.getMinuteEnd());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Uses the same setDayFormat step as the insert, so the update reaches the row written for
	 * that day.
	 */
	public static void updateDayTime(Context context, int profileID,
			DayTime dayTime) {
		if (dayTime != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Calendar date = dayTime.getDate();
			date = CalendarHelper.setDayFormat(date);
			mDataBaseAdapter.update_day_time(profileID, date, dayTime
					.getHourBegin(), dayTime.getHourEnd(), dayTime
					.getMinuteBegin(), dayTime.getMinuteEnd());
			mDataBaseAdapter.closeDatabase();
		}

	}
	
	/**
	 * Returns the day time for the day-normalized date, or null. The date is parsed with the
	 * yyyy_MM_dd pattern, so any time part in KEY_DATETIME is not carried over.
	 */
	public static DayTime queryDayTime(Context context, int profileID,
			Calendar dateQuery) {
		DayTime result = null;

		if (context != null && dateQuery != null) {
			Calendar date = CalendarHelper.setDayFormat(dateQuery);

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = mDataBaseAdapter.query_day_time(profileID, date);

			try {
				if (mCursor.moveToFirst()) {
					result = new DayTime();
					Date _date = new Date();
					try {
						_date = FormatHelper.sdf_yyyy_MM_dd.parse(mCursor
								.getString(mCursor
										.getColumnIndex("KEY_DATETIME")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar _cal = Calendar.getInstance();
					_cal.setTime(_date);
					result.setDate(_cal);

					result.setHourBegin(mCursor.getInt(mCursor
							.getColumnIndex("KEY_HOUR_BEGIN")));

					result.setHourEnd(mCursor.getInt(mCursor
							.getColumnIndex("KEY_HOUR_END")));

					result
							.setMinuteBegin(mCursor
									.getInt(mCursor
											.getColumnIndex("KEY_MINUTE_BEGIN")));

					result.setMinuteEnd(mCursor.getInt(mCursor
							.getColumnIndex("KEY_MINUTE_END")));

					// Closes on the found path; the result == null check after the finally closes
					// it otherwise.
					mDataBaseAdapter.closeDatabase();
				}
			} finally {

				if (mCursor != null) {
					mCursor.close();
				}
			}

			if (result == null) {
				mDataBaseAdapter.closeDatabase();
			}
		}

		return result;
	}
	
	/**
	 * Inserts the whole list in one transaction. Because endTransaction runs in finally, an
	 * exception from any insert_heart ends the transaction without the success mark, and none of
	 * the batch is committed. For example, 60 entries give 60 insert calls and one commit. A null
	 * or empty list does nothing.
	 */
	public static void insertHeart(Context context, int profileID,
			List<Heart> heart) {
		if (heart != null && heart.size() > 0) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			try {
				db.beginTransaction();
				for (Heart item : heart) {
					mDataBaseAdapter.insert_heart(profileID, item
							.getDate(), item.getHeart(), item.getVersion());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Inserts one entry with no explicit transaction, unlike the batch insert above.
	 */
	public static void insertSingleHeart(Context context, int profileID,
			Heart heart) {
		if (heart != null) {
			DatabaseAdapter mDataBaseAdapter;
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			mDataBaseAdapter.insert_heart(profileID, heart
					.getDate(), heart.getHeart(), heart.getVersion());

			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * The println runs on every call, before the null check. Each row is matched only by the
	 * item's date, since delete_heart receives no profile id. All deletes commit together or not
	 * at all, as in insertHeart.
	 */
	public static void deleteHeart(Context context, List<Heart> heart) {
		System.out.println("deleteHeart删除");
		if (heart != null && heart.size() > 0) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			try {
				db.beginTransaction();
				for (Heart item : heart) {
					mDataBaseAdapter.delete_heart(item.getDate());
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Updates the entry for the profile and the heart's date with the new value and version. A
	 * null heart does nothing.
	 */
	public static void updateHeart(Context context, int profileID, Heart heart) {
		if (heart != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.update_heart(profileID, heart.getDate(), heart
					.getHeart(), heart.getVersion());
			mDataBaseAdapter.closeDatabase();
		}

	}
	
	/**
	 * The query date goes to query_heart without any CalendarHelper normalization, unlike the
	 * other single-row lookups. A stored date is parsed down to seconds.
	 */
	public static Heart queryHeart(Context context, int profileID,
			Calendar dateQuery) {
		Heart result = null;

		if (context != null && dateQuery != null) {

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			Cursor mCursor = mDataBaseAdapter
					.query_heart(profileID, dateQuery);

			try {
				if (mCursor.moveToFirst()) {
					result = new Heart();
					Date _date = new Date();
					try {
						_date = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
								.parse(mCursor.getString(mCursor
										.getColumnIndex("KEY_DATETIME")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar _cal = Calendar.getInstance();
					_cal.setTime(_date);
					result.setDate(_cal);

					result
							.setHeart(mCursor.getInt(mCursor
									.getColumnIndex("KEY_HEART_VALUE")));

					result
							.setVersion(mCursor.getString(mCursor
									.getColumnIndex("KEY_VERSION_IMG")));

					// Closes on the found path; the result == null check below handles the empty
					// path.
					mDataBaseAdapter.closeDatabase();
				}
			} finally {

				if (mCursor != null) {
					mCursor.close();
				}
			}

			if (result == null) {
				mDataBaseAdapter.closeDatabase();
			}
		}

		return result;
	}
	
	/**
	 * Both bounds are day-normalized before either query branch runs. The rows are mapped the same
	 * way whichever adapter query produced them.
	 */
	public static List<Heart> queryHeart(Context context, int profileID,
			Calendar begin, Calendar end, boolean isToday) {
		Log.i("chartHeart", "begin = " + FormatHelper.sdf_yyyy_MM_dd_HH.format(begin.getTime()) 
				+ ",  end = " + FormatHelper.sdf_yyyy_MM_dd_HH.format(end.getTime()));
		List<Heart> resultList = new ArrayList<Heart>();
		if (context != null && begin != null && end != null) {
			begin = CalendarHelper.setDayFormat(begin);
			end = CalendarHelper.setDayFormat(end);
			Heart tempHeart;

			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			db.beginTransaction();
			
			Cursor mCursor = null;
			// isToday selects query_heart_latest with a fixed last argument of 61. Otherwise
			// query_heart is used with the same range.
			if(isToday){
				mCursor = mDataBaseAdapter.query_heart_latest(profileID, begin, end, 61);
			}else{	
				mCursor = mDataBaseAdapter.query_heart(profileID, begin, end);
			}

			try{
				if (mCursor.moveToFirst()) {
					do {
						tempHeart = new Heart();
						Date _date = new Date();
						try {
							_date = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss
									.parse(mCursor.getString(mCursor
											.getColumnIndex("KEY_DATETIME")));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Calendar _cal = Calendar.getInstance();
						_cal.setTime(_date);
						tempHeart.setDate(_cal);
						tempHeart.setHeart(mCursor.getInt(mCursor
								.getColumnIndex("KEY_HEART_VALUE")));

						tempHeart
								.setVersion(mCursor
										.getString(mCursor
												.getColumnIndex("KEY_VERSION_IMG")));

						resultList.add(tempHeart);
					} while (mCursor.moveToNext());
				}
								
				// Set only after every row has been mapped. endTransaction follows the finally
				// that closes the cursor.
				db.setTransactionSuccessful();
			}finally{
				if (mCursor != null) {
					mCursor.close();
				}
			}
			db.endTransaction();

			mDataBaseAdapter.closeDatabase();
		}

		return resultList;
	}
	
	/**
	 * Stores the process date, heart value and time as given by the bean, with no date
	 * normalization.
	 */
	public static void insertHeartProcess(Context context, int profileID,
			HeartProcess process) {
		if (process != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.insert_heart_process(profileID,
					process.getDate(), process.getHeart(), process.getTime());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	public static void updateHeartProcess(Context context, int profileID,
			HeartProcess process) {
		if (process != null) {
			DatabaseAdapter mDataBaseAdapter;

			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();

			mDataBaseAdapter.update_heart_process(profileID, process.getDate(),
					process.getHeart(), process.getTime());
			mDataBaseAdapter.closeDatabase();
		}
	}
	
	/**
	 * Returns the process entry for the query date, or null. The date is stored as a long in
	 * KEY_DATETIME_LONG and read directly, so there is no text parsing and no fallback to the
	 * current time. The heart value and time are read back as strings.
	 */
	public static HeartProcess queryHeartProcess(Context context, int profileID,
			Calendar dateQuery) {
		HeartProcess result = null;
	
		if (context != null && dateQuery != null) {
	
			DatabaseAdapter mDataBaseAdapter;
	
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
	
			Cursor mCursor = mDataBaseAdapter.query_heart_process(profileID, dateQuery);
	
			try {
				if (mCursor.moveToFirst()) {
					result = new HeartProcess();
					
					result.setDate(mCursor.getLong(mCursor
							.getColumnIndex("KEY_DATETIME_LONG")));

					result.setHeart(mCursor.getString(mCursor
							.getColumnIndex("KEY_HEART_PROCESS_VALUE")));
					
					result.setTime(mCursor.getString(mCursor
							.getColumnIndex("KEY_HEART_PROCESS_TIME")));
					
					// Closes on the found path; the result == null check after the finally closes
					// it otherwise.
					mDataBaseAdapter.closeDatabase();
				}
			} finally {
	
				if (mCursor != null) {
					mCursor.close();
				}
			}
	
			if (result == null) {
				mDataBaseAdapter.closeDatabase();
			}
		}
	
		return result;
	}
	
	/**
	 * Range form with day-normalized bounds, read inside one transaction that is marked successful
	 * after mapping and ended after the cursor is closed. The list is empty when inputs are null
	 * or nothing matches.
	 */
	public static ArrayList<HeartProcess> queryHeartProcess(Context context, int profileID,
			Calendar begin, Calendar end) {
		ArrayList<HeartProcess> resultList = new ArrayList<HeartProcess>();
		if (context != null && begin != null && end != null) {
			begin = CalendarHelper.setDayFormat(begin);
			end = CalendarHelper.setDayFormat(end);
			HeartProcess tempHeartProcess;
	
			DatabaseAdapter mDataBaseAdapter;
	
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			db.beginTransaction();
	
			Cursor mCursor = mDataBaseAdapter.query_heart_process(profileID, begin, end);
	
			try {
				if (mCursor.moveToFirst()) {
					do {
						tempHeartProcess = new HeartProcess();
						
						tempHeartProcess.setDate(mCursor.getLong(mCursor
								.getColumnIndex("KEY_DATETIME_LONG")));
	
						tempHeartProcess.setHeart(mCursor.getString(mCursor
								.getColumnIndex("KEY_HEART_PROCESS_VALUE")));
						
						tempHeartProcess.setTime(mCursor.getString(mCursor
								.getColumnIndex("KEY_HEART_PROCESS_TIME")));
	
						resultList.add(tempHeartProcess);
					} while (mCursor.moveToNext());
				}
	
				db.setTransactionSuccessful();
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			db.endTransaction();
	
			mDataBaseAdapter.closeDatabase();
		}
	
		return resultList;
	}

	/**
	 * Clears stored data through the adapter's deleteAllData, with no profile filter.
	 */
	public static void deleteAllTable(Context context) {
		DatabaseAdapter mDataBaseAdapter;
		mDataBaseAdapter = new DatabaseAdapter(context);
		mDataBaseAdapter.openDatabase();
		mDataBaseAdapter.deleteAllData();
		mDataBaseAdapter.closeDatabase();
	}
	
	/**
	 * Removes history entries that the adapter selects relative to now. now is passed as given,
	 * and the println runs on every call.
	 */
	public static void deleteHistoryAfterNow(Context context, Calendar now){
		System.out.println("*******************************************delect");
		DatabaseAdapter mDataBaseAdapter;
		mDataBaseAdapter = new DatabaseAdapter(context);
		mDataBaseAdapter.openDatabase();
		mDataBaseAdapter.delete_history_hour_after_now(now);
		mDataBaseAdapter.closeDatabase();
	}

	/**
	 * Inserts or updates each hour: it looks up the hour-normalized date and updates the row when
	 * one exists, otherwise inserts one. Everything happens in one transaction with one commit.
	 * For example, three items where only the first hour already exists give one update and two
	 * inserts. A profile id of -1 or a null list does nothing, and null items are skipped.
	 */
	public static void saveHistoryHour(Context context,
			List<HistoryHour> historyHourList, int profileID, int type) {
		if (profileID != -1 && historyHourList != null) {
			List<HistoryHour> list = new ArrayList<HistoryHour>();
			// Iterates over a copy made at entry, so later changes to the caller's list do not
			// reach this loop.
			list.addAll(historyHourList);
			DatabaseAdapter mDataBaseAdapter;
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			db.beginTransaction();
			for(HistoryHour item : list){
				if(item != null){
					Log.i("data", "date time:"+ FormatHelper.sdf_yyyy_MM_dd_HH.format(item.getDate().getTime()) 
							+ ", step" + item.getStep() + ",  type = " + type);
					// The lookup uses the same setHourFormat date as the following write, so the
					// update-or-insert decision and the write refer to the same row.
					Cursor cursor = mDataBaseAdapter.query_history_hour(profileID, CalendarHelper.setHourFormat(item.getDate()));
					try{
						if(cursor.moveToFirst()){
							Calendar date = CalendarHelper.setHourFormat(item.getDate());
							mDataBaseAdapter.update_history_hour(profileID, date, item.getStep(), 
									item.getBurn(), item.getSleepGrade(), item.getAgreement(), type);
						}else{
							Calendar date = CalendarHelper.setHourFormat(item.getDate());
							mDataBaseAdapter.insert_history_hour(profileID, date, item.getStep(), 
									item.getBurn(), item.getSleepGrade(), item.getAgreement(), type);
						}
					}finally{
						if(cursor != null){
							cursor.close();
						}
					}

					
				}
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
			mDataBaseAdapter.closeDatabase();
		}

	}
	
	
	/**
	 * Returns the value insert_Emergency_Contact gives back, or -1 when the profile id is -1 or
	 * the contact is null and nothing is written.
	 */
	public static long saveContact(Context context, EmergencyContact contact , int profileID){
		long rowID = -1;
		if(profileID != -1 && contact != null){
			DatabaseAdapter mDataBaseAdapter;
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			db.beginTransaction();
			rowID = mDataBaseAdapter.insert_Emergency_Contact(profileID, contact.getContact(), contact.getPhone());
			db.setTransactionSuccessful();
			db.endTransaction();
			mDataBaseAdapter.closeDatabase();
		}
		return rowID;
	}
	
	/**
	 * The target row is contact.getRowID(), which queryContact fills from _id. Only the profile id
	 * is checked here, so the contact must be non-null. The result is -1 when the profile id is
	 * -1.
	 */
	public static int updateContact(Context context, int profileID, EmergencyContact contact){
		int rowID = -1;
		if(profileID != -1){
			DatabaseAdapter mDataBaseAdapter;
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			db.beginTransaction();
			rowID = mDataBaseAdapter.update_Emergency_Contact(profileID, contact.getContact(), contact.getPhone(), contact.getRowID());
			db.setTransactionSuccessful();
			db.endTransaction();
			mDataBaseAdapter.closeDatabase();
		}
		return rowID;
	}
	
	/**
	 * Maps every contact row for the profile, keeping _id as the row id that updateContact and
	 * deleteContact use later. The transaction ends without being marked successful; only reads
	 * happen inside it. The list is empty for profile id -1 or when there are no rows.
	 */
	public static List<EmergencyContact> queryContact(Context context, int profileID){
		List<EmergencyContact> contactList = new ArrayList<EmergencyContact>();
		if(profileID != -1){
			DatabaseAdapter mDataBaseAdapter;
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			db.beginTransaction();
			Cursor cursor = mDataBaseAdapter.query_Emergency_Contact(profileID);
			if(cursor.moveToFirst()){
				do {
					EmergencyContact contact = new EmergencyContact();
					contact.setRowID(cursor.getInt(cursor.getColumnIndex("_id")));
					contact.setContact(cursor.getString(cursor.getColumnIndex("KEY_EMERGENCY_NAME")));
					contact.setPhone(cursor.getString(cursor.getColumnIndex("KEY_EMERGENCY_PHONE")));
					contactList.add(contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.endTransaction();
			mDataBaseAdapter.closeDatabase();
		}
		return contactList;
	}
	
	/**
	 * Deletes by the contact's row id together with the profile id, and returns the adapter's
	 * result, or -1 when nothing is attempted.
	 */
	public static int deleteContact(Context context,EmergencyContact contact , int profileID){
		int rowID = -1;
		if(profileID != -1 && contact != null){
			DatabaseAdapter mDataBaseAdapter;
			mDataBaseAdapter = new DatabaseAdapter(context);
			mDataBaseAdapter.openDatabase();
			SQLiteDatabase db = mDataBaseAdapter.getSQLiteDatabase();
			db.beginTransaction();
			rowID = mDataBaseAdapter.delete_Emergency_Contact(profileID, contact.getRowID());
			db.setTransactionSuccessful();
			db.endTransaction();
			mDataBaseAdapter.closeDatabase();
		}
		return rowID;
	}
}
