/*
 * Shows a list of Classes records as rows with the class name and a check icon for each record
 * whose isselected flag is 1. Each row's background is picked by its position so the rows together
 * form one rounded group: a lone row uses the single style, the first and last rows use the top
 * and bottom styles, and the rest use the middle style.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.account.Classes;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {

	private List<Classes> mClasses;
	public int selectedClassesId = -1;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Keeps the given list by reference, and getCount and getView read it directly, so the list
	 * must not be null.
	 */
	public ClassListAdapter(Context context,List<Classes> classed ){
		this.mClasses = classed;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = mInflater.inflate(R.layout.listitem_classlist_layout, null);
			holder = new ViewHolder();
			holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
			holder.mClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.mIsSelectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected_icon);
			convertView.setTag(holder);
		}
		//设置背景
		setClassNameBackground(holder.mClassesContainer,position);
		
		// INVISIBLE rather than GONE keeps the icon's space, so class names stay aligned whether
		// or not a row is selected.
		if(mClasses.get(position).getIsselected() == 1){
			holder.mIsSelectedIcon.setVisibility(View.VISIBLE);
		}else{
			holder.mIsSelectedIcon.setVisibility(View.INVISIBLE);
		}
		holder.mClassName.setText(mClasses.get(position).getName());
		
		return convertView;
		
	}

	/**
	 * With three classes, position 0 gets the top selector, 1 the middle and 2 the bottom. The
	 * size check comes first because a lone row is both first and last and must get the single
	 * selector.
	 */
	private void setClassNameBackground(View mContainer, int position) {
		  if(mClasses.size()  == 1){
    		mContainer.setBackgroundResource(R.drawable.roundcorner_single_selector);
    	}
    	else if ( position == 0){
    	    mContainer.setBackgroundResource(R.drawable.roundcorner_top_selector);  
	    }
    	else if(position == mClasses.size() - 1 ){
    		mContainer.setBackgroundResource(R.drawable.roundcorner_bottom_selector);
    	}else{
    		mContainer.setBackgroundResource(R.drawable.roundcorner_middle_selector);
    	}		
	}


	private class ViewHolder{
     	public View mClassesContainer;
		public TextView mClassName;
    	public ImageView mIsSelectedIcon;
    }
}
