/*
 * Writes and reads cached audio albums through the current parenting session's MediaAlbumDao.
 */
package com.lannerio.android.db.jz;

import java.util.List;

import com.lannerio.android.AppContext;

/**
 * <PRE>
 * 有声专辑数据库操作
 *
 */
public class MediaAlbumDbUtils {
	/**
	 * This DAO is taken from the app-wide session once, in the constructor, and reused for every
	 * call.
	 */
	public MediaAlbumDao mMediaAlbumDao;

	public MediaAlbumDbUtils() {
		// AppContext and its database manager must be initialised before this constructor runs.
		mMediaAlbumDao = AppContext.getInstance().mDbManager.getJzDaoSession().getMediaAlbumDao();
	}

	public void insertMediaAlbum(MediaAlbum album) {
		if (album != null) {
			// insertOrReplace overwrites an existing row with the same album id, so saving an
			// album twice updates it; a null album is ignored.
			mMediaAlbumDao.insertOrReplace(album);
		}
	}

	/**
	 * The cached albums, newest (largest id) first.
	 */
	public List<MediaAlbum> queryMediaAlbums() {
		return mMediaAlbumDao.queryBuilder().orderDesc(MediaAlbumDao.Properties.Cp_media_album_id).list();
	}
}
