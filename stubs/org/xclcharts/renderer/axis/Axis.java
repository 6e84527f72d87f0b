// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;

/** A chart axis: tick label paint, formatter, label angle and, for the data axis, its range. */
public class Axis {
	private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IFormatterTextCallBack labelFormatter;
	private float tickLabelRotateAngle;
	private double axisMin, axisMax = 100, axisSteps = 10;

	public Axis() {
		tickLabelPaint.setColor(Color.BLACK);
	}

	public Paint getTickLabelPaint() {
		return tickLabelPaint;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		labelFormatter = formatter;
	}

	public String formatLabel(String value) {
		return labelFormatter == null ? value : labelFormatter.textFormatter(value);
	}

	public void setTickLabelRotateAngle(float angle) {
		tickLabelRotateAngle = angle;
	}

	public float getTickLabelRotateAngle() {
		return tickLabelRotateAngle;
	}

	public void setAxisMin(double min) {
		axisMin = min;
	}

	public double getAxisMin() {
		return axisMin;
	}

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public double getAxisMax() {
		return axisMax;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public double getAxisSteps() {
		return axisSteps;
	}
}
