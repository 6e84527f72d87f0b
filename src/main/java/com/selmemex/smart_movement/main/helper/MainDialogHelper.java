/*
 * Static helpers that build and show the main screen's dialogs. The sync and progress helpers take
 * the caller's current dialog, create one only when it is null, and return it, so callers keep the
 * returned instance and pass it back to reuse it. The exit sheet and the vibrate dialog are built
 * anew on each call. The update dialog picks its button actions from app_or_img: 0 for the app, 1
 * for the band firmware.
 */
package com.selmemex.smart_movement.main.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.VersionHelper;
import com.selmemex.smart_movement.service.BLEService;
import com.yundong.trasense.R;

public class MainDialogHelper {
	/****
	 * 对话框
	 */
	public static Dialog showSyncDialog(Context context,Dialog mDialogTip,View v,String cont,DialogInterface.OnKeyListener listener){
		// The style, content view and key listener are applied only when the dialog is created; a
		// reused dialog is just shown again, with the passed view and listener left unused.
		if(mDialogTip == null){
			mDialogTip = new Dialog(context,R.style.new_circle_progress);
			mDialogTip.setContentView(v);
			mDialogTip.setOnKeyListener(listener);
			mDialogTip.setCanceledOnTouchOutside(false);
			mDialogTip.show();
		}else{
			mDialogTip.show();
			
		}
		return mDialogTip;
	}
	public static ProgressDialog showProgressDialog(Context context,ProgressDialog dialog,String cont,DialogInterface.OnKeyListener listener){
	
			// With a null dialog and a null context, nothing is shown and null is returned. An
			// existing dialog is shown again and its message replaced with cont, while its key
			// listener stays as first set.
			if(dialog == null&&context!=null){
				dialog = DialogHelper.showProgressDialog(context, cont);
				dialog.setOnKeyListener(listener);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if(dialog != null){
				dialog.show();
				dialog.setMessage(cont);
			}
		return dialog;
	}
	public static void showExitDialog(final Activity context){
		final String ss[] = { context.getString(R.string.Dialog_Completely_exit),
				context.getString(R.string.Dialog_Run_in_the_background) };
		// Declared final so the background button's listener can dismiss it.
		final AlertDialog alertDialon = new AlertDialog.Builder(context)
				.create();
		View view = View.inflate(context, R.layout.view_exit, null);
		TextView tv_exit=(TextView) view.findViewById(R.id.tv_exit);
		TextView tv_background=(TextView) view.findViewById(R.id.tv_background);
		
		tv_exit.setTypeface(MyApp.getIntance().face);
		tv_background.setTypeface(MyApp.getIntance().face);
		tv_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.finish();
				
			}
		});
		// Complete exit finishes the activity. Background calls moveTaskToBack(false), which only
		// moves the task if this activity is its root, then dismisses the sheet.
		tv_background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.moveTaskToBack(false);
				alertDialon.dismiss();
				
			}
		});
		alertDialon.setView(view);
		// Placed at the bottom of the screen, and a touch outside cancels it.
		alertDialon.getWindow().setGravity(Gravity.BOTTOM);
		alertDialon.setCanceledOnTouchOutside(true);
		alertDialon.show();
	}
	public static AlertDialog showVibrateDialog(Context context, View view) {
		final AlertDialog dialog = new AlertDialog.Builder(context,R.style.CustomAlertDialog).create();
		// Zero spacing drops the default padding around the custom view. Outside touches don't
		// close it, so the caller must dismiss the returned dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	//更新检测
	public static void showUpdateDialog(final Context context, String msg,final int app_or_img,
			FragmentManager fMgr,final Handler myHandler) {
		DialogHelper
				.showAlertDialog_3(
						context,
						context.getString(R.string.About_Detects_new_version),
						msg,
						//正面按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {//app 固件版本的更新方式区分
								// Any app_or_img other than 0 or 1 makes the positive button do
								// nothing.
								if(app_or_img ==0){
									if (MyApp.getIntance().mServiceDownload != null) {
										MyApp.getIntance().mServiceDownload.start();
									}
								}else if(app_or_img == 1){
									// The firmware update is broadcast only while mService reports
									// STATE_CONNECTED. Otherwise the user is asked to connect
									// the band first.
									if(MyApp.getIntance().mService != null && MyApp.getIntance().mService.getConnectionState() == BLEService.STATE_CONNECTED){
										Intent intent = new Intent("com.yundong.trasense_movement..action_click_update_img_version");
										context.sendBroadcast(intent);
									}else{
										Toast.makeText(context, context.getString(R.string.Dialog_Please_connect_to_your_band_firstly), Toast.LENGTH_SHORT).show();
									}
								}
								
							}
						},
						//放弃按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining a firmware update does nothing more. Declining an app
								// update calls checkVersionUpdate again with 1 on myHandler.
								if(app_or_img == 0){//app才进行检测更新
									VersionHelper.checkVersionUpdate(context, myHandler, 1);
								}
								
							}
						});
	}
}
