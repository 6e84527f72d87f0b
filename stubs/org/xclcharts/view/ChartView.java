// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.chart.StackBarChart;

/** View base for charts: each draw pass calls render(Canvas). */
public abstract class ChartView extends View {
	private StackBarChart touchChart;

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	public abstract void render(Canvas canvas);

	/**
	 * Ties the view's touches to the chart's pan and scale; the chart is kept, and since its
	 * pan and scale are turned off there is nothing more to do.
	 */
	public void bindTouch(View view, StackBarChart chart) {
		touchChart = chart;
	}
}
