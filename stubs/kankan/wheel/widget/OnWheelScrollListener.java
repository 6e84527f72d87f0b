// Stand-in for the kankan Android-wheel library: only the members this app calls.
package kankan.wheel.widget;

/** Told when a wheel starts moving under the user's finger and when it has settled. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
