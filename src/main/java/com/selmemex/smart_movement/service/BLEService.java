/*
 * Runs one Bluetooth LE GATT connection to a wearable as a bound Android service and relays
 * between that link and the rest of the app through broadcasts. A client binds through
 * LocalBinder, scans (each result is broadcast as ACTION_DEVICE_FOUND), calls connect(address),
 * and waits for ACTION_GATT_CONNECTED and then ACTION_GATT_SERVICES_DISCOVERED. Notifications only
 * start arriving after set_notify_true has written the configuration descriptor. Outgoing commands
 * are byte frames built by helper classes and written to one write characteristic, and
 * firmware-image calls use a separate service. Incoming notifications are sorted by their first
 * byte into per-action broadcasts. Every write and read goes through the shared mBluetoothGatt
 * field, and when that field is null the call only logs.
 */
package com.selmemex.smart_movement.service;

import static com.selmemex.smart_movement.global.Global.UUID_ATT_CHAR_BATTERY_LEVEL;
import static com.selmemex.smart_movement.global.Global.UUID_ATT_SVC_BATTERY_SERVICE;
import static com.selmemex.smart_movement.global.Global.UUID_CHARACTERISTIC_NOTI;
import static com.selmemex.smart_movement.global.Global.UUID_CHARACTERISTIC_WRITE_AND_READ;
import static com.selmemex.smart_movement.global.Global.UUID_DESCRIPTOR_CONFIGURATION;
import static com.selmemex.smart_movement.global.Global.UUID_SERVICE;
import static com.selmemex.smart_movement.global.Global.UUID_SERVICE_IMG;
import static com.selmemex.smart_movement.global.Global.UUID_SPOTA_GPIO_MAP;
import static com.selmemex.smart_movement.global.Global.UUID_SPOTA_MEM_DEV;
import static com.selmemex.smart_movement.global.Global.UUID_SPOTA_MEM_INFO;
import static com.selmemex.smart_movement.global.Global.UUID_SPOTA_PATCH_DATA;
import static com.selmemex.smart_movement.global.Global.UUID_SPOTA_PATCH_LEN;
import static com.selmemex.smart_movement.global.Global.UUID_SPOTA_SERV_STATUS;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.bean.Notification;
import com.selmemex.smart_movement.controller.SOSSendController;
import com.selmemex.smart_movement.helper.CommandHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.ParserHelper;
import com.selmemex.smart_movement.helper.SkyUpdateHelper;
import com.selmemex.smart_movement.helper.TimerHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Lives from onCreate, which looks up the adapter and registers the local notification receiver,
 * until onUnbind, which stops scanning and closes the GATT connection.
 */
public class BLEService extends Service {

	private String TAG = "BLEService";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The single active connection. connect sets it, close clears it, and all the set_/get_
	 * command methods read it, so they turn into logged no-ops whenever it is null.
	 */
	private BluetoothGatt mBluetoothGatt;

	private String mBluetoothDeviceAddress;
	private String mBluetoothDeviceName;
	/**
	 * Set to CONNECTING by connect and to CONNECTED or DISCONNECTED by the GATT callback. The
	 * disconnect branch of the callback reads the previous value to tell a dropped link apart from
	 * a failed attempt.
	 */
	private int mConnectionState = STATE_DISCONNECTED;

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	/**
	 * Every action below is sent with setPackage(getPackageName()), so only receivers inside this
	 * app get them.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.yundong.trasense_movement.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String ACTION_RECEIVE_DATA = "com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_DATA";
	public final static String ACTION_GATT_CONNECTED_FAIL = "com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED_FAIL";
	public final static String ACTION_RETURN_BATTERY = "com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BATTERY";
	public final static String ACTION_RETURN_CALLIN_RESULT = "com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_CALLIN";
	public final static String ACTION_RETURN_ACTIVITY_COUNT="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_ACTIVITY_COUNT";
	public final static String ACTION_RETURN_ACTIVITY="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_ACTIVITY";
	public final static String ACTION_RETURN_VERSION_RESULT="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_VERSION_RESULT";
	public final static String ACTION_RETURN_SENSOR_TYPE="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_SENSOR_TYPE";
	public final static String ACTION_RETURN_SENSOR_DATA="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_SENSOR_DATA";
	public final static String ACTION_RETURN_SENSOR_DATA01="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_SENSOR_DATA01";
	public final static String ACTION_RETURN_SENSOR_DATA02="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_SENSOR_DATA02";
	public final static String ACTION_RETURN_SENSOR_DATA04="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_SENSOR_DATA04";
	public final static String ACTION_RETURN_SENSOR_DATA08="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_SENSOR_DATA08";
	public final static String ACTION_RETURN_SENSOR_DATA10="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_SENSOR_DATA10";
	public final static String ACTION_RETURN_PRESS_KEY="com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_PRESS_KEY";
	/**
	 * Extra key under which the raw notification or read bytes are attached to the data
	 * broadcasts.
	 */
	public final static String KEY_RECEIVE_DATA = "com.yundong.trasense_movement.le.UPADTEDATA";
	public final static String ACTION_READ_REMOVE_RSSI = "com.yundong.trasense_movement.bluetooth.le.READ_REMOVE_RSSI";
	public final static String KEY_RSSI_VALUE = "KEY_RSSI_VALUE";
	public final static String ACTION_RETURN_BEACON_ZOON = "com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BEACON_ZOON";

	public final static String ACTION_RETURN_BOUND_RESULT = "com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BOUND_INFO";
	public final static String ACTION_WRITE_DESCRIPTOR = "com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR";
	public final static String ACTION_WRITE_ALARM_SUCCESS = "com.yundong.trasense_movement.bluetooth.le.ACTION_WRITE_ALARM_SUCCESS";
	public final static String ACTION_DEVICE_FOUND = "com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND";
	public final static String ACTION_RECEIVE_UPDATE_RESULST = "com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_UPDATE_RESULST";

	
	/**
	 * Created only by startMessageTimer. It drains messageLists from a timer thread.
	 */
	private Timer messageTimer;
	/**
	 * Queue of characteristics waiting to be written. The timer takes them from index 0, one per
	 * tick.
	 */
	private List<BluetoothGattCharacteristic> messageLists = new ArrayList<BluetoothGattCharacteristic>();
	
	/**
	 * Returns time_Interval, which is refreshed on every incoming notification (see
	 * onCharacteristicChanged).
	 */
	public long getInterval() {
		return time_Interval;
	}

	public String getDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	public String getDeviceName() {
		return mBluetoothDeviceName;
	}

	public int getConnectionState() {
		return mConnectionState;
	}


	/**
	 * Handed to every binder, so clients in the same process call this instance directly through
	 * getService().
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Milliseconds between the last successful write callback and the latest notification.
	 */
	private long time_Interval;

	public class LocalBinder extends Binder {
		public BLEService getService() {
			return BLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Stops the scan first so no further ACTION_DEVICE_FOUND broadcasts arrive, then closes the
	 * connection and clears the app-wide reference so that other code stops using this instance.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		scan(false);
		TimerHelper.cancelTimer(messageTimer);
		close();
		MyApp.getIntance().mService = null;
		return super.onUnbind(intent);
	}

	/**
	 * The boolean from initialize is ignored here. openBluetooth calls it again when the adapter
	 * is still null.
	 */
	@Override
	public void onCreate() {
		initialize();
		initBroadCast();
	}
	
	/**
	 * Builds a Vibrator pattern: a 0 ms initial delay followed by vibrateTime entries of 1000 ms,
	 * which alternate on and off. With vibrateTime 30 the array has 31 elements, [0, 1000, 1000,
	 * ...], which gives 15 one-second pulses with one-second gaps, about 30 s in total.
	 */
	public long[] getVibratorValue(int vibrateTime){
		long[] vibrateValue = new long[vibrateTime+1];
		vibrateValue[0] = 0;
		for(int i=1;i<vibrateValue.length;i++){
			vibrateValue[i]=1000;
		}
		return vibrateValue;
	}

	/**
	 * Called from onCharacteristicChanged for one notification type. It alerts the phone user with
	 * vibration and sound.
	 */
	private void actionClickWatchKey(byte[] value) {
		// Only frames whose third byte equals 17 trigger the alert. Other frames of this type are
		// ignored.
		if (value[2] == 17) {
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// Cancels any vibration already running, so repeated frames restart the pattern
			// instead of stacking.
			vibrator.cancel();
			long[] vibrateValue = getVibratorValue(30);
			vibrator.vibrate(vibrateValue, -1);

			final MediaPlayer mp = MediaPlayer.create(this, R.raw.alert_media);
			mp.start();
			// The player is stopped and released once the sound finishes, so each alert's player
			// is freed after one playback.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();
				}
			});

		}

	}

	/**
	 * Receives local broadcasts carrying another app's package name and text, and turns them into
	 * Notification objects when the user has enabled that source.
	 */
	private BroadcastReceiver notifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing unless DeviceHelper.isNordic03P() returns true.
			boolean is03P = DeviceHelper.isNordic03P();
			if (is03P) {
				// Both extras are read on the receiver thread, and the switch then runs on a new
				// thread for each broadcast.
				String packageName = intent.getStringExtra("FROM_WHICH_APPLICATION");
				final String content = intent.getStringExtra("FROM_APPLICATION_CONTENT");

				new Thread(new Runnable() {

					@Override
					public void run() {

						// Each of the six recognised package names has its own preference key and
						// its own integer kind passed to Notification (0, 1, 4, 5, 6, 7). Any
						// other package falls through to default and is ignored.
						switch (packageName) {
						case "com.tencent.mobileqq":
							boolean isQQNoti = DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_QQ_NOTY");
							if (isQQNoti) {
								Notification notification = new Notification(BLEService.this,
										0, content);
								try {
									notification.sendNotifi();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
							break;
						case "com.tencent.mm":
							boolean isWechatNoti = DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_WECHAT_NOTY");
							if (isWechatNoti) {
								Notification notification = new Notification(BLEService.this,
										1, content);
								try {
									notification.sendNotifi();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
							break;
						case "com.facebook.katana":
							boolean isFaceBookNoti = DeviceHelper
									.getWhichNotiChoose("AS_IS_CHOOSE_FACEBOOK_NOTY");
							if (isFaceBookNoti) {
								Notification notification = new Notification(BLEService.this,
										4, content);
								try {
									notification.sendNotifi();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
							break;
						case "com.twitter.android":
							boolean isTwitterNoti = DeviceHelper
									.getWhichNotiChoose("AS_IS_CHOOSE_TWITTER_NOTY");
							if (isTwitterNoti) {
								Notification notification = new Notification(BLEService.this,
										5, content);
								try {
									notification.sendNotifi();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
							break;
						case "com.google.android.gm":
							boolean isGmailNoti = DeviceHelper.getWhichNotiChoose("AS_IS_CHOOSE_GMAIL_NOTY");
							if (isGmailNoti) {
								Notification notification = new Notification(BLEService.this,
										6, content);
								try {
									notification.sendNotifi();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
							break;
						case "com.whatsapp":
							boolean isWhatsUpNoti = DeviceHelper
									.getWhichNotiChoose("AS_IS_CHOOSE_WHATSUP_NOTY");
							if (isWhatsUpNoti) {
								Notification notification = new Notification(BLEService.this,
										7, content);
								try {
									notification.sendNotifi();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
							break;
						default:
							break;
						}
					}
				}).start();
			}
		}

	};

	@Override
	public void onDestroy() {
		// Pairs with the registration in initBroadCast, which runs from onCreate.
		LocalBroadcastManager.getInstance(BLEService.this).unregisterReceiver(notifiReceiver);
		super.onDestroy();
	}

	/**
	 * Listens on LocalBroadcastManager, so only broadcasts sent in-process with this exact action
	 * string reach notifiReceiver.
	 */
	private void initBroadCast() {
		IntentFilter notifiIntent = new IntentFilter();
		notifiIntent.addAction("NOTIFYCATION_ACTION");
		LocalBroadcastManager.getInstance(BLEService.this).registerReceiver(notifiReceiver, notifiIntent);
	}

	/**
	 * The only command method here that checks the connection state itself. The others rely on
	 * writeCharacteristic's null checks.
	 */
	public void send_notifi(byte[] value) {

		if (getConnectionState() == BLEService.STATE_CONNECTED) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}
	}
	
	/**
	 * The null check keeps this to one timer. The task starts at once and then runs every 300 ms,
	 * writing at most one queued characteristic per tick, so five queued items take about 1.2 s to
	 * send.
	 */
	private void startMessageTimer() {
		if(messageTimer == null){
			messageTimer = new Timer();
			messageTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (mBluetoothGatt != null && messageLists != null && messageLists.size() > 0) {
						mBluetoothGatt.writeCharacteristic(messageLists.get(0));
						messageLists.remove(0);
					}
				}
			}, 0, 300);
		}
		
	}
	
	/**
	 * Integer.toHexString sign-extends bytes, so 0x0f prints as "f" while a byte of 0xF0 prints as
	 * "fffffff0".
	 */
	private void logMessageSend(byte[] value){
		String[] strArr = new String[value.length];
		for(int i = 0;i < strArr.length;i++){
			strArr[i] = Integer.toHexString(value[i]);
		}
		Log.i("changeSync", "发送数据为:" + Arrays.toString(strArr));
	}
	
	private void logMessageReceive(byte[] value){
		String[] strArr = new String[value.length];
		for(int i = 0;i < strArr.length;i++){
			strArr[i] = Integer.toHexString(value[i]);
		}
		Log.i("changeSync", "接收到的数据为:" + Arrays.toString(strArr));
	}

	/**
	 * Each command method below follows the same path: CommandHelper or ParserHelper builds a
	 * frame, and writeCharacteristic sends it to the write characteristic of UUID_SERVICE without
	 * waiting for a response.
	 */
	public void set_blood_pressure(int sbp, int dbp) {
		byte[] value = CommandHelper.getBloodPressure(sbp, dbp);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}
	
	public void set_vibrate_level(int level) {
		byte[] value = CommandHelper.getVibrateLevel(level);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}

	private void sendSOSInfo() {
		int profileID = MainActivity.initProfileID(this);
		SOSSendController sosSendController = new SOSSendController(this, profileID);
		sosSendController.sendMessage();
	}

	public void send_prepareAirUp() {
		// A zero-filled 20-byte frame where only the first byte carries the command. The other
		// bytes stay 0.
		byte[] value = new byte[20];

		value[0] = 0x7f;

		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);

	}
	
	public void set_date_time() {
		byte[] value = CommandHelper.getDateTimeValue();
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}
	
	public void set_target(Context context) {
		byte[] value = CommandHelper.getGoalValue(context);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}

	public void set_day_mode(Context context) {
		byte[] value = CommandHelper.getDayModeValue(context);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);

	}

	public void set_alarm(Context context) {
		byte[] value = CommandHelper.getAlarmValue(context);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}

	public void set_double_click_mode(int modeName) {
		// Logged before the null check, so a null result prints "null" and nothing is written.
		byte[] value = ParserHelper.getDoubleClickValue(modeName);
		Log.i("value", Arrays.toString(value));
		if (value != null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}

	}

	public void set_profile(Context context) {
		byte[] value = CommandHelper.getProfileValue(context);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}

	public void write_camera(int position_app) {
		byte[] value = CommandHelper.getCameraValue(position_app);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}

	public void get_activity_count() {
		byte[] value = CommandHelper.getActivityCountValue();
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);

	}

	public void get_activity_by_sn(int sn, int type) {
		byte[] value = CommandHelper.getActivityValue(sn,type);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);

	}
	public void get_sleep_by_sn(int sn,int type){
		byte[] value = CommandHelper.getSleepValue(sn,type);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		
	}

	public void write_call_reminder(Context context,String incomingNumber) {
		if (incomingNumber!=null) {
			byte[] value = CommandHelper.getCallValue(context,incomingNumber);
			if (value!=null) {
				writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
			}
		} 
		

	}

	public void write_sms_reminder(String incomingNumber) {
		byte[] value=CommandHelper.getSMSValue(incomingNumber);
		if (value!=null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}
	}

	public void write_call_termination() {
		byte[] value =  CommandHelper.getCallTerminationValue();
		if (value!=null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value); 
		}
		
	}
	public void get_id(){
		byte[] value= CommandHelper.getZoonValue();
		System.out.println("service:get_id");
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
	}
	public void set_bound_state(byte state){
		System.out.println("Service  Bound State:"+state);
		byte[] value=CommandHelper.getBoundValue(state);
		System.out.println("Service  Bound State  value:"+Arrays.toString(value));
		if (value!=null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}
	}
	
	/**
	 * This frame and the one in set_unbound_state_no_confirm are built inline and differ only in
	 * byte 2 (1 here, 0 there).
	 */
	public void set_bound_state_no_confirm(){
		byte[] value=new byte[20];
		value[0]=0x0f;
		value[1]=2;
		value[2]=1;
		if (value!=null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}
	}
	
	public void set_unbound_state_no_confirm() {
		byte[] value = new byte[20];
		value[0] = 0x0f;
		value[1] = 2;
		value[2] = 0;
		if (value != null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}		
	}
	
	public void get_bound_state(){
		byte[] value= CommandHelper.getBoundValue();
		if (value!=null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}
	}

	/**
	 * Reads the standard battery characteristic directly. The result comes back through
	 * onCharacteristicRead, which broadcasts ACTION_RETURN_BATTERY.
	 */
	public void get_battery_level_old() {
		readCharacteristic(mBluetoothGatt, UUID_ATT_SVC_BATTERY_SERVICE, UUID_ATT_CHAR_BATTERY_LEVEL);
	}

	/**
	 * Sends a battery command frame. The device's reply arrives as a notification and is broadcast
	 * as ACTION_RETURN_BATTERY by onCharacteristicChanged.
	 */
	public void get_battery_level() {
		byte[] value= CommandHelper.getBatteryValue();
		if (value!=null){
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}
	}

	public void get_version_code() {
		byte[] value = CommandHelper.getVersionValue();
		if (value != null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}

	}

	public void setTouchVibration(boolean mTouchVibration_value, int mTouchVibration_num) {
		byte[] value = CommandHelper.getTouchVibrationvalue(mTouchVibration_value, mTouchVibration_num);
		if (value != null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
			Log.i("touch vrbration", "value = " + Arrays.toString(value));
		}
	}
	
	/**
	 * description ：设置公尺 or 英尺
	 * @param type
	 *            ：对应用户配置文件中的整型应尺寸单位数字标识
	 */
	public void set_unit(int type) {
		byte[] value = CommandHelper.getUnitValue(type);
		if (value != null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
			Log.i("test", "unit value = " + Arrays.toString(value));
		}
	}

	public void set_time_format(Context context) {
		byte[] value = CommandHelper.getTimeFormatValue(context);
		if (value != null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
			Log.i("test", "time value = " + value[0] + "  " + value[1]);
		}

	}

	public void set_heart(byte value) {
		byte[] send_value = CommandHelper.getHeartValue(value);
		if (send_value != null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, send_value);
		}
	}

	public void set_lost_mode(int value) {
		byte[] lost_mode = CommandHelper.getLostModeValue(value);
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, lost_mode);
	}
	/**
	 * Zero-filled 20-byte frame with only the first byte set.
	 */
	public void finish_sync() {
		byte[] value = new byte[20];
		value[0] = 0x71;
		if (value!=null) {
			writeCharacteristic(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_WRITE_AND_READ, value);
		}	
	}
	/**
	 * The set_/read_ methods from here to read_progress address the image service
	 * (UUID_SERVICE_IMG). The order of these calls is left to the caller, and status replies come
	 * back as ACTION_RECEIVE_UPDATE_RESULST once set_notify_true_img has succeeded.
	 */
	public void set_gpio_map(){
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE_IMG, UUID_SPOTA_GPIO_MAP, SkyUpdateHelper.get_gpio_map());
		
	}
	public void set_mem_dev(){
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE_IMG, UUID_SPOTA_MEM_DEV, SkyUpdateHelper.get_mem_dev());
	}
	public void set_mem_dev_end(){
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE_IMG, UUID_SPOTA_MEM_DEV, SkyUpdateHelper.get_mem_dev_end());
	}
	/**
	 * SkyUpdateHelper.get_patch_len turns the length into the bytes written to the patch-length
	 * characteristic.
	 */
	public void set_patch_len(int len){
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE_IMG, UUID_SPOTA_PATCH_LEN, SkyUpdateHelper.get_patch_len(len));
	}
	/**
	 * Writes the caller's bytes unchanged, so chunking the image is up to the caller.
	 */
	public void set_patch_data(byte[] data){
		writeCharacteristic(mBluetoothGatt, UUID_SERVICE_IMG, UUID_SPOTA_PATCH_DATA, data);
	}
	/**
	 * The read result goes to onCharacteristicRead, which broadcasts every read as
	 * ACTION_RETURN_BATTERY, including this one.
	 */
	public void read_progress(){
		readCharacteristic(mBluetoothGatt, UUID_SERVICE_IMG, UUID_SPOTA_MEM_INFO);
	}
	
	/**
	 * Must follow ACTION_GATT_SERVICES_DISCOVERED. Before discovery the service lookup returns
	 * null and only a log line is produced.
	 */
	public void set_notify_true() {
		setCharactoristicNotifyAndWriteDescriptor(mBluetoothGatt, UUID_SERVICE, UUID_CHARACTERISTIC_NOTI,
				UUID_DESCRIPTOR_CONFIGURATION);
	}
	
	/**
	 * Enables status notifications on the image service. Those notifications are routed by UUID to
	 * ACTION_RECEIVE_UPDATE_RESULST.
	 */
	public void set_notify_true_img() {
		setCharactoristicNotifyAndWriteDescriptor(mBluetoothGatt, UUID_SERVICE_IMG, UUID_SPOTA_SERV_STATUS,
				UUID_DESCRIPTOR_CONFIGURATION);
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		// Restricting the intent to this app's package keeps the broadcast inside the app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, String extraKey, byte[] extraValue) {
		final Intent intent = new Intent(action);
		intent.putExtra(extraKey, extraValue);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Sends the RSSI as an int extra under KEY_RSSI_VALUE, in response to getRssiVal via
	 * onReadRemoteRssi.
	 */
	private void broadcastRSSI(int rssi) {
		Intent intent = new Intent(ACTION_READ_REMOVE_RSSI);
		intent.putExtra(KEY_RSSI_VALUE, rssi);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Looks up the manager and adapter lazily, and only once, so calling it again is cheap. It
	 * returns false when the platform provides no Bluetooth manager or adapter.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the adapter at once, even when it is still disabled. The enable request only opens
	 * the system dialog.
	 */
	public BluetoothAdapter openBluetooth(final Activity context) {
		if (mBluetoothAdapter == null) {
			boolean isHaveBle = initialize();
			if (!isHaveBle) {
				return null;
			}
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 11 identifies the answer in the calling activity's onActivityResult.
			context.startActivityForResult(enableIntent, 11);
		}
		return mBluetoothAdapter;
	}

	/**
	 * Only starts the attempt and returns true once the request is issued. Success or failure is
	 * reported later by ACTION_GATT_CONNECTED or ACTION_GATT_CONNECTED_FAIL.
	 */
	public boolean connect(final String address,boolean is) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// autoConnect false makes a direct connection attempt instead of waiting in the background
		// for the device.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		mBluetoothDeviceName = device.getName();
		// CONNECTING is what lets onConnectionStateChange classify a later DISCONNECTED event as a
		// failed attempt.
		mConnectionState = STATE_CONNECTING;
		return true;
	}

	/**
	 * Only requests the disconnect. The GATT is closed later in onConnectionStateChange.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Clearing the field after close turns later command calls into logged no-ops instead of calls
	 * on a closed object.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

	}

	/**
	 * Returns null without a connection. The list is only filled after service discovery has
	 * finished.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	/**
	 * The boolean only says whether the request was started. The value itself arrives in
	 * onReadRemoteRssi and is broadcast.
	 */
	public boolean getRssiVal() {
		boolean status = false;
		if (mBluetoothGatt == null) {
			return false;
		} else {
			System.out.println("ReadRssi");
			status = mBluetoothGatt.readRemoteRssi();
		}
		return status;
	}

	public void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Resolves the service and then the characteristic. A missing connection, service or
	 * characteristic leads only to a log line. Synchronized on the service, so concurrent callers
	 * set the value and send one at a time.
	 */
	public synchronized void writeCharacteristic(BluetoothGatt mBluetoothGatt,UUID uuid_service, UUID uuid_character, byte[] data) {

		BluetoothGattService mBluetoothGattService = getBluetoothGattService(mBluetoothGatt,uuid_service);
		BluetoothGattCharacteristic mBluetoothGattCharacteristic = getBluetoothGattCharacteristic(
				mBluetoothGattService, uuid_character);
		if (mBluetoothGatt != null && mBluetoothGattCharacteristic != null) {
			
			mBluetoothGattCharacteristic.setValue(data);
			// No-response writes still trigger onCharacteristicWrite locally, which is where
			// time_send is recorded.
			mBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
		} else {
			if (mBluetoothGatt == null) {
				Log.i(TAG, "mBluetoothGatt is null");
			} else if (mBluetoothGattCharacteristic == null) {
				Log.i(TAG, "mBluetoothGattCharacteristic is null");
			}
		}
	}
	
	/**
	 * Same lookup as writeCharacteristic but with WRITE_TYPE_DEFAULT, so the peripheral
	 * acknowledges the write before onCharacteristicWrite reports.
	 */
	public synchronized void writeCharacteristicDefault(BluetoothGatt mBluetoothGatt,UUID uuid_service, UUID uuid_character, byte[] data) {

		BluetoothGattService mBluetoothGattService = getBluetoothGattService(mBluetoothGatt,uuid_service);
		BluetoothGattCharacteristic mBluetoothGattCharacteristic = getBluetoothGattCharacteristic(
				mBluetoothGattService, uuid_character);
		if (mBluetoothGatt != null && mBluetoothGattCharacteristic != null) {
			
			mBluetoothGattCharacteristic.setValue(data);
			mBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
		} else {
			if (mBluetoothGatt == null) {
				Log.i(TAG, "mBluetoothGatt is null");
			} else if (mBluetoothGattCharacteristic == null) {
				Log.i(TAG, "mBluetoothGattCharacteristic is null");
			}
		}
	}

	/**
	 * The result is delivered asynchronously to onCharacteristicRead, not returned here.
	 */
	public synchronized void readCharacteristic(BluetoothGatt mBluetoothGatt,UUID uuid_service, UUID uuid_character) {

		BluetoothGattService mBluetoothGattService = getBluetoothGattService(mBluetoothGatt,uuid_service);
		BluetoothGattCharacteristic mBluetoothGattCharacteristic = getBluetoothGattCharacteristic(
				mBluetoothGattService, uuid_character);
		if (mBluetoothGatt != null && mBluetoothGattCharacteristic != null) {
			mBluetoothGatt.readCharacteristic(mBluetoothGattCharacteristic);
		} else {
			if (mBluetoothGatt == null) {
				Log.i(TAG, "mBluetoothGatt is null");
			} else if (mBluetoothGattCharacteristic == null) {
				Log.i(TAG, "mBluetoothGattCharacteristic is null");
			}
		}
	}

	public void writeDescriptor(BluetoothGatt mBluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
	}

	public void readCharacteristic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	/**
	 * Needs two steps: setCharacteristicNotification only makes the local stack deliver
	 * notifications, while writing ENABLE_NOTIFICATION_VALUE to the descriptor asks the peripheral
	 * to send them. Completion shows up in onDescriptorWrite.
	 */
	public void setCharactoristicNotifyAndWriteDescriptor(BluetoothGatt mBluetoothGatt,UUID uuid_service, UUID uuid_characteristic, UUID uuid_descriptor) {

		BluetoothGattService mBluetoothGattService = getBluetoothGattService(mBluetoothGatt,uuid_service);
		BluetoothGattCharacteristic mBluetoothGattCharacteristic = getBluetoothGattCharacteristic(
				mBluetoothGattService, uuid_characteristic);
		if (mBluetoothGatt != null && mBluetoothGattCharacteristic != null) {
			mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
			BluetoothGattDescriptor bluetoothGattDescriptor = mBluetoothGattCharacteristic
					.getDescriptor(uuid_descriptor);
			if (bluetoothGattDescriptor != null) {
				// If the characteristic has no such descriptor, only the local enable happens and
				// no ACTION_WRITE_DESCRIPTOR follows.
				bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
			}

		} else {
			if (mBluetoothGatt == null) {
				Log.i(TAG, "mBluetoothGatt is null");
			} else if (mBluetoothGattCharacteristic == null) {
				Log.i(TAG, "mBluetoothGattCharacteristic is null");
			}
		}
	}

	/**
	 * Local enable only. The peripheral is not told to send notifications.
	 */
	public void setCharactoristicNotify(UUID uuid_service, UUID uuid_characteristic) {

		BluetoothGattService mBluetoothGattService = getBluetoothGattService(mBluetoothGatt,uuid_service);
		BluetoothGattCharacteristic mBluetoothGattCharacteristic = getBluetoothGattCharacteristic(
				mBluetoothGattService, uuid_characteristic);
		if (mBluetoothGatt != null && mBluetoothGattCharacteristic != null) {
			mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);

		} else {
			if (mBluetoothGatt == null) {
				Log.i(TAG, "mBluetoothGatt is null");
			} else if (mBluetoothGattCharacteristic == null) {
				Log.i(TAG, "mBluetoothGattCharacteristic is null");
			}
		}
	}

	/**
	 * Returns null when there is no connection or the service has not been discovered. Callers
	 * treat null as "skip and log".
	 */
	private BluetoothGattService getBluetoothGattService(BluetoothGatt mBluetoothGatt,UUID UUID_SERVICE) {
		BluetoothGattService mBluetoothGattService = null;
		if (mBluetoothGatt != null) {
			mBluetoothGattService = mBluetoothGatt.getService(UUID_SERVICE);
			if (mBluetoothGattService == null) {
				Log.i(TAG, "getBluetoothGattService, bluetoothgatt get service uuid:" + UUID_SERVICE + " is null");
			}

		} else {
			Log.i(TAG, "mBluetoothGatt is null");

		}

		return mBluetoothGattService;
	}

	/**
	 * A null service passes straight through and yields null, so callers only need one check on
	 * the result.
	 */
	private BluetoothGattCharacteristic getBluetoothGattCharacteristic(
			BluetoothGattService mBluetoothGattService, UUID UUID_CHARACTERISTIC) {

		BluetoothGattCharacteristic mBluetoothGattCharacteristic = null;
		if (mBluetoothGattService != null) {
			mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(UUID_CHARACTERISTIC);
			if (mBluetoothGattCharacteristic == null) {
				Log.i(TAG, "getBluetoothGattCharacteristic, bluetoothGattServer get characteristic uuid:"
						+ UUID_CHARACTERISTIC + " is null");
			}
		} else {
			Log.i(TAG, "mBluetoothGattServer is null");

		}

		return mBluetoothGattCharacteristic;
	}

	/**
	 * Set in onCharacteristicWrite on success and read in onCharacteristicChanged. It stays 0
	 * until the first successful write.
	 */
	private long time_send;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// Decides on newState alone; the status argument is not examined.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;

			if (newState == BluetoothProfile.STATE_CONNECTED) {// Connect to gatt server
				intentAction = ACTION_GATT_CONNECTED;
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(intentAction);
				Log.i(TAG, "Connected to GATT server.");
				// Discovery is started right after the connected broadcast, and its result arrives
				// in onServicesDiscovered.
				Log.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {// Disconnect from gatt server
				// A drop from CONNECTED is a lost link, which cancels the queue timer and closes
				// the connection. Anything else, for example CONNECTING set by connect(), is a
				// failed attempt, which is broadcast as ACTION_GATT_CONNECTED_FAIL after cleanup.
				if (mConnectionState == STATE_CONNECTED) {
					intentAction = ACTION_GATT_DISCONNECTED;
					Log.i(TAG, "Disconnected from GATT server.");
					mConnectionState = STATE_DISCONNECTED;
					broadcastUpdate(intentAction);
					TimerHelper.cancelTimer(messageTimer);
					close();

				} else {
					Log.i(TAG, "Connect fail.");
					mConnectionState = STATE_DISCONNECTED;
					disconnect();
					close();
					intentAction = ACTION_GATT_CONNECTED_FAIL;
					broadcastUpdate(intentAction);

				}
			}
		}

		// Listeners hear nothing when discovery fails, because the failure is only logged.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			final String serviceAction;
			Log.i(TAG, "onServicesDiscovered received: " + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				serviceAction = ACTION_GATT_SERVICES_DISCOVERED;
				broadcastUpdate(serviceAction);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, "onCharacteristicWrite");
			// Takes the value from the characteristic object, which still holds the frame last set
			// by writeCharacteristic, so the first byte names the command that was written.
			byte[] value = characteristic.getValue();
			logMessageSend(value);
			int type = ParserHelper.getByteValue(value[0]);
			if (status == BluetoothGatt.GATT_SUCCESS) {

				// Recorded only for successful writes. onCharacteristicChanged subtracts it to get
				// time_Interval.
				time_send = System.currentTimeMillis();
				value = characteristic.getValue();
				type = ParserHelper.getByteValue(value[0]);
				if (type == CommandHelper.CMD_DATE_TIME) {
					Log.i(TAG, "write date time success");
					Log.e(TAG, "write date time success" + "value:" + Arrays.toString(value));
				} else if (type == CommandHelper.CMD_DAY_MODE) {
					Log.i(TAG, "write day mode success");
					Log.e(TAG, "write day mode success" + "value:" + Arrays.toString(value));
				} else if (type == CommandHelper.CMD_ALARM) {
					// Of the write confirmations, only CMD_ALARM produces a broadcast; the rest are
					// logged only.
					broadcastUpdate(ACTION_WRITE_ALARM_SUCCESS);
					System.out.println("ACTION_WRITE_ALARM_SUCCESS");
				} else if (type == 10) {
					Log.i(TAG, "write language success");
				} else if (type == CommandHelper.CMD_GOAL) {
					Log.i(TAG, "write target success");
				} else if (type == CommandHelper.CMD_TIME_FORMAT) {
					Log.i(TAG, "write hour success");

				} else if (type == CommandHelper.CMD_PROFILE) {
					Log.i(TAG, "write body success");
				} else if (type == CommandHelper.CMD_ACTIVITY) {
					Log.i(TAG, "write activity success");
				} else if (type == CommandHelper.CMD_ACTIVITY_COUNT) {
					Log.i(TAG, "write activity_count success");
				} else if (type == 96) {
					Log.i(TAG, "write sensor success");
				} else if (type == 97) {
					Log.i(TAG, "write sensor_value success");
				} else if (type == CommandHelper.CMD_BOUND) {
					Log.i(TAG, "write lostmode success");
				}
			}

		}

		// time_Interval = receive time minus time_send. A write at 1000 ms and a notification at
		// 1250 ms give 250. Before any successful write, time_send is 0 and the result is the full
		// current time.
		@Override
		public synchronized void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			System.out.println("onCharacteristicChanged");
			long time_receive = System.currentTimeMillis();
			time_Interval = time_receive - time_send;
			final byte[] value = characteristic.getValue();
			int type = ParserHelper.getByteValue(value[0]);
			logMessageReceive(value);
			// The image-service characteristics are checked by UUID first, so their first byte is
			// never used for dispatch.
			if (characteristic.getUuid().equals(UUID_SPOTA_SERV_STATUS)
					|| characteristic.getUuid().equals(UUID_SPOTA_MEM_INFO)) {

				broadcastUpdate(ACTION_RECEIVE_UPDATE_RESULST, KEY_RECEIVE_DATA, value);
				Log.i(TAG, "广播升级状态");

			} else {
				// Every other notification is routed by its first byte, read through
				// ParserHelper.getByteValue, and each known value is broadcast with the raw bytes
				// under KEY_RECEIVE_DATA.
				if (type == 224) {
					Log.i(TAG, "*****广播 sensor type");
					broadcastUpdate(ACTION_RETURN_SENSOR_TYPE, KEY_RECEIVE_DATA, value);

				} else if (type == 225) {
					Log.i(TAG, "*****广播 sensor data");
					broadcastUpdate(ACTION_RETURN_SENSOR_DATA, KEY_RECEIVE_DATA, value);

				} else if (type == 193) {
					Log.i(TAG, "*****广播 zoon");
					broadcastUpdate(ACTION_RETURN_BEACON_ZOON, KEY_RECEIVE_DATA, value);
				} else if (type == 143) {
					Log.i(TAG, "*****广播 bound");
					Log.i("test", "在AboutFragment收到解绑成功返回广播，value:" + Arrays.toString(value));
					broadcastUpdate(ACTION_RETURN_BOUND_RESULT, KEY_RECEIVE_DATA, value);
				} else if (type == 240) {
					Log.i(TAG, "*****88888888888888888888888888888888888888888888888888888广播 version");
					broadcastUpdate(ACTION_RETURN_VERSION_RESULT, KEY_RECEIVE_DATA, value);
				}
				else if (type == 176) {
					Log.i(TAG, "*****广播 battery");
					broadcastUpdate(ACTION_RETURN_BATTERY, KEY_RECEIVE_DATA, value);
				} else if (type == 241) {
					Log.i(TAG, "*****广播 finish sync");
				} else if (type == 160) {
					Log.i(TAG, "*****广播 来电提醒");
					broadcastUpdate(ACTION_RETURN_CALLIN_RESULT, KEY_RECEIVE_DATA, value);
				} else if (type == 209 && !MyApp.getIntance().isCameraRun()) {
					actionClickWatchKey(characteristic.getValue());

				} else {
					Log.i(TAG, "*****广播 data");
					broadcastUpdate(ACTION_RECEIVE_DATA, KEY_RECEIVE_DATA, characteristic.getValue());
				}
			}

		}

		// Ignores the status and which characteristic was read. Every read result is broadcast as
		// ACTION_RETURN_BATTERY.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

			byte[] value = characteristic.getValue();
			Log.i(TAG, "value = " + value[0]);
			broadcastUpdate(ACTION_RETURN_BATTERY, KEY_RECEIVE_DATA, value);

		}

		// Every descriptor yields the same ACTION_WRITE_DESCRIPTOR, so listeners cannot tell the
		// main-service and image-service subscriptions apart.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

			Log.i("test", "descriptor uuid = " + descriptor.getUuid());
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_WRITE_DESCRIPTOR);
			}
		}

		// Forwarded whatever the status, so a failed read also produces a broadcast.
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			broadcastRSSI(rssi);
		}
	};

	/**
	 * Each advertisement becomes one broadcast carrying the device and RSSI in the standard
	 * extras. The same device can be reported many times, and scanRecord is not forwarded.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Bundle mBundle = new Bundle();
			mBundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
			mBundle.putInt(BluetoothDevice.EXTRA_RSSI, rssi);
			Intent intent = new Intent();
			intent.setAction(ACTION_DEVICE_FOUND);
			intent.putExtras(mBundle);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	};

	public void refreshDeviceCach() {
		if (mBluetoothGatt != null) {
			try {
				// BluetoothGatt.refresh() is hidden, so it is called by reflection
				BluetoothGatt gatt = mBluetoothGatt;
				// If the platform lacks the method, getMethod throws, and the catch prints the
				// stack trace while the cached services stay as they are.
				Method refresh = gatt.getClass().getMethod("refresh", new Class[0]);
				if (refresh != null) {
					((Boolean) refresh.invoke(gatt, new Object[0])).booleanValue();
					Log.d(TAG, "refreshDeviceCash");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * There is no built-in timeout, so scanning runs until scan(false) is called, which onUnbind
	 * does. stopLeScan needs the same callback instance that startLeScan received.
	 */
	public void scan(boolean enable) {
		if (mBluetoothAdapter != null) {
			if (enable) {
				// Only has an effect while mBluetoothGatt is non-null. It clears that connection's
				// cached services before a new scan.
				refreshDeviceCach();
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		} else {
			Log.i(TAG, "bluetoothadapter is null");
		}
	}

}
