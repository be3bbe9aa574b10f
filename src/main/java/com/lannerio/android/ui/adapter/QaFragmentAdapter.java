/*
 * Backs the question list. appendQas merges a page into datas, skipping questions already present,
 * and re-sorts the whole list by qa_post_id, highest first. getSmallestQaId then gives the paging
 * cursor for the next, older page. Each row binds the question's texts and avatar and gets the
 * click listener passed to the constructor.
 */
package com.lannerio.android.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of questions: title, text, who asked and the reply count. A question already listed (by
 * qa_post_id) is not added twice.
 */
public class QaFragmentAdapter extends BaseAdapter {

	/**
	 * Public, so outside code can change the list directly, which skips the duplicate check and
	 * the sort.
	 */
	public List<Qa> datas = new ArrayList<Qa>();

	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private View.OnClickListener mOnClickListener;

	public QaFragmentAdapter(ImageLoader imageLoader, Activity context, View.OnClickListener onClickListener) {
		mImageLoader = imageLoader;
		mLayoutInflater = LayoutInflater.from(context);
		mOnClickListener = onClickListener;
	}

	public void appendQas(List<Qa> qas) {
		if (qas == null) {
			return;
		}
		for (Qa qa : qas) {
			// Checked against datas as it grows, so a repeat within the same page is also skipped.
			// A null id never matches and is always added.
			if (indexOf(qa.getQa_post_id()) < 0) {
				datas.add(qa);
			}
		}
		// newest first, whichever page the questions came in
		Collections.sort(datas, new Comparator<Qa>() {
			@Override
			public int compare(Qa lhs, Qa rhs) {
				if (lhs.getQa_post_id() == null || rhs.getQa_post_id() == null) {
					// Nulls go last. lhs null with rhs set returns 1, lhs set with rhs null
					// returns -1, and both null returns 0.
					return lhs.getQa_post_id() == null ? (rhs.getQa_post_id() == null ? 0 : 1) : -1;
				}
				// Comparing rhs to lhs gives descending order: ids 5, 9, 7 come out as 9, 7, 5.
				return rhs.getQa_post_id().compareTo(lhs.getQa_post_id());
			}
		});
	}

	private int indexOf(Long qaPostId) {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getQa_post_id() != null && datas.get(i).getQa_post_id().equals(qaPostId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The smallest qa_post_id listed, 0 when empty: the last_id of the next page.
	 */
	public long getSmallestQaId() {
		long smallest = 0;
		for (Qa qa : datas) {
			// 0 means nothing found yet, so the first non-null id is taken and then lowered. For
			// example, 9, 7, 5 give 5, and null ids are skipped.
			if (qa.getQa_post_id() != null && (smallest == 0 || qa.getQa_post_id() < smallest)) {
				smallest = qa.getQa_post_id();
			}
		}
		return smallest;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.jz_listitem_qa, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.jz_iv_qa_avatar);
			holder.title = (TextView) convertView.findViewById(R.id.jz_tv_qa_title);
			holder.text = (TextView) convertView.findViewById(R.id.jz_tv_qa_text);
			holder.postBy = (TextView) convertView.findViewById(R.id.jz_tv_qa_postby);
			holder.counter = (TextView) convertView.findViewById(R.id.jz_tv_qa_counter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Qa qa = datas.get(position);
		holder.title.setText(qa.getTitle());
		holder.text.setText(qa.getText());
		holder.postBy.setText(qa.getPost_by());
		holder.counter.setText(qa.counter);
		if (!TextUtils.isEmpty(qa.getAvatar_url())) {
			mImageLoader.get(qa.getAvatar_url(), holder.avatar);
		}
		if (mOnClickListener != null) {
			// The same listener goes on every row with no tag set, so the row view is all it
			// receives.
			convertView.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView title;
		TextView text;
		TextView postBy;
		TextView counter;
	}
}
