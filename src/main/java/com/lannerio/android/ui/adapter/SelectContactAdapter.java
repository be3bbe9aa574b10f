/*
 * Backs the contact picker list. A row shows a letter header when its initial differs from the row
 * above, so contacts must arrive sorted by initial to get one header per letter. Names, numbers,
 * the invited marker and the checkbox state are all read from the ContactBean.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts in the order given, under a letter header wherever the pinyin initial
 * changes; invited numbers are marked, and each row shows whether it is selected.
 */
public class SelectContactAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ContactBean> mContacts = new ArrayList<ContactBean>();

	public SelectContactAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void addDatas(List<ContactBean> contacts) {
		// A null list makes addAll throw, and notifyDataSetChanged is left to the caller.
		mContacts.addAll(contacts);
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.listitem_select_contact, null);
			holder = new ViewHolder();
			holder.mInitial = (TextView) convertView.findViewById(R.id.tv_contact_initial);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.mPhone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			holder.mInvited = convertView.findViewById(R.id.tv_contact_invited);
			holder.mSelected = (CheckBox) convertView.findViewById(R.id.cb_contact_selected);
			convertView.setTag(holder);
		}
		ContactBean contact = mContacts.get(position);
		String initial = contact.initial == null ? "#" : contact.initial.toUpperCase();
		String previous = position == 0 ? null : mContacts.get(position - 1).initial;
		// A null initial counts as "#", and initials are compared case-insensitively. Previous "a"
		// and current "A" show no header. Two null initials in a row show the "#" header only on
		// the first.
		if (position == 0 || !initial.equalsIgnoreCase(previous == null ? "#" : previous)) {
			holder.mInitial.setVisibility(View.VISIBLE);
			holder.mInitial.setText(initial);
		} else {
			holder.mInitial.setVisibility(View.GONE);
		}
		holder.mName.setText(contact.desplayName);
		holder.mPhone.setText(contact.phoneNumber);
		// Every visibility is set on each bind, since rows are recycled.
		holder.mInvited.setVisibility(contact.hasSended ? View.VISIBLE : View.GONE);
		// The CheckBox gets no listener here and isSelected is only read. The owner flips it on
		// the bean and redraws.
		holder.mSelected.setChecked(contact.isSelected);
		return convertView;
	}

	private static class ViewHolder {
		TextView mInitial;
		TextView mName;
		TextView mPhone;
		View mInvited;
		CheckBox mSelected;
	}
}
