/*
 * Adapts notices for a list view, using a layout with an inset image unless a notice's image_url
 * is the string "true". Each row shows the title, the publish date, a preview, and a read-of-total
 * count that opens ParentListActivity with the notice when tapped. It also shows a reply count
 * that opens NotifyCommentActivity with the notice's message id. refreshMessageReadsAndDiscusses
 * runs a background task that finds notices by message id with a binary search and updates their
 * counts, then refreshes the list on the UI thread. That search needs the notices list ordered by
 * descending message id.
 */
package com.lannerio.teacher.android.ui.adapter;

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

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.bean.MessageRefresh;
import com.lannerio.teacher.android.db.common.Notice;
import com.lannerio.teacher.android.ui.NotifyCommentActivity;
import com.lannerio.teacher.android.ui.ParentListActivity;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.LogUtils;
import com.lannerio.teacher.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {

	private static final String TAG = NotifyAdapter.class.getSimpleName();

	public List<Notice> notices;
	public ImageLoader mImageLoader;
	public LayoutInflater mLayoutInflater;
	public Context mContext;
	public String labelName_replay;

	/**
	 * Items already in the list, by equals, are skipped. With pos set, the batch is walked
	 * backwards and each item is inserted at pos, so the order is kept: [a, b] at 0 inserts b,
	 * then a in front of it, giving [a, b, ...].
	 */
	public void addData(List<Notice> data, int pos) {
		if (pos == -1) {
			for (Notice mnotice : data) {
				if (!notices.contains(mnotice)) {
					notices.add(mnotice);
				}
			}
		} else {
			for (int i = data.size() - 1; i >= 0; i--) {
				if (!notices.contains(data.get(i))) {
					notices.add(pos, data.get(i));
				}

			}
		}
	}

	public NotifyAdapter(Context context) {
		if (context != null)
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		labelName_replay = context.getString(R.string.reply);
		notices = new ArrayList<Notice>();
	}

	/**
	 * Only this constructor sets an ImageLoader. With the other one, getView skips loading inset
	 * images.
	 */
	public NotifyAdapter(Context context, ImageLoader imageLoader) {
		if (context != null)
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		labelName_replay = context.getString(R.string.reply);
		mImageLoader = imageLoader;
		notices = new ArrayList<Notice>();
	}

	public int getCount() {
		return notices.size();
	}

	@Override
	public int getItemViewType(int position) {
		String src = notices.get(position).getImage_url();
		// Any other value, null included, selects the image layout.
		return "true".equals(src) ? NotifyType.HIDE_IMAGE : NotifyType.SHOW_IMAGE;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns. The list view then
		// hands getView only convertViews of the same type, so a recycled holder always matches
		// the layout.
		return 2;
	}

	public Notice getItem(int position) {
		return notices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;
		Notice current = notices.get(position);
		Holder holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (Holder) view.getTag();
		} else {
			holder = new Holder();
			switch (type) {
			case NotifyType.HIDE_IMAGE:
				view = mLayoutInflater.inflate(R.layout.listitem_notify_no_image, null);
				break;
			case NotifyType.SHOW_IMAGE:
				view = mLayoutInflater.inflate(R.layout.listitem_notify_contain_image, null);
				holder.inset = (ImageView) view.findViewById(R.id.iv_notify_item_inset);
				break;
			default:
				break;
			}

			holder.title = (TextView) view.findViewById(R.id.tv_notify_item_title);
			holder.date = (TextView) view.findViewById(R.id.tv_notify_item_date);
			holder.preview = (TextView) view.findViewById(R.id.tv_notify_item_preview);
			// Looked up again for both layouts, so inset holds whatever the inflated layout
			// provides. The SHOW_IMAGE branch checks it for null before use.
			holder.inset = (ImageView) view.findViewById(R.id.iv_notify_item_inset);
			holder.discussions = (TextView) view.findViewById(R.id.tv_comment);
			holder.hasread = (TextView) view.findViewById(R.id.tv_hasread);
			view.setTag(holder);
		}
		holder.title.setText(current.getTitle());

		if (NotifyType.SHOW_IMAGE == type) {
			if (holder.inset != null) {
				// The view is sized from the notice's image height and width and the screen width
				// before loading, so the row height is set up front.
				UIUtils.setImageViewSize(holder.inset, current.getImage_h(), current.getImage_w(),
						AppContext.mScreenWidth);
				if (mImageLoader != null) {
					mImageLoader.get(current.getImage_url(), holder.inset);
				}
			}
		}

		// Total is read plus unread. For example, read 3 and unread 2 produce the arguments 3 and
		// 5.
		holder.hasread.setText(mContext.getString(
				R.string.notice_hasread, 
				current.getRead(), 
				(current.getRead() + current.getUnread()) 
				));
		// The notice travels in the view tag, so the click handler reads whichever notice this
		// recycled row is currently bound to.
		holder.hasread.setTag(current);
		holder.hasread.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Notice notice = (Notice) v.getTag();

				Intent intent = new Intent(mContext, ParentListActivity.class);
				intent.putExtra("notice", notice);
				mContext.startActivity(intent);
			}
		});

		holder.discussions.setTag(current);
		holder.discussions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Notice mNotice = (Notice) v.getTag();
				Intent intent = new Intent(mContext, NotifyCommentActivity.class);
				intent.putExtra("notice_id", mNotice.getG_message_id());
				mContext.startActivity(intent);
			}
		});
		int countdiss = current.getDiscussions();
		if (countdiss == 0) {
			// The count is followed by the reply label, so 4 discussions shows "4" plus that
			// label.
			holder.discussions.setText((current.getDiscussions()) + labelName_replay);
		} else {
			holder.discussions.setText((current.getDiscussions())+ labelName_replay);
		}
		initTimeByFormat(holder, current);

		holder.preview.setText(current.getSummary());
		return view;
	}

	private void initTimeByFormat(Holder holder, Notice currentMessage) {
		// publish_time is in seconds, and DateFormat expects milliseconds.
		long time = currentMessage.getPublish_time() * 1000l;
		CharSequence sdftime = DateFormat.format(mContext.getString(R.string.time_month_day), time);
		holder.date.setText(sdftime);
	}

	public void refreshMessageReadsAndDiscusses(List<MessageRefresh> allmessagerefres) {
		MessageRefreshTask task = new MessageRefreshTask();
		task.execute(allmessagerefres);
	}

	/**
	 * doInBackground changes notice fields off the UI thread, and onPostExecute then runs on the
	 * UI thread to redraw the rows with the new counts.
	 */
	class MessageRefreshTask extends AsyncTask<List<MessageRefresh>, Void, Void> {

		@Override
		protected Void doInBackground(List<MessageRefresh>... params) {
			List<MessageRefresh> allmessagerefres = params[0];
			if (allmessagerefres != null && allmessagerefres.size() > 0) {
				for (MessageRefresh messageRefresh : allmessagerefres) {
					// Ids with no matching notice are ignored.
					Notice notice = getMessageByMessageId(messageRefresh.message_id);
					if (notice != null) {
						LogUtils.d(TAG, "notice != null noticetitle = " + notice.getTitle() 
								+ " noticeId = " + notice.getG_message_id());
						notice.setRead(messageRefresh.reads);
						notice.setUnread(messageRefresh.unreads);
						notice.setDiscussions(messageRefresh.discussions);
					}
				}
				return null;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			notifyDataSetChanged();
		}

		// binary search over notices kept in descending message id order
		private Notice getMessageByMessageId(int messageId) {
			Notice notice = null;
			synchronized (notices) {
				int left = 0;
				int right = notices.size() - 1;

				// A larger target id lies toward the front. For ids [30, 20, 10] and target 10:
				// mid 1 holds 20, and 10 < 20 moves left to 2; mid 2 then matches. The result
				// stays null when the range empties without a match.
				while (left <= right) {
					int mid = (left + right) / 2;
					if (messageId > notices.get(mid).getG_message_id()) {
						right = mid - 1;
					} else if (messageId < notices.get(mid).getG_message_id()) {
						left = mid + 1;
					} else {
						notice = notices.get(mid);
						break;
					}

				}
			}
			return notice;
		}
	}

	static class Holder {

		private TextView title;
		private TextView date;
		private TextView preview;
		private ImageView inset;
		private TextView discussions;
		private TextView hasread;
	}

	/**
	 * These values double as getItemViewType results, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	interface NotifyType {
		int HIDE_IMAGE = 0;
		int SHOW_IMAGE = 1;
	}
}
