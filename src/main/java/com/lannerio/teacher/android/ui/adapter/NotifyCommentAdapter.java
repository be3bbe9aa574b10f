/*
 * Adapts comment items for a list view, showing each commenter's name, avatar, text, and the
 * creation time as separate hour and day strings. Rows are recycled through a Holder kept in the
 * view tag. initTimeByFormat fills in the text fields and converts the timestamp to milliseconds
 * according to each item's flag.
 */
package com.lannerio.teacher.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.bean.CommentItem;
import com.lannerio.teacher.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NotifyCommentAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	
	private Context context;
	private LayoutInflater inflater;
	private List<CommentItem> datas;

	/**
	 * When pos is -1 the whole batch is appended. Otherwise only the first item is inserted at
	 * pos, and an empty batch adds nothing.
	 */
	public void addDatas(List<CommentItem> data, int pos) {
		if (pos == -1) {
			datas.addAll(data);
		} else if(data.size() > 0){
			datas.add(pos, data.get(0));
		}
	}
	/**
	 * New comments go to the top of the list.
	 */
	public void addData(CommentItem current) {
		datas.add(0, current);
	}
	
	/**
	 * The caller must call notifyDataSetChanged afterwards, because this method does not.
	 */
	public void clearData(){
		if(datas != null){
			datas.clear();
		}
	}

	public NotifyCommentAdapter(Context paramContext, ImageLoader imageloader) {
		imageLoader = imageloader;
		context = paramContext;
		inflater = LayoutInflater.from(paramContext);
		datas = new ArrayList<CommentItem>();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CommentItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		final CommentItem comment = datas.get(position);
		if (convertView != null) {
			view = convertView;
			holder = (Holder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.listitem_comment, null);
			holder = new Holder();
			holder.user_name = (TextView) view.findViewById(R.id.tv_user_name);
			holder.comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
			holder.hours = (TextView) view.findViewById(R.id.tv_time_hour);
			holder.day = (TextView) view.findViewById(R.id.tv_time_day);
			holder.user_avatar = (ImageView)view.findViewById(R.id.iv_comment_icon);
			view.setTag(holder);
		}
		if(!TextUtils.isEmpty(comment.getAvatar())){
			// The "_200.jpg" suffix is appended to the stored avatar value to form the URL that is
			// loaded.
			imageLoader.get(comment.getAvatar() +"_200.jpg", holder.user_avatar);
		} else {
			// Clearing the image stops a recycled row from keeping the previous commenter's
			// avatar.
			holder.user_avatar.setImageDrawable(null);
		}
		initTimeByFormat(holder, comment);
		return view;
	}

	private void initTimeByFormat(Holder holder, CommentItem paramMessage) {
		long time;
		
		// flagged items already carry milliseconds, others seconds
		if(paramMessage.isFlag()){
			time = paramMessage.getCreated_at();
		}else{
			// Unflagged values are seconds, so 1700 becomes 1,700,000 ms. Both time fields below
			// format this same instant.
			time = paramMessage.getCreated_at() * 1000l;
		}
		holder.comment_content.setText(paramMessage.getText());
		holder.user_name.setText(paramMessage.getName());
		holder.hours.setText(DateFormat.format(context.getText(R.string.time_hhmmformat), time));
		holder.day.setText(DateFormat.format(context.getText(R.string.time_yymmddformat), time));
	}

	static class Holder {
		private TextView comment_content,user_name, hours, day;
		private ImageView user_avatar;
	}
}
