package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.main.HeartDailyChartActivity;
import com.selmemex.smart_movement.main.HeartFragment;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.Band;

/** Heart screen: start a test, the band's readings show live; stop it, and the run is a session whose bar opens its chart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // the session bars get their room on a phone this tall
public class HeartTestTest {

	@Test
	public void twoTestsBecomeSessionsAndTheFirstBarOpensTheFirst() throws Exception {
		Band band = new Band();
		MainActivity main = AppStart.launchBound(band);
		main.findViewById(R.id.radio_heart).performClick(); // this build hides the tab (initMultApp(2))
		shadowOf(Looper.getMainLooper()).idle();
		int[] first = session(band, main, 66, 64, 67); // 30 readings averaging 65.67
		int[] second = session(band, main, 96, 94, 97);

		View heart = SyncTest.shown(main, "FRAGMENT_HEART");
		String average = main.getString(R.string.Heart_avrager);
		String day = AppStart.texts(heart); // the day's sessions, their average rounded
		assertTrue(day, day.contains("Max:97") && day.contains("Min:64") && day.contains(average + average(first, second)));
		AppStart.tap(heart.findViewById(R.id.mRectView), 0.05f); // the first of the ten bar slots
		Intent chart = shadowOf(main).peekNextStartedActivity();
		assertEquals(HeartDailyChartActivity.class.getName(), chart.getComponent().getClassName());
		String texts = AppStart.texts(AppStart.follow(main));
		assertTrue(texts, texts.contains("Max:67") && texts.contains("Min:64") && texts.contains(average + average(first)));
	}

	/** A day of 70 sessions opens on its last ten: the last bar shows the last session, also with the thumb at the track's end. */
	@Test
	public void theLastBarOfADayOfManySessionsShowsTheLastSession() throws Exception {
		MainActivity main = (MainActivity) AppStart.launch();
		long now = System.currentTimeMillis();
		String time = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(now));
		for (int i = 0; i < 70; i++) { // session i reads 50+i and 51+i
			HeartProcess process = new HeartProcess();
			process.setDate(now - 69 + i);
			process.setHeart((50 + i) + "_" + (51 + i));
			process.setTime(time + "_" + time);
			DatabaseProvider.insertHeartProcess(main, MainActivity.initProfileID(main), process);
		}
		main.findViewById(R.id.radio_heart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(SyncTest.shown(main, "FRAGMENT_HEART").findViewById(R.id.mRectView), 0.95f);
		Activity chart = AppStart.follow(main);
		String last = chart.getString(R.string.Heart_min) + 119;
		assertTrue(AppStart.texts(chart), AppStart.texts(chart).contains(last));

		View track = chart.findViewById(R.id.layout_seek_root); // 70 items do not divide its width evenly
		long at = SystemClock.uptimeMillis();
		track.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 5, 0));
		track.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_MOVE, 10 + track.getWidth(), 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the thumb is laid out at the end
		track.dispatchTouchEvent(MotionEvent.obtain(at, at + 100, MotionEvent.ACTION_UP, 10 + track.getWidth(), 5, 0));
		AppStart.tap(chart.findViewById(R.id.mRectView), 0.95f);
		assertTrue(AppStart.texts(chart), AppStart.texts(chart).contains(last));
	}

	/** Taps Start, the band sends 30 readings cycling through {@code cycle}, taps Stop; returns the session stored. */
	private static int[] session(Band band, MainActivity main, int... cycle) {
		View heart = SyncTest.shown(main, "FRAGMENT_HEART");
		TextView test = heart.findViewById(R.id.text_test);
		int before = sessions(main).size();
		band.heartRate(cycle[0]); // what the app's polls read until the first reading
		band.runUntil(() -> { // the button takes a new tap 1 s after the last
			AppStart.tap(test);
			return test.getText().toString().equals(main.getString(R.string.Heart_stop_test));
		});
		band.runUntil(() -> band.last(0x56)[1] == 2); // started, app polls
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			band.heart(cycle[i % cycle.length]);
			shadowOf(Looper.getMainLooper()).idle();
			expected.append(i == 0 ? "" : "_").append(cycle[i % cycle.length]);
		}
		TextView value = heart.findViewById(R.id.text_value); // a poll's reply may land after the last reading
		band.runUntil(() -> value.getText().toString().equals(String.valueOf(cycle[29 % cycle.length])));

		band.runUntil(() -> {
			AppStart.tap(test);
			return test.getText().toString().equals(main.getString(R.string.Heart_start_test));
		});
		band.runUntil(() -> band.last(0x56)[1] == 1 && sessions(main).size() == before + 1);
		String session = sessions(main).get(before).getHeart();
		// the app also polls the band each second; a poll reads the band's latest reading again
		assertEquals(session, expected.toString(), session.replaceAll("(\\d+)(_\\1)+(?=_|$)", "$1"));
		return Arrays.stream(session.split("_")).mapToInt(Integer::parseInt).toArray();
	}

	private static List<HeartProcess> sessions(MainActivity main) {
		return HeartFragment.getCurrentHeartProcessList(main, CalendarHelper.getToday(), MainActivity.initProfileID(main));
	}

	private static long average(int[]... readings) {
		return Math.round(Arrays.stream(readings).flatMapToInt(Arrays::stream).average().getAsDouble());
	}
}
