// Stands in for kankan.wheel.widget.OnWheelClickedListener (android-wheel library, served by no registry here).
package kankan.wheel.widget;

/** Told of a tap on a wheel's item. */
public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
