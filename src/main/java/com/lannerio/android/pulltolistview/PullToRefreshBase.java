/*
 * Wraps a child view built by the subclass in a vertical LinearLayout and turns a finished
 * vertical drag into a refresh. dispatchTouchEvent records where the press began; on release, if
 * no refresh is running, the drag is long enough and the child reports it sits at the edge
 * matching the mode, startRefresh shows the header or footer row and calls whichever listener was
 * set last. The refreshing flag blocks further refreshes until the caller invokes
 * onRefreshComplete, which hides both rows.
 */
package com.lannerio.android.pulltolistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉/上拉刷新容器：包裹一个可刷新的View，在其开头或末尾继续拖动时开始刷新，
 * 刷新时显示加载行，onRefreshComplete() 后隐藏。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可刷新的方向 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END;

		/** 下拉刷新，即 PULL_FROM_START */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
		/** 上拉刷新，即 PULL_FROM_END */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;
	}

	/** 任一方向的刷新都回调 onRefresh */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 分别回调下拉与上拉 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 加载行的文字 */
	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	/** 加载行：刷新时显示“正在加载…”和上次更新时间 */
	public static class LoadingLayout extends TextView implements ILoadingLayout {
		private CharSequence mLastUpdated;

		public LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setTextColor(Color.DKGRAY);
			setPadding(0, 16, 0, 16);
			setVisibility(View.GONE);
		}

		void show(boolean visible) {
			setText(mLastUpdated == null ? "正在加载…" : "正在加载…\n最后更新：" + mLastUpdated);
			setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated = label;
		}
	}

	/**
	 * Defaults to pull-down only; DISABLED matches neither branch in dispatchTouchEvent, so no
	 * refresh can start.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	protected LoadingLayout mHeaderLayout;
	protected LoadingLayout mFooterLayout;
	private boolean mRefreshing;
	private float mDownY;
	private final int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Minimum drag in pixels, four touch slops: with a slop of 8 px a release must land more
		// than 32 px from the press point.
		mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		// The loading rows exist before createRefreshableView runs, because subclasses place them
		// inside the child they build.
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** 创建被包裹的View，并放好加载行 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已在开头，可下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 是否已在末尾，可上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * The two listener kinds exclude each other: setting one clears the other, so startRefresh
	 * never calls both.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Each call returns a new proxy; a label set through it goes to both rows and appears the next
	 * time show() sets their text.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}
		};
	}

	/** 刷新结束，隐藏加载行 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.show(false);
		mFooterLayout.show(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Positive dy means a downward drag. With a 32 px threshold, a press at y=100 and
			// release at y=150 give dy=50, which refreshes only in PULL_FROM_START mode with the
			// child at its top.
			float dy = ev.getY() - mDownY;
			if (!mRefreshing && Math.abs(dy) > mPullDistance) {
				if (dy > 0 && mMode == Mode.PULL_FROM_START && isReadyForPullStart()) {
					startRefresh(true);
				} else if (dy < 0 && mMode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
					startRefresh(false);
				}
			}
			break;
		default:
			break;
		}
		// Detection only observes: the event still reaches the child, so the list scrolls normally
		// while being dragged.
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(boolean fromStart) {
		// Set before the listener runs, so a listener that calls onRefreshComplete synchronously
		// leaves the flag cleared.
		mRefreshing = true;
		(fromStart ? mHeaderLayout : mFooterLayout).show(true);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
