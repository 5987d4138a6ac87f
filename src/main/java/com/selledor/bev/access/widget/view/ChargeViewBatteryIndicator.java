/*
 * Draws a battery gauge whose coloured fill rises with a 0 to 1 charge fraction. setProgress()
 * stores the fraction and invalidates. onDraw() recolours the fill paint from
 * Utils.getBatteryColor, then draws the fill bitmap into a rectangle whose top moves with the
 * fraction. Last, it draws the overlay bitmap across the whole view, on top of the fill.
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.util.Utils;

/**
 * Battery indicator whose fill height and colour follow the charge progress.
 *
 */
public class ChargeViewBatteryIndicator extends ImageView {
	private Bitmap indicator, topBackground, bottomBackground;  
	private Paint progressPaint, backgroundPaint;  
	private Rect progressRect, background;  
	private double progress; 
	
	public static boolean mAnimating = false;
	
	public ChargeViewBatteryIndicator(Context context, AttributeSet attrs) {  
		super(context, attrs);  
		init();  
	}    
	private void init() {  
		topBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.f);  
		bottomBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.e);   
		indicator = BitmapFactory.decodeResource(this.getResources(), R.drawable.cf); 
		
		this.setImageBitmap(bottomBackground);  
		this.setDrawingCacheEnabled(true);  

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		progressPaint.setStyle(Paint.Style.FILL); 
		
		// isInEditMode() is true in the layout editor, where Utils is skipped; progress is still 0
		// here, so the filter is built from getBatteryColor(0).
		if (!this.isInEditMode()) {
			ColorFilter filter = new LightingColorFilter(Utils.getBatteryColor(progress), 1);
			progressPaint.setColorFilter(filter); 
		}
		
		backgroundPaint = new Paint();  
		backgroundPaint.setStyle(Paint.Style.FILL);  
		backgroundPaint.setColor(Color.BLACK); 
	}   

	public void setProgress(int progress) {  
		// Values above 100 are dropped, leaving the last fraction in place; 45 becomes 0.45.
		if (progress <= 100) { 
			this.progress = (double)progress/100;
			invalidate(); 
		} 
	}  

	@Override  
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);  
		int measuredWidth = this.getMeasuredWidth(); 
		int measuredHeight = this.getMeasuredHeight();   

		if (!isInEditMode()) {
			int batteryColor = Utils.getBatteryColor(progress);
			progressPaint.setColor(batteryColor);
			ColorFilter filter = new LightingColorFilter(batteryColor, 1);
			progressPaint.setColorFilter(filter);	
		}

		//l - left position, t - top position, r - right position, b - bottom position  
		int l = measuredWidth/21, t = measuredHeight/21, r = 0, b = 0;     

		// The fill spans from t down to the bottom seventh. Height 210 gives t = 10 and a seventh
		// of 30, so middleHeight = 170; at progress 0.5 the fill top is 170 - 85 + 10 = 95 and its
		// bottom is 180.
		double middleHeight = measuredHeight - t - (double)(measuredHeight/7); 
		
		double heightToStart = middleHeight - (progress*middleHeight) + t;

		progressRect = new Rect(l, (int)heightToStart, measuredWidth - l, 
				measuredHeight - measuredHeight/7); 

		// Render the current image  
		r = measuredWidth; 
		b = measuredHeight;  
		canvas.drawBitmap(indicator, null, progressRect, progressPaint); 

		background = new Rect(l - l, t - t, r, b);
		// Drawn after the fill so the overlay covers it across the full view bounds.
		canvas.drawBitmap(topBackground, null, background, backgroundPaint);  
	}   
}
