package com.selmemex.smart_movement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.smart_movement.helper.SpHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.service.BLEService;
import com.selmemex.smart_movement.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the host's part: starts the manifest's launcher and follows it as a phone would. */
public class AppStart {

	/** Launches MAIN/LAUNCHER, lets the splash animation end and returns the activity it starts. */
	public static Activity launch() throws Exception {
		// Nothing listens on port 1: an update check there fails at once.
		return launch("http://127.0.0.1:1");
	}

	/** As launch(), with the update-server setting pointed at {@code server} (never the fixed address). */
	public static Activity launch(String server) throws Exception {
		SpHelper.putString(VersionHelper.KEY_UPDATE_SERVER, server);
		Context context = RuntimeEnvironment.getApplication();
		host(BLEService.class);
		host(DownloadService.class);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return follow(splash);
	}

	/** Creates the service, as the host does on the app's bindService, and hands on its binder. */
	public static <T extends Service> T host(Class<T> type) {
		T service = Robolectric.buildService(type).create().get();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, type), new ComponentName(app, type), service.onBind(null));
		return service;
	}

	/** Starts, as the host would, the activity that {@code from} asked for. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts shown on screen, one line each. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws the window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Clicks, as a user would, the view with this id (a shown one first) and lets the app run. */
	public static View click(Activity activity, int id) {
		View view = find(activity.getWindow().getDecorView(), id, true);
		if (view == null)
			view = find(activity.getWindow().getDecorView(), id, false);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** The view with this id, a shown one if {@code shown}. */
	public static View find(View root, int id, boolean shown) {
		if (root.getId() == id && (!shown || root.isShown()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), id, shown);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the main looper until {@code done} holds, for work the app does on its own threads (10 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
