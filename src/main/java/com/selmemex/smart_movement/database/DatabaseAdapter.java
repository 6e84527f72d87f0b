/*
 * Stores a fitness app's records in one SQLite database, with one table each for profiles, alarms,
 * hourly step and sleep history, daily goals, sensor readings, wear times, heart-rate samples,
 * heart-rate process records and emergency contacts. Callers construct the adapter, call
 * openDatabase to get the writable handle and capture the current device type, then use the
 * insert, update, query and delete methods, and finish with closeDatabase. Every insert stamps its
 * row with that device type, and most other statements add key_query so they only see rows of that
 * device. Rows are found by exact millisecond stamps, formatted date text, names or row ids,
 * mostly together with a profile id.
 */
package com.selmemex.smart_movement.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FormatHelper;

import java.util.Calendar;

public class DatabaseAdapter
{
	
	private static String	TAG								= DatabaseAdapter.class.getSimpleName();

	/**
	 * Android's CursorAdapter expects a row id column with the name _id, and every CREATE_TABLE
	 * string below declares this column as the autoincrement primary key.
	 */
	public static final String				KEY_ROWID				= "_id";
	
	public static final String				TABLE_REMINDER			= "TABLE_REMINDER";

	public static final String				KEY_NAME				= "KEY_NAME";		// user name

	public static final String				KEY_LANGUAGE			= "KEY_LANGUAGE";	// user language

	public static final String				KEY_AGE					= "KEY_AGE";	//年龄

	public static final String				KEY_GENDER				= "KEY_GENDER";

	public static final String				KEY_HEIGHT				= "KEY_HEIGHT";	//身高

	public static final String				KEY_WEIGHT				= "KEY_WEIGHT";	//体重

	public static final String				KEY_DATETIME_BEGIN		= "KEY_DATETIME_BEGIN";	// day begin time

	public static final String				KEY_DATETIME_END		= "KEY_DATETIME_END";	// day end time

	public static final String				TABLE_PROFLIE			= "TABLE_PROFILE";	//stores user's information

	public static final String				TABLE_ALARM				= "TABLE_ALARM";	//stores alarm clock

	public static final String				KEY_STATE				= "KEY_STATE";	//闹钟状态

	public static final String				KEY_HOUR				= "KEY_HOUR";	// 小时

	public static final String				KEY_MINUTE				= "KEY_MINUTE";	// 分钟

	public static final String				KEY_DURATION			= "KEY_DURATION";

	public static final String				KEY_MONDAY				= "KEY_MONDAY";	// 周一设置

	public static final String				KEY_TUESDAY				= "KEY_TUESDAY";	// 周二设置

	public static final String				KEY_WEDNESDAY			= "KEY_WEDNESDAY";	// 周三设置

	public static final String				KEY_THURSDAY			= "KEY_THURSDAY";	// 周四设置

	public static final String				KEY_FRIDAY				= "KEY_FRIDAY";	// 周五设置

	public static final String				KEY_SATURDAY			= "KEY_SATURDAY";	// 周六设置

	public static final String				KEY_SUNDAY				= "KEY_SUNDAY";	// 周日设置

	public static final String				TABLE_HISTORY_HOUR		= "TABLE_HISTORY_HOUR";

	public static final String				KEY_DATE				= "KEY_DATE";		// date

	public static final String				KEY_DATETIME			= "KEY_DATETIME";	// date time

	public static final String				KEY_DATETIME_LONG		= "KEY_DATETIME_LONG";	// date time (long)

	public static final String				KEY_DATE_LONG			= "KEY_DATE_LONG";	// date (long)

	public static final String				KEY_STEP				= "KEY_STEP";		// step count

	public static final String				KEY_GOAL_STEP			= "KEY_GOAL_STEP";	// 目标步数

	public static final String				KEY_GOAL_BURN			= "KEY_GOAL_BURN";	// 目标热量

	public static final String				KEY_GOAL_SLEEP			= "KEY_GOAL_SLEEP";	// 目标睡眠

	public static final String				KEY_HOUR_BEGIN			= "KEY_HOUR_BEGIN";	//佩戴开始小时

	public static final String				KEY_HOUR_END			= "KEY_HOUR_END";	//佩戴结束小时

	public static final String				KEY_MINUTE_BEGIN		= "KEY_MINUTE_BEGIN";	//佩戴开始分钟

	public static final String				KEY_MINUTE_END			= "KEY_MINUTE_END";	//佩戴结束分钟

	public static final String				KEY_BURN				= "KEY_BURN";		// burn calories

	public static final String				KEY_ACTIVE_HOUR			= "KEY_ACTIVE_HOUR";

	public static final String				KEY_SLEEP_MOVE			= "KEY_SLEEP_MOVE";	// sleep move value

	public static final String				KEY_SLEEP_LIGHT_HOUR	= "KEY_SLEEP_LIGHT_HOUR";	// sleep light hour

	public static final String				KEY_SLEEP_DEEP_HOUR		= "KEY_SLEEP_DEEP_HOUR";	// sleep deep hour

	public static final String				KEY_SLEEP_QUALITY		= "KEY_SLEEP_QUALITY";	// sleep quality

	/**
	 * The constant is named KEY_AGREEMENT, but the column it names in TABLE_HISTORY_HOUR is
	 * KEY_SLEEP_TYPE. Code that reads the cursor by column name must use the constant, not the
	 * Java name.
	 */
	public static final String				KEY_AGREEMENT			= "KEY_SLEEP_TYPE";	// 协议标识

	public static final String				KEY_SENSOR_TEMPERATURE	= "KEY_SENSOR_TEMPERATURE";	//temperature

	public static final String				KEY_SENSOR_HUMITIDY		= "KEY_SENSOR_HUMITIDY";	//humitidy

	public static final String				KEY_SENSOR_ALTITUED		= "KEY_SENSOR_ALTITUED";	//altitued

	public static final String				KEY_SENSOR_UV			= "KEY_SENSOR_UV";	//uv

	public static final String				KEY_SENSOR_LIGHT		= "KEY_SENSOR_LIGHT";	//light intensity

	public static final String				TABLE_HISTORY_DAY		= "TABLE_HISTORY_DAY";

	public static final String				TABLE_GOAL				= "TABLE_GOAL";

	public static final String				TABLE_SENSOR			= "TABLE_SENSOR";

	public static final String				TABLE_REMIND			= "TABLE_REMIND";

	public static final String				TABLE_DAY_TIME			= "TABLE_DAY_TIME";	//记录一天的佩戴的起始和结束时间

	public static final String				TABLE_HEART				= "TABLE_HEART";	//时时心率数据表

	public static final String				TABLE_HEART_PROCESS		= "TABLE_HEART_PROCESS";	//记录心跳处理数据，包括时间和次数

	public static final String				KEY_HEART_VALUE			= "KEY_HEART_VALUE";

	public static final String				KEY_VERSION_IMG			= "KEY_VERSION_IMG";

	public static final String              TABLE_EMERGENCY_CONTACT = "TABLE_EMERGENCY_CONTACT";

	public static final String				KEY_HEART_PROCESS_TIME	= "KEY_HEART_PROCESS_TIME";

	public static final String				KEY_HEART_PROCESS_VALUE = "KEY_HEART_PROCESS_VALUE";
	
	public static final String              KEY_INTERVAL = "INTERVAL";

	public static final String KEY_EMERGENCY_NAME = "KEY_EMERGENCY_NAME";

	public static final String  KEY_EMERGENCY_PHONE = "KEY_EMERGENCY_PHONE";
	
	public static final String       KEY_DEVICE_TYPE      = "KEY_DEVICE_TYPE";
	
	public static final String       KEY_PROFILE_ID = "KEY_PROFILE_ID";

	/**
	 * This is the file name of the database that the helper opens in the constructor. Changing it
	 * makes the app start on a new, empty database file.
	 */
	private static final String		DATABASE_NAME			= "ts_sh06"; //database name
	/**
	 * The schema version is handed to the helper with the name. How a version change is handled
	 * depends on the helper class.
	 */
	private static final int				DATABASE_VERSION		= 8;		// the database version
	

	/**
	 * This is created once in the constructor. openDatabase and closeDatabase both act through it.
	 */
	private DatabaseOpenHelper		databaseOpenHelper;

	private final Context						context;

	/**
	 * The handle stays null until openDatabase has run. Every data method calls it directly, so
	 * calling any of them first throws a NullPointerException.
	 */
	private SQLiteDatabase					db;

	/**
	 * This is captured in openDatabase and written into KEY_DEVICE_TYPE by each insert. It is also
	 * embedded in key_query, so inserts and filtered reads stay on the same device.
	 */
	private int deviceType = 0;
	
	/**
	 * This is a where-clause suffix appended to most statements. Until openDatabase runs it adds
	 * nothing, and after that it limits matches to the captured device type.
	 */
	private String key_query= "";
	/**
	 * The constructor only builds the helper. No connection exists until openDatabase is called,
	 * so a new adapter cannot be used right away.
	 */
	public DatabaseAdapter(Context ctx)
	{

		context = ctx;

		databaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	// open database connection
	public DatabaseAdapter openDatabase()
	{

		if (databaseOpenHelper != null)
		{

			// The handle comes from the helper's getWritableDatabase. Every method below reads and
			// writes through it.
			db = databaseOpenHelper.getWritableDatabase();

		}
		// The device type is read again on each openDatabase call. An adapter reopened after the
		// default device changes therefore filters on the new type.
		deviceType = DeviceHelper.getDefaultDevice();
		// For example, with deviceType 2 this becomes " and KEY_DEVICE_TYPE=2". It is glued
		// straight after the other conditions, so it must keep its leading " and ".
		key_query = " and " + KEY_DEVICE_TYPE+ "="+deviceType;

		// Returning this allows a call such as new DatabaseAdapter(ctx).openDatabase() in one
		// expression.
		return this;

	}

	/**
	 * This returns the raw handle for statements this class does not offer. It is null if
	 * openDatabase has not been called yet.
	 */
	public SQLiteDatabase getSQLiteDatabase()
	{

		return db;

	}

	//close database connection
	public void closeDatabase()
	{

		// Only the helper is closed here, and the db field still points at the old handle. Call
		// openDatabase again before using the adapter any further.
		databaseOpenHelper.close();

	}

	// ----------- database handle operation-------------//

	// -------------- profile--------------//
	public long insert_profile(String name, String language, int age, int gendar, double height, double weight, int datetimeBegin, int datetimeEnd)
	{

		// The profile table has no profile id column, so rows differ only by their autoincrement
		// _id and their device type. The return value is the new row id, or -1 if SQLite rejects
		// the insert.
		Log.i(TAG, "insert profile:" + name);

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_LANGUAGE, language);
		initialValues.put(KEY_AGE, age);

		initialValues.put(KEY_GENDER, gendar);

		initialValues.put(KEY_HEIGHT, height);

		initialValues.put(KEY_WEIGHT, weight);

		initialValues.put(KEY_DATETIME_BEGIN, datetimeBegin);

		initialValues.put(KEY_DATETIME_END, datetimeEnd);
		// This is the only value of the profile row that update_profile never writes, so a profile
		// keeps the device type it was created with.
		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		return db.insert(TABLE_PROFLIE, null, initialValues);
	}

	/**
	 * The row is found by oldName inside the current device type, and name then replaces it. Every
	 * profile of that device with the old name is rewritten, and the count of changed rows is
	 * returned.
	 */
	public int update_profile(String oldName, String name, String language, int age, int gendar, double height, double weight, int datetimeBegin, int datetimeEnd)
	{

		Log.i(TAG, "update profile:" + oldName + " > " + name);

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_NAME, name);

		initialValues.put(KEY_LANGUAGE, language);
		initialValues.put(KEY_AGE, age);

		initialValues.put(KEY_GENDER, gendar);

		initialValues.put(KEY_HEIGHT, height);

		initialValues.put(KEY_WEIGHT, weight);

		initialValues.put(KEY_DATETIME_BEGIN, datetimeBegin);

		initialValues.put(KEY_DATETIME_END, datetimeEnd);

		// The name is bound as a parameter and the device filter is appended. For deviceType 1 the
		// clause is "KEY_NAME=? and KEY_DEVICE_TYPE=1" with oldName bound to the ?.
		return db.update(TABLE_PROFLIE, initialValues, KEY_NAME + "=?" + key_query, new String[] { String.valueOf(oldName) });
	}

	/**
	 * Reads every distinct profile row with no device or name filter. KEY_DEVICE_TYPE is not in
	 * the column list, so rows of different devices are only told apart by _id.
	 */
	public Cursor query_profile()
	{

		Cursor mCursor = db.query(true, TABLE_PROFLIE,

		new String[] {
			KEY_NAME, KEY_LANGUAGE, KEY_AGE, KEY_GENDER, KEY_HEIGHT, KEY_WEIGHT, KEY_DATETIME_BEGIN, KEY_DATETIME_END, KEY_ROWID

	}, null, null, null, null, null, null, null);

		if (mCursor != null)
		{

			// The cursor is moved to the first row. On an empty table moveToFirst returns false
			// and reading a column would throw, so callers must check getCount or the result of a
			// move first.
			mCursor.moveToFirst();

		}

		return mCursor;
	}

	public Cursor query_profile(String name)
	{
		// A null name gives a null result instead of a cursor. A non-null name returns a cursor
		// that is not moved, so the caller must call moveToFirst or moveToNext before reading.
		if (name != null){
			return db.query(true, TABLE_PROFLIE,
					
					new String[] {
						KEY_NAME, KEY_LANGUAGE, KEY_AGE, KEY_GENDER, KEY_HEIGHT, KEY_WEIGHT, KEY_DATETIME_BEGIN, KEY_DATETIME_END, KEY_ROWID
			
			}, KEY_NAME + "=?" + key_query, new String[] { name }, null, null, null, null, null);
			
		}else
			return null;
	}

	// ---------------------alarm--------------------//
	public long insert_alarm(int profileID, int state, int hour, int minute, int duration, int monday, int tuesday, int wednesday, int thursday, int friday, int saturday, int sunday)
	{

		// Each day flag is stored as given, as an int column per weekday. KEY_DURATION is written
		// here and later serves as the value that update_alarm and query_alarm use to find the
		// row.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_STATE, state);

		initialValues.put(KEY_HOUR, hour);

		initialValues.put(KEY_MINUTE, minute);

		initialValues.put(KEY_DURATION, duration);

		initialValues.put(KEY_MONDAY, monday);

		initialValues.put(KEY_TUESDAY, tuesday);

		initialValues.put(KEY_WEDNESDAY, wednesday);

		initialValues.put(KEY_THURSDAY, thursday);

		initialValues.put(KEY_FRIDAY, friday);

		initialValues.put(KEY_SATURDAY, saturday);

		initialValues.put(KEY_SUNDAY, sunday);
		
		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		// The profile id, together with duration and device type, picks out an alarm row in later
		// updates and queries.
		initialValues.put(KEY_PROFILE_ID, profileID);


		return db.insert(TABLE_ALARM, null, initialValues);

	}

	/**
	 * The duration argument is both a value to write and part of the match. An alarm row cannot be
	 * moved to a new duration this way, because rows with the new duration are the ones looked up.
	 * The day flags and time are overwritten on all matching rows.
	 */
	public int update_alarm(int profileIDUpdate, int state, int hour, int minute, int duration, int monday, int tuesday, int wednesday, int thursday, int friday, int saturday, int sunday)
	{

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_STATE, state);

		initialValues.put(KEY_HOUR, hour);

		initialValues.put(KEY_MINUTE, minute);

		initialValues.put(KEY_DURATION, duration);

		initialValues.put(KEY_MONDAY, monday);

		initialValues.put(KEY_TUESDAY, tuesday);

		initialValues.put(KEY_WEDNESDAY, wednesday);

		initialValues.put(KEY_THURSDAY, thursday);

		initialValues.put(KEY_FRIDAY, friday);

		initialValues.put(KEY_SATURDAY, saturday);

		initialValues.put(KEY_SUNDAY, sunday);

		// The ints are concatenated into the SQL text. For profile 3, duration 2 and device 1 the
		// clause is "KEY_PROFILE_ID=3 and KEY_DURATION=2 and KEY_DEVICE_TYPE=1".
		return db.update(TABLE_ALARM, initialValues, KEY_PROFILE_ID + "=" +profileIDUpdate+ 
				" and " + KEY_DURATION + "=" +duration+ key_query, null);

	}

	/**
	 * alarmId is compared with the KEY_DURATION column, so the value passed here must be the
	 * duration the alarm was inserted with. The cursor is moved to the first match.
	 */
	public Cursor query_alarm(int profileIDQuery, int alarmId)
	{

		Cursor mCursor = db.query(true, TABLE_ALARM,

		new String[] {
			KEY_STATE, KEY_HOUR, KEY_MINUTE, KEY_DURATION, KEY_MONDAY, KEY_TUESDAY, KEY_WEDNESDAY, KEY_THURSDAY, KEY_FRIDAY, KEY_SATURDAY, KEY_SUNDAY

	}, KEY_PROFILE_ID + "=" +profileIDQuery+
	" and " +KEY_DURATION + "=" + alarmId+ key_query, null, null, null, null, null, null);

		if (mCursor != null)
		{

			mCursor.moveToFirst();

		}

		return mCursor;

	}

	// -----------------history hour-----------------//

	public long insert_history_hour(int profileID, Calendar datetime, int step, double burn, int sleepMove, int agreement, int type)
	{

		Log.i(TAG, "insert history hour_ datetime:" + datetime.getTime() + ", step:" + step + ", burn:" + burn + ", " + sleepMove + ",  type = " + type);

		ContentValues initialValues = new ContentValues();

		// Three forms of the same instant are kept: day text, hour text and epoch milliseconds.
		// Updates and single-hour queries match only on the milliseconds, so the Calendar must
		// carry exactly the same instant, down to the millisecond, as when the row was inserted.
		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());

		// Every type writes step, burn and the sleep fields, since those columns are not null.
		if (type == 0)
		{ // 正常类型
			initialValues.put(KEY_STEP, step);

			initialValues.put(KEY_BURN, burn);

			initialValues.put(KEY_SLEEP_MOVE, sleepMove);
			
			initialValues.put(KEY_AGREEMENT, agreement);

		} else
		{ // 睡眠类型
			initialValues.put(KEY_STEP, step);

			initialValues.put(KEY_BURN, burn);

			initialValues.put(KEY_SLEEP_MOVE, sleepMove);
			
			initialValues.put(KEY_AGREEMENT, agreement);

		}
		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		initialValues.put(KEY_PROFILE_ID, profileID);
		
		return db.insert(TABLE_HISTORY_HOUR, null, initialValues);

	}

	/**
	 * The arguments come in a different order than in insert_history_hour, with type before
	 * agreement. sleepMove is a double here but goes into an int column.
	 */
	public int update_history_hour(int profileID, Calendar datetime, int step, double burn, double sleepMove, int type, int agreement)
	{

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());

		// With type 0 all measured fields are replaced. With type 1 only the sleep move and
		// agreement are replaced, and the existing step and burn values stay. Any other type
		// rewrites only the three time columns.
		if (type == 0)
		{ // 正常类型

			initialValues.put(KEY_STEP, step);

			initialValues.put(KEY_BURN, burn);

			initialValues.put(KEY_SLEEP_MOVE, sleepMove);
			
			initialValues.put(KEY_AGREEMENT, agreement);

		} else if (type == 1)
		{ // 睡眠类型

			initialValues.put(KEY_SLEEP_MOVE, sleepMove);
			
			initialValues.put(KEY_AGREEMENT, agreement);

		}

		// This matches the exact millisecond stamp, the profile and the device. A Calendar that is
		// 1 ms off the inserted one updates 0 rows, and the caller gets 0 back.
		return db.update(TABLE_HISTORY_HOUR, initialValues, KEY_DATETIME_LONG + "=" + datetime.getTimeInMillis()+
				" and " +KEY_PROFILE_ID + "=" +profileID+
				key_query, null);

	}

	/**
	 * This looks up at most the rows stored at exactly this millisecond for the profile and
	 * device, and moves the cursor to the first of them.
	 */
	public Cursor query_history_hour(int profileID, Calendar datetime)
	{

		Cursor mCursor = db.query(true, TABLE_HISTORY_HOUR,

		new String[] {
			KEY_DATETIME, KEY_STEP, KEY_BURN, KEY_SLEEP_MOVE, KEY_AGREEMENT

	}, KEY_DATETIME_LONG + "=" + datetime.getTimeInMillis()+
	" and " +KEY_PROFILE_ID + "=" +profileID+
	key_query, null, null, null, null, null, null);

		if (mCursor != null)
		{

			mCursor.moveToFirst();

		}

		return mCursor;

	}

	/**
	 * The range is half-open, [dateBegin, dateEnd), sorted by time ascending. For example, from
	 * midnight to the next midnight it covers 24 hourly rows and leaves out the next day's 00:00
	 * row. The cursor is not moved.
	 */
	public Cursor query_history_hour(int profileID, Calendar dateBegin, Calendar dateEnd)
	{

		Log.i(TAG, "query history hour_ begin:" + dateBegin.getTime() + ", end:" + dateEnd.getTime() + ",   " +key_query);

		Cursor mCursor = db.query(true, TABLE_HISTORY_HOUR,

		new String[] {
			KEY_DATETIME, KEY_STEP, KEY_BURN, KEY_SLEEP_MOVE, KEY_AGREEMENT

	}, KEY_DATETIME_LONG + ">=" + dateBegin.getTimeInMillis() + " and " + KEY_DATETIME_LONG + "<" + dateEnd.getTimeInMillis()+
	
	" and " +KEY_PROFILE_ID + "=" +profileID+
	key_query, null, null, null, KEY_DATETIME_LONG + " asc", null, null);

		return mCursor;

	}

	public void delete_history_hour_aday(int profileID, Calendar date)
	{

		if (date != null)
		{

			// Only the day part of the Calendar matters, because the delete compares the KEY_DATE
			// text and not the millisecond column.
			String _date = FormatHelper.sdf_yyyy_MM_dd.format(date.getTime());

			Log.i(TAG, "delete history hour " + _date);

			// The day text is quoted directly into the SQL. The clause reads KEY_DATE='<day text>'
			// followed by the profile and device conditions, and every hourly row of that day is
			// removed.
			db.delete(TABLE_HISTORY_HOUR, KEY_DATE + "=" + "'" + _date + "'"+
					" and " +KEY_PROFILE_ID + "=" +profileID+
					key_query, null);

		}
	}

	public void delete_history_hour_after_now(Calendar now)
	{

		if (now != null)
		{

			// This has no profile condition. Every hourly row of the current device that lies
			// strictly after now is removed, for all profiles, while a row stamped exactly at now
			// stays.
			db.delete(TABLE_HISTORY_HOUR, KEY_DATETIME_LONG + ">" + now.getTimeInMillis()+
					key_query, null);

		}
	}

	// ----------------- goal---------------//

	public long insert_goal(Calendar date, int step, double burn, double sleep, int profileID)
	{

		// One goal row per day is intended to be found by KEY_DATE_LONG. The Calendar passed in
		// later must therefore carry the same instant, for example the same midnight, as the one
		// used here.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(date.getTime()));

		initialValues.put(KEY_DATE_LONG, date.getTimeInMillis());

		initialValues.put(KEY_GOAL_STEP, step);

		initialValues.put(KEY_GOAL_BURN, burn);

		initialValues.put(KEY_GOAL_SLEEP, sleep);
		
		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		initialValues.put(KEY_PROFILE_ID, profileID);


		return db.insert(TABLE_GOAL, null, initialValues);

	}

	/**
	 * Here the date comes before the profile id, while insert_goal takes the profile id last. The
	 * return value is the number of rows changed, so 0 means no goal exists yet for that exact
	 * instant.
	 */
	public int update_goal(Calendar date, int profileIDUpdate, int step, double burn, double sleep)
	{

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(date.getTime()));

		initialValues.put(KEY_DATE_LONG, date.getTimeInMillis());

		initialValues.put(KEY_GOAL_STEP, step);

		initialValues.put(KEY_GOAL_BURN, burn);

		initialValues.put(KEY_GOAL_SLEEP, sleep);

		// The match is on the exact date in milliseconds, not on the day text. A Calendar at
		// 00:00:00.001 does not match a goal stored at 00:00:00.000.
		return db.update(TABLE_GOAL, initialValues, KEY_DATE_LONG + "=" + date.getTimeInMillis()+
				" and " + KEY_PROFILE_ID + "=" +profileIDUpdate+
				key_query, null);

	}

	public Cursor query_goal(int profileIDQuery, Calendar date)
	{

		// At most the rows stored at this exact millisecond are returned, with the cursor on the
		// first of them.
		Cursor mCursor = db.query(true, TABLE_GOAL,

		new String[] {
			KEY_DATE, KEY_GOAL_STEP, KEY_GOAL_BURN, KEY_GOAL_SLEEP

	}, KEY_DATE_LONG + "=" + date.getTimeInMillis()+
	" and " + KEY_PROFILE_ID + "=" +profileIDQuery+
	key_query, null, null, null, null, null, null);

		if (mCursor != null)
		{

			mCursor.moveToFirst();

		}

		return mCursor;

	}

	// ----------------sensor-----------------//
	public long insert_sensor_minute(int profileID, Calendar datetime, int temperature, int humidity, int altitude, int uv, int light)
	{

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));

		// The datetime text for sensor rows is built with the minute format. Lookups still use
		// KEY_DATETIME_LONG, so seconds and milliseconds must match as well.
		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());

		initialValues.put(KEY_SENSOR_TEMPERATURE, temperature);

		initialValues.put(KEY_SENSOR_HUMITIDY, humidity);

		initialValues.put(KEY_SENSOR_ALTITUED, altitude);

		initialValues.put(KEY_SENSOR_UV, uv);

		initialValues.put(KEY_SENSOR_LIGHT, light);

		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		initialValues.put(KEY_PROFILE_ID, profileID);

		return db.insert(TABLE_SENSOR, null, initialValues);

	}

	public int update_sensor_minute(int profileID, Calendar datetime, int temperature, int humidity, int altitude, int uv, int light)
	{

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());

		initialValues.put(KEY_SENSOR_TEMPERATURE, temperature);

		initialValues.put(KEY_SENSOR_HUMITIDY, humidity);

		initialValues.put(KEY_SENSOR_ALTITUED, altitude);

		initialValues.put(KEY_SENSOR_UV, uv);

		initialValues.put(KEY_SENSOR_LIGHT, light);

		// The clause is the same as in the other update methods: exact milliseconds, then profile,
		// then device.
		return db.update(TABLE_SENSOR, initialValues, KEY_DATETIME_LONG + "=" + datetime.getTimeInMillis() +
				" and " + KEY_PROFILE_ID + "=" + profileID+
				key_query, null);

	}

	public Cursor query_sensor_minute(int profileID, Calendar datetime)
	{

		// One reading is found by exact milliseconds, profile and device, and the cursor is moved
		// to the first row.
		Cursor mCursor = db.query(true, TABLE_SENSOR,

		new String[] {
			KEY_DATETIME, KEY_SENSOR_TEMPERATURE, KEY_SENSOR_HUMITIDY, KEY_SENSOR_ALTITUED, KEY_SENSOR_UV, KEY_SENSOR_LIGHT

	}, KEY_DATETIME_LONG + "=" + datetime.getTimeInMillis()+
	" and " + KEY_PROFILE_ID + "=" +profileID+
	key_query, null, null, null, null, null, null);

		if (mCursor != null)
		{

			mCursor.moveToFirst();

		}

		return mCursor;

	}

	public Cursor query_sensor_minute(int profileID, Calendar dateBegin, Calendar dateEnd)
	{

		// The log text says history hour, but this query reads the sensor table.
		Log.i(TAG, "query history hour_ begin:" + dateBegin.getTime() + ", end:" + dateEnd.getTime());

		// The half-open range [dateBegin, dateEnd) is read in ascending time order. Unlike the
		// history-hour range query, the cursor is moved to the first row here.
		Cursor mCursor = db.query(true, TABLE_SENSOR,

		new String[] {
			KEY_DATETIME, KEY_SENSOR_TEMPERATURE, KEY_SENSOR_HUMITIDY, KEY_SENSOR_ALTITUED, KEY_SENSOR_UV, KEY_SENSOR_LIGHT

	}, KEY_DATETIME_LONG + ">=" + dateBegin.getTimeInMillis() + " and " + KEY_DATETIME_LONG + "<" + dateEnd.getTimeInMillis()+
	" and " + KEY_PROFILE_ID + "=" +profileID+
	key_query, null, null, null, KEY_DATETIME_LONG + " asc", null, null);

		if (mCursor != null)
		{

			mCursor.moveToFirst();

		}

		return mCursor;

	}

	
	/*佩戴时间记录*/
	public long insert_day_time(int profileID, Calendar datetime, int hourBegin, int hourEnd, int minuteBegin, int minuteEnd)
	{

		// Wear begin and end are stored as separate hour and minute ints under one time stamp.
		// KEY_DATETIME_LONG is again the lookup key.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());

		initialValues.put(KEY_HOUR_BEGIN, hourBegin);

		initialValues.put(KEY_HOUR_END, hourEnd);

		initialValues.put(KEY_MINUTE_BEGIN, minuteBegin);

		initialValues.put(KEY_MINUTE_END, minuteEnd);

		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		initialValues.put(KEY_PROFILE_ID, profileID);


		return db.insert(TABLE_DAY_TIME, null, initialValues);

	}

	public int update_day_time(int profileID, Calendar datetime, int hourBegin, int hourEnd, int minuteBegin, int minuteEnd)
	{

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());

		initialValues.put(KEY_HOUR_BEGIN, hourBegin);

		initialValues.put(KEY_HOUR_END, hourEnd);

		initialValues.put(KEY_MINUTE_BEGIN, minuteBegin);

		initialValues.put(KEY_MINUTE_END, minuteEnd);

		// The exact milliseconds, profile and device pick the row, so update with the same
		// Calendar instant as the insert.
		return db.update(TABLE_DAY_TIME, initialValues, KEY_DATETIME_LONG + "=" + datetime.getTimeInMillis() +
				" and " + KEY_PROFILE_ID + "=" +profileID+
				key_query, null);

	}

	public Cursor query_day_time(int profileID, Calendar datetime)
	{

		// The row is found by exact milliseconds, and the cursor is moved to the first match.
		Cursor mCursor = db.query(true, TABLE_DAY_TIME,

		new String[] {
			KEY_DATETIME, KEY_HOUR_BEGIN, KEY_HOUR_END, KEY_MINUTE_BEGIN, KEY_MINUTE_END

	}, KEY_DATETIME_LONG + "=" + datetime.getTimeInMillis() +
	" and " + KEY_PROFILE_ID + "=" +profileID+
	key_query, null, null, null, null, null, null);

		if (mCursor != null)
		{

			mCursor.moveToFirst();

		}

		return mCursor;

	}
	

	//    时时心率
	public long insert_heart(int profileID, Calendar datetime, int heart, String version)
	{
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));

		// Heart samples carry time text down to the second. delete_heart and
		// query_heart(profileID, datetime) match on this text rather than on the milliseconds.
		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime.getTime()));

		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());

		initialValues.put(KEY_HEART_VALUE, heart);
		initialValues.put(KEY_VERSION_IMG, version);

		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		initialValues.put(KEY_PROFILE_ID, profileID);
		return db.insert(TABLE_HEART, null, initialValues);

	}
	//根据日期删除时时心率数据
	public int delete_heart(Calendar datetime){
		// This delete does not add profile or device conditions. Every heart row, of any profile
		// and device, whose second-level time text equals that of datetime is removed, and the
		// count is returned.
		System.out.println("delete_heart删除");
		int result;
		String whereClause = KEY_DATETIME + "=" + "?";
		result = db.delete(TABLE_HEART, whereClause, new String[]{FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime.getTime())});
		System.out.println("datetime:"+FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime.getTime()));
		System.out.println("result:"+result);
		return result;
	}

	/**
	 * Unlike delete_heart and the single-sample query, this update finds the row by exact
	 * milliseconds. A sample stored at .250 s is not updated by a Calendar at .000 s of the same
	 * second.
	 */
	public int update_heart(int profileID, Calendar datetime, int heart, String version){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime.getTime()));
		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime.getTime()));
		initialValues.put(KEY_DATETIME_LONG, datetime.getTimeInMillis());
		initialValues.put(KEY_HEART_VALUE, heart);
		initialValues.put(KEY_VERSION_IMG, version);
		return db.update(TABLE_HEART, initialValues, KEY_DATETIME_LONG + "=" + datetime.getTimeInMillis() +
				" and " + KEY_PROFILE_ID + "=" +profileID+
				key_query, null);
	}

	public Cursor query_heart(int profileID, Calendar datetime)
	{
		// Formatting to seconds drops the milliseconds. A Calendar at 10:00:05.900 matches a
		// sample stored at 10:00:05.100 because both give the same text.
		String dateTime = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime.getTime());
		Cursor mCursor = db.query(true, TABLE_HEART,
				new String[] {
						KEY_DATETIME, KEY_HEART_VALUE,KEY_VERSION_IMG

				}, KEY_DATETIME + "=" +"'"+ dateTime +"'"+
						" and " +KEY_PROFILE_ID + "=" +profileID+
						key_query, null, null, null, null, null, null);

		if (mCursor != null)
		{

			mCursor.moveToFirst();

		}
		return mCursor;
	}
	/**
	 * Rows come newest first, sorted on the KEY_DATETIME text, and at most limit
	 * rows are returned. The cursor is not moved to the first row.
	 */
	public Cursor query_heart_latest(int profileID, Calendar dateBegin, Calendar dateEnd, int limit)
	{
		// The date range is applied first, then distinct, the text ordering and finally the limit.
		// With limit 1 the result is the single sample of the range with the greatest time text.
		Cursor mCursor = db.query(true, TABLE_HEART,
				new String[] {
						KEY_DATETIME, KEY_HEART_VALUE,KEY_VERSION_IMG
				}, KEY_DATETIME_LONG + ">=" + dateBegin.getTimeInMillis() + " and " + KEY_DATETIME_LONG + "<" + dateEnd.getTimeInMillis()+
				" and " + KEY_PROFILE_ID + "=" + profileID+
				key_query, null, null, null, KEY_DATETIME + " desc", String.valueOf(limit));

		return mCursor;
	}

	/**
	 * Same half-open range as query_heart_latest, but with no ordering and no limit. The cursor is
	 * not positioned.
	 */
	public Cursor query_heart(int profileID, Calendar dateBegin, Calendar dateEnd)
	{
		Cursor mCursor = db.query(true, TABLE_HEART,
				new String[] {
						KEY_DATETIME, KEY_HEART_VALUE,KEY_VERSION_IMG

				}, KEY_DATETIME_LONG + ">=" + dateBegin.getTimeInMillis() + " and " + KEY_DATETIME_LONG + "<" + dateEnd.getTimeInMillis()+
				" and " + KEY_PROFILE_ID + "=" + profileID+
				key_query, null, null, null, null, null);

		return mCursor;
	}

	//心率处理记录
	public long insert_heart_process(int profileID, long datetime, String heartProcess, String timeProcess)
	{
		// Here the time is a raw millisecond value instead of a Calendar, and it is passed as is
		// to the formatters and the long column. The process value and time strings are stored
		// unparsed.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime));

		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime));

		initialValues.put(KEY_DATETIME_LONG, datetime);

		initialValues.put(KEY_HEART_PROCESS_TIME, timeProcess);
		initialValues.put(KEY_HEART_PROCESS_VALUE, heartProcess);

		initialValues.put(KEY_DEVICE_TYPE, deviceType);

		initialValues.put(KEY_PROFILE_ID, profileID);

		return db.insert(TABLE_HEART_PROCESS, null, initialValues);

	}

	/**
	 * The match is on the same millisecond value that was inserted, plus profile and device. The
	 * return value is the number of rows changed.
	 */
	public int update_heart_process(int profileID, long datetime, String heartProcess, String timeProcess){
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, FormatHelper.sdf_yyyy_MM_dd.format(datetime));
		initialValues.put(KEY_DATETIME, FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime));
		initialValues.put(KEY_DATETIME_LONG,datetime);
		initialValues.put(KEY_HEART_PROCESS_TIME,timeProcess);
		initialValues.put(KEY_HEART_PROCESS_VALUE,heartProcess);
		return db.update(TABLE_HEART_PROCESS, initialValues, KEY_DATETIME_LONG + "=" + datetime +
				" and " + KEY_PROFILE_ID + "=" + profileID+
				key_query, null);
	}

	public Cursor query_heart_process(int profileID, Calendar datetime)
	{
		// As in query_heart, the match is on the time text down to the second, so any stored
		// record in that second is returned. The cursor is then moved to the first row.
		String dateTime = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(datetime.getTime());
		Cursor mCursor = db.query(true, TABLE_HEART_PROCESS,
				new String[] {
						KEY_DATETIME, KEY_DATETIME_LONG, KEY_HEART_PROCESS_TIME, KEY_HEART_PROCESS_VALUE
				}, KEY_DATETIME + "=" +"'"+ dateTime +"'"+
						" and " +KEY_PROFILE_ID + "=" +profileID+
						key_query, null, null, null, null, null, null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor query_heart_process(int profileID, Calendar dateBegin, Calendar dateEnd)
	{
		Log.i("chartHeart", "begin = " + FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(dateBegin.getTime()) +
				",   end = " + FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(dateEnd.getTime()));
		// The half-open range [dateBegin, dateEnd) is read without an explicit order, so row order
		// is whatever SQLite returns. The cursor is moved to the first row.
		Cursor mCursor = db.query(true, TABLE_HEART_PROCESS,
				new String[] {
						KEY_DATETIME, KEY_DATETIME_LONG,KEY_HEART_PROCESS_TIME, KEY_HEART_PROCESS_VALUE
				}, KEY_DATETIME_LONG + ">=" + dateBegin.getTimeInMillis() + " and " + KEY_DATETIME_LONG + "<" + dateEnd.getTimeInMillis()+
				" and " + KEY_PROFILE_ID + "=" + profileID+
				key_query, null, null, null, null, null, null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Contacts are told apart only by their autoincrement _id, which the query returns so that
	 * update and delete can address a single contact.
	 */
	public long insert_Emergency_Contact(int profileID,String name, String phone) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_EMERGENCY_NAME, name);
		initialValues.put(KEY_EMERGENCY_PHONE, phone);
		initialValues.put(KEY_DEVICE_TYPE, deviceType);
		initialValues.put(KEY_PROFILE_ID, profileID);
		return db.insert(TABLE_EMERGENCY_CONTACT, null, initialValues);
	}

	/**
	 * rowID, profile and device must all match, so a contact of another profile is left unchanged
	 * and 0 is returned. Device type and profile id are written back with the values the match
	 * already requires.
	 */
	public int update_Emergency_Contact(int profileID,String name,String phone,int rowID){
		ContentValues initialValues =new ContentValues();
		initialValues.put(KEY_EMERGENCY_NAME, name);
		initialValues.put(KEY_EMERGENCY_PHONE, phone);
		initialValues.put(KEY_DEVICE_TYPE, deviceType);
		initialValues.put(KEY_PROFILE_ID, profileID);
		return db.update(TABLE_EMERGENCY_CONTACT, initialValues, KEY_ROWID+" = "+ rowID +
				" and " +KEY_PROFILE_ID + " = " +profileID+
				key_query, null);
	}

	public int delete_Emergency_Contact(int profileID,int rowID){
		// The same three conditions as the update apply, so at most the one row with this _id is
		// removed.
		return db.delete(TABLE_EMERGENCY_CONTACT,KEY_ROWID+" ="+rowID +
				" and " +KEY_PROFILE_ID + " = " +profileID+
				key_query,null);
	}

	public Cursor query_Emergency_Contact(int profileID){
		// This is a plain query without distinct. The cursor is not moved, so callers start with
		// moveToFirst or moveToNext.
		Cursor cursor = db.query(TABLE_EMERGENCY_CONTACT,
				new String[]{KEY_ROWID,KEY_EMERGENCY_NAME,KEY_EMERGENCY_PHONE},
				KEY_PROFILE_ID + " = "+ profileID +
				key_query,
				null,null,null,null,null);
		return cursor;
	}
	
	/**
	 * Drops and recreates the profile, alarm, history hour, goal, day time and emergency contact
	 * tables, removing their rows for all devices and profiles. TABLE_HEART, TABLE_HEART_PROCESS
	 * and TABLE_SENSOR are not dropped here.
	 */
	public void deleteAllData(){
		//删除所有的表；	
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFLIE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_HOUR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAY_TIME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMERGENCY_CONTACT);
		
		//创建所有的表
		 db.execSQL(CREATE_TABLE_PROFILE);
		 db.execSQL(CREATE_TABLE_ALARM);
		 db.execSQL(CREATE_TABLE_HISTORY_HOUR);
		 db.execSQL(CREATE_TABLE_GOAL);  
		 db.execSQL(CREATE_TABLE_DAY_TIME); 
		 db.execSQL(CREATE_TABLE_EMERGENCY_CONTACT);
	}
	
	
	/**
	 * The profile table has no KEY_PROFILE_ID column. Device type defaults to 0 for any insert
	 * that leaves it out.
	 */
	public static final String CREATE_TABLE_PROFILE = "CREATE TABLE IF NOT EXISTS " + TABLE_PROFLIE + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_NAME + " text not null, " + KEY_LANGUAGE + " text not null, " +
			KEY_AGE + " int not null, " + KEY_GENDER + " int not null, "+KEY_HEIGHT+" double not null, "+
			KEY_WEIGHT + " double not null, " +
			KEY_DATETIME_BEGIN + " int not null, " + KEY_DATETIME_END + " int not null, " +KEY_DEVICE_TYPE + " integer default 0"+
					"); ";

	public static final String CREATE_TABLE_ALARM = "CREATE TABLE IF NOT EXISTS " + TABLE_ALARM + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_STATE + " int not null, " + KEY_HOUR + " int not null, " +
			KEY_MINUTE + " int not null, " + KEY_DURATION + " int not null, " + KEY_MONDAY + " int not null, " +
			KEY_TUESDAY + " int not null, " + KEY_WEDNESDAY + " int not null, " + KEY_THURSDAY + " int not null, " +
			KEY_FRIDAY + " int not null, " + KEY_SATURDAY + " int not null, " + KEY_SUNDAY + " int not null, " +
			KEY_DEVICE_TYPE + " integer default 0"+
			", "+KEY_PROFILE_ID+" int not null); ";

	/**
	 * Under SQLite's affinity rules a column declared long gets numeric affinity, so millisecond
	 * stamps are stored as integers and the >= and < range tests compare them as numbers.
	 */
	public static final String CREATE_TABLE_HISTORY_HOUR = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY_HOUR + "(" +
			KEY_ROWID + " integer primary key autoincrement, " + KEY_DATE + " text not null, " + KEY_DATETIME +
			" text not null, " + KEY_DATETIME_LONG + " long not null, " + KEY_STEP + " int not null, " + KEY_BURN +
			" double not null, " + KEY_SLEEP_MOVE + " int not null, " + KEY_AGREEMENT + " int not null, "+
			KEY_DEVICE_TYPE + " integer default 0"+", "+
			KEY_PROFILE_ID+" int not null); ";
	/**
	 * The sleep goal column is declared int, while insert_goal passes a double.
	 */
	public static final String CREATE_TABLE_GOAL = "CREATE TABLE IF NOT EXISTS " + TABLE_GOAL + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_DATE + " text not null, " + KEY_DATE_LONG +
			" long not null, " + KEY_GOAL_STEP + " int not null, " + KEY_GOAL_BURN + " double not null, " +
			KEY_GOAL_SLEEP + " int not null, " +KEY_DEVICE_TYPE + " integer default 0"+", "+
			KEY_PROFILE_ID+" int not null); ";

	public static final String CREATE_TABLE_DAY_TIME = "CREATE TABLE IF NOT EXISTS " + TABLE_DAY_TIME + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_DATE + " text not null, " + KEY_DATETIME + " text not null, " +
			KEY_DATETIME_LONG + " long not null, " + KEY_HOUR_BEGIN + " int not null, " + KEY_HOUR_END + " int not null, " +
			KEY_MINUTE_BEGIN + " int not null, " + KEY_MINUTE_END + " int not null, " +KEY_DEVICE_TYPE + " integer default 0"+
			", "+KEY_PROFILE_ID+" int not null); ";


	/**
	 * The version text column is not null, so inserting a heart sample with a null version fails
	 * and insert returns -1.
	 */
	public static final String CREATE_TABLE_HEART = "CREATE TABLE IF NOT EXISTS " + TABLE_HEART + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_DATE + " text not null, " + KEY_DATETIME + " text not null, " +
			KEY_DATETIME_LONG + " long not null, " + KEY_HEART_VALUE + " integer not null, " + KEY_VERSION_IMG +
			" text not null, " +KEY_DEVICE_TYPE + " integer default 0"+ ", "+KEY_PROFILE_ID+" int not null); ";

	public static final String CREATE_TABLE_HEART_PROCESS = "CREATE TABLE IF NOT EXISTS " + TABLE_HEART_PROCESS + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_DATE + " text not null, " + KEY_DATETIME + " text not null, " +
			KEY_DATETIME_LONG + " long not null, " + KEY_HEART_PROCESS_TIME + " text not null, " + KEY_HEART_PROCESS_VALUE +
			" text not null, " +KEY_DEVICE_TYPE + " integer default 0"+ ", "+KEY_PROFILE_ID+" int not null); ";

	public static final String CREATE_TABLE_SENSOR = "CREATE TABLE IF NOT EXISTS " + TABLE_SENSOR + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_DATE + " text not null, " + KEY_DATETIME + " text not null, " +
			KEY_DATETIME_LONG + " long not null, " + KEY_SENSOR_TEMPERATURE + " int not null, " + KEY_SENSOR_HUMITIDY +
			" int not null, " + KEY_SENSOR_ALTITUED + " int not null, " + KEY_SENSOR_UV + " int not null, " +
			KEY_SENSOR_LIGHT + " int not null, " +KEY_DEVICE_TYPE + " integer default 0"+", "+
			KEY_PROFILE_ID+" int not null); ";

	/**
	 * Name and phone are both not null, so an insert with either one null is rejected.
	 */
	public static final String CREATE_TABLE_EMERGENCY_CONTACT = "CREATE TABLE IF NOT EXISTS " + TABLE_EMERGENCY_CONTACT + "(" + KEY_ROWID +
			" integer primary key autoincrement, " + KEY_EMERGENCY_NAME + " text not null, " + KEY_EMERGENCY_PHONE + " text not null, " +
			KEY_DEVICE_TYPE + " integer default 0" +", "+KEY_PROFILE_ID+" int not null); ";

}
