/*
 * A ViewGroup that tiles its children into one full-area tile, a 2x2 grid or a 3x3 grid, chosen by
 * the count passed to setGraidCount. onLayout reads that count on each pass, computes one tile
 * size, then walks the children in index order, left to right and row by row. onMeasure keeps the
 * default ViewGroup sizing.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 自动布局排列
 * 
 */
public class AutoSplitGraidView extends ViewGroup {

	public static final int ONE = 1;
	public static final int FOUR = 4;
	public static final int NINE = 9;
	/**
	 * Starts at ONE, so a single child fills the view until another count is set.
	 */
	private int mGraidCount = 1;

	private static final int PADDING = 3;

	public AutoSplitGraidView(Context c) {
		super(c);
	}

	public AutoSplitGraidView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	/**
	 * ONE fills the area inset by PADDING. FOUR is a 2x2 grid and NINE a 3x3 grid, with PADDING
	 * gaps. For example, width 300 gives tiles of (300-9)/2=145 for FOUR and (300-12)/3=96 for
	 * NINE. Any other count lays nothing out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int viewwidth = 0;
		int viewheight = 0;
		int lineSize = 0;

		int containerwidth = getWidth();
		int containerheight = getHeight();

		// These offsets shift every tile inward, and PADDING is added on top of them.
		int toppadding = getTopPaddingOffset();
		int leftpadding = getLeftPaddingOffset();
		int rightpadding = getRightPaddingOffset();
		int bottompadding = getBottomPaddingOffset();

		int viewcount = 0;
		int leftbase = 0;
		int topbase = 0;
		switch (mGraidCount) {
		case ONE:
			// With zero children nothing happens, and any children after the first are left
			// unplaced.
			if (getChildCount() >= 1) {
				getChildAt(0).layout(leftpadding + PADDING, toppadding + PADDING,
						containerwidth - rightpadding - PADDING,
						containerheight - bottompadding - PADDING);
			}

			break;
		case FOUR:
			lineSize = 2;
			// Two columns have three gaps: left edge, middle and right edge.
			viewwidth = (containerwidth - leftpadding - rightpadding - 3
					* PADDING)
					/ lineSize;
			viewheight = (containerheight - toppadding - bottompadding - 3
					* PADDING)
					/ lineSize;
			leftbase = leftpadding + PADDING;
			topbase = toppadding + PADDING;
			// Children past the fourth keep wrapping, so a fifth starts a third row below the
			// container's bottom edge.
			viewcount = getChildCount();
			for (int i = 0; i < viewcount; i++) {
				getChildAt(i).layout(leftbase, topbase, leftbase + viewwidth,
						topbase + viewheight);
				// After every lineSize-th child, layout moves back to the left edge of the next
				// row.
				if ((i + 1) % lineSize == 0) {
					leftbase = leftpadding + PADDING;
					topbase = topbase + viewheight + PADDING;
				} else {
					leftbase = leftbase + viewwidth + PADDING;
				}
			}
			break;
		case NINE:
			// Three columns have four PADDING gaps.
			viewwidth = (containerwidth - leftpadding - rightpadding - 4
					* PADDING)
					/ 3;
			viewheight = (containerheight - toppadding - bottompadding - 4
					* PADDING)
					/ 3;
			lineSize = 3;
			leftbase = leftpadding + PADDING;
			topbase = toppadding + PADDING;
			viewcount = getChildCount();
			for (int i = 0; i < viewcount; i++) {
				getChildAt(i).layout(leftbase, topbase, leftbase + viewwidth,
						topbase + viewheight);
				if ((i + 1) % lineSize == 0) {
					leftbase = leftpadding + PADDING;
					topbase = topbase + viewheight + PADDING;
				} else {
					leftbase = leftbase + viewwidth + PADDING;
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * No new layout is requested here, so the count takes effect on the next layout pass.
	 */
	public void setGraidCount(int count) {
		mGraidCount = count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
