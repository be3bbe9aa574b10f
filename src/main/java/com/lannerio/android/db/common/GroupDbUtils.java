package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupDbUtils {


    private GroupsDao mGroupDao;
    /**
     * Defaults to 0, while Groups.class_id defaults to -1, so a group whose class_id was never set
     * is never stored by insertGroupCheckClassId.
     */
    public int mClassId = 0;
    /**
     * Never reset, so after one call sets it, every later call on this instance also returns true.
     */
    private boolean flag = false;

    public GroupDbUtils() {
        CommonDaoSession mCommonDaoSession = AppContext.getInstance().mDbManager.getCommonDaoSession();
        mGroupDao = mCommonDaoSession.getGroupsDao();
    }

    public GroupDbUtils(int classId) {
        mClassId = classId;
        CommonDaoSession mCommonDaoSession = AppContext.getInstance().mDbManager.getCommonDaoSession();
        mGroupDao = mCommonDaoSession.getGroupsDao();
    }

    public void insertGroup(Groups mGroup) {
        // Replaces the whole row, including local_unread; branchInsert keeps the stored count
        // instead.
        mGroupDao.insertOrReplace(mGroup);
    }

    public void insertGroupCheckClassId(Groups mGroup) {
        if (mGroup.class_id == mClassId) {
            mGroupDao.insertOrReplace(mGroup);
        }
    }

    public List<Groups> queryByGroupId(long g_cgroup_id) {
        QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(GroupsDao.Properties.G_cgroup_id.eq(g_cgroup_id));
        return qb.list();
    }

    public Groups queryGroupByGroupId(long g_cgroup_id) {
        Groups mGroups = null;
        List<Groups> datas = queryByGroupId(g_cgroup_id);
        if (datas != null && datas.size() > 0) {
            mGroups = datas.get(0);
        }
        return mGroups;
    }

    public void updateGroup(Groups mGroup) {
        mGroupDao.update(mGroup);
    }

    public List<Groups> queryAllDatas() {
        QueryBuilder<Groups> qb = mGroupDao.queryBuilder();
        return qb.list();
    }

    /**
     * Inserts when no stored row has this group id. The result is the instance-wide flag, not only
     * this call's outcome.
     */
    public boolean updateGroupChat(Groups mGroupChat) {
        List<Groups> groups = queryByGroupId(mGroupChat.getG_cgroup_id());
        if (groups != null && groups.size() > 0) {
            for (Groups mGroups : groups) {
                if (!mGroups.equals(mGroupChat)) {
                    updateGroup(mGroupChat);
                    flag = true;
                }
            }
        } else {
            insertGroup(mGroupChat);
            flag = true;
        }
        return flag;
    }

    /**
     * 退出群聊
     *
     * @param groupsId
     */
    public void removeGroupById(long groupsId) {
        mGroupDao.deleteByKey(groupsId);
    }

    /**
     * 获取存在未读消息的群组
     *
     * @return
     */
    public List<Groups> queryHasUnreadChatGroups() {
        // Returns null rather than an empty list when no group has unread messages, so callers
        // must check for null.
        QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(GroupsDao.Properties.Local_unread.notEq(0));
        List<Groups> list = qb.list();
        if (list == null || list.size() <= 0) {
            list = null;
        }
        return list;
    }

    /**
     * 根据群ID修改本地未读数：unread为-1时重置为0，否则累加unread
     */
    public void resetGroupsLocalUnread(long groupId,int unread) {
        List<Groups> datas = queryByGroupId(groupId);
        if (datas != null && datas.size() > 0) {
            Groups group = datas.get(0);
            if(unread == -1){
                group.setLocal_unread(0);
            }else{
                group.setLocal_unread(unread + group.getLocal_unread());
            }
            updateGroup(group);
        }
    }

    /**
     * 根据集合的数据逐条插入或更新数据库
     */
    public void branchInsert(List<Groups> groups) {
    	//先遍历集合，若存在群聊ID相同的群聊，可以更新其名称和头像，而且必须保留该群聊原有的未读数
    	if(groups != null && groups.size() > 0){
    		// Each group costs one lookup plus one write.
    		for (Groups group : groups) {
    			//根据群聊的ID，查询本地数据库有没有已经存在的群聊
    			Groups mLocalGroup = queryGroupByGroupId(group.getG_cgroup_id());
    			//如果查询结果不为空，则进行以下两步
    			if(mLocalGroup != null){
    				//第一步：先获取该群聊原有的未读数
    				group.setLocal_unread(mLocalGroup.getLocal_unread());
    				//第二步：更新该群聊的信息
    				mGroupDao.update(group);
    			}
    			//如果查询结果为空，则该群聊不存在，则插入该群聊
    			else{
    				mGroupDao.insert(group);
    			}
			}
    	}
    }
}
