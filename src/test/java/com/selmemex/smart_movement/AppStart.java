package com.selmemex.smart_movement;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.location.LocationManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.helper.SpHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.service.BLEService;
import com.selmemex.smart_movement.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Band;

/** Plays the host's part: starts the manifest's launcher and follows it as a phone would. */
public class AppStart {

	/** Launches MAIN/LAUNCHER, lets the splash animation end and returns the activity it starts. */
	public static Activity launch() throws Exception {
		// Nothing listens on port 1: an update check there fails at once.
		return launch("http://127.0.0.1:1");
	}

	/** As launch(), with the update-server setting pointed at {@code server} (never the fixed address). */
	public static Activity launch(String server) throws Exception {
		prepare(server);
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		Activity splash = start(Robolectric.buildActivity(launcher, main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return follow(splash);
	}

	/** The phone's built-in sounds (MediaStore's internal audio), as a phone lists them. */
	public static class PhoneSounds extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "_data", "album", "artist",
					"duration", "_size" });
			for (int i = 1; i <= 8; i++)
				cursor.addRow(new Object[] { i, "Tone " + i, "/system/media/audio/tone" + i + ".ogg", "", "", 1000, 4096 });
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The phone's side of the band jobs: Bluetooth and location on, scan and connect allowed. */
	public static void phoneReady() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Starts as {@link #launch()} does, on a phone that bound {@code band} before (its type and
	 * address stored as the scan screen stores them), and runs until the app has connected and
	 * finished the sync it starts on connection. Returns MainActivity on Home.
	 */
	public static MainActivity launchBound(Band band) throws Exception {
		return launchBound(band, "http://127.0.0.1:1");
	}

	/** As {@link #launchBound(Band)}, with the update-server setting pointed at {@code server}. */
	public static MainActivity launchBound(Band band, String server) throws Exception {
		bound(band);
		return awaitSync(band, launch(server));
	}

	/** Runs until the started app has connected to {@code band} and finished the sync it starts then. */
	public static MainActivity awaitSync(Band band, Activity started) {
		MainActivity main = (MainActivity) started;
		band.runUntil(() -> band.last(0x71) != null && !main.isSyncing());
		return main;
	}

	/** {@link #phoneReady()}, and {@code band} bound earlier: its type and address stored. */
	public static void bound(Band band) {
		bound(band, band.name().equalsIgnoreCase("Wristband") ? 5 : 6);
	}

	/** As {@link #bound(Band)}, with {@code deviceType} (a DeviceHelper.TYPE_DEVICE_*) chosen for it. */
	public static void bound(Band band, int deviceType) {
		phoneReady();
		DeviceHelper.saveDefaultDevice(deviceType);
		DeviceHelper.saveBandAddress(band.address());
		SplashHelper.setNewStartDevice(false);
	}

	/** A finger's tap (down, up) on the middle of {@code view}, delivered to its window; runs 1 s on and draws a frame. */
	public static void tap(View view) {
		tap(view, 0.5f);
	}

	/** As {@link #tap(View)}, at {@code across} (0 left .. 1 right) of the view's width. */
	public static void tap(View view, float across) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * across, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The host draws no frames by itself; scrolls (pagers) settle in draw, so draw one.
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the update-server setting at {@code server} and hosts the services the app binds. */
	public static void prepare(String server) {
		started.clear();
		SpHelper.putString(VersionHelper.KEY_UPDATE_SERVER, server);
		host(BLEService.class);
		host(DownloadService.class);
		Robolectric.buildContentProvider(PhoneSounds.class).create("media");
	}

	/** Creates the service, as the host does on the app's bindService, and hands on its binder. */
	public static <T extends Service> T host(Class<T> type) {
		T service = Robolectric.buildService(type).create().get();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, type), new ComponentName(app, type), service.onBind(null));
		return service;
	}

	/** Creates and starts, as the host does, the service the app started with {@code intent} (an IntentService works on its own thread). */
	public static ServiceController<? extends Service> run(Intent intent) throws Exception {
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** Starts, as the host would, the activity that {@code from} asked for. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		while (next.getComponent() == null) // system screens (e.g. Bluetooth enable) are not the app's
			next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = start(Robolectric.buildActivity(type, next));
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts shown on screen, one line each. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts shown in {@code view}, one line each. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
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
		File file = new File(System.getProperty("basedir", "."), "target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Clicks, as a user would, the view with this id (see {@link #find(Activity, int)}) and lets the app run. */
	public static View click(Activity activity, int id) {
		View view = find(activity, id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** The view with this id: one on screen, else a shown one (e.g. scrolled away), else any. */
	public static View find(Activity activity, int id) {
		View root = activity.getWindow().getDecorView();
		for (int level = 2; level >= 0; level--) {
			View found = find(root, id, level);
			if (found != null)
				return found;
		}
		return null;
	}

	private static View find(View root, int id, int level) {
		if (root.getId() == id && (level < 1 || root.isShown()) && (level < 2 || root.getGlobalVisibleRect(new Rect())))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), id, level);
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

	private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** Creates and shows the activity, as the host does, and keeps it for {@link #closeFinished()}. */
	public static Activity start(ActivityController<? extends Activity> controller) {
		started.add(controller.setup());
		return controller.get();
	}

	/** Closes every started activity, as leaving the app does: their timers stop with them. */
	public static void closeAll() {
		for (ActivityController<? extends Activity> controller : started)
			controller.get().finish();
		closeFinished();
	}

	/** Destroys, as the host does, the started activities that have finished. */
	public static void closeFinished() {
		for (ActivityController<? extends Activity> controller : new ArrayList<>(started))
			if (controller.get().isFinishing() && started.remove(controller))
				controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
