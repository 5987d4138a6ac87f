// Stands in for kankan.wheel.widget.OnWheelChangedListener (android-wheel library, served by no registry here).
package kankan.wheel.widget;

/** Told of every change of a wheel's current item. */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
