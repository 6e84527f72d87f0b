package com.selmemex.smart_movement.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose pages go round in a ring. The given adapter's pages are repeated LOOPS times and
 * the pager starts in the middle, so it can be paged either way without reaching an end.
 * getCurrentItem and the page-change listener see real positions (0 to count-1). setCurrentItem
 * moves to the nearest page holding the given real position, so with three pages -1 from item 0
 * goes one page left to item 2, and 3 from item 2 goes one page right to item 0. The real adapter
 * is asked for its pages with real positions; page p+1 is always right of page p.
 */
public class LoopViewPager extends ViewPager {

	/** 轮数; must be even so the start page holds real position 0 */
	private static final int LOOPS = 10000;

	private PagerAdapter realAdapter;

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getRealCount() {
		return realAdapter == null ? 0 : realAdapter.getCount();
	}

	private int toReal(int position) {
		int count = getRealCount();
		return count == 0 ? position : position % count;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		realAdapter = adapter;
		super.setAdapter(adapter == null ? null : new LoopPagerAdapter());
		if (getRealCount() > 0) {
			super.setCurrentItem(getRealCount() * LOOPS / 2, false);
		}
	}

	@Override
	public int getCurrentItem() {
		return toReal(super.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(toInner(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(toInner(item), smoothScroll);
	}

	/**
	 * The inner position nearest to the current one that holds real position item. The step is
	 * taken modulo the count, so ViewPager's own calls with inner positions (keys, accessibility)
	 * land on the same page.
	 */
	private int toInner(int item) {
		int count = getRealCount();
		int inner = super.getCurrentItem();
		if (count == 0) {
			return item;
		}
		int step = ((item - inner % count) % count + count) % count;
		if (step > count / 2) {
			step -= count;
		}
		return inner + step;
	}

	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(toReal(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	/**
	 * Hands every call on to the real adapter with the real position.
	 */
	private class LoopPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return getRealCount() * LOOPS;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return realAdapter.isViewFromObject(view, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			realAdapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return realAdapter.instantiateItem(container, toReal(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			realAdapter.destroyItem(container, toReal(position), object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			realAdapter.setPrimaryItem(container, toReal(position), object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			realAdapter.finishUpdate(container);
		}

		@Override
		public Parcelable saveState() {
			return realAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			realAdapter.restoreState(state, loader);
		}
	}
}
