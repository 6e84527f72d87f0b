/*
 * Builds AChartEngine renderers and datasets for the step, calorie, sleep, heart-rate and UV
 * charts. Each setRenderer_* method starts from shared defaults in
 * setNormalXYMultipleSeriesRenderer and then overrides axes, labels and margins for its chart. The
 * matching setDataset_* method fills series at the same x positions, and the series order must
 * match the order of the series renderers. Sizes, margins and line width are mutable statics read
 * at build time, so setTextSize and setLineColor must run before any renderer is built.
 */
package com.selmemex.smart_movement.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selmemex.smart_movement.bean.Heart;
import com.selmemex.smart_movement.bean.HeartDaily;
import com.selmemex.smart_movement.bean.HistoryDay;
import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.bean.HistoryMonth;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.bean.SensorHour;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.yundong.trasense.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartHelper {

	/**
	 * Read by most renderers when they are built; it stays 0, which is fully transparent on
	 * Android, until setLineColor is called.
	 */
	public static int LINE_COLOR;

	/**
	 * These defaults apply only until setTextSize overwrites all sizes from the screen density.
	 */
	private static int TEXT_SIZE = 17;
	public static float POINT_SIZE = 0.0f;
	public static int PADDING_SIZE = 20;
	public static int TOP = 20;
	public static int LEFT = 70;
	public static int RIGHT = 10;
	public static int BOTTOM = 20;
	public static int LINE_WIDTH = 4;

	public static float SMOTHNESS = 0.0f;

	/**
	 * Formats with exactly two decimal places.
	 */
	public static final DecimalFormat df_3 = new DecimalFormat("0.00");

	/** Scales text size, paddings, margins and line width to the screen density. */
	public static void setTextSize(int dpi) {
		Log.i("chart", "**** dpi = " + dpi);
		// Integer division truncates each value; for dpi = 320 this gives TEXT_SIZE 12,
		// PADDING_SIZE 4, TOP 9, LEFT 52, RIGHT 40, BOTTOM 10 and LINE_WIDTH 2.
		TEXT_SIZE = dpi * 2 / 50;

		PADDING_SIZE = dpi * 1 / 80;
		TOP = dpi * 9 / 320;
		LEFT = dpi * 13 / 80;
		RIGHT = dpi * 10 / 80;
		BOTTOM = dpi * 1 / 30;
		// Below 120 dpi this truncates to 0.
		LINE_WIDTH = dpi * 1 / 120;

	}

	/**
	 * Affects only renderers built after this call, since each one copies the colour into its
	 * series renderer.
	 */
	public static void setLineColor(int color) {
		LINE_COLOR = color;
	}

	/**
	 * Reads the density of the activity's default display; its result is what setTextSize expects.
	 */
	public static int getDensityDpi(Activity context) {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);

		return metric.densityDpi;
	}

	/**
	 * Applies the settings common to every chart, creating a renderer when null is passed; callers
	 * then override axis limits, margins and labels, so any change here shows up in every chart
	 * that does not override it.
	 */
	private static XYMultipleSeriesRenderer setNormalXYMultipleSeriesRenderer(
			Context context, XYMultipleSeriesRenderer mRenderer, Typeface face) {
		if (mRenderer == null) {
			mRenderer = new XYMultipleSeriesRenderer();
		}
		mRenderer.setShowGridY(true);

		// horizontal panning only, no zoom, so that clicks still work
		mRenderer.setPanEnabled(true, false);
		mRenderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setClickEnabled(true);

		// transparent background
		mRenderer.setMarginsColor(Color.argb(0x00, 0xff, 0xff, 0xff));
		mRenderer.setBackgroundColor(Color.argb(0x00, 0xff, 0xff, 0xff));
		// Without this flag the transparent background colour set above would not be used.
		mRenderer.setApplyBackgroundColor(true);

		mRenderer.setGridColor(context.getResources().getColor(
				R.color.color_default));
		mRenderer.setLabelsColor(Color.BLACK);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setAxesColor(Color.BLACK);

		mRenderer.setLegendHeight(60);
		// axes start at zero
		mRenderer.setXAxisMin(0);
		mRenderer.setYAxisMin(0);

		mRenderer.setYLabelsAlign(Align.RIGHT);
		mRenderer.setYLabelsPadding(PADDING_SIZE);

		mRenderer.setLabelsTextSize(TEXT_SIZE);
		mRenderer.setLegendTextSize(TEXT_SIZE + 5);
		mRenderer.setAxisTitleTextSize(TEXT_SIZE + 5);

		// Uses the static point size, so every chart shares it unless a caller changes it
		// afterwards.
		mRenderer.setPointSize(POINT_SIZE);

		// margins around the plot area: top, left, bottom, right
		mRenderer.setMargins(new int[] { TOP, LEFT, BOTTOM, RIGHT });

		mRenderer.setYLabelsVerticalPadding(-3);
		// The typeface passed by the caller becomes the font of all chart text.
		mRenderer.setTextTypeface(face);

		return mRenderer;
	}

	/**
	 * Gives a series the shared line width and filled circle points; callers set the colour and
	 * sometimes adjust the width afterwards.
	 */
	private static XYSeriesRenderer setNormalXYSeriesRenderer(
			XYSeriesRenderer r) {
		if (r == null) {
			r = new XYSeriesRenderer();
		}

		r.setLineWidth(LINE_WIDTH);
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		return r;
	}

	/**
	 * Renderer for today's hourly steps (left axis) and calories (right axis).
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_today(
			Context context, List<HistoryHour> historyHourList, Typeface face,
			int length, Calendar cal) {
		// One x position per list entry, so the axis runs from 0 to size - 1; for 24 hourly
		// entries that is 0 to 23.
		int size = historyHourList.size();

		// Two scales: scale 0 for steps on the left and scale 1 for calories on the right.
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);

		mRenderer.setXAxisMax(size - 1);
		mRenderer.setAxesColor(context.getResources().getColor(
				R.color.map_step_x_color));
		mRenderer.setXLabelsColor(context.getResources().getColor(
				R.color.map_step_x_color));
		// Hides numeric x labels, so only the hour text labels added below are shown.
		mRenderer.setXLabels(0);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setXLabelsPadding(PADDING_SIZE);
		for (int i = 0; i < size; i++) {
			// The hour comes from each entry's date, not from its position in the list.
			int hourTemp = Integer.parseInt(FormatHelper.sdf_HH
					.format(historyHourList.get(i).getDate().getTime()));
			String timeFormat = UnitHelper.getTimeDisplay(context);
			// In 24-hour mode every position gets its plain hour number.
			if (timeFormat != null && timeFormat.equals("24")) {
				mRenderer.addXTextLabel(i, String.valueOf(hourTemp));
			} else {
				// 12-hour format
				if (size > 12) {
					// label every second hour only
					if (hourTemp < 12) {
						// Midnight reads as 12 AM and noon as 12 PM; hours 13 to 23 have 12
						// subtracted, so 15 reads as 3 PM.
						if (hourTemp == 0) {
							mRenderer
									.addXTextLabel(
											i,
											"12"
													+ context
															.getString(R.string.Movement_AM));
						} else
							mRenderer.addXTextLabel(
									i,
									hourTemp
											+ context
													.getString(R.string.Movement_AM));
					} else {
						if (hourTemp == 12)
							mRenderer
									.addXTextLabel(
											i,
											"12"
													+ context
															.getString(R.string.Movement_PM));
						else if (hourTemp > 12)
							mRenderer
									.addXTextLabel(
											i,
											(hourTemp - 12)
													+ context
															.getString(R.string.Movement_PM));
					}
					// Advancing i here gives the next position an empty label, and the loop's own
					// i++ then skips it, so only every second hour is labelled; for hours 0 to 23
					// the labels land on 0, 2, 4 and so on.
					mRenderer.addXTextLabel(++i, "");
				} else {
					if (hourTemp < 12) {
						if (hourTemp == 0) {
							mRenderer
									.addXTextLabel(
											i,
											"12"
													+ context
															.getString(R.string.Movement_AM));
						} else
							mRenderer.addXTextLabel(
									i,
									hourTemp
											+ context
													.getString(R.string.Movement_AM));
					} else {
						if (hourTemp == 12)
							mRenderer
									.addXTextLabel(
											i,
											"12"
													+ context
															.getString(R.string.Movement_PM));
						else if (hourTemp > 12)
							mRenderer
									.addXTextLabel(
											i,
											(hourTemp - 12)
													+ context
															.getString(R.string.Movement_PM));
					}
				}
			}
		}

		// Holds the largest step count and the calories computed for it; both set the top of their
		// scales.
		double[] max = getMaxValue(context, historyHourList);

		mRenderer.setYLabelsColor(0, context.getResources().getColor(
				R.color.map_step_color));
		// Leaves 10 units above the highest step count; with a peak of 500 steps the axis ends at
		// 510.
		mRenderer.setYAxisMax(max[0] + 10);

		// second scale (calories) on the right side
		mRenderer.setYAxisAlign(Align.RIGHT, 1);
		mRenderer.setYLabelsAlign(Align.LEFT, 1);
		mRenderer.setYLabelsColor(1, Color.RED);
		// The calorie scale gets 5 units of headroom above the calories for the peak step count.
		mRenderer.setYAxisMax(max[1] + 5, 1);

		// Series renderers pair with dataset series by index, so the step renderer must come first
		// and the calorie one second, as in setDataset_chart_progress_day_awake.
		XYSeriesRenderer r = new XYSeriesRenderer();
		r = setNormalXYSeriesRenderer(r);
		r.setColor(ChartHelper.LINE_COLOR);

		XYSeriesRenderer r1 = new XYSeriesRenderer();
		r1 = setNormalXYSeriesRenderer(r1);
		r1.setColor(Color.RED);
		// Draws the calorie line one unit thinner than the step line.
		r1.setLineWidth(LINE_WIDTH - 1);
		mRenderer.addSeriesRenderer(r);
		mRenderer.addSeriesRenderer(r1);
		return mRenderer;
	}

	public static XYMultipleSeriesRenderer setRenderer_chart_today_sleep(
			Context context, List<HistoryHour> historyHourList, Typeface face,
			int length) {
		int size = historyHourList.size();

		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);
		// Each hour takes four x positions, so 24 hourly entries give an axis from 0 to 92.
		mRenderer.setXAxisMax(historyHourList.size() * 4 - 4);
		mRenderer.setXLabels(0);
		mRenderer.setXTitle(context.getString(R.string.Movement_Time));
		mRenderer.setShowCustomTextGrid(true);
		// Widens the left margin by 30 over the shared default.
		mRenderer.setMargins(new int[] { TOP, LEFT + 30, BOTTOM, RIGHT });

		// four points per hour
		for (int i = 0; i < historyHourList.size(); i++) {
			int hourTemp = Integer.parseInt(FormatHelper.sdf_HH
					.format(historyHourList.get(i).getDate().getTime()));
			String timeFormat = UnitHelper.getTimeDisplay(context);
			if (timeFormat != null && timeFormat.equals("24")) {
				// Labels sit on the first of the four positions of each hour.
				mRenderer.addXTextLabel(i * 4, String.valueOf(hourTemp));
			} else {
				// 12-hour format
				if (size > 12) {
					if (hourTemp == 0) {
						mRenderer
								.addXTextLabel(
										i * 4,
										"12"
												+ context
														.getString(R.string.Movement_AM));
					} else if (hourTemp > 0 && hourTemp < 12) {
						mRenderer
								.addXTextLabel(
										i * 4,
										hourTemp
												+ context
														.getString(R.string.Movement_AM));
					} else if (hourTemp == 12) {
						mRenderer.addXTextLabel(
								i * 4,
								hourTemp
										+ context
												.getString(R.string.Movement_PM));
					} else if (hourTemp > 12) {
						mRenderer
								.addXTextLabel(
										i * 4,
										(hourTemp - 12)
												+ context
														.getString(R.string.Movement_PM));
					}
					// As in the step chart, this empties the next hour's label and skips it, so
					// only every second hour is labelled, at positions 0, 8, 16 and so on.
					mRenderer.addXTextLabel(++i * 4, "");
				} else {
					if (hourTemp == 0) {
						mRenderer
								.addXTextLabel(
										i * 4,
										"12"
												+ context
														.getString(R.string.Movement_AM));
					} else if (hourTemp > 0 && hourTemp < 12) {
						mRenderer
								.addXTextLabel(
										i * 4,
										hourTemp
												+ context
														.getString(R.string.Movement_AM));
					} else if (hourTemp == 12) {
						mRenderer.addXTextLabel(
								i * 4,
								hourTemp
										+ context
												.getString(R.string.Movement_PM));
					} else if (hourTemp > 12) {
						mRenderer
								.addXTextLabel(
										i * 4,
										(hourTemp - 12)
												+ context
														.getString(R.string.Movement_PM));
					}
				}
			}
		}
		// Y axis: 0 = awake, 1 = light sleep, 2 = deep sleep
		mRenderer.setYAxisMax(2.5);
		mRenderer.setShowGridX(true);
		mRenderer.addYTextLabel(0, context.getString(R.string.Sleep_Awake)
				+ "  ");
		mRenderer.addYTextLabel(1, context.getString(R.string.Sleep_Light)
				+ "  ");
		mRenderer.addYTextLabel(2, context.getString(R.string.Sleep_Deep)
				+ "  ");
		// Turns off numeric y labels, leaving only the three sleep-stage texts at y = 0, 1 and 2.
		mRenderer.setYLabels(0);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r = setNormalXYSeriesRenderer(r);
		r.setColor(ChartHelper.LINE_COLOR);
		r.setLineWidth(LINE_WIDTH + 1);

		mRenderer.addSeriesRenderer(r);
		return mRenderer;
	}

	/**
	 * Fixed 0 to 60 x range with a y axis starting at 39, matched to setDataset_chart_day_heart,
	 * which places one point per reading at x = 0, 1, 2 and so on.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_today_heart(
			Context context, List<Heart> historyHourList, Typeface face) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);
		mRenderer.setXAxisMax(60);
		// The y axis starts at 39, so the -1000 points that the dataset builds for an empty list
		// fall outside the plot.
		mRenderer.setYAxisMin(39);

		mRenderer.setShowLegend(false);
		mRenderer.setXLabels(30);
		mRenderer.setShowGridX(false);
		// Uses narrower side margins than the shared default.
		mRenderer.setMargins(new int[] { TOP, LEFT - 30, BOTTOM, RIGHT - 40 });
		// label every second point
		for (int i = 0; i < (60 + 1); i++) {
			// Even positions get their number and odd ones an empty string, so 61 labels cover 0
			// to 60 and only 0, 2, ... 60 show text.
			if (i % 2 == 0) {
				mRenderer.addXTextLabel(i, "" + i);
			} else
				mRenderer.addXTextLabel(i, "");
		}

		mRenderer.setShowCustomTextGrid(true);
		// getMaxValueHeart never returns less than 40, so the axis ends at 60 or higher.
		mRenderer.setYAxisMax(getMaxValueHeart(context, historyHourList) + 20);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r = setNormalXYSeriesRenderer(r);
		r.setColor(ChartHelper.LINE_COLOR);
		r.setLineWidth(LINE_WIDTH + 1);

		mRenderer.addSeriesRenderer(r);
		return mRenderer;
	}

	/**
	 * Time-labelled heart chart that shows up to 20 points at once and lets the user pan and zoom
	 * horizontally across the rest.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_today_heart_detail(
			Context context, List<Heart> historyHourList, Typeface face) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);

		mRenderer.setShowLegend(false);
		int size = historyHourList.size();
		// at most this many points are visible at once
		int maxbar = 20;
		// With 50 readings only x 0 to 20 is shown at first; with 8 readings the axis ends at 8.
		if (size > maxbar)
			mRenderer.setXAxisMax(maxbar);
		else
			mRenderer.setXAxisMax(size);
		mRenderer.setYAxisMin(39);
		mRenderer.setXLabels(0);
		mRenderer.setShowGridX(false);
		mRenderer.setClickEnabled(false);
		mRenderer
				.setMargins(new int[] { TOP, LEFT - 10, BOTTOM + 20, RIGHT - 40 });
		// slanted time labels
		mRenderer.setXLabelsAngle(-45);
		// Right-aligned labels rotated by -45 degrees keep long time stamps from overlapping.
		mRenderer.setXLabelsAlign(Align.RIGHT);

		for (int i = 0; i < size; i++) {
			// Each point is labelled with the time of its reading, in the same list order that
			// setDataset_chart_day_heart_detail uses for the points.
			mRenderer
					.addXTextLabel(
							i,
							FormatHelper.sdf_HH_mm_ss.format(historyHourList
									.get(i).getDate().getTimeInMillis()));

		}

		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setYAxisMax(getMaxValueHeart(context, historyHourList) + 20);
		// horizontal panning and zooming over all points
		mRenderer.setPanEnabled(true, false);
		// Panning is limited to x from 0 to size + 2, so the view cannot move far past the last
		// reading.
		mRenderer.setPanLimits(new double[] { 0, size + 2, 0, 0 });
		mRenderer.setClickEnabled(false);
		mRenderer.setZoomEnabled(true, false);
		mRenderer.setZoomInLimitX(maxbar);
		// Zooming in stops at a 20-point span, and the zoom range extends up to size + 10.
		mRenderer.setZoomLimits(new double[] { 0, size + 10, 0, 0 });

		XYSeriesRenderer r = new XYSeriesRenderer();
		r = setNormalXYSeriesRenderer(r);
		r.setColor(ChartHelper.LINE_COLOR);
		r.setLineWidth(LINE_WIDTH + 1);
		mRenderer.addSeriesRenderer(r);
		return mRenderer;
	}

	/**
	 * Day-by-day step and calorie chart whose x labels come from the calendar days returned for
	 * today, not from the history list.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_week(
			Context context, List<HistoryDay> historyDayList, Typeface face,
			int length, Calendar today) {
		// The day labels come from these calendars; the history list is used only for the axis
		// maximum.
		Calendar[] calArray = CalendarHelper.getLastWeekToTomorrow(today);
		Map<Calendar, HistoryDay> map = CalendarHelper.getDayMap(calArray);

		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setXLabelsColor(context.getResources().getColor(
				R.color.map_step_x_color));
		mRenderer.setXLabelsPadding(PADDING_SIZE);
		mRenderer.setXAxisMax(length);
		mRenderer.setXLabels(length);
		Set<Calendar> keySet = map.keySet();
		int i = 0;
		// Labels follow the iteration order of the map's key set, one position per key, and each
		// drops the first five characters of the formatted date.
		for (Calendar calendar : keySet) {
			// label as MM-dd
			mRenderer
					.addXTextLabel(i++, FormatHelper.sdf_yyyy_MM_dd
							.format(calendar.getTime()).substring(5));
		}
		// This later call replaces setXLabels(length), leaving only the custom date labels.
		mRenderer.setXLabels(0);

		// The same maximum logic as the today chart, applied to daily step totals.
		double[] max = getMaxValue(context, historyDayList);

		mRenderer.setYAxisMax(max[0] + 10);

		mRenderer.setYLabelsColor(0, context.getResources().getColor(
				R.color.map_step_color));
		mRenderer.setAxesColor(context.getResources().getColor(
				R.color.map_step_x_color));
		mRenderer.setYAxisAlign(Align.RIGHT, 1);
		mRenderer.setYLabelsAlign(Align.LEFT, 1);
		mRenderer.setYLabelsColor(1, Color.RED);
		mRenderer.setYAxisMax(max[1] + 5, 1);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r = setNormalXYSeriesRenderer(r);
		r.setColor(context.getResources().getColor(R.color.map_step_color));
		XYSeriesRenderer r1 = new XYSeriesRenderer();
		r1 = setNormalXYSeriesRenderer(r1);
		r1.setColor(Color.RED);
		r1.setLineWidth(LINE_WIDTH - 1);
		mRenderer.addSeriesRenderer(r);
		mRenderer.addSeriesRenderer(r1);
		return mRenderer;
	}

	/**
	 * Month version of the step and calorie chart; the axis spans the history list, while the
	 * labels are taken from the month of calendar days.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_month(
			Context context, List<HistoryDay> historyDayList, Typeface face,
			Calendar today) {
		Calendar[] calArray = CalendarHelper.getLastMonthToTomorrow(today);
		Map<Calendar, HistoryDay> map = CalendarHelper.getDayMap(calArray);
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(2);
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setXLabelsColor(context.getResources().getColor(
				R.color.map_step_x_color));
		mRenderer.setXLabelsPadding(PADDING_SIZE);
		// The list size, not the number of calendar keys, sets the axis range and decides which
		// positions get a date.
		int size = historyDayList.size();
		mRenderer.setXAxisMax(size - 1);
		mRenderer.setXLabels(size - 1);
		mRenderer.setXLabels(0);
		Set<Calendar> keySet = map.keySet();
		int i = 0;
		Log.i("tests", "size == " + size);
		for (Calendar calendar : keySet) {
			// With 31 entries the dated positions are 0, 5, 10, 15, 20, 25 and 30; with 30 they
			// are 0, 4, 9, 14, 19, 24 and 29. Seven or fewer entries get a date at every position.
			if (size > 7) {
				// more than a week: label only every fifth day counted back from the last one
				if (i == 0 || i == size - 26 || i == size - 21
						|| i == size - 16 || i == size - 11 || i == size - 6
						|| i == size - 1) {
					mRenderer
							.addXTextLabel(i++, FormatHelper.sdf_yyyy_MM_dd
									.format(calendar.getTime()).substring(5));
				} else
					mRenderer.addXTextLabel(i++, "");
			} else
				mRenderer.addXTextLabel(i++, FormatHelper.sdf_yyyy_MM_dd
						.format(calendar.getTime()).substring(5));
		}
		mRenderer.setXLabels(0);

		double[] max = getMaxValue(context, historyDayList);

		mRenderer.setYAxisMax(max[0] + 10);

		mRenderer.setYLabelsColor(0, context.getResources().getColor(
				R.color.map_step_color));
		mRenderer.setAxesColor(context.getResources().getColor(
				R.color.map_step_x_color));
		mRenderer.setYAxisAlign(Align.RIGHT, 1);
		mRenderer.setYLabelsAlign(Align.LEFT, 1);
		mRenderer.setYLabelsColor(1, Color.RED);
		mRenderer.setYAxisMax(max[1] + 5, 1);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r = setNormalXYSeriesRenderer(r);
		r.setColor(context.getResources().getColor(R.color.map_step_color));
		XYSeriesRenderer r1 = new XYSeriesRenderer();
		r1 = setNormalXYSeriesRenderer(r1);
		r1.setColor(Color.RED);
		r1.setLineWidth(LINE_WIDTH - 1);
		mRenderer.addSeriesRenderer(r);
		mRenderer.addSeriesRenderer(r1);
		return mRenderer;
	}

	/**
	 * Monthly heart chart with three lines, for the daily maximum, average and minimum, all on one
	 * scale.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_month_heart(
			Context context, List<HeartDaily> historyDayList, Typeface face,
			Calendar today) {
		int size = historyDayList.size();
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setXLabelsColor(context.getResources().getColor(
				R.color.map_step_x_color));
		mRenderer.setXLabelsPadding(PADDING_SIZE);
		mRenderer.setShowLegend(false);
		mRenderer.setXAxisMax(size - 1);
		mRenderer.setXLabels(size - 1);
		// Dates come from each HeartDaily entry itself, using the same every-fifth-day pattern as
		// the month step chart.
		for (int i = 0; i < size; i++) {
			if (size > 7) {
				// more than a week: label only every fifth day counted back from the last one
				if (i == 0 || i == size - 26 || i == size - 21
						|| i == size - 16 || i == size - 11 || i == size - 6
						|| i == size - 1) {
					mRenderer
							.addXTextLabel(i, FormatHelper.sdf_MM_dd
									.format(historyDayList.get(i).getDate()
											.getTime()));
				} else
					mRenderer.addXTextLabel(i, "");
			} else
				mRenderer
						.addXTextLabel(i, FormatHelper.sdf_MM_dd
								.format(historyDayList.get(i).getDate()
										.getTime()));
		}
		mRenderer.setXLabels(0);

		// For HeartDaily entries getMaxValue uses the daily maximum, so the axis ends 10 above the
		// highest daily peak.
		double[] max = getMaxValue(context, historyDayList);
		mRenderer.setYTitle("");
		mRenderer.setYAxisMax(max[0] + 10);

		mRenderer.setYLabelsColor(0, context.getResources().getColor(
				R.color.map_step_color));
		mRenderer.setAxesColor(context.getResources().getColor(
				R.color.map_step_x_color));

		XYSeriesRenderer r1 = new XYSeriesRenderer();
		r1 = setNormalXYSeriesRenderer(r1);
		r1.setColor(context.getResources().getColor(R.color.heart_max));
		XYSeriesRenderer r2 = new XYSeriesRenderer();
		r2 = setNormalXYSeriesRenderer(r2);
		r2.setColor(context.getResources().getColor(R.color.heart_average));
		XYSeriesRenderer r3 = new XYSeriesRenderer();
		r3 = setNormalXYSeriesRenderer(r3);
		r3.setColor(context.getResources().getColor(R.color.heart_min));

		// The order max, average, min must match the series order in
		// setDataset_chart_progress_week_heart.
		mRenderer.addSeriesRenderer(r1);
		mRenderer.addSeriesRenderer(r2);
		mRenderer.addSeriesRenderer(r3);
		return mRenderer;
	}

	/**
	 * UV chart with an x range of 0 to length and a fixed y scale of 0 to 12.
	 */
	public static XYMultipleSeriesRenderer setRenderer_chart_today_uv(
			Context context, List<SensorHour> sensorHourList, Typeface face,
			int length) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer = setNormalXYMultipleSeriesRenderer(context, mRenderer, face);
		
		mRenderer.setXAxisMax(length);
		mRenderer.setXLabels(length);
		mRenderer.setXTitle(context.getString(R.string.Movement_Time));
		mRenderer.setYTitle("\u7b49\u7ea7");
		mRenderer.setYAxisMax(12);

		// label the odd UV levels, the top one as "11+"
		mRenderer.setYLabels(0);
		// Only the odd levels 1, 3, 5, 7, 9 and 11 are labelled, and 11 is shown as "11+".
		for (int i = 0; i < 12; i++) {
			if (i % 2 != 0) {
				if(i == 11)
				mRenderer.addYTextLabel(i, i + "+  ");
				else mRenderer.addYTextLabel(i, i + "   ");
			}
		}

		XYSeriesRenderer r = new XYSeriesRenderer();
		r = setNormalXYSeriesRenderer(r);
		r.setColor(ChartHelper.LINE_COLOR);

		mRenderer.setMargins(new int[] { TOP, LEFT, BOTTOM, RIGHT });
		mRenderer.addSeriesRenderer(r);
		Log.i("test", "33333333333333333333");
		return mRenderer;
	}

	/**
	 * Returns the largest value (steps, or maximum heart rate for
	 * HeartDaily) and the calories burned for it.
	 */
	private static double[] getMaxValue(Context context,
			List<?> historyHourList) {
		// Slot 0 holds the largest value found and slot 1 the calories for it, computed from that
		// value.
		double[] result = new double[2];
		// Starting at 1 keeps the axis maximum positive; a null or empty list gives a value of 1
		// and the calories for 1 step.
		int max = 1;

		if (historyHourList != null && historyHourList.size() > 0) {
			for (Object historyHour : historyHourList) {
				if (historyHour != null) {
					// The check matches the exact class, so instances of subclasses and elements
					// of other types are ignored.
					if (historyHour.getClass().equals(HistoryHour.class)) {
						int sTemp = ((HistoryHour) historyHour).getStep();
						if (sTemp > max)
							max = sTemp;
					} else if (historyHour.getClass()
							.equals(HistoryDay.class)) {
						int sTemp = ((HistoryDay) historyHour).getStep();
						if (sTemp > max)
							max = sTemp;
					} else if (historyHour.getClass().equals(
							HistoryMonth.class)) {
						int sTemp = ((HistoryMonth) historyHour).getStep();
						if (sTemp > max)
							max = sTemp;
					} else if (historyHour.getClass().equals(
							HeartDaily.class)) {
						int sTemp = ((HeartDaily) historyHour).getMax();
						if (sTemp > max)
							max = sTemp;
					}
				}
			}
		}
		result[0] = max;
		// Calories are computed once, from the peak value, and not summed over the list.
		result[1] = CalculateHelper.calculateBurn(context, max);
		return result;
	}

	/**
	 * Highest heart reading in the list, never below 40, which keeps the heart y axis above its
	 * minimum of 39.
	 */
	private static int getMaxValueHeart(Context context,
			List<Heart> historyHourList) {
		int max = 40;
		if (historyHourList != null && historyHourList.size() > 0) {
			for (Heart historyHour : historyHourList) {

				int sTemp = historyHour.getHeart();
				if (sTemp > max)
					max = sTemp;
			}
		}
		return max;
	}

	/**
	 * Today's hourly steps and calories.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_progress_day_awake(
			Context context, List<HistoryHour> historyList) {
		// Steps go on scale 0 and calories on scale 1, matching the two scales of
		// setRenderer_chart_today.
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		XYSeries series_step = new XYSeries(
				context.getString(R.string.Movement_Steps));
		XYSeries series_burn = new XYSeries(
				context.getString(R.string.Movement_Calories), 1);
		String name = ProfileHelper.getProfileName();
		// Looks up the profile stored under the current profile name to get the height and weight
		// used for the calorie calculation.
		Profile profile = DatabaseProvider.queryProfile(context, name);
		// defaults when the profile has no height or weight
		double height = 175;
		double weight = 75;
		if (profile != null) {
			double heightTemp = profile.getHeight();
			double weightTemp = profile.getWeight();
			// A height or weight of 0 counts as unset and keeps the default; a missing profile
			// keeps both defaults.
			if (heightTemp != 0)
				height = heightTemp;
			if (weightTemp != 0)
				weight = weightTemp;
		}
		if (historyList != null) {
			HistoryHour history = null;
			for (int i = 0; i < historyList.size(); i++) {
				history = historyList.get(i);

				if (history != null) {
					int sTemp = history.getStep();
					series_step.add(i, sTemp);
					// Calories for each hour come from that hour's steps and the profile's height
					// and weight.
					series_burn.add(
							i,
							CalculateHelper.calculateBurn(1, height, weight,
									sTemp));
				} else {
					// A null entry still takes up its x position with zero steps and calories, so
					// later points keep their places and stay in line with the labels.
					series_step.add(i, 0);
					series_burn.add(i, 0);
				}

			}
		}
		mDataset.addSeries(series_step);
		mDataset.addSeries(series_burn);
		return mDataset;
	}

	/**
	 * Daily steps and calories.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_progress_week_awake(
			Context context, List<HistoryDay> historyList) {
		// Same steps as the hourly dataset, but over daily totals; the calorie series again uses
		// scale 1.
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries series_step = new XYSeries(
				context.getString(R.string.Movement_Steps));
		XYSeries series_burn = new XYSeries(
				context.getString(R.string.Movement_Calories), 1);
		String name = ProfileHelper.getProfileName();
		Profile profile = DatabaseProvider.queryProfile(context, name);
		// defaults when the profile has no height or weight
		double height = 175;
		double weight = 75;
		if (profile != null) {
			double heightTemp = profile.getHeight();
			double weightTemp = profile.getWeight();
			if (heightTemp != 0)
				height = heightTemp;
			if (weightTemp != 0)
				weight = weightTemp;
		}

		if (historyList != null) {
			HistoryDay history = null;
			for (int i = 0; i < historyList.size(); i++) {
				history = historyList.get(i);

				if (history != null) {
					int sTemp = history.getStep();
					series_step.add(i, sTemp);
					series_burn.add(
							i,
							CalculateHelper.calculateBurn(1, height, weight,
									sTemp));
				} else {
					series_step.add(i, 0);
					series_burn.add(i, 0);
				}

			}
		}

		mDataset.addSeries(series_step);
		mDataset.addSeries(series_burn);
		return mDataset;
	}

	/**
	 * Daily maximum, average and minimum heart rate.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_progress_week_heart(
			Context context, List<HeartDaily> historyList) {
		// Three series on one scale, in the order max, average, min that
		// setRenderer_chart_month_heart expects.
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries series_max = new XYSeries(
				context.getString(R.string.Heart_max));
		XYSeries series_average = new XYSeries(
				context.getString(R.string.Heart_avrager));
		XYSeries series_min = new XYSeries(
				context.getString(R.string.Heart_min));

		if (historyList != null) {
			HeartDaily history = null;
			int average, max, min;
			for (int i = 0; i < historyList.size(); i++) {
				history = historyList.get(i);

				if (history != null) {
					average = history.getAverage();
					max = history.getMax();
					min = history.getMin();

					series_average.add(i, average);
					series_max.add(i, max);
					series_min.add(i, min);
				} else {
					// A null day gets 0 in all three series so the following days keep their x
					// positions.
					series_average.add(i, 0);
					series_max.add(i, 0);
					series_min.add(i, 0);
				}

			}
		}

		mDataset.addSeries(series_max);
		mDataset.addSeries(series_average);
		mDataset.addSeries(series_min);
		return mDataset;
	}

	/**
	 * Today's sleep pattern, four points per hour.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_day_sleep(
			Context context, List<HistoryHour> historyList) {
		// One series whose x positions run four per hour, matching the axis set up by
		// setRenderer_chart_today_sleep.
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries series_sleep = new XYSeries("");

		if (historyList != null) {
			HistoryHour history = null;
			for (int i = 0; i < historyList.size(); i++) {
				history = historyList.get(i);
				if (history != null) {
					// The agreement value decides both how the sleep grade is broken down and
					// which full-scale grade getSleepPattern uses.
					int sTemp = history.getAgreement();
					int sleepGrade = history.getSleepGrade();

					if (sTemp == 1) {

						// For agreement 1 the hour's grade is expanded by calculateSleepMinute
						// into an array of finer values.
						int[] sleep16 = CalculateHelper
								.calculateSleepMinute(sleepGrade);
						// For agreement 1 the last hour in the list adds no points.
						if (i != historyList.size() - 1) {
							for (int ii = 0; ii < sleep16.length; ii++) {
								// The array is read from its end, so for hour 2 with four values,
								// x = 8 gets the last value and x = 11 the first.
								series_sleep.add(i * 4 + ii,
										getSleepPattern(sleep16[sleep16.length-1-ii], sTemp));
							}
						}

					} else {
						// Any other agreement repeats the hour's single grade on all four
						// positions.
						for (int ii = 0; ii < 4; ii++) {
							series_sleep.add(i * 4 + ii,
									getSleepPattern(sleepGrade, sTemp));
						}
					}
				} else {
					// A null hour is drawn as awake (0) on its four positions.
					for (int ii = 0; ii < 4; ii++) {
						series_sleep.add(i * 4 + ii, 0);
					}
				}
			}
		}

		mDataset.addSeries(series_sleep);
		return mDataset;
	}

	// heart rate chart, newest value last
	public static XYMultipleSeriesDataset setDataset_chart_day_heart(
			Context context, List<Heart> historyList) {
		// Without a legend and with an empty title, the series needs no name.
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries series = new XYSeries("");

		Integer history = null;
		if (historyList != null && historyList.size() > 0) {
			for (int i = 0; i < historyList.size(); i++) {
				// The list is read backwards: with three readings, x = 0 takes the third, x = 1
				// the second and x = 2 the first.
				history = historyList.get(historyList.size() - 1 - i).getHeart();
				series.add(i, history);
			}
		} else {
			// no data: points far below the visible range
			for (int i = 0; i < 60; i++) {
				// Sixty placeholder points cover the 0 to 60 axis of setRenderer_chart_day_heart
				// while staying below its minimum of 39.
				series.add(i, -1000);
			}
		}

		mDataset.addSeries(series);
		return mDataset;
	}

	// heart rate chart in list order
	public static XYMultipleSeriesDataset setDataset_chart_day_heart_detail(
			Context context, List<Heart> historyList) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

		XYSeries series = new XYSeries("");

		Integer history = null;
		if (historyList != null && historyList.size() > 0) {
			// Unlike setDataset_chart_day_heart, points keep the list order, so x = i lines up
			// with the time label that setRenderer_chart_today_heart_detail puts at position i.
			for (int i = 0; i < historyList.size(); i++) {
				history = historyList.get(i).getHeart();
				series.add(i, history);
			}
		} else {
			// no data: points far below the visible range
			for (int i = 0; i < 60; i++) {
				series.add(i, -1000);
			}
		}

		mDataset.addSeries(series);
		return mDataset;
	}
	/**
	 * Today's hourly UV values.
	 */
	public static XYMultipleSeriesDataset setDataset_chart_progress_day_uv(
			Context context, List<SensorHour> sensorHourList) {
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		XYSeries series_step = new XYSeries("uv");
		// A null list gives an empty series.
		if (sensorHourList != null) {
			SensorHour sensorHour = null;
			for (int i = 0; i < sensorHourList.size(); i++) {
				sensorHour = sensorHourList.get(i);
				if (sensorHour != null) {
					series_step.add(i, sensorHour.getUV());
				} else {
					// A missing hour is plotted at -1, below the shared axis minimum of 0.
					series_step.add(i, -1);
				}
			}
		}
		mDataset.addSeries(series_step);
		return mDataset;
	}

	/**
	 * Maps a sleep grade to 0 (awake), 1 (light) or 2 (deep); the full-scale
	 * grade is 10 for agreement 1 and 100 otherwise.
	 */
	public static int getSleepPattern(int sleep, int agreement) {
		int value = 0;
		// Agreement 1 grades run 0 to 10; for example 7 maps to 1 and 10 maps to 2.
		if (agreement == 1) {
			// Grades above the full scale are treated as 0 (awake); negative grades also end as 0,
			// because no branch below matches them.
			if (sleep > 10)
				sleep = 0;
			if (sleep == 0) {
				value = 0;
			} else {
				if (sleep > 0 && sleep < 10) {
					value = 1;
				} else if (sleep == 10) {
					value = 2;
				}
			}
		} else {
			// Other agreements use a 0 to 100 scale; for example 100 maps to 2, 55 maps to 1 and
			// 150 maps to 0.
			if (sleep > 100)
				sleep = 0;
			if (sleep == 0) {
				value = 0;
			} else {
				if (sleep > 0 && sleep < 100) {
					value = 1;
				} else if (sleep == 100) {
					value = 2;
				}
			}
		}

		return value;
	}
}
