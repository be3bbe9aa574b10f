/*
 * Groups the lists delivered with a push: classes, notices, comments, group chat and albums.
 * Comments, group chat and albums share the GroupsChat type, and only group_chat has a getter and
 * setter.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.account.Classes;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.Notice;

import java.util.ArrayList;

public class PushInfo extends BaseData {
	private static final long serialVersionUID = 1L;
	
	public ArrayList<Classes> classes;
	
	public ArrayList<Notice> notices;
	
	public ArrayList<GroupsChat> comments;
	
	public ArrayList<GroupsChat> group_chat;
	public ArrayList<GroupsChat> getGroup_chat() {
		return group_chat;
	}

	public void setGroup_chat(ArrayList<GroupsChat> group_chat) {
		this.group_chat = group_chat;
	}

	public ArrayList<GroupsChat> albums;
	
}
