/*
 * RelativeLayout that slides its content by scrolling over 400 ms; a Scroller drives the scroll
 * and computeScroll() advances it.
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 
 * Layout that scrolls its content vertically with an animated Scroller.
 *
 */
public class DropDownChargingColumns extends RelativeLayout {

	private int mScrollY = 0;
	
	private Scroller mScroller;
	
	public DropDownChargingColumns(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mScroller = new Scroller(context);
		mScrollY = getScrollY();
	}
	
    public void show(boolean animate) {
        if (animate) {
	        // Scrolls down from the current offset by the height divided by 3.1; at height 620
	        // that is 200 px.
	        mScroller.startScroll(0, mScrollY, 0, (int) (getHeight()/3.1), 400);
	        invalidate();
        } else {
        	// The non-animated path still scrolls over 400 ms, back to offset 0.
        	int dy = 0 - mScrollY;
        	mScroller.startScroll(0, mScrollY, 0, dy, 400);
        	invalidate();
        }
    }
    
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            scrollTo(0, mScrollY);
            postInvalidate();
        }
    }
	
}
