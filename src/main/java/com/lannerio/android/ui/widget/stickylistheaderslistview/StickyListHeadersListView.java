/*
 * Wraps a sectioned adapter in SectionAdapter, which puts a header above each section's first row,
 * and on each draw builds, measures and paints the top section's header over the rows. That
 * header's offset comes from the next header row on screen, and the two listeners hear only when
 * the header id or the offset changes. mStickyHeader is reused as the convertView from draw to
 * draw, and setAdapter resets it together with the id.
 */
package com.lannerio.android.ui.widget.stickylistheaderslistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with section headers: given a StickyListHeadersAdapter, each section's first row
 * shows its header above it, and while headers are sticky the header of the top section stays
 * drawn at the top of the list until the next section's header pushes it out. Other adapters are
 * shown as in a plain ListView.
 */
public class StickyListHeadersListView extends ListView {

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	private SectionAdapter mSectionAdapter;
	private boolean mAreHeadersSticky = true;
	private boolean mDrawingListUnderStickyHeader = true;
	private OnStickyHeaderChangedListener mHeaderChangedListener;
	private OnStickyHeaderOffsetChangedListener mHeaderOffsetChangedListener;
	private View mStickyHeader;
	/**
	 * Null means no header has been reported yet, so the first sticky draw always calls the
	 * changed listener.
	 */
	private Long mStickyHeaderId;
	/**
	 * Starts at 0, so an initial offset of 0 is not reported.
	 */
	private int mStickyOffset;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyListHeadersAdapter) {
			mSectionAdapter = new SectionAdapter((StickyListHeadersAdapter) adapter);
			super.setAdapter(mSectionAdapter);
		} else {
			mSectionAdapter = null;
			super.setAdapter(adapter);
		}
		// The old header view and id belong to the old adapter, so they must not be reused or
		// compared.
		mStickyHeader = null;
		mStickyHeaderId = null;
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		invalidate();
	}

	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		invalidate();
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		mHeaderChangedListener = listener;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		mHeaderOffsetChangedListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int first = getFirstVisiblePosition();
		// Without sticky headers, a sectioned adapter or any rows, or when the first visible
		// position lies past the adapter's rows, the list draws plainly.
		if (!mAreHeadersSticky || mSectionAdapter == null || getChildCount() == 0
				|| first >= mSectionAdapter.getCount()) {
			super.dispatchDraw(canvas);
			return;
		}
		StickyListHeadersAdapter sections = mSectionAdapter.mSections;
		long headerId = sections.getHeaderId(first);
		mStickyHeader = sections.getHeaderView(first, mStickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Exactly the list's inner width, and whatever height the header wants.
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);
		// the next section's first row pushes the sticky header up
		int offset = 0;
		// Starts at 1 because the top row belongs to the sticky section. Example: header height
		// 40, no top padding and the next header row's top at 25 give min(0, 25 - 40) = -15, so
		// the header is drawn 15 pixels up; at 60 it stays at 0.
		for (int i = 1; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (row instanceof SectionRow && ((SectionRow) row).mHeader != null) {
				offset = Math.min(0, row.getTop() - getPaddingTop() - height);
				break;
			}
		}
		if (mStickyHeaderId == null || mStickyHeaderId != headerId) {
			mStickyHeaderId = headerId;
			if (mHeaderChangedListener != null) {
				mHeaderChangedListener.onStickyHeaderChanged(this, mStickyHeader, first, headerId);
			}
		}
		if (offset != mStickyOffset) {
			mStickyOffset = offset;
			if (mHeaderOffsetChangedListener != null) {
				mHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, mStickyHeader, offset);
			}
		}
		if (mDrawingListUnderStickyHeader) {
			super.dispatchDraw(canvas);
		} else {
			canvas.save();
			// Rows are cut off above the header's bottom edge, which moves up with a negative
			// offset.
			canvas.clipRect(0, getPaddingTop() + height + offset, getWidth(), getHeight());
			super.dispatchDraw(canvas);
			canvas.restore();
		}
		// The header is drawn after the rows so it lies on top of them.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/** One row of the list: the section's header when the row starts a section, then the item. */
	static class SectionRow extends LinearLayout {
		View mHeader;
		View mItem;

		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void set(View header, View item) {
			// Clearing first detaches a reused header or item that is still a child of this row,
			// since adding a view that has a parent throws.
			removeAllViews();
			mHeader = header;
			mItem = item;
			if (header != null) {
				addView(header);
			}
			addView(item);
		}
	}

	/** Hands the rows of the sectioned adapter on, each in a SectionRow with its header. */
	static class SectionAdapter extends BaseAdapter {
		final StickyListHeadersAdapter mSections;

		SectionAdapter(StickyListHeadersAdapter sections) {
			mSections = sections;
			// Forwards the wrapped adapter's change notices, so the ListView, which observes this
			// wrapper, refreshes.
			sections.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mSections.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mSections.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mSections.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mSections.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return mSections.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return mSections.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mSections.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
					: new SectionRow(parent.getContext());
			// The row's previous item is offered as convertView, so the wrapped adapter can rebind
			// it.
			View item = mSections.getView(position, row.mItem, row);
			View header = null;
			// A row gets a header when it starts the list or when its header id differs from the
			// row above: ids 1, 1, 2 give headers at rows 0 and 2.
			if (position == 0 || mSections.getHeaderId(position) != mSections.getHeaderId(position - 1)) {
				header = mSections.getHeaderView(position, row.mHeader, row);
			}
			row.set(header, item);
			return row;
		}
	}
}
