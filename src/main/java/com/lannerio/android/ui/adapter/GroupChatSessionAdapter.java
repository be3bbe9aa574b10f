/*
 * Holds the groups for a chat session list and binds each Groups entry to a row with avatar,
 * title, unread badge and a preview of its latest message. getView fetches that preview from
 * GroupsChatDbUtils on every bind, so setDbUtils must be called before rows are drawn. The list
 * changes through addDatas, addGroup, replaceData and removeGroups, and the unread counters
 * through the two refresh methods. Only replaceData and removeGroups call notifyDataSetChanged
 * themselves, so after the other methods the caller must refresh the view. addGroup, getView and
 * the refresh methods are not synchronized.
 */
package com.lannerio.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupChatSessionAdapter extends BaseAdapter {


	public LayoutInflater mLayoutInflater;
	public ImageLoader mImageLoader;
	public Context mContext;
	public List<Groups> groups;
	public GroupsChatDbUtils mGroupsChatDbUtils;
	private GroupDbUtils mGroupDbUtils;


	/**
	 * With position -1 the new groups are appended, skipping any already in the list by equals.
	 * Any other position inserts every group at that same index without this check, so [A, B]
	 * inserted at 0 ends up as B, A ahead of the old entries.
	 */
	public synchronized void addDatas (List<Groups> datas,int position) {
		if (datas == null || datas.size() <= 0) {
			return;
		}
		if (position == -1) {
			for (Groups gp : datas) {
				if(groups.contains(gp)) {
					continue;
				}
				groups.add(gp);
			}
			return;
		}
		for (Groups gp : datas) {
			groups.add(position, gp);
		}

	}
	public void addGroup(Groups gp ) {
		if(!groups.contains(gp)) {
			groups.add(gp);
		}
	}


	public synchronized void clearDatas() {
		groups.clear();

	}

	/**
	 * getView inflates rows through mLayoutInflater, so a context is required before new rows can
	 * be created.
	 */
	public GroupChatSessionAdapter(Context context, ImageLoader imageLoader) {
		if(context != null) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mContext = context;
		mImageLoader = imageLoader;
		groups = new ArrayList<Groups>();
	}
	public void setDbUtils(GroupsChatDbUtils dbUtils, GroupDbUtils groupDbUtils){
		mGroupsChatDbUtils = dbUtils;
		mGroupDbUtils = groupDbUtils;
	}

	@Override
	public synchronized int getCount() {
		return groups.size();
	}

	@Override
	public synchronized Groups getItem(int position) {
		return groups.get(position);

	}

	@Override
	public synchronized long getItemId(int position) {
		// The group's own id serves as the row id, so each row id follows its group rather than
		// its position.
		return groups.get(position).getG_cgroup_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		Groups group = groups.get(position);
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(
					R.layout.listitem_chat_group, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_group_icon);
			holder.sumary = (TextView) convertView
					.findViewById(R.id.tv_content_preview);
			holder.group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holder.unread = (TextView) convertView.findViewById(R.id.tv_unread_count);

			convertView.setTag(holder);
		}
		GroupsChat mChat;
		// The latest message is queried on every bind. A type of 1 shows a fixed picture
		// placeholder instead of text, and a group with no messages gets an empty preview.
		mChat = mGroupsChatDbUtils.queryMaxGroupsChat(group.getG_cgroup_id()
				.intValue());
		if (mChat != null) {
			if (mChat.getType().equals(1)) {
				holder.sumary.setText("[图片]");
			} else {
				holder.sumary.setText(mChat.getText());
			}
		} else {
			holder.sumary.setText("");
		}

		holder.group_name.setText(group.getTitle());
		if (group.getLocal_unread() == 0) {
			holder.unread.setVisibility(View.GONE);
		} else {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(""+group.getLocal_unread());
		}
		mImageLoader.get(group.getAvatar(), holder.avatar);
		return convertView;
	}

	static class Holder {
		private ImageView avatar;
		private TextView sumary;
		private TextView group_name;
		private TextView unread;
	}
	public synchronized void replaceData(List<Groups> datas){
		clearDatas();
		if (datas != null && datas.size() > 0) {
			groups.addAll(datas);

		}
		notifyDataSetChanged();
	}

	/**
	 * The database row is deleted first, and then the matching in-memory entry, if any, is
	 * dropped. getGroupsById matches by id, so the caller needs only the id, not the list's
	 * object.
	 */
	public synchronized void removeGroups(long mGroupsId,GroupDbUtils mDbUtils){
		mDbUtils.removeGroupById(mGroupsId);
		Groups groups = getGroupsById(mGroupsId);
		if(groups != null){
			this.groups.remove(groups);
		}
		notifyDataSetChanged();
	}

	private Groups getGroupsById(long mGroupsId) {
		for(Groups groups:groups){
			if(groups.getG_cgroup_id() == mGroupsId){
				return groups;
			}
		}
		return null;

	}

	/**
	 * Adds the number of new chats for each group id in the map to that group's local count: a
	 * group at 2 with three chats in the map ends at 5. The view is not refreshed here.
	 */
	public void refreshGroupUnreadCount (Map<Integer, ArrayList<GroupsChat>> chatMap) {
		if(chatMap == null || chatMap.size() <= 0) {

			return;
		}

		for(Integer g_id : chatMap.keySet()) {
			for(Groups gp : groups) {
				if(gp.getG_cgroup_id().intValue()  == g_id) {
					int count = gp.getLocal_unread();
					gp.setLocal_unread(count + chatMap.get(g_id).size());
				}
			}
		}
	}

	/**
	 * Sets the local unread count of the group with this id to zero; -1 stands for no group and is
	 * ignored.
	 */
	public void refreshGroupUnreadByGroupsId(int g_id) {
		if (g_id == -1) {
			return;
		}
		int count = 0;
		if(groups == null || groups.size() <= 0){
			return;
		}
		for(Groups group : groups){
			if(group.getG_cgroup_id().intValue() == g_id){
				group.setLocal_unread(count);
			}
		}
	}
}
