// Stand-in for the achartengine library: only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Chart-wide drawing settings and the series renderers, paired with the dataset's series by
 * position. Y settings are kept per scale. Axis limits left unset (NaN) follow the data.
 * Pan, zoom and click settings are stored only: the stand-in chart is not interactive.
 */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<>();
	private final Map<Double, String> xTextLabels = new TreeMap<>();
	private final Map<Double, String> yTextLabels = new TreeMap<>();
	private final double[] yMin, yMax;
	private final int[] yLabelsColor;
	private final Align[] yAxisAlign, yLabelsAlign;
	private double xMin = Double.NaN, xMax = Double.NaN;
	private int[] margins = { 20, 30, 10, 20 };
	private int marginsColor, backgroundColor = Color.BLACK, gridColor = Color.DKGRAY;
	private int labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, axesColor = Color.LTGRAY;
	private boolean applyBackgroundColor, showGridX, showGridY, showCustomTextGrid, showLegend = true;
	private int xLabels = 5, yLabels = 5, legendHeight;
	private float labelsTextSize = 10, legendTextSize = 12, axisTitleTextSize = 12, pointSize = 3;
	private float xLabelsAngle, xLabelsPadding, yLabelsPadding, yLabelsVerticalPadding;
	private Align xLabelsAlign = Align.CENTER;
	private String xTitle = "", yTitle = "";
	private Typeface textTypeface;
	private boolean[] panEnabled = { true, true }, zoomEnabled = { true, true };
	private double[] panLimits, zoomLimits;
	private double zoomInLimitX;
	private boolean clickEnabled;

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scales) {
		yMin = new double[scales];
		yMax = new double[scales];
		Arrays.fill(yMin, Double.NaN);
		Arrays.fill(yMax, Double.NaN);
		yLabelsColor = new int[scales];
		Arrays.fill(yLabelsColor, Color.LTGRAY);
		yAxisAlign = new Align[scales];
		Arrays.fill(yAxisAlign, Align.LEFT);
		yLabelsAlign = new Align[scales];
		Arrays.fill(yLabelsAlign, Align.CENTER);
	}

	public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
	public List<XYSeriesRenderer> getSeriesRenderers() { return renderers; }
	public int getScalesCount() { return yMin.length; }

	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
	public Map<Double, String> getYTextLabels() { return yTextLabels; }

	public void setXAxisMin(double min) { xMin = min; }
	public double getXAxisMin() { return xMin; }
	public void setXAxisMax(double max) { xMax = max; }
	public double getXAxisMax() { return xMax; }
	public void setYAxisMin(double min) { yMin[0] = min; }
	public double getYAxisMin(int scale) { return yMin[scale]; }
	public void setYAxisMax(double max) { yMax[0] = max; }
	public void setYAxisMax(double max, int scale) { yMax[scale] = max; }
	public double getYAxisMax(int scale) { return yMax[scale]; }

	public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }
	public int getYLabelsColor(int scale) { return yLabelsColor[scale]; }
	public void setYAxisAlign(Align align, int scale) { yAxisAlign[scale] = align; }
	public Align getYAxisAlign(int scale) { return yAxisAlign[scale]; }
	public void setYLabelsAlign(Align align) { yLabelsAlign[0] = align; }
	public void setYLabelsAlign(Align align, int scale) { yLabelsAlign[scale] = align; }
	public Align getYLabelsAlign(int scale) { return yLabelsAlign[scale]; }

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setGridColor(int color) { gridColor = color; }
	public int getGridColor() { return gridColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public int getXLabelsColor() { return xLabelsColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }

	/** Horizontal grid lines, at the Y labels. */
	public void setShowGridX(boolean show) { showGridX = show; }
	public boolean isShowGridX() { return showGridX; }
	/** Vertical grid lines, at the X labels. */
	public void setShowGridY(boolean show) { showGridY = show; }
	public boolean isShowGridY() { return showGridY; }
	/** Grid lines also at the text labels. */
	public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }
	public boolean isShowCustomTextGrid() { return showCustomTextGrid; }
	public void setShowLegend(boolean show) { showLegend = show; }
	public boolean isShowLegend() { return showLegend; }
	public void setLegendHeight(int height) { legendHeight = height; }
	public int getLegendHeight() { return legendHeight; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }

	/** Approximate number of numeric labels; 0 leaves only the text labels. */
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }
	public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
	public float getXLabelsAngle() { return xLabelsAngle; }
	public void setXLabelsAlign(Align align) { xLabelsAlign = align; }
	public Align getXLabelsAlign() { return xLabelsAlign; }
	public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }
	public float getXLabelsPadding() { return xLabelsPadding; }
	public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
	public float getYLabelsPadding() { return yLabelsPadding; }
	public void setYLabelsVerticalPadding(float padding) { yLabelsVerticalPadding = padding; }
	public float getYLabelsVerticalPadding() { return yLabelsVerticalPadding; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setTextTypeface(Typeface face) { textTypeface = face; }
	public Typeface getTextTypeface() { return textTypeface; }

	public void setPanEnabled(boolean x, boolean y) { panEnabled = new boolean[] { x, y }; }
	public void setPanLimits(double[] limits) { panLimits = limits; }
	public void setZoomEnabled(boolean x, boolean y) { zoomEnabled = new boolean[] { x, y }; }
	public void setZoomLimits(double[] limits) { zoomLimits = limits; }
	public void setZoomInLimitX(double limit) { zoomInLimitX = limit; }
	public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
}
