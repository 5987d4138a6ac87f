// Stands in for kankan.wheel.widget.adapters.NumericWheelAdapter (android-wheel library, served by no registry here).
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The numbers min..max; item i is min + i. */
public class NumericWheelAdapter {

	private final int mMin;
	private final int mMax;

	public NumericWheelAdapter(Context context, int min, int max) {
		mMin = min;
		mMax = max;
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	public String getItemText(int index) {
		// Unlike the library, this gives no null for out-of-range indexes.
		return Integer.toString(mMin + index);
	}
}
