// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.event.click;

import android.graphics.RectF;

/** Where one drawn bar segment lies: series index, category index and rectangle. */
public class BarPosition {
	private final int dataID, dataChildID;
	private final RectF rectF;

	public BarPosition(int dataID, int dataChildID, RectF rectF) {
		this.dataID = dataID;
		this.dataChildID = dataChildID;
		this.rectF = rectF;
	}

	public int getDataID() {
		return dataID;
	}

	public int getDataChildID() {
		return dataChildID;
	}

	public RectF getRectF() {
		return rectF;
	}
}
