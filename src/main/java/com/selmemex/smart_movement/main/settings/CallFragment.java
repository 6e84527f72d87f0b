/*
 * Lets the user pick how many seconds an incoming call rings before the reminder, or turn the
 * reminder off, using a cyclic wheel. The wheel holds an off entry followed by labels for 3 to 15
 * seconds, and it starts at the stored value, where -1 means off. Saving off stores -1 at once.
 * Saving a duration first needs the phone-state permission, so that save may finish in the
 * permission callback, which reads the wheel index kept in currentItem. The text above the wheel
 * previews the choice whenever the wheel stops, but only save stores it.
 */
package com.selmemex.smart_movement.main.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.helper.WheelHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 来电提醒设置界面
 */
public class CallFragment extends KeyDownBaseFragment {
	
	private ImageView image_line_top;//画布上segment line
	private ImageView image_line_bottom;//画布下segment line
	private TextView text_save;
	private TextView text_call;//手环拨打提示
	private WheelView wheel_goal;//目标选择器
	private ArrayWheelAdapter<String> adapter_goal_step;//目标adapter
	private TextView text_call_defalut;//说明文字
	private TextView text_title;
	/**
	 * Static, so every instance shares it; it is rebuilt each time initWheel runs and read again
	 * by the save path to turn the chosen index back into seconds.
	 */
	public static String[] ARRAY_CALL_REMIND;//目标值数值
	private int currentItem;//目标currentItem
	/**
	 * -1 stands for the reminder being off, the same value stored when the off entry is saved.
	 */
	private int call_time = -1;

	private static final int REQUECT_CODE_PHONE = 1; //请求读取手机状态权限

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_settings_call_watch, container, false);

		// initUI must run first because the later steps use the view fields it binds.
		initUI(view);
		initMultApp(1);
		initMultApp(2);
		initWheel();
		return view;
	}

	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_CALL");//消失
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				FragmentHelper.actionBackSettings(CallFragment.this, "FRAGMENT_SETTINGS_CALL");//消失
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
	 * 保存电话响铃时间
	 */
	private void actionClickSave() {
		// Reset to the off value so that choosing index 0 stores -1; currentItem is kept in a
		// field because the permission callback may need it later.
		call_time = -1;
		currentItem = wheel_goal.getCurrentItem();
		if (currentItem == 0) {//关闭电话提醒
			Toast.makeText(getActivity(), getString(R.string.Dialog_Save_succeeded), Toast.LENGTH_SHORT).show();
			RemindHelper.setCallTime(call_time);
			FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_CALL");//消失
		} else {
			//开启或调整电话响铃时间
			if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_PHONE_STATE")
					!= PackageManager.PERMISSION_GRANTED) {
				// The save then continues in onRequestPermissionsResult, and nothing is stored
				// until the user answers.
				requestPermissions(new String[]{"android.permission.READ_PHONE_STATE",},
						REQUECT_CODE_PHONE);
			} else {
				saveSuccessCallState();
			}
		}

	}

	/**
	 * 显示选择的目标
	 * @param view_wheel
	 */
	public static void showWheel(View view_wheel) {
		// Null is ignored; isShown is also false when a parent is hidden, and in that case the
		// view itself is still set to VISIBLE.
		if (view_wheel != null) {
			if (!view_wheel.isShown()) {
				view_wheel.setVisibility(View.VISIBLE);
			}
		}
		
	}

	public void saveSuccessCallState(){
		// Recovers the number from the label by dropping spaces and the seconds unit, so a label
		// of "5 " plus the unit becomes "5" and parses to 5; the save path only calls this for a
		// non-zero index, since the off entry is handled before the permission check.
		call_time = Integer.parseInt(ARRAY_CALL_REMIND[currentItem].replace(" ", "").replace(getString(R.string.Me_Call_Remaind_second), ""));
		RemindHelper.setCallTime(call_time);
		Toast.makeText(getActivity(), getString(R.string.Dialog_Save_succeeded), Toast.LENGTH_SHORT).show();
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_CALL");//消失
	}

	/**
	 * Runs when the permission is refused: the wheel and the preview go back to off, but
	 * RemindHelper is not called, so the stored ring time stays as it was.
	 */
	public void saveFailCallState(){
		//关闭电话提醒
		wheel_goal.setCurrentItem(0);
		text_call.setText(getString(R.string.Me_Call_Remaind_close));
		Toast.makeText(getActivity(), "电话状态权限已被拒绝", Toast.LENGTH_SHORT).show();
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_CALL");//消失
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case REQUECT_CODE_PHONE:
				// An empty result array, as when the request is interrupted, is treated like a
				// refusal.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					saveSuccessCallState();
				}
				else{
					saveFailCallState();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private void initWheel() {
		int call_time = RemindHelper.getCallTime();
		ARRAY_CALL_REMIND = new String[14];
		ARRAY_CALL_REMIND[0] = getString(R.string.Me_Call_Remaind_close);
		// call starts at 2 and is incremented before use, so index 1 reads 3 seconds and index 13
		// reads 15 seconds.
		for ( int i=1,call=2;i<14;i++) {
			++call;
			ARRAY_CALL_REMIND[i] = call + " " + getString(R.string.Me_Call_Remaind_second);
		}
		//加载wheel
		adapter_goal_step = new ArrayWheelAdapter<String>(getActivity(), ARRAY_CALL_REMIND);
		wheel_goal.setViewAdapter(adapter_goal_step);
		wheel_goal.setTypeFace(MyApp.getIntance().face);
		// Integer math: a density of 480 gives 480 * 5 / 6 = 400.
		wheel_goal.setSize(ChartHelper.getDensityDpi(getActivity()) * 5 / 6);
		wheel_goal.setValueTextColor(getResources().getColor(R.color.watch_new_me_profile_gender));
		WheelView.setItemsTextColor(getResources().getColor(R.color.black));//设置滚轮的字体颜色
		wheel_goal.setCenterDrawable(R.drawable.wheel_select_bracelet_bg_small);//设置滚轮选中项背景
		//显示顶部分割线
		initMultApp(3);
		// Builds the label in the same number-space-unit form the array uses, so the stored value
		// can be matched to a wheel entry; the local call_time here hides the field.
		String currentCall = ARRAY_CALL_REMIND[0];
		Log.i("test", "call time = " + call_time);
		if (call_time != -1) {
			currentCall = call_time + " " + getString(R.string.Me_Call_Remaind_second);
			text_call.setText(getString(R.string.Me_Call_Remind_me, currentCall));
		} else {
			text_call.setText(getString(R.string.Me_Call_Remaind_close));
		}
		WheelHelper.setWheelCurrentItem(currentCall, ARRAY_CALL_REMIND, wheel_goal);//目标设置当前item
		//滚动事件监听
		wheel_goal.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The listener can fire after the fragment is detached, and getString then throws,
				// so updates are skipped once it is no longer added.
				if (isAdded()) {
					int currentItem = wheel.getCurrentItem();
					
					if (currentItem == 0) {
						text_call.setText(ARRAY_CALL_REMIND[wheel.getCurrentItem()]);
					} else {
						text_call.setText(getString(R.string.Me_Call_Remind_me, ARRAY_CALL_REMIND[wheel.getCurrentItem()]));
					}
				}
			}
		});

	}

	/**
	 * Runs one of three setup steps by number: 1 sets the tip text, 2 drops the call text
	 * background on two device types, and 3 makes the top divider visible in both branches; any
	 * other number does nothing.
	 */
	private void initMultApp(int i) {
		if (i == 1) {
			if (DeviceHelper.isSmartMovement()) {
				text_call_defalut.setText(getString(R.string.Me_Call_Remaind_tip,
						getString(R.string.app_name_SMMMM),getString(R.string.app_name_SMMMM)));
			} else {
				text_call_defalut.setText(getString(R.string.Me_Call_Remaind_tip,
						getString(org.xclcharts.chart.R.string.app_name),getString(org.xclcharts.chart.R.string.app_name)));
			}
		} else if (i == 2){
			if (DeviceHelper.isSH08() || DeviceHelper.isSH06()) {
				text_call.setBackground(null);
			}
		} else if (i == 3) {
			if (DeviceHelper.isSH08() || DeviceHelper.isSH06()) {
				image_line_top.setVisibility(View.VISIBLE);
			} else {
				image_line_top.setVisibility(View.VISIBLE);
			}
		} 
		
	}

	private void initTextFont() {
		text_call.setTypeface(MyApp.getIntance().face);
		text_call_defalut.setTypeface(MyApp.getIntance().face);
		text_title.setTypeface(MyApp.getIntance().face);
		text_save.setTypeface(MyApp.getIntance().face);
	}

	/**
	 * 初始化输入框和显示框
	 * @param view
	 */
	private void initUI(View view) {
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		image_line_top = (ImageView) view.findViewById(R.id.image_line_top);
		image_line_bottom = (ImageView) view.findViewById(R.id.image_line_bottom);
		text_save = (TextView) view.findViewById(R.id.text_save);
		text_save.setOnClickListener(myOnClickListener);
		text_call = (TextView) view.findViewById(R.id.text_call);
		wheel_goal = (WheelView) view.findViewById(R.id.wheel_wheel);
		wheel_goal.setCyclic(true);
		text_call_defalut = (TextView) view.findViewById(R.id.text_call_default);
		
		text_title = (TextView) view.findViewById(R.id.text_title);
		initTextFont();
	}
}
