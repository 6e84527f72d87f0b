package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.main.HeartDailyChartActivity;
import com.selmemex.smart_movement.main.HeartFragment;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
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
