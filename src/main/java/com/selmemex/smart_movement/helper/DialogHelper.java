package com.selmemex.smart_movement.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

/**
 * Plain alert and progress dialogs. A null listener just closes the dialog.
 */
public class DialogHelper {

	// 提示框: 一个确定按钮
	public static void showAlertDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.Dialog_Commit, listener).show();
	}

	// 确认框: 确定 / 取消
	public static void showAlertDialog_2(Context context, String title, String message,
			DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancel) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.Dialog_Commit, listenerOk)
				.setNegativeButton(R.string.Dialog_Cancel, listenerCancel).show();
	}

	/**
	 * Scanning for the band needs location services on; OK opens their settings page.
	 */
	public static void showAlertDialog_2_for_scan(final MainActivity activity) {
		showAlertDialog_2(activity, activity.getString(R.string.Dialog_Notice),
				"Searching for the band needs location services. Please turn them on.",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivity(intent);
					}
				}, null);
	}

	// 更新提示: 确定 / 取消, 不可点外部取消
	public static void showAlertDialog_3(Context context, String title, String message,
			DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancel) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.Dialog_Commit, listenerOk)
				.setNegativeButton(R.string.Dialog_Cancel, listenerCancel).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Builds a spinner progress dialog with the message; the caller shows it.
	 */
	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * Builds a horizontal progress dialog (the band restarting after an update); the caller sets
	 * the maximum and shows it.
	 */
	public static ProgressDialog showProgressDialog_restart(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(message);
		return dialog;
	}

	// 关闭显示中的对话框, 之后可再次 show()
	public static void hideDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
