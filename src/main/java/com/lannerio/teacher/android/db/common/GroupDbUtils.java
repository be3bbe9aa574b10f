/*
 * Wraps the groups DAO, which is taken from the app's shared common session when an instance is
 * created, to insert, look up by group id and update group rows. updateGroupChat ties these
 * together as an upsert that reports whether it wrote anything.
 */
package com.lannerio.teacher.android.db.common;

import com.lannerio.teacher.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 群表相关数据库操作工具类
 */
public class GroupDbUtils {
    /**
     * Set by updateGroupChat and never reset, so once one call writes, later calls on the same
     * instance also return true.
     */
    private boolean flag = false;
    private GroupsDao mGroupDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getGroupsDao();

    public void insertGroup(Groups group) {
        mGroupDao.insertOrReplace(group);
    }

    public List<Groups> queryByGroupId(long g_cgroup_id) {
        QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(GroupsDao.Properties.G_cgroup_id.eq(g_cgroup_id));
        return qb.list();
    }

    public void updateGroup(Groups group) {
        mGroupDao.update(group);
    }

    public List<Groups> queryAllDatas() {
        QueryBuilder<Groups> qb = mGroupDao.queryBuilder();
        return qb.list();
    }

    /**
     * Looks up rows with the same group id; with none it inserts or replaces, otherwise each
     * stored row that is not equal to group triggers an update with group. Example: two stored
     * rows, one equal and one not, give one update and true.
     */
    public boolean updateGroupChat(Groups group) {
        List<Groups> groups = queryByGroupId(group.getG_cgroup_id());
        if (groups != null && groups.size() > 0) {
            for (Groups mGroups : groups) {
                if (!mGroups.equals(group)) {
                    updateGroup(group);
                    flag = true;
                }
            }
        } else {
            insertGroup(group);
            flag = true;
        }
        return flag;
    }
}
