package com.lannerio.android.db.common;

import android.database.sqlite.SQLiteDatabase;

import com.lannerio.android.jboxipnc.IpncInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session that owns one DAO per entity, each built on its own copy of the shared config so its
 * identity scope belongs to this session alone.
 */
public class CommonDaoSession extends AbstractDaoSession {

    private final DaoConfig publishScopeDaoConfig;
    private final DaoConfig albumDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig kidDaoConfig;
    private final DaoConfig groupsDaoConfig;
    private final DaoConfig groupsChatDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig parentDaoConfig;
    private final DaoConfig contactsDaoConfig;
    private final DaoConfig BoxIpncDaoConfig;

    private final PublishScopeDao publishScopeDao;
    private final AlbumDao albumDao;
    private final MediaDao mediaDao;
    private final NoticeDao noticeDao;
    private final KidDao kidDao;
    private final GroupsDao groupsDao;
    private final GroupsChatDao groupsChatDao;
    private final ImageDao imageDao;
    private final ParentDao parentDao;
    private final ContactsDao contactsDao;
    private final BoxIpncDao boxIpncDao;

    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clone before initIdentityScope so the scope is attached to this session's copy, not to
        // the shared map entry. Every DAO class below must be present in the map, or get returns
        // null and the call throws.
        publishScopeDaoConfig = daoConfigMap.get(PublishScopeDao.class).clone();
        publishScopeDaoConfig.initIdentityScope(type);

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

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        parentDaoConfig = daoConfigMap.get(ParentDao.class).clone();
        parentDaoConfig.initIdentityScope(type);

        contactsDaoConfig = daoConfigMap.get(ContactsDao.class).clone();
        contactsDaoConfig.initIdentityScope(type);

        BoxIpncDaoConfig = daoConfigMap.get(BoxIpncDao.class).clone();
        BoxIpncDaoConfig.initIdentityScope(type);


        // DAOs are created only after every config has its scope, since each DAO reads the scope
        // from its config.
        publishScopeDao = new PublishScopeDao(publishScopeDaoConfig, this);
        albumDao = new AlbumDao(albumDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        kidDao = new KidDao(kidDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);
        groupsChatDao = new GroupsChatDao(groupsChatDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        parentDao = new ParentDao(parentDaoConfig, this);
        contactsDao = new ContactsDao(contactsDaoConfig, this);
        boxIpncDao = new BoxIpncDao(BoxIpncDaoConfig, this);
        // Registration maps an entity class to its DAO so session-level calls keyed by entity type
        // find the right DAO.
        registerDao(PublishScope.class, publishScopeDao);
        registerDao(Album.class, albumDao);
        registerDao(Media.class, mediaDao);
        registerDao(Notice.class, noticeDao);
        registerDao(Kid.class, kidDao);
        registerDao(Groups.class, groupsDao);
        registerDao(GroupsChat.class, groupsChatDao);
        registerDao(Image.class, imageDao);
        registerDao(Parent.class, parentDao);
        registerDao(Contacts.class, contactsDao);
        // IpncInfo, not a local entity class, is the type served by BoxIpncDao.
        registerDao(IpncInfo.class, boxIpncDao);
    }

    /**
     * Empties each identity-scope cache; database rows are untouched, and later loads build fresh
     * objects. This needs a scope type other than None, because greenDAO leaves the scope null in
     * that case.
     */
    public void clear() {
        publishScopeDaoConfig.getIdentityScope().clear();
        albumDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        kidDaoConfig.getIdentityScope().clear();
        groupsDaoConfig.getIdentityScope().clear();
        groupsChatDaoConfig.getIdentityScope().clear();
        imageDaoConfig.getIdentityScope().clear();
        parentDaoConfig.getIdentityScope().clear();
        contactsDaoConfig.getIdentityScope().clear();
        BoxIpncDaoConfig.getIdentityScope().clear();
    }

    public PublishScopeDao getPublishScopeDao() {
        return publishScopeDao;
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

    public ImageDao getImageDao() {
        return imageDao;
    }

    public ParentDao getParentDao() {
        return parentDao;
    }

    public ContactsDao getContactsDao() {
        return contactsDao;
    }

    public BoxIpncDao getBoxIpncDao(){
        return boxIpncDao;
    }
}
