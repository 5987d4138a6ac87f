/*
 * Draws a text string over the icon image, using a paint that writes transparent pixels with a
 * white shadow. setChargeLevel() stores the text and invalidates. onDraw() draws the image first
 * and then the text over it.
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChargeViewPlugInIcon extends ImageView {  
	private Paint transparentPaint; 
	
	//text drawn with a transparent paint over the icon
	private String chargeLevel = "";
	
	private final Context mContext;
	
	public ChargeViewPlugInIcon(Context context, AttributeSet attrs) {  
		super(context, attrs);
		mContext = context;
		init();
	} 

    private void init() {
    	float scale = getContext().getResources().getDisplayMetrics().density;
	  this.setDrawingCacheEnabled(true);
	  
	  transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	  if (!isInEditMode()) 
		  transparentPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "eurostile_medium.otf"));
	  
	  // Converts 40 dp to pixels, rounding by the added 0.5; at density 2 this is 80.5.
	  transparentPaint.setTextSize(40 * scale + 0.5f);
	  // SRC mode copies the transparent colour over the image instead of blending, so glyph pixels
	  // become see-through.
	  transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); 
	  transparentPaint.setColor(Color.TRANSPARENT);
	  transparentPaint.setShadowLayer(1, 0, 1, Color.WHITE);
   }   

	 
	 public void setChargeLevel(String chargeLevel) {
		 this.chargeLevel = chargeLevel;
		 invalidate();
	 }
	 

	@Override  
	protected void onDraw(Canvas canvas) {
	 super.onDraw(canvas); 
	 canvas.drawText(chargeLevel, (float)(getWidth()/2.8),(float)(getHeight()/1.95), transparentPaint);
	}  
}
