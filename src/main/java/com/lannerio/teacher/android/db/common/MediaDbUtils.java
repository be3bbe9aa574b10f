/*
 * Wraps the media DAO from the app's common session: plain insert and update, lookups of media
 * rows by global or client album id and by global or client media id, and the most discussed media
 * item of an album.
 */
package com.lannerio.teacher.android.db.common;

import com.lannerio.teacher.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MediaDbUtils {
    private MediaDao mMediaDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getMediaDao();

    public void insertMedia(Media media) {
        mMediaDao.insert(media);
    }

    public List<Media> queryMediaByAlbumGlobalId(int g_album_id) {
        QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.G_album_id.eq(g_album_id));
        return qb.list();
    }

    public List<Media> queryMediaByAlbumClientId(int client_album_id) {
        QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.Client_album_id.eq(client_album_id));
        return qb.list();
    }

    /**
     * Returns a list, since nothing in this class keeps g_media_id unique.
     */
    public List<Media> queryMediaByMediaGlobalId(int g_media_id) {
        QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.G_media_id.eq(g_media_id));
        return qb.list();
    }

    public List<Media> queryMediaByMediaClientId(int client_media_id) {
        QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.Client_media_id.eq(client_media_id));
        return qb.list();
    }

    public void updateMedia(Media media) {
        mMediaDao.update(media);
    }

    /**
     * Sorts the album's media by discussions, highest first, and takes one row; returns null for
     * an album with no media, and on a tie any of the top rows may come back.
     */
    public Media getMaxCommentMedia(int g_album_id) {
        QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(MediaDao.Properties.G_album_id.eq(g_album_id)).orderDesc(MediaDao.Properties.Discussions).limit(1);
        List<Media> medias = qb.list();
        return medias.size() > 0 ? medias.get(0) : null;
    }
}
