/*
 * Backs the all-students ListView with the activity's KidData list, showing each kid's name and
 * class name in one row. getView reuses recycled rows through a ViewHolder stored in the row's
 * tag.
 */
package com.lannerio.android.datastatistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;

import java.util.List;

public class StatisticsAllStudentAdapter extends BaseAdapter {

	private Context mcontext;
	private List<StatisticsAllStudentActivity.KidData> kids;
	private LayoutInflater mInflater;

	public StatisticsAllStudentAdapter(Context context,
			List<StatisticsAllStudentActivity.KidData> data) {
		this.mcontext = context;
		// Keeps the caller's list itself, not a copy, so getCount and getView reflect later
		// changes made to it.
		kids = data;
		mInflater = LayoutInflater.from(mcontext);
	}
	@Override
	public int getCount() {
		return kids.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Kid, not its KidData wrapper, so the class name is not part of the item.
		return kids.get(position).kid;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vholder = null;
		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_statistics_allstudent,null);
			vholder = new ViewHolder();
			vholder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_statistics_student_name);
			vholder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_statistics_class_name);
			
			convertView.setTag(vholder);
		} else {
			vholder = (ViewHolder) convertView.getTag();
		}
		String kid_name = kids.get(position).kid.getName();
		vholder.tv_student_name.setText(kid_name);
		String class_name = kids.get(position).class_name;
		// Both texts are set on every call, so a recycled row never keeps another kid's values.
		vholder.tv_class_name.setText(class_name);        
		return convertView;
	}
	
	public static class ViewHolder {
        public TextView tv_student_name;
        public TextView tv_class_name;
    }

}
