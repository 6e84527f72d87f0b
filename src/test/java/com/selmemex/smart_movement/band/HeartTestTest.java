package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.main.HeartDailyChartActivity;
import com.selmemex.smart_movement.main.HeartFragment;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import standin.Band;

/** Heart screen: start a test, the band's readings show live; stop it, and the run is a session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // the session bars get their room on a phone this tall
public class HeartTestTest {

	@Test
	public void aTestOfThirtyReadingsBecomesASessionThatOpensItsChart() throws Exception {
		Band band = new Band().heartRate(100);
		MainActivity main = AppStart.launchBound(band);
		main.findViewById(R.id.radio_heart).performClick(); // this build hides the tab (initMultApp(2))
		shadowOf(Looper.getMainLooper()).idle();
		View heart = SyncTest.shown(main, "FRAGMENT_HEART");
		TextView test = heart.findViewById(R.id.text_test);

		AppStart.tap(test);
		band.runUntil(() -> band.last(0x56) != null && band.last(0x56)[1] == 2); // started, app polls
		for (int i = 0; i < 30; i++) {
			band.heart(100 + i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView value = heart.findViewById(R.id.text_value); // a poll's reply may land after the last reading
		band.runUntil(() -> value.getText().toString().equals("129"));
		assertEquals(main.getString(R.string.Heart_stop_test), test.getText().toString());

		band.runUntil(() -> { // the button takes a new tap 1 s after the last
			AppStart.tap(test);
			return test.getText().toString().equals(main.getString(R.string.Heart_start_test));
		});
		band.runUntil(() -> band.last(0x56)[1] == 1 && HeartFragment.getCurrentHeartProcessList(main,
				CalendarHelper.getToday(), MainActivity.initProfileID(main)).size() == 1);
		StringBuilder expected = new StringBuilder("100");
		for (int i = 101; i < 130; i++)
			expected.append('_').append(i);
		String session = HeartFragment.getCurrentHeartProcessList(main, CalendarHelper.getToday(),
				MainActivity.initProfileID(main)).get(0).getHeart();
		// the app also polls the band each second; a poll reads the band's latest reading again
		assertEquals(session, expected.toString(), session.replaceAll("(\\d+)(_\\1)+(?=_|$)", "$1"));

		heart = SyncTest.shown(main, "FRAGMENT_HEART");
		AppStart.tap(heart.findViewById(R.id.mRectView)); // the session's bar
		Intent chart = shadowOf(main).peekNextStartedActivity();
		assertEquals(HeartDailyChartActivity.class.getName(), chart.getComponent().getClassName());
		String texts = AppStart.texts(AppStart.follow(main));
		assertTrue(texts, texts.contains("Max:129") && texts.contains("Min:100"));
	}
}
