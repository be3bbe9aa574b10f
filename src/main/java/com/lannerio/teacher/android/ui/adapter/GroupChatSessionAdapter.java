/*
 * Adapts a list of Groups into chat-group rows that show an avatar, a title, an unread count and a
 * preview line. Rows are recycled through a Holder kept in the view tag. Each time a row is bound,
 * its preview is read from the database through GroupsChatDbUtils.queryMaxGroupsChat, using that
 * group's server id. addDatas and clearDatas change the list without refreshing it, so the caller
 * must call notifyDataSetChanged afterwards.
 */
package com.lannerio.teacher.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Groups;
import com.lannerio.teacher.android.db.common.GroupsChat;
import com.lannerio.teacher.android.db.common.GroupsChatDbUtils;
import com.lannerio.teacher.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSessionAdapter extends BaseAdapter {

    public List<Groups> groups;

    public Context mContext;

    public LayoutInflater mLayoutInflater;

    public GroupsChatDbUtils mGroupsChatDbUtils;

    public ImageLoader mImageLoader;

    /**
     * With a position of -1, groups are appended only if they are not already present by equals.
     * Any other position inserts every group at that index with no duplicate check, and in
     * reversed order: adding [A, B] at 0 to [X] gives [B, A, X].
     */
    public void addDatas(List<Groups> data, int position) {
        if (position == -1) {
            for (Groups groups2 : data) {
                if (!groups.contains(groups2)) {
                    groups.add(groups2);
                }
            }

        } else
            for (Groups dd : data) {
                groups.add(position, dd);
            }
    }

    public void clearDatas() {
        groups.clear();
    }

    public GroupChatSessionAdapter(Context context, ImageLoader imageLoader) {
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.mContext = context;
        mGroupsChatDbUtils = new GroupsChatDbUtils();
        this.mImageLoader = imageLoader;
        this.groups = new ArrayList<Groups>();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Groups getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the server group ids rather than positions, so an id stays with its group
        // when rows shift.
        return groups.get(position).getG_cgroup_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Groups group = groups.get(position);
        Holder holder;

        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {

            holder = new Holder();
            convertView = mLayoutInflater.inflate(R.layout.listitem_chat_group, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_group_icon);

            holder.sumary = (TextView) convertView.findViewById(R.id.tv_content_preview);

            holder.group_name = (TextView) convertView.findViewById(R.id.tv_group_name);

            holder.unread = (TextView) convertView.findViewById(R.id.tv_unread_count);

            convertView.setTag(holder);

        }
        System.out.println(group.getG_cgroup_id());
        // A database query runs on every bind. When the group has no chat record, the preview is
        // cleared so a recycled row does not keep another group's text.
        GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(group.getG_cgroup_id());
        if (mChat != null) {
            holder.sumary.setText(mChat.getText());
        } else {
            holder.sumary.setText("");
        }

        holder.group_name.setText(group.getTitle());

        // An unread count of 0 hides the badge; any other value is shown as text.
        if (group.getUnread() == 0) {
            holder.unread.setVisibility(View.GONE);
        } else {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(group.getUnread() + "");
        }

        mImageLoader.get(group.getAvatar(), holder.avatar);

        return convertView;
    }

    static class Holder {
        private ImageView avatar;

        private TextView group_name;

        private TextView unread;

        private TextView sumary;
    }
}
