package com.selmemex.smart_movement.bean;

/**
 * Steps summed over one month. Only read by the chart scaling in ChartHelper.
 */
public class HistoryMonth {
	private int step;

	public int getStep() {
		return step;
	}
}
