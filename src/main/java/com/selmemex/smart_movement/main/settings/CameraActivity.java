/*
 * Runs a full-screen camera preview that a paired BLE device can trigger remotely, and shows the
 * photos taken here in a gallery strip. The surface holder callback opens the camera chosen by
 * cameraType when the surface appears, configures it through CameraHelper once sizes are known,
 * and releases it when the surface goes away; the toggle button switches between camera ids 0 and
 * 1 by releasing and reopening. A broadcast receiver drives the Bluetooth flow: adapter on starts
 * a scan, a matching found device is connected, service discovery enables notifications, the
 * descriptor write sends write_camera(0), and notification packets can fire takePicture. Each
 * saved photo's Uri goes to the front of uriList, which backs the gallery adapter, and onResume
 * drops entries whose images are gone.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.BluetoothHelper;
import com.selmemex.smart_movement.helper.CameraHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.ParserHelper;
import com.selmemex.smart_movement.service.BLEService;
import com.yundong.trasense.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Covers the deprecated android.hardware.Camera and Gallery APIs used throughout the class.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends Activity {

	private String TAG = "CameraActivity";
	/**
	 * Last preview surface size from surfaceChanged, stored with the larger side in width; the
	 * toggle listener reuses it because reopening a camera there brings no new surfaceChanged
	 * call. Static, so it is shared by all instances.
	 */
	private static int width;
	private static int height;

	public int[] MyImageIds;

	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * The one open camera; set by surfaceCreated or the toggle listener and set back to null after
	 * every release, so later callbacks can skip it.
	 */
	private Camera camera = null;

	// 0:后置摄像头 1:前置摄像头
	private int cameraType = 0;
	/**
	 * Screen density read once in onCreate; the gallery sizes each thumbnail from it.
	 */
	private int densityDPI;
	/**
	 * Time in milliseconds of the latest remote shutter press; handleDataReceive compares it with
	 * last_press_time to reject shots that come too close together.
	 */
	private long press_time = 0;
	private long last_press_time = 0;

	private Gallery gallery;
	private TextView button_back;
	private ToggleButton button_camera_change;

	/**
	 * Both dialogs are created lazily on first show, reused afterwards, and dismissed from
	 * broadcast events.
	 */
	private AlertDialog dialog_open_camera;
	private AlertDialog dialog_connecting;
	

	/**
	 * The back label is routed through onBackPressed so the remote device gets the same close
	 * command as the hardware back key.
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				onBackPressed();
				break;

			default:
				break;
			}

		}
	};
	private SensorManager sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		MyApp.getIntance().setIsCameraRun(true);
		densityDPI = getDensityDpi(this);
		initUI();

		BluetoothHelper.initBluetooth_manual(this);
		initBroadcastReceiver();

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(CameraHelper.mySensorEventListener,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Reads the default display's metrics and returns their densityDpi value.
	 */
	static public int getDensityDpi(Activity context) {

		DisplayMetrics metric = new DisplayMetrics();

		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.densityDpi;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		MyApp.getIntance().setIsCameraRun(false);
		if (MyApp.getIntance().mService != null) {
			MyApp.getIntance().mService.scan(false);
		}
		System.out.println("onDestroy");
		unregisterReceiver(myBLEBroadcastReceiver);

		sm.unregisterListener(CameraHelper.mySensorEventListener);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		for (int i = 0; i < uriList.size(); i++) {
			Uri uri = uriList.get(i);
			String[] proj = { MediaStore.Images.Media.DATA }; // Get Image Data
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					uriList.remove(i);
					i--;
				}
				cursor.close();
			} else {
				File file = new File(uri.getPath());
				if (!file.exists()) {
					uriList.remove(i);
					i--;
				}
			}
		}

		ImageAdapter.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		if (MyApp.getIntance().mService != null) {
			MyApp.getIntance().mService.write_camera(1); // close remote camera
		}
		super.onBackPressed();
	}

	private SurfaceHolder.Callback mySurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open(cameraType);
				if (MyApp.getIntance().mService != null) {
					MyApp.getIntance().mService.write_camera(0);
				}

			} catch (Exception e) {
				DialogHelper.dismissDialog(dialog_open_camera);
				Toast.makeText(CameraActivity.this,
						getString(R.string.Camera_open_fail), Toast.LENGTH_SHORT)
						.show();
				if (MyApp.getIntance().mService != null) {
					MyApp.getIntance().mService.write_camera(1);
				}
				finish();
			}
			System.out.println("\u6444\u50cf\u5934open\u5b8c\u6210");
			// If binding the preview fails, the camera is released and cleared so surfaceChanged
			// will not start it.
			try {
				if (camera != null) {
					camera.setPreviewDisplay(holder);
				}
			} catch (IOException exception) {
				camera.release();
				camera = null;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			// The size is stored landscape-first: a portrait surface of 1080 by 1920 is kept as
			// width 1920, height 1080. The back or front CameraHelper setup is chosen by
			// cameraType, then the display is rebound and preview started; a rebind failure
			// releases the camera and returns before startPreview.
			if (camera != null) {
				System.out.println("height = " + height + "    width = " + width);
				if (width < height) {
					int temp = height;
					height = width;
					width = temp;
				}
				CameraActivity.width = width;
				CameraActivity.height = height;
				if (cameraType == 0) {
					CameraHelper.setBackCamera(CameraActivity.this, camera,
							CameraActivity.width, CameraActivity.height);
				} else {
					CameraHelper.setFrontCamera(CameraActivity.this, camera,
							CameraActivity.width, CameraActivity.height);
				}
				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException exception) {
					camera.release();
					camera = null;
					return;
				}
				camera.startPreview();
				camera.cancelAutoFocus();
			}
		}
	};

	/**
	 * The file name is the current time in milliseconds. The picture is compressed, rotated for
	 * cameraType, then saved; only a non-null Uri is added.
	 */
	private PictureCallback myPictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				String fileName = Calendar.getInstance().getTimeInMillis() + "";

				Bitmap bmp = null;
				bmp = CameraHelper.compressPicture(data);
				bmp = CameraHelper.rotatePicture(bmp, cameraType);
				Uri uri = CameraHelper.savePicture(CameraActivity.this, bmp,
						fileName);
				if (uri != null) {
					// Reverse, append, reverse puts the new Uri first: [b,a] becomes [a,b], then
					// [a,b,c], then [c,b,a], so the gallery shows the newest photo first.
					Collections.reverse(uriList);
					uriList.add(uri);
					Collections.reverse(uriList);
					ImageAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Preview stops after takePicture, so it is restarted here even when saving failed.
			camera.startPreview();
			camera.cancelAutoFocus();
		}
	};

	/**
	 * Does nothing; it is only passed to takePicture.
	 */
	private ShutterCallback myShutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connection success or failure closes the connecting dialog opened by
			// beginScanDevice.
			if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED")) {
				DialogHelper.dismissDialog(dialog_connecting);

			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED_FAIL")) {
				DialogHelper.dismissDialog(dialog_connecting);
				Toast.makeText(getApplicationContext(),
						getString(R.string.Dialog_connect_fail),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_DISCONNECTED")) {

				DialogHelper.dismissDialog(dialog_open_camera);
			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND")) {

				// Each found device goes to connectToBLEDevice, which decides whether to connect.
				BluetoothDevice device = intent.getExtras().getParcelable(
						BluetoothDevice.EXTRA_DEVICE);
				connectToBLEDevice(getApplicationContext(), device,
						MyApp.getIntance().mService);

			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")) {

				// Service discovery shows the opening dialog and turns on notifications; the
				// resulting descriptor write event then asks the device to enter camera mode.
				showOpenCameraModeDialog();
				if (MyApp.getIntance().mService != null) {
					MyApp.getIntance().mService.set_notify_true();
				}

			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR")) {
				MyApp.getIntance().mService.write_camera(0);
			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_DATA")) {

				byte[] value = intent
						.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
				// Notification payloads are parsed by handleDataReceive.
				handleDataReceive(value);
			} else if (action
					.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { // 监听蓝牙模块状态
				Log.i(TAG, "bluetooth state change");
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);

				// Turning the adapter on starts the scan-and-connect flow; turning it off only
				// logs.
				if (state == BluetoothAdapter.STATE_ON) {
					Log.i(TAG, "bluetooth enable");
					beginScanDevice();
				} else if (state == BluetoothAdapter.STATE_OFF) {
					Log.i(TAG, "bluetooth disable");
				}
			}
		}
	};

	public static void connectToBLEDevice(Context context,
			BluetoothDevice device, BLEService mService) {
		// Connects only when the service exists and is neither connected nor connecting, and the
		// trimmed device name starts with DeviceHelper.getDeviceName(). With no bound address the
		// first matching device is taken; otherwise only the device whose address equals the bound
		// one. Scanning is stopped before each connect.
		if (mService != null
				&& (mService.getConnectionState() != BLEService.STATE_CONNECTED
				&& mService.getConnectionState() != BLEService.STATE_CONNECTING)) {
			if (device != null && device.getName() != null) {
				String name = device.getName();
				if (name != null) {
					name = name.trim();
					if (name.startsWith(DeviceHelper.getDeviceName())) {
						String address = DeviceHelper.getBoundDeviceAddress();
						if (address == null) {
							mService.scan(false);
							mService.connect(device.getAddress(),false);
						} else {
							if (address.equals(device.getAddress())) {
								mService.scan(false);
								mService.connect(device.getAddress(),false);
							}
						}
					}
				}
			}
		}
	}

	private void handleDataReceive(byte[] value) {
		// Only 20-byte packets are handled; the first byte selects the action and other values are
		// ignored.
		if (value != null && value.length == 20) {

			int title = ParserHelper.getByteValue(value[0]);
			System.out.println("title value: 0x" + Integer.toHexString(title));
			switch (title) {

			case 0xd0:

				Log.i(TAG, "receive write set screen back");
				// A 0xd0 packet closes the dialog shown while the remote camera mode is being
				// opened.
				DialogHelper.dismissDialog(dialog_open_camera);
				break;

			case 0xd1:

				Log.i(TAG, "receive press key back");
				// A 0xd1 packet with third byte 1 is a press. A shot needs more than 1200 ms since
				// the previous press, and last_press_time is updated on every press, even rejected
				// ones: presses at 0, 1000 and 2300 ms give a shot, a toast, then a shot, since
				// 2300 minus 1000 is 1300.
				if (ParserHelper.getByteValue(value[2]) == 1) {
					if (camera != null) {
						press_time = System.currentTimeMillis();

						if (press_time - last_press_time > 1200) {
							camera.takePicture(myShutterCallback, null, myPictureCallback);
						} else {
							Toast.makeText(getApplicationContext(),getString(R.string.Camera_too_frequently), Toast.LENGTH_SHORT).show();
						}
						last_press_time = press_time;
					}
				}
				break;
			}
		}
	}

	private void beginScanDevice() {
		// Only state 0 starts a scan and shows the connecting dialog. STATE_CONNECTED and every other
		// value only log.
		int connectState = MyApp.getIntance().mService.getConnectionState();
		if (connectState == BLEService.STATE_CONNECTED) {
			Log.i(TAG, "connected to device, begin to sync");
		} else if (connectState == 0) {
			Log.i(TAG, "no connected device, begin to scan");
			MyApp.getIntance().mService.scan(true);
			showConnectingDialog();
		}
	}

	private void showConnectingDialog() {
		// The same dialog object is shown again on later calls rather than built anew.
		if (dialog_connecting == null) {
			dialog_connecting = DialogHelper
					.showProgressDialog(
							this,
							getString(R.string.Dialog_Bluetooth_connecting));
			dialog_connecting.show();
		} else {
			dialog_connecting.show();
		}
	}

	private void showOpenCameraModeDialog() {
		if (dialog_open_camera == null) {
			dialog_open_camera = DialogHelper.showProgressDialog(this,
					getString(R.string.Camera_opening_remote_camera));
			dialog_open_camera.show();
		} else {
			dialog_open_camera.show();
		}
	}

	private void initBroadcastReceiver() {

		final IntentFilter intentFilter = new IntentFilter();
		// These action strings must match the ones compared in myBLEBroadcastReceiver.
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED_FAIL");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_DATA");// ble notify msg
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 监听蓝牙模块状态

		AppHelper.registerReceiver(this, myBLEBroadcastReceiver, intentFilter);

	}

	/**
	 * Keeps the screen on while the surface is shown. The switch button is hidden when fewer than
	 * two cameras exist, since checking it opens camera id 1.
	 */
	private void initUI() {
		surfaceView = (SurfaceView) findViewById(R.id.surface_camera);

		surfaceHolder = surfaceView.getHolder(); // 获得surfaceHolder引用
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(mySurfaceHolderCallback);

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(ImageAdapter);
		gallery.setOnItemClickListener(myGalleryItemListener);
		gallery.setOnItemLongClickListener(myGalleryItemLongListener);

		button_back = (TextView) findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		button_camera_change = (ToggleButton) findViewById(R.id.button_camera_change);
		button_camera_change
				.setOnCheckedChangeListener(myOnCheckedChangeListener);

		if (Camera.getNumberOfCameras() < 2) {
			button_camera_change.setVisibility(View.GONE);
		}

	}

	/**
	 * Backed by uriList; getItem and getItemId both return the position itself.
	 */
	private BaseAdapter ImageAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			Log.i(TAG, "size of photo wall = " + uriList.size());
			return uriList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			System.out.println("id ==== " + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds a new ImageView and decodes the file again. The square side uses
			// integer division first: at 320 dpi it is 320 / 5 * 2 = 128 pixels.
			ImageView imageView = new ImageView(CameraActivity.this);

			getContentResolver();
			Bitmap bmp = BitmapFactory.decodeFile(uriList.get(position)
					.getPath());
			// 根据屏幕的dpi对图片进行调整
			Bitmap mBitmap = Bitmap.createScaledBitmap(bmp, densityDPI / 5 * 2,
					densityDPI / 5 * 2, true);
			imageView.setImageBitmap(mBitmap);

			System.out.println("densityDPI = " + densityDPI);
			imageView.setLayoutParams(new Gallery.LayoutParams(densityDPI / 5
					* 2, densityDPI / 5 * 2));// Set Image Size
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			return imageView;
		}
	};

	private OnCheckedChangeListener myOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checked selects camera id 1 with front setup, unchecked id 0 with back setup. Each
			// branch releases the current camera, reopens it, binds it to surfaceHolder, applies
			// the stored width and height and starts preview; an open failure is handled as in
			// surfaceCreated.
			if (isChecked) {
				cameraType = 1;
				camera.stopPreview();
				camera.release();
				camera = null;
				try {
					camera = Camera.open(cameraType);
				} catch (RuntimeException exception) {
					DialogHelper.dismissDialog(dialog_open_camera);
					Toast.makeText(CameraActivity.this,
							getString(R.string.Camera_open_fail),
							Toast.LENGTH_SHORT).show();
					if (MyApp.getIntance().mService != null) {
						MyApp.getIntance().mService.write_camera(1);
					}
					finish();
				}
				if (camera != null) {
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException exception) {
						exception.printStackTrace();
					}
					CameraHelper.setFrontCamera(CameraActivity.this, camera,
							width, height);
					camera.startPreview();
				}
			} else {
				cameraType = 0;
				camera.stopPreview();
				camera.release();
				camera = null;
				try {
					camera = Camera.open(cameraType);
				} catch (RuntimeException exception) {
					DialogHelper.dismissDialog(dialog_open_camera);
					Toast.makeText(CameraActivity.this,
							getString(R.string.Camera_open_fail),
							Toast.LENGTH_SHORT).show();
					if (MyApp.getIntance().mService != null) {
						MyApp.getIntance().mService.write_camera(1);
					}
					finish();
				}
				if (camera != null) {
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException exception) {
						exception.printStackTrace();
					}
					CameraHelper.setBackCamera(CameraActivity.this, camera,
							width, height);
					camera.startPreview();
				}
			}
		}
	};

	private OnItemClickListener myGalleryItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Opens the photo in an external viewer via ACTION_VIEW; a missing file is ignored.
			File file = new File(uriList.get(position).getPath());
			// 判断文件是否存在，如果存在则打开图片。
			if (file.exists()) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(it);
			}

		}
	};

	private OnItemLongClickListener myGalleryItemLongListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Asks for confirmation before deleting the long-pressed photo.
			final Uri selectedUri = uriList.get(position);
			DialogHelper.showAlertDialog_2(CameraActivity.this,
					getString(R.string.Camera_Delete),
					getString(R.string.Camera_this_item_will_be_deleted),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The photo is fixed when the long press happens, not when the
							// dialog is confirmed.
							Uri uri = selectedUri;
							File file = new File(uri.getPath());
							// 判断文件是否存在，如果存在则删除文件。
							if (file.exists()) {
								// After a successful delete a media scanner broadcast is sent for
								// the path, and the Uri is removed by value from uriList before
								// the gallery refreshes.
								boolean issuccess = file.delete();
								if (issuccess) {
									Intent fileIntent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									fileIntent
											.setData(Uri.fromFile(new File(file
													.getPath())));
									sendBroadcast(fileIntent);
									uriList.remove(uri);
									ImageAdapter.notifyDataSetChanged();

								}
							}

						}
					}, null);
			return false;
		}
	};

	/**
	 * Newest photo first; it starts empty for each activity instance and is filled only by
	 * pictures taken here.
	 */
	private List<Uri> uriList = new ArrayList<Uri>();

}
