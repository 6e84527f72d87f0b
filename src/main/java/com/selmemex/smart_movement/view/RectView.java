package com.selmemex.smart_movement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Clear overlay laid over the plot area of the heart session bar chart. The area is cut into
 * sizeShow equal slots, one per bar, and the slots holding a record are the bars. It tells which
 * bar a tap hit and draws a translucent rounded rectangle over the chosen one. Slot numbers count
 * within the shown window: slot 0 is the leftmost bar.
 */
public class RectView extends View {
	private int start = 0;
	private float radius = 0;
	private int sizeShow = 10;
	private int size = 0;
	private int selected = -1;
	private boolean isShow = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public RectView(Context context) {
		super(context);
		init();
	}

	public RectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAlpha(40);
	}

	/**
	 * @param start    list position of the record in slot 0
	 * @param radius   corner radius of the highlight, px
	 * @param sizeShow number of slots (bars in one window)
	 * @param size     number of records in the list
	 * @param ltrb     plot-area margins; the caller has already set them as this view's margins,
	 *                 so the view covers the plot area exactly
	 */
	public void setDrawData(int start, float radius, int sizeShow, int size, int[] ltrb) {
		this.start = start;
		this.radius = radius;
		this.sizeShow = sizeShow;
		this.size = size;
		invalidate();
	}

	/** number of slots that hold a bar */
	private int getBarCount() {
		return Math.max(0, Math.min(sizeShow, size - start));
	}

	/**
	 * Slot under the point (this view's coordinates), or -1 when the point is outside the view or
	 * on a slot without a bar.
	 */
	private int getSlot(float x, float y) {
		if (sizeShow <= 0 || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return -1;
		}
		int slot = (int) (x * sizeShow / getWidth());
		return slot < getBarCount() ? slot : -1;
	}

	/**
	 * With isClick, highlights the bar under (x, y) in this view's coordinates and returns its
	 * slot, or -1 (the highlight is then kept). Without, clears the highlight and returns -1.
	 */
	public int setItemClickBackground(boolean isClick, float x, float y) {
		if (!isClick) {
			selected = -1;
			invalidate();
			return -1;
		}
		int slot = getSlot(x, y);
		if (slot != -1) {
			selected = slot;
			isShow = true;
			invalidate();
		}
		return slot;
	}

	public int setItemClickBackground(boolean isClick, int x, int y) {
		return setItemClickBackground(isClick, (float) x, (float) y);
	}

	/**
	 * As setItemClickBackground, for the front (day) page, whose touches arrive in the coordinates
	 * of the ViewPager holding this view; they are moved into this view's first.
	 */
	public int setItemClickBackgroundFront(boolean isClick, float x, float y) {
		View front = this;
		while (front.getParent() instanceof View) {
			front = (View) front.getParent();
			if (front instanceof ViewPager) {
				break;
			}
		}
		int[] own = new int[2];
		int[] frontLocation = new int[2];
		getLocationInWindow(own);
		front.getLocationInWindow(frontLocation);
		return setItemClickBackground(isClick, x - (own[0] - frontLocation[0]), y - (own[1] - frontLocation[1]));
	}

	/**
	 * Highlights the given slot when the screen opens or the window moves; a slot outside the bars
	 * shows none.
	 */
	public void FirstIn(int slot) {
		selected = slot >= 0 && slot < getBarCount() ? slot : -1;
		isShow = true;
		invalidate();
	}

	/**
	 * Shows or hides the highlight without forgetting the chosen slot.
	 */
	public void refreshRect(boolean isShow) {
		this.isShow = isShow;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isShow || selected < 0 || selected >= getBarCount() || sizeShow <= 0) {
			return;
		}
		float slotWidth = (float) getWidth() / sizeShow;
		rect.set(selected * slotWidth, 0, (selected + 1) * slotWidth, getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
