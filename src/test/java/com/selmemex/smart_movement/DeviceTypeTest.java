package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.splash.GuideActivity;
import com.selmemex.smart_movement.splash.TypeActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Band type: TypeActivity saves the type and MainActivity starts anew; the guide pages through to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeTest {

	@Test
	public void typeSavedAndMainRestarted() throws Exception {
		Activity main = AppStart.launch();
		AppStart.click(main, R.id.button_back);
		AppStart.click(main, R.id.layout_device); // the row is hidden for every band type
		Activity type = AppStart.follow(main);
		assertEquals(TypeActivity.class, type.getClass());
		// The host lists the task that MainActivity runs in.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		AppStart.click(type, R.id.ll_h03pro);
		AppStart.click(type, R.id.bt_start);
		assertEquals(DeviceHelper.TYPE_DEVICE_H03_PRO, DeviceHelper.getDefaultDevice());
		assertTrue(main.isFinishing());
		AppStart.closeFinished();
		Activity restarted = AppStart.follow(type);
		assertEquals(MainActivity.class, restarted.getClass());
		assertTrue(type.isFinishing());
		// a new band type starts on its scan screen
		AppStart.await(() -> AppStart.texts(restarted).contains("Refreshing"));
	}

	@Test
	public void guidePagesThroughToMain() throws Exception {
		AppStart.prepare("http://127.0.0.1:1");
		Activity guide = AppStart.start(Robolectric.buildActivity(GuideActivity.class));
		ViewPager pages = guide.findViewById(R.id.guidePages);
		for (int page = 1; page < pages.getAdapter().getCount(); page++) {
			pages.setCurrentItem(page, false); // a swipe, without the animation
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(SplashHelper.getNewStartApp());
		assertEquals(MainActivity.class, AppStart.follow(guide).getClass());
	}
}
