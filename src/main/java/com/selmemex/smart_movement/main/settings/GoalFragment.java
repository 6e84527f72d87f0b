/*
 * Settings screen for the daily step goal, chosen on a seek bar with positions 0 to 58.
 * onCreateView resolves the profile id, and initUI finds the views and sets the bar range.
 * initGoal then places the bar from the stored goal, and initTextFont applies the fonts. Moving
 * the bar turns the position into a step count shown in text_step and on the ProgressView. Saving
 * parses that text back, writes a Goal row for today when a profile id is known, stores the goal
 * in ProfileHelper and notifies the host, which must be a MainActivity implementing
 * OnGoalUpdateListener.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.Goal;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.view.ProgressView;
import com.yundong.trasense.R;

import java.util.Calendar;

public class GoalFragment extends KeyDownBaseFragment {
	
	private TextView text_me_default, text_goal_step_default, text_step_default, text_save,text_step;
	private SeekBar seek_step;
	private ProgressView goal_progress;
	
	/**
	 * -1 means no profile was found, and actionClickSave then skips the database and only updates
	 * ProfileHelper.
	 */
	private int profileID=-1;
	/**
	 * Highest bar position, used as the maximum by both the SeekBar and the ProgressView; reaching
	 * it maps to 59999 steps instead of 60000.
	 */
	private int maxProgress=58;
	
	private MainActivity  mainActivity;
	private OnGoalUpdateListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_goal_watch,
				container, false);
		// The profile id is resolved before the UI is built, so actionClickSave later knows
		// whether to touch the database.
		profileID = MainActivity.initProfileID(getActivity());
		initUI(view);
		initGoal();
		initTextFont();
		return view;
	}

	/**
	 * The host implements this callback, and actionClickSave calls it after the goal has been
	 * stored.
	 */
	public interface OnGoalUpdateListener {
		public void onGoalUpdate();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mainActivity = (MainActivity) activity;
		
		try {
			mCallback = (OnGoalUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGoalUpdateListener");
		}
		
	}

	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(GoalFragment.this, "FRAGMENT_SETTINGS_GOAL");
	}
    
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				 FragmentHelper.actionBackSettings(GoalFragment.this, "FRAGMENT_SETTINGS_GOAL");
				break;
			case R.id.text_save:
				actionClickSave();
				break;
			}
		}
	};

	/**
	 * The goal is taken from the displayed text, not the bar position, so text_step must hold a
	 * plain integer or parseInt throws NumberFormatException. Burn and sleep are always written as
	 * 0. When a row for today already exists it is updated; otherwise a new one is inserted.
	 */
	protected void actionClickSave() {
		String stepStr=text_step.getText().toString().trim();
		int step=Integer.parseInt(stepStr);

		Calendar today = CalendarHelper.getToday();
		Goal goal = new Goal();
		goal.setDate(today);
		goal.setStep(step);
		goal.setBurn(0);
		goal.setSleep(0);
		
		if (profileID != -1) {
			Goal temp = DatabaseProvider.queryGoal(getActivity(), profileID,
					today);
			if (null == temp) {
				DatabaseProvider.insertGoal(getActivity(), profileID, goal);
			} else {
				DatabaseProvider.updateGoal(getActivity(), profileID, goal);
			}
		}
		// The goal is stored here even when profileID is -1, so the preference always follows the
		// last save.
		ProfileHelper.setGoalStep(step);
		mCallback.onGoalUpdate();
		
		mainActivity.isNeedGoal = true;
	}

	/**
	 * This reverses the mapping in onProgressChanged using integer division: 10000 steps gives
	 * (10000-2000)/1000 = 8, 10500 also gives 8, and 59999 is special-cased to 58.
	 */
	private void initGoal() {
		int step=ProfileHelper.getGoalStep();
		// the top of the bar is saved as 59999 steps
		int progress = step == 59999 ? maxProgress : (step-2000)/1000;
		// A SeekBar calls onProgressChanged when setProgress changes its value, and that call is
		// what fills text_step with the matching step count.
		seek_step.setProgress(progress);
		goal_progress.setProgress(progress);
	}

	private SeekBar.OnSeekBarChangeListener myOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.seek_step:
				// Converts a bar position to steps: 0 gives 2000, 8 gives 10000 and 57 gives
				// 59000, while the last position, 58, is replaced by 59999.
				int	step = progress*1000+2000;
				if (progress == maxProgress) {
					step = 59999;
					goal_progress.setProgress(progress);
					text_step.setText(String.valueOf(step));
				} else {
					goal_progress.setProgress(progress);
					text_step.setText(String.valueOf(step));
				}
				break;
			}
		}
	};

	/**
	 * text_step uses the separate number face, while the labels use the regular face.
	 */
	private void initTextFont() {
		text_me_default.setTypeface(MyApp.getIntance().face);
		text_goal_step_default.setTypeface(MyApp.getIntance().face);
		text_step_default.setTypeface(MyApp.getIntance().face);
		text_save.setTypeface(MyApp.getIntance().face);
		text_step.setTypeface(MyApp.getIntance().face_number);
	}
    
	private void initUI(View view) {
		text_step = (TextView) view.findViewById(R.id.text_step);
		
		text_save = (TextView) view.findViewById(R.id.text_save);
		text_save.setOnClickListener(myOnClickListener);
		// 返回
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		
		seek_step = (SeekBar) view.findViewById(R.id.seek_step);
		seek_step.setOnSeekBarChangeListener(myOnSeekBarChangeListener);
		// The 0 to 58 range must be in place before initGoal sets the starting position.
		seek_step.setMax(maxProgress);
		
		text_me_default = (TextView)view.findViewById(R.id.text_me_default);
		text_goal_step_default = (TextView)view.findViewById(R.id.text_goal_step_default);
		text_step_default = (TextView)view.findViewById(R.id.text_step_default);
		
		goal_progress = (ProgressView) view.findViewById(R.id.goal_progress);
		// The ProgressView shares the bar's maximum, so both move together for the same progress
		// value.
		goal_progress.setMaxProgress(maxProgress);
		goal_progress.setAbove_color(getResources().getColor(R.color.watch_new_me_profile_gender));
		goal_progress.setBottom_color(getResources().getColor(R.color.goal_bg_watch));
	}
}
