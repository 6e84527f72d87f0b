package com.selmemex.smart_movement.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Gallery;

import com.selmemex.smart_movement.AppStart;
import com.selmemex.smart_movement.main.settings.CameraActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import standin.Band;

/** Remote camera on Robolectric's camera: the band's key takes photos on the phone. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void bandKeyTakesPhotoShownInTheStripAndLongPressDeletesIt() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Me me = Me.h03pNordic(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		me.row(R.id.layout_camera);
		CameraActivity camera = (CameraActivity) AppStart.follow(me.main);
		SurfaceView surface = camera.findViewById(R.id.surface_camera);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder()); // the window gives the preview its surface
			callback.surfaceChanged(surface.getHolder(), 0, 1080, 1920);
		}
		assertArrayEquals(new int[] { 0 }, me.sent(0x50, 1)); // remote camera open

		Gallery strip = camera.findViewById(R.id.gallery);
		me.band.press(Band.KEY_SHUTTER);
		me.band.runUntil(() -> strip.getCount() == 1);
		File photo = camera.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()[0];
		assertTrue(photo.length() > 0);

		strip.getOnItemLongClickListener().onItemLongClick(strip, strip.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Me.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, strip.getCount());
		assertFalse(photo.exists());
	}
}
