package com.selledor.bev.access.widget.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selledor.bev.access.widget.animation.listener.ExpandItemAnimListener;
import com.selledor.bev.access.widget.animation.listener.IndicatorProgressAnimListener;
import com.selledor.bev.access.widget.view.DashboardBatteryIndicator;
import com.google.inject.Inject;

/**
 * Owns the column height animations, the saved top margin and the battery charging sweep thread
 * for one Activity.
 */
public class AnimationManager {

	/** Expand/contract animation duration */
	public static final long VIEW_EXPAND_DURATION = 400;
	
	/** 
	 * Original top margin remembered by removeViewTopMargin() and put back by restoreViewMargin().
	 * Only one value is kept, so two overlapping calls share it.
	 * */
	private int previousMargin = 0;
	
	private final Activity mActivity;
	
	@Inject
	protected AnimationManager(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * Starts an animated height change of the normal layout
	 * @param normal layout whose height is animated
	 * @param expanded - expanded column shown or hidden with the animation
	 * @param endHeight target height
	 * @param animationListener is invoked when animation completes 
	 */
	public void startViewHeightTransformAnimation(final View normal, final View expanded, 
			final int endHeight, final ExpandItemAnimListener animationListener) {
		ExpandItemAnim anim = new ExpandItemAnim(mActivity, normal, expanded, 
		    endHeight, animationListener);
		anim.doTransform();
	}

	/**
	 * Remembers the last column top margin size and sets 0.
	 * Restores changed values when restoreViewMargin() metod is invoked.
	 * @param view
	 */
	public void removeViewTopMargin(final View view) {
		// The change is posted to the UI thread, so it may not have happened yet when this method
		// returns.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				// Only the first call records a margin, so a second remove before a restore keeps
				// the original value instead of 0.
				if (previousMargin == 0) {
					previousMargin = params.topMargin;
				}
				params.topMargin = 0;
			}
		});
	}
	
	/**
	 * 
	 * @see removeViewTopMargin
	 * @param view
	 */
	public void restoreViewMargin(final View view) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				params.topMargin = previousMargin;
				// Reset so the next removeViewTopMargin() records a fresh margin.
				previousMargin = 0;
			}
		});
	}
	
	
	// Written on the UI thread and read by the sweep thread.
	private volatile boolean mChargingAnimationPaused;
	private volatile boolean mIsChargeAnimating;
	private int mChargingAnimationCounter;
	
	
	
	public void pauseChargeAnimation() {
		mChargingAnimationPaused = true;
	}
	
	public void resumeChargeAnimation() {
		mChargingAnimationPaused = false;
	}
	
	public void stopChargeAnimation() {
		mIsChargeAnimating = false;
	}
	
	/**
	 * Starts up battery charging animation 
	 * @param listener
	 * @param currentChargeProgress
	 */
	public void startChargeProgressAnimation(final IndicatorProgressAnimListener listener, int currentChargeProgress) {
		// A call while the sweep is already running does nothing.
		if (!mIsChargeAnimating) {
			mChargingAnimationPaused = false;
			mIsChargeAnimating = true;
			DashboardBatteryIndicator.animating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(mIsChargeAnimating) {
						try {
							// Counts 0 to 100, one step every 200 ms, so one sweep takes about 20
							// s (101 × 200 ms) and then starts again from 0. While paused, no
							// progress is posted.
							for (int i = 0; i <= 100 && !mChargingAnimationPaused && mIsChargeAnimating; i++) {
								Thread.sleep(200);
								mChargingAnimationCounter = i;
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Once the shared flag is cleared elsewhere, queued
										// updates report the finish instead of progress.
										if (DashboardBatteryIndicator.animating) {
											listener.batteryProgressChanged(mChargingAnimationCounter);
										} else {
											listener.batteryAnimationFinished();
										}
									}
								});
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					DashboardBatteryIndicator.animating = false;
				}
			}).start();
		}
	}
	
	
}
