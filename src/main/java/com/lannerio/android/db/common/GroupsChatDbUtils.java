/*
 * Stores group chat rows through greenDAO and keeps the images of type-1 chats in step through
 * ImageDbUtils. Reads attach the stored Image found by g_chat_id and local_id. Inserts, updates
 * and deletes of type-1 chats write or remove that image alongside the row. Paging walks a group
 * backwards from its newest row, ordered by g_chat_id then created_at, ten rows at a time.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GroupsChatDbUtils {
	private GroupsChatDao mGroupsChatDao;
	private ImageDbUtils mImageDbUtils;

	public GroupsChatDbUtils() {
		mGroupsChatDao = AppContext.getInstance().mDbManager
				.getCommonDaoSession().getGroupsChatDao();
		mImageDbUtils = new ImageDbUtils();
	}

	public GroupsChatDbUtils(GroupsChatDao mGroupsChatDao, ImageDao mImageDao) {
		mImageDbUtils = new ImageDbUtils(mImageDao);
		this.mGroupsChatDao = mGroupsChatDao;
	}

	/**
	 * chat_id must also be above 0, so 0 or a negative id returns an empty list.
	 */
	public List<GroupsChat> queryGroupsChatListByChatId(int chat_id) {
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(
				GroupsChatDao.Properties.G_chat_id.eq(chat_id), GroupsChatDao.Properties.G_chat_id.gt(0));
		return qb.list();
	}

	/**
	 * 查询单条群聊内容
	 */
	public GroupsChat queryGroupsChat(GroupsChat chat) {
		// Matches on both g_chat_id and local_id and returns the first match, or null when there
		// is none. The Image is attached when the passed chat has type 1, not the stored one, and
		// both ids are unboxed, so they must be non-null.
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(
				GroupsChatDao.Properties.G_chat_id.eq(chat.getG_chat_id().intValue()),
				GroupsChatDao.Properties.Local_id.eq(chat.getLocal_id().intValue()));
		List<GroupsChat> list = qb.list();
		GroupsChat mChat = null;
		if (list != null && list.size() > 0) {
			mChat = list.get(0);
			if (1 == chat.getType().intValue()) {
				Image mImage = mImageDbUtils.queryImageByIds(
						mChat.getG_chat_id(), mChat.getLocal_id());
				mChat.image = mImage;
			}
		}
		return mChat;
	}

	/**
	 * 插入记录
	 */
	public long insertGroupsChat(GroupsChat mChat) {
		// Returns the new row id, or -1 for a null chat or when a row with the same g_chat_id and
		// local_id already exists. An existing match only takes the incoming status before it is
		// updated, so its other stored fields are kept.
		long result = -1;
		if (mChat != null) {
			GroupsChat mDbChat = queryGroupsChat(mChat);
			if (mDbChat == null) {
				if (1 == mChat.getType().intValue()) {
					mChat.resetImage();
					mImageDbUtils.insertImage(mChat.image);
				}
				result = mGroupsChatDao.insertOrReplace(mChat);
				return result;
			} else {
				mDbChat.setStatus(mChat.getStatus());
				updateChatGroup(mDbChat);
			}

		}
		return result;
	}

	/**
	 * 更新
	 */
	public void updateChatGroup(GroupsChat mChat) {
		// Type-1 chats rewrite their image through insertImage before the row update.
		if (mChat != null) {
			if (1 == mChat.getType().intValue())
				mImageDbUtils.insertImage(mChat.image);
			mGroupsChatDao.update(mChat);
		}
	}

	/**
	 * 查询最大的记录
	 */
	public GroupsChat queryMaxGroupsChat(int groupId) {
		// Sorting by g_chat_id descending, with created_at as tie breaker, puts the newest row
		// first; the result is null for an empty group.
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder()
				.where(GroupsChatDao.Properties.Cg_id.eq(groupId))
				.orderDesc(GroupsChatDao.Properties.G_chat_id,
						GroupsChatDao.Properties.Created_at).limit(1);
		List<GroupsChat> groupsChats = qb.list();
		return groupsChats != null && groupsChats.size() > 0 ? groupsChats
				.get(0) : null;
	}

	/**
	 * 查询最大id
	 */
	public int queryMaxGroupsChatId(int groupId) {
		GroupsChat maxChat = queryMaxGroupsChat(groupId);
		return maxChat != null ? maxChat.getG_chat_id().intValue() : 0;
	}

	/**
	 * Returns up to ten rows with g_chat_id at most dId, newest first. With createAt 1000,
	 * isIncludeSelf true keeps rows created at 1000 and false drops them, which also drops an
	 * anchor created at 1000. Type-1 rows get their images attached.
	 */
	public List<GroupsChat> queryNextPageGroupsChat(int groupId, int dId,
			boolean isIncludeSelf, boolean isFistPage, int createAt) {
		List<GroupsChat> results = new ArrayList<GroupsChat>();
		List<GroupsChat> list = null;
		if (isIncludeSelf) {
			list = mGroupsChatDao
					.queryBuilder()
					.where(GroupsChatDao.Properties.Cg_id.eq(groupId),
							GroupsChatDao.Properties.G_chat_id.le(dId),
							GroupsChatDao.Properties.Created_at.le(createAt))
					.orderDesc(GroupsChatDao.Properties.G_chat_id,
							GroupsChatDao.Properties.Created_at).limit(10)
					.list();
		} else {
			list = mGroupsChatDao
					.queryBuilder()
					.where(GroupsChatDao.Properties.Cg_id.eq(groupId),
							GroupsChatDao.Properties.G_chat_id.le(dId),
							GroupsChatDao.Properties.Created_at.lt(createAt))
					.orderDesc(GroupsChatDao.Properties.G_chat_id,
							GroupsChatDao.Properties.Created_at).limit(10)
					.list();
		}
		for (GroupsChat gChat : list) {
			if (1 == gChat.getType().intValue()) {
				Image mImage = mImageDbUtils.queryImageByIds(
						gChat.getG_chat_id(), gChat.getLocal_id());
				gChat.image = mImage;
			}
		}
		results.addAll(list);
		return results;

	}

	/**
	 * Anchors on the newest row with isIncludeSelf true, so that row opens the page; returns null,
	 * not an empty list, for an empty group.
	 */
	public List<GroupsChat> queryFirstPageGroupsChat(int groupId) {
		GroupsChat mChat = queryMaxGroupsChat(groupId);
		return mChat == null ? null : queryNextPageGroupsChat(groupId,
				mChat.getG_chat_id().intValue(), true, true, mChat.getCreated_at().intValue());
	}

	public List<GroupsChat> querySelfSendGroupsChat(int groupId) {
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder().where(
				GroupsChatDao.Properties.Cg_id.eq(groupId),
				GroupsChatDao.Properties.G_chat_id.eq(0));
		return qb.list();
	}

	/**
	 * 批量
	 */
	public synchronized void batchInsertGroupsChat(
			List<GroupsChat> mGroupsChats) {
		// Synchronized on this instance, so batches through one object do not interleave.
		// resetImage runs on every chat, whatever its type, before insertGroupsChat.
		if (mGroupsChats != null && mGroupsChats.size() > 0) {
			for (GroupsChat mGroupsChat : mGroupsChats) {
				mGroupsChat.resetImage();
				insertGroupsChat(mGroupsChat);
			}
		}
	}

	/**
	 * 修复数据
	 */
	public synchronized void batchReviseData() {
		List<GroupsChat> results = mGroupsChatDao.queryBuilder().where(GroupsChatDao.Properties.Status.eq(1)).list();
		if (results != null && results.size() > 0) {
			for (GroupsChat groupsChat : results) {
				groupsChat.setStatus(2);
				mGroupsChatDao.update(groupsChat);
			}
		}
	}

	/**
	 * 查询出未传送的数据
	 */
	public List<GroupsChat> queryUnuploadChat() {
		QueryBuilder<GroupsChat> qb = mGroupsChatDao
				.queryBuilder()
				.where(GroupsChatDao.Properties.Status.eq(1),
						GroupsChatDao.Properties.Type
								.eq(1)).orderDesc()
				.orderDesc(GroupsChatDao.Properties.G_chat_id,
						GroupsChatDao.Properties.Created_at);
		return qb.list();
	}

	/**
	 * Chats without a stored image are skipped, so positions in the result need not match chat
	 * rows. Returns null when the group has no type-1 rows, and an empty list when none of them
	 * has an image.
	 */
	public List<Image> queryAllImageChat(GroupsChat gchat) {
		List<GroupsChat> list = mGroupsChatDao
				.queryBuilder()
				.where(GroupsChatDao.Properties.Cg_id.eq(gchat.getCg_id().intValue()),
						GroupsChatDao.Properties.Type
								.eq(1)).orderDesc()
				.orderDesc(GroupsChatDao.Properties.G_chat_id,
						GroupsChatDao.Properties.Created_at).list();
		if (list != null && list.size() > 0) {
			List<Image> imageList = new ArrayList<Image>();
			for (GroupsChat chat : list) {
				Image image = mImageDbUtils.queryImageByIds(
						chat.getG_chat_id(), chat.getLocal_id());
				if (image != null)
					imageList.add(image);
			}
			return imageList;
		}
		return null;
	}

	/**
	 * Counts the group's type-1 rows created at or after gchat and subtracts one, so the newest is
	 * 0. With images at 100, 200 and 300 and gchat at 200, two rows match and the result is 1; the
	 * result is -1 when none match.
	 */
	public int getImageChatPosition(GroupsChat gchat) {
		List<GroupsChat> list = mGroupsChatDao
				.queryBuilder()
				.where(GroupsChatDao.Properties.Cg_id.eq(gchat.getCg_id().intValue()),
						GroupsChatDao.Properties.Type
								.eq(1),
						GroupsChatDao.Properties.Created_at.ge(gchat
								.getCreated_at())).orderDesc().orderDesc(
						GroupsChatDao.Properties.G_chat_id,
						GroupsChatDao.Properties.Created_at).list();
		return (list != null && list.size() > 0) ? list.size() - 1 : -1;
	}

	/**
	 * 删除单条记录
	 */
	public void removeGroupsChat(GroupsChat gchat) {
		// Both branches delete the row by key; type-1 chats also delete the Image object held in
		// their image field.
		if (gchat != null) {
			if ((gchat.getType()).intValue() == 1)
			{
				mGroupsChatDao.deleteByKey(gchat.getId());
				mImageDbUtils.deleateImage(gchat.image);
			} else{
				mGroupsChatDao.deleteByKey(gchat.getId());
			}
				
		}
	}

	/**
	 * 清空记录
	 */
	public void clearAllDatas() {
		mGroupsChatDao.deleteAll();
	}
}
