/*
 * A single call hands over a whole batch of GroupsChat rows to be stored.
 */
package com.lannerio.android.manager;

import com.lannerio.android.db.common.GroupsChat;

import java.util.List;

/**
 * Stores incoming chats, each in the database of the class it belongs to.
 */
public interface SplitClassDbSave {

    void batchInsertGroupsChat(List<GroupsChat> datas);

}
