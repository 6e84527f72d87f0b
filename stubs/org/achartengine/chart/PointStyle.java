// Stand-in for the achartengine library: only the members this app calls.
package org.achartengine.chart;

/** Shape drawn at each data point. */
public enum PointStyle {
	CIRCLE
}
