/*
 * Shows the band's battery level as a percentage and a matching image, and lets the user ask the
 * band for a fresh reading by tapping the image. On each resume, updateBattery reads the stored
 * level from DeviceHelper. A negative value shows as unknown, and for some models the raw value is
 * scaled by initMultApp before display. The tap handler sends one of two battery requests
 * depending on model and watch version, and a later updateBattery call shows the answer. The back
 * button and the key press both return to settings.
 */
package com.selmemex.smart_movement.main.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.service.BLEService;
import com.yundong.trasense.R;

public class BatteryFragment extends KeyDownBaseFragment{
	private TextView text_battery_level,text_battery_level_default,text_level_default;
	private ImageView image_battery_level;
	/**
	 * Level read by updateBattery; after initMultApp it holds the value used for both the text and
	 * the image.
	 */
	private int battrey_level;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_settings_battery, container,false);
		
		initUI(view);
		// Fonts are applied after initUI has found the text views.
		initTextFont();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateBattery();
	}

	/**
	 * Public, so callers other than onResume can refresh the display.
	 */
	public void updateBattery(){
		battrey_level=DeviceHelper.getBatteryLevel();
		// A negative level means no reading: the text shows "-- %" and, because it is also below
		// 5, the empty image is chosen below.
		if(battrey_level<0){
			text_battery_level.setText("-- %");
		}else{
			initMultApp(1);
			text_battery_level.setText(String.valueOf(battrey_level)+" %");
		}
		// Images go in steps of ten, each covering five below to four above its mark. For example,
		// 42 falls in 35..44 and shows the 40 image, 4 shows the 00 image, and 95 or more shows
		// the 100 image.
		if(battrey_level<5){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_00_bracelet));
		}else if(battrey_level>=5&&battrey_level<15){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_10_bracelet));
		}else if(battrey_level>=15&&battrey_level<25){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_20_bracelet));
		}else if(battrey_level>=25&&battrey_level<35){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_30_bracelet));
		}else if(battrey_level>=35&&battrey_level<45){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_40_bracelet));
		}else if(battrey_level>=45&&battrey_level<55){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_50_bracelet));
		}else if(battrey_level>=55&&battrey_level<65){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_60_bracelet));
		}else if(battrey_level>=65&&battrey_level<75){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_70_bracelet));
		}else if(battrey_level>=75&&battrey_level<85){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_80_bracelet));
		}else if(battrey_level>=85&&battrey_level<95){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_90_bracelet));
		}else if(battrey_level>=95){
			image_battery_level.setBackground(getResources().getDrawable(R.drawable.image_settings_battery_level_100_bracelet));
		}
	}
	
	private View.OnClickListener myOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read on every click. "--" means no version is known, and then models not named in
			// the first branch get no request.
			String version=VersionHelper.getVersionWatch();
			switch (v.getId()) {
            case R.id.button_back:
              FragmentHelper.actionBackSettings(BatteryFragment.this,"FRAGMENT_SETTINGS_BATTERY");
              break;
            case R.id.image_battery:
            	// Clicking the battery image only asks the device for its level when the service
            	// exists and reports STATE_CONNECTED. The reply is not shown here; the screen changes on
            	// the next updateBattery call.
            	if(MyApp.getIntance().mService!=null&&MyApp.getIntance().mService.getConnectionState()==BLEService.STATE_CONNECTED){
                	if(DeviceHelper.isSH05orSH09()||DeviceHelper.isSH06()||DeviceHelper.isSH08()||DeviceHelper.isSH09u()){
                		MyApp.getIntance().mService.get_battery_level();
                	}else if(!version.equals("--")){
                		if(CalendarHelper.isDeviceOver20160401(version))
                			MyApp.getIntance().mService.get_battery_level();
                		else MyApp.getIntance().mService.get_battery_level_old();
                	}	
                }
            	break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only step 1 does anything, and only for SH05/SH09 and SH09u models, whose raw level is
	 * multiplied by 20 and clamped to 0..100. For example, raw 3 becomes 60, and raw 6 would give
	 * 120 and is clamped to 100.
	 */
	private void initMultApp(int step){
		if(step==1&&(DeviceHelper.isSH05orSH09()||DeviceHelper.isSH09u())){
			battrey_level=battrey_level*20;
			if(battrey_level<0) battrey_level=0;
			if(battrey_level>100) battrey_level=100;
			// A zero level while the state is STATE_CONNECTED is raised to 5, which shows "5 %" and
			// the 10 image instead of the empty one.
			if(battrey_level==0&&MyApp.getIntance().mService!=null&&MyApp.getIntance().mService.getConnectionState()==BLEService.STATE_CONNECTED)
				battrey_level=5;
		}
	}
	
	private void initTextFont(){
		text_battery_level.setTypeface(MyApp.getIntance().face_number);
		text_battery_level_default.setTypeface(MyApp.getIntance().face);
		text_level_default.setTypeface(MyApp.getIntance().face);
	}
	
	/**
	 * The back control is wired here but not kept as a field.
	 */
	private void initUI(View view){
		image_battery_level=(ImageView)view.findViewById(R.id.image_battery);
		image_battery_level.setOnClickListener(myOnClickListener);
		
		text_battery_level=(TextView)view.findViewById(R.id.text_battery);
		TextView button_back=(TextView)view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		text_battery_level_default=(TextView)view.findViewById(R.id.text_battery_level_default);
		text_level_default=(TextView)view.findViewById(R.id.text_level_default);
		
	}

	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(this,"FRAGMENT_SETTINGS_BATTERY");
	}
}
