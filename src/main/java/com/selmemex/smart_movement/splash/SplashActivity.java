/*
 * Splash screen that plays the splash_anim frames on iv_splash and then hands off to MainActivity.
 * onCreate records the new-start flag and stores the screen density on the MyApp instance before
 * the animation is set up. The Runnable given to MyAnimationDrawable applies the saved language
 * setting, starts MainActivity through initMultApp and finishes this activity.
 */
package com.selmemex.smart_movement.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.LaguageHelper;
import com.selmemex.smart_movement.helper.MyAnimationDrawable;
import com.selmemex.smart_movement.helper.ScreenHelper;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import java.util.Timer;

/**
 * 加载页面
 */
public class SplashActivity extends Activity {

	// =====================================================================================

	private ImageView iv_splash;
	private AnimationDrawable splash_anim;
	private Timer timer;
	private boolean isNewStartup = false;

	// =====================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		isNewStartup = SplashHelper.getNewStartApp();
		// Stored on the shared MyApp instance here, before the callback that starts MainActivity
		// is set up.
		MyApp.getIntance().densityDPI = ScreenHelper.getDensityDpi(this);

		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		MyAnimationDrawable.animateRawManuallyFromXML(R.anim.splash_anim,
				iv_splash, null, new Runnable() {
					@Override
					public void run() {
						// The language comes from LaguageHelper's stored system-language choice
						// and type, and is applied before MainActivity is started.
						LaguageHelper.setLanguage(SplashActivity.this,
								LaguageHelper.isSystemLanguage(),
								LaguageHelper.getLaguageType());
						initMultApp();
						// Finishing after startActivity removes the splash from the back stack, so
						// Back from MainActivity does not return here.
						SplashActivity.this.finish();
					}
				});
	}

	// =====================================================================================

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 初始化页面 */
	private void initMultApp() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
	}

}
