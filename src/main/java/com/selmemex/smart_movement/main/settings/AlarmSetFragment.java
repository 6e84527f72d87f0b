/*
 * Lets the user pick an hour, minute and set of weekdays for one alarm, then stores it in the
 * database and returns to the alarm list. On each resume the hour and minute wheels are rebuilt
 * for the system 12- or 24-hour setting, then filled from the alarm stored under
 * AlarmFragment.alarmId for the current profile, or from defaults of hour 8, minute 0 on weekdays.
 * Save writes the chosen values by insert or update, removes this fragment, shows the
 * AlarmFragment and notifies the host activity through OnAlarmSetUpdateListener. Back and the base
 * class key hook only remove this fragment and show the AlarmFragment, without saving.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.Alarm;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.WheelHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 
 * 
 * @decription 设置闹钟界面
 * 
 */
public class AlarmSetFragment extends KeyDownBaseFragment {
    /**
     * Set in onAttach; the host must be a MainActivity, and a save raises its isNeedAlarm flag.
     */
    private MainActivity mainActivity;
    private ToggleButton button_mon;
    private ToggleButton button_tue;
    private ToggleButton button_wed;
    private ToggleButton button_thu;
    private ToggleButton button_fri;
    private ToggleButton button_sat;
    private ToggleButton button_sun;
    private ImageView image_line;
    private WheelView wheel_hour;
    private WheelView wheel_minute;
    private TextView text_title;
    private TextView text_default;
    private TextView text_save;
    /**
     * Labels of the two wheels, rebuilt on every resume by initWheel; being public static, the
     * latest build is shared across instances. initAlarm looks the minute label up in
     * ARRAY_ALARM_MINUTE, so it must run after initWheel.
     */
    public static String[] ARRAY_ALARM_HOUR = null;
    public static String[] ARRAY_ALARM_MINUTE = null;
    private ArrayWheelAdapter<String> adapter_alarm_hour;
    private ArrayWheelAdapter<String> adapter_alarm_minute;
    private OnAlarmSetUpdateListener mCallback;
    /**
     * Defaults to 1 and is replaced by AlarmFragment.alarmId in initAlarm; save uses it to find,
     * insert or update the row and passes it to the callback.
     */
    private int alarmId = 1;
    /**
     * Raw TIME_12_24 system setting; the code branches on the strings "12" and "24" and treats
     * null as neither.
     */
    String timeFormat;

    /**
     * Implemented by the host activity; called after a save with the alarm id and true.
     */
    public interface OnAlarmSetUpdateListener {
	public void onAlarmSetUpdate(int alarmId, boolean isUpdated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(
		R.layout.fragment_settings_alarm_set_watch, container, false);
	timeFormat = android.provider.Settings.System.getString(getActivity().getContentResolver(),
		android.provider.Settings.System.TIME_12_24);
	initUI(view);
	return view;
    }

    /**
     * The 12/24 setting is read again here so a change made while the fragment was paused is used.
     * initWheel must come before initAlarm, which places the wheels on items of the adapters and
     * arrays built there.
     */
    public void onResume() {
	timeFormat = android.provider.Settings.System.getString(getActivity().getContentResolver(),
		android.provider.Settings.System.TIME_12_24);
	initWheel();
	initAlarm();
	super.onResume();
    }

    public void onHiddenChanged(boolean hidden) {

	super.onHiddenChanged(hidden);
    }

    /**
     * The cast to MainActivity runs outside the try, so a host of another type fails with a plain
     * ClassCastException; a MainActivity that does not implement the listener gets the message
     * below.
     */
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	mainActivity = (MainActivity) activity;
	try {
	    mCallback = (OnAlarmSetUpdateListener) activity;
	} catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString()
		    + " must implement OnAlarmSetUpdateListener");
	}
    }

    @Override
    public void onKeyDown() {
	actionClickBack();
    }
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.button_back:
		actionClickBack();
		break;
	    case R.id.text_save:
		actionClickSave();
		break;
	    default:
		break;
	    }
	}
    };

    /**
     * Removes this fragment by its tag, then shows the AlarmFragment found by its tag, or a new
     * one if none is registered.
     */
    private void actionClickBack() {
	FragmentManager fMgr = getActivity().getSupportFragmentManager();
	AlarmSetFragment fragment = (AlarmSetFragment) fMgr
		.findFragmentByTag("FRAGMENT_SETTINGS_ALARM_SET");
	FragmentHelper.removeFragment(fMgr, fragment);
	AlarmFragment fragment_alarm = (AlarmFragment) fMgr
		.findFragmentByTag("FRAGMENT_SETTINGS_ALARM");
	if (fragment_alarm != null) {
	    FragmentHelper.showFragment(fMgr, fragment_alarm);
	} else {
	    fragment_alarm = new AlarmFragment();
	    FragmentHelper.showFragment(fMgr, fragment_alarm);
	}
    }

    private void actionClickSave() {
	// Saving comes first so the row is written before the alarm list is shown and the host is told
	// of the update.
	saveAlarmToDatabase();
	FragmentManager fMgr = getActivity().getSupportFragmentManager();
	AlarmSetFragment fragment = (AlarmSetFragment) fMgr
		.findFragmentByTag("FRAGMENT_SETTINGS_ALARM_SET");
	FragmentHelper.removeFragment(fMgr, fragment);
	AlarmFragment fragment_alarm = (AlarmFragment) fMgr
		.findFragmentByTag("FRAGMENT_SETTINGS_ALARM");
	if (fragment_alarm != null) {
	    FragmentHelper.showFragment(fMgr, fragment_alarm);
	} else {
	    fragment_alarm = new AlarmFragment();
	    FragmentHelper.showFragment(fMgr, fragment_alarm);
	}

	// The callback reports true even when no row was written because the profile id was -1.
	mCallback.onAlarmSetUpdate(alarmId, true);
	mainActivity.isNeedAlarm = true;
    }

    private void saveAlarmToDatabase() {
	Alarm alarm = new Alarm();
	// The stored hour is the wheel's item index 0 to 23, not its label; in 12-hour mode item 13
	// shows the same label as item 1 but stores 13, and items 0 and 12 both show 12 but store 0
	// and 12.
	String hourStr = String.valueOf(wheel_hour.getCurrentItem());
	String minuteStr = String.valueOf(wheel_minute.getCurrentItem());
	alarm.setHour(Integer.parseInt(hourStr));
	alarm.setMinute(Integer.parseInt(minuteStr));
	// The alarm id goes into the duration field of the bean.
	alarm.setDuration(alarmId);
	// Counts days whose toggle is unchecked; a checked toggle stores 0 and an unchecked one stores
	// 1.
	int index = 0;
	if (button_mon.isChecked()) {
	    alarm.setMonday(0);
	} else {
	    alarm.setMonday(1);
	    index++;
	}
	if (button_tue.isChecked()) {
	    alarm.setTuesday(0);
	} else {
	    alarm.setTuesday(1);
	    index++;
	}
	if (button_wed.isChecked()) {
	    alarm.setWednesday(0);
	} else {
	    alarm.setWednesday(1);
	    index++;
	}
	if (button_thu.isChecked()) {
	    alarm.setThursday(0);
	} else {
	    alarm.setThursday(1);
	    index++;
	}
	if (button_fri.isChecked()) {
	    alarm.setFriday(0);
	} else {
	    alarm.setFriday(1);
	    index++;
	}
	if (button_sat.isChecked()) {
	    alarm.setSaturday(0);
	} else {
	    alarm.setSaturday(1);
	    index++;
	}
	if (button_sun.isChecked()) {
	    alarm.setSunday(0);
	} else {
	    alarm.setSunday(1);
	    index++;
	}
	int profileID = MainActivity.initProfileID(getActivity());
	Log.i("hwh", " alarm.toString()=" + alarm.toString());
	// With a profile id of -1 nothing is written. Otherwise state is 1 only when all seven toggles
	// are unchecked (index 7); for example Monday to Friday checked gives index 2 and state 0. A
	// missing row for this profile and id is inserted, an existing one updated.
	if (profileID != -1) {
	    Alarm temp = DatabaseProvider.queryAlarm(getActivity(), profileID,
		    alarmId);
	    if (temp == null) {
		if (index == 7) {
		    alarm.setState(1);
		} else {
		    alarm.setState(0);
		}
		DatabaseProvider.insertAlarm(getActivity(), profileID, alarm);
	    } else {
		if (index == 7) {
		    alarm.setState(1);
		} else {
		    alarm.setState(0);
		}
		DatabaseProvider.updateAlarm(getActivity(), profileID, alarm);
	    }
	}
    }

    private void initWheel() {
	ARRAY_ALARM_HOUR = new String[24];
	// Twelve-hour layout: items 0 to 11 and 12 to 23 get the same labels for 0 to 11, then items 0
	// and 12 are relabelled 12, so each half reads 12 and then the labels for 1 to 11.
	if(timeFormat!=null&&timeFormat.equals("12")){
	    for (int i = 0; i < ARRAY_ALARM_HOUR.length/2; i++) {
		ARRAY_ALARM_HOUR[i] = FormatHelper.df_00.format(i);
		ARRAY_ALARM_HOUR[ARRAY_ALARM_HOUR.length/2+i] = FormatHelper.df_00.format(i);
	    }
	    ARRAY_ALARM_HOUR[0] =   "12";
	    ARRAY_ALARM_HOUR[12] =  "12";
	}else{
	    for (int i = 0; i < ARRAY_ALARM_HOUR.length; i++) {
		ARRAY_ALARM_HOUR[i] = FormatHelper.df_00.format(i);
	    }
	}
	adapter_alarm_hour = new ArrayWheelAdapter<String>(getActivity(),
		ARRAY_ALARM_HOUR);
	wheel_hour.setViewAdapter(adapter_alarm_hour);
	// getString needs the fragment to be attached; the AM unit set here is replaced by initAlarm
	// on resume.
	if (isAdded()) {
		String pm = getString(R.string.Movement_AM);
	    wheel_hour.setUint(pm);
	}
	wheel_hour.setTypeFace(MyApp.getIntance().face);
	// Integer arithmetic: a density of 480 gives 480 * 5 / 6 = 400, used for both wheels.
	int wheel_max_size = ChartHelper.getDensityDpi(getActivity()) * 5 / 6;
	wheel_hour.setSize(wheel_max_size);

	ARRAY_ALARM_MINUTE = new String[60];
	for (int i = 0; i < ARRAY_ALARM_MINUTE.length; i++) {
	    ARRAY_ALARM_MINUTE[i] = FormatHelper.df_00.format(i);
	}
	adapter_alarm_minute = new ArrayWheelAdapter<String>(getActivity(),
		ARRAY_ALARM_MINUTE);
	wheel_minute.setViewAdapter(adapter_alarm_minute);
	wheel_minute.setUint(getString(R.string.Me_M));
	wheel_minute.setTypeFace(MyApp.getIntance().face);
	wheel_minute.setSize(wheel_max_size);

	wheel_hour.setValueTextColor(getResources().getColor(
		R.color.watch_new_me_profile_gender));
	wheel_minute.setValueTextColor(getResources().getColor(
		R.color.watch_new_me_profile_gender));
	// setItemsTextColor is called on the WheelView class rather than on one wheel.
	WheelView.setItemsTextColor(getResources().getColor(R.color.black));
	WheelView.setItemsTextColor(getResources().getColor(R.color.black));

	wheel_hour.addScrollingListener(new OnWheelScrollListener() {
	    public void onScrollingStarted(WheelView wheel) {
	    }

	    // Once scrolling stops, the hour unit is updated: the hour unit for "24", PM for items 12
	    // to 23 and AM for 0 to 11 under "12", and unchanged for any other value. The isAdded
	    // check keeps resource lookups off a detached fragment.
	    public void onScrollingFinished(WheelView wheel) {
		if(isAdded()){
		    int currentItem = wheel.getCurrentItem();
		    if (timeFormat != null && timeFormat.equals("24")) {
		        wheel.setUint(getString(R.string.Me_H));
		    } else if (timeFormat != null && timeFormat.equals("12")) {
		        if (currentItem > 11) {
		    	String pm = getResources().getString(R.string.Movement_PM);
		            wheel.setUint(pm);
		        } else {
		    	String am = getResources().getString(R.string.Movement_AM);
		            wheel.setUint(am);
		        }
		    }
		}
	    }
	});
    }

    private void initTextFont() {
	text_title.setTypeface(MyApp.getIntance().face);
	text_save.setTypeface(MyApp.getIntance().face);
	text_default.setTypeface(MyApp.getIntance().face);
	button_mon.setTypeface(MyApp.getIntance().face);
	button_tue.setTypeface(MyApp.getIntance().face);
	button_wed.setTypeface(MyApp.getIntance().face);
	button_thu.setTypeface(MyApp.getIntance().face);
	button_fri.setTypeface(MyApp.getIntance().face);
	button_sat.setTypeface(MyApp.getIntance().face);
	button_sun.setTypeface(MyApp.getIntance().face);
    }

    private void initAlarm() {
	alarmId = AlarmFragment.alarmId;
	// Defaults used when no stored alarm is found: hour 8 and minute 0, with Monday to Friday
	// checked and the weekend unchecked.
	String hour = FormatHelper.df_00.format(8);
	String minute = FormatHelper.df_00.format(0);
	int profileID = MainActivity.initProfileID(getActivity());
	if (profileID != -1) {
	    Alarm alarm = DatabaseProvider.queryAlarm(getActivity(), profileID,
		    alarmId);
	    if (alarm != null) {
		hour = FormatHelper.df_00.format(alarm.getHour());
		minute = FormatHelper.df_00.format(alarm.getMinute());
		int monday = alarm.getMonday();
		int tuesday = alarm.getTuesday();
		int wednesday = alarm.getWednesday();
		int thursday = alarm.getThursday();
		int friday = alarm.getFriday();
		int saturday = alarm.getSaturday();
		int sunday = alarm.getSunday();
		// A stored flag of 0 checks the toggle, matching saveAlarmToDatabase, which stores 0 for a
		// checked toggle, so a saved alarm reloads as it was saved.
		if (monday == 0) {
		    button_mon.setChecked(true);
		} else {
		    button_mon.setChecked(false);
		}
		if (tuesday == 0) {
		    button_tue.setChecked(true);
		} else {
		    button_tue.setChecked(false);
		}
		if (wednesday == 0) {
		    button_wed.setChecked(true);
		} else {
		    button_wed.setChecked(false);
		}
		if (thursday == 0) {
		    button_thu.setChecked(true);
		} else {
		    button_thu.setChecked(false);
		}
		if (friday == 0) {
		    button_fri.setChecked(true);
		} else {
		    button_fri.setChecked(false);
		}
		if (saturday == 0) {
		    button_sat.setChecked(true);
		} else {
		    button_sat.setChecked(false);
		}
		if (sunday == 0) {
		    button_sun.setChecked(true);
		} else {
		    button_sun.setChecked(false);
		}
	    } else {
		button_mon.setChecked(true);
		button_tue.setChecked(true);
		button_wed.setChecked(true);
		button_thu.setChecked(true);
		button_fri.setChecked(true);
		button_sat.setChecked(false);
		button_sun.setChecked(false);
	    }
	} else {
	    button_mon.setChecked(true);
	    button_tue.setChecked(true);
	    button_wed.setChecked(true);
	    button_thu.setChecked(true);
	    button_fri.setChecked(true);
	    button_sat.setChecked(false);
	    button_sun.setChecked(false);
	}
	// The minute wheel is placed by its label within ARRAY_ALARM_MINUTE, while the hour label is
	// parsed back to an int and used as the item index; a stored hour of 14 selects item 14, which
	// shows the label for 2 with PM in 12-hour mode.
	WheelHelper.setWheelCurrentItem(minute, ARRAY_ALARM_MINUTE,wheel_minute);
	wheel_hour.setCurrentItem(Integer.parseInt(hour));
	// Unlike the scroll listener, a null or unexpected setting falls back to the hour unit here.
	if (timeFormat != null && timeFormat.equals("24")) {
            wheel_hour.setUint(getString(R.string.Me_H));
        } else if (timeFormat != null && timeFormat.equals("12")) {
            if (wheel_hour.getCurrentItem() > 11) {
                wheel_hour.setUint(getString(R.string.Movement_PM));
            } else {
                wheel_hour.setUint(getString(R.string.Movement_AM));
            }
        } else {
            wheel_hour.setUint(getString(R.string.Me_H));
        }
    }

    /**
     * Only the back view and the save view get the click listener; fonts are set last since
     * initTextFont needs the views bound.
     */
    private void initUI(View view) {
	TextView button_back = (TextView) view.findViewById(R.id.button_back);
	button_back.setOnClickListener(myOnClickListener);
	image_line = (ImageView) view.findViewById(R.id.image_line);
	button_mon = (ToggleButton) view.findViewById(R.id.button_mon);
	button_tue = (ToggleButton) view.findViewById(R.id.button_tue);
	button_wed = (ToggleButton) view.findViewById(R.id.button_wed);
	button_thu = (ToggleButton) view.findViewById(R.id.button_thu);
	button_fri = (ToggleButton) view.findViewById(R.id.button_fri);
	button_sat = (ToggleButton) view.findViewById(R.id.button_sat);
	button_sun = (ToggleButton) view.findViewById(R.id.button_sun);
	text_save = (TextView) view.findViewById(R.id.text_save);
	text_save.setOnClickListener(myOnClickListener);
	wheel_hour = (WheelView) view.findViewById(R.id.wheel_hour);
	wheel_minute = (WheelView) view.findViewById(R.id.wheel_minute);
	text_title = (TextView) view.findViewById(R.id.text_title);
	text_default = (TextView) view.findViewById(R.id.text_default);
	initTextFont();
    }
}
