/*
 * Builds and migrates the app's SQLite schema through Android's SQLiteOpenHelper. The framework
 * calls onCreate when the database has no stored version, and onCreate builds eight tables at
 * their newest layout. It calls onUpgrade when the version given to the constructor is higher than
 * the stored one. onUpgrade starts at the stored version and runs every later step in order,
 * recreating tables with the same column lists that onCreate uses. Every table has a
 * KEY_DEVICE_TYPE column that defaults to 0, and every table except TABLE_PROFILE has a
 * KEY_PROFILE_ID column.
 */
package com.selmemex.smart_movement.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOpenHelper extends SQLiteOpenHelper
{
	/**
	 * Log tag used by both callbacks, so schema creation and upgrade messages can be filtered
	 * together.
	 */
	private static String TAG = "DatabaseOpenHelper";

	/**
	 * Passes every argument unchanged to SQLiteOpenHelper. The version number here is what the
	 * framework compares with the stored version to choose between onCreate, onUpgrade or neither.
	 */
	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i(TAG, "******* sscreate table");
		// IF NOT EXISTS turns each statement into a no-op for a table that already exists, so
		// running onCreate against a partly built database does not throw. TABLE_PROFILE is the
		// only table with no KEY_PROFILE_ID column.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PROFILE(_id integer primary key autoincrement, "
		        + "KEY_NAME text not null, KEY_LANGUAGE text not null, "
		        + "KEY_AGE int not null, KEY_GENDER int not null, "
		        + "KEY_HEIGHT double not null, KEY_WEIGHT double not null, "
		        + "KEY_DATETIME_BEGIN int not null, KEY_DATETIME_END"
		        + " int not null, KEY_DEVICE_TYPE integer default 0); ");
		// One int column per weekday, so each alarm row holds its own state, time, duration and
		// set of days.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ALARM(_id integer primary key autoincrement, "
		        + "KEY_STATE int not null, KEY_HOUR int not null, "
		        + "KEY_MINUTE int not null, KEY_DURATION int not null, "
		        + "KEY_MONDAY int not null, KEY_TUESDAY int not null, "
		        + "KEY_WEDNESDAY int not null, KEY_THURSDAY int not null, "
		        + "KEY_FRIDAY int not null, KEY_SATURDAY int not null, "
		        + "KEY_SUNDAY int not null, KEY_DEVICE_TYPE"
		        + " integer default 0, KEY_PROFILE_ID int not null); ");

		// SQLite gives the declared type "long" NUMERIC affinity and "double" REAL affinity, so
		// KEY_DATETIME_LONG keeps whole numbers as integers while KEY_BURN stores floating values.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_HOUR(_id integer primary key autoincrement, "
		        + "KEY_DATE text not null, KEY_DATETIME text not null, "
		        + "KEY_DATETIME_LONG long not null, KEY_STEP int not null, "
		        + "KEY_BURN double not null, KEY_SLEEP_MOVE int not null, "
		        + "KEY_SLEEP_TYPE int not null, KEY_DEVICE_TYPE"
		        + " integer default 0, KEY_PROFILE_ID int not null); ");
		// Goals are keyed by a text date and a numeric KEY_DATE_LONG, with one step, burn and
		// sleep target per row.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_GOAL(_id integer primary key autoincrement, KEY_DATE"
		        + " text not null, KEY_DATE_LONG long not null, KEY_GOAL_STEP"
		        + " int not null, KEY_GOAL_BURN double not null, KEY_GOAL_SLEEP"
		        + " int not null, KEY_DEVICE_TYPE integer default 0, "
		        + "KEY_PROFILE_ID int not null); ");

		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DAY_TIME(_id integer primary key autoincrement, "
		        + "KEY_DATE text not null, KEY_DATETIME text not null, "
		        + "KEY_DATETIME_LONG long not null, KEY_HOUR_BEGIN"
		        + " int not null, KEY_HOUR_END int not null, KEY_MINUTE_BEGIN"
		        + " int not null, KEY_MINUTE_END int not null, KEY_DEVICE_TYPE"
		        + " integer default 0, KEY_PROFILE_ID int not null); ");
		// KEY_VERSION_IMG is declared text not null, so every insert has to supply a value for it.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HEART(_id integer primary key autoincrement, "
		        + "KEY_DATE text not null, KEY_DATETIME text not null, "
		        + "KEY_DATETIME_LONG long not null, KEY_HEART_VALUE"
		        + " integer not null, KEY_VERSION_IMG text not null, "
		        + "KEY_DEVICE_TYPE integer default 0, KEY_PROFILE_ID"
		        + " int not null); ");
		// Both process columns are text, so any sequence of times and values must be written as
		// strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HEART_PROCESS(_id integer primary key autoincrement, "
		        + "KEY_DATE text not null, KEY_DATETIME text not null, "
		        + "KEY_DATETIME_LONG long not null, KEY_HEART_PROCESS_TIME"
		        + " text not null, KEY_HEART_PROCESS_VALUE text not null, "
		        + "KEY_DEVICE_TYPE integer default 0, KEY_PROFILE_ID"
		        + " int not null); ");
		db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_EMERGENCY_CONTACT(_id integer primary key autoincrement, "
		        + "KEY_EMERGENCY_NAME text not null, "
		        + "KEY_EMERGENCY_PHONE text not null, "
		        + "KEY_DEVICE_TYPE integer default 0, KEY_PROFILE_ID"
		        + " int not null); ");
		Log.i(TAG, "******* create table");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// newVersion is only logged. The switch depends on oldVersion alone and always runs
		// through to its final case.
		Log.i(TAG, "update database      old version = " + oldVersion + "    new version = " + newVersion);
		// Cases fall through so every later upgrade step runs as well
		switch (oldVersion)
		{
		// Renaming the table frees its name, so the following CREATE always builds a fresh table
		// and never hits the IF NOT EXISTS no-op.
		case 1:
			// Keeps the rename, create, copy and drop together, so they are committed as one unit
			// only when setTransactionSuccessful runs before endTransaction.
			db.beginTransaction();
			db.execSQL("ALTER TABLE TABLE_HISTORY_HOUR RENAME TO "
			        + "TEMP_TABLE_HISTORY_HOUR");
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_HOUR(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATETIME text not null, "
			        + "KEY_DATETIME_LONG long not null, KEY_STEP int not null, "
			        + "KEY_BURN double not null, KEY_SLEEP_MOVE int not null, "
			        + "KEY_SLEEP_TYPE int not null, KEY_DEVICE_TYPE"
			        + " integer default 0, KEY_PROFILE_ID int not null); ");
			// The select list is positional, so it must follow the new table's column order.
			// Copying _id keeps existing row ids. KEY_SLEEP_TYPE and KEY_DEVICE_TYPE get the
			// integer 0, which the not-null constraint accepts.
			db.execSQL("insert into TABLE_HISTORY_HOUR select _id, "
			        + "KEY_DATE, KEY_DATETIME, KEY_DATETIME_LONG"
			        + ", KEY_STEP, KEY_BURN, KEY_SLEEP_MOVE"
			        + ", 0, 0, KEY_PROFILE_ID from TEMP_TABLE_HISTORY_HOUR");
			// The old rows now live in the new table, so the renamed copy is removed.
			db.execSQL("DROP TABLE IF EXISTS TEMP_TABLE_HISTORY_HOUR");
			db.setTransactionSuccessful();
			db.endTransaction();
		// TABLE_DAY_TIME is created here because case 3 renames it, and that rename would fail if
		// the table did not exist.
		case 2:
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DAY_TIME(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATETIME text not null, "
			        + "KEY_DATETIME_LONG long not null, KEY_HOUR_BEGIN"
			        + " int not null, KEY_HOUR_END int not null, KEY_MINUTE_BEGIN"
			        + " int not null, KEY_MINUTE_END int not null, KEY_DEVICE_TYPE"
			        + " integer default 0, KEY_PROFILE_ID int not null); ");
		// Rebuilds five tables inside one transaction. Each ALTER TABLE RENAME needs its source
		// table to exist, so a database missing any of the five throws at that statement.
		case 3:
			db.beginTransaction();
			// The TEMP_TABLE_PROFLIE spelling has to match the SELECT and DROP below exactly, or
			// those statements would refer to a different table.
			db.execSQL("ALTER TABLE TABLE_PROFILE RENAME TO "
			        + "TEMP_TABLE_PROFLIE");
			db.execSQL("ALTER TABLE TABLE_ALARM RENAME TO "
			        + "TEMP_TABLE_ALARM");
			db.execSQL("ALTER TABLE TABLE_HISTORY_HOUR RENAME TO "
			        + "TEMP_TABLE_HISTORY_HOUR");
			db.execSQL("ALTER TABLE TABLE_GOAL RENAME TO "
			        + "TEMP_TABLE_GOAL");
			db.execSQL("ALTER TABLE TABLE_DAY_TIME RENAME TO "
			        + "TEMP_TABLE_DAY_TIME");
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PROFILE(_id integer primary key autoincrement, "
			        + "KEY_NAME text not null, KEY_LANGUAGE text not null, "
			        + "KEY_AGE int not null, KEY_GENDER int not null, "
			        + "KEY_HEIGHT double not null, KEY_WEIGHT double not null, "
			        + "KEY_DATETIME_BEGIN int not null, KEY_DATETIME_END"
			        + " int not null, KEY_DEVICE_TYPE integer default 0); ");
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ALARM(_id integer primary key autoincrement, "
			        + "KEY_STATE int not null, KEY_HOUR int not null, "
			        + "KEY_MINUTE int not null, KEY_DURATION int not null, "
			        + "KEY_MONDAY int not null, KEY_TUESDAY int not null, "
			        + "KEY_WEDNESDAY int not null, KEY_THURSDAY int not null, "
			        + "KEY_FRIDAY int not null, KEY_SATURDAY int not null, "
			        + "KEY_SUNDAY int not null, KEY_DEVICE_TYPE"
			        + " integer default 0, KEY_PROFILE_ID int not null); ");
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_HOUR(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATETIME text not null, "
			        + "KEY_DATETIME_LONG long not null, KEY_STEP int not null, "
			        + "KEY_BURN double not null, KEY_SLEEP_MOVE int not null, "
			        + "KEY_SLEEP_TYPE int not null, KEY_DEVICE_TYPE"
			        + " integer default 0, KEY_PROFILE_ID int not null); ");
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_GOAL(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATE_LONG long not null, "
			        + "KEY_GOAL_STEP int not null, KEY_GOAL_BURN double not null, "
			        + "KEY_GOAL_SLEEP int not null, KEY_DEVICE_TYPE"
			        + " integer default 0, KEY_PROFILE_ID int not null); ");
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DAY_TIME(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATETIME text not null, "
			        + "KEY_DATETIME_LONG long not null, KEY_HOUR_BEGIN"
			        + " int not null, KEY_HOUR_END int not null, KEY_MINUTE_BEGIN"
			        + " int not null, KEY_MINUTE_END int not null, KEY_DEVICE_TYPE"
			        + " integer default 0, KEY_PROFILE_ID int not null); ");

			// The empty string fills the KEY_DEVICE_TYPE position. Under integer affinity SQLite
			// cannot convert '' and stores it as text, and the updates after the drops overwrite
			// it.
			db.execSQL("insert into TABLE_PROFILE select _id, "
			        + "KEY_NAME, KEY_LANGUAGE, KEY_AGE, "
			        + "KEY_GENDER, KEY_HEIGHT, KEY_WEIGHT, "
			        + "KEY_DATETIME_BEGIN, KEY_DATETIME_END, '' from "
			        + "TEMP_TABLE_PROFLIE");
			db.execSQL("insert into TABLE_ALARM select _id, "
			        + "KEY_STATE, KEY_HOUR, KEY_MINUTE, "
			        + "KEY_DURATION, KEY_MONDAY, KEY_TUESDAY"
			        + ", KEY_WEDNESDAY, KEY_THURSDAY, "
			        + "KEY_FRIDAY, KEY_SATURDAY, KEY_SUNDAY"
			        + ", '', KEY_PROFILE_ID from TEMP_TABLE_ALARM");
			db.execSQL("insert into TABLE_HISTORY_HOUR select _id, "
			        + "KEY_DATE, KEY_DATETIME, KEY_DATETIME_LONG"
			        + ", KEY_STEP, KEY_BURN, KEY_SLEEP_MOVE"
			        + ", KEY_SLEEP_TYPE, '', KEY_PROFILE_ID from "
			        + "TEMP_TABLE_HISTORY_HOUR");
			db.execSQL("insert into TABLE_GOAL select _id, "
			        + "KEY_DATE, KEY_DATE_LONG, KEY_GOAL_STEP"
			        + ", KEY_GOAL_BURN, KEY_GOAL_SLEEP, '', "
			        + "KEY_PROFILE_ID from TEMP_TABLE_GOAL");
			db.execSQL("insert into TABLE_DAY_TIME select _id, "
			        + "KEY_DATE, KEY_DATETIME, KEY_DATETIME_LONG"
			        + ", KEY_HOUR_BEGIN, KEY_HOUR_END, "
			        + "KEY_MINUTE_BEGIN, KEY_MINUTE_END, '', "
			        + "KEY_PROFILE_ID from TEMP_TABLE_DAY_TIME");
			db.execSQL("DROP TABLE IF EXISTS TEMP_TABLE_PROFLIE");
			db.execSQL("DROP TABLE IF EXISTS TEMP_TABLE_ALARM");
			db.execSQL("DROP TABLE IF EXISTS TEMP_TABLE_HISTORY_HOUR");
			db.execSQL("DROP TABLE IF EXISTS TEMP_TABLE_GOAL");
			db.execSQL("DROP TABLE IF EXISTS TEMP_TABLE_DAY_TIME");
			// Removes three tables that onCreate does not define. IF EXISTS means a database that
			// never had them gets no error.
			db.execSQL("DROP TABLE IF EXISTS TABLE_REMINDER");
			db.execSQL("DROP TABLE IF EXISTS TABLE_HISTORY_DAY");
			db.execSQL("DROP TABLE IF EXISTS TABLE_REMIND");

			// update the value
			db.execSQL("update TABLE_PROFILE set KEY_DEVICE_TYPE=0");
			db.execSQL("update TABLE_ALARM set KEY_DEVICE_TYPE=0");
			db.execSQL("update TABLE_HISTORY_HOUR set KEY_DEVICE_TYPE"
			        + "=0");
			db.execSQL("update TABLE_GOAL set KEY_DEVICE_TYPE=0");
			// After these five updates, every migrated row holds integer 0 in KEY_DEVICE_TYPE
			// instead of the '' written by the copies.
			db.execSQL("update TABLE_DAY_TIME set KEY_DEVICE_TYPE=0");

			// Commits the renames, copies, drops and updates together.
			db.setTransactionSuccessful();
			db.endTransaction();
		// For a stored version of 4 or lower, case 5 runs straight after this and drops the table
		// it just created, leaving an empty TABLE_HEART.
		case 4:
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HEART(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATETIME text not null, "
			        + "KEY_DATETIME_LONG long not null, KEY_HEART_VALUE"
			        + " integer not null, KEY_VERSION_IMG text not null, "
			        + "KEY_DEVICE_TYPE integer default 0, KEY_PROFILE_ID"
			        + " int not null); ");
		case 5:
			// Any rows in TABLE_HEART are discarded. For example, a database at version 5 with
			// stored heart readings ends with an empty table in the same layout.
			db.execSQL("DROP TABLE IF EXISTS TABLE_HEART");
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HEART(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATETIME text not null, "
			        + "KEY_DATETIME_LONG long not null, KEY_HEART_VALUE"
			        + " integer not null, KEY_VERSION_IMG text not null, "
			        + "KEY_DEVICE_TYPE integer default 0, KEY_PROFILE_ID"
			        + " int not null); ");
		// Adds TABLE_HEART_PROCESS with the same column list as onCreate.
		case 6:
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HEART_PROCESS(_id integer primary key autoincrement, "
			        + "KEY_DATE text not null, KEY_DATETIME text not null, "
			        + "KEY_DATETIME_LONG long not null, KEY_HEART_PROCESS_TIME"
			        + " text not null, KEY_HEART_PROCESS_VALUE text not null, "
			        + "KEY_DEVICE_TYPE integer default 0, KEY_PROFILE_ID"
			        + " int not null); ");
		// This is the final step. A stored version above 7 matches no case, and with no default
		// branch nothing runs.
		case 7:
			db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_EMERGENCY_CONTACT(_id integer primary key autoincrement, "
					+ "KEY_EMERGENCY_NAME text not null, "
					+ "KEY_EMERGENCY_PHONE text not null, "
					+ "KEY_DEVICE_TYPE integer default 0, KEY_PROFILE_ID"
					+ " int not null); ");
		}
	}
}
