// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.renderer.plot;

/** The area inside the chart's padding where bars are drawn, in pixels. */
public class PlotArea {
	private float left, top, right, bottom;

	public void set(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	public float getWidth() {
		return right - left;
	}

	public float getHeight() {
		return bottom - top;
	}
}
