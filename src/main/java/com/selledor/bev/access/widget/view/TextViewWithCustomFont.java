/*
 * Reads one string attribute from the layout and, when it is present, loads the asset of that name
 * as the view's typeface.
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selledor.bev.access.R;

/**
 * TextView in the font its layout names with the custom attribute R.attr.a: a font file in the
 * assets, e.g. "eurostile_medium.otf". Without the attribute it keeps the default font.
 */
public class TextViewWithCustomFont extends TextView {

	public TextViewWithCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.a);
		String font = values.getString(R.styleable.b);
		// The TypedArray is recycled right after the string is read; nothing reads it afterwards.
		values.recycle();
		if (font != null) {
			// A new Typeface is loaded for every view built. A name with no matching asset makes
			// createFromAsset throw.
			setTypeface(Typeface.createFromAsset(context.getAssets(), font));
		}
	}
}
