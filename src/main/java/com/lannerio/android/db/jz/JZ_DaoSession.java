/*
 * Gives one database's six DAOs to callers and routes generic entity calls to them. The
 * constructor works in a fixed order: for each entity it copies that DAO's config from the
 * master's map, sets up the identity scope of the requested type, builds the DAO on that config
 * with this session, and then registers the DAO under its entity class. The config fields stay
 * alive after construction only so that clear() can reach each DAO's identity scope. The getters
 * return the same DAO instance every time.
 */
package com.lannerio.android.db.jz;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the parenting database: one DAO per entity, each on its own copy of the shared
 * config so its identity scope belongs to this session alone.
 */
public class JZ_DaoSession extends AbstractDaoSession {

    /**
     * The configs are kept as fields because each one owns the identity scope that clear()
     * empties.
     */
    private final DaoConfig qaDaoConfig;
    private final DaoConfig articleDaoConfig;
    private final DaoConfig homeworkDaoConfig;
    private final DaoConfig homeworkArticleDaoConfig;
    private final DaoConfig mediaAlbumDaoConfig;
    private final DaoConfig mediaAlbumTrackDaoConfig;

    private final QaDao qaDao;
    private final ArticleDao articleDao;
    private final HomeworkDao homeworkDao;
    private final HomeworkArticleDao homeworkArticleDao;
    private final MediaAlbumDao mediaAlbumDao;
    private final MediaAlbumTrackDao mediaAlbumTrackDao;

    /**
     * daoConfigMap must hold all six DAO classes; if one is missing, get returns null and the
     * clone call right after it throws NullPointerException.
     */
    public JZ_DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        qaDaoConfig = daoConfigMap.get(QaDao.class).clone();
        // The scope type is set on the copy only, so the master's template config and sessions
        // made with another type are unaffected.
        qaDaoConfig.initIdentityScope(type);

        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);

        homeworkDaoConfig = daoConfigMap.get(HomeworkDao.class).clone();
        homeworkDaoConfig.initIdentityScope(type);

        homeworkArticleDaoConfig = daoConfigMap.get(HomeworkArticleDao.class).clone();
        homeworkArticleDaoConfig.initIdentityScope(type);

        mediaAlbumDaoConfig = daoConfigMap.get(MediaAlbumDao.class).clone();
        mediaAlbumDaoConfig.initIdentityScope(type);

        mediaAlbumTrackDaoConfig = daoConfigMap.get(MediaAlbumTrackDao.class).clone();
        mediaAlbumTrackDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because each DAO reads its
        // cache from the config it is given.
        qaDao = new QaDao(qaDaoConfig, this);
        articleDao = new ArticleDao(articleDaoConfig, this);
        homeworkDao = new HomeworkDao(homeworkDaoConfig, this);
        homeworkArticleDao = new HomeworkArticleDao(homeworkArticleDaoConfig, this);
        mediaAlbumDao = new MediaAlbumDao(mediaAlbumDaoConfig, this);
        mediaAlbumTrackDao = new MediaAlbumTrackDao(mediaAlbumTrackDaoConfig, this);

        // Registering by entity class lets the inherited generic session methods, such as insert
        // or delete on a plain Object, find the right DAO from the entity's class.
        registerDao(Qa.class, qaDao);
        registerDao(Article.class, articleDao);
        registerDao(Homework.class, homeworkDao);
        registerDao(HomeworkArticle.class, homeworkArticleDao);
        registerDao(MediaAlbum.class, mediaAlbumDao);
        registerDao(MediaAlbumTrack.class, mediaAlbumTrackDao);
    }

    /**
     * Empties each identity-scope cache; database rows are untouched.
     */
    public void clear() {
        // Each clear drops cached entity objects, so the next load by key reads a fresh row.
        qaDaoConfig.getIdentityScope().clear();
        articleDaoConfig.getIdentityScope().clear();
        homeworkDaoConfig.getIdentityScope().clear();
        homeworkArticleDaoConfig.getIdentityScope().clear();
        mediaAlbumDaoConfig.getIdentityScope().clear();
        mediaAlbumTrackDaoConfig.getIdentityScope().clear();
    }

    public QaDao getQaDao() {
        return qaDao;
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public HomeworkDao getHomeworkDao() {
        return homeworkDao;
    }

    public HomeworkArticleDao getHomeworkArticleDao() {
        return homeworkArticleDao;
    }

    public MediaAlbumDao getMediaAlbumDao() {
        return mediaAlbumDao;
    }

    public MediaAlbumTrackDao getMediaAlbumTrackDao() {
        return mediaAlbumTrackDao;
    }

}
