/*
 * Builds and runs the settings screen for a paired wearable. onCreateView inflates the layout,
 * wires every row to one shared click listener, and shows or hides rows according to the
 * DeviceHelper device checks. Each time the fragment resumes or becomes visible again, it
 * refreshes the profile, pairing, reminder and battery rows from the helper classes, and it asks
 * the BLE service for a new battery reading on a worker thread. Most rows hide this fragment
 * through the FragmentManager and open a child settings fragment. Camera, heart and lost mode
 * first need a connected service, and the camera row and the SMS toggle go through runtime
 * permission requests that finish in onRequestPermissionsResult. The help label opens a
 * PopupWindow that is built once; for some device types it loads a FAQ page chosen by language.
 */
package com.selmemex.smart_movement.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.KeyBoardHelper;
import com.selmemex.smart_movement.helper.LaguageHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.helper.ScreenHelper;
import com.selmemex.smart_movement.helper.SosHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.basefragment.BaseFragment;
import com.selmemex.smart_movement.main.settings.AboutFragment;
import com.selmemex.smart_movement.main.settings.AlarmFragment;
import com.selmemex.smart_movement.main.settings.BackgoundScanFragment;
import com.selmemex.smart_movement.main.settings.BloodPressureFragment;
import com.selmemex.smart_movement.main.settings.BatteryFragment;
import com.selmemex.smart_movement.main.settings.BoundFragment;
import com.selmemex.smart_movement.main.settings.BoundScanFragment0509;
import com.selmemex.smart_movement.main.settings.BtFunctionFragment;
import com.selmemex.smart_movement.main.settings.CallFragment;
import com.selmemex.smart_movement.main.settings.CameraActivity;
import com.selmemex.smart_movement.main.settings.DayTimeFragment;
import com.selmemex.smart_movement.main.settings.DoubleClickFragment;
import com.selmemex.smart_movement.main.settings.GoalFragment;
import com.selmemex.smart_movement.main.settings.HeartSettingFragment;
import com.selmemex.smart_movement.main.settings.LanguageSelectFragment;
import com.selmemex.smart_movement.main.settings.LostSettingFragment;
import com.selmemex.smart_movement.main.settings.NotifycationFragment;
import com.selmemex.smart_movement.main.settings.PortraitFragment;
import com.selmemex.smart_movement.main.settings.ProfileFragment;
import com.selmemex.smart_movement.main.settings.SosFragment;
import com.selmemex.smart_movement.main.settings.TouchVibrationFragment;
import com.selmemex.smart_movement.main.settings.VibrateCreateFragment;
import com.selmemex.smart_movement.service.BLEService;
import com.selmemex.smart_movement.splash.TypeActivity;
import com.selmemex.smart_movement.view.MyCircleImageView;
import com.yundong.trasense.R;

import java.util.Locale;

/**
 * 设置Fragment
 *
 */
public class SettingsFragment extends BaseFragment {
	/**
	 * Tag used only by the log call in onHiddenChanged.
	 */
	private String TAG = "SettingsFragment";

	/**
	 * Host activity, assigned in onAttach before anything else runs. getBattery reads isSyncing
	 * from it, and the vibration dialog sets isNeedVibrateLevel on it, so both need the fragment
	 * to be attached.
	 */
	private MainActivity activity;
	/**
	 * Fetched lazily by each action method on first use. initMultApp(3) uses it without fetching
	 * it, which works because its only caller, actionClickBound, sets it first.
	 */
	private FragmentManager fMgr;

	/**
	 * Set by initData from whether a bound device address is stored. actionClickBound reads it to
	 * choose between the bound-device screen and the scan screen.
	 */
	private boolean isBounded = false;

	private MyCircleImageView image_portrait;
	/**
	 * Mirrors RemindHelper.getSms(). It is set back to unchecked when the SMS permission is
	 * refused.
	 */
	private ToggleButton tb_sms_state;

	private TextView text_name, text_goal, text_battery, text_bound, text_help,
			text_call_state, text_background_state,
			text_battery_default, text_goal_default,
			text_me_default, text_profile, text_call,
			text_sms, text_alarm, text_camera, text_touch_vibration,
			text_heart, text_lost, text_daytime, text_background, text_language,
			text_device, text_about,text_double,text_sos,text_blood;
	private TextView text_notification,text_vibration_mode,text_bt_function;
	/**
	 * tv_vibrate_level shows the saved vibration level. initUI writes it once, and the vibration
	 * dialog rewrites it when a new level is picked.
	 */
	private TextView text_vibration_level,tv_vibrate_level;
	private ImageView iv_me_bound;
	/**
	 * WebView inside the help popup. It is only assigned when the popup is first built, so initWeb
	 * must not run before that.
	 */
	private WebView web_lock;
	
	/**
	 * Built on the first tap of the help label and reused afterwards. The FAQ URL is still worked
	 * out again on every tap.
	 */
	private PopupWindow mPopupWindow; //help  popwindow
	
	
	/**
	 * Kept as fields, unlike the rows that only get a click listener, because initMultApp and
	 * checkIsvisible change their visibility after the view is created.
	 */
	private RelativeLayout layout_daytime, layout_device, layout_language,
			layout_about, layout_camera, layout_touch_vibration, layout_heart,
			layout_double,layout_sms,layout_sos,layout_blood,layout_notification,layout_vibration_mode,layout_bt_function,layout_vibration_level;
	private RelativeLayout layout_lost_mode;

	/**
	 * Request codes that onRequestPermissionsResult matches. The camera code covers the CAMERA and
	 * WRITE_EXTERNAL_STORAGE pair, and the SMS code covers RECEIVE_SMS with READ_CONTACTS.
	 */
	private static final int REQUECT_CODE_CAMERA = 1;
	private static final int REQUECT_CODE_SMS = 2;
	private static final int REQUECT_CODE_EXTERNAL = 3;

	/**
	 * Order matters here. initUI must run first because changeFonts, initTextFont and initMultApp
	 * all use the view fields it assigns. Profile, goal and battery data are not loaded here;
	 * onResume does that right after.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container,
				false);
		MainActivity.initProfileID(getActivity());
		initUI(view);
		FormatHelper.changeFonts((LinearLayout) view
				.findViewById(R.id.layout_root), getActivity());
		initTextFont();
		initMultApp(1);
		initLocaleBroadcast();
		return view;
	}

	/**
	 * Hiding only closes the soft keyboard. Showing again runs the same refresh as onResume, and
	 * also re-runs the device-dependent row visibility, because the device type or watch version
	 * may have changed while hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "hidden " + hidden);
		if (hidden) {
			KeyBoardHelper.hideKeyboard(getActivity());
		} else if (!hidden) {
			initMultApp(1);
			initData();
			initRemind();
			getBattery();
			checkIsvisible();
		}
	}

	/**
	 * Sends a battery request and returns nothing. Nothing is sent while the activity reports a
	 * sync in progress or when the service is missing or not connected. The reply is not read
	 * here; updateBattery later redraws the row from DeviceHelper.getBatteryLevel().
	 */
	private void getBattery() {
		if (!activity.isSyncing()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The watch version is read before the connection check, because the older
					// devices need it to pick the request format.
					String version = VersionHelper.getVersionWatch();
					if (MyApp.getIntance().mService != null
							&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
						// 心率设置进行中时等待其允许继续
						while (true) {
							// The loop spins without sleeping. It exits at once when no heart-rate
							// setting is running. Otherwise it waits until isHeartSetContinue
							// turns true, then clears it so that each wait uses up exactly one
							// go-ahead.
							if (MyApp.isHeartSetWork) {
								if (MyApp.isHeartSetContinue) {
									MyApp.isHeartSetContinue = false;
									break;
								}
							} else {
								break;
							}
						}
						// These device types always get the current battery command, whatever
						// firmware version is stored.
						if (DeviceHelper.isSH05orSH09()||DeviceHelper.isSH06()||DeviceHelper.isSH08()||DeviceHelper.isSH09u()) {
							MyApp.getIntance().mService.get_battery_level();
						} else {
							// "--" marks an unknown watch version, the same value checkIsvisible
							// tests. In that case no request is sent. Otherwise the version date
							// decides between the current and the old battery command.
							if (!version.equals("--")) {
								if (CalendarHelper
										.isDeviceOver20160401(version)) {
									MyApp.getIntance().mService
											.get_battery_level();
								} else {
									MyApp.getIntance().mService
											.get_battery_level_old();
								}
							}
						}
					}
				}
			}).start();

		}

	}

	/**
	 * The cast wraps any host that is not a MainActivity into a ClassCastException with a clearer
	 * message, so this fragment can only be hosted by MainActivity. The field is set before
	 * super.onAttach runs.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			this.activity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(" activity can't be cast to MainActivity");
		}
		super.onAttach(activity);
	}

	/**
	 * initProfileID runs before the profile reads in initData, in the same order as in
	 * onCreateView. Row visibility is not recomputed here, only in onCreateView and
	 * onHiddenChanged.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.initProfileID(getActivity());
		initData();
		initRemind();
		getBattery();
	}

	// 设置震动强度
	private void actionClickVibrateLevel() {
		// Opens a bottom dialog with weak and middle choices; the strong row is hidden. Picking a
		// choice highlights it, saves it with DeviceHelper.saveVibrateLevel, updates
		// tv_vibrate_level, sends it to the watch through mService.set_vibrate_level, sets the
		// activity's isNeedVibrateLevel flag and closes the dialog.
		final View view = View.inflate(getContext(), R.layout.dialog_view_vibrate_level, null);
		view.setBackground(getResources().getDrawable(R.drawable.bg_vibrate_level));

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		tv_title.setTypeface(MyApp.getIntance().face);
		tv_exit.setTypeface(MyApp.getIntance().face);
		final LinearLayout ll_weak = (LinearLayout) view.findViewById(R.id.ll_weak);
		final LinearLayout ll_middle = (LinearLayout) view.findViewById(R.id.ll_middle);
		final LinearLayout ll_strong = (LinearLayout) view.findViewById(R.id.ll_strong);
		ll_strong.setVisibility(View.GONE);

		// A stored LEVEL_STRONG is shown as weak, which matches the label initUI gives it. For
		// example, a saved strong level opens with ll_weak highlighted. Any other unknown value
		// highlights nothing.
		int level = DeviceHelper.getVibrateLevel();
		if (level == DeviceHelper.LEVEL_STRONG){
			level = DeviceHelper.LEVEL_WEAK;
		}
		switch (level) {
			case DeviceHelper.LEVEL_WEAK:// weak  弱震动
				setVibrateSelect(ll_weak, true);
				setVibrateSelect(ll_middle, false);
				setVibrateSelect(ll_strong, false);
				break;
			case DeviceHelper.LEVEL_MIDDLE:// middle 强震动
				setVibrateSelect(ll_weak, false);
				setVibrateSelect(ll_middle, true);
				setVibrateSelect(ll_strong, false);
				break;
		}
		// The platform title divider is looked up by resource name with getIdentifier. It may not
		// exist in the dialog, hence the null check before making it transparent.
		final Dialog dialog = new Dialog(getContext());
		Context context = dialog.getContext();
		//获取对应系统资源 com.android.internal.R.id.titleDivider 对应的资源ID

		int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
		//根据id找到对应控件
		View divider = dialog.findViewById(divierId);
		//更改颜色，我这里改成了透明色transparent
		if (divider != null) {
			divider.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		dialog.setTitle(null);
		dialog.setContentView(view);

		// Touching outside does not close the dialog, so only the two level rows and the exit
		// label close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_vibrate_level_transe));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		// ll_strong never gets this listener, so only the weak, middle and exit cases can fire.
		View.OnClickListener myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ll_weak://弱震动
						setVibrateSelect(ll_weak, true);
						setVibrateSelect(ll_middle, false);
						setVibrateSelect(ll_strong, false);
						DeviceHelper.saveVibrateLevel(DeviceHelper.LEVEL_WEAK);
						tv_vibrate_level.setText(R.string.Vibrate_dialog_weak);
						MyApp.getIntance().mService.set_vibrate_level(DeviceHelper.LEVEL_WEAK);
						activity.isNeedVibrateLevel = true;
						dialog.cancel();
						break;
					case R.id.ll_middle://强震动
						setVibrateSelect(ll_weak, false);
						setVibrateSelect(ll_middle, true);
						setVibrateSelect(ll_strong, false);
						DeviceHelper.saveVibrateLevel(DeviceHelper.LEVEL_MIDDLE);
						MyApp.getIntance().mService.set_vibrate_level(DeviceHelper.LEVEL_MIDDLE);
						tv_vibrate_level.setText(R.string.Vibrate_dialog_strong);
						activity.isNeedVibrateLevel = true;
						dialog.cancel();
						break;
					case R.id.tv_exit://退出
						dialog.cancel();
						break;
				}
			}
		};
		ll_middle.setOnClickListener(myOnClickListener);
		ll_weak.setOnClickListener(myOnClickListener);
		tv_exit.setOnClickListener(myOnClickListener);
	}
	/**
	 * Walks only the direct children of the row. TextView children get the highlight color when
	 * chosen and black otherwise, plus the app typeface in both cases. ImageView children end up
	 * GONE whatever choose is.
	 */
	private void setVibrateSelect(LinearLayout linearLayout,boolean choose){
		int childCount = linearLayout.getChildCount();
		if (childCount > 0){
			for (int i = 0;i < childCount;i++){
				View view = linearLayout.getChildAt(i);
				if (view instanceof ImageView){
					if (choose){
						view.setVisibility(View.GONE);
					}else{
						view.setVisibility(View.GONE);
					}

				}else if (view instanceof TextView){
					if (choose){
						((TextView) view).setTextColor(getResources().getColor(R.color.watch_new_me_profile_gender));
					}else{
						((TextView) view).setTextColor(getResources().getColor(R.color.black));
					}
					((TextView) view).setTypeface(MyApp.getIntance().face);
				}

			}
		}

	}
	/**
	 * Every row handler that opens a child screen follows the same steps: fetch fMgr if it is
	 * still null, hide the settings fragment through FragmentHelper, then show a new fragment
	 * under its own tag. A new instance is created on every tap.
	 */
	private void actionClickBtFunction(){
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new BtFunctionFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_BUTTON_FUNCTION");
	}
	/**
	 * Opens the vibration pattern screen. The row that calls this is hidden by every branch of
	 * initMultApp(1).
	 */
	private void actionClickVibrationMode(){
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new VibrateCreateFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_VIBRATE_CREATE");
	}
	/**
	 * Opens the notification push screen. That row is visible only on the isNordic03P branch of
	 * initMultApp(1).
	 */
	private void actionclickNotification(){
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new NotifycationFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_NOTIFICATION");
	}
	/**
	 * Opens blood-pressure calibration through the same hide-then-show steps as the other rows.
	 */
	private void actionClickBlood() {
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment blood_fragment = new BloodPressureFragment();
		FragmentHelper.showFragment(fMgr, blood_fragment,
				"FRAGMENT_SETTINGS_BLOOD");
	}
	/**
	 * SOS does not ask for the permission at runtime. If SEND_SMS is denied, a dialog offers to
	 * open the app's detail settings through SosHelper, and the SOS screen opens only when the
	 * permission is already granted.
	 */
	private void actionclickSOS(){

		boolean send_sms = (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED);
		if(send_sms){
			DialogHelper.showAlertDialog_2(getContext(),"注意", "开启本功能需要您手动打开发送短信权限", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SosHelper.getAppDetailSettingIntent(getContext());
				}
			},null);
		}else{

			if (fMgr == null) {
				fMgr = getFragmentManager();
			}
			FragmentHelper.hideSettingFragment(fMgr);
			Fragment fragment_double = new SosFragment();
			FragmentHelper.showFragment(fMgr,fragment_double,
					"FRAGMENT_SETTINGS_SOS");

		}

	}
	/**
	 * Reached only while checkIsvisible keeps layout_double visible, which is when a known watch
	 * version predates the isDeviceOver20160401 cutoff.
	 */
	private void actionClickDouble(){
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment_double = new DoubleClickFragment();
		FragmentHelper.showFragment(fMgr,fragment_double,
				"FRAGMENT_SETTINGS_DOUBLE");
	}
	/**
	 * Saves the toggle's current checked state. It is called when the toggle is switched off, when
	 * it is switched on with RECEIVE_SMS already granted, and after the SMS permission is granted.
	 */
	private void actionClickSms(){
		RemindHelper.setSms(tb_sms_state.isChecked());
	}
	/**
	 * Public entry for refreshing the battery row. It only redraws the text from the stored level
	 * and does not request a new reading.
	 */
	public void updateBattery() {
		initMultApp(2);

	}

	// 头像设置
    private void actionClickPortraint() {
		// Opens the portrait editor. The new image appears on return, because onResume and
		// onHiddenChanged reload it in initData.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment_portrait = new PortraitFragment();
		FragmentHelper.showFragment(fMgr, fragment_portrait,
				"FRAGMENT_SETTINGS_PORTRAIT");
	}

    // 目标设置
	private void actionClickGoal() {
		// Opens the step goal editor. text_goal is refreshed by initData when this screen shows
		// again.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment_goal = new GoalFragment();
		FragmentHelper.showFragment(fMgr, fragment_goal,
				"FRAGMENT_SETTINGS_GOAL");
	}

    // 配对手表
	private void actionClickBound() {
		// The settings fragment is hidden in both branches. With no bound device, initMultApp(3)
		// opens the scan screen using the fMgr set just above.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		if (isBounded) {
			Fragment fragment_bound = new BoundFragment();
			FragmentHelper.showFragment(fMgr, fragment_bound,
					"FRAGMENT_SETTINGS_BOUND");
		} else {
			initMultApp(3);
		}

	}

	/**
	 * Opens battery details. The row's label itself is written by initMultApp(2).
	 */
	private void actionClickBattery() {
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment_battery = new BatteryFragment();
		FragmentHelper.showFragment(fMgr, fragment_battery,
				"FRAGMENT_SETTINGS_BATTERY");
	}

    // 个人信息设置
	private void actionClickProfile() {
		// Opens the personal profile editor; the name row is reloaded by initData on return.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new ProfileFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_PROFILE");
	}

    // 电话提醒
	private void actionClickCall() {
		// Opens call reminder settings. initRemind redraws text_call_state from RemindHelper on
		// return.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new CallFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_CALL");
	}

    // 智能闹钟设置
	private void actionClickAlarm() {
		// Opens smart alarm settings through the shared hide-then-show steps.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new AlarmFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_ALARM");
	}

	/**
	 * Reached only once both CAMERA and WRITE_EXTERNAL_STORAGE are granted, either straight from
	 * the click or from onRequestPermissionsResult.
	 */
	private void actionClickCamera() {
		// The camera screen opens only in STATE_CONNECTED and when the phone reports at least
		// one camera. Each failing condition shows its own toast.
		if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {

			int cameraNumber = Camera.getNumberOfCameras();
			Log.i("camera", "cameraNumber = " + cameraNumber);
			if (cameraNumber < 1) {
				Toast.makeText(getActivity(),
						getString(R.string.Camera_open_fail), Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(getActivity(), CameraActivity.class);
				getActivity().startActivity(intent);
			}

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.Dialog_Please_connect_to_your_band_firstly),
					         Toast.LENGTH_SHORT).show();
		}
	}

    // 触摸控制点亮
	private void actionClickTouchVibration() {
		// Opens touch-vibration settings. Its row is hidden by every branch of initMultApp(1).
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new TouchVibrationFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_TOUCH_VIBRATION");
	}

    // 白天黑夜睡眠
	private void actionClickDayTime() {
		// Opens day and night sleep settings. Its row is hidden by initMultApp(1) on every device
		// type.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new DayTimeFragment();
		FragmentHelper.showFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_DAY_TIME");
	}

    // 后台搜寻手环
	private void actionBackgroundScan() {
		// This and the language, about, heart and lost handlers use FragmentHelper.addFragment
		// instead of showFragment, while still hiding the settings fragment first.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new BackgoundScanFragment();
		FragmentHelper.addFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_BACKGROUND_SCAN");
	}

    // 手环类型选择
	private void actionDevice() {
		// Starts TypeActivity on top of the host without hiding this fragment, so onResume
		// refreshes the screen when the user comes back.
		startActivity(new Intent(getActivity(), TypeActivity.class));

	}

    // 语言设置
	private void actionLanguage() {
		// Opens the language list with addFragment. The language row is always visible.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new LanguageSelectFragment();
		FragmentHelper.addFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_LANGUAGE");
	}

    // 关于
	private void actionClickAbout() {
		// Opens the about screen through addFragment.
		if (fMgr == null) {
			fMgr = getFragmentManager();
		}
		FragmentHelper.hideSettingFragment(fMgr);
		Fragment fragment = new AboutFragment();
		FragmentHelper.addFragment(fMgr, fragment,
				"FRAGMENT_SETTINGS_ABOUT");
	}

    // 心率提醒
	private void actionClickHeart() {
		// Heart settings open only in STATE_CONNECTED, and otherwise a connect-first toast is
		// shown. Lost mode below follows the same rule.
		if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
			if (fMgr == null) {
				fMgr = getFragmentManager();
			}
			FragmentHelper.hideSettingFragment(fMgr);
			Fragment fragment = new HeartSettingFragment();
			FragmentHelper.addFragment(fMgr, fragment,
					"FRAGMENT_SETTINGS_HEART");

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.Dialog_Please_connect_to_your_band_firstly),
					         Toast.LENGTH_SHORT).show();
		}

	}

    // 防丢
	private void actionClickLost() {
		if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED) {
			if (fMgr == null) {
				fMgr = getFragmentManager();
			}
			FragmentHelper.hideSettingFragment(fMgr);
			Fragment fragment = new LostSettingFragment();
			FragmentHelper.addFragment(fMgr, fragment,
					"FRAGMENT_SETTINGS_LOST_MODE");

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.Dialog_Please_connect_to_your_band_firstly),
					         Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Works out a language code, then a FAQ URL, and shows the help popup. When system language is
	 * in use, the default locale's code is used. Otherwise the stored index is mapped, for example
	 * 5 gives "de", and an index outside 0 to 10 keeps the default locale's code. The context
	 * parameter is not read.
	 */
	private void showListDialog(Activity context) {
		// 获取系统当前语言
		String url = "";
		// This starting value is the fallback when a stored index has no mapping below.
		String language = Locale.getDefault().getLanguage();
		if (LaguageHelper.isSystemLanguage()) { // 系统语言
			language = Locale.getDefault().getLanguage(); // 系统语言
		} else {
			int index = LaguageHelper.getLaguageType();
			if (index == 0) { // 中文简体
				language = Locale.CHINESE.getLanguage();
			} else if (index == 1) { // 中文繁体
				language = "zh_Tw";
			} else if (index == 3) { // 瑞典
				language = "sv";
			} else if (index == 4) { // 法国
				language = Locale.FRENCH.getLanguage();
			} else if (index == 5) { // 德国
				language = Locale.GERMAN.getLanguage();
			} else if (index == 6) { // 荷兰
				language = "nl";
			} else if (index == 7) { // 意大利
				language = Locale.ITALIAN.getLanguage();
			} else if (index == 8) { // 西班牙
				language = "es";
			} else if (index == 2) { // 英国
				language = Locale.ENGLISH.getLanguage();
			} else if (index == 9) { // 日本
				language = Locale.JAPANESE.getLanguage();
			} else if (index == 10) { // 俄罗斯
				language = "ru";
			}

		}
		// The code that was worked out picks the page under the update server. Any code not
		// listed, including an unmapped system locale, falls back to the En page. For example, on
		// the first device branch, "de" gives /faq/H01/H01-FAQ_De.htm. When neither device check
		// matches, url stays empty and the popup shows its static scroll view.
		if (DeviceHelper.isH03OrH01()) {
			if (language.equals("zh")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_Cn.htm";
			} else if (language.equals("sv")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_Se.htm";
			} else if (language.equals("fr")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_Fr.htm";
			} else if (language.equals("de")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_De.htm";
			} else if (language.equals("nl")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_Nl.htm";
			} else if (language.equals("it")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_It.htm";
			} else if (language.equals("es")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_Es.htm";
			} else if (language.equals("zh_Tw")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_Tw.htm";
			} else if (language.equals("ja")) {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_Ja.htm";
			} else if (language.equals("ru")){
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_RU.htm";
			}else {
				url = VersionHelper.getUpdateServer() + "/faq/H01/H01-FAQ_En.htm";
			}
		}else if (DeviceHelper.isH03Pro()){
			if (language.equals("zh")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_Cn.htm";
			} else if (language.equals("sv")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_Se.htm";
			} else if (language.equals("fr")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_Fr.htm";
			} else if (language.equals("de")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_De.htm";
			} else if (language.equals("nl")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_Nl.htm";
			} else if (language.equals("it")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_It.htm";
			} else if (language.equals("es")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_Es.htm";
			} else if (language.equals("zh_Tw")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_Tw.htm";
			} else if (language.equals("ja")) {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_Ja.htm";
			} else if (language.equals("ru")){
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_RU.htm";
			}else {
				url = VersionHelper.getUpdateServer() + "/faq/H03 PRO/H03pro-FAQ_En.htm";
			}
		}

			// On first use, the popup is inflated and the choice between WebView and static text
			// is fixed for good. The popup is 300 by 500 dp converted with dip2px, focusable,
			// dismissed by outside touch, and dropped 20 px below text_help.
			if(mPopupWindow == null){

				View popupView = getActivity().getLayoutInflater().inflate(R.layout.view_help, new LinearLayout(getActivity()), false);
				web_lock = (WebView) popupView.findViewById(R.id.web_help);
				ScrollView scroll_help = (ScrollView) popupView.findViewById(R.id.scroll_help);

			if (DeviceHelper.isH03OrH01()){
				web_lock.setVisibility(View.VISIBLE);
				scroll_help.setVisibility(View.GONE);
				initWeb(url);
			}else if(DeviceHelper.isH03Pro()){
				web_lock.setVisibility(View.VISIBLE);
				scroll_help.setVisibility(View.GONE);
				initWeb(url);
			}else{
				web_lock.setVisibility(View.GONE);
				scroll_help.setVisibility(View.VISIBLE);
			}

				mPopupWindow = new PopupWindow(popupView,
						ScreenHelper.dip2px(getActivity(), 300),ScreenHelper.dip2px(getActivity(), 500), true); // 显示弹窗
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				// A fully transparent ColorDrawable is used, so only the inflated layout's own
				// background is visible.
				ColorDrawable dw = new ColorDrawable(0);
				mPopupWindow.setBackgroundDrawable(dw);
				mPopupWindow.setAnimationStyle(R.style.AnimTools);
				mPopupWindow.showAsDropDown(text_help,0,20);

				// Fonts are applied after the popup is shown. This only happens on the first
				// build, because the view is reused later.
				FormatHelper.changeFonts((RelativeLayout)popupView.findViewById(R.id.layout_root), getActivity());

			}else{

				// On reuse, only the URL is reloaded, so a language change since the last tap
				// shows the matching page.
				if(DeviceHelper.isH03OrH01()){
					initWeb(url);
				}else if(DeviceHelper.isH03Pro()){
					initWeb(url);
				}
				mPopupWindow.showAsDropDown(text_help,0,20);
			}

	}
	/**
	 * Configures the help WebView and loads the URL. File access, zoom buttons, JavaScript, DOM
	 * storage and a database are enabled, and "gbk" is the default encoding for pages that declare
	 * none. The database and app cache share the webcache folder under the app's cache directory.
	 */
	private void initWeb(String url){

		web_lock.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = web_lock.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		web_lock.getSettings().setDefaultTextEncodingName("gbk");
		web_lock.loadUrl(url);
		web_lock.getSettings().setSupportZoom(false); //不支持缩放
		web_lock.getSettings().setJavaScriptEnabled(true);
		//告诉WebView启用javaScript执行，默认的情况下WebView不执行JS脚本
		//优先加载可视页面
		WebSettings.RenderPriority priority = WebSettings.RenderPriority.HIGH;
		web_lock.getSettings().setRenderPriority(priority);
		//设置是否开启DOM存储API权限，默认false，未开启，设置为true,
		// WebView能够使用DOM storage API
		web_lock.getSettings().setDomStorageEnabled(true);
		//应用可以有数据库
		web_lock.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getActivity().getCacheDir().getAbsolutePath()+"/webcache";
		//设置数据库缓存路径
		web_lock.getSettings().setDatabasePath(cacheDirPath);
		//设置Application Caches缓存目录
		web_lock.getSettings().setAppCachePath(cacheDirPath);
		//开启Application Cache功能
		web_lock.getSettings().setAppCacheEnabled(true);

		// The literal is an octal zero, so the background color is 0, which is fully transparent.
		web_lock.setBackgroundColor(00000000);
	}

	/**
	 * Refreshes the rows that come from stored data. A name equal, ignoring case, to "NAME" or to
	 * the localized placeholder shows the localized placeholder, so "name" shows
	 * R.string.Protrait_NAME. If decodeFile returns null, for example for a missing file, the
	 * current portrait is kept.
	 */
	private void initData() {
		// 姓名
		String name = ProfileHelper.getProfileName();
		if (name.equalsIgnoreCase("NAME") || name.equalsIgnoreCase(getString(R.string.Protrait_NAME))) {
			text_name.setText(R.string.Protrait_NAME);
		} else {
			text_name.setText(name);
		}
		// 头像
		String head_path = ProfileHelper.getProfileHeadPath();
		Bitmap bt = BitmapFactory.decodeFile(head_path);
		if (bt != null) {
			image_portrait.setImageBitmap(bt);
		}
		// 步数目标
		int steps = ProfileHelper.getGoalStep();
		text_goal.setText(String.valueOf(steps));
		// 电池
		initMultApp(2);
		// 配对手表
		String blueMac = DeviceHelper.getBoundDeviceAddress();
		// A null address marks the device as unbound. Both branches set the Bound_Watch label,
		// which replaces the bracelet label upDateText may have set, so only the lock icon
		// differs.
		if (blueMac == null) {
			isBounded = false;
			text_bound.setText(R.string.Bound_Watch);
			iv_me_bound.setImageResource(R.drawable.image_setting_watch_unlock);
		} else {

			isBounded = true;
			text_bound.setText(R.string.Bound_Watch);

			iv_me_bound.setImageResource(R.drawable.image_setting_watch_lock);
		}
		// 后台搜寻
		boolean isBackgroungScan = RemindHelper.getBackgroundScan();
		if (isBackgroungScan) {
			text_background_state.setText(getString(R.string.Me_Smart_Alarm_On));
		} else {
			text_background_state
					.setText(getString(R.string.Me_Smart_Alarm_Off));
		}
	}

	/**
	 * A stored call time of -1 means the reminder is off. Any other value is shown as seconds, so
	 * 5 becomes "5 " followed by the seconds string.
	 */
	private void initRemind() {
		// 来电提醒
		int call_time = RemindHelper.getCallTime();
		if (call_time == -1) {
			text_call_state
					.setText(getString(R.string.Me_Call_Remaind_close));
		} else {
			text_call_state.setText(call_time + " "
					+ getString(R.string.Me_Call_Remaind_second));
		}

	}
	/**
	 * The double-click row is shown only when the watch version is known and isDeviceOver20160401
	 * returns false. An unknown version "--" or a newer firmware hides it.
	 */
	private void checkIsvisible(){
		String version = VersionHelper.getVersionWatch();
		if(!version.equals("--")){
			if(CalendarHelper.isDeviceOver20160401(version)){
				layout_double.setVisibility(View.GONE);
			}else{
				layout_double.setVisibility(View.VISIBLE);
			}
		}else{
			layout_double.setVisibility(View.GONE);
		}
	}

	/**
	 * One entry point with three jobs chosen by index: 1 applies the per-device row visibility, 2
	 * redraws the battery text, and 3 opens the scan screen. Any other index does nothing.
	 */
	private void initMultApp(int index) {
		if (index == 1) {
			// On every device type, the touch-vibration, heart, day-time and device rows are
			// hidden here, and language is shown. Notification, blood and button-function rows are
			// only changed on the isH03Pro branch, so on other devices they keep whatever
			// visibility they already had.
			layout_touch_vibration.setVisibility(View.GONE);
			if (DeviceHelper.isH03Pro()){
				layout_camera.setVisibility(View.VISIBLE);
				layout_sos.setVisibility(View.GONE);
				layout_vibration_mode.setVisibility(View.GONE);
				layout_blood.setVisibility(View.GONE);
				// Within the isH03Pro branch, isNordic03P turns on the notification and SMS rows.
				// Camera stays visible in both sub-branches.
				if (DeviceHelper.isNordic03P()){
					layout_notification.setVisibility(View.VISIBLE);
					layout_sos.setVisibility(View.GONE);
					layout_bt_function.setVisibility(View.GONE);
					layout_sms.setVisibility(View.VISIBLE);
					layout_vibration_level.setVisibility(View.GONE);
				}else{
					layout_notification.setVisibility(View.GONE);
					layout_sos.setVisibility(View.GONE);
					layout_bt_function.setVisibility(View.GONE);
					layout_sms.setVisibility(View.GONE);
					layout_vibration_level.setVisibility(View.GONE);
				}
			}else{
				layout_camera.setVisibility(View.GONE);
				layout_sos.setVisibility(View.GONE);
				layout_vibration_mode.setVisibility(View.GONE);
				layout_sms.setVisibility(View.GONE);
				layout_vibration_level.setVisibility(View.GONE);
			}
			layout_heart.setVisibility(View.GONE);
			layout_daytime.setVisibility(View.GONE);
			layout_language.setVisibility(View.VISIBLE);
			layout_device.setVisibility(View.GONE);
			checkIsvisible();
		} else if (index == 2) {
			// A negative stored level means no reading and shows "-- %". isNordic03P is tested
			// before isH03Pro, so it takes priority.
			int battrey_level = DeviceHelper.getBatteryLevel();
			Log.i("testdevice", "level = "+battrey_level+",  de = "+DeviceHelper.getDefaultDevice());
			if (battrey_level < 0) {
				text_battery.setText("-- %");
			} else if (DeviceHelper.isNordic03P()){
				// The stored value is treated as fifths: 3 gives 60 %, and 6 gives 120, which is
				// clamped to 100.
				battrey_level = battrey_level*20;
				if(battrey_level < 0){
					battrey_level = 0;
				}
				if(battrey_level > 100){
					battrey_level = 100;
				}
				// A zero reading is shown as 5 % while the service reports STATE_CONNECTED, so
				// the row never reads 0 % in that state. In any other state 0 % is shown.
				if (battrey_level == 0){
					if (MyApp.getIntance().mService !=null&&MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED){
						battrey_level = 5;
					}
				}
				text_battery.setText(String.valueOf(battrey_level) + " %");
			}else if (DeviceHelper.isH03Pro()) {
				// On this branch the stored value is already a percentage and is shown unchanged.
				text_battery.setText(String.valueOf(battrey_level) + " %");
			} else { // H01
				// Other devices report a level code: 1, 2 and 3 map to High, Normal and Low. Any
				// other value that is not negative, such as 0 or 4, shows "--".
				if (battrey_level == 1) {
					text_battery.setText("High");
				} else if (battrey_level == 2) {
					text_battery.setText("Normal");
				} else if (battrey_level == 3) {
					text_battery.setText("Low");
				} else {
					text_battery.setText("--");
				}
			}
		} else if (index == 3) {
			// Uses fMgr as it stands, which is only safe because actionClickBound assigns it
			// before calling this.
			Fragment fragment_bound_scan_0509 = new BoundScanFragment0509();
			FragmentHelper.showFragment(fMgr, fragment_bound_scan_0509,
					"FRAGMENT_SETTINGS_BOUND_SCAN_0509");

		}

	}

	/**
	 * Runs after FormatHelper.changeFonts in onCreateView, so the goal and battery numbers end up
	 * with the number typeface whatever changeFonts set.
	 */
	private void initTextFont() {
		text_goal.setTypeface(MyApp.getIntance().face_number);
		text_battery.setTypeface(MyApp.getIntance().face_number);
	}

	/**
	 * Binds views and listeners only; no stored data is loaded here apart from the vibration level
	 * and the SMS toggle. layout_sms gets no click listener, because its toggle handles changes.
	 */
	private void initUI(View view) {

		image_portrait = (MyCircleImageView) view
				.findViewById(R.id.image_portrait);
		text_name = (TextView) view.findViewById(R.id.text_name);
		text_goal = (TextView) view.findViewById(R.id.text_goal);
		text_battery = (TextView) view.findViewById(R.id.text_battery);
		view.findViewById(R.id.layout_battery).setOnClickListener(myOnClickListener);
		text_bound = (TextView) view.findViewById(R.id.text_bound);
		text_call_state = (TextView) view.findViewById(R.id.text_call_state);
		text_background_state = (TextView) view
				.findViewById(R.id.text_background_state);
		text_help = (TextView)view.findViewById(R.id.text_help);
		text_help.setOnClickListener(myOnClickListener);
		iv_me_bound = (ImageView) view.findViewById(R.id.iv_me_bound);

		text_battery_default = (TextView) view
				.findViewById(R.id.text_battery_default);
		text_goal_default = (TextView) view.findViewById(R.id.text_goal_default);
		text_me_default = (TextView) view.findViewById(R.id.text_me_default);
		text_profile = (TextView) view.findViewById(R.id.text_profile);
		text_call = (TextView) view.findViewById(R.id.text_call);
		text_sms = (TextView) view.findViewById(R.id.text_sms);
		text_alarm = (TextView) view.findViewById(R.id.text_alarm);
		text_camera = (TextView) view.findViewById(R.id.text_camera);
		text_touch_vibration = (TextView) view
				.findViewById(R.id.text_touch_vibration);
		text_heart = (TextView) view.findViewById(R.id.text_heart);
		text_lost = (TextView) view.findViewById(R.id.text_lost);
		text_daytime = (TextView) view.findViewById(R.id.text_daytime);
		text_background = (TextView) view.findViewById(R.id.text_background);
		text_language = (TextView) view.findViewById(R.id.text_language);
		text_device = (TextView) view.findViewById(R.id.text_device);
		text_about = (TextView) view.findViewById(R.id.text_about);
		text_double = (TextView)view.findViewById(R.id.text_double);
		text_sos = (TextView)view.findViewById(R.id.text_sos);
		text_blood = (TextView)view.findViewById(R.id.text_blood);
		text_notification = (TextView)view.findViewById(R.id.text_notification);
		text_vibration_mode = (TextView)view.findViewById(R.id.text_vibration_mode);
		text_bt_function = (TextView)view.findViewById(R.id.text_bt_function);
		text_vibration_level = (TextView)view.findViewById(R.id.text_vibration_level);
		tv_vibrate_level = (TextView)view.findViewById(R.id.tv_vibrate_level);

		//震动设置级别
		int vibrate_level = DeviceHelper.getVibrateLevel();
		// The strong level is labeled weak, the same mapping actionClickVibrateLevel uses. An
		// unknown value leaves the layout's default text.
		switch (vibrate_level) {
			case DeviceHelper.LEVEL_WEAK:
				tv_vibrate_level.setText(R.string.Vibrate_dialog_weak);
				break;
			case DeviceHelper.LEVEL_MIDDLE:
				tv_vibrate_level.setText(R.string.Vibrate_dialog_strong);
				break;
			case DeviceHelper.LEVEL_STRONG:
				tv_vibrate_level.setText(R.string.Vibrate_dialog_weak);
				break;
		}

		View layout_portrait = (RelativeLayout) view
				.findViewById(R.id.layout_portrait);
		layout_portrait.setOnClickListener(myOnClickListener);

		View layout_goal = (LinearLayout) view.findViewById(R.id.layout_goal);
		layout_goal.setOnClickListener(myOnClickListener);

		View layout_bound = (LinearLayout) view.findViewById(R.id.layout_bound);
		layout_bound.setOnClickListener(myOnClickListener);

		View layout_battery = (RelativeLayout) view
				.findViewById(R.id.layout_battery);
		layout_battery.setOnClickListener(myOnClickListener);

		View layout_profile = (RelativeLayout) view
				.findViewById(R.id.layout_profile);
		layout_profile.setOnClickListener(myOnClickListener);

		View layout_call = (RelativeLayout) view.findViewById(R.id.layout_call);
		layout_call.setOnClickListener(myOnClickListener);

		layout_daytime = (RelativeLayout) view.findViewById(R.id.layout_daytime);
		layout_daytime.setOnClickListener(myOnClickListener);

		View layout_alarm = (RelativeLayout) view.findViewById(R.id.layout_alarm);
		layout_alarm.setOnClickListener(myOnClickListener);

		View layout_background = (RelativeLayout) view
				.findViewById(R.id.layout_background);
		layout_background.setOnClickListener(myOnClickListener);

		layout_device = (RelativeLayout) view.findViewById(R.id.layout_device);
		layout_device.setOnClickListener(myOnClickListener);

		layout_language = (RelativeLayout) view
				.findViewById(R.id.layout_language);
		layout_language.setOnClickListener(myOnClickListener);

		layout_about = (RelativeLayout) view.findViewById(R.id.layout_about);
		layout_about.setOnClickListener(myOnClickListener);

		layout_camera = (RelativeLayout) view.findViewById(R.id.layout_camera);
		layout_camera.setOnClickListener(myOnClickListener);

		layout_touch_vibration = (RelativeLayout) view
				.findViewById(R.id.layout_touch_vibration);
		layout_touch_vibration.setOnClickListener(myOnClickListener);

		layout_heart = (RelativeLayout) view.findViewById(R.id.layout_heart);
		layout_heart.setOnClickListener(myOnClickListener);

		layout_lost_mode = (RelativeLayout) view.findViewById(R.id.layout_lost_mode);
		layout_lost_mode.setOnClickListener(myOnClickListener);

		layout_double = (RelativeLayout) view.findViewById(R.id.layout_double);
		// Starts hidden, and only checkIsvisible shows it once a watch version is known.
		layout_double.setVisibility(View.GONE);
		layout_double.setOnClickListener(myOnClickListener);

		layout_sms = (RelativeLayout) view.findViewById(R.id.layout_sms);

		layout_sos = (RelativeLayout) view.findViewById(R.id.layout_sos);
		layout_sos.setOnClickListener(myOnClickListener);

		layout_blood = (RelativeLayout) view.findViewById(R.id.layout_blood);
		layout_blood.setOnClickListener(myOnClickListener);

		layout_notification = (RelativeLayout) view.findViewById(R.id.layout_notification);
		layout_notification.setOnClickListener(myOnClickListener);

		layout_vibration_mode = (RelativeLayout)view.findViewById(R.id.layout_vibration_mode);
		layout_vibration_mode.setOnClickListener(myOnClickListener);

		layout_bt_function = (RelativeLayout)view.findViewById(R.id.layout_bt_function);
		layout_bt_function.setOnClickListener(myOnClickListener);

		layout_vibration_level = (RelativeLayout)view.findViewById(R.id.layout_vibration_level);
		layout_vibration_level.setOnClickListener(myOnClickListener);

		tb_sms_state = (ToggleButton)view.findViewById(R.id.tb_sms_state);
		// The stored state is set before the listener is attached, so restoring it does not
		// trigger a permission request or write the setting back.
		tb_sms_state.setChecked(RemindHelper.getSms());
		tb_sms_state.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

		// Runs last, because it writes to label fields assigned above.
		upDateText();

	}
	/**
	 * Override of the base fragment's text hook. It sets every row label from resources, except
	 * the SOS, vibration setting and button function labels, which use fixed strings. The pairing
	 * label depends on DeviceHelper.isBracelet(), but initData later sets it to Bound_Watch.
	 */
	@Override
	public void upDateText() {
		text_goal_default.setText(R.string.Me_Goal);
		text_battery_default.setText(R.string.Me_Battery);
		if (DeviceHelper.isBracelet()) {// 判断是手环
			text_bound.setText(R.string.Bound_LOCK);
		} else {
			text_bound.setText(R.string.Bound_Watch);
		}
		text_me_default.setText(R.string.Me);
		text_help.setText(R.string.Me_Help);
		text_about.setText(R.string.About_title);
		text_profile.setText(R.string.Profile);
		text_call.setText(R.string.Me_Call_Remind);
		text_sms.setText(R.string.Remind_Sms);
		text_alarm.setText(R.string.Me_Smart_Alarm);
		text_camera.setText(R.string.Camera_Remote);
		text_touch_vibration.setText(R.string.Touch_Vibration);
		text_heart.setText(R.string.Heart_Alarm_Settings);
		text_lost.setText(R.string.Lost_Mode);
		text_daytime.setText(R.string.Me_Day_Time);
		text_background.setText(R.string.Background_Scan);
		text_language.setText(R.string.Language_title);
		text_device.setText(R.string.Device_Select);
		text_about.setText(R.string.About_title);
		text_sos.setText("SOS设置");
		text_blood.setText(R.string.Bp_Calibration);
		text_notification.setText(R.string.Noty_Push);
		text_vibration_mode.setText("震动设置");
		text_bt_function.setText("按键功能");
		text_vibration_level.setText(R.string.Vibrate_dialog_title);
	}

	/**
	 * Shared listener for every clickable row, chosen by view id. Any id without a case does
	 * nothing.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_portrait:
				actionClickPortraint();
				break;
			case R.id.layout_goal:
				actionClickGoal();
				break;
			case R.id.layout_bound:
				actionClickBound();
				break;
			case R.id.layout_battery:
				actionClickBattery();
				break;
			case R.id.layout_profile:
				actionClickProfile();
				break;
			case R.id.layout_call:
				actionClickCall();
				break;
			case R.id.layout_daytime:
				actionClickDayTime();
				break;
			case R.id.layout_alarm:
				actionClickAlarm();
				break;
			case R.id.layout_background:
				actionBackgroundScan();
				break;
			case R.id.layout_device:
				actionDevice();
				break;
			case R.id.layout_language:
				actionLanguage();
				break;
			case R.id.layout_about:
				actionClickAbout();
				break;
			case R.id.layout_lost_mode:
				actionClickLost();
				break;
			case R.id.layout_camera:
				// The camera screen needs both permissions. If either is missing, both are
				// requested together under REQUECT_CODE_CAMERA, and the flow continues in
				// onRequestPermissionsResult.
				int permission_camera = ContextCompat.checkSelfPermission(
						getActivity(), Manifest.permission.CAMERA);
				int permission_external = ContextCompat
						.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permission_camera == PackageManager.PERMISSION_GRANTED && permission_external== PackageManager.PERMISSION_GRANTED) {
					actionClickCamera();
				} else {
					requestPermissions(new String[] {
							Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE },
							REQUECT_CODE_CAMERA);
				}
				break;
			case R.id.layout_touch_vibration:
				actionClickTouchVibration();
				break;
			case R.id.layout_heart:
				actionClickHeart();
				break;
			case R.id.layout_bt_function:
					actionClickBtFunction();
					break;
			case R.id.text_help:
				showListDialog(getActivity());
				break;
			case R.id.layout_vibration_mode:
					actionClickVibrationMode();
					break;
			case R.id.layout_vibration_level:
					actionClickVibrateLevel();
					break;
			case R.id.layout_blood:
					actionClickBlood();
					break;
			case R.id.layout_double:
					actionClickDouble();
					break;
			case R.id.layout_sos:
					actionclickSOS();
					break;
			case R.id.layout_notification:
					actionclickNotification();
					break;

			}
		}
	};

	/**
	 * Switching the toggle on without RECEIVE_SMS asks for RECEIVE_SMS and READ_CONTACTS, and
	 * nothing is saved until the answer arrives. Switching it off, or switching it on with the
	 * permission already granted, saves straight away. It reads the toggle itself, which matches
	 * isChecked.
	 */
	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			System.out.println("onCheckedChanged");
			if (tb_sms_state.isChecked()) {
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.RECEIVE_SMS)!= PackageManager.PERMISSION_GRANTED) {
					// 先判断有没有权限
					requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_CONTACTS},REQUECT_CODE_SMS);
				}else{
					actionClickSms();
				}
			} else {
				actionClickSms();
			}

		}
	}

	/**
	 * For SMS, only the first result, RECEIVE_SMS, is checked. A refusal unchecks the toggle,
	 * which runs the change listener again and saves the setting as off. For the camera, both
	 * results must be granted, and a refusal does nothing. Other request codes go to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == REQUECT_CODE_SMS) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				actionClickSms();
			} else {// refuse
				tb_sms_state.setChecked(false);
			}
		} else if (requestCode == REQUECT_CODE_CAMERA) {
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				actionClickCamera();
			} 
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

}
