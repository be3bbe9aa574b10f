/*
 * Keeps a list of notices and turns each one into a list row, using one of two layouts depending
 * on whether the notice's image URL is the string "true". addData merges new pages into the list
 * and skips any notice already present. Each bind sets click handlers on the read-count and
 * discussion views, which open other screens for that notice. Two AsyncTasks update read, unread
 * and discussion counts on matching notices in the background, then redraw the list on the main
 * thread. Their lookup is a binary search, so it only finds notices when the list is ordered by
 * descending message id.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.Comment;
import com.lannerio.android.bean.MessageRefresh;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.ui.NotifyCommentActivity;
import com.lannerio.android.ui.ParentListActivity;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {
	private static final String TAG = NotifyAdapter.class.getSimpleName();
	
	public LayoutInflater mLayoutInflater;
	public Context mContext;
	public ImageLoader mImageLoader;
	public String labelName_replay;
	public List<Notice> notices;
	
	/**
	 * Index -1 appends in the given order. Any other index inserts from the end of datas back to
	 * the start, always at the same index, so the block keeps its order. Example: notices [A,B],
	 * datas [X,Y], index 0 gives [Y,A,B], then [X,Y,A,B]. Notices already present (by equals) are
	 * skipped in both cases.
	 */
	public void addData(List<Notice> datas,int index){
		if (index == -1) {
			for(Notice notice : datas){
				if (!notices.contains(notice)) {
					notices.add(notice);
				}
			}
		}else{
			for(int i = datas.size()-1;i >=0 ; i--){
				if (!notices.contains(datas.get(i))) {
					notices.add(index, datas.get(i));
				}
			}
		}
	}

	public NotifyAdapter(Context c) {
		if (c != null){
			mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mContext = c;
		labelName_replay = c.getString(R.string.reply);
		notices = new ArrayList<Notice>();
	}
	
	/**
	 * This is the only constructor that sets mImageLoader; getView uses it for every SHOW_IMAGE
	 * row.
	 */
	public NotifyAdapter(Context c,ImageLoader imageLoader) {
		if (c != null){
			mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mContext = c;
		labelName_replay = c.getString(R.string.reply);
		mImageLoader = imageLoader;
		notices = new ArrayList<Notice>();
	}

	@Override
	public int getCount() {

		return notices.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only the exact string "true" selects the layout without an image. Any other value,
		// including null, selects the image layout.
		return "true".equals(notices.get(position).getImage_url()) ? NotifyType.HIDE_IMAGE : NotifyType.SHOW_IMAGE;
	}

	@Override
	public int getViewTypeCount() {
		// This must equal the number of NotifyType values, because ListView keeps one recycle pool
		// for each type.
		return 2;
	}

	@Override
	public Notice getItem(int arg0) {

		return notices.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// The id is the position, so it changes whenever addData inserts ahead of a row.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		int type = getItemViewType(position);
		Notice notice = notices.get(position);
		Holder holder;

		// ListView hands back only views of the same type, so the cached holder matches this
		// layout.
		if (convertView != null) {
			view = convertView;
			holder = (Holder) view.getTag();
		} else {
			holder = new Holder();

			switch (type) {
			case NotifyType.HIDE_IMAGE:
				view = mLayoutInflater.inflate(
						R.layout.listitem_notify_no_image, null);
				break;

			case NotifyType.SHOW_IMAGE:
				view = mLayoutInflater.inflate(
						R.layout.listitem_notify_contain_image, null);
				holder.inset = (ImageView) view
						.findViewById(R.id.iv_notify_item_inset);
				break;
			}

			holder.title = (TextView) view
					.findViewById(R.id.tv_notify_item_title);
			holder.date = (TextView) view.findViewById(R.id.tv_notify_item_date);
			holder.preview = (TextView) view
					.findViewById(R.id.tv_notify_item_preview);
			// This lookup runs for both layouts; the image step below checks the type and null
			// before using it.
			holder.inset = (ImageView) view
					.findViewById(R.id.iv_notify_item_inset);
			holder.discussions = (TextView) view.findViewById(R.id.tv_comment);
			holder.hasread = (TextView) view.findViewById(R.id.tv_hasread);
			view.setTag(holder);
		}

		holder.title.setText(notice.getTitle());

		if (NotifyType.SHOW_IMAGE == type && holder.inset != null) {
			// The inset is sized from the notice's image height and width and the screen width
			// before the image loads into it.
			UIUtils.setImageViewSize(holder.inset, notice.getImage_h(), notice
					.getImage_w(), AppContext.mScreenWidth);
			mImageLoader.get(notice.getImage_url(), holder.inset);
		}
		// The format arguments are the read count and the total. Example: 3 read and 2 unread give
		// 3 and 5.
		holder.hasread.setText(mContext.getString(R.string.notice_hasread,
				notice.getRead(), (notice.getRead() + notice.getUnread())));
		// The notice is stored in the view's tag, and the listener reads it back on click to pass
		// it as the "notice" extra.
		holder.hasread.setTag(notice);
		holder.hasread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Notice notice = (Notice) v.getTag();
				Intent loadIntent = new Intent(mContext, ParentListActivity.class);
				loadIntent.putExtra("notice",notice);
				mContext.startActivity(loadIntent);

			}
		});

		holder.discussions.setTag(notice);
		holder.discussions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Notice mNotice = (Notice) v.getTag();
				Intent NotifyCommentIntent = new Intent(mContext,
						NotifyCommentActivity.class);
				// The comment screen receives only the message id, under the key "notice_id".
				NotifyCommentIntent.putExtra("notice_id", mNotice
						.getG_message_id());
				mContext.startActivity(NotifyCommentIntent);
			}
		});
		// The text is the discussion count followed by the reply label; for example, 4 gives "4"
		// plus the label.
		int count = notice.getDiscussions();
		if (count == 0) {
			holder.discussions.setText(notice.getDiscussions()
					+ labelName_replay);
		} else {
			holder.discussions.setText(notice.getDiscussions()
					+ labelName_replay);
		}

		initTimeByFormat(holder, notice);
		holder.preview.setText(notice.getSummary());

		return view;
	}

	/**
	 * These values double as view type indexes and must stay within 0 to getViewTypeCount() minus
	 * 1.
	 */
	interface NotifyType {
		int HIDE_IMAGE = 0;
		int SHOW_IMAGE = 1;
	}

	/**
	 * Stored in the row view's tag so a recycled row skips the findViewById calls.
	 */
	static class Holder {
		private TextView title;
		private TextView date;
		private TextView preview;
		private TextView discussions;
		private ImageView inset;
		private TextView hasread;
	}
	/**
	 * For each MessageRefresh, copies reads, unreads and discussions onto the notice with the same
	 * message id, off the main thread. Unknown ids are ignored, and a null or empty list changes
	 * nothing.
	 */
	class MessageRefreshTask extends AsyncTask<List<MessageRefresh>, Void, Void> {
		@Override
		protected Void doInBackground(List<MessageRefresh>... params) {
			List<MessageRefresh> allmessagerefres = params[0];
			if (allmessagerefres != null && allmessagerefres.size() > 0) {
					for (MessageRefresh messageRefresh : allmessagerefres) {
						Notice mNotice = getMessageByMessageId(messageRefresh.message_id);
						if (mNotice != null) {
							LogUtils.d(TAG, "notice != null noticetitle = " + mNotice.getTitle() +
									" noticeId = " + mNotice.getG_message_id());
							mNotice.setRead(messageRefresh.reads);
							mNotice.setUnread(messageRefresh.unreads);
							mNotice.setDiscussions(messageRefresh.discussions);
						}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after every update is done, so the list redraws once.
			notifyDataSetChanged();
		}

		// binary search over notices sorted by descending message id
		private Notice getMessageByMessageId(int messageId) {
			synchronized (notices) {
				int left = 0;
				int right = notices.size() - 1;
				// In descending order, a larger id lies to the left. Example: with ids [9,7,4],
				// searching 8 checks 7 and moves right to 0, then checks 9 and moves left to 1,
				// ends the loop and returns null.
				while (left <= right) {
					int middle = (left + right) / 2;
					if (messageId > notices.get(middle).getG_message_id()) {
						right = middle - 1;
					} else if (messageId < notices.get(middle).getG_message_id()) {
						left = middle + 1;
					} else {
						return notices.get(middle);
					}
				}
				return null;
			}
		}
	}

	/**
	 * Sets the discussion count of the notice whose id is comment.g_id to comment.getTotal(). This
	 * happens only when the comment carries a non-empty list.
	 */
	class MessageRefreshDiscussTask extends AsyncTask<Comment, Void, Void> {

		@Override
		protected Void doInBackground(Comment... params) {
			Comment comment = params[0];
			if (comment != null && comment.getList() != null
					&& comment.getList().size() > 0) {
				Notice mNotice = getMessageByMessageId(comment.g_id);
				// The lock covers only the search; the setter runs after it has been released.
				if (mNotice != null) {
					LogUtils.d(TAG, "notice != null noticetitle = " + mNotice.getTitle() +
							" noticeId = " + mNotice.getG_message_id());
					mNotice.setDiscussions(comment.getTotal());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			notifyDataSetChanged();
		}

		// binary search over notices sorted by descending message id
		private Notice getMessageByMessageId(int messageId) {
			synchronized (notices) {
				int left = 0;
				int right = notices.size() - 1;
				while (left <= right) {
					int middle = (left + right) / 2;
					if (messageId > notices.get(middle).getG_message_id()) {
						right = middle - 1;
					} else if (messageId < notices.get(middle).getG_message_id()) {
						left = middle + 1;
					} else {
						return notices.get(middle);
					}
				}
				return null;
			}
		}
	}

	/**
	 * Returns at once; the counts change later and the redraw follows in onPostExecute.
	 */
	public void refreshMessageReadsAndDiscusses(List<MessageRefresh> refreshMsgs) {
		MessageRefreshTask messageRefreshTask = new MessageRefreshTask();
		messageRefreshTask.execute(refreshMsgs);
	}

	public void refreshMessageDiscusses(Comment comment) {
		MessageRefreshDiscussTask refreshDiscussTask = new MessageRefreshDiscussTask();
		refreshDiscussTask.execute(comment);
	}

	private void initTimeByFormat(Holder viewHolder, Notice notice) {
		// publish_time is treated as seconds. Multiplying by 1000L gives milliseconds as a long,
		// so 86400 becomes 86,400,000.
		long time = notice.getPublish_time().intValue() * 1000L;
		viewHolder.date.setText(DateFormat.format(mContext.getString(R.string.time_month_day), time));
	}
}
