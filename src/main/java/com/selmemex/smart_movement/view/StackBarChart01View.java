/*
 * Draws a vertical stacked bar chart of heart-rate ranges for up to ten consecutive HeartProcess
 * records, starting at a chosen index. Each call to initView clears and rebuilds the shared label
 * list and series list, configures the chart from them, and then schedules a redraw. Each bar is
 * stacked from a transparent base up to the record's lowest reading, then coloured segments split
 * at 50, 100 and 160 that reach its highest reading. On a finger lift, the bar segment under the
 * touch gets a focus rectangle and tooltip styling.
 */
package com.selmemex.smart_movement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.helper.HeartHelper;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarData;
import org.xclcharts.chart.StackBarChart;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XEnum;

public class StackBarChart01View extends DemoView {
	private String TAG = "StackBarChart01View";
	private StackBarChart chart = new StackBarChart();
	/**
	 * Holds one category label per bar, always ten after initView, padded with empty strings when
	 * records run out.
	 */
	List<String> chartLabels = new LinkedList<String>();
	/**
	 * Holds five series in stacking order: the transparent base, then segments A to D.
	 * triggerClick indexes this list by the touched series.
	 */
	List<BarData> BarDataSet = new LinkedList<BarData>();
	Paint pToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Context context;

	public StackBarChart01View(Context context) {
		super(context);
		this.context = context;
		initView(null, 0);
	}

	public StackBarChart01View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(null, 0);
	}

	public StackBarChart01View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(null, 0);
	}

	/**
	 * The constructors pass null and 0, so a fresh view has ten blank labels and empty series
	 * until real data is supplied.
	 */
	public void initView(List<HeartProcess> heartProcessList, int index) {

		chartLabels.clear();
		BarDataSet.clear();

		// Labels and data must be built before chartRender, which hands these same lists to the
		// chart. chartDataSet also sets the axis maximum.
		chartLabels(heartProcessList, index);
		chartDataSet(heartProcessList, index);

		chartRender();

		postInvalidate();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps the chart's drawing range equal to the view's size whenever the layout changes.
		super.onSizeChanged(w, h, oldw, oldh);
		// 设置绘图区占位空间
		chart.setChartRange(w, h);

	}

	private void chartRender() {
		try {
			// 设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			// 当前的图是否支持用户手指移动
			chart.disablePanMode();

			// 竖向柱形图
			chart.setChartDirection(XEnum.Direction.VERTICAL);

			// 轴数据源
			chart.setCategories(chartLabels);

			// 数据源
			chart.setDataSource(BarDataSet);

			/**
			 * 设置Y轴数值范围及字体大小
			 */
			chart.getDataAxis().setAxisMin(30);

			// With the minimum fixed at 30 and the maximum set from the data, the number of steps
			// controls the tick spacing.
			chart.getDataAxis().setAxisSteps(10);
			chart.getDataAxis().getTickLabelPaint()
					.setTextSize(DensityUtil.dip2px(getContext(), 7));

			/**
			 * 设置C轴数值显示位置及角度
			 */
			chart.getCategoryAxis().setTickLabelRotateAngle(-45f);
			chart.getCategoryAxis().getTickLabelPaint()
					.setTextSize(DensityUtil.dip2px(getContext(), 8));

			Paint p = chart.getCategoryAxis().getTickLabelPaint();
			p.setTextAlign(Paint.Align.RIGHT);
			p.setColor(Color.rgb(0, 75, 106));

			/**
			 * 设置Y轴显示样式
			 */

			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				@Override
				public String textFormatter(String value) {
					// Rounds each Y tick label to a whole number, so a label of 45.0 shows as 45.
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(Double.parseDouble(value));
				}
			});

			/**
			 * 设置C轴显示样式
			 */
			chart.getCategoryAxis().setLabelFormatter(
					new IFormatterTextCallBack() {
						@Override
						public String textFormatter(String value) {
							return value;
						}
					});

			chart.getBar().getItemLabelPaint().setColor(Color.rgb(77, 184, 73));
			chart.getBar().getItemLabelPaint().setTypeface(Typeface.DEFAULT_BOLD);

			// Enables position records for bars, which triggerClick needs to map a touch to a bar
			// segment.
			chart.ActiveListenItemClick();
			chart.setBarCenterStyle(XEnum.BarCenterStyle.TICKMARKS);

		} catch (Exception e) {
			// A failure during setup is only logged, so the chart may render with partial styling.
			Log.e(TAG, e.toString());
		}

	}

	// 设置标签
	private void chartLabels(List<HeartProcess> heartProcessList, int index) {

		// Walks forward from index one record per bar. Once index passes the end of the list, the
		// remaining labels are blank.
		for (int i = 0; i < 10; i++) {
			if (heartProcessList == null || index >= heartProcessList.size()) {
				chartLabels.add("");
			} else {
				String[] valueTime = heartProcessList.get(index).getTime()
						.split("_");
				// Takes the token after the first space in the part of the time string before the
				// first underscore.
				chartLabels.add(valueTime[0].split(" ")[1]);
				index++;
			}
		}

	}

	// 设置堆叠柱形图数据:透明底部柱加按心率等级分段的各柱
	private void chartDataSet(List<HeartProcess> heartProcessList, int index) {
		List<Double> dataSeriesUnder = new LinkedList<Double>();
		List<Double> dataSeriesA = new LinkedList<Double>();
		List<Double> dataSeriesB = new LinkedList<Double>();
		List<Double> dataSeriesC = new LinkedList<Double>();
		List<Double> dataSeriesD = new LinkedList<Double>();

		// Starts at 60, so the axis maximum is never below 80.
		int max = 60;
		for (int i = 0; i < 10; i++) {
			if (heartProcessList != null && index < heartProcessList.size()) {
				String[] valueArray = heartProcessList.get(index).getHeart()
						.split("_");

				// Readings are underscore-separated integers. A non-numeric reading throws
				// NumberFormatException out of initView.
				int valueMax = 0, valueMin = 255;
				for (int ii = 0; ii < valueArray.length; ii++) {
					int temp = Integer.parseInt(valueArray[ii]);

					if (valueMax < temp)
						valueMax = temp;
					if (valueMin > temp)
						valueMin = temp;
					if (max < temp)
						max = temp;

				}
				
				Log.i("chartHeart", "max = " + max + ",   valueMax = "
						+ valueMax + ",   valueMin = " + valueMin);

				int levelMin = HeartHelper.getLevel(valueMin);
				int levelMax = HeartHelper.getLevel(valueMax);
				Log.i("chartHeart", "smax = " + max + ",   levelMax = " + levelMax
						+ ",   levelMin = " + levelMin);
				// The base series lifts each visible stack to start at the record's minimum. It is
				// drawn transparent.
				dataSeriesUnder.add((double) valueMin);
				// Segment heights are chosen so the stack sums to valueMax. For example, if
				// getLevel returns 0 for a minimum of 40 and 2 for a maximum of 120, the stack is
				// 40 + (50-40) + 50 + (120-100) = 120.
				if (levelMin == 0) {
					if (levelMax == 0) {
						dataSeriesA.add((double) (valueMax - valueMin));
						dataSeriesB.add(0d);
						dataSeriesC.add(0d);
						dataSeriesD.add(0d);
					} else if (levelMax == 1) {
						dataSeriesA.add((double) (50 - valueMin));
						dataSeriesB.add((double) (valueMax - 50));
						dataSeriesC.add(0d);
						dataSeriesD.add(0d);

					} else if (levelMax == 2) {
						dataSeriesA.add((double) (50 - valueMin));
						dataSeriesB.add((double) 50);
						dataSeriesC.add((double) (valueMax - 100));
						dataSeriesD.add(0d);

					} else if (levelMax == 3) {
						dataSeriesA.add((double) (50 - valueMin));
						dataSeriesB.add((double) 50);
						dataSeriesC.add((double) 60);
						dataSeriesD.add((double) (valueMax - 160));
					}
				} else if (levelMin == 1) {
					if (levelMax == 1) {
						dataSeriesA.add(0d);
						dataSeriesB.add((double) (valueMax - valueMin));
						dataSeriesC.add(0d);
						dataSeriesD.add(0d);
					} else if (levelMax == 2) {
						dataSeriesA.add(0d);
						dataSeriesB.add((double) (100 - valueMin));
						dataSeriesC.add((double) (valueMax - 100));
						dataSeriesD.add(0d);

					} else if (levelMax == 3) {
						dataSeriesA.add(0d);
						dataSeriesB.add((double) (100 - valueMin));
						dataSeriesC.add((double) 60);
						dataSeriesD.add((double) (valueMax - 160));
					}
				} else if (levelMin == 2) {
					if (levelMax == 2) {
						dataSeriesA.add(0d);
						dataSeriesB.add(0d);
						dataSeriesC.add((double) (valueMax - valueMin));
						dataSeriesD.add(0d);
					} else if (levelMax == 3) {
						dataSeriesA.add(0d);
						dataSeriesB.add(0d);
						dataSeriesC.add((double) (160 - valueMin));
						dataSeriesD.add((double) (valueMax - 160));
					}
				} else if (levelMin == 3) {
					if (levelMax == 3) {
						dataSeriesA.add(0d);
						dataSeriesB.add(0d);
						dataSeriesC.add(0d);
						dataSeriesD.add((double) (valueMax - valueMin));
					}
				}

				index++;
			}

		}

		// Leaves 20 units of headroom above the highest reading across all ten bars.
		chart.getDataAxis().setAxisMax(max + 20);

		// Adding series in this order makes the base sit at the bottom of each stack, with
		// segments A to D above it.
		BarDataSet.add(new BarData("", dataSeriesUnder, 
				Integer.valueOf(Color.parseColor("#00FFFFFF"))));
		BarDataSet.add(new BarData("", dataSeriesA, Color.rgb(69, 238, 211)));
		BarDataSet.add(new BarData("", dataSeriesB, Color.rgb(56, 238, 166)));
		BarDataSet.add(new BarData("", dataSeriesC, Color.rgb(255, 133, 0)));
		BarDataSet.add(new BarData("", dataSeriesD, Color.rgb(255, 0, 0)));

	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Render exceptions are logged instead of propagated, so a bad frame does not crash
			// drawing.
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Only the lift of a touch triggers selection, using its coordinates.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			triggerClick(event.getX(), event.getY());
		}
		return false;
	}

	// 触发监听
	private void triggerClick(float x, float y) {

		BarPosition record = chart.getPositionRecord(x, y);
		// Returns when the touch is not on a bar or maps to a series index outside the list.
		if (null == record || record.getDataID() >= BarDataSet.size())
			return;

		BarData bData = BarDataSet.get(record.getDataID());

		int cid = record.getDataChildID();
		// The child ID is the bar's category index, so it also indexes chartLabels.
		Double bValue = bData.getDataSet().get(cid);

		String sLable = chartLabels.get(cid);
		
		// The focus rectangle uses the touched segment's bounds, drawn as a semi-transparent green
		// fill.
		chart.showFocusRectF(record.getRectF());

		chart.getFocusPaint().setStyle(Paint.Style.FILL);
		chart.getFocusPaint().setStrokeWidth(3);
		chart.getFocusPaint().setColor(Color.GREEN);
		chart.getFocusPaint().setAlpha(100);

		pToolTip.setColor(Color.WHITE);
		chart.getToolTip().setAlign(Paint.Align.CENTER);
		chart.getToolTip().setInfoStyle(XEnum.DyInfoStyle.CIRCLE);
		chart.getToolTip().getBackgroundPaint().setColor(Color.BLACK);

		chart.getToolTip().setCurrentXY(x, y);

		// Redraws so the focus rectangle and tooltip appear.
		invalidate();
	}

	private void queryValue() {

	}
	
}
