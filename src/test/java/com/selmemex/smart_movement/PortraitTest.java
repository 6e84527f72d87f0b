package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.smart_movement.helper.ProfileHelper;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Portrait and name: a gallery pick, then the crop; saved, and shown on the Me screen. */
@RunWith(RobolectricTestRunner.class)
public class PortraitTest {

	@Test
	public void galleryPickCroppedSavedAndShown() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = AppStart.launch();
		AppStart.click(main, R.id.button_back);
		AppStart.click(main, R.id.layout_portrait);
		AppStart.click(main, R.id.image_portrait_);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.findViewById(R.id.text_gallrey).performClick();

		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/3"), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		((EditText) main.findViewById(R.id.edit_name)).setText("Lee");
		AppStart.click(main, R.id.text_save);
		assertEquals("Lee", ProfileHelper.getProfileName());
		assertTrue(new File(ProfileHelper.getProfileHeadPath()).length() > 0);
		assertEquals("Lee", ((TextView) AppStart.find(main, R.id.text_name)).getText().toString());
		ImageView portrait = (ImageView) AppStart.find(main, R.id.image_portrait);
		Bitmap shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
		assertEquals(ProfileHelper.getProfileHeadPath(), shadowOf(shown).getCreatedFromPath());
	}
}
