package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 
 * Layout that scrolls its content vertically with an animated Scroller.
 *
 */
public class DropDownChargingColumn extends LinearLayout {

	//flip this to keep track of the current view state
	public boolean shown;
	
	public boolean hidden;
	
	private Scroller mScroller;
	
	private int mScrollY = 0;
	
	public DropDownChargingColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mScrollY = getScrollY();
	}
	
	/**
	 * @param withTopView - set to true if top view is taken into account
	 */
    public void show(boolean animate, boolean withTopView) {

    	double divisor;
    	
    	//setup the divisor according to the top view!
    	if (withTopView) {
    		// A larger divisor gives a shorter scroll. At height 310, 3.1 gives 100 px and 2.8
    		// gives 110 px.
    		divisor = 2.8;
    	} else {
    		divisor = 3.1;
    	}
    	
        if (animate) {
	        mScroller.startScroll(0, mScrollY, 0, (int) ((getHeight()/divisor)), 400);
	        invalidate();
        } else {
        	// Without animation it still returns to scroll 0 over 400 ms, not instantly.
        	int dy = 0 - mScrollY;
        	mScroller.startScroll(0, mScrollY, 0, dy, 400);
        	invalidate();
        }
        //flip the show attribute
        shown = !shown;
    }
    
    @Override
    public void computeScroll() {
        // Called during drawing. Keeps invalidating until the scroller finishes, and mScrollY
        // follows the current position.
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            scrollTo(0, mScrollY);
            postInvalidate();
        }
    }
    
    public void hide(boolean animate) {
    	if (animate) {
        	// Scrolls back up by height/3.1, matching show() with withTopView false.
        	mScroller.startScroll(0, mScrollY, 0, -(int) ((getHeight()/3.1)), 400);
        	invalidate();
        	
        } else {
        	int dy = 0 - mScrollY;
        	mScroller.startScroll(0, mScrollY, 0, dy, 400);
        	invalidate();
        }
    	
    	hidden = !hidden;
    }
}
