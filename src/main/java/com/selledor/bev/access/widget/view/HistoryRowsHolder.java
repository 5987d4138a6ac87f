/*
 * Lays out four history columns, each made of a header, a normal part and an expanded part, so
 * that one column is opened tall while the rest shrink to header height. onFinishInflate() finds
 * the child views, and onSizeChanged() derives both heights, sizes the headers and opens the first
 * column. Each expand call starts a grow animation and, through contractColumns(), a shrink of the
 * currently open column. The shared listener updates the flags as each animation ends and unlocks
 * new toggles once exactly one column is flagged open.
 */
package com.selledor.bev.access.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selledor.bev.access.R;
import com.selledor.bev.access.widget.animation.AnimationManager;
import com.selledor.bev.access.widget.animation.listener.ExpandItemAnimListener;

import roboguice.util.Ln;

public class HistoryRowsHolder extends LinearLayout{

	/**
	 * Each contracted column and header takes 12% of the holder height.
	 */
	private static final float CONTRACTED_COLUMN_PERCENT = 0.12f;
	
	private int mContractedSizeInPixels;
	private int mExpandedSizeInPixels;
	
	RelativeLayout firstColumnNormal;
	RelativeLayout firstColumnExpanded;
	RelativeLayout secondColumnNormal;
	RelativeLayout secondColumnExpanded;
	RelativeLayout thirdColumnNormal;
	RelativeLayout thirdColumnExpanded;
	RelativeLayout fourthColumnNormal;
	RelativeLayout fourthColumnExpanded;
	
	LinearLayout firstColumnHeader;
	LinearLayout secondColumnHeader;
	LinearLayout thirdColumnHeader;
	LinearLayout fourthColumnHeader;
	
	boolean firstExpanded;
	boolean thirdExpanded;
	boolean secondExpanded;
	boolean fourthExpanded;
	
	AnimationManager mAnimManager;
	
	/**
	 * True from the start of a toggle until its animations leave exactly one column flagged
	 * expanded; expand calls are ignored while it is set.
	 */
	private boolean columnExpanding;
	
	public HistoryRowsHolder(Context context) {
		super(context);
	}
	
	public HistoryRowsHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAnimationManager(AnimationManager mgr) {
		this.mAnimManager = mgr;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		mContractedSizeInPixels = (int)(h * CONTRACTED_COLUMN_PERCENT);
		// Expanded height is what is left after three contracted columns and the top padding; at h
		// 1000 and padding 20, contracted is 120 and expanded is 1000 - 380 = 620.
		mExpandedSizeInPixels = h - (mContractedSizeInPixels * 3 + getPaddingTop());
		
		Ln.d("Contracted %d, expanded %d, h %d, w %d", mContractedSizeInPixels, mExpandedSizeInPixels, h, w);
		
		//Setting up column header heights!
		ViewGroup.LayoutParams params;
		// Headers come from onFinishInflate(). setAnimationManager() must also have been called
		// before the first size change, because expandFirstColumn() below uses it.
		params = firstColumnHeader.getLayoutParams();
		params.height = mContractedSizeInPixels;
		
		params = secondColumnHeader.getLayoutParams();
		params.height = mContractedSizeInPixels;
		
		params = thirdColumnHeader.getLayoutParams();
		params.height = mContractedSizeInPixels;
		
		params = fourthColumnHeader.getLayoutParams();
		params.height = mContractedSizeInPixels;
		
		// Runs on every size change, but does nothing once the first column is flagged open or
		// while a toggle is running.
		expandFirstColumn();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		firstColumnNormal = (RelativeLayout)findViewById(R.id.au);
		firstColumnExpanded = (RelativeLayout)findViewById(R.id.as);
		secondColumnNormal = (RelativeLayout)findViewById(R.id.aB);
		secondColumnExpanded = (RelativeLayout)findViewById(R.id.az);
		thirdColumnNormal = (RelativeLayout)findViewById(R.id.aJ);
		thirdColumnExpanded = (RelativeLayout)findViewById(R.id.aH);
		fourthColumnNormal = (RelativeLayout)findViewById(R.id.ax);
		fourthColumnExpanded = (RelativeLayout)findViewById(R.id.av);
		
		firstColumnHeader = (LinearLayout)findViewById(R.id.at);
		secondColumnHeader = (LinearLayout)findViewById(R.id.aA);
		thirdColumnHeader = (LinearLayout)findViewById(R.id.aI);
		fourthColumnHeader = (LinearLayout)findViewById(R.id.aw);
	}
	
	public void expandFirstColumn() {
		
		// Ignored when this column is already open or an earlier toggle has not finished.
		if (!firstExpanded && !columnExpanding) {
			mAnimManager.startViewHeightTransformAnimation(
					firstColumnNormal, firstColumnExpanded, 
					mExpandedSizeInPixels, animationListener);
			// Must follow the expand start: the flags still show only the previously open column,
			// so only that one shrinks, and the call sets the lock against further toggles.
			contractColumns();
		}

		
	}

	public void expandSecondColumn() {
		if (!secondExpanded && !columnExpanding) {
			mAnimManager.startViewHeightTransformAnimation(
					secondColumnNormal, secondColumnExpanded, 
					mExpandedSizeInPixels, animationListener);
			
			contractColumns();
		}

	}
	
	public void expandThirdColumn() {
		if (!thirdExpanded && !columnExpanding) {
			mAnimManager.startViewHeightTransformAnimation(
					thirdColumnNormal, thirdColumnExpanded, 
					mExpandedSizeInPixels, animationListener);
			contractColumns();
		}
	}
	
	public void expandFourthColumn() {
		if (!fourthExpanded && !columnExpanding) {
			mAnimManager.startViewHeightTransformAnimation(
					fourthColumnNormal, fourthColumnExpanded, 
					mExpandedSizeInPixels, animationListener);
			contractColumns();
		}
	}
	
	/**
	 * On the very first expand no column is flagged, so nothing shrinks; the lock is set, and the
	 * first itemExpanded callback, at a count of 1, clears it.
	 */
	public void contractColumns() {
		if (firstExpanded) {
			mAnimManager.startViewHeightTransformAnimation(
					firstColumnNormal, firstColumnExpanded, 
					mContractedSizeInPixels, animationListener);
		}
		
		if (secondExpanded) {
			mAnimManager.startViewHeightTransformAnimation(
					secondColumnNormal, secondColumnExpanded, 
					mContractedSizeInPixels, animationListener);
		}
		
		if (thirdExpanded) {
			mAnimManager.startViewHeightTransformAnimation(
					thirdColumnNormal, thirdColumnExpanded, 
					mContractedSizeInPixels, animationListener);
		}
		
		if (fourthExpanded) {
			mAnimManager.startViewHeightTransformAnimation(
					fourthColumnNormal, fourthColumnExpanded, 
					mContractedSizeInPixels, animationListener);
		}
		
		// Cleared once the expand and the contract have both finished.
		columnExpanding = true;
	}

	/**
	 * One column is flagged expanded once a toggle's animations have all finished; while one of
	 * them still runs, none or two are.
	 */
	private int expandedColumns() {
		return (firstExpanded ? 1 : 0) + (secondExpanded ? 1 : 0) + (thirdExpanded ? 1 : 0) + (fourthExpanded ? 1 : 0);
	}
	
	
	/**
	 * Shared by all eight columns' animations; it tells them apart by comparing the reported view
	 * with the stored normal or expanded references.
	 */
	ExpandItemAnimListener animationListener = new ExpandItemAnimListener() {
		@Override
		public void itemContracted(View expanded) {
			if (expanded == firstColumnExpanded) {
				firstExpanded = false;
			} else if (expanded == secondColumnExpanded) {
				secondExpanded = false;
			} else if (expanded == thirdColumnExpanded) {
				thirdExpanded = false;
			} else if (expanded == fourthColumnExpanded) {
				fourthExpanded = false;
			} else {
				Ln.d("Animation logic error");
			}
			
			// Suppose column two opens after column one. If one finishes shrinking first, the
			// count drops to 0 and the lock stays; when two finishes, the count reaches 1 and the
			// lock clears.
			columnExpanding = expandedColumns() != 1;
		}
		@Override
		public void itemExpanded(View normal) {
			if (normal == firstColumnNormal) {
				firstExpanded = true;
			} else if (normal == secondColumnNormal) {
				secondExpanded = true;
			} else if (normal == thirdColumnNormal) {
				thirdExpanded = true;
			} else if (normal == fourthColumnNormal) {
				fourthExpanded = true;
			} else {
				Ln.d("Animation logic error");
			}
			
			columnExpanding = expandedColumns() != 1;
		}

	};
}
