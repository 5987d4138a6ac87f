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
	 * @param orientation - set to true if top view is taken into account
	 */
    public void show(boolean animate, boolean orientation) {

    	double offSet;
    	
    	//setup the offset according to the orientation!
    	if (orientation) {
    		// A larger divisor gives a shorter scroll. At height 310, 3.1 gives 100 px and 2.8
    		// gives 110 px.
    		offSet = 2.8;
    	} else {
    		offSet = 3.1;
    	}
    	
        if (animate) {
	        mScroller.startScroll(0, mScrollY, 0, (int) ((getHeight()/offSet)), 400);
	        invalidate();
        } else {
        	// Without animation it still returns to scroll 0 over 400 ms, not instantly.
        	int dy = 0 - mScrollY;
        	mScroller.startScroll(0, mScrollY, 0, dy, 400);
        	invalidate();
        }
        //flip the show attribute
        shown = !shown ? true : false;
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
        	// Scrolls back up by height/3.1, matching show() with orientation false.
        	mScroller.startScroll(0, mScrollY, 0, -(int) ((getHeight()/3.1)), 400);
        	invalidate();
        	
        } else {
        	int dy = 0 - mScrollY;
        	mScroller.startScroll(0, mScrollY, 0, dy, 400);
        	invalidate();
        }
    	
    	hidden = !hidden ? true : false;
    }
}
