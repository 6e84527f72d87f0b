package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.settings.CameraActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.Band;

/** The band's key: find phone (vibrate + alert sound); with the remote camera open, a photo. */
@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {

	@Test
	public void theKeyFindsThePhoneOrTakesAPhotoWhileTheCameraRuns() throws Exception {
		Band band = new Band();
		MainActivity main = AppStart.launchBound(band);
		String alert = "android.resource://" + main.getPackageName() + "/" + R.raw.alert_media;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alert), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		band.press();
		shadowOf(Looper.getMainLooper()).idle();
		long[] pattern = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
		assertEquals(31, pattern.length); // 15 one-second pulses
		assertArrayEquals(new long[] { 0, 1000, 1000 }, java.util.Arrays.copyOf(pattern, 3));
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(alert), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone's back camera
		main.findViewById(R.id.radio_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.layout_camera).performClick();
		Activity camera = AppStart.follow(main);
		assertEquals(CameraActivity.class, camera.getClass());
		SurfaceView surface = camera.findViewById(R.id.surface_camera);
		SurfaceHolder holder = surface.getHolder(); // the window system makes the preview surface
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 1080, 1920);
		}
		band.runUntil(() -> band.last(0x50) != null);

		band.press();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size()); // no alert this time
		File[] photos = camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertTrue(photos != null && photos.length == 1);
	}
}
