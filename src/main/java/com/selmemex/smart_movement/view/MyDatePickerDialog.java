package com.selmemex.smart_movement.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker for the day pages. month counts from 0, as in Calendar.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
