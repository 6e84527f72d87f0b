// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.Axis;
import org.xclcharts.renderer.bar.Bar;
import org.xclcharts.renderer.info.ToolTip;
import org.xclcharts.renderer.plot.PlotArea;

/**
 * Vertical stacked bar chart: one bar per category, centred on its tick, made of one segment per
 * data series stacked in series order. Pan, scale and precision switches are only kept.
 */
public class StackBarChart {
	private final Axis dataAxis = new Axis(), categoryAxis = new Axis();
	private final Bar bar = new Bar();
	private final ToolTip toolTip = new ToolTip();
	private final PlotArea plotArea = new PlotArea();
	private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<BarPosition> positions = new ArrayList<>();
	private List<String> categories = new ArrayList<>();
	private List<BarData> dataSource = new ArrayList<>();
	private float width, height, padLeft, padTop, padRight, padBottom;
	private RectF focusRect;
	private boolean listenItemClick, panMode = true, scale = true, highPrecision = true;
	private XEnum.Direction direction = XEnum.Direction.VERTICAL;
	private XEnum.BarCenterStyle barCenterStyle = XEnum.BarCenterStyle.TICKMARKS;

	public StackBarChart() {
		dataAxis.getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
		categoryAxis.getTickLabelPaint().setTextAlign(Paint.Align.CENTER);
		axisPaint.setColor(Color.GRAY);
		focusPaint.setStyle(Paint.Style.STROKE);
	}

	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<BarData> dataSource) {
		this.dataSource = dataSource;
	}

	public void setChartDirection(XEnum.Direction direction) {
		this.direction = direction;
	}

	public void setBarCenterStyle(XEnum.BarCenterStyle style) {
		barCenterStyle = style;
	}

	public void disablePanMode() {
		panMode = false;
	}

	public void disableScale() {
		scale = false;
	}

	public void disableHighPrecision() {
		highPrecision = false;
	}

	/** Records bar positions while drawing, for getPositionRecord. */
	public void ActiveListenItemClick() {
		listenItemClick = true;
	}

	public Axis getDataAxis() {
		return dataAxis;
	}

	public Axis getCategoryAxis() {
		return categoryAxis;
	}

	public Bar getBar() {
		return bar;
	}

	public ToolTip getToolTip() {
		return toolTip;
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public Paint getFocusPaint() {
		return focusPaint;
	}

	/** Outlines this rectangle with the focus paint on the next render. */
	public void showFocusRectF(RectF rect) {
		focusRect = rect;
	}

	/** The bar segment drawn at (x, y) in the last render, or null. */
	public BarPosition getPositionRecord(float x, float y) {
		for (BarPosition p : positions)
			if (p.getRectF().contains(x, y))
				return p;
		return null;
	}

	private float y(double value) {
		double min = dataAxis.getAxisMin(), max = dataAxis.getAxisMax();
		return (float) (plotArea.getBottom() - (value - min) * plotArea.getHeight() / (max - min));
	}

	public void render(Canvas canvas) {
		plotArea.set(padLeft, padTop, width - padRight, height - padBottom);
		positions.clear();
		double min = dataAxis.getAxisMin(), max = dataAxis.getAxisMax(), step = dataAxis.getAxisSteps();
		float l = plotArea.getLeft(), b = plotArea.getBottom();
		if (plotArea.getWidth() <= 0 || plotArea.getHeight() <= 0 || max <= min)
			return;
		Paint tp = dataAxis.getTickLabelPaint();
		canvas.drawLine(l, plotArea.getTop(), l, b, axisPaint);
		for (double v = min; step > 0 && v <= max + step / 1e6; v += step) {
			float y = y(v);
			canvas.drawLine(l - 5, y, l, y, axisPaint);
			canvas.drawText(dataAxis.formatLabel(Double.toString(v)), l - 8, y + tp.getTextSize() / 3, tp);
		}
		canvas.drawLine(l, b, plotArea.getRight(), b, axisPaint);
		int n = categories.size();
		float slot = n == 0 ? 0 : plotArea.getWidth() / n, half = slot / 4;
		Paint cp = categoryAxis.getTickLabelPaint();
		for (int i = 0; i < n; i++) {
			float cx = l + slot * (i + 0.5f), ty = b + 5 + cp.getTextSize();
			canvas.drawLine(cx, b, cx, b + 5, axisPaint);
			canvas.save();
			canvas.rotate(categoryAxis.getTickLabelRotateAngle(), cx, ty);
			canvas.drawText(categoryAxis.formatLabel(categories.get(i)), cx, ty, cp);
			canvas.restore();
			double sum = 0;
			for (int d = 0; d < dataSource.size(); d++) {
				List<Double> values = dataSource.get(d).getDataSet();
				if (i >= values.size())
					continue;
				double v = values.get(i);
				RectF rect = new RectF(cx - half, y(Math.min(sum + v, max)), cx + half, y(Math.max(sum, min)));
				sum += v;
				if (rect.height() <= 0)
					continue;
				barPaint.setColor(dataSource.get(d).getColor());
				canvas.drawRect(rect, barPaint);
				if (listenItemClick)
					positions.add(new BarPosition(d, i, rect));
			}
		}
		if (focusRect != null)
			canvas.drawRect(focusRect, focusPaint);
	}
}
