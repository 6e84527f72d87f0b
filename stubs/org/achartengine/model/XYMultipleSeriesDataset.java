// Stand-in for the achartengine library: only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart, in drawing order. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public List<XYSeries> getSeries() {
		return series;
	}
}
