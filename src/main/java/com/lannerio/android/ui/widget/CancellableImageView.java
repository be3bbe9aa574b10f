/*
 * An image view that paints a delete icon in its top-right corner and reacts only to touches
 * inside that icon. dispatchDraw places the icon and records its size, and dispatchTouchEvent uses
 * that size as the hit area. A release inside the icon calls the listener kept by
 * setOnClickListener.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lannerio.android.R;

public class CancellableImageView extends ImageView {


	private Drawable mDeleteDrawable;


	public CancellableImageView(Context context) {
		super(context);
	
		mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
	}

	public CancellableImageView(Context context,AttributeSet attr) {
		super(context, attr);
	
		mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
	}
	
	private boolean isCancellable = false;

	private int drawablewidth;
	private int drawableheight;
	public AlbumViewPager.ValueContainer mValueContainer;
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		int height = getHeight();
		int width = getWidth();
		// The icon size is recorded only here, so until the first draw both values are 0 and the
		// hit area in dispatchTouchEvent is empty.
		drawablewidth = mDeleteDrawable.getIntrinsicWidth();
		drawableheight = mDeleteDrawable.getIntrinsicHeight();
		
		int left = width-drawablewidth;
		int top = 0;
		int right = left + drawablewidth;
		int bottom = top + drawableheight;
		mDeleteDrawable.setBounds(left, top, right, bottom);
		mDeleteDrawable.draw(canvas);
		
		
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean flag = true;
		float pointx = event.getX();
		float pointy = event.getY();
		
		// The hit area is the icon's bounds, tested with strict comparisons so the edges miss;
		// e.g. width 100 and a 30 px icon accept x between 70 and 100 and y between 0 and 30.
		float min_x = this.getWidth() - drawablewidth;
		float min_y = 0;
		float max_x = this.getWidth();
		float max_y = drawableheight;
		
		if(pointx>min_x&&pointx<max_x&&pointy>min_y&&pointy<max_y){
			//点击触发操作
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:{
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this);
				}
				break;
			}
			case MotionEvent.ACTION_DOWN : 
				break;
			default:
				break;
			}
			
			
		}else{
			// Outside the icon the event is reported unhandled and super.dispatchTouchEvent is
			// never called, so the image itself gets no touches.
			flag = false;
		}
		
		
		return flag;
	}

	private View.OnClickListener  mOnClickListener;
	@Override
	public void setOnClickListener(View.OnClickListener listener){
		// The listener is kept here instead of being passed to super, so it fires only from the
		// icon-release path in dispatchTouchEvent.
		mOnClickListener = listener;
	}
	
}
