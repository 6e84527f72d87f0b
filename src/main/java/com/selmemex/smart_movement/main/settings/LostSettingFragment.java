package com.selmemex.smart_movement.main.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.HeartHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

/**
 * Lost mode (防丢) settings: whether the band and whether the phone give the alarm when the band
 * gets away from the phone. The switches are stored only by save; lost mode counts as on while
 * either is on. Saving then broadcasts ACTION_SET_LOST_MODE_SUCCESS, on which MainActivity tells
 * the band to stop alarming when the band side is off and stops the phone's vibration when the
 * phone side is off.
 */
public class LostSettingFragment extends KeyDownBaseFragment {
	public static final String ACTION_SET_LOST_MODE_SUCCESS = ".ACTION_SET_LOST_MODE_SUCCESS";

	private TextView text_save, text_title, text_band, text_phone, text_explanation;
	private ToggleButton button_switch_band, button_switch_phone;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				FragmentHelper.actionBackSettings(LostSettingFragment.this, FragmentHelper.FRAGMENT_SETTINGS_LOST_MODE);
				break;
			case R.id.text_save:
				actionClickSave();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_lost_mode, container, false);
		initUI(view);
		initValue();
		return view;
	}

	private void actionClickSave() {
		boolean isBandOn = button_switch_band.isChecked();
		boolean isPhoneOn = button_switch_phone.isChecked();
		HeartHelper.setIsBoundModeOn(isBandOn);
		HeartHelper.setIsPhoneModeOn(isPhoneOn);
		RemindHelper.setLostMode(isBandOn || isPhoneOn);
		getActivity().sendBroadcast(new Intent(ACTION_SET_LOST_MODE_SUCCESS));
		Toast.makeText(getActivity(), getString(R.string.Dialog_Save_succeeded), Toast.LENGTH_SHORT).show();
		FragmentHelper.actionBackSettings(this, FragmentHelper.FRAGMENT_SETTINGS_LOST_MODE);
	}

	private void initValue() {
		button_switch_band.setChecked(HeartHelper.getIsBoundModeOn());
		button_switch_phone.setChecked(HeartHelper.getIsPhoneModeOn());
	}

	private void initTextFont() {
		text_save.setTypeface(MyApp.getIntance().face);
		text_title.setTypeface(MyApp.getIntance().face);
		text_band.setTypeface(MyApp.getIntance().face);
		text_phone.setTypeface(MyApp.getIntance().face);
		text_explanation.setTypeface(MyApp.getIntance().face);
	}

	private void initUI(View view) {
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		text_save = (TextView) view.findViewById(R.id.text_save);
		text_save.setOnClickListener(myOnClickListener);

		text_title = (TextView) view.findViewById(R.id.text_title);
		text_band = (TextView) view.findViewById(R.id.text_band);
		text_phone = (TextView) view.findViewById(R.id.text_phone);
		text_explanation = (TextView) view.findViewById(R.id.text_explanation);
		button_switch_band = (ToggleButton) view.findViewById(R.id.button_switch_band);
		button_switch_phone = (ToggleButton) view.findViewById(R.id.button_switch_phone);
		initTextFont();
	}

	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(this, FragmentHelper.FRAGMENT_SETTINGS_LOST_MODE);
	}
}
