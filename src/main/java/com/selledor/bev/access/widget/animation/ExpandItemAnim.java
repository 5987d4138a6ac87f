/*
 * Runs one height animation on a view and, around it, shows or hides a companion view and reports
 * the end to a listener. doTransform() compares the view's current height with the target to pick
 * a direction, builds a DropDownAnim for it and starts it. The shared expandListener then reads
 * the stored direction to set the companion's visibility at the start and to choose which listener
 * callback fires at the end.
 */
package com.selledor.bev.access.widget.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.selledor.bev.access.widget.animation.listener.ExpandItemAnimListener;

public class ExpandItemAnim {
	
	/** View whose height is animated */
	private final View mNormalView;
	
	/* Shown when expanding, hidden when contracting */
	private final View mExpandedView;
	
	/** Target height of the animated view */
	private final int mEndHeight;
	
	Animation mExpandAnim;

	private boolean mExpanding;
	
	private final Activity mActivity;
	
	private final ExpandItemAnimListener mAnimationListener;

	public ExpandItemAnim(Activity activity, View normal, View expanded, int endHeight,
			ExpandItemAnimListener animationListener) {
		mActivity = activity;
		mNormalView = normal;
		mExpandedView = expanded;
		mEndHeight = endHeight;
		mAnimationListener = animationListener;
	}
	
	public void doTransform() {
		int startHeight = mNormalView.getHeight();
		// Equal heights count as contracting, so the companion view is hidden and itemContracted
		// fires.
		mExpanding = mEndHeight > startHeight;
		
		if (mExpanding) {
			mExpandAnim = new DropDownAnim(mNormalView, mEndHeight, true);
		} else {
			mExpandAnim = new DropDownAnim(mNormalView, mEndHeight, false);
		}
		mExpandAnim.setDuration(AnimationManager.VIEW_EXPAND_DURATION);
		// With fill-after off, the animation's final transformation is not kept once it ends.
		mExpandAnim.setFillAfter(false);
		
		mExpandAnim.setAnimationListener(expandListener);
		
		mNormalView.startAnimation(mExpandAnim);
	}
	
	Animation.AnimationListener expandListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			if (!mExpanding) {
				mExpandedView.setVisibility(View.GONE);
			} else {
				mExpandedView.setVisibility(View.VISIBLE);
			}
		} 
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			
			if (mExpanding) {
				mAnimationListener.itemExpanded(mNormalView);
			} else {
				mAnimationListener.itemContracted(mExpandedView);
			}
		}
	};
	
	
	
}
