package com.selmemex.smart_movement.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.bean.Alarm;
import com.selmemex.smart_movement.bean.DayTime;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.CommandHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.HeartHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.helper.SpHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.view.VibrateProgressBar;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.WheelView;
import standin.Band;

/** Settings of the Me tab: what is stored where the app reads it, and what reaches the band. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void profileIsStoredInMetricAndSentToTheBand() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_profile);
		String tag = "FRAGMENT_SETTINGS_PROFILE";
		me.click(tag, R.id.rl_female);
		me.click(tag, R.id.radio_imperial);
		me.<EditText>view(tag, R.id.edit_age).setText("30");
		me.<EditText>view(tag, R.id.edit_height).setText("70");
		me.<EditText>view(tag, R.id.edit_weight).setText("154");
		me.click(tag, R.id.text_save);

		assertEquals(1, ProfileHelper.getUnit());
		Profile profile = DatabaseProvider.queryProfile(me.main, ProfileHelper.getProfileName());
		assertEquals(0, profile.getGender());
		assertEquals(30, profile.getAge());
		assertEquals(177.8, profile.getHeight(), 0.001);
		assertEquals(69.9, profile.getWeight(), 0.001);
		assertArrayEquals(new int[] { 0, 30, 178, 70 }, me.sent(0x0c, 4));
		assertArrayEquals(new int[] { 1 }, me.sent(0x55, 1)); // the unit follows the profile
		me.screen("FRAGMENT_SETTINGS");
	}

	@Test
	public void stepGoalIsStoredAndSent() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_goal);
		me.<SeekBar>view("FRAGMENT_SETTINGS_GOAL", R.id.seek_step).setProgress(10);
		me.click("FRAGMENT_SETTINGS_GOAL", R.id.text_save);

		assertEquals(12000, ProfileHelper.getGoalStep());
		assertEquals(12000, DatabaseProvider.queryGoal(me.main, MainActivity.initProfileID(me.main),
				CalendarHelper.getToday()).getStep());
		assertArrayEquals(new int[] { 12000 >> 8, 12000 & 0xff }, me.sent(0x0b, 2));
		assertEquals("12000", me.<TextView>view("FRAGMENT_SETTINGS", R.id.text_goal).getText().toString());
	}

	@Test
	public void alarmsAreSwitchedAndEditedAndSent() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_alarm);
		String list = "FRAGMENT_SETTINGS_ALARM";
		me.click(list, R.id.button_switch_2);
		assertEquals("On", me.<TextView>view(list, R.id.text_state_2).getText().toString());

		me.click(list, R.id.layout_alarm_1);
		String set = "FRAGMENT_SETTINGS_ALARM_SET";
		me.<WheelView>view(set, R.id.wheel_hour).setCurrentItem(6);
		me.<WheelView>view(set, R.id.wheel_minute).setCurrentItem(30);
		me.click(set, R.id.button_mon); // Monday..Friday are preset; Monday off
		me.click(set, R.id.button_sat); // Saturday on
		me.click(set, R.id.text_save);

		assertEquals("06:30", me.<TextView>view(list, R.id.text_time_1).getText().toString());
		int profile = MainActivity.initProfileID(me.main);
		Alarm one = DatabaseProvider.queryAlarm(me.main, profile, 1);
		assertEquals(0, one.getState()); // 0 is on
		assertEquals(6 * 60 + 30, one.getHour() * 60 + one.getMinute());
		assertEquals(0, DatabaseProvider.queryAlarm(me.main, profile, 2).getState());
		// per alarm: on, hour, minute, days (bit 0 Monday .. bit 6 Sunday)
		assertArrayEquals(new int[] { 1, 6, 30, 0x3e, 1, 8, 0, 0x1f, 0, 8, 0, 0 }, me.sent(0x03, 12));
	}

	@Test
	public void dayAndNightHoursAreStoredAndSentToAnOldSh06() throws Exception {
		// The app sends the hours (0x02) to SH06/SH08 firmware up to 2016-05-01; others get the time.
		Me me = new Me(new Band("Wristband", "C0:FF:EE:00:00:06").version("20160101.SH06.1"),
				DeviceHelper.TYPE_DEVICE_DEF);
		me.row(R.id.layout_daytime); // hidden for every type; the row's code path still opens it
		String tag = "FRAGMENT_SETTINGS_DAY_TIME";
		me.<WheelView>view(tag, R.id.wheel_hour_begin).setCurrentItem(7);
		me.<WheelView>view(tag, R.id.wheel_hour_end).setCurrentItem(21); // the end wheel starts at 1
		me.click(tag, R.id.text_save);

		DayTime stored = DatabaseProvider.queryDayTime(me.main, MainActivity.initProfileID(me.main),
				CalendarHelper.getToday());
		assertEquals(7, stored.getHourBegin());
		assertEquals(22, stored.getHourEnd());
		assertArrayEquals(new int[] { 7, 0, 22, 0 }, me.sent(0x02, 4));
		me.screen("FRAGMENT_SETTINGS");
	}

	@Test
	public void bandButtonsAndVibrationAreStoredAndSent() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_touch_vibration);
		String touch = "FRAGMENT_SETTINGS_TOUCH_VIBRATION";
		me.click(touch, R.id.button_switch);
		me.<SeekBar>view(touch, R.id.seek_time).setProgress(20); // 30 + 20
		me.click(touch, R.id.text_save);
		assertTrue(RemindHelper.getTouchVibration());
		assertEquals(50, RemindHelper.getTouchVibrationTime());
		assertArrayEquals(new int[] { 1, 50 }, me.sent(0x54, 2));

		me.screen("FRAGMENT_SETTINGS");
		me.row(R.id.layout_double);
		me.click("FRAGMENT_SETTINGS_DOUBLE", R.id.radio_light);
		me.click("FRAGMENT_SETTINGS_DOUBLE", R.id.text_save);
		assertEquals(1, DeviceHelper.getDoubleClickMode());
		assertArrayEquals(new int[] { 1 }, me.sent(0x07, 1));

		me.screen("FRAGMENT_SETTINGS");
		me.row(R.id.layout_vibration_level);
		Me.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_middle));
		assertEquals(2, DeviceHelper.getVibrateLevel());
		assertArrayEquals(new int[] { 2 }, me.sent(0x2e, 1));
		assertEquals("Strong", me.<TextView>view("FRAGMENT_SETTINGS", R.id.tv_vibrate_level).getText().toString());

		me.row(R.id.layout_bt_function);
		me.click("FRAGMENT_SETTINGS_BUTTON_FUNCTION", R.id.ll_bt_long_function);
		ListView functions = me.view("FRAGMENT_SETTINGS_BUTTON_FUNCTION_CHOOSE", R.id.lv_function);
		functions.performItemClick(functions.getChildAt(1), 1, 1); // "Take photo"
		me.click("FRAGMENT_SETTINGS_BUTTON_FUNCTION_CHOOSE", R.id.text_save);
		assertEquals(1, DeviceHelper.getButtonLongFunction());
		me.screen("FRAGMENT_SETTINGS_BUTTON_FUNCTION");
	}

	@Test
	public void theNextSyncSendsTheChosenVibrationLevel() throws Exception {
		Me me = Me.h03pNordic(); // connecting synced the stored level: weak (1) unless chosen
		me.row(R.id.layout_vibration_level);
		Me.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_middle)); // Strong (2), sent at once
		Me.click(me.main.findViewById(R.id.radio_home));
		AppStart.tap(AppStart.find(me.main, R.id.layout_circle));
		me.band.runUntil(() -> me.band.frames(0x71).size() == 2 && !me.main.isSyncing());
		List<Integer> levels = new ArrayList<>();
		for (byte[] frame : me.band.frames(0x2e))
			levels.add((int) frame[1]);
		assertEquals(Arrays.asList(1, 2, 2), levels);
	}

	@Test
	public void heartAlarmIsStoredAndSent() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_heart);
		String tag = "FRAGMENT_SETTINGS_HEART";
		me.click(tag, R.id.button_switch_alarm);
		me.<WheelView>view(tag, R.id.wheel_hour).setCurrentItem(10); // low 40
		me.<WheelView>view(tag, R.id.wheel_minute).setCurrentItem(30); // high 150
		me.click(tag, R.id.layout_ring_select);
		ListView rings = shadowOf(me.main.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_ring);
		rings.performItemClick(rings.getChildAt(2), 2, 2);
		assertEquals("\u97f3\u4e502", me.<TextView>view(tag, R.id.text_ring).getText().toString());
		me.click(tag, R.id.text_save);

		assertTrue(HeartHelper.getIsHeartAlarmOn());
		assertEquals(40, HeartHelper.getHeartAlarmValueLow());
		assertEquals(150, HeartHelper.getHeartAlarmValueHigh());
		assertEquals("/system/media/audio/tone4.ogg", HeartHelper.getHeartAlarmRingUrl()); // the list offers sounds 2..6
		assertArrayEquals(new int[] { 4, 1, 40, 150 }, me.sent(0x56, 4)); // mode 4 sets the alarm
		me.screen("FRAGMENT_SETTINGS");
	}

	@Test
	public void bloodPressureCalibrationIsSent() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_blood);
		me.<EditText>view("FRAGMENT_SETTINGS_BLOOD", R.id.et_systolic).setText("125");
		me.<EditText>view("FRAGMENT_SETTINGS_BLOOD", R.id.et_diastolic).setText("82");
		me.click("FRAGMENT_SETTINGS_BLOOD", R.id.bt_save);
		assertArrayEquals(new int[] { 125, 82 }, me.sent(0x57, 2));
		me.screen("FRAGMENT_SETTINGS");
	}

	@Test
	public void lostModeIsStoredAndStopsBandOrPhone() throws Exception {
		Me me = Me.h03pNordic();
		String tag = "FRAGMENT_SETTINGS_LOST_MODE";
		me.row(R.id.layout_lost_mode);
		me.click(tag, R.id.button_switch_phone);
		me.click(tag, R.id.text_save);
		assertTrue(RemindHelper.isLostMode());
		assertTrue(HeartHelper.getIsPhoneModeOn());
		assertEquals(false, HeartHelper.getIsBoundModeOn());
		assertArrayEquals(new int[] { 1, 0 }, me.sent(0x0f, 2)); // band side off: the band stops alarming
		assertEquals(false, shadowOf((Vibrator) me.main.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());

		me.row(R.id.layout_lost_mode);
		me.click(tag, R.id.button_switch_band);
		me.click(tag, R.id.button_switch_phone);
		me.click(tag, R.id.text_save);
		assertTrue(HeartHelper.getIsBoundModeOn());
		assertEquals(false, HeartHelper.getIsPhoneModeOn());
		assertTrue(shadowOf((Vibrator) me.main.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
	}

	@Test
	public void lostModeWarnsOnBandAndPhoneWhileTheSignalIsWeakAlsoAfterAReconnect() throws Exception {
		Me me = Me.h03pNordic();
		String tag = "FRAGMENT_SETTINGS_LOST_MODE";
		me.row(R.id.layout_lost_mode);
		me.click(tag, R.id.button_switch_band);
		me.click(tag, R.id.button_switch_phone);
		me.click(tag, R.id.text_save);
		ShadowVibrator phone = shadowOf((Vibrator) me.main.getSystemService(Context.VIBRATOR_SERVICE));
		weak(me, phone, -104);
		me.band.signal(-60).runUntil(() -> !phone.isVibrating());
		weak(me, phone, -104);
		me.band.inRange(false).drop(); // while the phone vibrates
		me.band.runUntil(() -> !phone.isVibrating());
		me.band.inRange(true).runUntil(me.band::connected); // on the Me tab the app reconnects without a sync
		weak(me, phone, -101); // still weak: the phone vibrates again
	}

	/** The band goes out of reach (averaged RSSI -97 or less): it is told, the phone vibrates. */
	private static void weak(Me me, ShadowVibrator phone, int dbm) {
		int told = lostAlarms(me.band);
		me.band.signal(dbm).runUntil(() -> lostAlarms(me.band) > told && phone.isVibrating());
	}

	/** Lost-mode alarms (bound command, lost mode, 1) the band got. */
	private static int lostAlarms(Band band) {
		int count = 0;
		for (byte[] frame : band.frames(0x0f))
			if (frame[1] == CommandHelper.BOUND_LOST_MODE && frame[2] == 1)
				count++;
		return count;
	}

	@Test
	public void backgroundScanSwitchIsStored() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_background);
		me.click("FRAGMENT_SETTINGS_BACKGROUND_SCAN", R.id.button_switch);
		me.click("FRAGMENT_SETTINGS_BACKGROUND_SCAN", R.id.text_save);
		assertTrue(RemindHelper.getBackgroundScan());
		assertEquals("On", me.<TextView>view("FRAGMENT_SETTINGS", R.id.text_background_state).getText().toString());
	}

	@Test
	public void vibrationIsRecordedPlayedBackAndStored() throws Exception {
		Me me = Me.h03pNordic();
		me.row(R.id.layout_vibration_mode);
		String tag = "FRAGMENT_SETTINGS_VIBRATE_CREATE";
		View pad = me.view(tag, R.id.tv_vb_touch);
		VibrateProgressBar bar = me.view(tag, R.id.vpb_progress);
		ShadowVibrator vibrator = shadowOf((Vibrator) me.main.getSystemService(Context.VIBRATOR_SERVICE));
		// The recorder ticks every 100 ms on its own timer thread, the first tick at 0 ms: here it
		// comes at once, before the press's handler goes on, as a busy phone may run it.
		Field timer = VibrateProgressBar.class.getDeclaredField("progressTimer");
		timer.setAccessible(true);
		timer.set(bar, new Timer() {
			@Override
			public void schedule(TimerTask task, long delay, long period) {
				task.run();
				super.schedule(task, delay + period, period);
			}
		});
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		me.band.runUntil(() -> bar.getProgress() >= 3);
		assertEquals(10000, vibrator.getMilliseconds()); // vibrates while pressed
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		me.band.runUntil(() -> vibrator.isCancelled() && bar.getProgress() >= 6);
		me.click(tag, R.id.tv_stop);
		me.click(tag, R.id.tv_play);

		long[] played = vibrator.getPattern(); // off, on, off, ... in ms
		assertEquals(0, played[0]);
		assertTrue(played[1] >= 300); // the press first
		assertTrue(played.length >= 3); // a press and a pause at least
		StringBuilder pattern = new StringBuilder("0");
		for (int i = 1; i < played.length; i++) {
			assertTrue(played[i] > 0 && played[i] % 100 == 0);
			pattern.append('_').append(played[i]);
		}

		TextView save = me.view(tag, R.id.text_save);
		me.band.runUntil(save::isClickable); // once played back
		Me.click(save);
		assertEquals(pattern.toString(), SpHelper.getString(RemindHelper.KEY_VIBRATE_MODE
				+ DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], null));
		me.screen("FRAGMENT_SETTINGS");
	}
}
