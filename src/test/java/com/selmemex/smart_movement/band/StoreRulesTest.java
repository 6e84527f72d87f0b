package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selmemex.smart_movement.bean.Goal;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.SaveAsyncTask;
import com.selmemex.smart_movement.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** What DatabaseProvider keeps: profile, goal and hour rows, and a second save of an hour. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void profileGoalAndHoursComeBackAsStored() {
		Profile profile = new Profile();
		profile.setName("NAME");
		profile.setLanguage("English");
		profile.setGender(0);
		profile.setAge(31);
		profile.setHeight(162);
		profile.setWeight(55.5);
		DatabaseProvider.insertProfile(context, profile);
		Profile back = DatabaseProvider.queryProfile(context, "NAME");
		assertEquals("0 31 162.0 55.5", back.getGender() + " " + back.getAge() + " " + back.getHeight() + " "
				+ back.getWeight());
		int id = MainActivity.initProfileID(context);
		assertEquals(back.getID(), id);

		Goal goal = new Goal();
		goal.setDate(CalendarHelper.getToday());
		goal.setStep(8000);
		DatabaseProvider.insertGoal(context, id, goal);
		assertEquals(8000, DatabaseProvider.queryGoal(context, id, Calendar.getInstance()).getStep());

		save(id, hour(-1, 10, 300, 0), null);
		save(id, hour(-1, 11, 450, 0), null);
		List<HistoryHour> day = DatabaseProvider.queryHistoryHour(context, id, day(-1), day(0));
		assertEquals(2, day.size());
		assertEquals(450, day.get(1).getStep());
		assertTrue(day.get(1).getBurn() > day.get(0).getBurn()); // burn worked out from the steps
	}

	@Test
	public void aSecondSaveOfAnHourUpdatesItsRow() {
		int id = MainActivity.initProfileID(context);
		save(id, hour(-1, 10, 300, 0), hour(-1, 10, 0, 0xaa55));
		save(id, hour(-1, 10, 500, 0), hour(-1, 10, 0, 0x1230)); // a later sync of the same hour
		assertEquals("500 1230 1", row(id));
		save(id, null, hour(-1, 10, 0, 0x0a00)); // sleep alone keeps the steps
		assertEquals("500 a00 1", row(id));
		save(id, hour(-1, 10, 700, 0), null); // steps alone rewrite the hour's sleep too
		assertEquals("700 0 0", row(id));
	}

	@Test
	public void sleepAloneOrAnHourGivenWithMinutesKeepsOneRow() {
		int id = MainActivity.initProfileID(context);
		save(id, null, hour(-1, 3, 0, 0x0a00)); // a night hour with no steps stored
		assertEquals("0 a00 1", row(id));
		HistoryHour late = hour(-1, 3, 200, 0);
		late.getDate().set(Calendar.MINUTE, 40); // the same hour, dated 03:40
		save(id, late, null);
		assertEquals("200 0 0", row(id));
	}

	private void save(int id, HistoryHour steps, HistoryHour sleep) {
		new SaveAsyncTask(context, steps == null ? Collections.emptyList() : List.of(steps),
				sleep == null ? Collections.emptyList() : List.of(sleep), id, null, null)
				.executeOnExecutor(Runnable::run);
	}

	private String row(int id) {
		List<HistoryHour> day = DatabaseProvider.queryHistoryHour(context, id, day(-1), day(0));
		assertEquals(1, day.size());
		HistoryHour h = day.get(0);
		return h.getStep() + " " + Integer.toHexString(h.getSleepGrade()) + " " + h.getAgreement();
	}

	private static Calendar day(int offset) {
		Calendar day = CalendarHelper.getToday();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return day;
	}

	private static HistoryHour hour(int dayOffset, int hour, int steps, int sleep) {
		HistoryHour h = new HistoryHour();
		Calendar date = day(dayOffset);
		date.set(Calendar.HOUR_OF_DAY, hour);
		h.setDate(date);
		h.setStep(steps);
		if (sleep != 0) {
			h.setSleepGrade(sleep);
			h.setAgreement(1);
		}
		return h;
	}
}
