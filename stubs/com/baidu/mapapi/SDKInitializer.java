// Stand-in for the Baidu map SDK: only the members this app calls.
package com.baidu.mapapi;

import android.content.Context;

/** The app uses no Baidu map view, so there is nothing to set up. */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
