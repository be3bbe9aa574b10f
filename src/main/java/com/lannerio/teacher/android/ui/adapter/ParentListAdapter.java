package com.lannerio.teacher.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.bean.Parent;
import com.lannerio.teacher.android.bean.ParentListWrapper;
import com.lannerio.teacher.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ParentListAdapter extends BaseAdapter {

	public List<Parent> mParents = new ArrayList<Parent>();
	public List<Parent> mParentsHasReads = new ArrayList<Parent>();
	public List<Parent> mParentsUnReads = new ArrayList<Parent>();
	
	public ImageLoader mImageLoader;
	public LayoutInflater mLayoutInflater;
	public Context mContext;

	public ParentListAdapter(Context context, ImageLoader imageLoader) {
		if (context != null) 
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mImageLoader = imageLoader;
	}

	
	/**
	 * Unread parents end up before read ones: reads are appended, then unreads are inserted at
	 * index 0. Each call adds to what is already held.
	 */
	public void setData(ParentListWrapper wrapper) {
		if (wrapper != null) {
			if (wrapper.reads != null && wrapper.reads.size() > 0) {
				mParentsHasReads.addAll(wrapper.reads);
				mParents.addAll(mParentsHasReads);
			}
			if (wrapper.unreads != null && wrapper.unreads.size() > 0) {
				mParentsUnReads.addAll(wrapper.unreads);
				mParents.addAll(0, mParentsUnReads);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return mParents != null && mParents.size() > 0 ? mParents.size() : 0;
	}

	public Parent getItem(int position) {
		return mParents.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		Holder holder;
		Parent current = mParents.get(position);
		
		if (convertView != null) {
			view = convertView;
			holder = (Holder) view.getTag();
		} else {
			holder = new Holder();
			view = mLayoutInflater.inflate(R.layout.listitem_parent_list, null);
			holder.child_name = (TextView) view.findViewById(R.id.tv_kid_name);
			holder.avatar = (ImageView) view.findViewById(R.id.iv_list_kid_avatar);
			holder.textView = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		}

		// Section headers. Row 0 heads the unread block, and the row at index unreads.size() heads
		// the read block. With 3 unread and 5 read, the headers sit at rows 0 and 3. Other rows
		// hide the header, since a recycled row may still show one.
		if (position == 0 && mParentsUnReads.size() > 0) {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(mContext.getString(R.string.title_parentlist_unreads, mParentsUnReads.size()));
		} else if (position == mParentsUnReads.size() && mParentsHasReads.size() > 0) {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(mContext.getString(R.string.title_parentlist_hasreads, mParentsHasReads.size()));
		} else {
			holder.textView.setVisibility(View.GONE);
		}

		holder.child_name.setText(current.name);
		mImageLoader.get(current.avatar, holder.avatar);

		return view;
	}

	static class Holder {
		private TextView child_name;
		private TextView textView;
		private ImageView avatar;
	}
}
