/*
 * Pages a horizontal scroller in fixed steps of the child width. MOVE events scroll the content by
 * hand, and on UP or CANCEL the scroll snaps to the nearest multiple of that width. Pages are
 * added to the LinearLayout that onFinishInflate takes as the first child. Each page is either a
 * plain image view or a grid view holding up to 4 or 9 icons. That child must exist before
 * setMediaListL runs or a gesture ends, because both read inner.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannerio.android.R;
import com.lannerio.android.db.common.Media;

import java.util.List;

public class CustomGallery extends HorizontalScrollView {

	private LinearLayout inner;
	private List<Media> mAllMedias;
	/**
	 * Last finger X seen; it is set on DOWN and advanced on every MOVE, so each move scrolls only
	 * by the distance since the previous event.
	 */
	private float x;
	private int childWwidth = 450;// ImageView的宽度，默认为450
	private int childHeight = 450;
	/**
	 * Snap threshold; it must stay half of childWwidth, which setChildWidth keeps in sync.
	 */
	private int halfChildWidth = 225;// ImageView宽度的一半

	/**
	 * Recomputes the half width as well, e.g. 300 gives 150. The new size affects only pages added
	 * afterwards and later snaps.
	 */
	public void setChildWidth(int aheight) {
		childWwidth = aheight;
		halfChildWidth = childWwidth / 2;
	}

	public void setChildHeight(int aheight) {
		childHeight = aheight;
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context) {
		super(context);
	}

	// 此变量用来记录当触摸时手指所滑动的距离
	int distanceX = 0;
	/**
	 * Finger X at DOWN; upAction compares it with x to learn the drag direction.
	 */
	float startX = 0f;

	/**
	 * Returns true so this view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// MOVE is scrolled only by actionOnTouchEvent, so the base view must not scroll it too.
		if (ev == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
			super.onTouchEvent(ev);
		}
		// A null event skips the custom handling and returns the base result.
		if (ev == null) {
			return super.onTouchEvent(ev);
		}
		actionOnTouchEvent(ev);
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// 实例化变量
		if (getChildCount() > 0) {
			// All views added to the HorizontalScrollView must be included
			// inside this LinearLayout.
			inner = (LinearLayout) getChildAt(0);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void actionOnTouchEvent(MotionEvent ev) {

		// The action is not masked, so multi-touch pointer actions match no case and are ignored.
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			startX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指正在屏幕上移动
			float preX = x;
			float nowX = ev.getX();
			// For example, preX 500 and nowX 470 give 30, so dragging left raises scrollX by 30.
			distanceX = (int) (preX - nowX);
			// 通知ScrollView滚动
			smoothScrollBy(distanceX, 0);
			// 将当前的坐标赋值为prex，供MotionEvent.ACTION_MOVE时调用
			x = nowX;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			upAction();
			break;
		}

	}

	/**
	 * Rounds scrollX to a page edge: with width 450, scrollX 1000 leaves offset 100 below 225 and
	 * snaps to 900, while scrollX 1200 leaves 300 and snaps to 1350. Both directions round the
	 * same way, and when x equals startX, as in a tap, no snap happens.
	 */
	private void upAction() {

		Log.d("Custom", "summary length =   " + (startX - x));

		int offsetWidth = (getScrollX() % childWwidth);
		Log.d("Custom", "offsetWidth = " + offsetWidth);
		Log.d("Custom", " Current ScrollX = " + getScrollX());

		if (x - startX < 0f) {
			// 手指抬起后滚动到最近的一页
			Log.d("Custom", " left  offsetWidth-childWwidth = "
					+ (offsetWidth - childWwidth));
			int modcount = getScrollX() / childWwidth;

			if (offsetWidth >= halfChildWidth) {
				smoothScrollTo((modcount + 1) * childWwidth, 0);
			} else {
				smoothScrollTo(modcount * childWwidth, 0);
			}
			int rightBorder = inner.getMeasuredWidth() - getWidth();
			if (getScrollX() > rightBorder) {
			}
		} else if (x - startX > 0f) {
			// 手指抬起后滚动到最近的一页
			Log.d("Custom", " right  childWwidth-offsetWidth = "
					+ (childWwidth - offsetWidth));
			int modcount = getScrollX() / childWwidth;

			if (offsetWidth >= halfChildWidth) {
				smoothScrollTo((modcount + 1) * childWwidth, 0);
			} else {
				smoothScrollTo(modcount * childWwidth, 0);
			}

			int leftBorder = 0;
			if (getScrollX() < leftBorder) {
			}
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
			// Any count from 1 to 3 adds exactly three image views, with no layout params set
			// here.
			if (mediacount <= 3) {
				for (int i = 0; i < 3; i++) {
					ImageView imageview = new ImageView(getContext());
					imageview.setBackgroundResource(R.drawable.customer_service_icon);
					inner.addView(imageview);
				}
			} else if (mediacount > 3 && mediacount <= 9) {
				// 按页分组
				addAutoSplitView(mediacount, 4);
			} else {
				addAutoSplitView(mediacount, 9);
			}
		}
	}

	public void setMediaListL() {
		// 17 is above 9, so this builds pages of 9, giving two pages.
		int mediacount = 17;
		if (mediacount <= 3) {
			for (int i = 0; i < 3; i++) {
				ImageView imageview = new ImageView(getContext());
				imageview.setBackgroundResource(R.drawable.customer_service_icon);
				imageview.setLayoutParams(new LinearLayout.LayoutParams(
						childWwidth, childHeight));
				inner.addView(imageview);
			}
		} else if (mediacount > 3 && mediacount <= 9) {
			// 按页分组
			addAutoSplitView(mediacount, 4);
		} else {
			addAutoSplitView(mediacount, 9);
		}
	}

	/**
	 * Ceiling division: 17 and 9 give 2, and 18 and 9 give 2. perpagecount must be nonzero or the
	 * modulo throws.
	 */
	public int getContainerCount(int mediacount, int perpagecount) {
		int container = 0;
		if (mediacount % perpagecount == 0) {
			container = mediacount / perpagecount;
		} else {
			container = mediacount / perpagecount + 1;
		}
		return container;
	}

	/**
	 * Each page is sized childWwidth by childHeight. The last page gets only the remainder: 17
	 * items at 9 per page put indices 9 to 16 (eight icons) on page two.
	 */
	private void addAutoSplitView(int mediacount, int perpagecount) {
		int pagecount = getContainerCount(mediacount, perpagecount);
		for (int i = 0; i < pagecount; i++) {
			AutoSplitGraidView splitview = new AutoSplitGraidView(getContext());
			splitview.setGraidCount(perpagecount);
			splitview.setLayoutParams(new LinearLayout.LayoutParams(childWwidth,
					childHeight));
			for (int j = 0; j < perpagecount; j++) {
				int curindex = i * perpagecount + j;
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
