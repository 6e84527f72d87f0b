package com.selmemex.smart_movement.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.selmemex.smart_movement.bean.Alarm;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CommandHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Band;

/** Rules the settings rest on: profile limits, alarm day encoding, the call reminder's delay. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	private static void enter(EditText field, String text) {
		field.requestFocus(); // leaving a field clamps it
		field.setText(text);
	}

	private static Profile saveProfile(Me me, String age, String height, String weight) {
		String tag = "FRAGMENT_SETTINGS_PROFILE";
		me.row(R.id.layout_profile);
		me.click(tag, R.id.radio_metric);
		enter(me.view(tag, R.id.edit_age), age);
		enter(me.view(tag, R.id.edit_height), height);
		enter(me.view(tag, R.id.edit_weight), weight);
		me.click(tag, R.id.text_save);
		return DatabaseProvider.queryProfile(me.main, ProfileHelper.getProfileName());
	}

	@Test
	public void profileValuesAreKeptWithinLimits() throws Exception {
		Me me = Me.h03pNordic();
		// age 5..120, height 60..250 cm, weight 10..250 kg
		Profile low = saveProfile(me, "2", "30", "5");
		assertEquals(5, low.getAge());
		assertEquals(60, low.getHeight(), 0);
		assertEquals(10, low.getWeight(), 0);
		Profile high = saveProfile(me, "200", "300", "300");
		assertEquals(120, high.getAge());
		assertEquals(250, high.getHeight(), 0);
		assertEquals(250, high.getWeight(), 0);
	}

	private static Alarm alarm(int id, int state, int hour, int minute, int... days) {
		Alarm alarm = new Alarm();
		alarm.setDuration(id);
		alarm.setState(state);
		alarm.setHour(hour);
		alarm.setMinute(minute);
		alarm.setMonday(days[0]);
		alarm.setTuesday(days[1]);
		alarm.setWednesday(days[2]);
		alarm.setThursday(days[3]);
		alarm.setFriday(days[4]);
		alarm.setSaturday(days[5]);
		alarm.setSunday(days[6]);
		return alarm;
	}

	@Test
	public void alarmDaysAndStateAreEncodedForTheBand() {
		Context context = RuntimeEnvironment.getApplication();
		int profile = MainActivity.initProfileID(context);
		// stored as the alarm screens store them: state 0 on / 1 off, a day 0 repeats / 1 not
		DatabaseProvider.insertAlarm(context, profile, alarm(1, 0, 7, 5, 1, 1, 1, 1, 1, 1, 0));
		DatabaseProvider.insertAlarm(context, profile, alarm(2, 1, 22, 30, 0, 1, 0, 1, 0, 1, 1));
		byte[] frame = CommandHelper.getAlarmValue(context);
		int[] alarms = new int[12];
		for (int i = 0; i < 12; i++)
			alarms[i] = frame[i + 1] & 0xff;
		// on, hour, minute, days bit 0 Monday .. bit 6 Sunday; alarm 3 has no row: off at 8:00
		assertArrayEquals(new int[] { 1, 7, 5, 0x40, 0, 22, 30, 0x15, 0, 8, 0, 0 }, alarms);
		assertEquals(CommandHelper.CMD_ALARM, frame[0]);
	}

	@Test
	public void callReminderWaitsForItsDelayAndIsDroppedWhenOffOrAnsweredBefore() throws Exception {
		Me me = new Me(new Band(), Manifest.permission.READ_PHONE_STATE); // non-Nordic: hang-ups are sent
		TelephonyManager phone = (TelephonyManager) me.main.getSystemService(Context.TELEPHONY_SERVICE);

		RemindHelper.setCallTime(-1); // off
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
		Me.idle();
		assertTrue(me.band.frames(0x20).isEmpty());

		RemindHelper.setCallTime(3);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086"); // missed within 3 s
		long end = System.currentTimeMillis() + 3500;
		me.band.runUntil(() -> System.currentTimeMillis() > end);
		assertEquals(1, me.band.frames(0x20).size());
		assertEquals(CommandHelper.REMIND_CALL_END, me.band.frames(0x20).get(0)[1]);
	}
}
