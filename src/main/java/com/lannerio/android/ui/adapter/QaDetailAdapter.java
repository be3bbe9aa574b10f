/*
 * Backs the detail list of one question. insertProblem sets the question, appendQas adds replies,
 * and the position arithmetic puts the question before them. The listener given to
 * setOnClickListener is attached to each row's report button, which is shown only on replies.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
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
import java.util.List;

/**
 * The question on the first row, then its replies; each reply row has a report button tagged with
 * the reply's qa_post_id.
 */
public class QaDetailAdapter extends BaseAdapter {

	private List<Qa> mItems = new ArrayList<Qa>();
	private Qa mProblem;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private View.OnClickListener mOnClickListener;

	public QaDetailAdapter(Context context, ImageLoader imageLoader) {
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	/**
	 * Replies already shown (by qa_post_id) are skipped.
	 */
	public void appendQas(List<Qa> replies) {
		if (replies == null) {
			return;
		}
		for (Qa reply : replies) {
			boolean shown = false;
			for (Qa item : mItems) {
				// A reply whose qa_post_id is null never matches and is always added. A duplicate
				// inside the same batch is caught because its first copy is already in mItems.
				if (item.getQa_post_id() != null && item.getQa_post_id().equals(reply.getQa_post_id())) {
					shown = true;
				}
			}
			if (!shown) {
				mItems.add(reply);
			}
		}
	}

	public void insertProblem(Qa problem) {
		// Replaces any earlier question, and the new one is not checked against the replies.
		mProblem = problem;
	}

	@Override
	public int getCount() {
		return mItems.size() + (mProblem != null ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (mProblem != null) {
			// With a question and three replies, getCount is 4 and position 2 gives mItems.get(1).
			return position == 0 ? mProblem : mItems.get(position - 1);
		}
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.jz_listitem_qadetail, null);
		}
		Qa qa = (Qa) getItem(position);
		// Compares identity, not equals, so a reply equal to the question is still drawn as a
		// reply.
		boolean isProblem = qa == mProblem;
		TextView title = (TextView) convertView.findViewById(R.id.jz_tv_qa_title);
		// Both visibilities are reset on every bind, since a recycled row may switch between
		// question and reply.
		title.setVisibility(isProblem ? View.VISIBLE : View.GONE);
		title.setText(qa.getTitle());
		((TextView) convertView.findViewById(R.id.jz_tv_qa_text)).setText(qa.getText());
		((TextView) convertView.findViewById(R.id.jz_tv_qa_postby)).setText(qa.getPost_by());
		ImageView avatar = (ImageView) convertView.findViewById(R.id.jz_iv_qa_avatar);
		if (!TextUtils.isEmpty(qa.getAvatar_url())) {
			mImageLoader.get(qa.getAvatar_url(), avatar);
		}
		View report = convertView.findViewById(R.id.jz_bt_report);
		report.setVisibility(isProblem ? View.GONE : View.VISIBLE);
		report.setTag(qa.getQa_post_id());
		report.setOnClickListener(mOnClickListener);
		return convertView;
	}
}
