// Stand-in for the achartengine library: only the members this app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** View drawing an XY line chart: margins, grid, axes, labels, titles, legend, series. */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer r;
	private final float smoothness;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float left, top, right, bottom;
	private double xMin, xMax;
	private double[] yMin, yMax;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			float smoothness) {
		super(context);
		this.dataset = dataset;
		this.r = renderer;
		this.smoothness = smoothness;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		int[] m = r.getMargins();
		int legend = r.isShowLegend() ? r.getLegendHeight() : 0;
		// below the plot: X labels, X title, bottom margin, legend
		float labelSpace = r.getLabelsTextSize() * 4 / 3 + r.getXLabelsPadding();
		float titleSpace = r.getXTitle().length() > 0 ? r.getAxisTitleTextSize() * 4 / 3 : 0;
		left = m[1];
		top = m[0];
		right = w - m[3];
		bottom = h - m[2] - legend - labelSpace - titleSpace;
		if (right <= left || bottom <= top)
			return;
		computeRanges();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, w, top, paint);
		canvas.drawRect(0, bottom, w, h, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, w, bottom, paint);
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setTypeface(r.getTextTypeface());
		paint.setTextSize(r.getLabelsTextSize());
		paint.setStrokeWidth(1);
		for (double x : ticks(xMin, xMax, r.getXLabels()))
			drawXLabel(canvas, x, format(x), r.isShowGridY());
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet())
			drawXLabel(canvas, e.getKey(), e.getValue(), r.isShowGridY() && r.isShowCustomTextGrid());
		for (int s = 0; s < r.getScalesCount(); s++) {
			for (double y : ticks(yMin[s], yMax[s], r.getYLabels()))
				drawYLabel(canvas, s, y, format(y), s == 0 && r.isShowGridX());
			if (s == 0)
				for (Map.Entry<Double, String> e : r.getYTextLabels().entrySet())
					drawYLabel(canvas, 0, e.getKey(), e.getValue(), r.isShowGridX() && r.isShowCustomTextGrid());
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		for (int s = 0; s < r.getScalesCount(); s++) {
			float ax = r.getYAxisAlign(s) == Align.RIGHT ? right : left;
			canvas.drawLine(ax, top, ax, bottom, paint);
		}
		drawTitles(canvas, bottom + labelSpace + r.getAxisTitleTextSize());
		drawSeries(canvas);
		if (legend > 0)
			drawLegend(canvas, h - legend / 2f);
	}

	/** Unset limits follow the data of the series drawn on that scale. */
	private void computeRanges() {
		int scales = r.getScalesCount();
		double[] lo = new double[scales + 1], hi = new double[scales + 1];
		Arrays.fill(lo, Double.MAX_VALUE);
		Arrays.fill(hi, -Double.MAX_VALUE);
		for (XYSeries se : dataset.getSeries()) {
			int s = Math.min(se.getScaleNumber(), scales - 1);
			for (int i = 0; i < se.getItemCount(); i++) {
				lo[scales] = Math.min(lo[scales], se.getX(i));
				hi[scales] = Math.max(hi[scales], se.getX(i));
				lo[s] = Math.min(lo[s], se.getY(i));
				hi[s] = Math.max(hi[s], se.getY(i));
			}
		}
		double[] x = range(r.getXAxisMin(), r.getXAxisMax(), lo[scales], hi[scales]);
		xMin = x[0];
		xMax = x[1];
		yMin = new double[scales];
		yMax = new double[scales];
		for (int s = 0; s < scales; s++) {
			double[] y = range(r.getYAxisMin(s), r.getYAxisMax(s), lo[s], hi[s]);
			yMin[s] = y[0];
			yMax[s] = y[1];
		}
	}

	private static double[] range(double min, double max, double dataMin, double dataMax) {
		if (Double.isNaN(min))
			min = dataMin == Double.MAX_VALUE ? 0 : dataMin;
		if (Double.isNaN(max))
			max = dataMax == -Double.MAX_VALUE ? min + 1 : dataMax;
		if (max <= min)
			max = min + 1;
		return new double[] { min, max };
	}

	private float px(double x) {
		return (float) (left + (x - xMin) * (right - left) / (xMax - xMin));
	}

	private float py(double y, int scale) {
		return (float) (bottom - (y - yMin[scale]) * (bottom - top) / (yMax[scale] - yMin[scale]));
	}

	private void drawXLabel(Canvas canvas, double value, String text, boolean grid) {
		if (value < xMin || value > xMax)
			return;
		float x = px(value);
		if (grid) {
			paint.setColor(r.getGridColor());
			canvas.drawLine(x, top, x, bottom, paint);
		}
		float y = bottom + r.getLabelsTextSize() * 4 / 3 + r.getXLabelsPadding();
		paint.setColor(r.getXLabelsColor());
		paint.setTextAlign(r.getXLabelsAlign());
		canvas.save();
		canvas.rotate(r.getXLabelsAngle(), x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}

	private void drawYLabel(Canvas canvas, int scale, double value, String text, boolean grid) {
		if (value < yMin[scale] || value > yMax[scale])
			return;
		float y = py(value, scale);
		if (grid) {
			paint.setColor(r.getGridColor());
			canvas.drawLine(left, y, right, y, paint);
		}
		float ax = r.getYAxisAlign(scale) == Align.RIGHT ? right : left;
		Align align = r.getYLabelsAlign(scale);
		float pad = r.getYLabelsPadding();
		paint.setColor(r.getYLabelsColor(scale));
		paint.setTextAlign(align);
		canvas.drawText(text, align == Align.RIGHT ? ax - pad : align == Align.LEFT ? ax + pad : ax,
				y + r.getLabelsTextSize() / 3 - r.getYLabelsVerticalPadding(), paint);
	}

	private void drawTitles(Canvas canvas, float xTitleY) {
		paint.setColor(r.getLabelsColor());
		paint.setTextSize(r.getAxisTitleTextSize());
		paint.setTextAlign(Align.CENTER);
		if (r.getXTitle().length() > 0)
			canvas.drawText(r.getXTitle(), (left + right) / 2, xTitleY, paint);
		if (r.getYTitle().length() > 0) {
			float x = r.getAxisTitleTextSize(), y = (top + bottom) / 2;
			canvas.save();
			canvas.rotate(-90, x, y);
			canvas.drawText(r.getYTitle(), x, y, paint);
			canvas.restore();
		}
	}

	private void drawSeries(Canvas canvas) {
		List<XYSeries> list = dataset.getSeries();
		List<XYSeriesRenderer> renderers = r.getSeriesRenderers();
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < list.size() && i < renderers.size(); i++) {
			XYSeries se = list.get(i);
			XYSeriesRenderer sr = renderers.get(i);
			int s = Math.min(se.getScaleNumber(), r.getScalesCount() - 1);
			int n = se.getItemCount();
			if (n == 0)
				continue;
			float[] p = new float[n * 2];
			for (int k = 0; k < n; k++) {
				p[2 * k] = px(se.getX(k));
				p[2 * k + 1] = py(se.getY(k), s);
			}
			Path path = new Path();
			path.moveTo(p[0], p[1]);
			for (int k = 1; k < n; k++) {
				if (smoothness > 0) {
					// control points follow the neighbours' direction (Catmull-Rom style)
					int a = Math.max(k - 2, 0), b = Math.min(k + 1, n - 1);
					path.cubicTo(p[2 * k - 2] + (p[2 * k] - p[2 * a]) * smoothness,
							p[2 * k - 1] + (p[2 * k + 1] - p[2 * a + 1]) * smoothness,
							p[2 * k] - (p[2 * b] - p[2 * k - 2]) * smoothness,
							p[2 * k + 1] - (p[2 * b + 1] - p[2 * k - 1]) * smoothness, p[2 * k], p[2 * k + 1]);
				} else {
					path.lineTo(p[2 * k], p[2 * k + 1]);
				}
			}
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			if (r.getPointSize() > 0 && sr.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int k = 0; k < n; k++)
					canvas.drawCircle(p[2 * k], p[2 * k + 1], r.getPointSize(), paint);
			}
			paint.setStyle(Paint.Style.FILL);
		}
		canvas.restore();
		paint.setStrokeWidth(1);
	}

	private void drawLegend(Canvas canvas, float y) {
		List<XYSeries> list = dataset.getSeries();
		List<XYSeriesRenderer> renderers = r.getSeriesRenderers();
		float size = r.getLegendTextSize(), x = left;
		paint.setTextSize(size);
		paint.setTextAlign(Align.LEFT);
		for (int i = 0; i < list.size() && i < renderers.size(); i++) {
			paint.setColor(renderers.get(i).getColor());
			paint.setStrokeWidth(Math.max(1, renderers.get(i).getLineWidth()));
			canvas.drawLine(x, y, x + size, y, paint);
			paint.setColor(r.getLabelsColor());
			String title = list.get(i).getTitle();
			canvas.drawText(title, x + size * 1.3f, y + size / 3, paint);
			x += size * 2.5f + paint.measureText(title);
		}
		paint.setStrokeWidth(1);
	}

	/** Round-numbered ticks, about count of them, within [min, max]. */
	private static List<Double> ticks(double min, double max, int count) {
		List<Double> t = new ArrayList<>();
		if (count <= 0)
			return t;
		double raw = (max - min) / count, mag = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / mag;
		double step = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
		for (double v = Math.ceil(min / step) * step; v <= max + step / 1e6; v += step)
			t.add(v);
		return t;
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf(Math.round(v)) : String.valueOf(Math.round(v * 100) / 100.0);
	}
}
