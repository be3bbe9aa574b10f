/*
 * Lays out its children side by side, each starting 450 pixels right of the previous one and each
 * sized to the whole container.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

public class OverPageView extends ViewGroup {
	public OverPageView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int containerwidth = getWidth();
		int containerheight = getHeight();
		int innerwidth = getMeasuredWidth();
		int innerheight = getMeasuredHeight();
		int topbase = 0;
		int childcount = getChildCount();
		for (int i = 0; i < childcount; i++) {
			// Child i starts at x = i*450; in a 600-wide container, child 1 spans 450 to 1050,
			// overlapping child 0.
			int leftbase = i * 450;
			getChildAt(i).layout(leftbase, topbase, leftbase + containerwidth,
					topbase + containerheight);
		}
	}
}
