package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.ParentListWrapper;
import com.lannerio.android.db.common.Parent;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ParentListAdapter extends BaseAdapter {

	public List<Parent> mParents;
	public List<Parent> mParentsHasReads;
	public List<Parent> mParentsUnReads;
	public LayoutInflater mLayoutInflater;
	public Context mContext;
	public ImageLoader mImageLoader;

	public ParentListAdapter(Context c, ImageLoader imageLoader) {
		mParents = new ArrayList<Parent>();
		mParentsHasReads = new ArrayList<Parent>();
		mParentsUnReads = new ArrayList<Parent>();
		if (c != null){
			mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mContext = c;
		mImageLoader = imageLoader;
	}

	/**
	 * Adds to the existing lists without clearing them, so each call accumulates. Unread parents
	 * go to the front and read parents to the end, so after one call the order is all unread, then
	 * all read.
	 */
	public void setData(ParentListWrapper datas) {
		if (datas != null) {
			// 已读数据
			if (datas.reads != null && datas.reads.size() > 0) {
				mParentsHasReads.addAll(datas.reads);
				mParents.addAll(mParentsHasReads);
			}
			// 未读数据
			if (datas.unreads != null && datas.unreads.size() > 0) {
				mParentsUnReads.addAll(datas.unreads);
				mParents.addAll(0, mParentsUnReads);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mParents != null && mParents.size() > 0 ? mParents.size() : 0;
	}

	@Override
	public Parent getItem(int position) {
		return mParents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View contentview;
		Parent parentKey = mParents.get(position);
		if (convertView != null) {
			contentview = convertView;
			holder = (Holder) contentview.getTag();
		} else {
			holder = new Holder();
			contentview = mLayoutInflater.inflate(R.layout.listitem_parent_list,
					null);
			holder.child_name = (TextView) contentview
					.findViewById(R.id.tv_kid_name);
			holder.avatar = (ImageView) contentview
					.findViewById(R.id.iv_list_kid_avatar);
			holder.textView = (TextView) contentview
					.findViewById(R.id.title);
			contentview.setTag(holder);
		}
		// 未读列表在前，已读列表在后，各自首项显示分组标题
		if (position == 0 && mParentsUnReads.size() > 0) {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(mContext.getString(
					R.string.title_parentlist_unreads, mParentsUnReads.size()));
		} else if (position == mParentsUnReads.size() && mParentsHasReads.size() > 0) {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(mContext.getString(R.string.title_parentlist_hasreads,
					mParentsHasReads.size()));
		} else {
			// A recycled row may still show a header, so it must be hidden explicitly.
			holder.textView.setVisibility(View.GONE);
		}
		holder.child_name.setText(parentKey.name);
		// The avatar is loaded without an empty check, unlike the other adapters.
		mImageLoader.get(parentKey.avatar, holder.avatar);
		return contentview;
	}

	static class Holder {
		// 家长
		private TextView child_name;
		private ImageView avatar;
		private TextView textView;
	}
}
