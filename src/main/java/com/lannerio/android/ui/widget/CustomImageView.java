/*
 * An ImageView that, after its normal drawing, overlays a centred play icon while mIsVideo is set
 * (true by default) and, for views built with isLocal true, a delete icon in the top-right corner.
 * dispatchDraw stores the delete icon's intrinsic size, and dispatchTouchEvent hit-tests against
 * those stored values, so a touch before the first draw sees a zero-size area. Touches inside that
 * corner are consumed, and on ACTION_UP the registered DeleteInterface receives this view.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lannerio.android.R;

public class CustomImageView extends ImageView {
	// 是否是视频二可以播放
	public boolean mIsVideo = true;
	// 是否本地图片可以删除
	private boolean mIsLocal = false;
	// 删除键绘制区域尺寸
	int mDeleteDrawableWidth = 0;
	int mDeleteDrawableHeight = 0;

	private Drawable mDeleteDrawable;
	/**
	 * Loaded at field initialisation, so every instance holds the play icon even when mIsVideo is
	 * later cleared.
	 */
	private Drawable mPlayDrawable = getResources().getDrawable(
			R.drawable.video_play);

	public AlbumViewPager.ValueContainer mValueContainer;

	public CustomImageView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor can load the delete icon, and only when isLocal is true; the draw and
	 * touch code use it under the same flag.
	 */
	public CustomImageView(Context context, boolean isLocal) {
		this(context);
		mIsLocal = isLocal;
		if (mIsLocal) {
			mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mIsVideo) {
			int height = getHeight();
			int width = getWidth();
			int drawablewidth = mPlayDrawable.getIntrinsicWidth();
			int drawableheight = mPlayDrawable.getIntrinsicHeight();
			// Centres the icon: a 300x200 view with a 60x60 icon gets bounds (120,70)-(180,130).
			int left = (width - drawablewidth) / 2;
			int top = (height - drawableheight) / 2;
			mPlayDrawable.setBounds(left, top, left + drawablewidth, top
					+ drawableheight);
			mPlayDrawable.draw(canvas);
		}

		if (mIsLocal){
			int width = getWidth();
			mDeleteDrawableWidth = mDeleteDrawable.getIntrinsicWidth();
			mDeleteDrawableHeight = mDeleteDrawable.getIntrinsicHeight();
			// Pins the icon to the top-right corner: a 300-wide view with a 40x40 icon gets bounds
			// (260,0)-(300,40).
			int left = width - mDeleteDrawableWidth;
			int top = 0;
			mDeleteDrawable.setBounds(left, top, left + mDeleteDrawableWidth,
					0 + mDeleteDrawableHeight);
			mDeleteDrawable.draw(canvas);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mIsLocal) {
			float pointX = event.getX();
			float pointY = event.getY();
			// 判断删除键的点击区域
			float min_X = getWidth() - mDeleteDrawableWidth;
			float min_Y = 0;
			float max_X = getWidth();
			float max_Y = mDeleteDrawableHeight;
			// The comparisons are strict, so points exactly on the area's edges go to the base
			// view.
			if (pointX > min_X && pointX < max_X && pointY > min_Y
					&& pointY < max_Y) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					if (null != mDeleteInterface) {
						mDeleteInterface.deleteCallback(this);
					}
				}
				// Every event inside the corner returns true, including DOWN and MOVE, so the
				// image never sees them; the callback fires only on UP.
				return true;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	private OnClickListener mOnClickListener;

	public interface DeleteInterface {
		public void deleteCallback(CustomImageView customImageView);
	}

	/**
	 * Stays null until setDeleteInterface is called; a tap in the corner is still swallowed when
	 * none is set.
	 */
	DeleteInterface mDeleteInterface;

	public void setDeleteInterface(DeleteInterface listener) {
		mDeleteInterface = listener;
	}
}
