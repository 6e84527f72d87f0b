// Stand-in for the XCL-Charts library: only the members this app calls.
package org.xclcharts.common;

/** Turns an axis value into the label shown. */
public interface IFormatterTextCallBack {
	String textFormatter(String value);
}
