/*
 * Runs the app's main screen and drives the wristband through the bound BLEService. Four bottom
 * radio tabs swap fragments, a sliding drawer draws week and month step or heart charts, and
 * settings fragments call back through the implemented listener interfaces to write single values.
 * The service reports by broadcast, and myBLEBroadcastReceiver dispatches connection, descriptor,
 * version, battery and notification events into scan, bind and sync logic. A sync is a
 * reply-driven chain: actionClickSync asks for the version, each reply in actionReceiveVersion or
 * handleDataReceive sends the next command through syncData, and the battery reply ends it by
 * saving the collected hourly lists. mechanismSync re-arms a 15 s watchdog after each step, and
 * several timer tasks report back through myHandler message codes, so flags such as isSyncing,
 * lastSyncTime and the isNeed set are touched from the UI thread, timer threads and one polling
 * thread.
 */
package com.selmemex.smart_movement.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HeartDaily;
import com.selmemex.smart_movement.bean.HistoryDay;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.ImgVersion;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.BluetoothHelper;
import com.selmemex.smart_movement.helper.CalculateHelper;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.ClsUtils;
import com.selmemex.smart_movement.helper.DBHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.HeartHelper;
import com.selmemex.smart_movement.helper.LaguageHelper;
import com.selmemex.smart_movement.helper.MessageHelper;
import com.selmemex.smart_movement.helper.ParserHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.helper.RssiHelper;
import com.selmemex.smart_movement.helper.SaveAsyncTask;
import com.selmemex.smart_movement.helper.SkyUpdateHelper;
import com.selmemex.smart_movement.helper.SleepHelper;
import com.selmemex.smart_movement.helper.SosHelper;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.helper.SyncHelper;
import com.selmemex.smart_movement.helper.SyncResultHelper;
import com.selmemex.smart_movement.helper.TimerHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.HeartFragment.OnHeartUpdateListener;
import com.selmemex.smart_movement.main.HomeFragment.OnHomeUpdateListener;
import com.selmemex.smart_movement.main.basefragment.KeyDownListener;
import com.selmemex.smart_movement.main.helper.MainBleHelper;
import com.selmemex.smart_movement.main.helper.MainDialogHelper;
import com.selmemex.smart_movement.main.helper.MainFragmentHelper;
import com.selmemex.smart_movement.main.settings.AboutFragment;
import com.selmemex.smart_movement.main.settings.AboutFragment.OnAboutUpdateListener;
import com.selmemex.smart_movement.main.settings.AlarmFragment;
import com.selmemex.smart_movement.main.settings.AlarmFragment.OnAlarmUpdateListener;
import com.selmemex.smart_movement.main.settings.AlarmSetFragment.OnAlarmSetUpdateListener;
import com.selmemex.smart_movement.main.settings.BloodPressureFragment;
import com.selmemex.smart_movement.main.settings.BoundFragment.OnBoundUpdateListener;
import com.selmemex.smart_movement.main.settings.BoundScanFragment;
import com.selmemex.smart_movement.main.settings.BoundScanFragment.OnScanUpdateListener;
import com.selmemex.smart_movement.main.settings.BoundScanFragment0509;
import com.selmemex.smart_movement.main.settings.BoundScanFragment0509.OnScanUpdateListener0509;
import com.selmemex.smart_movement.main.settings.DayTimeFragment.OnDayTimeListener;
import com.selmemex.smart_movement.main.settings.DoubleClickFragment.updateDouble;
import com.selmemex.smart_movement.main.settings.GoalFragment.OnGoalUpdateListener;
import com.selmemex.smart_movement.main.settings.HeartSettingFragment.OnHeartSettingListener;
import com.selmemex.smart_movement.main.settings.LanguageSelectFragment.OnLanguageUpdateListener;
import com.selmemex.smart_movement.main.settings.ProfileFragment.OnProfileUpdateListener;
import com.selmemex.smart_movement.main.settings.TouchVibrationFragment.OnTouchVibrationUpdateListener;
import com.selmemex.smart_movement.service.BLEService;
import com.selmemex.smart_movement.service.DownloadService;
import com.selmemex.smart_movement.service.MessageNotificationService;
import com.selmemex.smart_movement.view.LineValue;
import com.selmemex.smart_movement.view.VerticalTextView;
import com.tencent.tauth.Tencent;
import com.yundong.trasense.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MainActivity extends FragmentActivity implements OnTouchListener, OnGoalUpdateListener,
		OnProfileUpdateListener, OnHomeUpdateListener,
		OnScanUpdateListener, OnScanUpdateListener0509, OnBoundUpdateListener,
		OnAlarmSetUpdateListener, OnDayTimeListener, OnAlarmUpdateListener,
		OnAboutUpdateListener, OnTouchVibrationUpdateListener,
		OnLanguageUpdateListener,OnHeartUpdateListener,OnHeartSettingListener,
			updateDouble, BloodPressureFragment.CallBack{

	/**
	 * Permission request codes. onRequestPermissionsResult uses them to resume whatever was
	 * waiting: 8 shows the app update dialog, 9 the image update dialog and 10 restarts the device
	 * scan.
	 */
	private static final int REQUECT_SDCARD_APP = 8;
	private static final int REQUECT_SDCARD_IMG = 9;
	private static final int REQUECT_LOCATION = 10;

	private RadioButton radio_home;
	private RadioButton radio_sleep;
	private RadioButton radio_heart;
	private RadioButton radio_me;
	private SlidingDrawer slidingDrawer;
	private ProgressDialog dialog_bounding;
	private Dialog dialog_sync;
	private ProgressDialog dialog_unbounding;
	private ProgressDialog dialog_setting;
	private TextView text_me;
	private TextView text_average_month;
	private TextView text_average_week;
	private LineValue line_value; 
	private LineValue line_value_month;
	private ImageView image_chart_arrow;

	/**
	 * Set when the adapter reports STATE_ON. onResume consumes it once, restarting the scan when
	 * no bind-scan fragment is shown, and resets it to false. Being static, the value is shared by
	 * every instance of this activity.
	 */
	public static boolean isBleOn = false;

	/**
	 * True while the phone's own lost-mode vibration pattern is running, so setPhoneShake starts
	 * it only once and the disconnect, destroy and settings paths cancel the vibrator only when
	 * needed.
	 */
	private boolean isVibrating = false;

	private String TAG = "MainActivity";

	private GestureDetector gestureDetector;

	private View view_progress;
	private TextView text_message;

	private VerticalTextView map_step_week;
	private VerticalTextView map_cal_week;
	private VerticalTextView map_step_month;
	private VerticalTextView map_cal_month;
	private TextView map_date_month;
	private TextView map_date_week;

	/**
	 * Touch positions on the heart charts. ACTION_DOWN stores the start and ACTION_UP the end, and
	 * onTouch compares them to detect a downward swipe that closes the drawer.
	 */
	private int startX, startY, endX, endY;

	private LinearLayout week_mark;
	private LinearLayout month_mark;
	private TextView text_week;
	private TextView text_month;

	private RelativeLayout layout_bottom;

	private RelativeLayout layout_chart_month;
	private RelativeLayout layout_chart_week;
	private LinearLayout layout_chart;

	private GraphicalView mChartView;
	private GraphicalView mChartView_heart_month;
	private GraphicalView mChartView_heart_week;
	/**
	 * Every chart builder reassigns the dataset and the renderer, so after the drawer opens they
	 * hold whichever chart was built last; no builder reads their previous contents.
	 */
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	/**
	 * Per-day points for the seven-day and thirty-day charts. onTouch also reads the heart lists
	 * through index_week and index_month to show the touched day's maximum, average and minimum.
	 */
	private List<HistoryDay> historyList_weekly = new ArrayList<HistoryDay>();
	private List<HistoryDay> historyList_monthly = new ArrayList<HistoryDay>();
	private List<HeartDaily> heartDailyList_monthly = new ArrayList<HeartDaily>();
	private List<HeartDaily> heartDailyList_weekly = new ArrayList<HeartDaily>();

	private TextView text_avg;
	private TextView text_max;
	private TextView text_min;

	private TextView month_text_avrager;
	private TextView month_text_max;
	private TextView month_text_min;

	private Vibrator vib;

	/**
	 * Hourly records gathered during a sync. receiveWriteActivityCount clears both lists when a
	 * new count arrives, and actionReceiveBattery passes them to SaveAsyncTask at the end of the
	 * chain.
	 */
	private List<HistoryHour> stepHourList = new ArrayList<HistoryHour>(); // 步数数据
	private List<HistoryHour> sleepHourList = new ArrayList<HistoryHour>(); // 睡眠数据

	/**
	 * Set on STATE_TURNING_OFF and cleared on STATE_ON. While it is true, actionDisconnect and
	 * actionConnectFail do not restart scanning.
	 */
	private boolean isClosedByUser = false;// 蓝牙是否被关闭
	/**
	 * Call-state flags for the phone listener. Ringing sets isCallComing, and going off-hook after
	 * ringing sets isCalling. A return to idle with isCallComing set but not isCalling is handled
	 * as an unanswered call.
	 */
	private boolean isCallComing = false;
	private boolean isCalling = false;
	/**
	 * True from the start of actionClickSync until message 15 or 16, a disconnect, a failed
	 * connection, leaving the home tab or backing out of the sync dialog. It routes notification
	 * payloads to handleDataReceive instead of handleDataReceiveNoSync.
	 */
	private boolean isSyncing = false;

	/**
	 * Fetched while the activity object is constructed. The tab and click listeners fetch it again
	 * if it is null before they show fragments.
	 */
	private FragmentManager fMgr = this.getSupportFragmentManager();
	/**
	 * Stays -1 until onCreate calls initProfileID, and is refreshed on every connection. It keys
	 * the history rows that are deleted and saved for the current user.
	 */
	private int profileID = -1;
	/**
	 * Sync cursor over the band's activity records. count is how many records the band reports, sn
	 * is the serial it reports with that count, currentSn is the record being requested, and
	 * hourLabel is the first hour (0, 6, 12 or 18) of the six-hour slice being read.
	 */
	private int count = 0;
	private int sn = 0;
	private int currentSn = 0;
	private int hourLabel = 18;

	private float[] xArray_month;
	private float[] xArray_week;
	private int width;

	private MyApp mApp;
	private MainFragmentHelper mainHelper;
	/**
	 * Offset from sn during a full sync; starting at 1 makes the first request (sn + 1) % count.
	 * With sn 3 and count 7, index 1 through 7 requests records 4, 5, 6, 0, 1, 2 and 3, ending on
	 * sn itself.
	 */
	private int index = 1;

	/**
	 * Each timer is replaced by cancel-then-new-Timer, so at most one task of each kind is
	 * pending. cancelAllTimer cancels every one of these except timer_sync_process_timeout.
	 */
	private Timer timer_bound_timeout;
	private Timer timer_no_response;
	private Timer timer_read_rssi;
	private Timer timer_scan_again;
	private Timer timer_scan_timeout;
	private Timer timer_setting_timeout;
	private Timer timer_sync_delay;
	private Timer timer_sync_process_timeout;
	private Timer timer_sync_timeout;
	private Timer timer_unbound_timeout;

	// 蓝牙状态
	private final int BLE_STATE_NULL = -1; // 空状态
	/**
	 * ble_state stops connnect from issuing a second connect while one is pending. Every scan
	 * entry point resets it to BLE_STATE_NULL so that a later discovery may connect again.
	 */
	private final int BLE_STATE_CONNECTING = 1; // 连接中
	private int ble_state = BLE_STATE_NULL;
	/**
	 * Time the last sync ended, timed out or was cancelled. times_sync counts successful syncs and
	 * goes back to 0 on a disconnect or a failed connection.
	 */
	private long last_sync_time = 0;
	private int times_sync = 0;
	/**
	 * While this is true, actionClickSync does nothing, which keeps a sync from starting during
	 * the binding exchange. The scan timeout, binding completion, a disconnect and a failed
	 * connection clear it.
	 */
	private boolean isGettingBoundState = false;
	/**
	 * Firmware version parsed from the stored watch version string. The flags derived from it
	 * choose the sleep parse format and whether day-time changes are written as day mode.
	 */
	private ImgVersion imgVersion = null;
	private boolean isSH08Before20150928 = false;
	/**
	 * Set when a found, unbound device's trimmed name starts with DeviceHelper.getDeviceName().
	 * Message 11 shows the no-device toast only while it is still false.
	 */
	private boolean isScanDevice = false;
	/**
	 * Tick counter for startSyncProcessTimer. At 0 a tick resends the command and moves the
	 * counter to 1; at 1 a tick posts message 16 and resets it to 0.
	 */
	private int timer_sync_process_timeout_count = 0;
	/**
	 * Start time of the last successful sync, copied from markSyncTime in message 15. It stays
	 * null until the first success, which makes checkIsNeedALL choose a full sync.
	 */
	private Calendar lastSyncTime = null;

	/**
	 * Time and date seen at the previous TIME_TICK broadcast, used to spot manual clock changes
	 * and day rollovers.
	 */
	private long currentTime = System.currentTimeMillis();
	private Calendar currentdate = Calendar.getInstance();

	/**
	 * UI-thread handler for these codes: 11 scan window over, 15 sync saved, 16 sync timed out, 19
	 * stop binding, 28 unbind, 29 setting write timed out, 30 band not connected, and 111 or 1111
	 * app or image update available. Timer tasks and syncData post several of them. These codes
	 * are separate from the command codes used by syncData.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by stopScanAndConnectToDevice after the scan window has already been stopped.
			// The toast appears only if no device with the expected name was seen.
			case 11: // 停止搜索设备
				isGettingBoundState = false;
				if (!isScanDevice) {
					Toast.makeText(
							MainActivity.this,
							getString(R.string.Dialog_Do_not_find_any_device),
							Toast.LENGTH_SHORT).show();
				}
				mainHelper.updateScanFragment(false);
				break;
			// Success end of a sync. The saved start time becomes lastSyncTime and isNeedAll is
			// cleared, so the next sync on the same date reads only the hours since this one.
			case 15: // 停止同步、存储数据
				ContinueHeartTest();
				lastSyncTime = markSyncTime;
				isNeedAll = false;
				mainHelper.updateHomeAndSleep(true, false);
				DialogHelper.hideDialog(dialog_sync);
				last_sync_time = System.currentTimeMillis();
				System.out.println("数据保存完成");
				Toast.makeText(MainActivity.this,
						getString(R.string.Dialog_sync_finish),
						Toast.LENGTH_SHORT).show();
				isSyncing = false;
				times_sync++;
				mainHelper.returnSettingFragment();
				break;
			// Watchdog end of a sync, posted 15 s after the latest mechanismSync call or by a late
			// tick of the process timer. lastSyncTime and isNeedAll keep their values, so the next
			// sync covers the same range again.
			case 16: // 停止同步、超时
				ContinueHeartTest();
				TimerHelper.cancelTimer(timer_sync_timeout);
				mainHelper.returnSettingFragment();
				DialogHelper.hideDialog(dialog_sync);
				last_sync_time = System.currentTimeMillis();
				Toast.makeText(MainActivity.this,
						getString(R.string.Dialog_sync_time_out),
						Toast.LENGTH_SHORT).show();
				isSyncing = false;
				break;
			// Abandons a binding attempt: stops scanning, drops the connection and resets the scan
			// fragment.
			case 19:// 停止绑定
				DialogHelper.hideDialog(dialog_bounding);
				MyApp.getIntance().mService.scan(false);
				MyApp.getIntance().mService.disconnect();
				Toast.makeText(MainActivity.this,
						getString(R.string.Bound_stop_lock), Toast.LENGTH_SHORT)
						.show();
				mainHelper.updateScanFragment(false);
				break;
			// Posted by the unbind timeout. It clears the stored binding, shows the watch version
			// as "--" again and disconnects.
			case 28:// 解绑
				DeviceHelper.unBoundDevice(MainActivity.this);
				Toast.makeText(MainActivity.this,
						getString(R.string.About_Unbound_succeeded),
						Toast.LENGTH_SHORT).show();
				VersionHelper.setVersionWatch("--");
				MainBleHelper.disconnect();
				mainHelper.updateBoundFragment();
				break;
			// Posted 5 s after a settings write if no acknowledgement cancelled
			// timer_setting_timeout first.
			case 29:
				TimerHelper.cancelTimer(timer_setting_timeout);
				DialogHelper.hideDialog(dialog_setting);
				Toast.makeText(MainActivity.this,
						getString(R.string.Dialog_sync_time_out),
						Toast.LENGTH_SHORT).show();
				break;
			// Posted by syncData when no service is connected. Every progress dialog is hidden and
			// the sync and setting timers are cancelled, so none of them fires later.
			case 30:
				DialogHelper.hideDialog(dialog_setting);
				DialogHelper.hideDialog(dialog_sync);
				DialogHelper.hideDialog(dialog_bounding);
				DialogHelper.hideDialog(dialog_unbounding);

				TimerHelper.cancelTimer(timer_setting_timeout);
				TimerHelper.cancelTimer(timer_sync_delay);
				TimerHelper.cancelTimer(timer_sync_timeout);
				Toast.makeText(MainActivity.this,
						getString(R.string.Dialog_Please_connect_to_your_band_firstly),
						Toast.LENGTH_SHORT).show();
				break;
			// msg.obj carries the newer app version text. Without storage permission the
			// permission is requested, and onRequestPermissionsResult shows the same dialog with
			// update type 0 once it is granted.
			case 111:
				serviceVersion = (String) msg.obj;
				if (ContextCompat.checkSelfPermission(MainActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat
							.requestPermissions(
									MainActivity.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									REQUECT_SDCARD_APP);
				} else {
					if (serviceVersion != null) {
						MainDialogHelper.showUpdateDialog(
								MainActivity.this,
								MainActivity.this.getString(org.xclcharts.chart.R.string.app_name)
										+ "  " + serviceVersion,
								0, fMgr, myHandler);
					}
				}
				break;

			// Same flow for a band image update, using type 1 and request code REQUECT_SDCARD_IMG.
			case 1111:
				serviceVersion_img = (String) msg.obj;
				if (ContextCompat.checkSelfPermission(MainActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat
							.requestPermissions(
									MainActivity.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									REQUECT_SDCARD_IMG);
				} else {
					if (serviceVersion_img != null) {
						MainDialogHelper.showUpdateDialog(MainActivity.this,
								serviceVersion_img,
								1, fMgr, myHandler);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Pending version texts, kept across the permission request so the result callback can still
	 * show the dialog.
	 */
	private String serviceVersion;
	private String serviceVersion_img;

	/**
	 * Closes the open drawer on a downward fling: more than 50 px down, faster than 200 px/s and
	 * no more than 250 px sideways. For example, a fling from y 100 to y 180 at 400 px/s with 30
	 * px of sideways drift closes it. It always returns false, so the event is never reported as
	 * consumed.
	 */
	private GestureDetector.SimpleOnGestureListener MyGestureDetector = new GestureDetector.SimpleOnGestureListener() {
		private static final int SWIPE_MIN_DISTANCE = 50; // 触发事件的最短距离
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {

				// Mostly sideways gestures are dropped before the vertical test.
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				Log.i(TAG, "e1.getY() = " + e1.getY() + "   e2.getY() = "
						+ e2.getY() + "   velocityY = " + Math.abs(velocityY));
				// 向下滑动时关闭抽屉
				if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					if (slidingDrawer.isOpened()) {
						slidingDrawer.animateClose();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * Publishes the bound BLEService in MyApp. When the band is not connected and a bind-scan
	 * fragment is visible, a scan starts directly; default device types 2 and 3 use the 0509
	 * fragment. Otherwise updateBluetoothScan decides, and it scans only when a bound or temporary
	 * address exists.
	 */
	private ServiceConnection myServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the shared reference is cleared; no reconnect is attempted here.
			MyApp.getIntance().mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			MyApp.getIntance().mService = ((BLEService.LocalBinder) rawBinder)
					.getService();
			BLEService mService = MyApp.getIntance().mService;
			if (mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "connected to device");
			} else {
				Log.i(TAG, "disconnected to device");

				int device = DeviceHelper.getDefaultDevice();

				if (device == 2 || device == 3) {
					BoundScanFragment0509 fragment_0509 = (BoundScanFragment0509) fMgr
							.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
					if (fragment_0509 != null) {
						onScanStartScan();
					} else {
						updateBluetoothScan(false);
					}
				} else {
					BoundScanFragment fragment = (BoundScanFragment) fMgr
							.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN");
					if (fragment != null) {
						onScanStartScan();
					} else {
						updateBluetoothScan(false);
					}
				}

			}
		}
	};
	/**
	 * Publishes the download service for onAboutUpdateApk; a disconnect is not handled.
	 */
	private ServiceConnection mServiceConnectedDownload = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			MyApp.getIntance().mServiceDownload = ((DownloadService.DownloadBinder) rawBinder)
					.getService();
		}
	};

	/**
	 * Forwards the sender of the first message in an incoming SMS to the band as a reminder. This
	 * happens only for Nordic03P devices with SMS reminders switched on and a connected service.
	 */
	private BroadcastReceiver SMSReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean isListenSMS = RemindHelper.getSms();
			if (DeviceHelper.isNordic03P() == false || isListenSMS==false) {
				return;
			}
			SmsMessage[] messages = MessageHelper.getMessagesFromIntent(intent);
			if (messages.length > 0) {
				SmsMessage msg = messages[0];
				Log.i("testthread",
						msg.getOriginatingAddress() + " : "
								+ msg.getDisplayOriginatingAddress() + " : "
								+ msg.getDisplayMessageBody() + " : "
								+ msg.getTimestampMillis());
				if (MyApp.getIntance().mService!=null) {
					if (MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
						if (DeviceHelper.isNordic03P()) {
							// isSending is shared with the phone listener and reset 3 s later, so
							// an SMS or call that arrives within that window of a previous send is
							// not forwarded.
							if (!mApp.isSending()) {
								mApp.setIsSending(true);
								MyApp.getIntance().mService
										.write_sms_reminder(msg
												.getOriginatingAddress());
								myHandler.postDelayed(new Runnable(){
									@Override
									public void run() {
										mApp.setIsSending(false);
									}
								}, 3000);
							}
						} else {
							MyApp.getIntance().mService
									.write_sms_reminder(msg
											.getOriginatingAddress());
						}
					}
				}
			}
		}
	};

	/**
	 * Turns call-state changes into band reminders. RemindHelper.getCallTime() is the delay in
	 * seconds before the band is alerted. A value of -1 skips every branch, including the timer
	 * cancels.
	 */
	private PhoneStateListener myPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			int time = RemindHelper.getCallTime();
			if (time == -1) {
				return;
			}
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 空闲状态
				Log.i(TAG, "phone 空闲");
				TimerHelper.cancelTimer(timer_no_response);
				// Idle after ringing without an answer: non-Nordic03P bands get a call-termination
				// write.
				if (isCallComing && !isCalling
						&& DeviceHelper.isNordic03P() == false) { //来电（无应答）
					Log.i(TAG, "来电终止");
					sendCallTermination(MainActivity.this, MyApp.getIntance().mService, incomingNumber);
					isCallComing = false;
				}
				isCalling = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 响铃
				Log.i(TAG, "phone 来电 " + incomingNumber);
				isCallComing = true;
				// 让手环震动
				if (time != -1) {
					if (DeviceHelper.isNordic03P()) {
						if (!mApp.isSending()) {
							mApp.setIsSending(true);
							// The reminder is delayed. With a call time of 5, the band is alerted
							// only if the phone is still ringing 5000 ms later, because idle and
							// off-hook both cancel timer_no_response.
							setTimerPhone(incomingNumber, time);
							myHandler.postDelayed(new Runnable(){
								@Override
								public void run() {
									mApp.setIsSending(false);
								}
							}, 3000);
						}
					}else {
						setTimerPhone(incomingNumber, time);
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 接通状态
				Log.i(TAG, "phone 通话中");
				TimerHelper.cancelTimer(timer_no_response);
				// Answering a ringing call also stops the band alert, and isCalling keeps the
				// later idle state from sending a second termination.
				if (isCallComing && DeviceHelper.isNordic03P() == false) {
					Log.i(TAG, "phone 接通来电");
					sendCallTermination(MainActivity.this, MyApp.getIntance().mService, incomingNumber);
					isCalling = true;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tab switching. A checked tab shows its fragment and highlight colour, and an unchecked one
	 * restores its colour. Leaving the home tab also closes the drawer, cancels the sync timers
	 * and clears isSyncing.
	 */
	private OnCheckedChangeListener myOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			switch (buttonView.getId()) {
			case R.id.radio_home:
				if (isChecked) {

					// Home and heart tabs fit the drawer between the title bar and the bottom bar
					// and show the chart arrow.
					MarginLayoutParams params = (MarginLayoutParams) slidingDrawer
							.getLayoutParams();
					params.setMargins(
							0,
							getResources().getDimensionPixelSize(
									R.dimen.layout_title_height),
							0,
							getResources()
									.getDimensionPixelSize(R.dimen.main_bottom));
					image_chart_arrow.setVisibility(View.VISIBLE);

					if (fMgr == null) {
						fMgr = MainActivity.this.getSupportFragmentManager();
					}
					FragmentHelper.showFragmentHome(fMgr);

					radio_home
							.setTextColor(Color.parseColor(getString(R.color.color_click)));
				} else {

					radio_home
							.setTextColor(Color.parseColor(getString(R.color.color_default)));
					if (slidingDrawer.isOpened()) {
						slidingDrawer.animateClose();
					}
					TimerHelper.cancelTimer(timer_sync_delay);
					TimerHelper.cancelTimer(timer_sync_timeout);
					isSyncing = false;
				}
				break;

			case R.id.radio_heart:
				if (isChecked) {

					MarginLayoutParams params = (MarginLayoutParams) slidingDrawer
							.getLayoutParams();
					params.setMargins(
							0,
							getResources()
									.getDimensionPixelSize(
											R.dimen.layout_title_height),
							0,
							getResources()
									.getDimensionPixelSize(R.dimen.main_bottom));
					image_chart_arrow.setVisibility(View.VISIBLE);

					if (fMgr == null) {
						fMgr = MainActivity.this.getSupportFragmentManager();
					}
					FragmentHelper.showFragmentHeart(fMgr);

					radio_heart
							.setTextColor(Color.parseColor(getString(R.color.color_click)));
					// Makes the drawer reload the month's heart data from the database the next
					// time it starts opening.
					isChange = true;
				} else {
					if (slidingDrawer.isOpened()) {
						slidingDrawer.animateClose();
					}
					radio_heart
							.setTextColor(Color.parseColor(getString(R.color.color_default)));
				}
				break;
			case R.id.radio_sleep:
				if (isChecked) {
					if (fMgr == null) {
						fMgr = MainActivity.this.getSupportFragmentManager();
					}
					FragmentHelper.showFragmentSleep(fMgr);
					radio_sleep
							.setTextColor(Color.parseColor(getString(R.color.color_click)));
				} else {
					radio_sleep
							.setTextColor(Color.parseColor(getString(R.color.color_default)));
				}
				break;

			// Me tab routing. A first launch with no bound device opens the scan screen, a pending
			// image update request opens the update screen, and anything else opens settings. The
			// first-launch flag is cleared after the first visit in every case.
			case R.id.radio_me:
				if (isChecked) {
					text_me.setVisibility(View.VISIBLE);
					radio_me.setTextColor(Color
							.parseColor(getString(R.color.color_click)));

					isNewStartupMan = SplashHelper.getNewStartDevice();
					if (isNewStartupMan
							&& DeviceHelper.getBoundDeviceAddress() == null) {
						mainHelper.showScanFragment();

					} else if (isUpdateVersion) {
						mainHelper.updateImgVersion();
					} else {
						if (fMgr == null) {
							fMgr = MainActivity.this
									.getSupportFragmentManager();
						}
						FragmentHelper.showFragmentSettings(fMgr);
					}
					SplashHelper.setNewStartDevice(false);
				} else {
					text_me.setVisibility(View.INVISIBLE);
					radio_me.setTextColor(Color
							.parseColor(getString(R.color.color_default)));
				}
				break;
			}
		}
	};

	/**
	 * Tapping the title text returns from any settings sub-page to the settings root.
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_me:
				if (fMgr == null) {
					fMgr = MainActivity.this.getSupportFragmentManager();
				}

				FragmentHelper.removeSettingSonFragmentAndShowSettingsFragment(fMgr);

				break;
			}
		}
	};

	private boolean isNewStartupMan;

	/**
	 * Dispatcher for BLEService broadcasts and system events registered in initBroadcastReceiver.
	 * Each action string is matched exactly, so any action added here must also be added to that
	 * filter.
	 */
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED")) {// 已连接
				actionConnected();

			} else if (action.equals("android.intent.action.TIME_TICK")) {
				// 分钟改变也会收到广播,手动修改时间也收到广播
				Log.i("changeSync", "收到系统自动改变时间");
				long time_change_time = System.currentTimeMillis();
				Log.i("changeSync", "currentTime-time_change_time="
						+ Math.abs(currentTime - time_change_time));
				// TIME_TICK arrives about once a minute, so a gap of more than 60.5 s means the
				// clock was changed or ticks were missed. setSyncAll then marks every setting to
				// be written again. Moving the clock forward five minutes gives a gap of several
				// minutes.
				if (Math.abs(currentTime - time_change_time) > 60 * 1000 + 500) {
					Log.i("changeSync", "收到手动改变时间");
					setSyncAll();
				}
				currentTime = time_change_time;

				// Only the day of month is compared, so any change of date between two ticks
				// refreshes home and sleep, including one caused by a clock change.
				int lastDate = currentdate.get(Calendar.DATE);
				Calendar now = Calendar.getInstance();
				int nowDate = now.get(Calendar.DATE);
				Log.i("changeSync", "lastDate:" + lastDate);
				Log.i("changeSync", "nowDate:" + nowDate);
				if (lastDate != nowDate) {
					Log.i("changeSync", "日期改变");
					actionDateChange();
				}
				currentdate = now;

			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED_FAIL")) {// 连接失败
				actionConnectFail();

			} else if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_DISCONNECTED")) {// 已断开连接
				// Disconnects are ignored while MyApp.isAriUpWork is true.
				if (!MyApp.getIntance().isAriUpWork) {
					actionDisconnect();
				}
			} else if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.READ_REMOVE_RSSI")) {// 读连接后的信号强度
				actionReceiveRssi(intent);

			} else if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND")) {// 发现指定设备
				
				// Discoveries are ignored while a fragment has set isUpDataScanStart through
				// onUpDataScanStart.
				if (isUpDataScanStart==false) {
					actionFoundBoundDevice(intent);
				}
			} else if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")) {// 发现通信通道
				// Services were discovered, so notifications are switched on. The descriptor-write
				// callback (WRITE_DESCRIPTOR) then continues in actionReceiveDescriptor.
				SyncHelper.setNotifyTrue(MyApp.getIntance().mService);

			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR")) {// descriptor回调
				actionReceiveDescriptor();

			} else if (action
					.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BATTERY")) {// 获得电量
				// Outside a sync, a battery reply also lets a paused heart measurement continue.
				// Inside a sync it is the last step of the chain.
				if (!isSyncing) {
					ContinueHeartTest();
				}
				actionReceiveBattery(intent);
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				actionBluetoothStateChange(intent);

			} else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
				actionDateChange();

			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BEACON_ZOON")) {
				// Beacon-zone events start a sync only for these models and only while the home
				// tab is shown.
				if (DeviceHelper.isSH05orSH09() || DeviceHelper.isSH09u()) {
					if (radio_home.isChecked()) {
						actionClickSync();
					}
				}

			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_DATA")) {// 获取notify返回值
				byte[] value = intent
						.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
				// While syncing, notification payloads feed the sync chain. Otherwise they are
				// treated as settings acknowledgements, and only while the Me tab is shown.
				if (isSyncing) {
					handleDataReceive(value);
				} else {
					if (radio_me.isChecked()) {
						handleDataReceiveNoSync(value);
					}
				}
			}else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_CALLIN")) {//尝试继续监测心率
				ContinueHeartTest();
			} 
			else if(action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BOUND_INFO")){
				System.out.println("MainActivity------boundBroadcast");
				actionReceviceBoundInfo(intent);
			}else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_VERSION_RESULT")) {
				actionReceiveVersion(intent);
			}

			else if (action.equals("ACTION_BOUND_SUCCESS_0509")) {
				// A 0509 binding success returns to the home tab and tries to scan or connect.
				radio_home.setChecked(true);
				updateBluetoothScan(false);
			} else if (action.equals("com.yundong.trasense_movement.ACTION_FINISH_MAIN")) {
				MainActivity.this.finish();
			} else if (action.equals("ACTION_FONT_CHANGED")) {
				radio_home.setTypeface(MyApp.getIntance().face);
				radio_heart.setTypeface(MyApp.getIntance().face);
				radio_sleep.setTypeface(MyApp.getIntance().face);
				radio_me.setTypeface(MyApp.getIntance().face);
				text_week.setTypeface(MyApp.getIntance().face);
				text_month.setTypeface(MyApp.getIntance().face);
				text_week.setText(R.string.Movement_The_Last_7_Days);
				text_month.setText(R.string.Movement_The_Last_30_Days);
				text_avg.setText(R.string.Heart_avrager_mark);
				text_max.setText(R.string.Heart_max_mark);
				text_min.setText(R.string.Heart_min_mark);
				month_text_avrager.setText(R.string.Heart_avrager_mark);
				month_text_max.setText(R.string.Heart_max_mark);
				month_text_min.setText(R.string.Heart_min_mark);
				map_step_week.setText(R.string.Movement_Steps);
				map_step_month.setText(R.string.Movement_Steps);
				map_cal_week.setText(R.string.Movement_Calories);
				map_cal_month.setText(R.string.Movement_Calories);
				map_date_week.setText(R.string.Movement_Date);
				map_date_month.setText(R.string.Movement_Date);
				text_avg.setTypeface(MyApp.getIntance().face);
				text_max.setTypeface(MyApp.getIntance().face);
				text_min.setTypeface(MyApp.getIntance().face);
				month_text_avrager.setTypeface(MyApp.getIntance().face);
				month_text_max.setTypeface(MyApp.getIntance().face);
				month_text_min.setTypeface(MyApp.getIntance().face);
					

			}else if (action.equals("com.yundong.trasense_movement..action_click_update_img_version")) {
				// The flag is true only while radio_me.setChecked runs. CompoundButton calls
				// onCheckedChanged synchronously, so the Me branch opens the update screen instead
				// of settings. If the tab is already checked, the update screen is opened
				// directly.
				isUpdateVersion = true;
				if (radio_me.isChecked()) {
					mainHelper.updateImgVersion();
				} else {
					radio_me.setChecked(true);
				}
				isUpdateVersion = false;
			}
			else if(action.equals(".ACTION_SET_LOST_MODE_SUCCESS")){
				// Lost-mode settings were saved, and receiveSetLostModeSuccess applies them.
				receiveSetLostModeSuccess();
			}
			else if(action.equals("android.bluetooth.device.action.PAIRING_REQUEST")){
				// Pairing requests are only logged here.
				Log.i("bound", "收到配对弹出框广播");
			}
		}
	};

	private boolean isUpdateVersion = false;

	private boolean isSH08orSH06Before20160501 =false;
	private int connectTimes = 0;
	private boolean isDisconnect = false;

	private KeyDownListener keyDownListener;

	/**
	 * mainHelper and initUI run before anything can call back into the views, and initMultApp(2)
	 * then hides the heart and sleep tabs. Next the receivers and the phone listener are
	 * registered, and the two service bindings come last. The BLE connection callback may start a
	 * scan that uses the views set up earlier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mainHelper = new MainFragmentHelper(this);
		profileID = initProfileID(this);

		isNewStartupMan = SplashHelper.getNewStartDevice();
		gestureDetector = new GestureDetector(this, MyGestureDetector);

		ChartHelper.setTextSize(ChartHelper.getDensityDpi(this));

		// Version flags are first derived from the stored watch version, then refreshed when the
		// band reports its version.
		imgVersion = VersionHelper.parserImgVersion(VersionHelper
				.getVersionWatch());
		isSH08Before20150928 = SleepHelper.isSH08Before20150928(imgVersion);
		mApp = (MyApp) this.getApplication();
		initUI();
		initMultApp(2);
		initSMSReceiver();
		initPhoneListener();
		initBroadcastReceiver();
		initServiceConnection();
		initServiceDownload();

		VersionHelper.checkVersionUpdate(this, myHandler, 0);
		
		CheckIsNotifyEnable();
	}
	
	/**
	 * The component is toggled only when this package already holds notification listener access.
	 */
	private void CheckIsNotifyEnable(){
		if (isNotificationListenerServiceEnabled(this.getApplicationContext())) {
			toggleNotificationListenerService();
		}
	}
	
	/**
	 * Disables MessageNotificationService's component and enables it again. DONT_KILL_APP keeps
	 * the running process alive through both changes.
	 */
	private void toggleNotificationListenerService() {
	    PackageManager pm = getPackageManager();
	    pm.setComponentEnabledSetting(new ComponentName(this, MessageNotificationService.class),
	                                  PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
	                                  PackageManager.DONT_KILL_APP);

	    pm.setComponentEnabledSetting(new ComponentName(this, MessageNotificationService.class),
	                                  PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	                                  PackageManager.DONT_KILL_APP); 
	}	
	
	/**
	 * True when this package appears among the enabled notification listener packages.
	 */
	private boolean isNotificationListenerServiceEnabled(Context context) {
	    Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
	    if (packageNames.contains(context.getPackageName())) {
	        return true;
	    }
	    return false;
	}

	
	/**
	 * Resumes the action that waited for the permission; a denial or an empty result leaves it
	 * undone. Codes other than the three defined here go to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == REQUECT_SDCARD_APP) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (serviceVersion != null) {
					MainDialogHelper.showUpdateDialog(
							MainActivity.this,
							MainActivity.this
									.getString(org.xclcharts.chart.R.string.app_name)
									+ "  " + serviceVersion,
							0, fMgr, myHandler);

				}
			}
		} else if (requestCode == REQUECT_SDCARD_IMG) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (serviceVersion_img != null) {
					MainDialogHelper.showUpdateDialog(MainActivity.this,
							serviceVersion_img,
							1, fMgr, myHandler);
				}
			}
		} else if (requestCode == REQUECT_LOCATION) {
			// Location was granted, so the foreground scan restarts with the current service.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				beginScanDevice(mApp.mService);
			}
		}else {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * When the app uses its own language setting, the saved language code is compared with the
	 * configuration's locale. A mismatch reloads the language, refreshes the labels and broadcasts
	 * ACTION_LOCALE_CHANGE_OK. Locales that map to -1 never trigger the reload.
	 */
	@Override
	protected void onResume() {

		Log.i("mainactivity", "main onResume");
		
		if (LaguageHelper.isSystemLanguage()==false) {
			Resources resources = this.getResources();
			Configuration config = resources.getConfiguration();
			Log.i("mainactivity", config.locale.toString());

			int languageType = getLanguageType(config.locale);
			int saveLanguageType = LaguageHelper.getLaguageType();
			Log.i("mainactivity",  "languageType:"+languageType+"\tsaveLanguageType:"+saveLanguageType);
			if (languageType != -1 && saveLanguageType != languageType) {

				mApp.initLanguage();
				upDateText();
				sendBroadcast(new Intent("ACTION_LOCALE_CHANGE_OK"));
			} 	
		}
		
		
		initFont();


		// Bluetooth came on while the activity was away. Pending scan timers are dropped and a
		// foreground scan starts, unless a bind-scan fragment is on screen.
		if (isBleOn) {
			BoundScanFragment fragment = (BoundScanFragment) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN");
			BoundScanFragment0509 fragment_0509 = (BoundScanFragment0509) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
			if (fragment == null && fragment_0509 == null) {

				TimerHelper.cancelTimer(timer_scan_again);
				TimerHelper.cancelTimer(timer_scan_timeout);
				updateBluetoothScan(false);
			}
			isBleOn = false;
		}

		super.onResume();
	}

	/**
	 * Maps a locale to the app's language code. Locale.equals compares language, country and
	 * variant, so zh_CN matches CHINA and zh_TW matches TRADITIONAL_CHINESE. A locale such as
	 * es_ES or fr_CA matches nothing and returns -1.
	 */
	private int getLanguageType(Locale locale) {
		int type = -1;
		if (locale.equals(Locale.CHINESE)) {
			type = 0;
		} else if (locale.equals(Locale.CHINA)) {
			type = 0;
		} else if (locale.equals(Locale.JAPAN)) {
			type = 9;
		} else if (locale.equals(Locale.JAPANESE)) {
			type = 9;
		} else if (locale.equals(Locale.ENGLISH)) {
			type = 2;
		} else if (locale.equals(Locale.US)) {
			type = 2;
		} else if (locale.equals(Locale.UK)) {
			type = 2;
		} else if (locale.equals(Locale.FRENCH)) {
			type = 4;
		} else if (locale.equals(Locale.FRANCE)) {
			type = 4;
		} else if (locale.equals(Locale.GERMAN)) {
			type = 5;
		} else if (locale.equals(Locale.GERMANY)) {
			type = 5;
		} else if (locale.equals(Locale.ITALIAN)) {
			type = 7;
		} else if (locale.equals(Locale.ITALY)) {
			type = 7;
		} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
			type = 1;
		} else if (locale.equals(new Locale("sv"))) {
			type = 3;
		} else if (locale.equals(new Locale("nl"))) {
			type = 6;
		} else if (locale.equals(new Locale("es"))) {
			type = 8;
		} else if (locale.equals(new Locale("ru"))) {
			type = 10;
		}
		return type;
	}


	/**
	 * Each start cancels pending scan timers and tries a foreground scan or connect through
	 * updateBluetoothScan.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		TimerHelper.cancelTimer(timer_scan_again);
		TimerHelper.cancelTimer(timer_scan_timeout);
		updateBluetoothScan(false);

	}

	/**
	 * With background scanning enabled, the 3 s scan and 10 s pause loop starts. Otherwise
	 * scanning stops and its timeout is cancelled.
	 */
	@Override
	protected void onStop() {
		boolean isBackgroundScan = RemindHelper.getBackgroundScan();
		if (isBackgroundScan) {
			updateBluetoothScan(true);
		} else {
			if (MyApp.getIntance().mService != null) {
				MyApp.getIntance().mService.scan(false);
			}
			TimerHelper.cancelTimer(timer_scan_timeout);
		}
		super.onStop();

	}

	/**
	 * Releases what this activity set up: shared MyApp references and heart flags, all timers,
	 * vibration, both service bindings, both receivers and the phone listener. It then broadcasts
	 * ACTION_FINISH_MAIN_OK.
	 */
	@Override
	protected void onDestroy() {
		this.connectTimes = 0;
		Log.i("mainactivity", "main onDestroy");
		MyApp.getIntance().setSlidingDrawer(null);
		
		MyApp.getIntance().mService = null;
		MyApp.getIntance().mServiceDownload = null;
		
		MyApp.isHeartSetContinue = false;
		MyApp.isHeartSetWork = false;
		DeviceHelper.setDeviceAddressTemp(null);
		cancelAllTimer();
		if (isVibrating) {
			vib.cancel();
		}
		unbindService(myServiceConnection);
		unbindService(mServiceConnectedDownload);
		unregisterReceiver(SMSReceiver);
		unregisterReceiver(myBLEBroadcastReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		DeviceHelper.setBatteryLevel(-1);
		DialogHelper.dismissDialog(dialog_bounding);
		DialogHelper.dismissDialog(dialog_sync);
		DialogHelper.dismissDialog(dialog_setting);
		Log.i("type",
				"main ondestroy");
		sendBroadcast(new Intent("com.yundong.trasense_movement.ACTION_FINISH_MAIN_OK"));

		super.onDestroy();
	}

	/**
	 * Every result is first handed to Tencent.onActivityResultData. For request code 11, RESULT_OK
	 * with no bind-scan fragment and no bound address asks the user to bind. RESULT_CANCELED
	 * resets the scan fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Tencent.onActivityResultData(requestCode, resultCode, data, null);

		if (resultCode == RESULT_OK && requestCode == 11) {
			BoundScanFragment fragment = (BoundScanFragment) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN");
			BoundScanFragment0509 fragment_0509 = (BoundScanFragment0509) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");

			if (fragment == null&&fragment_0509==null) {
				String addressBounded = DeviceHelper.getBoundDeviceAddress();
				if (addressBounded == null) {
					Toast.makeText(
							this,
							getString(R.string.Dialog_Please_bound_your_watch_firstly),
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (resultCode == RESULT_CANCELED
				&& requestCode == 11) {
			mainHelper.updateScanFragment(false);
		}
	}


	/**
	 * A fragment installs a listener here to take over the back key; passing null restores the
	 * default.
	 */
	public void setKeyDownListener(KeyDownListener keyDownListener) {
		this.keyDownListener = keyDownListener;
	}

	/**
	 * Back goes to the installed listener and is consumed. Without a listener, the task is moved
	 * to the background before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyDownListener != null) {
				keyDownListener.onKeyDown();
				return true;
			}
			moveTaskToBack(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * super is not called, so no view or fragment state is saved. The temporary device address is
	 * cleared as well.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用super，不保存界面状态
		DeviceHelper.setDeviceAddressTemp(null);
	}
	
	/**
	 * When a heart measurement was paused for a sync (isHeartSetWork), this sets
	 * isHeartSetContinue and broadcasts syncfinish so the measurement can resume. The waiting
	 * thread in actionClickSync also reads isHeartSetContinue.
	 */
	private void ContinueHeartTest() {
		if (MyApp.isHeartSetWork) {
			MyApp.isHeartSetContinue = true;
			Intent intent1 = new Intent("syncfinish");
			sendBroadcast(intent1);
		}
	}

	/**
	 * Reloads every tab and drawer label from resources after a language change.
	 */
	private void upDateText() {
		radio_home.setText(getString(R.string.Movement));
		radio_heart.setText(getString(R.string.Heart_Rate));
		radio_sleep.setText(getString(R.string.Sleep));
		radio_me.setText(getString(R.string.Me));
		
		text_week.setText(R.string.Movement_The_Last_7_Days);
		text_month.setText(R.string.Movement_The_Last_30_Days);
		text_avg.setText(R.string.Heart_avrager_mark);
		text_max.setText(R.string.Heart_max_mark);
		text_min.setText(R.string.Heart_min_mark);
		month_text_avrager.setText(R.string.Heart_avrager_mark);
		month_text_max.setText(R.string.Heart_max_mark);
		month_text_min.setText(R.string.Heart_min_mark);
		map_step_week.setText(R.string.Movement_Steps);
		map_step_month.setText(R.string.Movement_Steps);
		map_cal_week.setText(R.string.Movement_Calories);
		map_cal_month.setText(R.string.Movement_Calories);
		map_date_week.setText(R.string.Movement_Date);
		map_date_month.setText(R.string.Movement_Date);

	}
	
	
	/**
	 * Applies the lost-mode settings. The band alert is switched off with set_lost_mode(0) unless
	 * band mode is on or the service is known to be disconnected. Phone vibration stops unless
	 * phone mode is on, and RSSI polling follows RemindHelper.isLostMode().
	 */
	private void receiveSetLostModeSuccess() {
		boolean isLostModeBand = HeartHelper.getIsBoundModeOn();
		boolean isLostModePhone = HeartHelper.getIsPhoneModeOn();

		if (isLostModeBand
				|| (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED)) {
		} else {
			if (MyApp.getIntance().mService != null) {
				MyApp.getIntance().mService.set_lost_mode(0);
			}
		}

		if (isLostModePhone) {
		} else {
			vib.cancel();
			isVibrating = false;
		}

		if (RemindHelper.isLostMode()) {
			readRSSI();
		} else {
			TimerHelper.cancelTimer(timer_read_rssi);
		}
	}

	/**
	 * Connected: scanning stops, the profile id is refreshed, scan timers are dropped, and RSSI
	 * polling starts when lost mode is on.
	 */
	private void actionConnected() {
		MyApp.getIntance().mService.scan(false);
		profileID = initProfileID(this);
		TimerHelper.cancelTimer(timer_scan_again);
		TimerHelper.cancelTimer(timer_scan_timeout);
		if (RemindHelper.isLostMode()) {
			readRSSI();
		}
	}

	/**
	 * The connection failed, so state and timers are reset and the battery shows as unknown. A
	 * rescan follows unless the user switched Bluetooth off or SkyUpdateHelper's last update time
	 * is within 20 s. In the background it happens only when background scanning is enabled.
	 */
	private void actionConnectFail() {
		times_sync = 0;
		isGettingBoundState = false;
		MainBleHelper.disconnect();
		Toast.makeText(this, getString(R.string.Dialog_connect_fail),
				Toast.LENGTH_SHORT).show();
		cancelAllTimer();
		if (isClosedByUser) {

		} else {
			// 离开应用调用
			long lastUpdateTime = SkyUpdateHelper.getLastUpdateTime(this);
			if (System.currentTimeMillis() - lastUpdateTime > 20000) {
				boolean isBackgroundScan = RemindHelper.getBackgroundScan();
				if (AppHelper.isBackground(this)) {
					if (isBackgroundScan) {
						updateBluetoothScan(true);
					}
				} else {
					updateBluetoothScan(false);
				}
			}
		}
		isSyncing = false;
		DialogHelper.hideDialog(dialog_sync);
		DialogHelper.hideDialog(dialog_bounding);
		mainHelper.updateScanFragment(false);
		receiveBattery(null);
	}

	/**
	 * Disconnected: the same reset as a failed connection, plus stopping phone vibration.
	 * isDisconnect is set here and cleared again by actionReceiveDescriptor.
	 */
	private void actionDisconnect() {
		isDisconnect = true;
		isGettingBoundState = false;
		times_sync = 0;
		isSyncing = false;
		receiveBattery(null);
		mainHelper.updateScanFragment(false);
		DialogHelper.hideDialog(dialog_sync);
		DialogHelper.hideDialog(dialog_bounding);
		cancelAllTimer();
		if (isVibrating) {
			vib.cancel();
			isVibrating = false;
		}
		if (isClosedByUser) {

		} else {
			// 离开应用调用
			long lastUpdateTime = SkyUpdateHelper.getLastUpdateTime(this);
			if (System.currentTimeMillis() - lastUpdateTime > 20000) {
				boolean isBackgroundScan = RemindHelper.getBackgroundScan();
				if (AppHelper.isBackground(this)) {
					if (isBackgroundScan) {
						updateBluetoothScan(true);
					}
				} else {
					updateBluetoothScan(false);
				}
			}
		}
	}

	/**
	 * A missing extra gives 0, which is passed on like any other reading.
	 */
	private void actionReceiveRssi(Intent intent) {
		int rssi = intent.getIntExtra("KEY_RSSI_VALUE", 0);
		sendLostMode(rssi);

	}

	/**
	 * A binding reply is ignored while the About page reports a firmware update. Otherwise binding
	 * completes through boundDo.
	 */
	private void actionDoBoundNext() {
		AboutFragment fragment_about = (AboutFragment) fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT");
		if (fragment_about != null) {
			boolean isUpdating = fragment_about.isUpdating();
			if (isUpdating) {
				// 正在升级时，以免弹出的升级dialog被替换
				Log.i("bound", "在主Activity收到绑定返回广播，正在升级，不做任何处理");
				return;
			}
		}
		boundDo();
	}
	
	
	/**
	 * Local half of an unbind, which runs only after onBoundUpdate has set isUnBounding. The flag
	 * is cleared first, so a repeated call does nothing. The calling thread is blocked for 200 ms
	 * between clearing the stored binding and disconnecting.
	 */
	private void unBoundDo() {
		if (this.isUnBounding) {
			this.isUnBounding = false;
			DialogHelper.hideDialog(dialog_unbounding);
			TimerHelper.cancelTimer(timer_unbound_timeout);
			DeviceHelper.unBoundDevice(this);
			DeviceHelper.setDeviceAddressTemp(null);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MainBleHelper.disconnect();
			
			VersionHelper.setVersionWatch("--");
			DeviceHelper.setBatteryLevel(-1);
			Toast.makeText(this, getString(R.string.About_Unbound_succeeded),
					Toast.LENGTH_SHORT).show();
			mainHelper.updateBoundFragment();
		}
	}

	/**
	 * Completes a binding. The connected device's address becomes the bound address, and today's
	 * hourly history for the profile is deleted so the following sync writes it again. The sync
	 * then starts. The delete runs with both a freshly read profile id and the cached profileID.
	 */
	private void boundDo() {
		DeviceHelper.saveBandAddress(MyApp.getIntance().mService
				.getDeviceAddress());
		DatabaseProvider.deleteADayHistoryHour(this,
				initProfileID(this), CalendarHelper.getToday());
		DialogHelper.hideDialog(dialog_bounding);
		DatabaseProvider.deleteADayHistoryHour(this, profileID,
				CalendarHelper.getToday());
		isGettingBoundState = false;
		actionClickSync();
	}

	/**
	 * Handles a bound-info reply, reading byte 1 as the reply type and byte 2 as its flag, so at
	 * least three bytes are expected. For type 0, flag 0 writes the bound state (code 1111); a
	 * sync then starts on the home tab, while on other tabs only the battery is read. For type 2
	 * with flag 0, the home tab finishes binding (or syncs during an unbind), and other tabs read
	 * the battery.
	 */
	private void actionReceviceBoundInfo(Intent intent) {
		byte[] value = intent.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
		int type = value[1];
		if (type==0) {
			int notify = value[2];
			if (notify==0) {
				System.out.println("actionReceiveDescriptor:开始绑定");
				syncData(1111);
				mechanismSync();
			}else {
				System.out.println("actionReceiveDescriptor:已被绑定");
				isGettingBoundState = false;
				mechanismSync();
			}
			if (radio_home.isChecked()) {
				actionClickSync();
			} else {
				timerSetSyncDelay(9999);
				mechanismSync();
			}
			Toast.makeText(this,
					getString(R.string.Dialog_Connect_success),
					Toast.LENGTH_SHORT).show();
		}else if (type==2) {
			isGettingBoundState = false;
			if (value[2]==0) {
				System.out.println("actionReceiveDescriptor:H01  RESULT");
				if (radio_home.isChecked()) {
					if (this.isUnBounding==false) {
						boundDo();
					}else {
						actionClickSync(); 
					}
				} else {
					timerSetSyncDelay(9999);
					mechanismSync();
				}
			}
			
		}
	}

	/**
	 * Connects only if no connect is pending, and stops scanning first. ble_state stays CONNECTING
	 * until a scan entry point resets it.
	 */
	private void connnect(String address) {
		if (ble_state != BLE_STATE_CONNECTING) {
			ble_state = BLE_STATE_CONNECTING;
			if (MyApp.getIntance().mService != null) {
				MyApp.getIntance().mService.scan(false);
				MyApp.getIntance().mService.connect(address,false);
			}
		}
	}

	/**
	 * Handles devices that DeviceHelper.isDeviceOk accepts. With a bound address, the device is
	 * connected when its address starts with that address. Without one, it is connected when its
	 * address starts with the temporary address picked during binding.
	 */
	private void actionFoundBoundDevice(Intent intent) {
		BluetoothDevice device = intent.getExtras().getParcelable(
				BluetoothDevice.EXTRA_DEVICE);
		boolean isDeviceBoundOrFidned = DeviceHelper.isDeviceOk(device);
		if (isDeviceBoundOrFidned) {
			String deviceAddress = device.getAddress();
			String deviceName = device.getName();
			addressBounded = DeviceHelper.getBoundDeviceAddress();
			Log.i("bound", "deviceAddress = " + deviceAddress
					+ ",    deviceName=" + deviceName);
			String temp = DeviceHelper.getDeviceAddressTemp();

			Log.i("bound", "boundAddress = " + addressBounded
					+ ",   tempAddress = " + temp);
			String devicetemp;
			if (addressBounded != null) {
				if (deviceAddress.startsWith(addressBounded)) {
					connnect(deviceAddress);
				} 
			} else {

				// 扫描到手环，且名字和addresstemp正确，添加该设备
				deviceName = deviceName.trim();
				if (deviceName.startsWith(DeviceHelper.getDeviceName())) {
					isScanDevice = true;
				}
				 devicetemp = DeviceHelper.getDeviceAddressTemp();
				
				if (devicetemp != null) {
					if (deviceAddress.startsWith(devicetemp)) {
						connnect(deviceAddress);
					}
				}
			}

		}
	}
	/**
	 * Arms one 1 s tick while syncing, replacing any earlier one. The first tick to fire resends
	 * command type and sets the shared counter to 1. A tick fired after a later call posts message
	 * 16 and resets the counter. Reply 241 cancels the tick.
	 */
	private void startSyncProcessTimer(final int type) {
		
		TimerHelper.cancelTimer(timer_sync_process_timeout);
		if (isSyncing) {
			timer_sync_process_timeout = new Timer();
			timer_sync_process_timeout.schedule(new TimerTask() {
				@Override
				public void run() {
					if (timer_sync_process_timeout_count==0) {
						syncData(type);
						timer_sync_process_timeout_count++;
					}else {
						myHandler.sendEmptyMessage(16);
						TimerHelper.cancelTimer(timer_sync_process_timeout);
						timer_sync_process_timeout_count=0;
					}
				}
			}, 1000);
		}
	}

	
	
	/**
	 * Cached bound address, refreshed from DeviceHelper by actionReceiveDescriptor,
	 * actionFoundBoundDevice and updateBluetoothScan.
	 */
	private String addressBounded = null;
	/**
	 * Notifications are enabled, so the link is usable: all settings are marked to be written
	 * again and the temporary address is cleared. A bound band syncs unless the About page is
	 * updating firmware, in which case nothing more happens. An unbound band continues the binding
	 * flow.
	 */
	private void actionReceiveDescriptor() {
		isDisconnect = false;
		connectTimes = 0;
		setSyncAll();
		DeviceHelper.setDeviceAddressTemp(null);
		System.out.println("actionReceiveDescriptor");
		addressBounded = DeviceHelper.getBoundDeviceAddress();
		System.out.println("actionReceiveDescriptor    addressBounded:"+addressBounded);
		if (addressBounded != null) {

			AboutFragment fragment = (AboutFragment) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT");

			// 正在升级时不同步
			if (fragment != null) {

				boolean isUpdating = fragment.isUpdating();
				if (isUpdating) {
					return;
				}

			}
			actionClickSync();
			Toast.makeText(this,
					getString(R.string.Dialog_Connect_success),
					Toast.LENGTH_SHORT).show();
		} else {

			System.out.println("actionReceiveDescriptor:H01   noComfirm");
			// Non-Nordic bands get the bound-state write before binding completes.
			if (!DeviceHelper.isNordic()) {
				setBoundState();
			}
			actionDoBoundNext();
		}
	}
	

	/**
	 * Lets fragments check whether a sync is running.
	 */
	public boolean isSyncing() {
		return isSyncing;
	}

	/**
	 * Battery reply: the level is shown. During a sync it ends the chain by sending finish_sync
	 * (code 113) and saving both hourly lists with SaveAsyncTask. The watchdog armed by
	 * mechanismSync is cancelled again right after, so this step never leads to message 16.
	 */
	private void actionReceiveBattery(Intent intent) {
		Log.i(TAG, "receive battery back");
		byte[] value = intent.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");

		receiveBattery(value);
		TimerHelper.cancelTimer(timer_sync_delay);
		TimerHelper.cancelTimer(timer_sync_timeout);
		if (isSyncing) {
			timerSetSyncDelay(113);
			mechanismSync();
			SaveAsyncTask taskSave = new SaveAsyncTask(this, stepHourList,
					sleepHourList, profileID, dialog_sync, myHandler);
			taskSave.execute(null, null, null);
			TimerHelper.cancelTimer(timer_sync_timeout);
		}
	}

	/**
	 * A missing state extra counts as STATE_OFF. STATE_TURNING_OFF marks the close as made by the
	 * user, which stops later disconnect and connection-failure handling from rescanning until
	 * STATE_ON.
	 */
	private void actionBluetoothStateChange(Intent intent) {
		Log.i(TAG, "bluetooth state change");
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_OFF);
		if (state == BluetoothAdapter.STATE_ON) {
			Log.i(TAG, "bluetooth enable");
			isClosedByUser = false;
			
			isBleOn = true;
			
			BoundScanFragment fragment = (BoundScanFragment) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN");
			BoundScanFragment0509 fragment_0509 = (BoundScanFragment0509) fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
			if (fragment == null&&fragment_0509==null) {

				// 离开应用调用
				boolean isBackgroundScan = RemindHelper.getBackgroundScan();
				if (AppHelper.isBackground(this)) {
					if (isBackgroundScan) {
						Log.i(TAG, "updateBluetoothScan true");
						updateBluetoothScan(true);
					}
				} else {
					Log.i(TAG, "updateBluetoothScan false");
					updateBluetoothScan(false);
				}
			} else {
				mainHelper.updateScanFragment(true);
			}

		} else if (state == BluetoothAdapter.STATE_OFF) {
			cancelAllTimer();
			mainHelper.updateScanFragment(false);
			if (MyApp.getIntance().mService != null) {
				MyApp.getIntance().mService.scan(false);
			}
		} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
			isClosedByUser = true;
		}
	}

	/**
	 * Refreshes home and sleep for the new date.
	 */
	private void actionDateChange() {
		Log.i("date", "date changed");
		mainHelper.updateHomeAndSleep(false, true);
	}

	/**
	 * Second link of the sync chain. The band's version is stored, the version-dependent flags are
	 * derived again and the clock is written (code 1). Its reply, 129, starts reading activity
	 * records.
	 */
	private void actionReceiveVersion(Intent intent) {
		Log.i(TAG, "receive version back");
		byte[] value = intent.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
		String version = SyncResultHelper.parseVersion(value);
		Log.i(TAG, "receive version back version:" + version);
		VersionHelper.setVersionWatch(version);
		imgVersion = VersionHelper
				.parserImgVersion(version);
		isSH08Before20150928 = SleepHelper.isSH08Before20150928(imgVersion);
		isSH08orSH06Before20160501 = SleepHelper.isSH08orSH06Before20160501(imgVersion);
		timerSetSyncDelay(1);
		mechanismSync();
	}

	/**
	 * Starts a sync only when no binding exchange is running, the service is connected and the
	 * home tab is shown; otherwise it tries to scan or connect. A second call during a sync does
	 * nothing.
	 */
	private void actionClickSync() {
		System.out.println("actionClickSync");
		if (!isGettingBoundState) {
			if(MyApp.getIntance().mService != null
					&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED
					&& radio_home.isChecked()){
				if (!isSyncing) {
					dialog_sync = MainDialogHelper.showSyncDialog(this,
							dialog_sync, view_progress, null, myOnKeyListener);
					text_message.setText(getString(R.string.Dialog_synchronizing));
					text_message.setTypeface(mApp.face);
					// Start time of this sync, which checkIsNeedALL and checkSyncTimes compare
					// with lastSyncTime.
					markSyncTime = Calendar.getInstance();
					// 等待心率测量暂停后再开始同步
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Polls the two static heart flags in a loop until no measurement is
							// running or a paused one has signalled continue. It then asks for the
							// version code, the first command of the chain.
							while (true) {
								System.out.println("while (true)");
								if (MyApp.isHeartSetWork==false) {
									System.out.println("!MyApp.isHeartSetWork");
										MyApp.getIntance().mService.get_version_code();
										break;
								}else if (MyApp.isHeartSetContinue) {
									System.out.println("MyApp.isHeartSetWork");
									MyApp.isHeartSetContinue =false;
									MyApp.getIntance().mService.get_version_code();
									break;
								}
							}
						}
					}).start();
					
					// isSyncing is set and the watchdog armed right after the thread starts, so if
					// no version reply arrives the sync ends through message 16 after 15 s.
					isSyncing = true;
					mechanismSync();

				}
			}else {
				updateBluetoothScan(false);
			}
		}
	}

	/**
	 * Foreground scan. Location services must be on, otherwise a dialog explains. Location
	 * permission must be granted, otherwise it is requested and REQUECT_LOCATION calls back here.
	 * On the home and heart tabs the connecting dialog is shown.
	 */
	public void beginScanDevice(BLEService mService) {
		ble_state = BLE_STATE_NULL; // 等待下次链接
		if (MyApp.getIntance().mService != null
				&& mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED){
			Log.i(TAG, "no connected device, begin to scan");
			
			if (SosHelper.checkPositionServiceIsOpen(this) == false) {
				DialogHelper.showAlertDialog_2_for_scan(this);
			} else {
				
				
				if (radio_home.isChecked() || radio_heart.isChecked()) {
					dialog_sync = MainDialogHelper.showSyncDialog(this, dialog_sync,
							view_progress, null, myOnKeyListener);
					text_message.setText(getString(R.string.Dialog_Bluetooth_connecting));
					text_message.setTypeface(mApp.face);
				} 
				
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat
							.requestPermissions(
									MainActivity.this,
									new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
									REQUECT_LOCATION);
				} else {
					scanOrConnect();
				}
			}
		}
	}

	/**
	 * Starts a scan; discoveries come back as ACTION_DEVICE_FOUND broadcasts.
	 */
	private void scanOrConnect(){
		MyApp.getIntance().mService.scan(true);
	}
	
	/**
	 * Hides the sync dialog and reports a failed connection.
	 */
	private void hiddenSyncDialog(){
		DialogHelper.hideDialog(dialog_sync);
		Toast.makeText(this, getString(R.string.Dialog_connect_fail), Toast.LENGTH_SHORT)
		.show();
	}
	

	/**
	 * Background loop: while not connected and with location services on, it scans for 3 s, stops,
	 * waits 10 s and repeats, so each cycle takes about 13 s. With location services off the loop
	 * ends until another entry point starts it.
	 */
	private void beginScanDevice_background() {
		ble_state = BLE_STATE_NULL; // 等待下次链接
		if (MyApp.getIntance().mService != null) {
			MyApp.getIntance().mService.scan(false);
			if (MyApp.getIntance().mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "no connected device, begin to scan *** background");
				if (SosHelper.checkPositionServiceIsOpen(this)) {
					MyApp.getIntance().mService.scan(true);
					stopScan_background();
				}
			}
		}

	}
	
	
	/**
	 * After 3 s the background scan stops and the next round is scheduled.
	 */
	private void stopScan_background() {
		TimerHelper.cancelTimer(timer_scan_timeout);
		timer_scan_timeout = new Timer();
		timer_scan_timeout.schedule(new TimerTask() {

			@Override
			public void run() {

				Log.i(TAG, "no scan bound device, stop scan *** background");
				MyApp.getIntance().mService.scan(false);
				beginScanDeviceAgain();
			}
		}, 3000);
	}
	
	
	/**
	 * Schedules the next background round 10 s later.
	 */
	private void beginScanDeviceAgain() {
		ble_state = BLE_STATE_NULL; // 等待下次链接
		TimerHelper.cancelTimer(timer_scan_again);
		timer_scan_again = new Timer();
		timer_scan_again.schedule(new TimerTask() {
			
			@Override
			public void run() {
				beginScanDevice_background();
			}
		}, 10 * 1000);
	}	

	
	/**
	 * Scan for the bind-scan fragments. The window is 30 s for the 0509 fragment (isOpenScan) and
	 * 10 s otherwise, and message 11 then reports the end. With location services off, a dialog is
	 * shown and no timer is armed.
	 */
	public void beginScanDevice(final boolean isOpenScan) {
		ble_state = BLE_STATE_NULL; // 等待下次链接
		if (MyApp.getIntance().mService != null) {
			MyApp.getIntance().mService.scan(false);
			if (MyApp.getIntance().mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "no connected device, begin to scan");

				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat
							.requestPermissions(
									MainActivity.this,
									new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
									REQUECT_LOCATION);
				} else {
					if (SosHelper.checkPositionServiceIsOpen(this) == false) {
						DialogHelper.showAlertDialog_2_for_scan(this);
						return;
					} else {
						MyApp.getIntance().mService.scan(true);
					}
				}
			
				stopScanAndConnectToDevice(isOpenScan);
			}
		}

	}
	
	private void stopScanAndConnectToDevice(boolean isOpenScan) {
		TimerHelper.cancelTimer(timer_scan_timeout);

		timer_scan_timeout = new Timer();
		timer_scan_timeout.schedule(new TimerTask() {

			@Override
			public void run() {

				MyApp.getIntance().mService.scan(false);
				if(myHandler!= null){
					myHandler.sendEmptyMessage(11);
				}
			}
		}, isOpenScan ? 30000 : 10 * 1000);

	}
	
	/**
	 * Sync watchdog. Each call drops the previous timer, so message 16 fires 15 s after the most
	 * recent call. Each step of the chain calls it after sending, which gives every reply its own
	 * 15 s.
	 */
	private void mechanismSync() {

		TimerHelper.cancelTimer(timer_sync_timeout);
		
		
		timer_sync_timeout = new Timer();
		timer_sync_timeout.schedule(new TimerTask() {

			@Override
			public void run() {
				if (myHandler != null) {
					myHandler.sendEmptyMessage(16);
				}

			}
		}, 15 * 1000);
	}

	/**
	 * Posts message 28 after 5 s unless it is cancelled first.
	 */
	private void mechanismUnboundTimeout() {

		TimerHelper.cancelTimer(timer_unbound_timeout);
		timer_unbound_timeout = new Timer();
		timer_unbound_timeout.schedule(new TimerTask() {

			@Override
			public void run() {

				if (myHandler != null) {
					myHandler.sendEmptyMessage(28);
				}

			}
		}, 5 * 1000);
	}

	/**
	 * Posts message 29 after 5 s unless a settings acknowledgement cancels it first.
	 */
	private void mechanismSettingTimeout() {

		TimerHelper.cancelTimer(timer_setting_timeout);

		timer_setting_timeout = new Timer();
		timer_setting_timeout.schedule(new TimerTask() {

			@Override
			public void run() {

				if (myHandler != null) {
					myHandler.sendEmptyMessage(29);
				}

			}
		}, 5 * 1000);
	}

	
	/**
	 * Sends the command at once through syncData; no timer is involved.
	 */
	private void timerSetSyncDelay(int type_title) {
		syncData(type_title);
	}

	
	
	/**
	 * Maps a command code to one BLEService call. These codes are separate from both the reply
	 * titles in handleDataReceive and the myHandler message codes. Without a connected service
	 * nothing is sent and message 30 is posted.
	 */
	private void syncData(int type_title) {
		String version = VersionHelper.getVersionWatch();
		if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			switch (type_title) {
			// Battery read. The listed models, and firmware for which isDeviceOver20160401 is
			// true, use get_battery_level; other firmware uses the old call. With the version
			// still "--" nothing is sent, so a sync that reaches this point ends through the
			// watchdog.
			case 9999:
				if (DeviceHelper.isSH05orSH09() == true || DeviceHelper.isSH06() || DeviceHelper.isSH08() || DeviceHelper.isSH09u()) {
					MyApp.getIntance().mService.get_battery_level();
				} else {
					if (version.equals("--") == false) {
						if (CalendarHelper.isDeviceOver20160401(version)) {
							MyApp.getIntance().mService.get_battery_level();
						} else {
							MyApp.getIntance().mService.get_battery_level_old();
						}
					}
				}
				break;
			case 1:
				MyApp.getIntance().mService.set_date_time();
				break;
			case 65:
				MyApp.getIntance().mService.get_id();
				break;
			case 12:
				MyApp.getIntance().mService.set_profile(this);
				break;
			case 85:
				MyApp.getIntance().mService.set_unit(ProfileHelper.getUnit());
				break;
			case 13:
				MyApp.getIntance().mService.set_time_format(this);
				break;
			case 2:
				MyApp.getIntance().mService.set_day_mode(this);
				break;
			case 7:
				int double_click = DeviceHelper.getDoubleClickMode();
				MyApp.getIntance().mService.set_double_click_mode(double_click);
				break;
			case 3:
				MyApp.getIntance().mService.set_alarm(this);
				break;
			case 84:
				boolean isTouchVibration = RemindHelper.getTouchVibration();
				int time = RemindHelper.getTouchVibrationTime();
				MyApp.getIntance().mService.setTouchVibration(
						isTouchVibration, time);
				break;
			case 11:
				MyApp.getIntance().mService.set_target(this);
				break;
			case 16:
				MyApp.getIntance().mService.get_activity_count();
				break;
			case 17:
				MyApp.getIntance().mService.get_sleep_by_sn(currentSn, hourLabel);
				break;
			case 19:
				MyApp.getIntance().mService.get_activity_by_sn(currentSn, hourLabel);
				break;
			case 113:
				MyApp.getIntance().mService.finish_sync();
				break;
			case 112:
				MyApp.getIntance().mService.get_version_code();
				break;
			case 46:
				MyApp.getIntance().mService.set_vibrate_level(DeviceHelper.getVibrateLevel());
				// 继续写入绑定状态
			case 1111:
				MyApp.getIntance().mService.set_bound_state((byte)1);
				break;
			case 2222:
				MyApp.getIntance().mService.set_bound_state_no_confirm();
				break;
			case 6542:
				MyApp.getIntance().mService.set_unbound_state_no_confirm();
				break;
			case 1112:
				MyApp.getIntance().mService.set_bound_state((byte)0);
				break;
			case 3333:
				MyApp.getIntance().mService.get_bound_state();
				break;
			case 86:
				MyApp.getIntance().mService.set_heart((byte)0x04);
				break;
				
			}
		} else {
			myHandler.sendEmptyMessage(30);
		}
	}

	

	/**
	 * Writes the bound state (code 1111) only when connected, so syncData cannot post message 30
	 * from here.
	 */
	private void setBoundState() {
		if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			syncData(1111);
		}
	}

	/**
	 * Marks every setting as needing a write and forces a full record read. isFirst makes the next
	 * SyncWhat decide again whether the double-click write applies.
	 */
	private void setSyncAll() {
		isNeedProfile = true;
		isNeedAlarm = true;
		isNeedDayTime = true;
		isNeedVibration = true;
		isNeedHeart = true;
		isNeedGoal = true;
		isNeedUnit = true;
		isNeedDouble = true;
		isNeedAll = true;
		isFirst = true;
		isNeedVibrateLevel = true;
	}

	/**
	 * Pending-write flags. SyncWhat reads only isNeedVibrateLevel, isNeedAlarm, isNeedDouble and
	 * isNeedGoal, and each is cleared when handleDataReceive sees the matching acknowledgement.
	 * Message 15 clears isNeedAll. isNeedUnit also drives the profile-then-unit write outside a
	 * sync.
	 */
	public boolean isNeedProfile = true;
	public boolean isNeedAlarm = true;
	public boolean isNeedDayTime = true;
	public boolean isNeedVibration = true;
	public boolean isNeedHeart = true;
	public boolean isNeedGoal = true;
	public boolean isNeedUnit = true;
	public boolean isNeedDouble = true;
	public boolean isNeedAll = true;
	public boolean isNeedVibrateLevel = true;
	public boolean isFirst = true;
	/**
	 * Partial-sync progress: how many six-hour slices of the newest record have been read for
	 * activity and for sleep, compared against partSyncTimes.
	 */
	private int parSyncCountAct;
	private int parSyncCountSleep;
	private int partSyncTimes = 0;
	private Calendar markSyncTime;

	/**
	 * Chooses the next sync step by priority, one pending setting at a time, and re-arms the
	 * watchdog. Nordic03P bands go vibrate level, alarm, goal; other bands go alarm, double-click,
	 * goal. When nothing is left, sleep reading starts.
	 */
	private void SyncWhat() {

		if (DeviceHelper.isNordic03P()) {
			if (isNeedVibrateLevel) {
				Log.i("changeSync", "isNeedVibrateLevel");
				timerSetSyncDelay(46);
			} else if (isNeedAlarm) {
				Log.i("changeSync", "isNeedAlarm");
				timerSetSyncDelay(3);
			} else if (isNeedGoal) {
				Log.i("changeSync", "isNeedGoal");
				timerSetSyncDelay(11);
			} else {
				Log.i("changeSync", "Sleep");
				startSleepSync();
			}
			mechanismSync();
		} else {
			Log.i("changeSync", "watch");
			// Once per sync, the double-click write is skipped for firmware where
			// isDeviceOver20160401 is true. An unknown version ("--") leaves the flag unchanged.
			if (isFirst) {
				String version = VersionHelper.getVersionWatch();
				if (version.equals("--") == false) {
					if (CalendarHelper.isDeviceOver20160401(version)) {
						isNeedDouble = false;
					} else {
						isNeedDouble = true;
					}
				}
				isFirst = false;
			}
			if (isNeedAlarm) {
				Log.i("changeSync", "isNeedAlarm");
				timerSetSyncDelay(3);
			} else if (isNeedDouble) {
				Log.i("changeSync", "isNeedDouble");
				timerSetSyncDelay(7);
			} else if (isNeedGoal) {
				Log.i("changeSync", "isNeedGoal");
				timerSetSyncDelay(11);
			} else {
				Log.i("changeSync", "Sleep");
				startSleepSync();
			}
			mechanismSync();
		}
	}

	// 设置写完后按读步数的 sn 读睡眠，睡眠读完再读电池（receiveWriteSleep）
	private void startSleepSync() {
		// Full mode walks every record again from (sn + 1) % count at hour 0, as the activity read
		// did. Partial mode reads only record sn, starting at the hour of the last sync.
		if (isNeedAll) {
			index = 1;
			hourLabel = 0;
			currentSn = (sn + index) % count;
			timerSetSyncDelay(17);
		} else {
			parSyncCountSleep = 0;
			MyApp.getIntance().mService.get_sleep_by_sn(sn, lastSyncTime.get(Calendar.HOUR_OF_DAY));
		}
	}

	// 计算距上次同步需要分几段(每段6小时)补充同步
	private void checkSyncTimes() {
		// Example: a last sync at 8 h and now 21 h gives 13 / 6 = 2.17, truncated to 2 and then
		// raised to 3 slices. The same hour gives 0, and the activity or sleep reader still reads
		// one slice before moving on.
		if (lastSyncTime == null) {
		}else{
			int lastSyncHour = lastSyncTime.get(Calendar.HOUR_OF_DAY);
			int nowSyncHour = markSyncTime.get(Calendar.HOUR_OF_DAY);
			float result = (nowSyncHour - lastSyncHour) / 6f;
			partSyncTimes = (nowSyncHour - lastSyncHour) / 6;
			Log.i("changeSync", "prePartSyncTimes:" + partSyncTimes);
			Log.i("changeSync", "result:" + result);
			if (result > partSyncTimes) {
				partSyncTimes++;
			}
			Log.i("changeSync", "partSyncTimes:" + partSyncTimes);
			
		}
	}
	
	/**
	 * Hours past 24 fall back to 18. A last sync at 20 h with one slice already read asks for 26,
	 * which becomes 18. Exactly 24 is passed through.
	 */
	private int getStartTimePassHour(int hour) {
		Log.i("changeSync", "getStartTimePassHour_hour:"+hour);
		int value = 0;
		if (hour > 24) {
			// 超过24时则取18时
			value = 18;
		} else {
			value = hour;
		}
		return value;
	}
	
	private int getLastSn() {
		int value = sn - 1;
		if (sn - 1 < 0) {
			sn = 15;
		}
		return value;
	}

	/**
	 * A full sync is chosen when no sync has succeeded yet or when the year, month or day differs
	 * from the last one. This method only ever sets the flag; message 15 clears it.
	 */
	private void checkIsNeedALL() {

		if (lastSyncTime == null) {
			isNeedAll = true;
		} else {
			int lastSyncYear = lastSyncTime.get(Calendar.YEAR);
			int lastSyncMonth = lastSyncTime.get(Calendar.MONTH);
			int lastSyncDay = lastSyncTime.get(Calendar.DAY_OF_MONTH);

			int nowSyncYear = markSyncTime.get(Calendar.YEAR);
			int nowSyncMonth = markSyncTime.get(Calendar.MONTH);
			int nowSyncDay = markSyncTime.get(Calendar.DAY_OF_MONTH);

			if (lastSyncDay != nowSyncDay) {
				isNeedAll = true;
			}

			if (lastSyncMonth != nowSyncMonth) {
				isNeedAll = true;
			}

			if (lastSyncYear != nowSyncYear) {
				isNeedAll = true;
			}
		}
	}

	/**
	 * Activity count reply: SyncResultHelper parses it into sn and count. With count 0 there is
	 * nothing to read, so the battery is read at once, which ends the sync.
	 */
	private void receiveWriteActivityCount(byte[] value) {
		index=1;
		int[] result = SyncResultHelper.parseActivityCount(value);
		count = result[1];
		sn = result[0];
		Log.i("sync", "count = " + count + "   sn = " + sn);
		if (count > 0) {
			checkIsNeedALL();
			if (isNeedAll) {
				// A full sync starts at the record after sn; for example, sn 1 and count 2 start
				// at record 0, hour 0.
				currentSn = (sn+index)%count ;
				hourLabel = 0;
				stepHourList.clear();
				sleepHourList.clear();
				Log.i("sync", "step send sn:" + currentSn
						+ ", hour:" + hourLabel);
				timerSetSyncDelay(19);
				mechanismSync();
			}else {
				stepHourList.clear();
				sleepHourList.clear();
				// A partial sync reads the newest record, sn, starting from the hour of the last
				// successful sync.
				checkSyncTimes();
				parSyncCountAct=0;
				MyApp.getIntance().mService.get_activity_by_sn(sn, lastSyncTime.get(Calendar.HOUR_OF_DAY));
				mechanismSync();
			}
		} else {
			// 读取手环的电池，同步结束
			timerSetSyncDelay(9999);
			mechanismSync();
		}
	}

	/**
	 * Activity reply: the records are appended and the next slice is requested. In full mode each
	 * record is read in four six-hour slices (0, 6, 12, 18) before index moves on, so count
	 * records take 4 × count replies. With sn 1 and count 2 the order is record 0 at hours 0, 6,
	 * 12 and 18, then record 1 at the same hours; index 3 then exceeds count and SyncWhat takes
	 * over.
	 */
	private void receiveWriteActivity(byte[] value) {
		List<HistoryHour> historyList = SyncResultHelper.parseActivity(this,
				value);
		if (historyList != null) {
			stepHourList.addAll(historyList);
		}

		if (isNeedAll) {
			if (currentSn < count) {
				if (hourLabel < 18) {
					hourLabel += 6;
				} else {
					index++;
					hourLabel = 0;
					currentSn = (sn+index)%count ;
				}
				if (index <= count) {
					Log.i("sync", "step send sn:" + currentSn
							+ ", hour:" + hourLabel);
					timerSetSyncDelay(19);
					mechanismSync();
				} else {
					SyncWhat();
				}
			}
		} else {
			parSyncCountAct++;
			Log.i("changeSync", "parSyncCountAct:" + parSyncCountAct
					+ "\tpartSyncTimes:" + partSyncTimes);

			// Partial mode asks for the slice of record sn that starts six hours later, until
			// partSyncTimes slices are done.
			if (parSyncCountAct < partSyncTimes) {
				int hour = getStartTimePassHour(lastSyncTime.get(Calendar.HOUR_OF_DAY)+parSyncCountAct*6);
				MyApp.getIntance().mService.get_activity_by_sn(sn, hour);
				mechanismSync();
			} else {
				SyncWhat();
			}

		}
	}

	/**
	 * Sleep reply: the same walk as receiveWriteActivity, but after the last slice the battery is
	 * read, which ends the sync in actionReceiveBattery.
	 */
	private void receiveWriteSleep(byte[] value) {
		List<HistoryHour> historyList = SyncResultHelper.parseSleep(value,
				isSH08Before20150928);

		if (historyList != null) {
			sleepHourList.addAll(historyList);
		}

		if (isNeedAll) {
			if (currentSn < count) {
				if (hourLabel < 18) {
					hourLabel += 6;
				} else {
					index++;
					hourLabel = 0;
					currentSn = (sn+index)%count ;
				}
				if (index<=count) {
					Log.i("sync", "sleep send sn:" + currentSn
							+ ", hour:" + hourLabel);
					timerSetSyncDelay(17);
					mechanismSync();
				} else {
					// 读取手环的电池，同步结束
					timerSetSyncDelay(9999);
					mechanismSync();
				}
			}
		} else {
			parSyncCountSleep++;
			Log.i("changeSync", "parSyncCountSleep:" + parSyncCountSleep
					+ "\tpartSyncTimes:" + partSyncTimes);
			if (parSyncCountSleep < partSyncTimes) {
				int hour = getStartTimePassHour(lastSyncTime.get(Calendar.HOUR_OF_DAY)+parSyncCountSleep*6);
				MyApp.getIntance().mService.get_sleep_by_sn(sn, hour);
				mechanismSync();
			} else {
				Log.i("changeSync", "GetBattery");
				// 读取手环的电池，同步结束
				timerSetSyncDelay(9999);
				mechanismSync();
			}
		}
	}

	/**
	 * Replies during a sync. Only 20-byte packets are handled, and the first byte, read unsigned,
	 * says which command is being acknowledged.
	 */
	private void handleDataReceive(byte[] value) {
		if (value == null) {
			return;
		}
		if (value.length == 20) {
			int title = BluetoothHelper.getByteValue(value[0]);
			String version = VersionHelper.getVersionWatch();
			switch (title) {
			case 129:// 写时钟
				Log.i(TAG, "receive write date time back   " + value[1]);
				Log.i(TAG, "第 " + times_sync + " 次同步， 同步所有数据");
				// The clock acknowledgement starts the record phase by asking for the activity
				// count.
				initMultApp(1);
				break;
			case 140:// 个人资料
				Log.i(TAG, "receive write profile back   " + value[1]);
				isNeedProfile = false;
				SyncWhat();
				mechanismSync();
				break;
			// The unit acknowledgement is followed by the time format write, whose reply 141 goes
			// back to SyncWhat.
			case 213:// 单位
				Log.i(TAG, "receive write unit back   ");
				isNeedUnit = false;
				timerSetSyncDelay(13);
				mechanismSync();
				break;
			case 141:// 时间格式
				Log.i(TAG, "receive write time format back   ");
				SyncWhat();
				break;
			case 130:// 白天晚上模式
				Log.i(TAG, "receive write day mode back   " + value[1]);
				SyncWhat();
				mechanismSync();
				break;
			case 135:// 双击设置
				Log.i(TAG, "receive write click mode back");
				isNeedDouble = false;
				SyncWhat();
				break;
			case 131:// 闹钟
				Log.i(TAG, "receive write alarm back   " + value[1]);
				isNeedAlarm = false;
				// Both branches continue with SyncWhat. Only on models outside this list with the
				// version still "--" is nothing sent, and the sync then ends through the watchdog.
				if (DeviceHelper.isSH05orSH09() == false&&DeviceHelper.isSH06()==false&&DeviceHelper.isSH08()==false&&DeviceHelper.isSH09u()==false) {
					if (version.equals("--") == false) {
						if (CalendarHelper.isDeviceOver20160401(version)) {
							SyncWhat();
						} else {
							SyncWhat();
						}
					}
				} else {
					SyncWhat();
				}
				break; 
			case 139:// 步数目标
				Log.i(TAG, "receive write goal back   " + value[2]);
				isNeedGoal = false;
				if (DeviceHelper.isSH05orSH09() == false&&DeviceHelper.isSH06()==false&&DeviceHelper.isSH08()==false&&DeviceHelper.isSH09u()==false) {
					SyncWhat();
				} else {
					SyncWhat();
				}
				break;
			case 212:
				Log.i(TAG, "receive write touch vibration back   ");
				isNeedVibration = false;
				SyncWhat();
				break;
			// Only heart reply type 4 clears isNeedHeart and continues; other types send nothing
			// further.
			case 214:
				Log.i(TAG, "receive write heart back   ");
				byte type = value[1];
				switch (type) {
				case 4:
					// 每日一测
					isNeedHeart = false;
					SyncWhat();
					break;
				}
				break;
			case 174:
				Log.i(TAG, "receive vibrate level back   ");
				isNeedVibrateLevel = false;
				SyncWhat();
				break;
			case 144:
				Log.i(TAG, "receive write activity count back   "+ value[1]);
				receiveWriteActivityCount(value);
				break;
			case 145:
				Log.i(TAG, "receive  sleep  back   ");
				receiveWriteSleep(value);
				break;
			case 147:
				Log.i(TAG, "receive  activity  back   ");
				receiveWriteActivity(value);
				break;

			// 241 cancels the process timer and lets a paused heart measurement resume.
			case 241:
				TimerHelper.cancelTimer(timer_sync_process_timeout);
				ContinueHeartTest();
				break;
			}
		}
	}

	/**
	 * Settings acknowledgements outside a sync. Most titles close the progress dialog, cancel the
	 * 5 s timeout, return to the settings root and confirm. The alarm title keeps the current
	 * page. Every 20-byte packet ends by letting a paused heart measurement resume.
	 */
	private void handleDataReceiveNoSync(byte[] value) {
		System.out.println("handleDataReceiveNoSync");
		if (value == null) {
			return;
		}
		if (value.length == 20) {
			int title = BluetoothHelper.getByteValue(value[0]);
			switch (title) {
			case 139:
			case 212:
			case 213:
			case 130:
			case 129:
			case 174:
			case 215:
				DialogHelper.hideDialog(dialog_setting);
				TimerHelper.cancelTimer(timer_setting_timeout);
				FragmentHelper.removeSettingSonFragmentAndShowSettingsFragment(fMgr);
				 Toast.makeText(this,
				 getString(R.string.Dialog_Save_succeeded),
				 Toast.LENGTH_SHORT).show();
				break;
			case 131:
				DialogHelper.hideDialog(dialog_setting);
				TimerHelper.cancelTimer(timer_setting_timeout);
				Toast.makeText(this, getString(R.string.Dialog_Save_succeeded),
						Toast.LENGTH_SHORT).show();
				break;
			case 140:
				if (isNeedUnit) {// 写完个人资料再写单位，单位返回(213)后结束
					isNeedUnit = false;
					syncData(85);
					break;
				}
				// With no unit write pending, the profile acknowledgement finishes like any other
				// through initMultApp(3).
				initMultApp(3);
				break;
			// Only heart mode 4, read unsigned, counts as the heart setting acknowledgement.
			case 214:
				byte mode = value[1];
				if (BluetoothHelper.getByteValue(mode)==4) {
					DialogHelper.hideDialog(dialog_setting);
					TimerHelper.cancelTimer(timer_setting_timeout);
					FragmentHelper.removeSettingSonFragmentAndShowSettingsFragment(fMgr);
					 Toast.makeText(this,
					 getString(R.string.Dialog_Save_succeeded),
					 Toast.LENGTH_SHORT).show();
				}
				
				break;
			
			}
			ContinueHeartTest();
		}
	}

	/**
	 * Writes the incoming number to the band only while connected; otherwise the reminder is
	 * dropped.
	 */
	private void sendCallRemind(Context context, BLEService mService, String number) {
		if (mService != null && mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mService.write_call_reminder(context, number);
		}
	}

	/**
	 * Turns a battery reply into the shown level; null or an unknown watch version gives -1.
	 * H03Pro bands use byte 1 as it is. Other bands take byte 1 or byte 0 depending on firmware
	 * and map it to three steps: 80 becomes 1, 30 becomes 2 and 3 becomes 3.
	 */
	private void receiveBattery(byte[] value) {
		int level = -1;
		if (value != null) {
			if (DeviceHelper.isH03Pro()) {
				level = ParserHelper.getByteValue(value[1]);
			} else {
				String version = VersionHelper.getVersionWatch();
				if (version.equals("--") == false) {
					if (CalendarHelper.isDeviceOver20160401(version)) {
						level = ParserHelper.getByteValue(value[1]);
					} else {
						level = ParserHelper.getByteValue(value[0]);
					}
					Log.i("testdevice", "level notdeal= " + level);
					// 电量值转成档位
					if (level >= 56) {
						level = 1;
					} else if (level >= 5 && level < 56) {
						level = 2;
					} else if (level < 5) {
						level = 3;
					}
				}
			}
		}
		Log.i("testdevice", "level = " + level);
		DeviceHelper.setBatteryLevel(level);
		mainHelper.updateBattery();
	}

	/**
	 * Polls RSSI every 500 ms, starting at once, while connected. Each reading comes back as
	 * READ_REMOVE_RSSI and reaches sendLostMode.
	 */
	private void readRSSI() {
		TimerHelper.cancelTimer(timer_read_rssi);
		timer_read_rssi = new Timer();
		timer_read_rssi.schedule(new TimerTask() {

			@Override
			public void run() {
				if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
					MyApp.getIntance().mService.getRssiVal();
				}
			}
		}, 0, 500);
	}

	/**
	 * Each reading goes through RssiHelper.getRssiAverage. The averaged value drives the band
	 * alert and phone vibration for whichever lost modes are on.
	 */
	private void sendLostMode(int rssi) {
		int result = RssiHelper.getRssiAverage(rssi);
		if (!isSyncing && radio_home.isChecked() && MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED
				&& result > -80) {
			long sync_time = System.currentTimeMillis();
			long l = sync_time - last_sync_time;
		}
		if (HeartHelper.getIsBoundModeOn()) {
			setDiveceShake(result);
		}
		if (HeartHelper.getIsPhoneModeOn()) {
			setPhoneShake(result);
		}
	}

	/**
	 * Tells the band to alert (set_lost_mode(1)) at an averaged value of -97 or lower, outside a
	 * sync. The command is sent again on every reading that stays that low.
	 */
	private void setDiveceShake(int result) {
		if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED
				&& !isSyncing && result <= -97) {
			Log.i("lost", "rssi result = " + result);
			MyApp.getIntance().mService.set_lost_mode(1);
		}
	}

	/**
	 * Vibration pattern: wait 0 ms, 800 ms on, 1200 ms off, 800 ms on, then repeat from index 2.
	 * It starts once at -97 or lower and stops at the first reading above -97.
	 */
	private void setPhoneShake(int result) {
		if (result <= -97) {
			if (!isVibrating) {
				vib.vibrate(new long[] { 0, 800, 1200, 800 }, 2);
				isVibrating = true;
			}
		} else if (isVibrating) {
			vib.cancel();
			isVibrating = false;
		}
	}

	/**
	 * Looks up the profile by the stored profile name; with no match the id defaults to 1.
	 */
	public static int initProfileID(Context context) {
		int profileID = 1;
		String name = ProfileHelper.getProfileName();
		Profile profileInUsed = DatabaseProvider.queryProfile(context, name);
		if (profileInUsed != null) {
			profileID = profileInUsed.getID();
		}
		Log.i("profile", "id = " + profileID + ",   name = " + name);
		return profileID;
	}

	/**
	 * Alerts the band about the number after the given number of seconds, replacing any pending
	 * alert.
	 */
	private void setTimerPhone(final String number, int second) {
		TimerHelper.cancelTimer(timer_no_response);
		timer_no_response = new Timer();
		timer_no_response.schedule(new TimerTask() {

			@Override
			public void run() {
				sendCallRemind(MainActivity.this, MyApp.getIntance().mService, number);
			}
		}, second * 1000);
	}

	/**
	 * Without a connection only a toast is shown.
	 */
	private void sendCallTermination(Context context, BLEService mService, String number) {
		if (mService != null && mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
			mService.write_call_termination();
		} else {
			Toast.makeText(context,
					context.getString(R.string.Dialog_Please_connect_to_your_band_firstly),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used on disconnect, failed connection, Bluetooth off and destroy.
	 */
	private void cancelAllTimer() {
		TimerHelper.cancelTimer(timer_bound_timeout);
		TimerHelper.cancelTimer(timer_scan_timeout);
		TimerHelper.cancelTimer(timer_read_rssi);
		TimerHelper.cancelTimer(timer_no_response);
		TimerHelper.cancelTimer(timer_sync_timeout);
		TimerHelper.cancelTimer(timer_scan_again);
		TimerHelper.cancelTimer(timer_unbound_timeout);
		TimerHelper.cancelTimer(timer_setting_timeout);
		TimerHelper.cancelTimer(timer_sync_delay);
	}

	/**
	 * Call-state events reach myPhoneStateListener until onDestroy sets LISTEN_NONE.
	 */
	private void initPhoneListener() {
		TelephonyManager tpm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		tpm.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * SMS broadcasts reach SMSReceiver until onDestroy unregisters it.
	 */
	private void initSMSReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(SMSReceiver, f);
	}

	private void initServiceConnection() {
		Intent bindIntent = new Intent(this, BLEService.class);
		bindService(bindIntent, myServiceConnection, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Every action handled by myBLEBroadcastReceiver has to appear in this filter.
	 */
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_CONNECTED_FAIL");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.READ_REMOVE_RSSI");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BATTERY");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_DATA");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BEACON_ZOON");
		intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BOUND_INFO");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_VERSION_RESULT");
		
		intentFilter.addAction("ACTION_BOUND_SUCCESS_0509");
		intentFilter.addAction("com.yundong.trasense_movement.ACTION_FINISH_MAIN");
		intentFilter.addAction("ACTION_FONT_CHANGED");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_CALLIN");
		intentFilter.addAction(".ACTION_SET_LOST_MODE_SUCCESS");
		intentFilter.addAction("com.yundong.trasense_movement..action_click_update_img_version");
		intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		intentFilter.addAction("android.intent.action.TIME_TICK");
		AppHelper.registerReceiver(this, myBLEBroadcastReceiver, intentFilter);
	}

	

	/**
	 * Three unrelated steps behind one switch: 1 asks the band for its activity count, 2 sets up
	 * the tab bar with the heart and sleep tabs hidden, and 3 finishes a settings write made
	 * outside a sync.
	 */
	private void initMultApp(int step) {
		if (step == 1) {
			timerSetSyncDelay(16);
		} else if (step == 2) {
				radio_heart.setVisibility(View.GONE);
				radio_sleep.setVisibility(View.GONE);
				radio_home.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.selector_main_home_watch), null, null);
				radio_sleep.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.selector_main_sleep_watch), null, null);
				radio_me.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.selector_main_me_watch), null, null);
				layout_bottom.setBackgroundResource(R.drawable.main_bottom_bg);
		} else if (step == 3) {// handleDataReceiveNoSync
			DialogHelper.hideDialog(dialog_setting);
			TimerHelper.cancelTimer(timer_setting_timeout);
			FragmentHelper.removeSettingSonFragmentAndShowSettingsFragment(fMgr);
			 Toast.makeText(this,
			 getString(R.string.Dialog_Save_succeeded),
			 Toast.LENGTH_SHORT).show();
			ContinueHeartTest();
		}
	}

	/**
	 * Wires the drawer. Touches on its content go to onTouch, and each time it starts opening from
	 * closed the charts are rebuilt from the database for the current tab and currentDate.
	 */
	private void initSlidingDrawer() {
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		mApp.setSlidingDrawer(slidingDrawer);
		slidingDrawer.setVisibility(View.VISIBLE);

		View v = slidingDrawer.findViewById(R.id.content);
		v.setOnTouchListener(this);
		text_average_week = (TextView) findViewById(R.id.text_average_week);
		text_average_month = (TextView) findViewById(R.id.text_average_month);

		text_week = (TextView) findViewById(R.id.text_week);
		text_month = (TextView) findViewById(R.id.text_month);

		layout_chart_month = (RelativeLayout) findViewById(R.id.layout_chart_month);
		layout_chart_week = (RelativeLayout) findViewById(R.id.layout_chart_week);
		layout_chart = (LinearLayout) findViewById(R.id.sliding_bg);
		layout_chart.setBackgroundResource(R.color.white);
		
		line_value = (LineValue) findViewById(R.id.linevalue);
		line_value_month = (LineValue) findViewById(R.id.linevalue_month);
		

		slidingDrawer.setOnTouchListener(this);
		slidingDrawer
				.setOnDrawerScrollListener(new OnDrawerScrollListener() {
					@Override
					public void onScrollStarted() {
						if (!slidingDrawer.isOpened()) {
							
							// The heart tab shows the max/min legends and builds heart charts. Any
							// other tab hides them and builds step charts from the month's hourly
							// history.
							if (radio_heart.isChecked()) {
								week_mark.setVisibility(View.VISIBLE);
								month_mark.setVisibility(View.VISIBLE);
								if (isChange) { //刚换成心率界面，所以需要重新获取
									if (heart_month!=null) {
										heart_month.clear();
									}
									heart_month = DBHelper.getMonthHeartDailyList(MainActivity.this, profileID);
									System.out.println("currentDate:"+currentDate.toString());
									isChange =false;
								}
								showHeartMonthChart(currentDate);
								showHeartWeekChart(currentDate);
							}else {
								week_mark.setVisibility(View.INVISIBLE);
								month_mark.setVisibility(View.INVISIBLE);
								if (historyHourList_month!=null) {
									historyHourList_month.clear();
								}
								historyHourList_month = DBHelper
										.getMonthHistoryHourList(
												MainActivity.this, profileID,
												currentDate);
								showAwakeMonthChart(currentDate);
								showAwakeWeekChart(currentDate);
							}
						}
					}

					@Override
					public void onScrollEnded() {
					}
				});
		slidingDrawer
				.setOnDrawerCloseListener(new OnDrawerCloseListener() {

					// Closing the drawer refreshes the home and heart fragments if they exist.
					@Override
					public void onDrawerClosed() {// 关闭界面更新
						HomeFragment fragment_home = (HomeFragment) fMgr
								.findFragmentByTag("FRAGMENT_HOME");
						if (fragment_home != null) {
							fragment_home.updateHomeFragment(false, false);
						}
						HeartFragment fragment_heart = (HeartFragment) fMgr
								.findFragmentByTag("FRAGMENT_HEART");
						if (fragment_heart != null) {
							fragment_heart.updateHeartFragment(false, false);
						}

					}
				});
	}

	/**
	 * Applies MyApp's typeface to the tabs, the drawer labels and the dialog message.
	 */
	private void initFont() {
		radio_home.setTypeface(MyApp.getIntance().face);
		radio_me.setTypeface(MyApp.getIntance().face);
		radio_sleep.setTypeface(MyApp.getIntance().face);
		radio_heart.setTypeface(MyApp.getIntance().face);
		text_average_week.setTypeface(MyApp.getIntance().face);
		text_average_month.setTypeface(MyApp.getIntance().face);
		text_week.setTypeface(MyApp.getIntance().face);
		text_month.setTypeface(MyApp.getIntance().face);
		text_message.setTypeface(MyApp.getIntance().face);
		text_avg.setTypeface(MyApp.getIntance().face);
		text_max.setTypeface(MyApp.getIntance().face);
		text_min.setTypeface(MyApp.getIntance().face);
		month_text_avrager.setTypeface(MyApp.getIntance().face);
		month_text_max.setTypeface(MyApp.getIntance().face);
		month_text_min.setTypeface(MyApp.getIntance().face);
		
	}
	
	/**
	 * The progress view is inflated against a throwaway parent so its layout params are resolved
	 * without attaching it, and it is reused as the sync dialog's content. The drawer is set up
	 * before a tab is checked, because setChecked runs onCheckedChanged at once and the home
	 * branch uses the drawer and the chart arrow.
	 */
	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view_progress = inflater.inflate(R.layout.view_progress, new LinearLayout(
				this), false);
		text_message = (TextView) view_progress.findViewById(R.id.text_message);
		

		radio_home = (RadioButton) findViewById(R.id.radio_home);
		radio_home.setOnCheckedChangeListener(myOnCheckedChangeListener);

		radio_sleep = (RadioButton) findViewById(R.id.radio_sleep);
		radio_sleep.setOnCheckedChangeListener(myOnCheckedChangeListener);

		radio_me = (RadioButton) findViewById(R.id.radio_me);
		radio_me.setOnCheckedChangeListener(myOnCheckedChangeListener);

		radio_heart = (RadioButton) findViewById(R.id.radio_heart);
		radio_heart.setOnCheckedChangeListener(myOnCheckedChangeListener);

		text_max = (TextView) findViewById(R.id.text_max);
		text_avg = (TextView) findViewById(R.id.text_avg);
		text_min = (TextView) findViewById(R.id.text_min);

		month_text_avrager = (TextView) findViewById(R.id.month_text_avrager);
		month_text_max = (TextView) findViewById(R.id.month_text_max);
		month_text_min = (TextView) findViewById(R.id.month_text_min);
		
		
		week_mark = (LinearLayout) findViewById(R.id.week_mark);
		month_mark = (LinearLayout) findViewById(R.id.month_mark);

		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		map_cal_week = (VerticalTextView) findViewById(R.id.map_cal_week);
		map_step_week = (VerticalTextView) findViewById(R.id.map_step_week);
		map_cal_month = (VerticalTextView) findViewById(R.id.map_cal_month);
		map_step_month = (VerticalTextView) findViewById(R.id.map_step_month);
		map_date_month = (TextView) findViewById(R.id.map_date_month);
		map_date_week = (TextView) findViewById(R.id.map_date_week);

		text_me = (TextView) findViewById(R.id.text_me);
		text_me.setOnClickListener(myOnClickListener);
		text_me.setVisibility(View.INVISIBLE);

		image_chart_arrow = (ImageView) findViewById(R.id.image_chart_arrow);
		initSlidingDrawer();

		if (isNewStartupMan) {
			radio_me.setChecked(true);
		} else {
			radio_home.setChecked(true);
		}
	}

	/**
	 * The settings callbacks share one pattern: write through syncData, show the progress dialog
	 * and arm the 5 s timeout. The acknowledgement arrives in handleDataReceiveNoSync while the Me
	 * tab is shown. The goal write uses code 11.
	 */
	@Override
	public void onGoalUpdate() {
		writeData(11);
		dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
		mechanismSettingTimeout();
		mainHelper.updateHomeAndSleep(false, false);
	}
	

	/**
	 * Managed dialogs get MyApp's typeface on every text view before they are shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		View v = dialog.getWindow().getDecorView();
		setDialogText(v);
		super.onPrepareDialog(id, dialog);
	}
	
	//递归设置所有dialog的字体
	private void setDialogText(View v) {
		// Recurses through view groups first, so text views at any depth are reached; Button and
		// other TextView subclasses are included.
		if (v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) v;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				setDialogText(child);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(MyApp.getIntance().face);
		}
	}

	/**
	 * Profile write (code 12). Its acknowledgement, 140, is followed by the unit write when
	 * isNeedUnit is set.
	 */
	@Override
	public void onProfileUpdate() {
		writeData(12);
		dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
		mechanismSettingTimeout();
		mainHelper.updateHomeAndSleep(false, false);
	}

	/**
	 * Thin wrapper over syncData for settings writes.
	 */
	private void writeData(int mode) {
		syncData(mode);
	}

	/**
	 * The month's hourly history and the date the drawer charts are built for; currentDate is set
	 * by onDateUpdate.
	 */
	private List<HistoryHour> historyHourList_month;
	private Calendar currentDate;

	/**
	 * Stores the date picked in a fragment. The charts are redrawn only if the drawer is open;
	 * otherwise they are built when it next opens.
	 */
	@Override
	public void onDateUpdate(Calendar currentDate) {
		this.currentDate = currentDate;
		if (slidingDrawer.isOpened()) {
			if (radio_heart.isChecked()) {
				if (heart_month!=null) {
					heart_month.clear();
				}
				heart_month = DBHelper.getMonthHeartDailyList(this, profileID, currentDate);
				showHeartMonthChart(currentDate);
				showHeartWeekChart(currentDate);
			}else {
				if (historyHourList_month!=null) {
					historyHourList_month.clear();
				}
				historyHourList_month = DBHelper.getMonthHistoryHourList(this, profileID, currentDate);
				showAwakeMonthChart(currentDate);
				showAwakeWeekChart(currentDate);
			}
		}
	}
	
	/**
	 * Set by onBoundUpdate and cleared by unBoundDo. During a type 2 bound reply it turns binding
	 * completion into a plain sync.
	 */
	private boolean isUnBounding = false;

	/**
	 * Unbind: non-Nordic bands get the unbind write, then the local unbind runs at once.
	 */
	@Override
	public void onBoundUpdate() {
		BLEService mService = MyApp.getIntance().mService;
		if (mService != null) {
			
			if (DeviceHelper.isNordic()==false) {
				writeData(6542);
			}
			isUnBounding = true;
			dialog_unbounding = MainDialogHelper.showProgressDialog(this, 
					dialog_unbounding,
					getString(R.string.Bound_unbounding),
					myOnKeyListener);
			
			mechanismUnboundTimeout();
			mService.scan(false);
			unBoundDo();
			
		}
	}

	/**
	 * Day index under the finger, written by getXValue and getXValue_month and read while the
	 * touch moves.
	 */
	private int index_week;
	private int index_month;
	
	/**
	 * On the heart charts, moving the finger shows the touched day's max, average and min. Lifting
	 * it clears the marker and closes the drawer on a downward swipe of more than 100 px with less
	 * than 100 px sideways, such as down at (200, 50) and up at (230, 180). Other views go to the
	 * gesture detector. Chart touches are always consumed.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed= false;
	

		if (mChartView_heart_week != null
				&& v.getId() == mChartView_heart_week.getId()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) event.getX();
				startY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				line_value.setDrawData(0, 7, "", "", "",MyApp.getIntance().face);
				endX = (int) event.getX();
				endY = (int) event.getY();
				if (endY - startY > 100 && endX - startX < 100
						&& endX - startX > -100) {
					if (slidingDrawer.isOpened()) {
						slidingDrawer.animateClose();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int xEvent = (int) event.getX();
				float x = getXValue(xEvent, xArray_week);
				// If the finger lies outside every column, the index keeps its previous value and
				// the marker is drawn at x 0.
				int max = heartDailyList_weekly.get(index_week).getMax();
				int average = heartDailyList_weekly.get(index_week).getAverage();
				int min = heartDailyList_weekly.get(index_week).getMin();
				line_value.setDrawData(x, 7, getString(R.string.Heart_max)+max, getString(R.string.Heart_avrager)+average, getString(R.string.Heart_min)+min,MyApp.getIntance().face);
				break;
			}
			consumed = true;
			
		} else if (mChartView_heart_month != null
				&& v.getId() == mChartView_heart_month.getId()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) event.getX();
				startY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				line_value_month.setDrawData(0, 30, "", "", "",MyApp.getIntance().face);
				endX = (int) event.getX();
				endY = (int) event.getY();
				if (endY - startY > 100 && endX - startX < 100
						&& endX - startX > -100) {
					if (slidingDrawer.isOpened()) {
						slidingDrawer.animateClose();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int xEvent = (int) event.getX();
				float x = getXValue_month(xEvent, xArray_month);
				int max = heartDailyList_monthly.get(index_month).getMax();
				int average = heartDailyList_monthly.get(index_month).getAverage();
				int min = heartDailyList_monthly.get(index_month).getMin();
				line_value_month.setDrawData(x, 30, getString(R.string.Heart_max)+max, getString(R.string.Heart_avrager)+average, getString(R.string.Heart_min)+min,MyApp.getIntance().face);
				break;
			}
			consumed = true;
		} else {
			consumed =  gestureDetector.onTouchEvent(event);
		}
		return consumed;
		
	
	}

	/**
	 * Asks the service to turn Bluetooth on; the 10 s scan starts only if Bluetooth is already
	 * enabled.
	 */
	@Override
	public void onScanStartScan() {
		if (MyApp.getIntance().mService != null) {
			BluetoothAdapter mBtAdapter = MyApp.getIntance().mService.openBluetooth(this);
			if (mBtAdapter != null) {
				if (mBtAdapter.isEnabled()) {
						beginScanDevice(false);
				}
			}
		}
	}

	/**
	 * Sync request from the home tab. It needs a bound or temporary address; otherwise the user is
	 * asked to bind.
	 */
	@Override
	public void onHomeStartSync() {
		BluetoothAdapter mBtAdapter = MyApp.getIntance().mService.openBluetooth(this);
		if (mBtAdapter != null) {
			if (mBtAdapter.isEnabled()) {
				String addressBounded = DeviceHelper.getBoundDeviceAddress();
				if (addressBounded == null&&DeviceHelper.getDeviceAddressTemp()==null) {
					Toast.makeText(
							MainActivity.this,
							MainActivity.this
									.getString(R.string.Dialog_Please_bound_your_watch_firstly),
							Toast.LENGTH_SHORT).show();
				} else {
					actionClickSync();
				}
			}
		}
	}

	/**
	 * Stops scanning. isHidden also disconnects fully, and without a bound address any pending
	 * connection is dropped.
	 */
	@Override
	public void onScanStopScan(boolean isHidden) {
		if (isHidden) {
			 MainBleHelper.disconnect();
		}
		if (MyApp.getIntance().mService != null) {

			MyApp.getIntance().mService.scan(false);

			if (DeviceHelper.getBoundDeviceAddress() == null) {
				 MyApp.getIntance().mService.disconnect();
			}
		}
		TimerHelper.cancelTimer(timer_bound_timeout);
		TimerHelper.cancelTimer(timer_scan_timeout);
		DialogHelper.hideDialog(dialog_bounding);
		DialogHelper.hideDialog(dialog_sync);
	}

	/**
	 * Refreshes the alarm list and, when isSync is true, writes the alarms (code 3) with the
	 * progress dialog and timeout.
	 */
	@Override
	public void onAlarmSetUpdate(int alarmId, boolean isSync) {
		AlarmFragment fragment = (AlarmFragment) fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_ALARM");
		if (fragment != null) {
			fragment.updateAlarm(alarmId);
		}
		if (isSync) {
			writeData(3);
			dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
			mechanismSettingTimeout();
		}

	}

	/**
	 * Firmware for which isSH08orSH06Before20160501 is true gets the day-mode write (code 2).
	 * Everything else gets the clock written again (code 1), whose reply 129 outside a sync counts
	 * as a plain acknowledgement.
	 */
	@Override
	public void onDayTimeUpdate() {
		mainHelper.updateHomeAndSleep(false, false);
		if (DeviceHelper.isSH05orSH09()||DeviceHelper.isSH09u()) {
			writeData(1);
		} else {
			if (isSH08orSH06Before20160501) {
				writeData(2);
			} else {
				writeData(1);
			}
		}

		dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
		mechanismSettingTimeout();
	}

	@Override
	public void onAlarmUpdate() {
		writeData(3);
		dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
		mechanismSettingTimeout();
	}

	/**
	 * Starts the app download if the download service is bound.
	 */
	@Override
	public void onAboutUpdateApk() {
		if (MyApp.getIntance().mServiceDownload != null) {
			MyApp.getIntance().mServiceDownload.start();
		}
	}

	/**
	 * After a firmware image update, returns to home and reconnects.
	 */
	@Override
	public void onAboutUpdateImg() {
		radio_home.setChecked(true);
		updateBluetoothScan(false);
	}
	
	/**
	 * While this is true, the main receiver ignores device discoveries.
	 */
	private boolean isUpDataScanStart = false;
	
	@Override
	public void onUpDataScanStart(boolean isUpDataScanStart) {
		this.isUpDataScanStart = isUpDataScanStart;
	}

	/**
	 * Touch vibration write (code 84), acknowledged by 212.
	 */
	@Override
	public void onTouchVibrationUpdate() {
		writeData(84);
		dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
		mechanismSettingTimeout();
	}

	/**
	 * Same as onScanStartScan, but with the 30 s scan window.
	 */
	@Override
	public void onScanStartScan0509() {
		if (MyApp.getIntance().mService != null) {
			BluetoothAdapter mBtAdapter = MyApp.getIntance().mService.openBluetooth(this);
			if (mBtAdapter != null) {
				if (mBtAdapter.isEnabled()) {
						beginScanDevice(true);
				}
			}
		}
	}

	
	/**
	 * Same teardown as onScanStopScan, for the 0509 scan fragment.
	 */
	@Override
	public void onScanStopScan0509(boolean isHidden) {
		if (isHidden) {
			 MainBleHelper.disconnect();
		}
		if (MyApp.getIntance().mService != null) {

			MyApp.getIntance().mService.scan(false);
			if (DeviceHelper.getBoundDeviceAddress() == null) {
				 MyApp.getIntance().mService.disconnect();
			}
		}
		TimerHelper.cancelTimer(timer_bound_timeout);
		TimerHelper.cancelTimer(timer_scan_timeout);
		DialogHelper.hideDialog(dialog_bounding);
		DialogHelper.hideDialog(dialog_sync);
	}

	/**
	 * Device types 2, 3 and 7 return to home and reconnect by the stored address. Other types scan
	 * through updateBluetoothScanSmart, which does not require a bound address.
	 */
	@Override
	public void onBoundSuccess(boolean isDeviceChanged, int deviceType) {
		if (deviceType == 2 || deviceType == 3 || deviceType == 7) {
			radio_home.setChecked(true);
			updateBluetoothScan(false);
		}else {
			isSmartMovement0608Connectting = true;
			isDisconnect = true;
			updateBluetoothScanSmart(false);
		}
	}

	/**
	 * Drops the main fragments so they are recreated in the new language, then reloads fonts and
	 * labels.
	 */
	@Override
	public void onLanguageUpdate() {
		mainHelper.removeAllMainFragment();
		initFont();
		upDateText();
	}
	
	
	/**
	 * Applies the tab bar setup again and returns to home.
	 */
	@Override
	public void onUpdateUiOk() {
		initMultApp(2);
		radio_home.setChecked(true);
	}
	
	
	private boolean isSmartMovement0509Connectting = false;
	private boolean isSmartMovement0608Connectting = false;
	
	
	/**
	 * A device change reloads the whole UI as a language change does; otherwise only home is
	 * shown.
	 */
	@Override
	public void onBoundSuccessSmart0608(boolean isDeviceChanged) {
		if (isDeviceChanged) {
			onLanguageUpdate();
		}else {
			radio_home.setChecked(true);
		}
	}

	/**
	 * The heart tab asks to connect, and scanning follows the same rules as on the other tabs.
	 */
	@Override
	public void onHeartStartSync() {
		updateBluetoothScan(false);
	}
	
	/**
	 * isChange forces heart_month to reload when the drawer opens; heart_month holds the month's
	 * heart records for the charts.
	 */
	private boolean isChange= true;
	private List<Heart> heart_month;
	/**
	 * Heart setting write (code 86); a 214 reply with mode 4 acknowledges it.
	 */
	@Override
	public void onHeartSettingUpdate() {
		writeData(86);
		dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
		mechanismSettingTimeout();
	}

	/**
	 * Marks the heart data as stale so the drawer reloads it.
	 */
	@Override
	public void onHeartStopSync() {
		isChange = true;
	}
	
	/**
	 * Builds the month heart chart: one slot per day from getLastMonthToTomorrow, filled from
	 * heart_month, with the daily average shown above it. View id 11111 lets onTouch recognise the
	 * chart, and 31 x positions give 30 touch columns.
	 */
	private void showHeartMonthChart(Calendar currentDate) {

		layout_chart_month.removeAllViews();
		
		Calendar[] calArray = CalendarHelper.getLastMonthToTomorrow(currentDate);
		
		Map<Calendar, HeartDaily> map = CalendarHelper.getDayMap_heart(calArray);

		heartDailyList_monthly = CalculateHelper.setWeekOrMonthData_heart(map, heart_month);
		Log.i("chartHeart", "heartDailyList_monthly size = "+heartDailyList_monthly.size());

		mRenderer = ChartHelper.setRenderer_chart_month_heart(this, heartDailyList_monthly,MyApp.getIntance().face,currentDate);
		mDataset = ChartHelper.setDataset_chart_progress_week_heart(this, heartDailyList_monthly);

		addWeekOrMonthDailyAverage(text_average_month, heartDailyList_monthly);
		
		mChartView_heart_month = ChartFactory.getCubeLineChartView(this,mDataset, mRenderer, ChartHelper.SMOTHNESS);
		mChartView_heart_month.setId(11111);
		xArray_month = calculateXArray(31);
		
		
		mChartView_heart_month.setOnTouchListener(this);
		layout_chart_month.addView(mChartView_heart_month, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Month step chart. The days are filled from the hourly history, and the daily average divides
	 * by the number of days in the list. Axis labels rotate when the step label is longer than 3
	 * bytes in the default charset; for example, "Steps" (5 bytes) turns 90 degrees.
	 */
	private void showAwakeMonthChart(Calendar currentDate) {
		Log.i("history", "show 30 day chart start");

		layout_chart_month.removeAllViews();
		Calendar[] calArray = CalendarHelper
				.getLastMonthToTomorrow(currentDate);
		Map<Calendar, HistoryDay> map = CalendarHelper.getDayMap(calArray);

		historyList_monthly = CalculateHelper.setWeekOrMonthData(map,
				historyHourList_month);
		
		mRenderer = ChartHelper.setRenderer_chart_month(this, historyList_monthly,MyApp.getIntance().face,currentDate);
		mDataset = ChartHelper.setDataset_chart_progress_week_awake(this,
				historyList_monthly);
		mChartView = ChartFactory.getCubeLineChartView(this,mDataset, mRenderer, ChartHelper.SMOTHNESS);
		
		String text_step = map_step_month.getText().toString();
		int length = text_step.getBytes().length;
		if (length > 3) {
			map_step_month.setDegrees(90);
			map_cal_month.setDegrees(90);
		} else {
			map_cal_month.setDegrees(90);
			map_step_month.setDegrees(0);
		}
		
		layout_chart_month.addView(mChartView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Log.i("history", "show 30 day chart end");

		int totle = 0;
		for (int i = 0; i < historyList_monthly.size(); i++) {
			HistoryDay history = historyList_monthly.get(i);
			if (history != null) {
				totle += history.getStep();
			}
		}
		int average = totle / historyList_monthly.size();
	
		text_average_month.setText(getString(R.string.Movement_Daily_Average)+String.valueOf(average));
		
		Log.i("history", "show average end");
	}
	
	/**
	 * Week heart chart. The week's records are cut from heart_month with one slot per day; id
	 * 11112 and 8 x positions give 7 touch columns.
	 */
	private void showHeartWeekChart(Calendar currentDate) {
		layout_chart_week.removeAllViews();
		heartDailyList_weekly.clear();
		List<Heart> weeklyHistoryHourList = CalculateHelper.getWeekHistoryHourListHeart(currentDate, heart_month);
		
		Calendar[] calArray = CalendarHelper.getLastWeekToTomorrow(currentDate);	
		Map<Calendar, HeartDaily> map = CalendarHelper.getDayMap_heart(calArray);

		heartDailyList_weekly = CalculateHelper.setWeekOrMonthData_heart(map, weeklyHistoryHourList);
		
		mDataset = ChartHelper.setDataset_chart_progress_week_heart(this,heartDailyList_weekly);
		mRenderer = ChartHelper.setRenderer_chart_month_heart(this, heartDailyList_weekly,MyApp.getIntance().face,currentDate);
		
		
		addWeekOrMonthDailyAverage(text_average_week, heartDailyList_weekly);
		mChartView_heart_week = ChartFactory.getCubeLineChartView(this,mDataset, mRenderer, ChartHelper.SMOTHNESS);
		mChartView_heart_week.setId(11112);
		xArray_week = calculateXArray(8);
		

		mChartView_heart_week.setOnTouchListener(this);
		layout_chart_week.addView(mChartView_heart_week, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
	}
	/**
	 * Average of the daily averages, rounded half up: 70 and 71 give 70.5 + 0.5, shown as 71. An
	 * empty list gives 0/0 as a float, which is NaN, and the int cast turns it into 0.
	 */
	private void addWeekOrMonthDailyAverage(TextView v,List<HeartDaily> list){
		int average=0;
		for (HeartDaily h : list) {
			average+=h.getAverage();
		}
		int size = list.size();
		average = (int) ((float)average/size+0.5);
		v.setText(getString(R.string.Movement_Daily_Average)+average);
	}
	 /**
	  * Splits the plot width into count - 2 intervals starting at ChartHelper.LEFT and produces
	  * count points. The last point lies one interval past the plot, so the points form count - 1
	  * columns. With a width of 1080 and LEFT + RIGHT of 120, count 8 gives an interval of 160 and
	  * 7 columns.
	  */
	 private float[] calculateXArray(int count) {
		 float[] xArray = new float[count];
		 
			width = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
					.getRight();
			float length = width - ChartHelper.LEFT - ChartHelper.RIGHT;
			float interval = length / (float) (count - 2);
			int mark = ChartHelper.LEFT;
			for (int i = 0; i < count; i++) {
				xArray[i] = mark + i * interval;
			}
		 return xArray;
	 }
	 
	 /**
	  * Finds the column containing xEvent, stores its index in index_week and returns its left
	  * edge. Outside every column it returns 0 and leaves the index unchanged.
	  */
	 private float getXValue(int xEvent,float[] xArray){
		 float f=0;
		 for (int i = 0; i+1 < xArray.length; i++) {
				if (xEvent >=xArray[i] && xEvent < xArray[i+1]) {
				index_week = i;
				
				f = xArray[i];
					break;
				} 
			}
		 return f;
	 }

	 /**
	  * Month version of getXValue, writing index_month.
	  */
	 private float getXValue_month(int xEvent,float[] xArray){
		 float f = 0;
		 for (int i = 0; i+1 < xArray.length; i++) {
				if (xEvent >=xArray[i] && xEvent < xArray[i+1]) {
					 index_month = i;
					f = xArray[i];
					break;
				} 
			}
		 return f;
	 }
	
	/**
	 * Week step chart built from the month's hourly history; its average always divides by 7 days.
	 */
	private void showAwakeWeekChart(Calendar currentDate) {
		Log.i("history", "show 7 day chart start");
		layout_chart_week.removeAllViews();
		historyList_weekly.clear();
		List<HistoryHour> weeklyHistoryHourList = CalculateHelper
				.getWeekHistoryHourList(currentDate, historyHourList_month);
		
		Calendar[] calArray = CalendarHelper.getLastWeekToTomorrow(currentDate);	
		Map<Calendar, HistoryDay> map = CalendarHelper.getDayMap(calArray);
		
		
		historyList_weekly = CalculateHelper.setWeekOrMonthData(map, weeklyHistoryHourList);
		
		
		mDataset = ChartHelper.setDataset_chart_progress_week_awake(this,historyList_weekly);
		mRenderer = ChartHelper.setRenderer_chart_week(this, historyList_weekly,MyApp.getIntance().face, 6,currentDate);
		mChartView = ChartFactory.getCubeLineChartView(this,mDataset, mRenderer, ChartHelper.SMOTHNESS);
		String text_step = map_step_week.getText().toString();
		int length = text_step.getBytes().length;
		if (length > 3) {
			map_step_week.setDegrees(90);
			map_cal_week.setDegrees(90);
		} else {
			map_cal_week.setDegrees(90);
			map_step_week.setDegrees(0);
		}
		layout_chart_week.addView(mChartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		int totle = 0;
		for (int i = 0; i < historyList_weekly.size(); i++) {
			HistoryDay history = historyList_weekly.get(i);
			if (history != null) {
				totle += history.getStep();
			}
		}
		int average = totle / 7;

		text_average_week.setText(getString(R.string.Movement_Daily_Average)+String.valueOf(average));
	
	}

	/**
	 * Binds DownloadService for app updates.
	 */
	private void initServiceDownload() {
		Intent it = new Intent(this, DownloadService.class);
		bindService(it, mServiceConnectedDownload, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Handles a pairing request for a device that is not yet bonded and whose name starts with
	 * SH09. It sets a fixed PIN, creates the bond and cancels the pairing prompt through ClsUtils.
	 * Any exception is only logged.
	 */
	@SuppressLint("NewApi")
	private void doRequestPari(Intent intent){
		
		BluetoothDevice btDevice =
				(BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
		if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED){
			Log.i("bound", "已经绑定");
		}else{
			Log.i("bound", "没有绑定");
			try {
				
				Log.i("bound", "invoke setpin :"+btDevice);
				if (btDevice!=null && btDevice.getName()!=null&& btDevice.getName().startsWith("SH09")) {
					Log.i("bound", "devicesh09");
					Log.i("bound", "devicesh09:"+btDevice.getName());
					
					Class<BluetoothDevice> c = BluetoothDevice.class;
					String pin = "1234";
					ClsUtils.setPin(c, btDevice, pin);
					ClsUtils.createBond(BluetoothDevice.class,btDevice);
					ClsUtils.cancelPairingUserInput(BluetoothDevice.class,btDevice);					
				}
			} catch (Exception e) {
				Log.i("bound", "e = " + e);
			}
		}
	}

	/**
	 * Main reconnect entry point. With neither a bound nor a temporary address, the link is
	 * dropped. When not connected, Bluetooth is switched on, and if it is already enabled a
	 * background loop or a foreground scan starts. When connected, nothing happens.
	 */
	private void updateBluetoothScan(boolean isBackgroundScan) {
		
		ble_state = BLE_STATE_NULL; // 等待下次链接
		addressBounded = DeviceHelper.getBoundDeviceAddress();
		System.out.println("address Bounded = " + addressBounded);
		if (addressBounded == null&&DeviceHelper.getDeviceAddressTemp()==null) {
			MainBleHelper.disconnect();
		} else if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {

				BluetoothAdapter mBtAdapter = MyApp.getIntance().mService.openBluetooth(this);
				if (mBtAdapter != null) {
					if (mBtAdapter.isEnabled()) {

						if (isBackgroundScan) {// 离开应用调用
							beginScanDevice_background();
						} else {
							beginScanDevice(MyApp.getIntance().mService);
						}
						
					}
				}
		} else if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
		}
	}
	
	
	/**
	 * Same as updateBluetoothScan without the address check.
	 */
	private void updateBluetoothScanSmart(boolean isBackgroundScan) {
		
		ble_state = BLE_STATE_NULL; // 等待下次链接

		if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {

				BluetoothAdapter mBtAdapter = MyApp.getIntance().mService.openBluetooth(this);
				if (mBtAdapter != null) {
					if (mBtAdapter.isEnabled()) {

						if (isBackgroundScan) {// 离开应用调用
							beginScanDevice_background();
						} else {
							beginScanDevice(MyApp.getIntance().mService);
						}
						
					}
				}
		} else if (MyApp.getIntance().mService != null
				&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
		}
	}

	/**
	 * Releasing back on a progress dialog cancels what that dialog is waiting for. Returning false
	 * lets the dialog's own back handling still run.
	 */
	private OnKeyListener myOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (keyCode == android.view.KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (dialog == dialog_sync) {
					// Cancelling a sync first sends finish_sync (code 113) to the band. It then
					// stops the timers, disconnects if the link never came up and lets a paused
					// heart measurement resume.
					timerSetSyncDelay(113);
					
					TimerHelper.cancelTimer(timer_sync_delay);
					TimerHelper.cancelTimer(timer_sync_timeout);
					
					if (MyApp.getIntance().mService.getConnectionState()!=BluetoothProfile.STATE_CONNECTED) {
						MyApp.getIntance().mService.scan(false);
						MyApp.getIntance().mService.disconnect();
					}
					
					if (isSyncing) {
						Toast.makeText(MainActivity.this,
								getString(R.string.Dialog_stop_synchronizing),
								Toast.LENGTH_SHORT).show();
						
						ContinueHeartTest();
					}

					isSyncing = false;
					last_sync_time = System.currentTimeMillis();
					mainHelper.returnSettingFragment();
				} else if (dialog == dialog_bounding) {
					if (MyApp.getIntance().mService != null) {
						TimerHelper.cancelTimer(timer_bound_timeout);
						MainBleHelper.disconnect();
						mainHelper.updateScanFragment(false);
						DeviceHelper.setDeviceAddressTemp(null);

						Toast.makeText(MainActivity.this,
								getString(R.string.Bound_stop_lock),
								Toast.LENGTH_SHORT).show();
					}
				} else if (dialog == dialog_unbounding) {
					TimerHelper.cancelTimer(timer_unbound_timeout);
				} else if (dialog == dialog_setting) {
					TimerHelper.cancelTimer(timer_unbound_timeout);
					TimerHelper.cancelTimer(timer_setting_timeout);
				}
			}
			return false;
		}
	};

	/**
	 * Writes the double-click mode directly, without a dialog or timeout, and only while
	 * connected.
	 */
	@Override
	public void updateDoubleClick() {
		if(mApp.mService != null && mApp.mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED){
			int double_click = DeviceHelper.getDoubleClickMode();
			
			System.out.println("updateDoubleClick");
			mApp.mService.set_double_click_mode(double_click);
		}
	}

	/**
	 * Writes the blood pressure values and waits for an acknowledgement under the 5 s setting
	 * timeout.
	 */
	@Override
	public void onBloodPressureSave(int sbp, int dbp) {
		MyApp.getIntance().mService.set_blood_pressure(sbp, dbp);
		dialog_setting = MainDialogHelper.showProgressDialog(this, dialog_setting, getString(R.string.Dialog_synchronizing), myOnKeyListener);
		mechanismSettingTimeout();
	}
}
