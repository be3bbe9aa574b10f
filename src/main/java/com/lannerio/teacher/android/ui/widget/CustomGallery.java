/*
 * A horizontal scroller that moves its content with the finger and, on release, snaps the scroll
 * to a multiple of the child width. Its first child must be a LinearLayout, captured in
 * onFinishInflate as inner; the fill methods add either three plain images or AutoSplitGraidView
 * pages of up to pagesize images to it. The touch path shares x and startX across DOWN, MOVE and
 * UP. setChildWidth and setChildHeight must come before filling, because pages take their size
 * from those fields when created.
 */
package com.lannerio.teacher.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Media;

import java.util.List;

public class CustomGallery extends HorizontalScrollView {
	/**
	 * Last finger X seen, advanced on every MOVE; compared with startX it gives the drag direction
	 * on release.
	 */
	private float x;

	private int childWwidth = 450;

	private int childHeight = 450;

	// 子项宽度的一半，用于判断松手后滚动到哪一页
	private int halfChildWidth = 225;

	private List<Media> mAllMedias;

	private LinearLayout inner;

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChildWidth(int width) {
		childWwidth = width;
		// Keeps the snap threshold in step: a width of 300 makes it 150.
		halfChildWidth = childWwidth / 2;
	}

	public void setChildHeight(int height) {
		childHeight = height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// MOVE is scrolled only by actionOnTouchEvent, so the base view must not scroll it too.
		if (ev == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
			super.onTouchEvent(ev);
		}

		if (ev == null) {
			return super.onTouchEvent(ev);
		} else {
			actionOnTouchEvent(ev);
		}
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Without a child inner stays null and the fill methods then throw on inner.addView; a
		// child that is not a LinearLayout fails this cast.
		if (getChildCount() > 0) {
			inner = (LinearLayout) this.getChildAt(0);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Finger X at ACTION_DOWN, kept until the next DOWN.
	 */
	float startX = 0;

	private void actionOnTouchEvent(MotionEvent ev) {
		// getAction is not masked, so pointer actions carrying an index fall to default and are
		// ignored.
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			upAction();
			break;
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			startX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float nowX = ev.getX();
			// Positive when the finger moves left: going from 300 to 280 scrolls the content by
			// 20.
			distanceX = (int) (x - nowX);
			this.smoothScrollBy(distanceX, 0);
			x = nowX;
			break;
		default:
			break;
		}

	}

	int distanceX = 0;

	private void upAction() {
		Log.d("Custom", "summary length =   " + (startX - x));
		// Distance into the current page: with width 450 and scroll 1000, page 2, offset 100.
		int offsetWidth = this.getScrollX() % childWwidth;
		Log.d("Custom", "offsetWidth = " + offsetWidth);
		Log.d("Custom", " Current ScrollX = " + this.getScrollX());
		// Both branches round alike, forward when the offset is at least half a child, else back
		// (scroll 1000 snaps to 900, 1150 to 1350); with no net drag, no snap happens.
		if (x - startX < 0) {
			Log.d("Custom",
					" left  offsetWidth-childWwidth = "
							+ (offsetWidth - childWwidth));
			int modcount = this.getScrollX() / childWwidth;
			if (offsetWidth >= halfChildWidth) {
				modcount++;
				this.smoothScrollTo(childWwidth * modcount, 0);
			} else {
				this.smoothScrollTo(childWwidth * modcount, 0);
			}
			int i = inner.getMeasuredWidth() - this.getWidth();
			int currentScrollWidth = this.getScrollX();
		} else if (x - startX > 0) {
			Log.d("Custom",
					" right  childWwidth-offsetWidth = "
							+ (childWwidth - offsetWidth));
			int modcount = this.getScrollX() / childWwidth;
			if (offsetWidth >= halfChildWidth) {
				modcount++;
				this.smoothScrollTo(childWwidth * modcount, 0);
			} else {
				this.smoothScrollTo(childWwidth * modcount, 0);
			}
			int currentScrollWidth = this.getScrollX();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void setMediaList(List<Media> allmedias) {
		mAllMedias = allmedias;
		if (mAllMedias != null && mAllMedias.size() > 0) {
			int mediacount = mAllMedias.size();
			// Up to three media still add exactly three placeholders, here without layout params.
			if (mediacount <= 3) {
				for (int i = 0; i < 3; i++) {
					ImageView imageview = new ImageView(getContext());
					imageview.setBackgroundResource(R.drawable.customer_service_icon);
					inner.addView(imageview);
				}
			} else if (mediacount > 3
					&& mediacount <= 9) {
				int pagesize = 4;
				addAutoSplitView(mediacount, pagesize);
			} else {
				int pagesize = 9;
				addAutoSplitView(mediacount, pagesize);
			}
		}
	}

	public void setMediaListL() {
		// Always builds for 17 items, giving two nine-slot pages, the second holding eight images.
		int mediacount = 17;
		if (mediacount <= 3) {
			for (int i = 0; i < 3; i++) {
				ImageView imageview = new ImageView(getContext());
				imageview.setBackgroundResource(R.drawable.customer_service_icon);
				imageview.setLayoutParams(new LinearLayout.LayoutParams(childWwidth,
						childHeight));
				inner.addView(imageview);
			}
		} else if (mediacount > 3
				&& mediacount <= 9) {
			int pagesize = 4;
			addAutoSplitView(mediacount, pagesize);
		} else {
			int pagesize = 9;
			addAutoSplitView(mediacount, pagesize);
		}
	}

	public int getContainerCount(int count, int pagesize) {
		int pagecount = 0;// 需要的页面数
		// Ceiling division: 17 items in pages of 9 give 2 pages, 18 give 2, 19 give 3; a pagesize
		// of 0 throws ArithmeticException.
		if (count % pagesize == 0)
			pagecount = count / pagesize;
		else
			pagecount = count / pagesize + 1;
		return pagecount;
	}

	private void addAutoSplitView(int mediacount, int pagesize) {
		int pagecount = getContainerCount(mediacount, pagesize);// 需要的页面数
		for (int i = 0; i < pagecount; i++) {
			AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
			splitview.setGraidCount(pagesize);
			// Each page is one child wide, the same step that upAction snaps to.
			splitview.setLayoutParams(new LinearLayout.LayoutParams(childWwidth, childHeight));
			for (int j = 0; j < pagesize; j++) {
				int curindex = i * pagesize + j;
				// Stops at the real count, so the last page may hold fewer than pagesize images.
				if (curindex < mediacount) {
					ImageView imageview = new ImageView(getContext());
					imageview.setBackgroundResource(R.drawable.customer_service_icon);
					splitview.addView(imageview);
				}
			}
			inner.addView(splitview);
		}
	}
}
