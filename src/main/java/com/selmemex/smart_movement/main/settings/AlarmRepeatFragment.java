/*
 * Shows seven day toggles for one alarm's weekly repeat, fills them from the stored alarm and
 * hands the user's choice back through public static fields. On each resume, initWeek reads the
 * alarm whose id is in AlarmFragment.alarmId for the current profile and checks each toggle whose
 * stored day flag is 1. When the back view is tapped, the fragment removes itself and copies each
 * toggle into week_1 to week_7, 1 for checked and 0 for not. initUI binds the views in
 * onCreateView, before onResume or the click handler read or write them.
 */
package com.selmemex.smart_movement.main.settings;

import android.os.Bundle;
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
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

/**
 * 
 * 
 * @decription 闹钟重复界面
 * 
 */
public class AlarmRepeatFragment extends Fragment {
    /**
     * Repeat choices written when the screen is closed, Monday in week_1 through Sunday in week_7;
     * they are static, so they outlive this fragment and are shared by every instance.
     */
    public static int week_1 = 0;// 一
    public static int week_2 = 0;// 二
    public static int week_3 = 0;// 三
    public static int week_4 = 0;// 四
    public static int week_5 = 0;// 五
    public static int week_6 = 0;// 六
    public static int week_7 = 0;// 日
    /**
     * Toggles 1 to 7 follow the same Monday-to-Sunday order as week_1 to week_7.
     */
    private ToggleButton button_switch_1;
    private ToggleButton button_switch_2;
    private ToggleButton button_switch_3;
    private ToggleButton button_switch_4;
    private ToggleButton button_switch_5;
    private ToggleButton button_switch_6;
    private ToggleButton button_switch_7;
    private TextView text_title;
    private TextView text_1;
    private TextView text_2;
    private TextView text_3;
    private TextView text_4;
    private TextView text_5;
    private TextView text_6;
    private TextView text_7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_settings_alarm_repeat,
		container, false);
	initUI(view);
	return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
	Log.i("test", "alarm hid = " + hidden);
	super.onHiddenChanged(hidden);
    }

    /**
     * Runs on every resume, not only at creation, so the toggles match the stored alarm each time
     * the fragment resumes.
     */
    public void onResume() {
	initWeek();
	super.onResume();
    }

    private void initWeek() {
	// The alarm to show is whichever id AlarmFragment last put in its static field; the field
	// default of 1 is overwritten here before use.
	alarmId = AlarmFragment.alarmId;
	int profileID = MainActivity.initProfileID(getActivity());
	// A profile id of -1 skips the query, and a null query result leaves every toggle as it was,
	// so the toggles keep their layout or earlier state.
	if (profileID != -1) {
	    Alarm temp = DatabaseProvider.queryAlarm(getActivity(), profileID,
		    alarmId);
	    if (temp != null) {
		// A flag of exactly 1 checks the toggle; any other value, such as 0, unchecks it.
		if (temp.getMonday() == 1) {
		    button_switch_1.setChecked(true);
		} else {
		    button_switch_1.setChecked(false);
		}
		if (temp.getTuesday() == 1) {
		    button_switch_2.setChecked(true);
		} else {
		    button_switch_2.setChecked(false);
		}
		if (temp.getWednesday() == 1) {
		    button_switch_3.setChecked(true);
		} else {
		    button_switch_3.setChecked(false);
		}
		if (temp.getThursday() == 1) {
		    button_switch_4.setChecked(true);
		} else {
		    button_switch_4.setChecked(false);
		}
		if (temp.getFriday() == 1) {
		    button_switch_5.setChecked(true);
		} else {
		    button_switch_5.setChecked(false);
		}
		if (temp.getSaturday() == 1) {
		    button_switch_6.setChecked(true);
		} else {
		    button_switch_6.setChecked(false);
		}
		if (temp.getSunday() == 1) {
		    button_switch_7.setChecked(true);
		} else {
		    button_switch_7.setChecked(false);
		}
	    }
	}
    }

    private void initTextFont() {
	// Each label gets the shared typeface held by the MyApp instance.
	text_title.setTypeface(MyApp.getIntance().face);
	text_1.setTypeface(MyApp.getIntance().face);
	text_2.setTypeface(MyApp.getIntance().face);
	text_3.setTypeface(MyApp.getIntance().face);
	text_4.setTypeface(MyApp.getIntance().face);
	text_5.setTypeface(MyApp.getIntance().face);
	text_6.setTypeface(MyApp.getIntance().face);
	text_7.setTypeface(MyApp.getIntance().face);
    }

    private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
	public void onCheckedChanged(CompoundButton buttonView,
		boolean isChecked) {
	    switch (buttonView.getId()) {
	    case R.id.button_switch_1:
		break;
	    }

	}
    };
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.button_back:
		// The fragment is found again by its tag and removed before the toggles are read; the
		// toggle fields are still held here, so the copy below still reads the user's choices.
		FragmentManager fMgr = getActivity().getSupportFragmentManager();
		AlarmRepeatFragment fragment = (AlarmRepeatFragment) fMgr
			.findFragmentByTag("FRAGMENT_SETTINGS_ALARM_REPEAT");
		FragmentHelper.removeFragment(fMgr, fragment);

		// Example: if only the Monday and Friday toggles are checked, week_1 and week_5 become 1
		// and the other five become 0.
		if (button_switch_1.isChecked()) {
		    week_1 = 1;
		} else {
		    week_1 = 0;
		}
		if (button_switch_2.isChecked()) {
		    week_2 = 1;
		} else {
		    week_2 = 0;
		}
		if (button_switch_3.isChecked()) {
		    week_3 = 1;
		} else {
		    week_3 = 0;
		}
		if (button_switch_4.isChecked()) {
		    week_4 = 1;
		} else {
		    week_4 = 0;
		}
		if (button_switch_5.isChecked()) {
		    week_5 = 1;
		} else {
		    week_5 = 0;
		}
		if (button_switch_6.isChecked()) {
		    week_6 = 1;
		} else {
		    week_6 = 0;
		}
		if (button_switch_7.isChecked()) {
		    week_7 = 1;
		} else {
		    week_7 = 0;
		}
		break;
	    }
	}
    };
    /**
     * Defaults to 1 and is replaced from AlarmFragment.alarmId in initWeek.
     */
    private int alarmId = 1;

    /**
     * Binds the back view, the eight labels and the seven toggles; every toggle shares one change
     * listener, and fonts are set last because initTextFont needs the labels bound.
     */
    private void initUI(View view) {
	TextView button_back = (TextView) view.findViewById(R.id.button_back);
	button_back.setOnClickListener(myOnClickListener);
	text_title = (TextView) view.findViewById(R.id.text_title);
	text_1 = (TextView) view.findViewById(R.id.text_1);
	text_2 = (TextView) view.findViewById(R.id.text_2);
	text_3 = (TextView) view.findViewById(R.id.text_3);
	text_4 = (TextView) view.findViewById(R.id.text_4);
	text_5 = (TextView) view.findViewById(R.id.text_5);
	text_6 = (TextView) view.findViewById(R.id.text_6);
	text_7 = (TextView) view.findViewById(R.id.text_7);
	button_switch_1 = (ToggleButton) view.findViewById(R.id.button_switch_1);
	button_switch_1.setOnCheckedChangeListener(myOnCheckedChangeListener);
	button_switch_2 = (ToggleButton) view.findViewById(R.id.button_switch_2);
	button_switch_2.setOnCheckedChangeListener(myOnCheckedChangeListener);
	button_switch_3 = (ToggleButton) view.findViewById(R.id.button_switch_3);
	button_switch_3.setOnCheckedChangeListener(myOnCheckedChangeListener);
	button_switch_4 = (ToggleButton) view.findViewById(R.id.button_switch_4);
	button_switch_4.setOnCheckedChangeListener(myOnCheckedChangeListener);
	button_switch_5 = (ToggleButton) view.findViewById(R.id.button_switch_5);
	button_switch_5.setOnCheckedChangeListener(myOnCheckedChangeListener);
	button_switch_6 = (ToggleButton) view.findViewById(R.id.button_switch_6);
	button_switch_6.setOnCheckedChangeListener(myOnCheckedChangeListener);
	button_switch_7 = (ToggleButton) view.findViewById(R.id.button_switch_7);
	button_switch_7.setOnCheckedChangeListener(myOnCheckedChangeListener);

	initTextFont();
    }
}
