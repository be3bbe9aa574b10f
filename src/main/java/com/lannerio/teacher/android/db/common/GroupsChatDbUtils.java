/*
 * Stores and pages group chat messages through the GroupsChat DAO from the app's common session.
 * Rows with g_chat_id 0 are the ones queried as self-sent, while rows with a positive g_chat_id
 * are paged in descending id order, five at a time. queryFirstPageGroupsChat finds the highest id
 * in a group and passes it to queryNextPageGroupsChat, which puts the self-sent rows first on the
 * first page. insertGroupsChat skips any message whose positive chat id is already stored.
 */
package com.lannerio.teacher.android.db.common;

import com.lannerio.teacher.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupsChatDbUtils {
    private GroupsChatDao mGroupsChatDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getGroupsChatDao();

    /**
     * The gt(0) condition means a chatId of 0 or less always gives an empty list, even when rows
     * with g_chat_id 0 exist.
     */
    public List<GroupsChat> queryGroupsChatListByChatId(int chatId) {
        QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(GroupsChatDao.Properties.G_chat_id.eq(chatId), GroupsChatDao.Properties.G_chat_id.gt(0));
        return qb.list();
    }

    /**
     * Returns the new row id, or -1 when groupsChat is null or a row with the same positive chat
     * id exists; a chat id of 0 or less never matches, so such messages are always inserted.
     */
    public long insertGroupsChat(GroupsChat groupsChat) {
        if (groupsChat != null) {
            List<GroupsChat> list = queryGroupsChatListByChatId(groupsChat.getG_chat_id());
            if (list != null && list.size() == 0 || list == null) {
                return mGroupsChatDao.insert(groupsChat);
            }
        }
        return -1;
    }

    public void updateChatGroup(GroupsChat groupsChat) {
        if (groupsChat != null) {
            mGroupsChatDao.update(groupsChat);
        }

    }

    public List<GroupsChat> queryGroupsChatByGroupId(int groupId) {
        QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(GroupsChatDao.Properties.Cg_id.eq(groupId), GroupsChatDao.Properties.G_chat_id.gt(0));
        return qb.list();
    }

    /**
     * Newest message of the group by g_chat_id, or null when the group has none; a row with
     * g_chat_id 0 only comes back when the group has no positive ids.
     */
    public GroupsChat queryMaxGroupsChat(int groupId) {
        QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(GroupsChatDao.Properties.Cg_id.eq(groupId)).orderDesc(GroupsChatDao.Properties.G_chat_id).limit(1);
        List<GroupsChat> groupsChats = qb.list();
        return groupsChats != null && groupsChats.size() > 0 ? groupsChats.get(0) : null;

    }

    /**
     * Gives 0 for an empty group, and with 0 the page queries then find no numbered rows.
     */
    public int queryMaxGroupsChatId(int groupId) {
        GroupsChat groupsChat = queryMaxGroupsChat(groupId);
        return groupsChat != null ? groupsChat.getG_chat_id() : 0;
    }

    /**
     * 下一页的聊天信息（若是第一页，先加入自己发的数据；再按g_chat_id倒序查5条有g_chat_id的数据）
     *
     * @param isFistPage    是否是第一页
     * @param isIncludeSelf 是否包含chatId本身
     */
    public List<GroupsChat> queryNextPageGroupsChat(int groupId, int chatId, boolean isIncludeSelf, boolean isFistPage) {
        List<GroupsChat> results = new ArrayList<>();
        if (isFistPage) { //如果是第一页，则加入自己发的
            results.addAll(querySelfSendGroupsChat(groupId));
        }
        // isIncludeSelf picks le over lt: with stored ids 20, 19 and 18 and chatId 20, it returns
        // 20, 19, 18, otherwise 19, 18. Rows sharing a chat id are ordered by created_at, newest
        // first.
        if (isIncludeSelf) {
            results.addAll(
                    mGroupsChatDao.queryBuilder().
                            where(GroupsChatDao.Properties.Cg_id.eq(groupId), GroupsChatDao.Properties.G_chat_id.le(chatId), GroupsChatDao.Properties.G_chat_id.gt(0)).
                            orderDesc(GroupsChatDao.Properties.G_chat_id, GroupsChatDao.Properties.Created_at).limit(5).list());
        } else {
            results.addAll(
                    mGroupsChatDao.queryBuilder().
                            where(GroupsChatDao.Properties.Cg_id.eq(groupId), GroupsChatDao.Properties.G_chat_id.lt(chatId), GroupsChatDao.Properties.G_chat_id.gt(0)).
                            orderDesc(GroupsChatDao.Properties.G_chat_id, GroupsChatDao.Properties.Created_at).limit(5).list());
        }
        return results;
    }

    /**
     * 第一页的数据
     */
    public List<GroupsChat> queryFirstPageGroupsChat(int groupId) {
        // Starts at the highest chat id and includes it, so the page holds the self-sent rows
        // followed by the five highest numbered messages.
        return queryNextPageGroupsChat(groupId, queryMaxGroupsChatId(groupId), true, true);
    }

    /**
     * Rows of the group whose g_chat_id is exactly 0, with no ordering applied.
     */
    public List<GroupsChat> querySelfSendGroupsChat(int groupId) {
        QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(GroupsChatDao.Properties.Cg_id.eq(groupId), GroupsChatDao.Properties.G_chat_id.eq(0));
        return qb.list();
    }

    /**
     * 批量插入群聊信息
     */
    public synchronized void batchInsertGroupsChat(List<GroupsChat> groupsChats) {
        // synchronized keeps two batches on the same instance from interleaving their
        // check-then-insert steps; duplicates are skipped silently and the returned row ids are
        // dropped.
        if (groupsChats != null && groupsChats.size() > 0) {
            for (GroupsChat groupsChat : groupsChats) {
                insertGroupsChat(groupsChat);
            }
        }
    }


}
