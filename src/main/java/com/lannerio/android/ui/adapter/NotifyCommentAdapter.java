/*
 * Binds a list of comment items to comment rows that show name, text, avatar, hour and day. Items
 * are added by appending, by inserting at an index, or by prepending one item. The time value is
 * read as milliseconds or seconds depending on each item's flag.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.bean.CommentItem;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NotifyCommentAdapter extends BaseAdapter{

	private LayoutInflater inflater ;
	private Context context;
	private List<CommentItem> datas;
	private ImageLoader mImageLoader;
	
	/**
	 * Index -1 appends the whole list. Any other index inserts only data.get(0) there and ignores
	 * the rest. An empty list changes nothing in either case.
	 */
	public void addDatas(List<CommentItem> data,int index){
		if(index == -1){
			datas.addAll(data);
		}else{
			if (data.size()>0) {
				datas.add(index, data.get(0));
			}
		}
	}
	/**
	 * Puts the new comment at the top of the list.
	 */
	public void addData(CommentItem data){
			datas.add(0,data);
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the list redraws only when the caller triggers it.
	 */
	public void clearData(){
		if (datas!=null) {
			datas.clear();
		}
	}
	
	public NotifyCommentAdapter(Context context,ImageLoader imageloader)
	{
		this.mImageLoader = imageloader;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		Holder viewHolder = null;
		CommentItem comment = datas.get(position);
		// A recycled row already carries its holder in its tag.
		if (convertView != null){
			viewHolder = (Holder)convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.listitem_comment, null);
			viewHolder = new Holder();
			viewHolder.user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
			viewHolder.comment_content = (TextView)convertView.findViewById(R.id.tv_comment_content);
			viewHolder.hours = (TextView)convertView.findViewById(R.id.tv_time_hour);
			viewHolder.day = (TextView)convertView.findViewById(R.id.tv_time_day);
			viewHolder.user_avatar = (ImageView)convertView.findViewById(R.id.iv_comment_icon);
			convertView.setTag(viewHolder);
		}

		if(!TextUtils.isEmpty(comment.getAvatar())){
			// Loads the 200-pixel variant by appending "_200.jpg". An empty avatar clears the
			// picture a recycled row showed.
			mImageLoader.get(comment.getAvatar() + "_200.jpg", viewHolder.user_avatar);
		} else {
			viewHolder.user_avatar.setImageDrawable(null);
		}

		// Besides the time, this also fills in the comment text and the user name.
		initTimeByFormat(viewHolder, comment);
		return convertView;
	}
	
	
	static class Holder {
		private TextView comment_content;
		private TextView user_name;
		private ImageView user_avatar;
		private TextView hours;
		private TextView day;
	}

	private void initTimeByFormat(Holder viewHolder, CommentItem comment) {
		// A true flag means created_at is already in milliseconds; otherwise it is in seconds, so
		// 60 becomes 60,000.
		long time = comment.isFlag() ? comment.getCreated_at() : (comment.getCreated_at() * 1000L) ;

		viewHolder.comment_content.setText(comment.getText());
		viewHolder.user_name.setText(comment.getName());
		// The same instant is formatted twice, as a time of day and as a date.
		viewHolder.hours.setText(DateFormat.format(context.getText(R.string.time_hhmmformat), time));
		viewHolder.day.setText(DateFormat.format(context.getText(R.string.time_yymmddformat), time));
	}

}
