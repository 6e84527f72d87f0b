// Stand-in for the kankan Android-wheel library: only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Wheel items taken from an array; each shows as its toString(). */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
