/*
 * Animates a view's layout height linearly between two values by rewriting its LayoutParams and
 * requesting layout on every frame.
 */
package com.selledor.bev.access.widget.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's layout height from its height when the animation is made to endHeight.
 */
public class DropDownAnim extends Animation {

	private final View mView;

	private final int mStartHeight;

	private final int mEndHeight;

	/**
	 * @param expanding true when endHeight is above the current height; the height moves the
	 *            same way in both directions
	 */
	public DropDownAnim(View view, int endHeight, boolean expanding) {
		mView = view;
		// The start is read once, here. Before the view is laid out getHeight() is 0, so the
		// animation would then grow from nothing.
		mStartHeight = view.getHeight();
		mEndHeight = endHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, start 200, end 0 and interpolatedTime 0.33 give 200 + (int)(-66.0) = 134,
		// because the cast truncates toward zero.
		mView.getLayoutParams().height = mStartHeight + (int) ((mEndHeight - mStartHeight) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
