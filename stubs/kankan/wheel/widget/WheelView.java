// Stand-in for the kankan Android-wheel library: only the members this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Vertical wheel of text items, five visible; the centre one is the current item. Drag or fling to
 * turn it; it settles on the nearest item. The unit label is drawn right of the centre value.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static int itemsTextColor = Color.GRAY;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector gestures;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private ArrayWheelAdapter<?> adapter;
	private int currentItem, valueTextColor = Color.BLACK, size;
	private boolean cyclic, scrolling, touching;
	private float offset;
	private int lastScrollY;
	private String unit;
	private Drawable centerDrawable;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollBy(-dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) vy, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int n = count();
		if (n > 0)
			currentItem = cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
		offset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Unit label beside the centre value, e.g. "H" or "AM". */
	public void setUint(String unit) {
		this.unit = unit;
		requestLayout();
		invalidate();
	}

	public void setTypeFace(Typeface face) {
		paint.setTypeface(face);
		requestLayout();
		invalidate();
	}

	/** Wanted height of the wheel in px; the five visible items share it. */
	public void setSize(int size) {
		this.size = size;
		requestLayout();
	}

	/** Colour of the centre (chosen) value and its unit. */
	public void setValueTextColor(int color) {
		valueTextColor = color;
		invalidate();
	}

	/** Colour of the items other than the centre one, for all wheels. */
	public static void setItemsTextColor(int color) {
		itemsTextColor = color;
	}

	/** Drawable behind the centre item. */
	public void setCenterDrawable(int resId) {
		centerDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float itemHeight() {
		return Math.max(getHeight(), 1) / (float) VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int height = size > 0 ? size : (int) (200 * getResources().getDisplayMetrics().density);
		paint.setTextSize(height / (float) VISIBLE_ITEMS * 0.6f);
		float width = 0;
		for (int i = 0; i < count(); i++)
			width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()));
		if (unit != null) {
			paint.setTextSize(paint.getTextSize() * 0.6f);
			width += 2 * (paint.measureText(unit) + paint.getTextSize() / 2);
		}
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthSpec),
				resolveSize(height, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight(), cx = getWidth() / 2f, cy = getHeight() / 2f;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, (int) (cy - h / 2), getWidth(), (int) (cy + h / 2));
			centerDrawable.draw(canvas);
		}
		int n = count();
		if (n == 0)
			return;
		paint.setTextSize(h * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic)
				index = ((index % n) + n) % n;
			else if (index < 0 || index >= n)
				continue;
			paint.setColor(i == 0 ? valueTextColor : itemsTextColor);
			canvas.drawText(adapter.getItemText(index).toString(), cx, cy + i * h + offset + baseline, paint);
		}
		if (unit != null) {
			float valueWidth = paint.measureText(adapter.getItemText(currentItem).toString());
			paint.setTextSize(h * 0.36f);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(valueTextColor);
			canvas.drawText(unit, cx + valueWidth / 2 + paint.getTextSize() / 2,
					cy + offset - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			scroller.forceFinished(true);
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingStarted(this);
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			invalidate();
			break;
		}
		gestures.onTouchEvent(event);
		return true;
	}

	/** Moves the items by dy px, changing the current item each time one passes the centre. */
	private void scrollBy(float dy) {
		int n = count();
		float h = itemHeight();
		offset += dy;
		while (offset > h / 2) {
			offset -= h;
			currentItem--;
		}
		while (offset < -h / 2) {
			offset += h;
			currentItem++;
		}
		if (cyclic) {
			currentItem = ((currentItem % n) + n) % n;
		} else if (currentItem < 0 || currentItem == 0 && offset > 0) {
			currentItem = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (currentItem > n - 1 || currentItem == n - 1 && offset < 0) {
			currentItem = n - 1;
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** Runs the fling, then eases the nearest item into the centre and reports the end. */
	@Override
	public void computeScroll() {
		if (!scrolling)
			return;
		if (scroller.computeScrollOffset()) {
			scrollBy(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			invalidate();
		} else if (!touching) {
			if (Math.round(offset) != 0) {
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, -Math.round(offset), 200);
				invalidate();
			} else {
				offset = 0;
				scrolling = false;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingFinished(this);
			}
		}
	}
}
