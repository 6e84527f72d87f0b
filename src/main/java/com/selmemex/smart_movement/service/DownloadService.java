package com.selmemex.smart_movement.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.FileHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.yundong.trasense.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/*
 * 在更新app版本时 设置更新后，统一下载一次
 * */


@SuppressLint({ "ShowToast", "HandlerLeak" })
public class DownloadService extends Service{
	private final String TAG = "DownloadService";
	public static final String ACTION_CANCLE_DOWNLODAD_APK = "com.yundong.trasense_movement.download.ACTION_CANCLE_DOWNLODAD";
	
	private DownloadBinder binder = new DownloadBinder();
	private boolean canceled;
	private int progress;
	private volatile Thread downLoadThread;
	private Notification mNotification;
	private boolean serviceIsDestroy = false;
	private Context mContext = this;
	private static final int NOTIFY_ID = 0;
	// Static and set to null after each cancel; setUpNotification looks it up again when it is
	// null.
	public static NotificationManager mNotificationManager;
	private Notification.Builder builder;
	private RemoteViews contentView;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 114:
				mNotificationManager.cancel(NOTIFY_ID);
				mNotificationManager = null;
				installApk();
				break;
			case 115:
				if(mNotificationManager!=null){
					mNotificationManager.cancel(NOTIFY_ID);
					mNotificationManager = null;
				}
				break;
			case 116:
				if(mNotificationManager == null){
					break;
				}
				int rate = msg.arg1;
				if(rate < 100){
					contentView.setTextViewText(R.id.tv_progress, rate + "%");
					contentView.setProgressBar(R.id.progressbar, 100, rate,
							false);
					mNotification = builder.build();
					mNotificationManager.notify(NOTIFY_ID, mNotification);
				}else{
					System.out.println("下载完毕!!!!!!!!!!!");
					// At 100 the custom progress layout is dropped for a plain completed
					// notification that clears on tap, and the service stops itself.
					mNotification.flags=Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView = null;

					builder.setContentTitle("下载完成");
					builder.setContentText("文件已下载完毕");
					builder.setAutoCancel(true);
					mNotification = builder.build();
					mNotificationManager.notify(NOTIFY_ID, mNotification);
					serviceIsDestroy = true;
					DownloadService.this.stopSelf();
				}
				break;

			default:
				break;
			}
		};
	};


	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		initReceiver();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		// Unbinding ends the download and its notification and clears the service reference held
		// in MyApp.
		cancel();
		cancelNotification();
		stopDownload();
		MyApp.getIntance().mServiceDownload = null;
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.i(TAG, "onRebind");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		stopDownload();
		unregisterReceiver(onClickReceiver);
		cancel();//service destory now canceled it
		cancelNotification();
		serviceIsDestroy = true;
	}
	
	public void start(){
		Log.i(TAG, "dowloadTread = "+downLoadThread);
		//如果正在下载，则不做任何事
		if(!(downLoadThread != null && downLoadThread.isAlive())){
			if(downLoadThread != null){
				Log.i(TAG, "    isalive = " + downLoadThread.isAlive());
			}
			progress = 0;
			setUpNotification();
			// The outer thread is held in downLoadThread until it replaces it with the inner thread,
			// so the isAlive check above covers both.
			downLoadThread = new Thread(){
				public void run() {
					startDownload();
				};
			};
			downLoadThread.start();
		}
	}
	
	public void cancel(){
		canceled = true;
	}
	
	public int getProgress(){
		return progress;
	}
	
	public boolean isCanceled(){
		return canceled;
	}
	
	public boolean serviceIsDestroy(){
		return serviceIsDestroy;
	}

	// Removal goes through the handler, so it runs on the handler's thread whatever thread calls
	// this.
	public void cancelNotification(){
		mHandler.sendEmptyMessage(115);
	}

	private void startDownload() {
		// Cleared before the thread starts, so an earlier cancel does not end the new download at
		// once.
		canceled = false;
		downloadApk();
	}
	
	public void stopDownload(){
		if(mNotificationManager != null){
			mNotificationManager.cancel(NOTIFY_ID);
			mNotificationManager = null;
		}
	}
	
	/**
	 * 
	 * 创建通知
	 */
	private void setUpNotification() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
		// 自定义状态栏布局

		int icon = R.drawable.image_app_logo_ts;
		CharSequence tickerText = getString(R.string.About_Start_download);
		long when = System.currentTimeMillis();
		builder = new Notification.Builder(getApplicationContext())
		.setAutoCancel(false).setOngoing(true)
		.setSmallIcon(icon);

		contentView = new RemoteViews(getPackageName(),R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, getString(R.string.About_Downloading));
		builder.setTicker(tickerText);
		builder.setContent(contentView);
		mNotification = builder.build();;

		// 自定义点击事件
		Intent buttonIntent = new Intent(ACTION_CANCLE_DOWNLODAD_APK);
		// 这里加了广播，所及INTENT的必须用getBroadcast方法
		PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);
		contentView.setOnClickPendingIntent(R.id.text_cancle, pendButtonIntent);

		// 将此通知放到通知栏
		mNotificationManager.notify(NOTIFY_ID, mNotification);

	}

	/**
	 * 下载apk文件并上报进度
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "***开始下载***");
			HttpURLConnection conn=null;
			InputStream is=null;
			FileOutputStream fos=null;
			try {
				URL url = new URL(VersionHelper.getUpdateServer() + "/download/android_Trasense.apk");
				conn=(HttpURLConnection)url.openConnection();
				conn.connect();
				int length=conn.getContentLength();
				is=conn.getInputStream();
				FileHelper.newDir(FileHelper.PATH_APK);
				File ApkFile = new File(FileHelper.FILE_NAME_APK);
				fos=new FileOutputStream(ApkFile);
				int count=0;
				byte buf[]=new byte[1024];
				// Progress is posted only when it rises by at least one percent. For example,
				// 1,024,000 bytes read 1024 at a time take 1000 reads but send about 100 messages.
				int lastRate=0;
				do {
					int numread=is.read(buf);
					count+=numread;
					progress =(int)(((float)count/length)*100);
					Message msg = mHandler.obtainMessage();
					msg.what = 116;
					msg.arg1 = progress;
					if(progress >= lastRate + 1){
						// While canceled, progress is still updated but not posted.
						if(!canceled){
							mHandler.sendMessage(msg);
						}
						lastRate = progress;
					}
					// A read of zero or less ends the loop before write is reached; install is
					// posted and canceled set so the loop stops.
					if(numread<=0){
						//下载完成通知安装
						mHandler.sendEmptyMessage(114);
						canceled = true;
						break;   
					}
					fos.write(buf,0,numread);
				} while(!canceled);//点击取消就停止下载
				fos.close();
				is.close();
			} catch(MalformedURLException e) {
				e.printStackTrace(); 
			} catch(IOException e) {
				e.printStackTrace(); 
			} finally {
				try { if(fos!=null) fos.close(); } catch(IOException e) { e.printStackTrace(); }
				try { if(is!=null) is.close(); } catch(IOException e) { e.printStackTrace(); }
				if(conn!=null) conn.disconnect();
			}
		}
	};
	/**
	 * 下载更新文件
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	/**
	 * 安装apk
	 *
	 */
	private void installApk() {
		File apkfile = new File(FileHelper.FILE_NAME_APK);
		// Only an existing file with this app's package name and matching signatures is handed to
		// the installer.
		if(apkfile.exists() && isSignedLikeThisApp(apkfile)){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}

	/**
	 * 校验apk包名及签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// An archive with no signatures is rejected. Arrays.equals compares the signatures in
			// order, element by element.
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public class DownloadBinder extends Binder{
		public DownloadService getService(){
			return DownloadService.this;
		}
	}
	
	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CANCLE_DOWNLODAD_APK);
		AppHelper.registerReceiver(this, onClickReceiver, filter);
	}
	
	private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CANCLE_DOWNLODAD_APK)) {// 判断点击事件
				Log.i(TAG, "click cancle");
				 //这里写处理点击Notification按钮后的逻辑。
				 cancel();
				 cancelNotification();
				 serviceIsDestroy = true;
				 stopSelf();
			}
		}
	};

	

}
