/*
 * Shows the phone app's version and the band firmware version, checks an update server for newer
 * ones, and drives the firmware upgrade of the connected band. Version checks and the image
 * download run on worker threads and report back through myHandler. Its messages change shared
 * flags such as isChecking and isUpdating and open the next dialog. For some band models the
 * upgrade goes through the DFU library: the band is told to enter update mode, a scan looks for
 * its shifted address, and dfuReceiver follows the service's log, error and progress broadcasts.
 * Other models get the image through ImgAsyncTask after a chain of band broadcasts handled in
 * myBLEBroadcastReceiver. The host activity must be a MainActivity implementing
 * OnAboutUpdateListener.
 */
package com.selmemex.smart_movement.main.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selmemex.smart_movement.bean.ImgVersion;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.global.Global;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FileHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.ParserHelper;
import com.selmemex.smart_movement.helper.ShareHelper;
import com.selmemex.smart_movement.helper.SkyUpdateHelper;
import com.selmemex.smart_movement.helper.TimerHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.service.DfuService;
import com.selmemex.smart_movement.task.ImgAsyncTask;
import com.yundong.trasense.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class AboutFragment extends KeyDownBaseFragment {

	/**
	 * Message codes for myHandler about the app version check. They must stay distinct from the
	 * image codes below because both share one switch.
	 */
	public static final int HANDLER_APK_VERSION_UPDATE = 111;
	public static final int HANDLER_APK_VERSION_LATEST = 112;
	public static final int HANDLER_APK_VERSION_CHACK_FAIL = 113;
	public static final int HANDLER_APK_DOWNLOAD_OK = 114;
	public static final int HANDLER_APK_DOWNLOAD_CANCLE = 115;
	public static final int HANDLER_APK_DOWNLOAD_UPDATE = 116;

	/**
	 * Image update message codes. HANDLER_IMG_OK_RESTART is posted every 200 ms by timer_restart
	 * to advance the restart dialog.
	 */
	public static final int HANDLER_IMG_VERSION_UPDATE = 1111;
	public static final int HANDLER_IMG_VERSION_LATEST = 1112;
	public static final int HANDLER_IMG_VERSION_CHACK_FAIL = 1113;
	public static final int HANDLER_IMG_DOWNLOAD_OK = 1114;
	public static final int HANDLER_IMG_UPDATE_OK = 1115;
	public static final int HANDLER_IMG_UPDATE_FAIL = 1116;
	public static final int HANDLER_IMG_NO_SUPPERT = 1117;
	public static final int HANDLER_IMG_OK_RESTART = 1118;
	public static final int HANDLER_IMG_UP_FAIL = 1119;

	/**
	 * Values passed to clickCheck to choose the app check or the image check.
	 */
	public static final int TYPE_APP = 0;
	public static final int TYPE_IMG = 1;

	/**
	 * Exact log texts from the DFU service's BROADCAST_LOG that dfuReceiver compares against. The
	 * first leads to a retry or a failure, the second marks success.
	 */
	public static final String DFU_DEVICE_DISCONNECTED = "[DFU] Disconnected";
	public static final String DFU_FINISH = "[DFU] Activate and Reset request sent";

	/**
	 * Preference keys written by onUploadClicked before each DFU start.
	 */
	private static final String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
	private static final String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
	private static final String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";
	private static final String PREFS_FILE_TYPE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_TYPE";

	/**
	 * Preference keys read by onUploadClicked to configure DfuServiceInitiator; when a key is
	 * unset, the defaults given there apply.
	 */
	public static final String SETTINGS_ASSUME_DFU_NODE = "settings_assume_dfu_mode";
	public static final String SETTINGS_KEEP_BOND = "settings_keep_bond";
	public static final String SETTINGS_NUMBER_OF_PACKETS = "settings_number_of_packets";
	public static final String SETTINGS_PACKET_RECEIPT_NOTIFICATION_ENABLED = "settings_packet_receipt_notification_enabled";

	/**
	 * dialog_updating is created once by showUpdatingDialog and reused for every later upgrade.
	 * dialog_checking is recreated by each clickCheck made with a network connection.
	 */
	private ProgressDialog dialog_checking;
	private ProgressDialog dialog_updating;
	private ProgressDialog dialog_restart;
	private Thread thread_downLoad_img;
	/**
	 * True only while a version check started by clickCheck is pending. myHandler drops check
	 * results while it is false, for example after the checking dialog was dismissed.
	 */
	private boolean isChecking = false;
	private TextView text_title;
	private TextView text_version;
	private TextView text_version_code;
	private TextView text_check_version;
	private TextView text_auto_check;
	private ToggleButton button_switch;
	private TextView text_check_version_watch;
	private TextView text_version_watch;
	private TextView text_version_code_watch;
	private LinearLayout layout_check_version_watch;
	private LinearLayout layout_useless;
	private ImageView iv_img_up_brline;

	/**
	 * True from startUpIMG until success, failure or cancel. It gates HANDLER_IMG_DOWNLOAD_OK,
	 * parseResult and timer_set_mem_dev.
	 */
	private boolean isUpdating = false;
	/**
	 * Restart dialog progress, from 0 to 100, advanced one step per HANDLER_IMG_OK_RESTART.
	 */
	private int second = 0;
	private Timer timer_restart;
	private Timer getBatteryTimer;
	private OnAboutUpdateListener mCallback;
	private MainActivity activity;

	private ImgAsyncTask task;
	/**
	 * pathImg, pathImgVersion and type are set by checkImgVersion or haveNewVersion for the H03
	 * type, before startUpIMG downloads pathImg.
	 */
	private String pathImg;
	private String pathImgVersion;
	private String type;
	private long fileSize;
	private String serviceVersion = null;
	private String serviceVersion_img = null;
	private String currentVersion_img;
	/**
	 * Zip name under FileHelper.PATH_IMG that onUploadClicked hands to the DFU service. The H03
	 * paths switch it to H03P_NP.zip, the same name the download uses for H03Pro bands.
	 */
	private String IMG_FILE_NAME = "SHO9.zip";
	/**
	 * dealDevice is the address the band is expected to advertise in DFU mode, computed by
	 * dealSelectMac. receiveDevice compares scan results against it.
	 */
	private String dealDevice;
	private String currentDevice;
	/**
	 * Device name given to DfuServiceInitiator and stored under PREFS_DEVICE_NAME.
	 */
	private static final String DEVICENAME = "DfuTarg";
	private Timer timer_set_mem_dev;
	
	/**
	 * Request codes that tell onRequestPermissionsResult whether to reopen the app update dialog
	 * or the image update dialog once storage permission is granted.
	 */
	private static final int REQUECT_CODE_APP = 6;
    private static final int REQUECT_CODE_IMG = 7;

	/**
	 * Handler built without an explicit Looper, so it runs on the looper of the thread that
	 * creates the fragment. Worker threads, timers, ImgAsyncTask and the receivers post here so
	 * dialogs and toasts change on that thread.
	 */
	@SuppressLint("HandlerLeak") public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_APK_VERSION_UPDATE:
				// Results are ignored once isChecking is false, which the dismiss listener sets
				// when the user closes the checking dialog early.
				if (isChecking) {
					// Without storage permission the update dialog is deferred:
					// onRequestPermissionsResult with REQUECT_CODE_APP shows it if the user grants
					// the permission.
					if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) 
					{
						//如果没有写sd卡权限
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUECT_CODE_APP);
				   }else
				   {
					showUpdateDialog_app();
				   }
					DialogHelper.hideDialog(dialog_checking);
					isChecking = false;
				}
				break;
			case HANDLER_APK_VERSION_LATEST:
				if (isChecking) {
					DialogHelper.hideDialog(dialog_checking);
					Toast.makeText(getActivity(), getString(R.string.About_Is_already_the_latest_version), Toast.LENGTH_SHORT)
							.show();
					isChecking = false;
				}
				break;
			case HANDLER_APK_VERSION_CHACK_FAIL:
				if (isChecking) {
					DialogHelper.dismissDialog(dialog_checking);
					Toast.makeText(getActivity(), getString(R.string.About_Check_fail), Toast.LENGTH_SHORT).show();
					isChecking = false;
				}
				break;
			case HANDLER_IMG_VERSION_UPDATE:
				if (isChecking) {
					// Same deferral as the app case, but with REQUECT_CODE_IMG so the image dialog
					// is shown after the permission is granted.
					if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) 
					{
						//如果没有写sd卡权限
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUECT_CODE_IMG);
				   }else
				   {
					showUpdateDialog_img();
				   }
					DialogHelper.hideDialog(dialog_checking);
					isChecking = false;
				}
				break;
			case HANDLER_IMG_VERSION_LATEST:
				if (isChecking) {
					DialogHelper.hideDialog(dialog_checking);
					Toast.makeText(getActivity(), getString(R.string.About_Is_already_the_latest_version), Toast.LENGTH_SHORT).show();
					isChecking = false;
				}
				break;
			case HANDLER_IMG_VERSION_CHACK_FAIL:
				if (isChecking) {
					DialogHelper.dismissDialog(dialog_checking);
					Toast.makeText(getActivity(), getString(R.string.About_Check_fail), Toast.LENGTH_SHORT).show();
					isChecking = false;
				}
				break;
			case HANDLER_IMG_DOWNLOAD_OK:
				// The download thread posts this message. If the user backed out meanwhile,
				// isUpdating is false and nothing is written to the band.
				if (isUpdating) {
					writeImgToWatch();
				}
				break;
			case HANDLER_IMG_UPDATE_OK:
				// The server version becomes the stored band version, so the label and later
				// checks see the new one.
				VersionHelper.setVersionWatch(serviceVersion_img);
				text_version_code_watch.setText(VersionHelper.getVersionWatch());
				DialogHelper.hideDialog(dialog_updating);

				if (task != null) {
					task.setRunning(false);
					task = null;
				}
				isUpdating = false;
				// isAdded guards the getString and toast calls, which need an attached fragment.
				if (isAdded()) {
					Toast.makeText(getActivity(),
							getString(R.string.About_Upgrade_success), Toast.LENGTH_SHORT).show();

					// init download updateTime
					SkyUpdateHelper.saveLastUpdateTime(getActivity());
					// H03Pro bands skip the roughly 20-second restart dialog and go straight to
					// the activity callback.
					if (!DeviceHelper.isH03Pro()) {
						showRestartDialog();
					} else {
						mCallback.onAboutUpdateImg();
					}
				}

				break;
			case HANDLER_IMG_UP_FAIL:
			// Both failure codes share one cleanup: stop the download thread and the transfer
			// task, hide the dialog and clear isUpdating.
			case HANDLER_IMG_UPDATE_FAIL:
				if (thread_downLoad_img != null) {
					thread_downLoad_img.interrupt();
					thread_downLoad_img = null;
				}

				DialogHelper.hideDialog(dialog_updating);

				if (task != null) {
					task.setRunning(false);
					task = null;
				}
				isUpdating = false;

				Toast.makeText(getActivity(), getString(R.string.About_Upgrade_failed), Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_IMG_NO_SUPPERT:
				DialogHelper.dismissDialog(dialog_checking);
				Toast.makeText(getActivity(), getString(R.string.About_Upgrade_no_support), Toast.LENGTH_SHORT).show();
				break;
			// timer_restart posts this every 200 ms. After 100 steps, about 20 seconds, the timer
			// stops, the dialog closes and the activity is told the image update finished.
			case HANDLER_IMG_OK_RESTART:
				if (second < 100) {
					second++;
					dialog_restart.setProgress(second);
				} else {
					TimerHelper.cancelTimer(timer_restart);
					DialogHelper.dismissDialog(dialog_restart);
					
					mCallback.onAboutUpdateImg();
				}
			}
			super.handleMessage(msg);
		}
	};

	private DialogInterface.OnDismissListener myOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Clearing isChecking makes myHandler drop any version result the worker thread posts
			// after the user closed the checking dialog.
			isChecking = false;
		}
	};

	private CompoundButton.OnCheckedChangeListener myOnCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Persists the auto-check preference; initValue restores the toggle from it on resume.
			VersionHelper.setAutoCheckVersion(isChecked);
		}
	};

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// layout_useless is shown in place of the watch check row when the band has no image
			// update, and clicking it does nothing.
			switch (v.getId()) {
			// back
			case R.id.button_back: {
				FragmentHelper.actionBackSettings(AboutFragment.this,
						"FRAGMENT_SETTINGS_ABOUT");
				break;
			}
			case R.id.layout_check_version_watch: {
				clickCheck(TYPE_IMG);
				break;
			}
			case R.id.layout_check_version: {
				clickCheck(TYPE_APP);
				break;
			}
			case R.id.layout_useless:
				break;
			}
		}
	};

	/**
	 * Downloads pathImg into the image folder on a worker thread and reports through myHandler;
	 * downloadImg starts it.
	 */
	private Runnable RunnableDownLoadImg = new Runnable() {
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(pathImg);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				is = conn.getInputStream();
				FileHelper.newDir(FileHelper.PATH_IMG);
				File file;
				// H03Pro images go to PATH_IMG plus H03P_NP.zip, matching the IMG_FILE_NAME that
				// onUploadClicked passes to the DFU service for the H03 type. Other bands use
				// Global.FILE_NAME_IMG, which parseResult reads back.
				if (DeviceHelper.isH03Pro()) {
					file = new File(FileHelper.PATH_IMG + "H03P_NP.zip");
				} else {
					file = new File(Global.FILE_NAME_IMG);
				}
				fos = new FileOutputStream(file);
				int numread;
				byte buf[] = new byte[1024];
				// Copies the stream in 1024-byte chunks until read reports the end of the stream.
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
				}
				// Posted before the streams are closed. The finally block closes them again and
				// only logs any close errors.
				myHandler.sendEmptyMessage(HANDLER_IMG_DOWNLOAD_OK);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ConnectException e) {
				myHandler.sendEmptyMessage(HANDLER_IMG_UPDATE_FAIL);
				// Connect time out
			} catch (IOException e) {
				// Network Error
				e.printStackTrace();
				MyApp.getIntance().isAriUpWork = false;
				myHandler.sendEmptyMessage(HANDLER_IMG_UPDATE_FAIL);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	/**
	 * True only while a DFU-mode scan started by writeImgToWatch is running; device-found
	 * broadcasts are ignored otherwise.
	 */
	private boolean isUpDataScanStart = false;

	/**
	 * Handles band broadcasts. It is registered in onCreateView and unregistered in onDestroy.
	 */
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_UPDATE_RESULST")) {
				parseResult(intent);
			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR")) {
				// A descriptor write triggers the memory command, which starts its 6-second
				// watchdog.
				timer_set_mem_dev();
			} else if(action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BOUND_INFO")){
				Log.i("test", "在AboutFragment收到解绑成功返回广播，打开升级notify");
				byte[] value = intent.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
				Log.i("test", "在AboutFragment收到解绑成功返回广播，value:"+Arrays.toString(value));
				// Only a reply with value[1] equal to 2 and a status byte of 0 enables the image
				// notify on the service.
				byte status = value[2];
				if((value[1]==2)&&(status==(byte)0x00)){
					Log.i("test", "在AboutFragment收到解绑成功返回广播，打开升级notify");
					MyApp.getIntance().mService.set_notify_true_img();
				}
			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND")) {
				if (isUpDataScanStart) {
					receiveDevice(intent);
				}
			} else if (action.equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BATTERY")) {
				// Any battery reply stops the 1-second watchdog from startBatteryTimer, even a
				// reply the upgrade did not ask for.
				TimerHelper.cancelTimer(getBatteryTimer);
				getBatteryTimer = null;
				if(isUpDataNeedBattery){
				      byte[] value = intent.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
				      receiveBattery(value);
						Log.d("isUpDataNeedBattery", "battery level:" + DeviceHelper.getBatteryLevel());
						// Proceeds with startUpIMG when the fresh level is at least 3. Otherwise
						// it closes the updating dialog and shows a warning.
						if(DeviceHelper.getBatteryLevel() >= 3){
							startUpIMG();
						}else{
							if(dialog_updating!=null){
								dialog_updating.dismiss();
								dialog_updating.cancel();
							}
							DialogHelper.showAlertDialog(getActivity(), "升级提示",
									"当前电量不足60%,请保持电量大于60%再升级", null);
						}
						isUpDataNeedBattery = false;
				 }
			}
		}
	};
	/**
	 * Set when the upgrade had to read the battery level first, so the next battery reply decides
	 * whether startUpIMG runs.
	 */
	private boolean isUpDataNeedBattery = false;

	/**
	 * Follows the DFU service through LocalBroadcastManager. BROADCAST_ACTION is also in its
	 * filter, so the pause request from cancelUpData reaches this receiver but falls through the
	 * switch.
	 */
	private BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	switch (intent.getAction()) {
        	case "no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG":
        	{
        		// A disconnect during DFU goes to dealConnectedFail, which retries or gives up.
        		// The finish text posts success and restarts the activity's normal scan.
        		if(intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_LOG_INFO").equals(DFU_DEVICE_DISCONNECTED)){
        			dealConnectedFail();
        		}else if(intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_LOG_INFO").equals(DFU_FINISH)){
        			myHandler.sendEmptyMessage(HANDLER_IMG_UPDATE_OK);
        			MyApp.getIntance().isAriUpWork = false;
        			if(activity!=null){
        				activity.beginScanDevice(MyApp.getIntance().mService);
        			}
        		}
        		
        		break;
        	}
        	case "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR":
        	{
        		dealUpError();
        		break;
        	}
        	case "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS":
        	{
        		dealUpProgress(intent);
        		break;
        	   }
        	}
    	}
    };

	/**
	 * Retry counter for dealConnectedFail: values 0 to 2 retry, and 3 or more end in the failure
	 * dialog. cancelUpData sets it to 4 so the next disconnect fails at once.
	 */
	private int connectNum = 0;

	private boolean isFailDialogShow = false;

	private AlertDialog.Builder upfailDialog;

	/**
	 * Counts failure dialogs shown. It is only ever incremented, so upFailDialog shows at most one
	 * per fragment instance.
	 */
	private int failDialogTime = 0;

	public boolean isUpdating() {
		return isUpdating;
	}

	/**
	 * Builds the view, wires the receivers and sets the visibility of the watch check row. A true
	 * newVersion argument starts the image download at once through haveNewVersion, with no server
	 * check.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_about_watch,
				container, false);
		initUI(view);
		initTextFont();
		initBroadcastReceiver();
		initMultApp(2);
		
		Bundle bundle=getArguments();
        if(bundle!=null){
        	String upData = "newVersion";
        	boolean haveNewVersion = bundle.getBoolean(upData);
        	if(haveNewVersion){
				haveNewVersion();
        	}
        }

		return view;
	}

	public void onHiddenChanged(boolean hidden) {
		// Refreshes the labels when the fragment is shown again, since hiding and showing a
		// fragment does not call onResume.
		if (!hidden) {
			initValue();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		initValue();
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clears the flags, stops timers and dialogs, and unregisters both receivers the same way
		// initBroadcastReceiver registered them.
		isChecking = false;
		isUpdating = false;
		
		TimerHelper.cancelTimer(timer_set_mem_dev);
		TimerHelper.cancelTimer(timer_restart);
		DialogHelper.dismissDialog(dialog_restart);
		DialogHelper.dismissDialog(dialog_checking);
		getActivity().unregisterReceiver(myBLEBroadcastReceiver);
		LocalBroadcastManager.getInstance(getContext()).
			unregisterReceiver(dfuReceiver);
	}

	@Override
	public void onAttach(Activity activity) {
		// Both casts fail for any activity that is not a MainActivity implementing
		// OnAboutUpdateListener, and either failure is rethrown with the listener message.
		try {
			this.activity = (MainActivity) activity;
			mCallback = (OnAboutUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAboutUpdateListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onKeyDown() {
		FragmentHelper.actionBackSettings(this,
				"FRAGMENT_SETTINGS_ABOUT");
	}

	// ----------------------------------------------------------------

	private void downloadImg() {
		// Creates a new thread on each call. Keeping the reference lets the failure handler and
		// the back key interrupt it.
		thread_downLoad_img = new Thread(RunnableDownLoadImg);
		thread_downLoad_img.start();
	}

	private void clickCheck(int app_or_img) {
		// The checking dialog is shown and isChecking is set before the worker thread starts, so a
		// fast result is not dropped by the isChecking guard in myHandler.
		if (ShareHelper.isConnectingToInternet(getActivity())) {
			dialog_checking = DialogHelper.showProgressDialog(getActivity(),
					getString(R.string.About_loading_version_info));
			dialog_checking.setOnDismissListener(myOnDismissListener);
			dialog_checking.show();
			isChecking = true;
			if (app_or_img == TYPE_APP) {
				checkAppVersion();
			} else if (app_or_img == TYPE_IMG) {
				checkImgVersion();
			}
		} else {
			isChecking = false;
			Toast.makeText(getActivity(),
					getString(R.string.About_no_network), Toast.LENGTH_SHORT).show();
		}
	}

	private void checkAppVersion() {
		Thread t = new Thread() {
			public void run() {
				// Runs on a worker thread. A null version on either side is reported as a failed
				// check.
				String currentVersion = VersionHelper.getVersionName(getActivity());
				serviceVersion = VersionHelper
						.getVersionFromServer(VersionHelper.getUpdateServer() + "/GPSManager/servlet/GetVersions?flag=1");
				System.out.println("serviceVersion:" + serviceVersion);
				if ((currentVersion != null) && (serviceVersion != null)) {
					boolean isNewVerion = VersionHelper.isNewVersion(
							currentVersion, serviceVersion);
					if (isNewVerion) {
						myHandler.sendEmptyMessage(HANDLER_APK_VERSION_UPDATE);
					} else {
						myHandler.sendEmptyMessage(HANDLER_APK_VERSION_LATEST);
					}
				} else {
					myHandler.sendEmptyMessage(HANDLER_APK_VERSION_CHACK_FAIL);
				}
				super.run();
			}
		};
		t.start();
	}

	private void checkImgVersion() {
		// The current version is read from the watch label, so initValue must have filled it
		// first. The placeholder -- means no version is known, and the update is refused.
		currentVersion_img = text_version_code_watch.getText().toString();
		if (currentVersion_img.equals("--")) {
			myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
		} else {
			ImgVersion imgVersion = VersionHelper
					.parserImgVersion(currentVersion_img);
			
			if(imgVersion != null){
				type =  imgVersion.getType();
				if(type != null){
					// Only the H03 type, in any letter case, has an update source. Any other type,
					// or a version that fails to parse, posts HANDLER_IMG_NO_SUPPERT.
					if(type.equalsIgnoreCase("H03")){
						pathImgVersion = VersionHelper.getUpdateServer() + "/GPSManager/servlet/GetVersions?flag=50";
						pathImg = VersionHelper.getUpdateServer() + "/download/H03P_NP.zip";
						IMG_FILE_NAME = "H03P_NP.zip";
						Thread t = new Thread() {
							public void run() {
								serviceVersion_img = VersionHelper.getVersionFromServer(pathImgVersion);
								if (currentVersion_img != null
										&& serviceVersion_img != null) {
									if (currentVersion_img.equals("--")) {
										myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
									} else {
										ImgVersion imgVersionCurrent = VersionHelper.parserImgVersion(currentVersion_img);
										ImgVersion imgVersionService = VersionHelper.parserImgVersion(serviceVersion_img);
										if (imgVersionCurrent != null && imgVersionService != null) {
											// Newer means the server image's date is after the
											// band's date, so equal dates report the latest
											// version.
											boolean isNew = CalendarHelper.isDate1AfterDate2(imgVersionService.getDate(), imgVersionCurrent.getDate());
											if (isNew) {
												// initMultApp(1) can queue LATEST first. myHandler
												// then shows the latest toast, clears isChecking and
												// drops the UPDATE that follows.
												initMultApp(1);
												myHandler.sendEmptyMessage(HANDLER_IMG_VERSION_UPDATE);
											} else {
												myHandler.sendEmptyMessage(HANDLER_IMG_VERSION_LATEST);
											}
										} else {
											// Versions that cannot be parsed are treated as the
											// latest version, not as a failed check.
											myHandler.sendEmptyMessage(HANDLER_IMG_VERSION_LATEST);
										}
									}
								} else {
									myHandler.sendEmptyMessage(HANDLER_IMG_VERSION_CHACK_FAIL);
								}
								super.run();
							}
						};
						t.start();
					}else{
						myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
					}
				}else{
					myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
				}
			}else{
				myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
			}
		}
	}

	private void writeImgToWatch() {
		    // Needs a connected service; otherwise both dialogs close and the user is asked to
		    // connect the band.
		    if (MyApp.getIntance().mService != null
					&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
		    	showUpdatingDialog();
		   		dialog_updating.setMessage(getString(R.string.About_Upgrade));
				// These models upgrade through the DFU service: prepareAirUp asks the band to
				// enter update mode, and the scan looks for dealDevice so that receiveDevice can
				// start DFU. Other models go through set_bound_state and the band broadcasts that
				// lead to parseResult.
				if (DeviceHelper.isSH09()||
						DeviceHelper.isSH09u()||
						DeviceHelper.isH03Pro()) {
					MyApp.getIntance().mService.send_prepareAirUp();
					isUpDataScanStart = true;
					how2ScanDevice(isUpDataScanStart);
				}else{
					MyApp.getIntance().mService.set_bound_state((byte) 0);
				}
			} else {
				DialogHelper.hideDialog(dialog_updating);
				DialogHelper.hideDialog(dialog_checking);
				Toast.makeText(getActivity(), getString(R.string.Dialog_Please_connect_to_your_band_firstly), Toast.LENGTH_SHORT).show();
			}
	}

	private void receiveBattery(byte[] value) {
		// Stores the level read from value[1]; a null payload stores -1.
		int level = -1;
		if (value != null) {
			level = ParserHelper.getByteValue(value[1]);
		}
		Log.i("testdevice", "level = "+level);
		DeviceHelper.setBatteryLevel(level);
	}

	private void receiveDevice(Intent intent) {
		BluetoothDevice device = intent.getExtras().getParcelable(
				BluetoothDevice.EXTRA_DEVICE);
		// Stops the scan and starts DFU once the shifted address set by startUpIMG is seen; other
		// devices are ignored.
		if(device.getAddress()!=null){
		   if(device.getAddress().equals(dealDevice)){
			 how2ScanDevice(false);
			 onUploadClicked();
		   }
		}
	}

	private void how2ScanDevice(boolean how){
		// Keeps the flag, the service's scan and the activity's scan state in step.
		isUpDataScanStart = how;
		MyApp.getIntance().mService.scan(how);
		mCallback.onUpDataScanStart(how);
	}

	private void parseResult(Intent intent) {
		if (isUpdating) {
			byte[] value = intent.getByteArrayExtra("com.yundong.trasense_movement.le.UPADTEDATA");
			if (value != null) {
				// The first byte is a signed result code. A value of 2 only logs; 16 cancels the
				// memory watchdog and starts sending the image; any other value stops the upgrade
				// and shows the code.
				int result = value[0];
				if (result == 2) {
					Log.i("test", "写入成功");
				} else if (result == 16) {
					Log.i("test", "开启成功");
					TimerHelper.cancelTimer(timer_set_mem_dev);

					String path = Global.FILE_NAME_IMG;
					if (path != null && !(path.equals(""))) {
						byte[] value_img = SkyUpdateHelper.getFileValue(path);
						// Stops an earlier task so that only one task sends to the band.
						if (task != null) {
							task.setRunning(false);
							task = null;
						}
						// The task reports through myHandler and updates dialog_updating itself.
						task = new ImgAsyncTask(getActivity(), MyApp.getIntance().mService,
								myHandler, value_img, dialog_updating);
						task.execute(null, null);
					}
				} else {
					Log.i("test", getString(R.string.About_Upgrade_stop_code) + result);
					myHandler.sendEmptyMessage(HANDLER_IMG_UPDATE_FAIL);

					Toast.makeText(getActivity(), getString(R.string.About_Upgrade_stop_code) + result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// ---------------- 5. tool -----------------------------
	private void showUpdateDialog_app() {
		// The dialog's confirm button hands the app update over to the activity.
		DialogHelper.showAlertDialog_3(getActivity(), getString(R.string.About_Detects_new_version), "TRASENSE"
				+ "  " + serviceVersion, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				mCallback.onAboutUpdateApk();
			}
		}, null);
	}

	private void showUpdateDialog_img() {
		DialogHelper.showAlertDialog_3(getActivity(), getString(R.string.About_Detects_new_version), serviceVersion_img,
		           new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Needs a connected band. Battery checks then decide whether to download
						// now, read the level first, or refuse.
						if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
							// Nordic03P bands need a level of at least 3, other bands at least 60.
							// A level equal to DEF_BATTERY_LEVEL means it has to be read first, so
							// getBattery runs and the battery broadcast decides.
							if (DeviceHelper.isNordic03P()) {//nordic03P升级检测电量
								if (DeviceHelper.getBatteryLevel() >= 3) {
									showUpdatingDialog();
									dialog_updating
											.setMessage(getString(R.string.About_Downloading));
									startUpIMG();
								} else if(DeviceHelper.getBatteryLevel() == DeviceHelper.DEF_BATTERY_LEVEL){
									showUpdatingDialog();
									dialog_updating
											.setMessage(getString(R.string.About_Downloading));
									isUpDataNeedBattery = true;
									getBattery();
								} else {
									DialogHelper.showAlertDialog(getActivity(),
											getString(R.string.Up_Data_Test),
											getString(R.string.Up_Data_Noty), null);
								}
							}else{
								if (DeviceHelper.getBatteryLevel() >= 60) {
									showUpdatingDialog();
									dialog_updating.setMessage(getString(R.string.About_Downloading));
									startUpIMG();
								}else if(DeviceHelper.getBatteryLevel() == DeviceHelper.DEF_BATTERY_LEVEL){
									showUpdatingDialog();
									dialog_updating
											.setMessage(getString(R.string.About_Downloading));
									isUpDataNeedBattery = true;
									getBattery();
								}else {
									DialogHelper.showAlertDialog(getActivity(),
											getString(R.string.Up_Data_Test),
											getString(R.string.Up_Data_Noty), null);
								}
							}

						}else {
							isUpdating = false;
							DialogHelper.hideDialog(dialog_updating);
							DialogHelper.hideDialog(dialog_checking);
							Toast.makeText(getActivity(), getString(R.string.Dialog_Please_connect_to_your_band_firstly), Toast.LENGTH_SHORT).show();
						}

					}
				}, 
				null);
	}

	private void getBattery(){
		// Requests the level on a worker thread. It spins until no heart setting is in progress or
		// the continue flag is set, and clears that flag so the level is requested only once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (MyApp.getIntance().mService != null
						&& MyApp.getIntance().mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
					while(true){
						if(!MyApp.isHeartSetWork){
							MyApp.getIntance().mService.get_battery_level();
							break;
						}else{
							if(MyApp.isHeartSetContinue){
								System.out.println("MyApp.isHeartSetContinue");
								MyApp.isHeartSetContinue = false;
								MyApp.getIntance().mService.get_battery_level();	
								break;
							}
						}
					}
					// Arms the 1-second watchdog after the request; the battery broadcast cancels
					// it.
					startBatteryTimer();
				}
			}
		}).start();
	}

	private void startBatteryTimer(){
		// Reuses the existing timer. dealUpError runs on the timer's thread if no reply arrives
		// within 1000 ms.
		if(getBatteryTimer == null){
			getBatteryTimer = new Timer();
		}
		getBatteryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				dealUpError();
			}
		}, 1000);
	}

	private void dealUpError(){
		// Shared failure path for DFU errors and the battery timeout: cancel, close the dialog,
		// post HANDLER_IMG_UP_FAIL and resume the activity's normal scan.
		cancelUpData();
		if(dialog_updating!=null){
			DialogHelper.hideDialog(dialog_updating);
		}
		MyApp.getIntance().isAriUpWork = false;
		myHandler.sendEmptyMessage(HANDLER_IMG_UP_FAIL);
		if(activity!=null){
			activity.beginScanDevice(MyApp.getIntance().mService);
		}
	}

	private void startUpIMG(){
		// dealDevice is computed before the download so receiveDevice can match it. isUpdating
		// must be set first, or HANDLER_IMG_DOWNLOAD_OK is ignored.
		currentDevice = DeviceHelper.getBoundDeviceAddress();
		dealDevice = dealSelectMac();
		isUpdating = true;
		MyApp.getIntance().isAriUpWork = true;
		downloadImg();
	}

	// The device in DFU mode advertises with the bound address' last byte incremented by one
	private String dealSelectMac() {
		// Example: AA:BB:CC:DD:EE:0F gives AA:BB:CC:DD:EE:10, a last byte of 09 becomes 0A after
		// zero padding, and FF wraps to 00 without carrying into the byte before it.
		String dealMac="";
		String[] macs = DeviceHelper.getBoundDeviceAddress().trim().split(":");
		String lastmac =  macs[macs.length-1];
		if(lastmac.equalsIgnoreCase("ff")){
			macs[macs.length-1] = "00";
		}else{
			long intLast = Long.parseLong(lastmac, 16);
			intLast++;
			// The new last byte comes out in uppercase even when the bound address was lowercase;
			// the other bytes keep their case.
			String hex = Long.toHexString(intLast).toUpperCase();
			if(hex.length()<2){
				hex = "0"+hex;
			}
		    macs[macs.length-1] =  hex;
		}
		int length = macs.length;
		for(int i=0; i<length;i++){
			dealMac+=macs[i];
			if(i<length-1){
				dealMac+=":";
			}
		}
		return dealMac;
	}


	private void cancelUpData(){
		// Runs only while attached, because the scan callback and LocalBroadcastManager need the
		// activity. It clears every update flag and sends the DFU action broadcast with
		// EXTRA_ACTION 0, the pause request.
		if(isAdded()){
		how2ScanDevice(false);
		connectNum=4;
		isUpdating=false;
		isUpDataNeedBattery = false;
		MyApp.getIntance().isAriUpWork = false;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
		pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
		manager.sendBroadcast(pauseAction);
		}
	}

	private void showUpdatingDialog() {
		// Created once and kept; later calls only show it again.
		if (dialog_updating == null) {
			dialog_updating = DialogHelper.showProgressDialog(getActivity(), getString(R.string.About_Upgrade));
			dialog_updating.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back, on key release, stops the download thread and the image task, and
					// Nordic03P bands also pause DFU. Returning false leaves the key to the
					// dialog's own handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							Toast.makeText(getActivity(), getString(R.string.About_Upgrade_stop), Toast.LENGTH_SHORT).show();
							if (thread_downLoad_img != null) {
								thread_downLoad_img.interrupt();
								thread_downLoad_img = null;
							}
							if (task != null) {
								task.setRunning(false);
							}
							if (DeviceHelper.isNordic03P()) {
								cancelUpData();
							}
							isUpdating=false;
						}
					}
					return false;
				}
			});
		}
		dialog_updating.setCanceledOnTouchOutside(false);
		dialog_updating.show();
	}

	private void showRestartDialog() {
		// Progress runs from 0 to 100 and the dialog cannot be cancelled; second restarts at 0
		// each time.
		if (dialog_restart == null) {
			dialog_restart = DialogHelper.showProgressDialog_restart(
					getActivity(), getString(R.string.About_Upgrade_Tracker_is_restarting));
			dialog_restart.setMax(100);
		}
		dialog_restart.setCanceledOnTouchOutside(false);
		dialog_restart.setCancelable(false);
		dialog_restart.show();
		second = 0;
		timerRestart();
	}

	private void timerRestart() {
		// Posts HANDLER_IMG_OK_RESTART at once and then every 200 ms. Any previous timer is
		// cancelled first so two timers never tick together.
		TimerHelper.cancelTimer(timer_restart);
		timer_restart = new Timer();
		timer_restart.schedule(new TimerTask() {
			public void run() {
				myHandler.sendEmptyMessage(HANDLER_IMG_OK_RESTART);
			}
		}, 0, 200);
	}

	// Sends the memory command and fails the update if no answer arrives in time
	private void timer_set_mem_dev() {
		 // Ignored unless an update is running. The old watchdog is cancelled before sending, so a
		 // repeated descriptor broadcast restarts the 6-second wait instead of stacking timers.
		 if(isUpdating){
			 TimerHelper.cancelTimer(timer_set_mem_dev);
			 MyApp.getIntance().mService.set_mem_dev();
			 timer_set_mem_dev = new Timer();
		     timer_set_mem_dev.schedule(new TimerTask() {
				public void run() {
					if(myHandler!=null)
					myHandler.sendEmptyMessage(HANDLER_IMG_UPDATE_FAIL);
				}
			 }, 6000);
		 }
	}

	private void initBroadcastReceiver() {
		// Band actions are registered on the activity through AppHelper, and DFU actions through
		// LocalBroadcastManager; onDestroy unregisters each the same way.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RECEIVE_UPDATE_RESULST");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.WRITE_DESCRIPTOR");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BOUND_INFO");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BATTERY");
		AppHelper.registerReceiver(getActivity(), myBLEBroadcastReceiver, intentFilter);

		IntentFilter intent_dfu = new IntentFilter();
		intent_dfu.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
		intent_dfu.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
		intent_dfu.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		intent_dfu.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(dfuReceiver, intent_dfu);
	}

	private void dealUpProgress(Intent intent){
		 // A missing extra gives -100 and a value of 0 is skipped, so only positive percentages
		 // reach the open dialog.
		 int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", -100);
		 Log.d("hex", "progress:"+progress);
		 if(dialog_updating!=null&&progress>0&&dialog_updating.isShowing()){
             dialog_updating.setMessage("current process:"+progress+"%");
		 }
	}

	private void dealConnectedFail(){
		// Up to three retries: with connectNum at 0, 1 and 2, DFU starts again. The fourth
		// disconnect closes the dialog and resets the count.
		if(connectNum<3){
			onUploadClicked();
			connectNum++;
		}else{
			if(dialog_updating!=null){
			   dialog_updating.dismiss();
			   dialog_updating.cancel();
			}
	           upFailDialog();
	        connectNum = 0;
	    }
	}

	private void upFailDialog() {
		// Shown only when no failure dialog is open and none has been shown before.
		if(upfailDialog == null&&failDialogTime == 0){
			if(isAdded()){
				 upfailDialog = new AlertDialog.Builder(getActivity());
				upfailDialog.setCancelable(false)
						.setMessage("升级失败请在手环亮屏后重试").setTitle(null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialog.dismiss();
								upfailDialog = null;
							}
						}).show();
				failDialogTime++;
			}
		}

	}

	/**
	 * Stores the DFU settings and starts the DFU service for the device in DFU mode.
	 */
	public void onUploadClicked() {
		// Skipped when detached, because the preferences and the service start need the activity.
		if(isAdded()){
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFS_DEVICE_NAME, DEVICENAME);
		editor.putString(PREFS_FILE_NAME, IMG_FILE_NAME);
		editor.putString(PREFS_FILE_TYPE, "Distribution packet (ZIP)");
		editor.putString(PREFS_FILE_SIZE, String.valueOf(fileSize));
		editor.apply();

		// read preferences
		final boolean keepBond = preferences.getBoolean(SETTINGS_KEEP_BOND, false);
		final boolean forceDfu = preferences.getBoolean(SETTINGS_ASSUME_DFU_NODE, false);
		// Packet receipt notifications default to on for API 22 and below and off above it. A
		// non-numeric packet count falls back to 12.
		final boolean enablePRNs = preferences.getBoolean(SETTINGS_PACKET_RECEIPT_NOTIFICATION_ENABLED,
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1);
		String value = preferences.getString(SETTINGS_NUMBER_OF_PACKETS, String.valueOf(12));
		int numberOfPackets;
		try {
			numberOfPackets = Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			numberOfPackets = 12;
		}

		// Targets the DFU-mode address from dealSelectMac, recomputed from the bound address. The
		// zip path joins PATH_IMG and IMG_FILE_NAME.
		final DfuServiceInitiator starter = new DfuServiceInitiator(dealSelectMac())
				.setDeviceName(DEVICENAME)
				.setKeepBond(keepBond)
				.setForceDfu(forceDfu)
				.setPacketsReceiptNotificationsEnabled(enablePRNs)
				.setPacketsReceiptNotificationsValue(numberOfPackets)
				.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

			starter.setZip(null, FileHelper.PATH_IMG + IMG_FILE_NAME);

		starter.start(getActivity(), DfuService.class);
		}

	}

	private void initMultApp(int step) {
		// Step 1 posts LATEST when the server version is a prefix of a fixed version string. Step
		// 2 shows the watch check row only for Nordic03P bands and shows layout_useless otherwise.
		if(step==1){
			if("20150911.SH08.1".startsWith(serviceVersion_img)){
				myHandler.sendEmptyMessage(HANDLER_IMG_VERSION_LATEST);
			}
		}else if(step==2){
			//nordic03P
			 if(DeviceHelper.isNordic03P()){
				layout_check_version_watch.setVisibility(View.VISIBLE);
				iv_img_up_brline.setVisibility(View.VISIBLE);
			 }else{
				layout_check_version_watch.setVisibility(View.GONE);
				iv_img_up_brline.setVisibility(View.GONE);
				layout_useless.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initTextFont() {
		// Applies the app-wide typeface; initUI must have found the views first.
		text_version_watch.setTypeface(MyApp.getIntance().face);
		text_version_code_watch.setTypeface(MyApp.getIntance().face);
		text_title.setTypeface(MyApp.getIntance().face);
		text_version.setTypeface(MyApp.getIntance().face);
		text_version_code.setTypeface(MyApp.getIntance().face);
		text_check_version.setTypeface(MyApp.getIntance().face);
		text_auto_check.setTypeface(MyApp.getIntance().face);
		text_check_version_watch.setTypeface(MyApp.getIntance().face);
	}

	private void initValue() {
		// Reads the stored versions and the auto-check flag; checkImgVersion relies on the watch
		// label set here.
		text_version_code.setText(VersionHelper.getVersionName(getActivity()));
		text_version_code_watch.setText(VersionHelper.getVersionWatch());
		button_switch.setChecked(VersionHelper.getAutoCheckVersion());
	}

	private void initUI(View view) {
		TextView button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		text_version_watch = (TextView) view.findViewById(R.id.text_version_watch);
		text_version_code_watch = (TextView) view.findViewById(R.id.text_version_code_watch);
		text_title = (TextView) view.findViewById(R.id.text_title);
		text_version = (TextView) view.findViewById(R.id.text_version);
		text_version_code = (TextView) view.findViewById(R.id.text_version_code);
		text_check_version = (TextView) view.findViewById(R.id.text_check_version);
		text_check_version_watch = (TextView) view.findViewById(R.id.text_check_version_watch);
		text_auto_check = (TextView) view.findViewById(R.id.text_auto_check);

		button_switch = (ToggleButton) view.findViewById(R.id.button_switch);
		button_switch.setOnCheckedChangeListener(myOnCheckChangedListener);

		View layout_check_version = view.findViewById(R.id.layout_check_version);
		layout_check_version.setOnClickListener(myOnClickListener);

		layout_check_version_watch = (LinearLayout) view.findViewById(R.id.layout_check_version_watch);
		layout_check_version_watch.setOnClickListener(myOnClickListener);
		
		layout_useless = (LinearLayout) view.findViewById(R.id.layout_useless);//如果手环不支持升级则显示该布局
		layout_useless.setOnClickListener(myOnClickListener);
		
		iv_img_up_brline = (ImageView) view.findViewById(R.id.iv_img_up_brline);
	}
	/**
	 * 权限的回调
	 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
		{
	    // On grant, reopens the dialog that myHandler deferred. On denial, only a toast is shown
	    // and the check ends.
	    if(requestCode==REQUECT_CODE_APP)
		   {
		        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) 
		       {
		    	  //用户同意了授予读写sd卡权限，可进行下一步操作
		        	  showUpdateDialog_app();
		        }else 
		        {   
		        	//用户拒绝了授予读写sd卡权限，需提示用户不给予权限就无法使用功能
		        	Toast.makeText(getActivity(), "SD卡写入权限被拒绝", Toast.LENGTH_SHORT).show();
		        }
		  }else if(requestCode==REQUECT_CODE_IMG)
		  {
				if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) 
			       {
			    	  //用户同意了授予读写sd卡权限，可进行下一步操作
					  showUpdateDialog_img();
			        }else 
			        {   
			        	//用户拒绝了授予读写sd卡权限，需提示用户不给予权限就无法使用功能
			        	Toast.makeText(getActivity(), "SD卡写入权限被拒绝", Toast.LENGTH_SHORT).show();
			        }
		  }else 
		   {
			// Other request codes go to the base class.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		   }
		
	}

	/**
	 * Skips the server check: an H03 band starts the download at once, and any other type or
	 * unparsed version posts HANDLER_IMG_NO_SUPPERT.
	 */
	public void haveNewVersion() {
		//出现新版本标志后弹窗
		currentVersion_img = VersionHelper.getVersionWatch();
		ImgVersion imgVersion = VersionHelper.parserImgVersion(currentVersion_img);
		if (imgVersion != null) {
			type =  imgVersion.getType();
			if(type != null){
				if(type.equalsIgnoreCase("H03")){//出现新版本标志后弹窗
					pathImgVersion = VersionHelper.getUpdateServer() + "/GPSManager/servlet/GetVersions?flag=50";
					pathImg = VersionHelper.getUpdateServer() + "/download/H03P_NP.zip";
					IMG_FILE_NAME = "H03P_NP.zip";
					// Set before the dialog opens; startUpIMG sets it again before the download
					// starts.
					isUpdating = true;
					showUpdatingDialog();
			   		dialog_updating.setMessage(getString(R.string.About_Downloading));
					startUpIMG();
				}else{
					myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
				}
			}else{
				myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
			}
		}else{
			myHandler.sendEmptyMessage(HANDLER_IMG_NO_SUPPERT);
		}
	}

	/**
	 * Implemented by the host activity: the image update finished, an app update was chosen, and
	 * the DFU scan started or stopped.
	 */
	public interface OnAboutUpdateListener {
		public void onAboutUpdateImg();
		public void onAboutUpdateApk();
		public void onUpDataScanStart(boolean isupDataScanStart);
	}

}
