/*
 * Settings screen for the heart-rate alarm. It covers the on/off switch, vibration, low and high
 * BPM limits chosen on two wheels, a ring chosen from a pop-up list, and whether the heart reading
 * is shown. onCreateView finds the views, builds the wheel value arrays and only then loads the
 * stored values from HeartHelper, because initValue looks those values up in the arrays. Saving
 * writes every choice back to HeartHelper, sends a settings-changed broadcast, calls the host's
 * OnHeartSettingListener and sets a flag on MainActivity. The alarm switch shows or hides the
 * dependent rows as it changes.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.adapter.RingAdapter;
import com.selmemex.smart_movement.bean.Music;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.HeartHelper;
import com.selmemex.smart_movement.helper.ScreenHelper;
import com.selmemex.smart_movement.helper.WheelHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class HeartSettingFragment extends KeyDownBaseFragment {

	/**
	 * These arrays are static, so all instances share them and every initWheel call rebuilds them.
	 * Their strings are parsed back to int on save.
	 */
	public static String[] ARRAY_LOW = null;
	public static String[] ARRAY_HIGH = null;

	/**
	 * Ring choices: index 0 is the entry with an empty url, followed by five entries taken from
	 * the system list.
	 */
	private ArrayList<Music> list_music;

	private WheelView wheel_low, wheel_high;
	private TextView text_ring;
	private RelativeLayout layout_ring_select, layout_vibration, layout_ring, layout_bpm,
							layout_heart_show;
	private ToggleButton button_switch_alarm, button_switch_vibration, button_switch_ring,
							button_switch_heart_show;
	private ArrayWheelAdapter<String> 	adapter_low, adapter_high;

	private OnHeartSettingListener 		mCallback;
	private MainActivity 				mainActivity;
	private ListView 					listView_ring;
	private RingAdapter 				ringAdapter;
	private ImageView 					image_arrow;

	private PopupWindow mPopupWindow;

	/**
	 * Position in list_music of the chosen ring. It starts at 0, the empty-url entry, and changes
	 * in initValue and when the user taps a row in the pop-up.
	 */
	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_heart, container, false);
		// Fonts are changed across the whole root layout here; the wheels get their typeface
		// separately in initWheel.
		FormatHelper.changeFonts((RelativeLayout) view.findViewById(R.id.layout_root), getActivity());
		initUI(view);
		initWheel();
		initValue();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
		try {
			mCallback = (OnHeartSettingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeartSettingListener");
		}
	}

	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(HeartSettingFragment.this, "FRAGMENT_SETTINGS_HEART");
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				 FragmentHelper.actionBackSettings(HeartSettingFragment.this, "FRAGMENT_SETTINGS_HEART");
				break;
			case R.id.text_save:
				actionClickSave();
				break;
			case R.id.layout_ring_select:
				showRingSelect();
				break;
			}
		}
	};

	/**
	 * Wheel positions are turned back into numbers through the same arrays that fed the wheels;
	 * for example, low wheel item 5 is ARRAY_LOW[5], parsed as 35. The broadcast and the callback
	 * go out only after every value has been written.
	 */
	private void actionClickSave() {
		HeartHelper.setIsHeartAlarmOn(button_switch_alarm.isChecked());
		HeartHelper.setIsHeartAlarmVibrationOn(button_switch_vibration.isChecked());

		HeartHelper.setHeartAlarmValueLow(Integer.parseInt(ARRAY_LOW[wheel_low.getCurrentItem()]));
		HeartHelper.setHeartAlarmValueHigh(Integer.parseInt(ARRAY_HIGH[wheel_high.getCurrentItem()]));
		HeartHelper.setHeartAlarmRingUrl(list_music.get(index).getUrl());

		HeartHelper.setIsHeartShow(button_switch_heart_show.isChecked());

		getActivity().sendBroadcast(new Intent("com.yundong.trasense_movement.ACTION_HEART_SETTING_CHANGED"));
		mCallback.onHeartSettingUpdate();

		mainActivity.isNeedHeart = true;
	}

	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Remembers the tapped row for actionClickSave, shows its title, and closes the pop-up
			// straight away.
			index = position;
			text_ring.setText(list_music.get(position).getTitle());
			if (null != mPopupWindow) {
				mPopupWindow.dismiss();
			}
		}
	};
	
	private PopupWindow.OnDismissListener myOnDismissListener = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			// The arrow goes back to the down image whenever the pop-up closes, whether the user
			// tapped a row or tapped outside it.
			image_arrow.setImageResource(R.drawable.image_heart_allow_down);
		}
	};
	
	/**
	 * The pop-up and its list are built on first use and reused afterwards, so later calls only
	 * show it again below the ring row. In both cases the arrow points up until
	 * myOnDismissListener turns it back.
	 */
	private void showRingSelect() {
		if (null==mPopupWindow) {
			View popupView = getActivity().getLayoutInflater().inflate(R.layout.view_heart_ring, new LinearLayout(getActivity()), false);
			
			// The size is fixed at 120 x 500 dp, converted to pixels. The pop-up is focusable, and
			// with outside touch enabled a tap outside it dismisses it.
			mPopupWindow = new PopupWindow(popupView, ScreenHelper.dip2px(getActivity(), 120), ScreenHelper.dip2px(getActivity(), 500), true);  
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));  
			mPopupWindow.setAnimationStyle(R.style.AnimTools);
			mPopupWindow.showAsDropDown(layout_ring_select, 0, 0);
			
			listView_ring = (ListView) popupView.findViewById(R.id.listView_ring);
			ringAdapter = new RingAdapter(list_music, getActivity());
			listView_ring.setAdapter(ringAdapter);
			listView_ring.setOnItemClickListener(myOnItemClickListener);
			mPopupWindow.setOnDismissListener(myOnDismissListener);
		} else {
			mPopupWindow.showAsDropDown(layout_ring_select, 0, 0);
		}
		image_arrow.setImageResource(R.drawable.image_heart_allow_up);
	}

	/**
	 * The ring row is hidden in both branches; only the vibration and BPM rows follow the alarm
	 * state.
	 */
	private void showSettingLayout(boolean isShow) {
		if (isShow) {
			layout_vibration.setVisibility(View.VISIBLE);
			layout_ring.setVisibility(View.GONE);
			layout_bpm.setVisibility(View.VISIBLE);
		} else {
			layout_vibration.setVisibility(View.GONE);
			layout_ring.setVisibility(View.GONE);
			layout_bpm.setVisibility(View.GONE);
		}
	}

	/**
	 * ARRAY_LOW holds the 21 values 30 to 50 and ARRAY_HIGH the 131 values 120 to 250, one per
	 * BPM, formatted with FormatHelper patterns. This must run before initValue, which searches
	 * these arrays.
	 */
	private void initWheel() {
		int i = 0;
		ARRAY_LOW = new String[21];
		for (i = 0; i < ARRAY_LOW.length; i++) {
			ARRAY_LOW[i] = FormatHelper.df_00.format(i + 30);
		}

		ARRAY_HIGH = new String[131];
		for (i = 0; i < ARRAY_HIGH.length; i++) {
			ARRAY_HIGH[i] = FormatHelper.df_0.format(i + 120);
		}

		// getString needs the fragment to be attached, so when it is not, the unit labels are left
		// unset.
		if (isAdded()) {
			wheel_low.setUint(" " + getString(R.string.Heart_Alarm_BPM));
			wheel_high.setUint("  " + getString(R.string.Heart_Alarm_BPM));
		}

		adapter_low = new ArrayWheelAdapter<String>(getActivity(),
				ARRAY_LOW);
		wheel_low.setViewAdapter(adapter_low);
		wheel_low.setTypeFace(MyApp.getIntance().face);
		// The wheel text size is five sixths of the value ChartHelper.getDensityDpi returns, so it
		// scales with the screen.
		wheel_low.setSize(ChartHelper.getDensityDpi(getActivity()) * 5 / 6);
		wheel_low.setValueTextColor(getResources().getColor(R.color.color_click));

		adapter_high = new ArrayWheelAdapter<String>(getActivity(),
				ARRAY_HIGH);
		wheel_high.setViewAdapter(adapter_high);
		wheel_high.setTypeFace(MyApp.getIntance().face);
		wheel_high.setSize(ChartHelper.getDensityDpi(getActivity()) * 5 / 6);
		wheel_high.setValueTextColor(getResources().getColor(R.color.color_click));
	}

	private void initValue() {
		// The rows are shown from the stored value first. setChecked on the alarm switch then
		// fires myOnCheckedChangeListener only if the state changes, and that repeats the same
		// call.
		showSettingLayout(HeartHelper.getIsHeartAlarmOn());

		button_switch_alarm.setChecked(HeartHelper.getIsHeartAlarmOn());
		button_switch_vibration.setChecked(HeartHelper.getIsHeartAlarmVibrationOn());
		button_switch_heart_show.setChecked(HeartHelper.getIsHeartShow());

		int low = HeartHelper.getHeartAlarmValueLow();
		int high = HeartHelper.getHeartAlarmValueHigh();
		// WheelHelper matches each stored limit, as a string, against the wheel arrays to choose
		// the current item.
		WheelHelper.setWheelCurrentItem(String.valueOf(low), ARRAY_LOW,wheel_low);
		WheelHelper.setWheelCurrentItem(String.valueOf(high),ARRAY_HIGH, wheel_high);

		list_music = new ArrayList<Music>();
		Music musicNull = new Music();
		musicNull.setTitle("\u65e0");
		musicNull.setUrl("");
		list_music.add(musicNull);
		ArrayList<Music> list_music_all = HeartHelper.getSystemMusics(getActivity());
		// Takes system entries 2 to 6, so getSystemMusics must return at least seven items or get
		// throws IndexOutOfBoundsException.
		for (int i = 2; i < 7; i++) {
			list_music.add(list_music_all.get(i));
		}
		String url_save = HeartHelper.getHeartAlarmRingUrl();
		// Titles are replaced with fixed labels, with a position number added after the first
		// entry, 1 to 5. The stored url selects index by a case-insensitive match: if nothing
		// matches, index keeps its previous value, and if several entries match, the last one
		// wins.
		for (int i = 0; i < list_music.size(); i++) {
			if (i == 0) {
				list_music.get(i).setTitle("\u65e0");
			} else {
				list_music.get(i).setTitle("\u97f3\u4e50" + i);
			}
			if (null != url_save) {
				String url = list_music.get(i).getUrl();
				if (url.equalsIgnoreCase(url_save)) {
					index = i;
				}
			}
			// This runs on every pass, so after the loop the label shows the title at the final
			// index.
			text_ring.setText(list_music.get(index).getTitle());
		}

	}

	private void initUI(View view) {

		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		TextView text_save = (TextView) view.findViewById(R.id.text_save);
		text_save.setOnClickListener(myOnClickListener);
		
		layout_ring_select = (RelativeLayout) view.findViewById(R.id.layout_ring_select);
		layout_ring_select.setOnClickListener(myOnClickListener);
		
		layout_vibration = (RelativeLayout) view.findViewById(R.id.layout_vibration);
		layout_ring = (RelativeLayout) view.findViewById(R.id.layout_ring);
		layout_bpm = (RelativeLayout) view.findViewById(R.id.layout_bpm);
		
		button_switch_alarm = (ToggleButton) view.findViewById(R.id.button_switch_alarm);
		button_switch_alarm.setOnCheckedChangeListener(myOnCheckedChangeListener);
		button_switch_vibration = (ToggleButton) view.findViewById(R.id.button_switch_vibration);
		button_switch_vibration.setOnCheckedChangeListener(myOnCheckedChangeListener);
		button_switch_heart_show = (ToggleButton) view.findViewById(R.id.button_switch_heart_show);
		button_switch_heart_show.setOnCheckedChangeListener(myOnCheckedChangeListener);

		// In the layout, the low wheel is bound to the wheel_hour view and the high wheel to
		// wheel_minute.
		wheel_low = (WheelView) view.findViewById(R.id.wheel_hour);
		wheel_high = (WheelView) view.findViewById(R.id.wheel_minute);

		text_ring = (TextView) view.findViewById(R.id.text_ring);

		image_arrow = (ImageView) view.findViewById(R.id.image_arrow);
	}

	/**
	 * Only the alarm switch has a case, and it toggles the dependent rows as it changes. Vibration
	 * and heart-show changes are read only on save.
	 */
	private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.button_switch_alarm:
				showSettingLayout(isChecked);
				break;
			}
		}
	};

	/**
	 * The host implements this callback, and actionClickSave calls it after the broadcast.
	 */
	public interface OnHeartSettingListener {
		public void onHeartSettingUpdate();
	}

}
