package com.selmemex.smart_movement.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date and number formats. They are fixed to English, so digits and the '.' separator
 * stay the same in every language: the database stores these strings and the code parses them
 * back.
 */
public class FormatHelper {

	public static final SimpleDateFormat sdf_HH = new SimpleDateFormat("HH", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_HH_mm_ss = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_MM_dd = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_yyyy_MM_dd_HH = new SimpleDateFormat("yyyy-MM-dd HH", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm",
			Locale.ENGLISH);
	public static final SimpleDateFormat sdf_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.ENGLISH);

	// 整数, 如 7
	public static final DecimalFormat df_0 = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	// 两位整数, 如 07
	public static final DecimalFormat df_00 = new DecimalFormat("00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

	// 一位小数, 如 1.5
	public static DecimalFormat df_0_0() {
		return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	// 两位小数, 如 1.25
	public static DecimalFormat df_0_00() {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/**
	 * Sets the app's current typeface (MyApp.face) on every TextView under root, buttons and edit
	 * fields included.
	 */
	public static void changeFonts(ViewGroup root, Activity activity) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(MyApp.getIntance().face);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v, activity);
			}
		}
	}

	/**
	 * Sets the colour resource colorId on every TextView under root.
	 */
	public static void changeFontsColor(ViewGroup root, Activity activity, int colorId) {
		int color = activity.getResources().getColor(colorId);
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			} else if (v instanceof ViewGroup) {
				changeFontsColor((ViewGroup) v, activity, colorId);
			}
		}
	}
}
