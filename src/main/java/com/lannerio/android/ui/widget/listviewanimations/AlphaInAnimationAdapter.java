/*
 * Makes each row of a wrapped adapter fade in the first time its position is reached: data, ids
 * and observers pass straight to the wrapped adapter, and getView adds the fade. Only the highest
 * position already faded is remembered, so rows shown again, as when scrolling back up, appear
 * without animation.
 */
package com.lannerio.android.ui.widget.listviewanimations;

import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Wraps an adapter and fades each row in the first time it is shown, after an initial delay.
 */
public class AlphaInAnimationAdapter extends BaseAdapter {

	private static final long DURATION_MILLIS = 300;

	private final BaseAdapter mDecoratedBaseAdapter;
	private AbsListView mAbsListView;
	private long mInitialDelayMillis;
	/**
	 * Starts at -1 so that position 0 counts as new and fades.
	 */
	private int mLastAnimatedPosition = -1;

	public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
		mDecoratedBaseAdapter = baseAdapter;
	}

	public void setAbsListView(AbsListView listView) {
		mAbsListView = listView;
	}

	public void setInitialDelayMillis(long delayMillis) {
		mInitialDelayMillis = delayMillis;
	}

	// The list watches the wrapped adapter, so its changes refresh the list.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When a list was set it is passed as the parent in place of the given one.
		View view = mDecoratedBaseAdapter.getView(position, convertView,
				mAbsListView != null ? mAbsListView : parent);
		// After rows 0 to 5 have faded the mark is 5: a request for row 3 returns at once, while
		// row 6 fades and the mark becomes 6.
		if (position > mLastAnimatedPosition) {
			mLastAnimatedPosition = position;
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
			// The delay applies to every fade, not only to the first rows; at the default of 0
			// fading starts at once.
			animator.setStartDelay(mInitialDelayMillis);
			animator.setDuration(DURATION_MILLIS);
			animator.start();
		}
		return view;
	}
}
