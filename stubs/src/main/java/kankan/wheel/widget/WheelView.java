// Stands in for kankan.wheel.widget.WheelView (android-wheel library, served by no registry here).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Shows the current item of its adapter. Dragging up by one text line moves to the next item,
 * down to the previous one (wrapping round when cyclic); a tap reports the current item.
 */
public class WheelView extends View {

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Text size, also the drag distance of one item. */
	private final float mLine;
	private NumericWheelAdapter mAdapter;
	/**
	 * Starts cyclic in this stub, while the library's WheelView starts non-cyclic.
	 */
	private boolean mCyclic = true;
	private int mCurrentItem;
	private float mLastY;
	private boolean mDragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
		mPaint.setTextSize(mLine);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Out-of-range indexes wrap round when cyclic and are ignored otherwise; no animation. */
	public void setCurrentItem(int index, boolean animated) {
		// The animated flag is ignored, so the item always jumps into place; the library scrolls
		// to it when the flag is true.
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0 || (!mCyclic && (index < 0 || index >= count)))
			return;
		index = (index % count + count) % count;
		if (index == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : mChangingListeners)
			listener.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (mPaint.measureText("00") + mLine), widthMeasureSpec),
				resolveSize((int) (mLine * 2), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0)
			return;
		float baseline = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		// Only the current item is drawn, while the library draws several visible items, five by
		// default.
		canvas.drawText(mAdapter.getItemText(mCurrentItem), getWidth() / 2f, baseline, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((mLastY - event.getY()) / mLine);
			if (steps != 0) {
				mDragged = true;
				mLastY -= steps * mLine;
				setCurrentItem(mCurrentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragged)
				for (OnWheelClickedListener listener : mClickingListeners)
					listener.onItemClicked(this, mCurrentItem);
			break;
		}
		return true;
	}
}
