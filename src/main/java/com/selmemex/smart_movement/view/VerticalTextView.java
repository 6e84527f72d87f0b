package com.selmemex.smart_movement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn turned by setDegrees (clockwise). At 90 or 270 degrees the text runs along the
 * view's height, so width and height are swapped when measuring: a chart's axis label then takes
 * a narrow column. 0 draws as a plain TextView.
 */
public class VerticalTextView extends TextView {
	private int degrees = 0;

	public VerticalTextView(Context context) {
		super(context);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegrees(int degrees) {
		this.degrees = degrees;
		requestLayout();
		invalidate();
	}

	/** 90 or 270 (or -90) */
	private boolean isVertical() {
		return degrees % 180 != 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isVertical()) {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (degrees % 360 == 0 || layout == null) {
			super.onDraw(canvas);
			return;
		}
		canvas.save();
		if (isVertical()) {
			// Turn about the top-left corner, then move the turned text back into the view.
			if ((degrees % 360 + 360) % 360 == 90) {
				canvas.translate(getWidth(), 0);
			} else {
				canvas.translate(0, getHeight());
			}
			canvas.rotate(degrees);
			TextPaint paint = getPaint();
			paint.setColor(getCurrentTextColor());
			paint.drawableState = getDrawableState();
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
			layout.draw(canvas);
		} else {
			canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
			super.onDraw(canvas);
		}
		canvas.restore();
	}
}
