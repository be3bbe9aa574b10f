/*
 * Shows a list of Classes as rounded-corner rows, each with the class name and a selected mark.
 * getView recycles rows through a ViewHolder kept in the view tag and picks each row's background
 * from its place in the list. It shows the mark only when a class reports getIsselected() equal to
 * 1. The adapter reads the caller's list directly, so changes to that list appear after the caller
 * calls notifyDataSetChanged.
 */
package com.lannerio.teacher.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.account.Classes;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	public int selectedClassesId = -1;
	private List<Classes> mClasses;

	public ClassListAdapter(Context context, List<Classes> classes) {
		this.mClasses = classes;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Object getItem(int position) {
		return mClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the ViewHolder stored in its tag, and only a new row is inflated
		// and has its views looked up.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			View view = mInflater.inflate(R.layout.listitem_classlist_layout,
					null);
			holder = new ViewHolder();
			holder.mClassesContainer = view
					.findViewById(R.id.classes_container);
			holder.mClassName = (TextView) view.findViewById(R.id.tv_class_name);
			holder.mIsSelectedIcon = (ImageView) view
					.findViewById(R.id.iv_selected_icon);
			view.setTag(holder);
			convertView = view;
		}
		// The background is reset on every bind, because a recycled row may have held a different
		// position.
		setClassNameBackground(holder.mClassesContainer, position);
		if (mClasses.get(position).getIsselected() == 1) {
			holder.mIsSelectedIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so class names line up in both selected and
			// unselected rows.
			holder.mIsSelectedIcon.setVisibility(View.INVISIBLE);
		}
		holder.mClassName.setText(mClasses.get(position).getName());

		return convertView;
	}

	/**
	 * Picks backgrounds so the rows form one rounded block. A lone row gets the single shape.
	 * Otherwise, with three classes, row 0 gets the top shape, row 1 the middle shape and row 2
	 * the bottom shape.
	 */
	private void setClassNameBackground(View mContainer, int position) {
		if (mClasses.size() == 1) {
			mContainer.setBackgroundResource(R.drawable.roundcorner_single_selector);
		} else {
			if (position == 0) {
				mContainer.setBackgroundResource(R.drawable.roundcorner_top_selector);
			} else if (position == mClasses.size() - 1) {
				mContainer.setBackgroundResource(R.drawable.roundcorner_bottom_selector);
			} else {
				mContainer.setBackgroundResource(R.drawable.roundcorner_middle_selector);
			}
		}
	}

	private class ViewHolder {
		public View mClassesContainer;
		/** 班级名字 */
		public TextView mClassName;
		/** 是否选中图标 */
		public ImageView mIsSelectedIcon;

	}

}
