package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Share from Home, Heart and Sleep: WeChat and QQ through their SDK stand-ins, others by ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN") // the Chinese share dialog offers WeChat and QQ
@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps are real: a recycled one cannot be shared
public class ShareTest {

	private static final ComponentName TWITTER = new ComponentName("com.twitter.android",
			"com.twitter.android.composer.ComposerActivity");

	@Test
	public void shareDialogFromHomeHeartAndSleep() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		packages.installPackage(qq);
		packages.addActivityIfNotPresent(TWITTER);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("image/*");
		packages.addIntentFilterForActivity(TWITTER, send);
		Activity main = AppStart.launch();

		for (int tab : new int[] { R.id.radio_home, R.id.radio_heart, R.id.radio_sleep }) {
			AppStart.click(main, tab); // Heart and Sleep tabs are hidden for every band type
			AppStart.tap(AppStart.find(main, R.id.image_share));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());

			dialog.findViewById(R.id.text_wechat_friend).performClick();
			assertEquals(main.getString(R.string.Dialog_No_WeChat), ShadowToast.getTextOfLatestToast());
			dialog.findViewById(R.id.text_qq_zoon).performClick(); // the QQ stand-in reports an error
			assertTrue(dialog.isShowing());

			dialog.findViewById(R.id.text_twitter).performClick();
			Intent shared = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, shared.getAction());
			assertEquals(TWITTER, shared.getComponent());
			Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
			Bitmap bitmap = BitmapFactory.decodeStream(main.getContentResolver().openInputStream(image));
			assertEquals(main.getWindow().getDecorView().getWidth(), bitmap.getWidth());
			assertTrue(!dialog.isShowing());
		}
	}
}
