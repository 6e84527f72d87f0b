/*
 * Shows three alarm slots, each with a time, an on/off label and a toggle, filled from the current
 * profile's alarm records, and writes toggle changes back to the database. onCreateView binds the
 * views and reads the system 12/24-hour setting. onResume rereads that setting and fills every
 * slot through initAlarm, which also caches each slot's 24-hour time string for later saves. A
 * toggle click saves that slot and then notifies the host activity. A tap on a slot row opens the
 * alarm-set fragment and records the chosen slot in the static alarmId.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.Alarm;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

public class AlarmFragment extends KeyDownBaseFragment {

	/**
	 * Static flag shared beyond this instance; the only write here is the reset to false in
	 * onDestroy.
	 */
	public static boolean isChanged = false;
	/**
	 * Slot (1 to 3) last opened for editing, written by actionClickAlarm just after the set
	 * fragment is shown or added; static, so it outlives this fragment instance.
	 */
	public static int alarmId = 1;
	private TextView text_title, text_time_1, text_state_1, text_time_2,
			text_state_2, text_time_3, text_state_3;
	private TextView tv_time_pm_1, tv_time_pm_2, tv_time_pm_3;
	private ToggleButton button_switch_1, button_switch_2, button_switch_3;

	/**
	 * Per-slot time as "hour:minute" in 24-hour form, built by initAlarm whatever the display
	 * mode, and parsed again by saveAlarmToDatabase.
	 */
	private String time1, time2, time3;
	/**
	 * Raw system TIME_12_24 value; only the exact string "12" selects the AM/PM display, and null
	 * or any other value falls back to 24-hour text.
	 */
	String timeFormat;
	private boolean isNewCreate = true;

	public interface OnAlarmUpdateListener {
		public void onAlarmUpdate();
	}

	/**
	 * Host activity, set in onAttach and notified after every save.
	 */
	private OnAlarmUpdateListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_alarm_watch,
				container, false);
		// Read here as well as in onResume, so the value is set before the first initAlarm call.
		timeFormat = Settings.System.getString(getActivity()
				.getContentResolver(), Settings.System.TIME_12_24);
		initUI(view);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.i("test", "alarm hid = " + hidden);
		if (!hidden) {
			isNewCreate = false;
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		// Reread on each resume so a change to the system clock format made while paused shows up
		// before the slots are redrawn.
		timeFormat = Settings.System.getString(getActivity()
				.getContentResolver(), Settings.System.TIME_12_24);
		initAlarm(1);
		initAlarm(2);
		initAlarm(3);
		Log.i("test", "alarm fragment onResume");
		isNewCreate = false;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		isChanged = false;
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must implement OnAlarmUpdateListener; a failed cast is rethrown naming the
		// activity, so a wrong host fails at attach time rather than on the first save.
		super.onAttach(activity);

		try {
			mCallback = (OnAlarmUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAlarmUpdateListener");
		}
	}

	@Override
	public void onKeyDown() {
		// The hardware back key takes the same route as the on-screen back button.
		FragmentHelper.actionBackSettings(AlarmFragment.this,
				"FRAGMENT_SETTINGS_ALARM");
	}

	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.button_switch_1:
				if (isChecked) {
					text_state_1.setText(getString(R.string.Me_Smart_Alarm_On));
				} else {
					text_state_1
							.setText(getString(R.string.Me_Smart_Alarm_Off));
					saveAlarmToDatabase(1, button_switch_1.isChecked(), time1);
				}
				break;
			case R.id.button_switch_2:
				if (isChecked) {
					text_state_2.setText(getString(R.string.Me_Smart_Alarm_On));
				} else {
					text_state_2
							.setText(getString(R.string.Me_Smart_Alarm_Off));
					saveAlarmToDatabase(2, button_switch_2.isChecked(), time2);
				}
				break;
			case R.id.button_switch_3:
				if (isChecked) {
					text_state_3.setText(getString(R.string.Me_Smart_Alarm_On));
				} else {
					text_state_3
							.setText(getString(R.string.Me_Smart_Alarm_Off));
					saveAlarmToDatabase(3, button_switch_3.isChecked(), time3);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Attached to the back button, the three slot rows and the three toggles; a toggle click fires
	 * after the toggle has already flipped, so isChecked() returns the new state.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				FragmentHelper.actionBackSettings(AlarmFragment.this,
						"FRAGMENT_SETTINGS_ALARM");
				break;
			case R.id.layout_alarm_1:

				actionClickAlarm(1);
				break;
			case R.id.layout_alarm_2:
				actionClickAlarm(2);
				break;
			case R.id.layout_alarm_3:
				actionClickAlarm(3);
				break;
			case R.id.button_switch_1:
				// Relabels the slot to match the new toggle state, then saves the slot with its
				// cached time1.
				boolean on_off_1 = button_switch_1.isChecked();
				if (on_off_1) {
					text_state_1.setText(getString(R.string.Me_Smart_Alarm_On));
				} else {
					text_state_1
							.setText(getString(R.string.Me_Smart_Alarm_Off));
				}
				saveAlarmToDatabase(1, button_switch_1.isChecked(), time1);
				break;
			case R.id.button_switch_2:
				boolean on_off_2 = button_switch_2.isChecked();
				if (on_off_2) {
					text_state_2.setText(getString(R.string.Me_Smart_Alarm_On));
				} else {
					text_state_2
							.setText(getString(R.string.Me_Smart_Alarm_Off));
				}
				saveAlarmToDatabase(2, button_switch_2.isChecked(), time2);
				break;
			case R.id.button_switch_3:
				boolean on_off_3 = button_switch_3.isChecked();
				if (on_off_3) {
					text_state_3.setText(getString(R.string.Me_Smart_Alarm_On));
				} else {
					text_state_3
							.setText(getString(R.string.Me_Smart_Alarm_Off));
				}
				saveAlarmToDatabase(3, button_switch_3.isChecked(), time3);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Hides the settings and alarm-list fragments, then reuses an existing set fragment by tag or
	 * adds a new one, so at most one tagged instance is kept.
	 */
	private void actionClickAlarm(int alarmId) {
		FragmentManager fMgr = getActivity()
				.getSupportFragmentManager();
		FragmentHelper.hideSettingFragment(fMgr);
		FragmentHelper.hideFragment(fMgr,
				"FRAGMENT_SETTINGS_ALARM");
		Fragment fragment = fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_ALARM_SET");
		if (fragment != null) {
			FragmentHelper.showFragment(fMgr, fragment,
					"FRAGMENT_SETTINGS_ALARM_SET");
		} else {
			fragment = new AlarmSetFragment();
			FragmentHelper.addFragment(fMgr, fragment,
					"FRAGMENT_SETTINGS_ALARM_SET");
		}
		// Records which slot was tapped, after the set fragment is shown or added.
		AlarmFragment.alarmId = alarmId;
	}

	/**
	 * Builds an Alarm for one slot and inserts or updates it for the current profile, then
	 * notifies the host even when no profile exists and nothing was written.
	 */
	private void saveAlarmToDatabase(int alarmId, boolean on_Off, String time) {
		Alarm alarm = new Alarm();
		// The stored state is inverted against the toggle: on is saved as 0 and off as 1, matching
		// the check in initAlarm.
		if (on_Off) {
			alarm.setState(0);
		} else {
			alarm.setState(1);
		}
		Log.i("hwh", "timeFormat time="+time);
		// Hour is everything before the colon, and minute is the two characters after it; e.g.
		// "08:05" gives index 2, hour "08" = 8 and minute "05" = 5. The time must not be null and
		// must contain a colon with two digits after it.
		int index = time.indexOf(":");
		String hourStr = time.substring(0, index);
		String minuteStr = time.substring(index+1, index+1+2);
		alarm.setHour(Integer.parseInt(hourStr));
		alarm.setMinute(Integer.parseInt(minuteStr));
		// The slot number is what gets passed to setDuration.
		alarm.setDuration(alarmId);
		
		int profileID = MainActivity.initProfileID(getActivity());
		// A profile ID of -1 skips all database work.
		if (profileID != -1) {
			Alarm temp = DatabaseProvider.queryAlarm(getActivity(), profileID,
					alarmId);
			if (temp == null) {
				// A new record gets weekdays set to 0 and Saturday and Sunday set to 1.
				alarm.setMonday(0);
				alarm.setTuesday(0);
				alarm.setWednesday(0);
				alarm.setThursday(0);
				alarm.setFriday(0);
				alarm.setSaturday(1);
				alarm.setSunday(1);
				DatabaseProvider.insertAlarm(getActivity(), profileID, alarm);
			} else {
				// An existing record keeps its day flags, so a toggle only changes state and time.
				alarm.setMonday(temp.getMonday());
				alarm.setTuesday(temp.getTuesday());
				alarm.setWednesday(temp.getWednesday());
				alarm.setThursday(temp.getThursday());
				alarm.setFriday(temp.getFriday());
				alarm.setSaturday(temp.getSaturday());
				alarm.setSunday(temp.getSunday());
				DatabaseProvider.updateAlarm(getActivity(), profileID, alarm);
			}
		}
		mCallback.onAlarmUpdate();
	}

	/**
	 * Uses the application-wide typeface from MyApp; call only after initUI has bound every text
	 * view, or the calls hit null fields.
	 */
	private void initTextFont() {
		text_title.setTypeface(MyApp.getIntance().face);
		text_time_1.setTypeface(MyApp.getIntance().face);
		text_state_1.setTypeface(MyApp.getIntance().face);
		text_time_2.setTypeface(MyApp.getIntance().face);
		text_state_2.setTypeface(MyApp.getIntance().face);
		text_time_3.setTypeface(MyApp.getIntance().face);
		text_state_3.setTypeface(MyApp.getIntance().face);
		tv_time_pm_1.setTypeface(MyApp.getIntance().face);
		tv_time_pm_2.setTypeface(MyApp.getIntance().face);
		tv_time_pm_3.setTypeface(MyApp.getIntance().face);
	}

	/**
	 * Defaults are 08:00 and off (state 1) when there is no profile or no stored record for the
	 * slot; otherwise the stored state, hour and minute are used.
	 */
	private void initAlarm(int alarmId) {
		String state_str = getString(R.string.Me_Smart_Alarm_Off);
		int state = 1;
		String hour = FormatHelper.df_00.format(8);
		String minute = FormatHelper.df_00.format(0);
		int hour_int = 8;
		int profileID = MainActivity.initProfileID(getActivity());
		if (profileID != -1) {
			Alarm temp = DatabaseProvider.queryAlarm(getActivity(), profileID,
					alarmId);
			if (temp != null) {
				state = temp.getState();
				hour_int = temp.getHour();
				hour = FormatHelper.df_00.format(temp.getHour());
				minute = FormatHelper.df_00.format(temp.getMinute());
			}
		}
		switch (alarmId) {
		case 1:
			// Cached in 24-hour form so that a later toggle save parses the stored hour and not
			// the displayed 12-hour one.
			time1 = hour + ":" + minute;
			// In 12-hour mode, hour 0 shows "12" with AM, 1 to 11 shows that hour with AM, 12
			// shows "12" with PM, and 13 to 23 shows hour minus 12 with PM; e.g. 13:30 shows hour
			// 1 formatted by df_00, then ":30" and PM.
			if (timeFormat != null && timeFormat.equals("12")) {
				// 0:00~0:59
				if (hour_int == 0) {
					text_time_1.setText("12:" + minute);
					tv_time_pm_1.setText(getResources().getString(
							R.string.Movement_AM));
				} else if (hour_int > 0 && hour_int < 12) {
					text_time_1.setText(FormatHelper.df_00.format(hour_int)
							+ ":" + minute);
					tv_time_pm_1.setText(getResources().getString(
							R.string.Movement_AM));
				}
				// 12:00~12:59
				else if (hour_int == 12) {
					text_time_1.setText("12:" + minute);
					tv_time_pm_1.setText(getResources().getString(
							R.string.Movement_PM));
				}
				// 13:00~23:59
				else if (hour_int > 12) {
					text_time_1.setText(FormatHelper.df_00.format(hour_int - 12)
							+ ":" + minute);
					tv_time_pm_1.setText(getResources().getString(
							R.string.Movement_PM));
				}
				tv_time_pm_1.setVisibility(View.VISIBLE);
			} else {
				text_time_1.setText(hour + ":" + minute);
				tv_time_pm_1.setVisibility(View.GONE);
			}
			// Set to the off text first, then replaced with the on text when the stored state is
			// 0.
			text_state_1.setText(state_str);
			if (state == 0) {
				state_str = getString(R.string.Me_Smart_Alarm_On);
				// setChecked does not fire the OnClickListener the toggles carry, so redrawing a
				// slot here writes nothing to the database.
				button_switch_1.setChecked(true);
			} else {
				button_switch_1.setChecked(false);
			}
			text_state_1.setText(state_str);
			break;
		case 2:
			time2 = hour + ":" + minute;
			if (timeFormat != null && timeFormat.equals("12")) {
				// 0:00~0:59
				if (hour_int == 0) {
					text_time_2.setText("12:" + minute);
					tv_time_pm_2.setText(getResources().getString(
							R.string.Movement_AM));
				} else if (hour_int > 0 && hour_int < 12) {
					text_time_2.setText(FormatHelper.df_00.format(hour_int)
							+ ":" + minute);
					tv_time_pm_2.setText(getResources().getString(
							R.string.Movement_AM));
				}
				// 12:00~12:59
				else if (hour_int == 12) {
					text_time_2.setText("12:" + minute);
					tv_time_pm_2.setText(getResources().getString(
							R.string.Movement_PM));
				}
				// 13:00~23:59
				else if (hour_int > 12) {
					text_time_2.setText(FormatHelper.df_00.format(hour_int - 12)
							+ ":" + minute);
					tv_time_pm_2.setText(getResources().getString(
							R.string.Movement_PM));
				}
				tv_time_pm_2.setVisibility(View.VISIBLE);
			} else {
				// In 24-hour mode the AM/PM label is hidden and the cached hour and minute are
				// shown unchanged.
				tv_time_pm_2.setVisibility(View.GONE);
				text_time_2.setText(hour + ":" + minute);
			}
			text_state_2.setText(state_str);
			if (state == 0) {
				state_str = getString(R.string.Me_Smart_Alarm_On);
				button_switch_2.setChecked(true);
			} else {
				button_switch_2.setChecked(false);
			}
			text_state_2.setText(state_str);
			break;
		case 3:
			time3 = hour + ":" + minute;
			if (timeFormat != null && timeFormat.equals("12")) {
				// 0:00~0:59
				if (hour_int == 0) {
					text_time_3.setText("12:" + minute);
					tv_time_pm_3.setText(getResources().getString(
							R.string.Movement_AM));
				} else if (hour_int > 0 && hour_int < 12) {
					text_time_3.setText(FormatHelper.df_00.format(hour_int)
							+ ":" + minute);
					tv_time_pm_3.setText(getResources().getString(
							R.string.Movement_AM));
				}
				// 12:00~12:59
				else if (hour_int == 12) {
					text_time_3.setText("12:" + minute);
					tv_time_pm_3.setText(getResources().getString(
							R.string.Movement_PM));
				}
				// 13:00~23:59
				else if (hour_int > 12) {
					text_time_3.setText(FormatHelper.df_00.format(hour_int - 12)
							+ ":" + minute);
					tv_time_pm_3.setText(getResources().getString(
							R.string.Movement_PM));
				}
				tv_time_pm_3.setVisibility(View.VISIBLE);
			} else {
				tv_time_pm_3.setVisibility(View.GONE);
				text_time_3.setText(hour + ":" + minute);
			}
			text_state_3.setText(state_str);
			if (state == 0) {
				state_str = getString(R.string.Me_Smart_Alarm_On);
				button_switch_3.setChecked(true);
			} else {
				button_switch_3.setChecked(false);
			}
			text_state_3.setText(state_str);
			break;
		default:
			break;
		}

	}

	/**
	 * Must run before onResume's initAlarm calls, which write to every field bound here;
	 * onCreateView guarantees that in the normal lifecycle.
	 */
	private void initUI(View view) {
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		text_title = (TextView) view.findViewById(R.id.text_title);

		text_time_1 = (TextView) view.findViewById(R.id.text_time_1);
		text_state_1 = (TextView) view.findViewById(R.id.text_state_1);
		button_switch_1 = (ToggleButton) view
				.findViewById(R.id.button_switch_1);
		// Toggles are wired for clicks, so only user taps reach the save path.
		button_switch_1.setOnClickListener(myOnClickListener);
		View layout_alarm_1 = view.findViewById(R.id.layout_alarm_1);
		layout_alarm_1.setOnClickListener(myOnClickListener);

		text_time_2 = (TextView) view.findViewById(R.id.text_time_2);
		text_state_2 = (TextView) view.findViewById(R.id.text_state_2);
		button_switch_2 = (ToggleButton) view
				.findViewById(R.id.button_switch_2);
		button_switch_2.setOnClickListener(myOnClickListener);
		View layout_alarm_2 = view.findViewById(R.id.layout_alarm_2);
		layout_alarm_2.setOnClickListener(myOnClickListener);

		text_time_3 = (TextView) view.findViewById(R.id.text_time_3);
		text_state_3 = (TextView) view.findViewById(R.id.text_state_3);
		button_switch_3 = (ToggleButton) view
				.findViewById(R.id.button_switch_3);
		button_switch_3.setOnClickListener(myOnClickListener);

		// The AM/PM labels are bound here and shown or hidden per slot by initAlarm according to
		// timeFormat.
		tv_time_pm_1 = (TextView) view.findViewById(R.id.tv_time_pm_1);
		tv_time_pm_2 = (TextView) view.findViewById(R.id.tv_time_pm_2);
		tv_time_pm_3 = (TextView) view.findViewById(R.id.tv_time_pm_3);

		View layout_alarm_3 = view.findViewById(R.id.layout_alarm_3);
		layout_alarm_3.setOnClickListener(myOnClickListener);

		initTextFont();
	}

	/**
	 * Redraws a single slot from the database and refreshes its cached time, without rereading the
	 * 12/24 setting.
	 */
	public void updateAlarm(int alarmId) {
		initAlarm(alarmId);
	}

}
