/*
 * Lists each Parent as two rows: an even row with a role-formatted label and the name, and an odd
 * row with the mobile number. The row count is therefore twice the parent count. Tapping a mobile
 * row opens a confirmation dialog, and confirming starts an ACTION_CALL intent to that number
 * through the adapter's context. resetDatas replaces the list and redraws.
 */
package com.lannerio.android.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.common.Parent;

import java.util.List;

public class FamilyListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<Parent> parents;
	private AlertDialog mAlertDialog;

	public FamilyListAdapter(List<Parent> list, Context context) {
		this.mContext = context;
		this.parents = list;

		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Two rows per parent: 3 parents give 6 rows, positions 0 to 5.
		return parents.size() * 2;
	}

	@Override
	public Object getItem(int position) {
		// Both rows of a parent map back to it: positions 4 and 5 both return parents.get(2).
		return parents.get(position / 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.listitem_familyinfo_layout, null);
			holder = new ViewHolder();
			holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
			holder.mKey = (TextView) convertView.findViewById(R.id.tv_kid_key);
			holder.mValue = (TextView) convertView.findViewById(R.id.tv_kid_value);
			convertView.setTag(holder);
		}
		// Integer division picks the parent, and the parity check below picks which of its two
		// rows this is.
		final Parent mParent = parents.get(position / 2);
		// 设置背景
		setClassNameBackground(holder.mClassesContainer, position);

		if (position % 2 == 0) {

			holder.mKey.setText(mContext.getResources().getString(R.string.kid_confirm_keyfomart, mParent.getRole()));
			holder.mValue.setText(mParent.getName());
			// A recycled view may still carry the click listener of an earlier mobile row; making
			// the name row unclickable stops that listener from firing here.
			holder.mValue.setClickable(false);

		} else {

			holder.mKey.setText(R.string.kid_confirm_keymoble);
			holder.mValue.setText(mParent.getMobile());
			holder.mValue.setClickable(true);
			// The listener reads the number from the view's tag at click time rather than
			// capturing it, so it uses whatever number the view is bound to then.
			holder.mValue.setTag(mParent.getMobile());

			holder.mValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNumber = (String) v.getTag();
					showTipsDialog(phoneNumber);
				}
			});
		}

		return convertView;
	}

	/**
	 * The first row takes the top background, and row getCount() - 1, the last parent's mobile
	 * row, takes the bottom one. With two parents, rows 1 and 2 use the plain background.
	 */
	private void setClassNameBackground(View mContainer, int position) {

		if (parents.size() == 0) {
			mContainer.setBackgroundResource(R.drawable.setting_single_normal);
		} else if (position == 0) {
			mContainer.setBackgroundResource(R.drawable.setting_first_normal);
		} else if (position == this.getCount() - 1) {
			mContainer.setBackgroundResource(R.drawable.setting_last_normal);
		} else {
			mContainer.setBackgroundResource(R.drawable.setting_normal);
		}
	}

	private class ViewHolder {
		public View mClassesContainer;
		public TextView mKey;
		public TextView mValue;
	}

	public void resetDatas(List<Parent> parents) {
		this.parents = parents;
		notifyDataSetChanged();
	}

	/**
	 * Starts the call directly rather than opening the dialer; on Android, ACTION_CALL needs the
	 * CALL_PHONE permission.
	 */
	private void callPhone(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNumber));
		mContext.startActivity(intent);

	}

	/**
	 * The dialog is kept in mAlertDialog so both button handlers can dismiss it. Each call builds
	 * a new dialog and replaces that reference, and only the positive button goes on to callPhone.
	 */
	private void showTipsDialog(final String phoneNumber) {
		mAlertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_call_parent_phone)
				.setPositiveButton(R.string.btn_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mAlertDialog.dismiss();
								callPhone(phoneNumber);
							}
						})
				.setNegativeButton(R.string.button_cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mAlertDialog.dismiss();
							}
						}).create();
		if (mAlertDialog != null && !mAlertDialog.isShowing()) {
			mAlertDialog.show();
		}
	}

}
