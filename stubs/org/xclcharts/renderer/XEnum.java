// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.renderer;

public class XEnum {
	public enum Direction { VERTICAL }

	/** TICKMARKS: each bar is centred on its category tick. */
	public enum BarCenterStyle { TICKMARKS }

	/** Shape of the tooltip box. */
	public enum DyInfoStyle { CIRCLE, ROUNDRECT }
}
