package com.selmemex.smart_movement.view;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

/**
 * Base of the heart bar charts: subclasses draw in render(Canvas).
 */
public abstract class DemoView extends ChartView {

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Default bar/line chart padding in px: left 25, top 20, right 10, bottom 40 dp, the same
	 * margins HeartFragment gives the rect overlay on this chart.
	 */
	protected int[] getBarLnDefaultSpadding() {
		return new int[] { DensityUtil.dip2px(getContext(), 25), DensityUtil.dip2px(getContext(), 20),
				DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 40) };
	}
}
