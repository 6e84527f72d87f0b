package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.main.HeartDailyChartActivity;
import com.selmemex.smart_movement.main.HeartFragment;
import com.selmemex.smart_movement.main.HomeFragment;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.SleepFragment;
import com.selmemex.smart_movement.main.settings.*;
import com.selmemex.smart_movement.splash.GuideActivity;
import com.selmemex.smart_movement.splash.TypeActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** Each screen opens by the user's clicks from the app's start and shows its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * Settings rows and the screen each click shows. Rows this device type hides are clicked all
	 * the same: their listener is the code path that opens the screen.
	 */
	private static final Object[][] ROWS = {
			{ R.id.layout_portrait, PortraitFragment.class }, { R.id.layout_goal, GoalFragment.class },
			{ R.id.layout_profile, ProfileFragment.class },
			{ R.id.layout_call, CallFragment.class }, { R.id.layout_daytime, DayTimeFragment.class },
			{ R.id.layout_alarm, AlarmFragment.class }, { R.id.layout_background, BackgoundScanFragment.class },
			{ R.id.layout_language, LanguageSelectFragment.class }, { R.id.layout_about, AboutFragment.class },
			{ R.id.layout_lost_mode, LostSettingFragment.class },
			{ R.id.layout_touch_vibration, TouchVibrationFragment.class },
			{ R.id.layout_heart, HeartSettingFragment.class }, { R.id.layout_bt_function, BtFunctionFragment.class },
			{ R.id.layout_blood, BloodPressureFragment.class }, { R.id.layout_double, DoubleClickFragment.class },
			{ R.id.layout_sos, SosFragment.class }, { R.id.layout_notification, NotifycationFragment.class },
			{ R.id.layout_vibration_mode, VibrateCreateFragment.class },
			// Last: leaving the bind page races its 200 ms scan timer (a real thread).
			{ R.id.layout_bound, BoundScanFragment0509.class } };

	@Test
	public void eachSettingsRowOpensItsScreen() throws Exception {
		FragmentActivity main = (FragmentActivity) AppStart.launch();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		connectBand(); // heart alarm and lost mode open only with the band connected
		click(main, R.id.text_me);
		click(main, R.id.layout_vibration_level);
		Dialog level = ShadowDialog.getLatestDialog();
		assertTrue(level.isShowing());
		assertTrue(AppStart.texts(level.getWindow().getDecorView()).contains("Weak"));
		level.dismiss();
		for (Object[] row : ROWS) {
			String name = main.getResources().getResourceEntryName((Integer) row[0]);
			click(main, R.id.text_me);
			click(main, (Integer) row[0]);
			assertShown(name, main, (Class<?>) row[1]);
		}
	}

	@Test
	public void theFourTabsOpen() throws Exception {
		FragmentActivity main = (FragmentActivity) AppStart.launch();
		// Heart and Sleep are hidden on this device type; their buttons' listener still opens them.
		click(main, R.id.radio_home);
		assertShown("home", main, HomeFragment.class);
		click(main, R.id.radio_heart);
		assertShown("heart", main, HeartFragment.class);
		click(main, R.id.radio_sleep);
		assertShown("sleep", main, SleepFragment.class);
		click(main, R.id.radio_me); // back on Me, the page open there (the first start's profile)
		assertShown("me", main, ProfileFragment.class);
		click(main, R.id.text_me);
		assertShown("me", main, com.selmemex.smart_movement.main.SettingsFragment.class);
	}

	@Test
	public void theActivitiesOpenFromWhereTheAppStartsThem() throws Exception {
		FragmentActivity main = (FragmentActivity) AppStart.launch();
		// A heart test stored today, as HeartFragment stores it; tapping its bars opens the details.
		HeartProcess process = new HeartProcess();
		process.setDate(System.currentTimeMillis());
		String time = FormatHelper.sdf_yyyy_MM_dd_HH_mm_ss.format(Calendar.getInstance().getTime());
		process.setHeart("70_78_72");
		process.setTime(time + "_" + time + "_" + time);
		DatabaseProvider.insertHeartProcess(main, MainActivity.initProfileID(main), process);
		click(main, R.id.radio_heart);
		AppStart.tap(AppStart.find(main, R.id.mRectView)); // the one on screen: the pager holds three pages alike
		Activity daily = AppStart.follow(main);
		assertEquals(HeartDailyChartActivity.class, daily.getClass());
		assertTrue(AppStart.texts(daily), AppStart.texts(daily).contains("78"));

		// Me -> the remote camera row (shown for H03 Pro only; its listener is the path), with the
		// permissions granted, a camera and the band connected.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		connectBand();
		click(main, R.id.radio_me);
		click(main, R.id.text_me);
		click(main, R.id.layout_camera);
		Activity camera = AppStart.follow(main);
		assertEquals(CameraActivity.class, camera.getClass());
		assertTrue(camera.findViewById(R.id.surface_camera).isShown());

		// Me -> device type row -> TypeActivity -> H03 Pro -> Start: MainActivity for that type,
		// on its bind page (a new device's first Me page).
		click(main, R.id.layout_device);
		Activity type = AppStart.follow(main);
		assertEquals(TypeActivity.class, type.getClass());
		click(type, R.id.ll_h03pro);
		click(type, R.id.bt_start);
		FragmentActivity h03pro = (FragmentActivity) AppStart.follow(type);
		assertShown("H03 Pro", h03pro, BoundScanFragment0509.class);

		// Nothing in the app starts GuideActivity (TypeActivity starts MainActivity only); started
		// as the host would, its last page leads into MainActivity.
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pages = guide.findViewById(R.id.guidePages);
		assertFalse(AppStart.texts(guide).isEmpty());
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		idle();
		assertEquals(MainActivity.class, AppStart.follow(guide).getClass());
	}

	/** The band answers the app's connect: the GATT link comes up. */
	private static void connectBand() {
		String address = "00:11:22:33:44:55";
		MyApp.getIntance().mService.connect(address, false);
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).simulateGattConnectionChange(0,
				BluetoothProfile.STATE_CONNECTED);
		idle();
	}

	/** The one fragment of {@code type} is on screen and shows texts. */
	private static void assertShown(String what, FragmentActivity activity, Class<?> type) {
		Fragment shown = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment) && fragment.isVisible())
				shown = fragment;
		assertNotNull(what + " opens " + type.getSimpleName(), shown);
		assertTrue(what, shown.getView().isShown() && shown.getView().getHeight() > 0);
		assertFalse(what, AppStart.texts(shown.getView()).isEmpty());
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
