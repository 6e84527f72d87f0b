/*
 * Settings screen that lets the user pick one of two double-click modes, which DeviceHelper stores
 * as 0 or 1. onCreateView inflates the layout, and initUI wires the back and save buttons, applies
 * the app typeface and checks the radio button that matches the stored mode. Saving writes the
 * chosen mode and shows a toast. It then notifies the host through updateDouble, sets two flags on
 * MainActivity and returns to the settings screen. The host activity must be a MainActivity that
 * also implements updateDouble.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

public class DoubleClickFragment extends KeyDownBaseFragment {

	private TextView	text_title, text_default, text_light_default, text_goal_default,
						text_tip_light, text_tip_goal, text_save;
	private	RadioButton radio_goal, radio_light;
	
	private updateDouble	updateDouble;
	private MainActivity	mainActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_double_click, container, false);
		initUI(view);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Both casts must succeed. actionClickSave uses this reference to set the host's flags and
		// uses updateDouble for the callback.
		mainActivity = (MainActivity) activity;
		try {
			updateDouble = (updateDouble) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement updateDouble");
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * The host activity implements this callback, and actionClickSave calls it only after the new
	 * mode has been written.
	 */
	public interface updateDouble {
		public void updateDoubleClick();
	}
	
	/**
	 * Mode 0 stands for the goal radio and 1 for the light radio, the same mapping initValue reads
	 * back. If neither radio is checked, no mode is written, but the toast, the callback and the
	 * flags still run.
	 */
	private void actionClickSave() {
		if (radio_goal.isChecked()) {
			DeviceHelper.setDoubleClickMode(0);
		} else if (radio_light.isChecked()) {
			DeviceHelper.setDoubleClickMode(1);
		}
		Toast.makeText(getActivity(), getString(R.string.Dialog_Save_succeeded),	Toast.LENGTH_SHORT).show();
		
		updateDouble.updateDoubleClick();
		
		// These are public fields on the host activity, left set for MainActivity to read; this
		// fragment never clears them.
		mainActivity.isNeedDouble = true;
		mainActivity.isFirst = true;
		
		// Saving returns with the tag FRAGMENT_SETTINGS, while the on-screen back button and the
		// hardware key pass FRAGMENT_SETTINGS_DOUBLE.
		FragmentHelper.actionBackSettings(DoubleClickFragment.this, "FRAGMENT_SETTINGS");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("DoubleClickFragment--onDestroy");
	}

	/**
	 * The hardware back key leaves without saving, the same as the on-screen back button.
	 */
	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(DoubleClickFragment.this, "FRAGMENT_SETTINGS_DOUBLE");
	}
	
	private View.OnClickListener myOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				FragmentHelper.actionBackSettings(DoubleClickFragment.this, "FRAGMENT_SETTINGS_DOUBLE");
				break;
			case R.id.text_save:
				actionClickSave();
				break;
			}
		}
	};
	
	/**
	 * This listener has no cases, so checking a radio button only changes the view; nothing is
	 * stored until save is pressed.
	 */
	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			default:
				break;
			}
		}
	};
	
	/**
	 * Every label and both radio buttons get the shared app typeface from MyApp.
	 */
	private void initTextFont() {
		text_save.setTypeface(MyApp.getIntance().face);
		
		radio_goal.setTypeface(MyApp.getIntance().face);
		radio_light.setTypeface(MyApp.getIntance().face);
		
		text_title.setTypeface(MyApp.getIntance().face);
		text_default.setTypeface(MyApp.getIntance().face);
		
		text_light_default.setTypeface(MyApp.getIntance().face);
		text_goal_default.setTypeface(MyApp.getIntance().face);
		text_tip_light.setTypeface(MyApp.getIntance().face);
		text_tip_goal.setTypeface(MyApp.getIntance().face);
	}
	
	/**
	 * Any stored mode other than 0 checks the light option, so an unexpected value such as 2
	 * appears as light.
	 */
	private void initValue() {
		int type=DeviceHelper.getDoubleClickMode();
		if (type == 0) {
			radio_goal.setChecked(true);
		} else {
			radio_light.setChecked(true);
		}
	}
	
	/**
	 * Every field looked up here must be found before initTextFont and initValue run at the end,
	 * since both use these views.
	 */
	private void initUI(View view) {
		// 返回
		TextView button_back = (TextView)view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		// 保存
		text_save = (TextView) view.findViewById(R.id.text_save);
		text_save.setOnClickListener(myOnClickListener);
		
		text_title = (TextView) view.findViewById(R.id.text_title);
		text_default = (TextView) view.findViewById(R.id.text_default);
		text_light_default = (TextView) view.findViewById(R.id.text_light_default);
		text_goal_default = (TextView) view.findViewById(R.id.text_goal_default);
		text_tip_light = (TextView) view.findViewById(R.id.text_tip_light);
		text_tip_goal = (TextView) view.findViewById(R.id.text_tip_goal);
		
		radio_light = (RadioButton) view.findViewById(R.id.radio_light);
		radio_light.setOnCheckedChangeListener(myOnCheckedChangeListener);
		radio_goal = (RadioButton) view.findViewById(R.id.radio_goal);
		radio_goal.setOnCheckedChangeListener(myOnCheckedChangeListener);
		
		initTextFont();
		initValue();
	}

	public void updateAlarm(int alarmId) {
		
	}

}
