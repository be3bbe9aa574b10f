/*
 * Adapts a list of group chat messages for a list view, keeping them in ascending order of
 * creation time. Each row shows the message time and puts the text and avatar on the right when
 * the sender id equals the current account's id, otherwise on the left. The append methods insert
 * the incoming messages, re-sort the whole list with MessageComparator and notify the view.
 * getMinChatId scans the held messages for the smallest positive chat id.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupsChatAdapter extends BaseAdapter {
	
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Always non-null, since it is created in the constructor. The append methods keep it sorted
	 * by created_at.
	 */
	List<GroupsChat> mAllMessages;
	private MessageComparator mMessageComparator;

	
	public GroupsChatAdapter(Context context, ImageLoader imageLoader) {
		mAllMessages = new ArrayList<GroupsChat>();
		mContext = context;
		mImageLoader = imageLoader;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMessageComparator = new MessageComparator();
	}

	
	@Override
	public int getCount() {
		return mAllMessages != null ? mAllMessages.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for an empty list. getView reads the list directly and has no such guard.
		return (mAllMessages != null && mAllMessages.size() > 0) ? mAllMessages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupsChat message = mAllMessages.get(position);
		final ViewHolder viewholder;
		
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Runs only for a fresh row. A recycled row reuses the ViewHolder stored in its tag,
			// so the view lookups in initView happen once per row view.
			convertView = mLayoutInflater.inflate(R.layout.layout_session_item_text, null);
			viewholder.initView(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.initDisplay(message);
		return convertView;
	}
	
	/**
	 * Caches the views of one row. initDisplay sets visibility on both sides each time, so a
	 * recycled row never keeps the other side's panels.
	 */
	class ViewHolder{
		
		 TextView  rightText; 
		 TextView  sessionTimeView;
		 View   leftAvatarPanel;
		 View   rightAvatarPanel;
		 View   leftTextPanel;
		 View   rightTextPanel;
		 TextView leftText;
		 ImageView  leftAvatarView;
		 ImageView   rightAvatarView;
		
		
		
		public void initView(View convertView){
			
			sessionTimeView = (TextView) convertView.findViewById(R.id.session_datatime);
			leftAvatarPanel =  convertView.findViewById(R.id.session_avatar_panel);
			rightAvatarPanel =  convertView.findViewById(R.id.session_avatar_self_panel);
			leftTextPanel = convertView.findViewById(R.id.session_left_text);
			rightTextPanel = convertView.findViewById(R.id.session_right_text);
			leftText = (TextView) leftTextPanel.findViewById( R.id.session_item_text_left_context);
			rightText = (TextView) rightTextPanel.findViewById(R.id.session_item_text_right_context);
			leftAvatarView = (ImageView) leftAvatarPanel.findViewById(R.id.session_avatar);
			rightAvatarView = (ImageView) rightAvatarPanel.findViewById(R.id.session_self_avatar);
			
			
		}
		
		
		public void  initDisplay(GroupsChat message){
			
			if(message != null ) {
				// created_at is in seconds and is multiplied by 1000 for DateFormat's
				// milliseconds. For example, 1 becomes 1000 ms.
				sessionTimeView.setText(DateFormat.format("yyyy-MM-dd kk:mm",message.getCreated_at() * 1000l));
				
				if(message.getSender_id() == AppContext.getInstance().mAccountManager.getUUid())  {
					leftAvatarPanel.setVisibility(View.GONE);
					leftTextPanel.setVisibility(View.GONE);
					rightAvatarPanel.setVisibility(View.VISIBLE);
					rightTextPanel.setVisibility(View.VISIBLE);
					rightText.setText(message.getText());
					// The same message avatar URL feeds whichever side is shown.
					mImageLoader.get(message.getAvatar_url(), rightAvatarView);
				} else {
					leftAvatarPanel.setVisibility(View.VISIBLE);
					leftTextPanel.setVisibility(View.VISIBLE);
					rightAvatarPanel.setVisibility(View.GONE);
					rightTextPanel.setVisibility(View.GONE);
					leftText.setText(message.getText());
					mImageLoader.get(message.getAvatar_url(), leftAvatarView);
				}
			}
		}
	}
	
	public void  appendMessageTop(List<GroupsChat> messages){
		if(messages != null){
			mAllMessages.addAll(0, messages);
		} 	
		// Re-sorting makes the insert position irrelevant except among equal or null timestamps.
		// Collections.sort is stable, so those keep their relative insert order.
		Collections.sort(mAllMessages, mMessageComparator);
		notifyDataSetChanged();
	}
	
	public void  appendMessageBottom(List<GroupsChat> messages){
		
		if(messages != null){		
			if(mAllMessages.size() > 0) {
				// Inserts before the current last element. The sort that follows then decides the
				// final order.
				mAllMessages.addAll(mAllMessages.size() - 1 , messages);
			}else {
				mAllMessages.addAll(0 , messages);
			}
		} 	
		
		Collections.sort(mAllMessages, mMessageComparator);
		notifyDataSetChanged();
	}
	
	public void  appendMessageBottom(GroupsChat messages){
		
		if(messages != null){		
			if(mAllMessages.size() > 0) {
				mAllMessages.add(mAllMessages.size() - 1 , messages);
			}else {
				mAllMessages.add(0 , messages);
			}
		} 	
		
		Collections.sort(mAllMessages, mMessageComparator);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns 0 when the list is empty or no message has a positive id. For ids [0, 12, 5]: 0 is
	 * skipped, 12 is taken because chatId is still 0, and 5 replaces it since 12 > 5, giving 5.
	 */
	public  int   getMinChatId(){
		
		int  chatId = 0;
		
		int size = mAllMessages.size();
		if(size>0){		
			for (int i = 0; i < size; i++) {
				  if((chatId > mAllMessages.get(i).getG_chat_id() || chatId == 0) && mAllMessages.get(i).getG_chat_id()>0){
					  	chatId = mAllMessages.get(i).getG_chat_id();
				  }  					
			}
			return  chatId;
		}
		return chatId;
	}
	
	/**
	 * Orders messages by created_at, oldest first. A null message or null timestamp compares as
	 * equal to anything.
	 */
	public class MessageComparator implements Comparator<GroupsChat>{
		@Override
		public int compare(final GroupsChat msg1, final GroupsChat msg2) {
			if (msg1 == null || msg2 == null || msg1.getCreated_at() == null || msg2.getCreated_at() == null) {
				return 0;
			} else if (msg1.getCreated_at() > msg2.getCreated_at()){
				return 1;
			} else if (msg1.getCreated_at() < msg2.getCreated_at()){
				return -1;
			} else {
				return 0;
			}
		}
	}

}
