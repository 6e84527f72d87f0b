// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.renderer.info;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

/**
 * Tooltip settings. The box shows text lines added to it; this app adds none, so nothing is
 * drawn and the settings are only kept.
 */
public class ToolTip {
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint.Align align = Paint.Align.LEFT;
	private XEnum.DyInfoStyle infoStyle = XEnum.DyInfoStyle.ROUNDRECT;
	private float x, y;

	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	public void setAlign(Paint.Align align) {
		this.align = align;
	}

	public void setInfoStyle(XEnum.DyInfoStyle style) {
		infoStyle = style;
	}

	public void setCurrentXY(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
