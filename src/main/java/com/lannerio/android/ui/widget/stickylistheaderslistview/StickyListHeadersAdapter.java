/*
 * The contract StickyListHeadersListView needs to group rows into sections and build their
 * headers.
 */
package com.lannerio.android.ui.widget.stickylistheaderslistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections: consecutive rows with the same header id share
 * one header, which StickyListHeadersListView shows above the section's first row.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Only equality between neighbors matters: ids 1, 1, 2 make two sections.
	 */
	long getHeaderId(int position);
}
