/*
 * Builds four image/text pairs in code, places them with RelativeLayout rules and exposes setters
 * that reach them by a fixed index. Children are added as the tyre image, then its pressure text,
 * for each index in turn. Child 2i is therefore an image and 2i+1 its text, an order DashboardTest
 * reads directly.
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The four tyres seen from above, front at the top, each image in its corner with its pressure
 * text on the inner side. Index 0 to 3: front left, front right, back left, back right.
 */
public class TirePressureView extends RelativeLayout {

	private final ImageView[] mTyres = new ImageView[4];

	private final TextView[] mPressures = new TextView[4];

	public TirePressureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 4; i++) {
			// Even indexes are on the left and indexes below 2 are at the front. For example, i =
			// 3 gives right and bottom.
			boolean left = i % 2 == 0;
			ImageView tyre = new ImageView(context);
			// The generated id lets the text's layout rules refer to this image.
			tyre.setId(generateViewId());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(left ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
			params.addRule(i < 2 ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
			addView(tyre, params);

			TextView pressure = new TextView(context);
			pressure.setGravity(Gravity.CENTER_VERTICAL);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Left tyres get their text to the right and right tyres get it to the left, so the
			// texts sit between the images.
			params.addRule(left ? RIGHT_OF : LEFT_OF, tyre.getId());
			// The text is aligned to the image's top and bottom, so CENTER_VERTICAL centres it
			// against the image's height.
			params.addRule(ALIGN_TOP, tyre.getId());
			params.addRule(ALIGN_BOTTOM, tyre.getId());
			addView(pressure, params);

			mTyres[i] = tyre;
			mPressures[i] = pressure;
		}
	}

	public void setFrontLeftTirePressureText(String text) {
		mPressures[0].setText(text);
	}

	public void setFrontRightTirePressureText(String text) {
		mPressures[1].setText(text);
	}

	public void setBackLeftTirePressureText(String text) {
		mPressures[2].setText(text);
	}

	public void setBackRightTirePressureText(String text) {
		mPressures[3].setText(text);
	}

	public void setFrontLeftDrawableFromResource(int resourceId) {
		mTyres[0].setImageResource(resourceId);
	}

	public void setFrontRightDrawableFromResource(int resourceId) {
		mTyres[1].setImageResource(resourceId);
	}

	public void setBackLeftDrawableFromResource(int resourceId) {
		mTyres[2].setImageResource(resourceId);
	}

	public void setBackRightDrawableFromResource(int resourceId) {
		mTyres[3].setImageResource(resourceId);
	}
}
