package com.selmemex.smart_movement.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard hiding and input limits for edit fields.
 */
public class KeyBoardHelper {

	/**
	 * Hides the soft keyboard from whichever view of the activity has the focus.
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the soft keyboard opened for the given field, focused or not.
	 */
	public static void hideKeyboard3(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Keeps the whole number typed into the field between min and max: a larger number is replaced
	 * by max and a smaller one by min while typing. An empty field is left alone.
	 */
	public static void setEditTextCount(final EditText editText, final int min, final int max) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (text.equals("")) {
					return;
				}
				int num;
				try {
					num = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					return;
				}
				// setText re-enters this watcher, but the new text is in range so it stops there.
				if (num > max) {
					editText.setText(String.valueOf(max));
					editText.setSelection(editText.length());
				} else if (num < min) {
					editText.setText(String.valueOf(min));
					editText.setSelection(editText.length());
				}
			}
		});
	}
}
