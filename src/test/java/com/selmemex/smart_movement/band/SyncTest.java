package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;

import standin.Band;

/** Tap the Home circle: the app syncs the band's records; Home and Sleep show them by day. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void tapTheCircleSyncsStepsAndSleepIntoHomeAndSleep() throws Exception {
		Calendar today = Calendar.getInstance();
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.DAY_OF_MONTH, -2);
		int hour = today.get(Calendar.HOUR_OF_DAY);
		int[] todaySteps = new int[hour + 1];
		todaySteps[hour] = 400;
		Band band = new Band().steps(today, todaySteps)
				.steps(earlier, 0, 0, 0, 0, 0, 0, 0, 1500, 2500, 1000)
				.sleep(earlier, 1, 10, 10, 5, 5).sleep(earlier, 2, 10, 10, 10, 10).sleep(earlier, 3, 3, 0, 0, 0);
		MainActivity main = AppStart.launchBound(band); // connecting runs a first, full sync

		todaySteps[hour] = 1100; // the band counted on
		band.steps(today, todaySteps);
		int written = band.frames().size();
		AppStart.tap(shown(main, "FRAGMENT_HOME").findViewById(R.id.layout_circle));
		band.runUntil(() -> band.frames(0x71).size() == 2 && !main.isSyncing());
		assertEquals(0x70, band.frames().get(written)[0]); // the tap's sync starts with the version

		View home = shown(main, "FRAGMENT_HOME");
		assertEquals(date(today), text(home, R.id.text_date).substring(0, 10));
		assertEquals("1100", text(home, R.id.text_step));
		assertEquals("11", text(home, R.id.text_goal_percent));
		XYMultipleSeriesDataset chart = chart(home);
		assertEquals(1100, chart.getSeries().get(0).getY(hour), 0);

		AppStart.tap(home.findViewById(R.id.button_date_left));
		AppStart.tap(shown(main, "FRAGMENT_HOME").findViewById(R.id.button_date_left));
		home = shown(main, "FRAGMENT_HOME");
		assertEquals(date(earlier), text(home, R.id.text_date).substring(0, 10));
		assertEquals("5000", text(home, R.id.text_step));
		assertEquals("50", text(home, R.id.text_goal_percent));
		assertEquals("3.93", text(home, R.id.text_distance));
		assertEquals("246", text(home, R.id.text_kcal));

		main.findViewById(R.id.radio_sleep).performClick(); // this build hides the tab (initMultApp(2))
		shadowOf(Looper.getMainLooper()).idle();
		View sleep = shown(main, "FRAGMENT_SLEEP");
		assertEquals(date(today), text(sleep, R.id.text_date).substring(0, 10));
		AppStart.tap(sleep.findViewById(R.id.button_date_left));
		AppStart.tap(shown(main, "FRAGMENT_SLEEP").findViewById(R.id.button_date_left));
		sleep = shown(main, "FRAGMENT_SLEEP"); // the night's hours have passed at any time of day
		assertEquals(date(earlier), text(sleep, R.id.text_date).substring(0, 10));
		assertEquals("1 h 30 min", text(sleep, R.id.text_deep_hour) + " h " + text(sleep, R.id.text_deep_minute) + " min");
		assertEquals("0 h 45 min", text(sleep, R.id.text_light_hour) + " h " + text(sleep, R.id.text_light_minute) + " min");
		assertEquals("0 h 0 min", text(sleep, R.id.text_awake_hour) + " h " + text(sleep, R.id.text_awake_minute) + " min");
	}

	/** The page the fragment's day pager shows now. */
	static View shown(MainActivity main, String fragment) {
		ViewGroup pager = main.getSupportFragmentManager().findFragmentByTag(fragment).getView()
				.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static String date(Calendar day) {
		return FormatHelper.sdf_yyyy_MM_dd.format(day.getTime());
	}

	static XYMultipleSeriesDataset chart(View page) throws Exception {
		GraphicalView view = (GraphicalView) ((ViewGroup) page.findViewById(R.id.layout_chart_day)).getChildAt(0);
		Field dataset = GraphicalView.class.getDeclaredField("dataset");
		dataset.setAccessible(true);
		return (XYMultipleSeriesDataset) dataset.get(view);
	}
}
