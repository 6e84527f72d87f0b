// Stand-in for the dinuscxj CircleProgressBar library: only the members this app calls.
package com.dinuscxj.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a percentage (0 to 100, more fills the ring) as an arc from the top, clockwise,
 * in the theme's accent colour over a faint track.
 */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int color;
	private ValueAnimator animator;
	private float progress;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
		color = a.getColor(0, Color.rgb(77, 184, 73));
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Animates the progress from one percentage to another. */
	public void setProgress(int from, int to) {
		cancelAnimation();
		animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(1000);
		animator.addUpdateListener(a -> {
			progress = (Float) a.getAnimatedValue();
			invalidate();
		});
		animator.start();
	}

	/** Shows the progress "to" at once, without animation. */
	public void setEverProgress(int from, int to) {
		cancelAnimation();
		progress = to;
		invalidate();
	}

	private void cancelAnimation() {
		if (animator != null)
			animator.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) * 0.08f, half = stroke / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half, (getWidth() + size) / 2 - half,
				(getHeight() + size) / 2 - half);
		paint.setStrokeWidth(stroke);
		paint.setColor(color);
		paint.setAlpha(50);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setAlpha(255);
		canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(progress, 100)) / 100, false, paint);
	}
}
