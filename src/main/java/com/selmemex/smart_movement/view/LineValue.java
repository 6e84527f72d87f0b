/*
 * Draws a marker over a chart: a red vertical line at the x given to setDrawData, and a red box at
 * the top. The box holds three centered white text rows for max, average and min. setDrawData
 * stores the values and calls invalidate; an x of 0 draws nothing.
 */
package com.selmemex.smart_movement.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.selmemex.smart_movement.helper.ChartHelper;
import com.selmemex.smart_movement.helper.ScreenHelper;

public class LineValue extends View {
	public static int TEXT_SIZE = 12;
	private float x = 0;
	private String max = "0";
	private String average = "0";
	private String min = "0";
	private int size = 0;
	private Typeface typeface;
	private Context context;

	public LineValue(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setDrawData(float x, int size, String max, String average, String min, Typeface typeface) {
		this.x = x;
		this.max = max;
		this.average = average;
		this.min = min;
		this.size = size;
		this.typeface = typeface;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		float x = this.x;
		// Width of one of 24 slots between the chart's left and right margins from ChartHelper;
		// the box width is built from it.
		int interval = (width - ChartHelper.LEFT - ChartHelper.RIGHT) / (24);
		if (x != 0) {
			//中线
			Paint paint_line = new Paint();
			paint_line.setAntiAlias(true); //抗锯齿
			paint_line.setStyle(Paint.Style.FILL_AND_STROKE);
			paint_line.setColor(Color.RED);
			// The line is drawn at the given x before x is shifted, so only the box and text move
			// away from the right edge.
			canvas.drawLine(x, height - height / 5, x, 0, paint_line);

			// Keeps the box on screen: with width 1000, interval 30 and x 950, the sum 1030
			// exceeds 1000, so x becomes 950 - (1040 - 1000) = 910.
			if (x + interval + 50 > width) {
				x = x - ((x + interval + 60) - width);
			}

			Paint paint_rect = new Paint();
			paint_rect.setAntiAlias(true); //抗锯齿
			paint_rect.setStyle(Paint.Style.FILL_AND_STROKE);
			paint_rect.setColor(Color.RED);
			canvas.drawRect(x - interval - ScreenHelper.dip2px(context, 23), 0, 
					x + interval + ScreenHelper.dip2px(context, 26), ScreenHelper.dip2px(context, 50), paint_rect);

			//max
			Paint paint_text_max = new Paint();
			paint_text_max.setColor(Color.WHITE);
			paint_text_max.setTextSize(ScreenHelper.dip2px(context, TEXT_SIZE));
			paint_text_max.setTextAlign(Paint.Align.CENTER);
			paint_text_max.setTypeface(typeface);
			// Rows sit at baselines of 15, 30 and 45 dp inside a box 50 dp tall. TEXT_SIZE is
			// static, so changing it affects every instance.
			canvas.drawText(max, x, ScreenHelper.dip2px(context, 15), paint_text_max);

			//average
			Paint paint_text_average = new Paint();
			paint_text_average.setColor(Color.WHITE);
			paint_text_average.setTextSize(ScreenHelper.dip2px(context, TEXT_SIZE));
			paint_text_average.setTextAlign(Paint.Align.CENTER);
			paint_text_average.setTypeface(typeface);
			canvas.drawText(average, x, ScreenHelper.dip2px(context, 30), paint_text_average);

			//min
			Paint paint_text_min = new Paint();
			paint_text_min.setColor(Color.WHITE);
			paint_text_min.setTextSize(ScreenHelper.dip2px(context, TEXT_SIZE));
			paint_text_min.setTextAlign(Paint.Align.CENTER);
			paint_text_min.setTypeface(typeface);
			canvas.drawText(min, x, ScreenHelper.dip2px(context, 45), paint_text_min);
		}
	}
}
