/*
 * Shows issues newest first; each row has a formatted publish time, a content block laid out by
 * CustomAutoLinearLayout, and a spacer below the last row only. Each page of issues goes through
 * appendIssues, which skips issues already held, re-sorts the whole list with TimeComparator and
 * refreshes the view. getSmallerIssueId then gives the smallest positive cp_issue_id, for
 * requesting the next, older page.
 */
package com.lannerio.android.ui.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.Issue;
import com.lannerio.android.ui.widget.CustomAutoLinearLayout;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InformationAdapter extends BaseAdapter {

	/**
	 * Public and replaceable through setDatas, so callers can share this list. appendIssues keeps
	 * it sorted by updated_at, newest first.
	 */
	public List<Issue> datas = new ArrayList<Issue>();
	
	private LayoutInflater mLayoutInflater;
	private Activity mContext;
	private TimeComparator mTimeComparator;
	private ImageLoader mImageLoader;
	
	private View.OnClickListener onClickListener;
	
	public InformationAdapter(ImageLoader mImageLoader, Activity context) {
		super();
		this.mContext = context;
		this.mImageLoader = mImageLoader;
		mLayoutInflater = LayoutInflater.from(mContext);
		mTimeComparator = new TimeComparator();
		Collections.sort(datas, mTimeComparator);
	}

	/**
	 * 保证会话id不重复，防止后面向下加载的消息会话数和加载到本地的数据大
	 * 增加新的会话
	 * -- 判断是否有这个会话，有则跳过
	 * -- 没有就添加到集合中，然后按时间重新排序
	 */
	public void appendIssues(List<Issue> infos) {
		// Null or empty input returns before any sort or view refresh.
		if(infos == null || infos.size() <= 0 ){
			return ;
		}
		
		for (Issue issue : infos) {
			// Duplicates are found through Issue's equals, by a linear scan of the whole list for
			// each incoming issue.
			if( !datas.contains(issue) ){
				datas.add(issue);	
			}
		}
		
		// The full list is re-sorted so appended issues fall among the existing ones by time
		// rather than staying at the end.
		Collections.sort(datas, mTimeComparator);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * Does not call notifyDataSetChanged, so the view refreshes only when something else notifies
	 * it.
	 */
	public void setDatas(List<Issue> datas) {
		this.datas = datas;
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
		
		ViewHolder mViewHolder;
		
		Issue issue = datas.get(position);
		if(convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mLayoutInflater.inflate(R.layout.jz_listitem_information, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mIssueTime = (TextView) convertView.findViewById(R.id.jz_tv_issue_data);
			mViewHolder.mInformationContents = (CustomAutoLinearLayout) convertView.findViewById(R.id.jz_information_content);
			mViewHolder.marginBottomView = convertView.findViewById(R.id.jz_margin_bottom);
			convertView.setTag(mViewHolder);
		}

		setIssueTime(mViewHolder, issue);
		setIssueContent(mViewHolder.mInformationContents, issue);
		showBottomView(mViewHolder, position);
		return convertView;
	}
	
	/**
	 * 设置信息内容
	 */
	private void setIssueContent(CustomAutoLinearLayout mContents, Issue issue) {
		
		if(issue.data != null) {
			mContents.setVisibility(View.VISIBLE);
			// A recycled row still holds the previous issue's children, so they are removed before
			// the new data is laid out.
			mContents.removeAllViews();
			mContents.setImageLoader(mImageLoader);
			mContents.setDatas(issue.data);
			mContents.autoLayoutChild();
		} else {
			mContents.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 显示最后一条的底部间隔
	 */
	private void showBottomView(ViewHolder mViewHolder, int postion) {
		// With 4 issues, only position 3 shows the spacer. Both branches set visibility so a
		// recycled row loses the spacer it may have had.
		if(postion == (datas.size() - 1)) {
			mViewHolder.marginBottomView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.marginBottomView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置信息时间
	 */
	private void setIssueTime(ViewHolder mViewHolder, Issue issue) {
		
		// updated_at is taken as seconds. Widening to long before multiplying keeps the math in 64
		// bits: 1,500,000,000 s becomes 1,500,000,000,000 ms, which is past the int range.
		long time = ((long)issue.updated_at) * 1000;
		mViewHolder.mIssueTime.setText(DateFormat.format(mContext.getString(R.string.jz_issue_publish_time), time));
	}
	
	/**
	 * 获取到最小的消息id，记录最小id，向下加载分页请求数据
	 */
	public Long getSmallerIssueId() {
		
		// Zero means nothing found yet, and only positive ids replace it. With ids null, 5, 3, -2,
		// 8 the value goes 0, 5, 3 and ends at 3. With no positive id the result is 0.
		long smallerId = 0;
		int length = datas.size();
		if (length > 0) {
			
			for (int i = 0; i < length; i++) {
				if ((datas.get(i).getCp_issue_id() != null)
						&& ((smallerId > datas.get(i).getCp_issue_id())
						|| (smallerId == 0)) ) {
				
					if (datas.get(i).getCp_issue_id() > 0)
						smallerId = datas.get(i).getCp_issue_id();

				}
			}
		}
		return smallerId;
	}
	
	/**
	 * ViewHolder
	 *
	 */
	private static class ViewHolder {
		//发布日期
		TextView mIssueTime;
		//发布的信息内容
		CustomAutoLinearLayout mInformationContents;
		
		//底部间隔
		View marginBottomView;
	}
	
	public void clear(){
		datas.clear();
		notifyDataSetChanged();
	}
	/**
	 * 按时间排序会话
	 *
	 */
	public class TimeComparator implements Comparator<Issue> {

		@Override
		public int compare(Issue issue1, Issue issue2) {
			
			// A null issue or a null updated_at on either side compares as equal. Otherwise the
			// later time sorts first.
			int id = 0;
			if (issue1 != null && issue2 != null) {
				if (issue1.getUpdated_at() != null && issue2.getUpdated_at() != null) {

					if (issue1.getUpdated_at()> issue2.getUpdated_at())
						id = -1;
					else if (issue1.getUpdated_at() < issue2.getUpdated_at())
						id = 1;
				}
			}
			return id;
		}

	}
}
