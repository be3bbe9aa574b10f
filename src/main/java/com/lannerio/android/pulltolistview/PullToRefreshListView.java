/*
 * Supplies a RefreshListView as the refreshable child, adds the base class's loading rows as
 * non-selectable list header and footer, and decides edge readiness from the list's visible
 * children.
 */
package com.lannerio.android.pulltolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.lannerio.android.ui.widget.RefreshListView;

/**
 * 可上拉/下拉刷新的列表。加载行是列表的头和尾，所以条目的位置比适配器下标多一。
 */
public class PullToRefreshListView extends PullToRefreshBase<RefreshListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected RefreshListView createRefreshableView(Context context, AttributeSet attrs) {
		RefreshListView listView = new RefreshListView(context);
		// The LoadingLayout sits inside a FrameLayout, so the list always keeps this header view
		// even while the row inside is GONE.
		FrameLayout header = new FrameLayout(context);
		header.addView(mHeaderLayout);
		listView.addHeaderView(header, null, false);
		FrameLayout footer = new FrameLayout(context);
		footer.addView(mFooterLayout);
		listView.addFooterView(footer, null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		RefreshListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// An empty list counts as ready; otherwise the first visible child must be position 0, the
		// header, with its top not above the top padding, i.e. scrolled fully to the start.
		return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		RefreshListView list = getRefreshableView();
		View last = list.getChildAt(list.getChildCount() - 1);
		// Mirror of the start check: getCount includes header and footer, so the footer must be
		// the last visible item with its bottom inside the bottom padding.
		return last == null || (list.getLastVisiblePosition() >= list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
