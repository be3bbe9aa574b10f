/*
 * Builds each row from one layout and fills its title and content slots from the subclass, keeping
 * the open positions in a set. getView binds the views and a fresh click listener for the row's
 * current position, and that listener toggles the set and the content's visibility. The set is
 * cleared whenever the data changes.
 */
package com.lannerio.android.ui.widget.listviewanimations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannerio.android.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A list adapter whose rows have a title part and a content part. Each row is the given layout;
 * the subclass's title view goes into the title parent and its content view into the content
 * parent, which shows only while the row is expanded. A click on a title whose view is tagged
 * {@code R.id.tag_kidsrecord} true (with {@code R.id.tag_kidsrecord_positon} its row) expands or
 * collapses the row; tagged false, it is handed to {@link #setLisener(int)}.
 */
public abstract class ExpandableListItemAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final int mLayoutResId;
	private final int mTitleParentResId;
	private final int mContentParentResId;
	/**
	 * Positions whose content is showing; a position not in the set is collapsed.
	 */
	private final Set<Integer> mExpanded = new HashSet<Integer>();

	protected ExpandableListItemAdapter(Context context, int layoutResId, int titleParentResId,
			int contentParentResId) {
		mContext = context;
		mLayoutResId = layoutResId;
		mTitleParentResId = titleParentResId;
		mContentParentResId = contentParentResId;
	}

	public abstract View getTitleView(int position, View convertView, ViewGroup parent);

	public abstract View getContentView(int position, View convertView, ViewGroup parent);

	/**
	 * Called for a title click on a row that does not expand.
	 */
	public void setLisener(int position) {
	}

	/** The rows opened are forgotten when the data changes: their positions may now be other rows. */
	@Override
	public void notifyDataSetChanged() {
		mExpanded.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
		}
		final ViewGroup titleParent = (ViewGroup) view.findViewById(mTitleParentResId);
		final ViewGroup contentParent = (ViewGroup) view.findViewById(mContentParentResId);

		// The slot's current child is offered to the subclass as its convertView, and it is
		// swapped out only when a different view comes back.
		View oldTitle = titleParent.getChildCount() > 0 ? titleParent.getChildAt(0) : null;
		View title = getTitleView(position, oldTitle, titleParent);
		if (title != oldTitle) {
			titleParent.removeAllViews();
			titleParent.addView(title);
		}
		View oldContent = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
		View content = getContentView(position, oldContent, contentParent);
		if (content != oldContent) {
			contentParent.removeAllViews();
			contentParent.addView(content);
		}
		// Set on every bind because this row view may have shown another position before.
		contentParent.setVisibility(mExpanded.contains(position) ? View.VISIBLE : View.GONE);

		// A new listener on each bind captures this call's position, so a recycled row toggles the
		// right entry.
		titleParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View title = titleParent.getChildAt(0);
				// A recycled title keeps the tags of the row it showed before; they count only
				// when they were set for this row.
				Object tagPosition = title.getTag(R.id.tag_kidsrecord_positon);
				if (tagPosition == null || ((Integer) tagPosition).intValue() != position) {
					return;
				}
				if (Boolean.TRUE.equals(title.getTag(R.id.tag_kidsrecord))) {
					// remove returns false when the position was closed, so it is added: a closed
					// row 3 opens, and a second click removes it and closes it again.
					if (!mExpanded.remove(position)) {
						mExpanded.add(position);
					}
					contentParent.setVisibility(mExpanded.contains(position) ? View.VISIBLE
							: View.GONE);
				} else {
					// A title tagged anything but TRUE, including no tag at all, goes to
					// setLisener.
					setLisener(position);
				}
			}
		});
		return view;
	}
}
