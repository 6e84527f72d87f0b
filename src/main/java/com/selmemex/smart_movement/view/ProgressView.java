package com.selmemex.smart_movement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat horizontal progress bar with round ends: the bottom colour fills the whole track and the
 * above colour covers progress / maxProgress of it from the left.
 */
public class ProgressView extends View {
	private int above_color = Color.GREEN;
	private int bottom_color = Color.LTGRAY;
	private int maxProgress = 100;
	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ProgressView(Context context) {
		super(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAbove_color(int above_color) {
		this.above_color = above_color;
		invalidate();
	}

	public void setBottom_color(int bottom_color) {
		this.bottom_color = bottom_color;
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	/** clamped to 0..maxProgress */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, maxProgress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float radius = (bottom - top) / 2;

		paint.setColor(bottom_color);
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, paint);

		if (maxProgress > 0 && progress > 0) {
			paint.setColor(above_color);
			rect.set(left, top, left + (right - left) * progress / maxProgress, bottom);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
