/*
 * Backs a list of filter keys, each shown by name in Android's one-line simple_list_item_1 row.
 * Adds and removes change only the list, so the caller must call notifyDataSetChanged to redraw.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.bean.FilterKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤词列表，一行一个词。
 */
public class AddFilterAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<FilterKey> mFilterKeys = new ArrayList<FilterKey>();

	public AddFilterAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** 新加的词放在最前面 */
	public void addTop(FilterKey key) {
		if (key != null) {
			// Null keys are ignored, so getView never reads name from null.
			mFilterKeys.add(0, key);
		}
	}

	public void addDatas(List<FilterKey> keys) {
		if (keys != null) {
			mFilterKeys.addAll(keys);
		}
	}

	public void removeFilterKey(FilterKey key) {
		// List.remove(Object) drops only the first key that is equal by FilterKey.equals.
		mFilterKeys.remove(key);
	}

	@Override
	public int getCount() {
		return mFilterKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilterKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1 has a TextView as its root, which is why getView casts the row
			// itself.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mFilterKeys.get(position).name);
		return convertView;
	}
}
