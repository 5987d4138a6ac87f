/*
 * Draws a battery level as a trapezoid filled with a battery-coloured vertical gradient, under the
 * ImageView's background image, and writes the percentage into a linked TextView. onSizeChanged()
 * builds the trapezoid path. setProgress() stores the fraction, updates the text unless the static
 * animating flag is set, and rebuilds the paint colour and gradient. setTextView() and a first
 * size change are needed before setProgress() and onDraw().
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.util.Utils;

public class DashboardBatteryIndicator extends ImageView {  
	 
	 private Bitmap background;  
	 private Paint gradientPaint;     
	 private double progress; 
	 private TextView progressText; //N.B. this text view will display the progress percentage
	 
	 private double gradientHeight; 
	 
	 private Path wholePath;
	 
	 public DashboardBatteryIndicator(Context context, AttributeSet attrs) {  
		  super(context, attrs); 
	 	 init();
	 }  
	 
	 /**
	  * Shared by all instances; AnimationManager's charge animation sets it so that setProgress()
	  * leaves the text alone while it runs.
	  */
	 public static boolean animating = false;
	    
	 private void init() { 
		 
		 background = BitmapFactory.decodeResource(this.getResources(), R.drawable.W);
		 
		 float scale = getContext().getResources().getDisplayMetrics().density;
		 gradientHeight = 50d / 3d * scale;
		 
		 this.setScaleType(ScaleType.FIT_XY);
		 this.setImageBitmap(background);  
		 this.setDrawingCacheEnabled(true);
		 
		 gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
     }   
	       
	 public void setProgress(int progress) {
		 this.progress = ((double)progress)/100;
		 
		 //If items in animation then refrain from updating the progress precentage!
		 if (!animating) {
			 progressText.setText(Integer.toString(progress));
		 }
		 
		 updateProgressDependentDrawables();
		 invalidate();
	 }  
	 
	 @Override  
	 protected void onDraw(Canvas canvas) {
			
		 canvas.drawPath(wholePath, gradientPaint);
		 
		 super.onDraw(canvas); 
		 
	 }   
	 
	 private void updateProgressDependentDrawables() {
		 int height = this.getHeight();
		 
		 // Fill top measured from the view's top: at height 400 and progress 0.25 this is 300,
		 // then 307.5 after adding 30 * 0.25 below.
		 int startHeight = (int)(height * (1 -  progress));
		 
		 double heightToStart = startHeight + (30*progress); 
		 
		 int gradientStartHeight = (int)heightToStart;
		 int gradientEndHeight = (int)(heightToStart - gradientHeight);
		 
		 int color = Utils.getBatteryColor(progress);
		 gradientPaint.setColor(color);

		 ColorFilter filter = new LightingColorFilter(color, 1);
		 gradientPaint.setColorFilter(filter);
		 
		 // White at the fill top fades to black one band above it and is clamped beyond; the
		 // lighting filter then tints it by multiplying with the battery colour.
		 LinearGradient gradient = new LinearGradient(0, gradientStartHeight, 0,
		  gradientEndHeight, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		 gradientPaint.setShader(gradient);
	 }
	 
	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
		 super.onSizeChanged(w, h, oldw, oldh);
		 
		 //the four key points to draw the trapezium!
		 float l = 0, t = h*13f/415f, r = w*78f/98f, b = h*361f/415f, p = h*52f/415f, q = h*402f/415f;
		 
		 // Corner points are fractions of the view size: the left edge runs from 13/415 to 402/415
		 // of the height, and the right edge sits at 78/98 of the width, from 52/415 to 361/415.
		 wholePath = new Path();
		 wholePath.moveTo(l, t);
		 wholePath.lineTo(r, p);
		 wholePath.lineTo(r, b);
		 wholePath.lineTo(l, q);
		 wholePath.close(); 
		 
		 // Height 0 means no layout yet, so the gradient is not built from an empty size.
		 if (h > 0) {
				updateProgressDependentDrawables();
		 }
			
			
			
	 }

	 public void setTextView(TextView textView) {
		 progressText = textView;
	 }
	 
}
