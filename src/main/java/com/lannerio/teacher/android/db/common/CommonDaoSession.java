/*
 * Builds one greenDAO session over a SQLiteDatabase that holds a DAO for each of six entity types,
 * and the db utility classes get their DAOs from it. The constructor clones each DAO's config from
 * the passed map and gives each clone its own identity scope of the requested type. It then
 * creates the DAO on that clone and registers it under its entity class, so the base session can
 * route its generic entity calls to it. clear() empties the identity scope of each of the six
 * configs, so later reads load rows from the database instead of returning cached objects.
 */
package com.lannerio.teacher.android.db.common;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CommonDaoSession extends AbstractDaoSession {


    /**
     * Per-session copies of the configs; clear() reaches the identity scopes through them.
     */
    private final DaoConfig albumDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig kidDaoConfig;
    private final DaoConfig groupsDaoConfig;
    private final DaoConfig groupsChatDaoConfig;

    private final AlbumDao albumDao;
    private final MediaDao mediaDao;
    private final NoticeDao noticeDao;
    private final KidDao kidDao;
    private final GroupsDao groupsDao;
    private final GroupsChatDao groupsChatDao;

    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type,
                            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the map's config untouched, so another session built from the same map
        // gets its own identity scope; daoConfigMap must hold an entry for each of the six DAO
        // classes, or get() returns null and clone() throws.
        albumDaoConfig = daoConfigMap.get(AlbumDao.class).clone();
        albumDaoConfig.initIdentityScope(type);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(type);

        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        kidDaoConfig = daoConfigMap.get(KidDao.class).clone();
        kidDaoConfig.initIdentityScope(type);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        groupsChatDaoConfig = daoConfigMap.get(GroupsChatDao.class).clone();
        groupsChatDaoConfig.initIdentityScope(type);

        // Each DAO is created on its own cloned config, so it uses the identity scope set up
        // above.
        albumDao = new AlbumDao(albumDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        kidDao = new KidDao(kidDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);
        groupsChatDao = new GroupsChatDao(groupsChatDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, update, delete and
        // load calls find the DAO that matches an entity's class.
        registerDao(Album.class, albumDao);
        registerDao(Media.class, mediaDao);
        registerDao(Notice.class, noticeDao);
        registerDao(Kid.class, kidDao);
        registerDao(Groups.class, groupsDao);
        registerDao(GroupsChat.class, groupsChatDao);

    }

    /**
     * Drops cached entities from all six identity scopes; rows in the database are not touched.
     */
    public void clear() {
        albumDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        kidDaoConfig.getIdentityScope().clear();
        groupsDaoConfig.getIdentityScope().clear();
        groupsChatDaoConfig.getIdentityScope().clear();
    }

    public AlbumDao getAlbumDao() {
        return albumDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public KidDao getKidDao() {
        return kidDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }

    public GroupsChatDao getGroupsChatDao() {
        return groupsChatDao;
    }

}
