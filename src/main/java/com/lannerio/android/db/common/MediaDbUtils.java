/*
 * Thin wrapper over the MediaDao of the app-wide common DAO session. Each lookup by album or media
 * id, global or client, returns every matching row, and writes pass straight to the DAO.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 管理记录数据库用户表信息
 * 
 */
public class MediaDbUtils {
	private MediaDao mMediaDao;

	public MediaDbUtils() {
		mMediaDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getMediaDao();
	}

	/**
	 * Inserts straight through the DAO without checking for an existing row.
	 */
	public void insertMedia(Media media) {
		mMediaDao.insert(media);
	}

	public List<Media> queryMediaByAlbumGlobalId(int g_album_id) {
		QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(
				MediaDao.Properties.G_album_id.eq(g_album_id));
		return qb.list();
	}

	public List<Media> queryMediaByAlbumClientId(int client_album_id) {
		QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(
				MediaDao.Properties.Client_album_id.eq(client_album_id));
		return qb.list();
	}

	public List<Media> queryMediaByMediaGlobalId(int g_media_id) {
		QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(
				MediaDao.Properties.G_media_id.eq(g_media_id));
		return qb.list();
	}

	public List<Media> queryMediaByMediaClientId(int client_media_id) {
		QueryBuilder<Media> qb = mMediaDao.queryBuilder().where(
				MediaDao.Properties.Client_media_id.eq(client_media_id));
		return qb.list();
	}

	public void updateMedia(Media media) {
		mMediaDao.update(media);
	}

	/**
	 * Sorts the album's media by discussions descending and keeps one; returns null when the album
	 * has none.
	 */
	public Media getMaxCommentMedia(int g_album_id) {
		List<Media> medias = mMediaDao.queryBuilder()
				.where(MediaDao.Properties.G_album_id.eq(g_album_id))
				.orderDesc(MediaDao.Properties.Discussions).limit(1).list();
		return medias.size() > 0 ? medias.get(0) : null;
	}

	public void deleateMedia(Media mMedia) {
		mMediaDao.delete(mMedia);
	}

	/**
	 * The argument is a global album id: every media row of that album is deleted one call at a
	 * time, and an album with no rows does nothing.
	 */
	public void deleteMediaById(int g_album_id) {
		List<Media> mAllDatas = queryMediaByAlbumGlobalId(g_album_id);
		if (mAllDatas != null && mAllDatas.size() > 0) {
			for (Media mLocalMedia : mAllDatas) {
				mMediaDao.delete(mLocalMedia);
			}
		}
	}

}
