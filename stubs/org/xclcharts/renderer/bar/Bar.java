// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.renderer.bar;

import android.graphics.Paint;

/** Bar style; item (value) labels are off, so their paint is only kept. */
public class Bar {
	private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Paint getItemLabelPaint() {
		return itemLabelPaint;
	}
}
