package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The history drawer: last 7 and 30 days with daily averages, of steps on Activity and of heart rate on Heart. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private static void toggleDrawer(Activity main) {
		AppStart.tap(main.findViewById(R.id.image_chart_arrow));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static String text(Activity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void weekAndMonthChartsWithDailyAverages() throws Exception {
		Activity main = AppStart.launch();
		int profile = MainActivity.initProfileID(main);
		List<HistoryHour> hours = new ArrayList<>();
		List<Heart> hearts = new ArrayList<>();
		for (int day = 0; day < 7; day++) { // 700 steps and a heart rate of 70 on each of the last 7 days
			Calendar at = Calendar.getInstance();
			at.add(Calendar.DAY_OF_MONTH, -day);
			at.set(Calendar.HOUR_OF_DAY, 1);
			HistoryHour hour = new HistoryHour();
			hour.setDate(at);
			hour.setStep(700);
			hours.add(hour);
			Heart heart = new Heart();
			heart.setDate((Calendar) at.clone());
			heart.setHeart(70);
			heart.setVersion("20160501.H03.1");
			hearts.add(heart);
		}
		DatabaseProvider.saveHistoryHour(main, hours, profile, 0);
		DatabaseProvider.insertHeart(main, profile, hearts);
		String average = main.getString(R.string.Movement_Daily_Average);

		AppStart.click(main, R.id.radio_home);
		toggleDrawer(main);
		assertEquals(average + 700, text(main, R.id.text_average_week));
		assertEquals(average + 4900 / 30, text(main, R.id.text_average_month));
		assertTrue(((ViewGroup) main.findViewById(R.id.layout_chart_week)).getChildAt(0) instanceof GraphicalView);
		assertTrue(((ViewGroup) main.findViewById(R.id.layout_chart_month)).getChildAt(0) instanceof GraphicalView);
		toggleDrawer(main);

		AppStart.click(main, R.id.radio_heart); // the Heart tab is hidden for every band type
		TextView today = (TextView) AppStart.find(main, R.id.text_value);
		assertEquals("70", today.getText().toString());
		toggleDrawer(main);
		assertEquals(average + 70, text(main, R.id.text_average_week));
		assertEquals(average + Math.round(7 * 70 / 30f), text(main, R.id.text_average_month));
		assertTrue(((ViewGroup) main.findViewById(R.id.layout_chart_week)).getChildAt(0) instanceof GraphicalView);
	}
}
