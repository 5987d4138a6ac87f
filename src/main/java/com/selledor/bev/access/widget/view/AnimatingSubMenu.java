/*
 * Slides a LinearLayout horizontally across its own width with a TranslateAnimation and keeps the
 * static flag on DashboardActivity in step. The constructor resets the flag, and each
 * snapToMenuState call sets it before its slide starts.
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.selledor.bev.access.app.views.DashboardActivity;
import com.selledor.bev.access.widget.animation.AnimationManager;

/**
 * The dashboard's command submenu. It slides in from the right when opened and out when closed,
 * and is the only writer of DashboardActivity.subMenuExpanded. It starts closed (invisible, so
 * its place in the layout is kept).
 */
public class AnimatingSubMenu extends LinearLayout {

	public AnimatingSubMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(INVISIBLE);
		DashboardActivity.subMenuExpanded = false;
	}

	/**
	 * The flag changes at once; on closing the submenu hides when its slide ends, unless it was
	 * opened again meanwhile.
	 */
	public void snapToMenuState(boolean expanded) {
		// The flag is set before the slide, so the end listener of an earlier closing slide sees
		// the newest state.
		DashboardActivity.subMenuExpanded = expanded;
		// X runs from 1 (one full own width to the right) to 0 when opening, and the reverse when
		// closing. Y stays at 0.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, expanded ? 1f : 0f,
				Animation.RELATIVE_TO_SELF, expanded ? 0f : 1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		slide.setDuration(AnimationManager.VIEW_EXPAND_DURATION);
		if (!expanded) {
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Without fillAfter the view returns to its place once the slide ends, so it
					// is hidden here instead. A reopen during the slide has set the flag to true,
					// which keeps the view shown.
					if (!DashboardActivity.subMenuExpanded) {
						setVisibility(INVISIBLE);
					}
				}
			});
		}
		// The view is made visible first, so a closing slide can be seen and an opening one starts
		// from a visible view.
		setVisibility(VISIBLE);
		startAnimation(slide);
	}
}
