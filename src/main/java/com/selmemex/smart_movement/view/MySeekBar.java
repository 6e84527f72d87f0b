package com.selmemex.smart_movement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * SeekBar with a label that follows the thumb: an optional picture (setBitmap) and the progress
 * value as text, drawn under the track in the bottom padding. setIshide(true) hides the label.
 * Paddings are in dp, the text size in sp.
 */
public class MySeekBar extends SeekBar {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap;
	private int imagePaddingX, imagePaddingY;
	private int textPaddingX, textPaddingY;
	private boolean ishide = false;

	public MySeekBar(Context context) {
		super(context);
		init();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setTextSize(14);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setTextSize(int sp) {
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setMyPadding(int left, int top, int right, int bottom) {
		setPadding(dp(left), dp(top), dp(right), dp(bottom));
	}

	/** offset of the picture from the thumb (x) and from the track's bottom (y) */
	public void setImagePadding(int x, int y) {
		imagePaddingX = dp(x);
		imagePaddingY = dp(y);
		invalidate();
	}

	/** offset of the text's centre from the thumb (x) and of its top from the track's bottom (y) */
	public void setTextPadding(int x, int y) {
		textPaddingX = dp(x);
		textPaddingY = dp(y);
		invalidate();
	}

	/** drawable resource of the label picture; 0 for none */
	public void setBitmap(int resId) {
		bitmap = resId == 0 ? null : BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	public void setIshide(boolean ishide) {
		this.ishide = ishide;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ishide) {
			return;
		}
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		float thumbX = getPaddingLeft() + (getMax() > 0 ? (float) track * getProgress() / getMax() : 0);
		float trackBottom = getHeight() - getPaddingBottom();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, thumbX - bitmap.getWidth() / 2f + imagePaddingX, trackBottom + imagePaddingY, null);
		}
		canvas.drawText(String.valueOf(getProgress()), thumbX + textPaddingX,
				trackBottom + textPaddingY - textPaint.ascent(), textPaint);
	}
}
