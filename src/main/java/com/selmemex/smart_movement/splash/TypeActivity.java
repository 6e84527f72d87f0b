/*
 * Device-type picker: tapping one of two panels chooses a type, and the start button saves it and
 * opens MainActivity. onCreate must call initUI before initDevice, because initDevice restyles the
 * panels and button looked up there; the initial choice comes from
 * DeviceHelper.getDefaultDeviceFirstStart. If MainActivity is already running, the start button
 * broadcasts ACTION_FINISH_MAIN instead, and the receiver opens MainActivity when
 * ACTION_FINISH_MAIN_OK arrives. That receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.selmemex.smart_movement.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

/**
 * 设备类型选择页面
 */
public class TypeActivity extends Activity {

	/**
	 * Broadcast when a running MainActivity is found at start; this activity listens only for the
	 * _OK action below as the reply.
	 */
	public static final String ACTION_FINISH_MAIN = "com.yundong.trasense_movement.ACTION_FINISH_MAIN";
	public static final String ACTION_FINISH_MAIN_OK = "com.yundong.trasense_movement.ACTION_FINISH_MAIN_OK";
	
	// =====================================================================================

	private int type = -1;
	private RelativeLayout ll_h01 ;
	private RelativeLayout ll_h03pro ;
	private Button  bt_start;
	
	// =====================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type);
		
		initUI();
		FormatHelper.changeFonts((RelativeLayout) findViewById(R.id.layout_root), this);
		type = DeviceHelper.getDefaultDeviceFirstStart();
		initDevice();
		initBroadcastReceiver();
	}

	// =====================================================================================

	@Override
	protected void onDestroy() {
		// Paired with the registration made in initBroadcastReceiver during onCreate, so onReceive
		// no longer runs for this activity once it is destroyed.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private void initMultApp(int step) {
	
	}


	private void initUI() {
		ll_h01 = (RelativeLayout)findViewById(R.id.ll_h01);
		ll_h03pro = (RelativeLayout)findViewById(R.id.ll_h03pro);
		bt_start = (Button)findViewById(R.id.bt_start);
		
		ll_h01.setOnClickListener(myOnClickListener);
		ll_h03pro.setOnClickListener(myOnClickListener);
		bt_start.setOnClickListener(myOnClickListener);
		
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_h01:
				// The ll_h01 panel selects TYPE_DEVICE_H03; the choice stays only in type until
				// the start button saves it.
				type = DeviceHelper.TYPE_DEVICE_H03;
				initDevice();
				break;
			case R.id.ll_h03pro:
				type = DeviceHelper.TYPE_DEVICE_H03_PRO;
				initDevice();
				break;
			case R.id.bt_start:
				clickDeviceWatch();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Saves the type before either path, so MainActivity reads the new default whether it starts
	 * now or after the broadcast reply.
	 */
	private void clickDeviceWatch() {
		DeviceHelper.saveDefaultDevice(type);
		if (AppHelper.isMainActivityRunning(TypeActivity.this, MainActivity.class.getName())) {
			sendBroadcast(new Intent(ACTION_FINISH_MAIN));
		} else {
			startMainActivity();
		}
	}

	private void startMainActivity() {
		Intent intent = new Intent(TypeActivity.this, MainActivity.class);
		this.startActivity(intent);
		// Clears the new-start flag only on this direct path; the broadcast path goes through
		// startMainOrGuideActivity, which does not clear it.
		SplashHelper.setNewStartApp(false);
		TypeActivity.this.finish();
	}
	
	private void clickDevice() {
		initDevice();
		boolean isNewStartup = SplashHelper.getNewStartApp();
		if (isNewStartup) {
			startMainOrGuideActivity();
		} else {
			if (AppHelper.isMainActivityRunning(TypeActivity.this, MainActivity.class.getName())) {
				sendBroadcast(new Intent(ACTION_FINISH_MAIN));
			} else {
				startMainOrGuideActivity();
			}
		}
	}
	
	private void startMainOrGuideActivity() {
		SplashHelper.getNewStartDevice();
		Intent intent = null;
		intent = new Intent(TypeActivity.this, MainActivity.class);
		this.startActivity(intent);
		TypeActivity.this.finish();
	}
	/** BroadcastReceiver广播接收事件 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the reply action is acted on; it then opens MainActivity and finishes this
			// screen.
			if (action.equals(ACTION_FINISH_MAIN_OK)) {
				DeviceHelper.getDefaultDevice();
				startMainOrGuideActivity();
			}
		}
	};

	/** 初始化广播接收 */
	private void initBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_FINISH_MAIN_OK);
		AppHelper.registerReceiver(this, myReceiver, myIntentFilter);
	}
	
	private void initDevice() {
		// TYPE_DEVICE_NULL hides and disables start so nothing can be saved until a panel is
		// tapped; the panel backgrounds keep their layout defaults.
		if (type == DeviceHelper.TYPE_DEVICE_NULL) {
			bt_start.setVisibility(View.INVISIBLE);
			bt_start.setClickable(false);
		} else if (type == DeviceHelper.TYPE_DEVICE_H03) {
			// The two panels are styled as a pair, one select and one unselect drawable, so
			// exactly one appears chosen.
			ll_h01.setBackgroundResource(R.drawable.image_splash_left_select);
			ll_h03pro.setBackgroundResource(R.drawable.image_splash_right_unselect);
			bt_start.setVisibility(View.VISIBLE);
			bt_start.setClickable(true);
		} else if (type == DeviceHelper.TYPE_DEVICE_H03_PRO) {
			ll_h01.setBackgroundResource(R.drawable.image_splash_left_unselect);
			ll_h03pro.setBackgroundResource(R.drawable.image_splash_right_select);
			bt_start.setVisibility(View.VISIBLE);
			bt_start.setClickable(true);
		}
	}

}
