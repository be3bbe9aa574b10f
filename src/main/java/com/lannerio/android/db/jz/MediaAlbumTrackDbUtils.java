/*
 * Wraps the track DAO from the app's shared database session, with queries by track and by album
 * plus insert and delete helpers. Writes use insertOrReplace, so saving a track whose id already
 * exists overwrites that row.
 */
package com.lannerio.android.db.jz;

import com.lannerio.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * <PRE>
 * 有声专辑分集数据库操作
 *
 */
public class MediaAlbumTrackDbUtils {
	public MediaAlbumTrackDao mMediaAlbumTrackDao;

	public MediaAlbumTrackDbUtils() {
		// The application context and its database manager must be set up before this object is
		// constructed.
		mMediaAlbumTrackDao = AppContext.getInstance().mDbManager.getJzDaoSession().getMediaAlbumTrackDao();
	}

	/**
	 * 根据mediatrackId查询Track
	 * 
	 * @param mediatrackId
	 * @return
	 */
	public List<MediaAlbumTrack> queryMediaAlbumTrackById(long mediatrackId) {
		// Because the id is the primary key, the list holds one track or none; the ordering does
		// not change that.
		QueryBuilder<MediaAlbumTrack> qb = mMediaAlbumTrackDao.queryBuilder().where(MediaAlbumTrackDao.Properties.Cp_media_track_id.eq(mediatrackId)).orderAsc(MediaAlbumTrackDao.Properties.Cp_media_track_id);
		return qb.list();// 查询结果
	}
	
	/**
	 * 根据MediaAlbumId查询一个Album的全部分集
	 * @param mediaalbumId
	 * @return
	 */
	public List<MediaAlbumTrack> queryMediaAlbumTrackByMediaAlbumId(long mediaalbumId) {
		QueryBuilder<MediaAlbumTrack> qb = mMediaAlbumTrackDao.queryBuilder().where(MediaAlbumTrackDao.Properties.Cp_media_album_id.eq(mediaalbumId)).orderAsc(MediaAlbumTrackDao.Properties.Cp_media_track_id);
		return qb.list();// 查询结果
	}

	/**
	 * 插入一条数据
	 * 
	 * @param mediaAlbumTrack
	 */
	public void insertMediaAlbumTrack(MediaAlbumTrack mediaAlbumTrack) {
		if (mediaAlbumTrack != null) {
			// A track with an existing id replaces the stored row; one with a null id is added as
			// a new row and given an id.
			mMediaAlbumTrackDao.insertOrReplace(mediaAlbumTrack);
		}
	}

	/**
	 * 根据mediatrackId删除条目
	 * 
	 * @param mediatrackId
	 */
	public void deleteTrackById(long mediatrackId) {
		// Deleting an id that has no row changes nothing.
		mMediaAlbumTrackDao.deleteByKey(Long.valueOf(mediatrackId));
	}

	/**
	 * 批量插入
	 * 
	 * @param mediaalbumtracks
	 */
	public void bulkInsert(List<MediaAlbumTrack> mediaalbumtracks) {
		if ((mediaalbumtracks == null) || (mediaalbumtracks.size() <= 0)) {
			return;
		} else {
			for (MediaAlbumTrack mediaAlbumTrack : mediaalbumtracks) {
				// Each track is written by its own call, so a failure partway leaves the earlier
				// tracks stored.
				mMediaAlbumTrackDao.insertOrReplace(mediaAlbumTrack);
			}
		}

	}

	/**
	 * 单条删除
	 * 
	 * @param mediatrack
	 */
	public void deleteMediaTrack(MediaAlbumTrack mediatrack) {
		if (mediatrack != null) {
			mMediaAlbumTrackDao.delete(mediatrack);
		}
	}

	/**
	 * 批量删除
	 * 
	 * @param alltracks
	 */
	public void batchDelete(List<MediaAlbumTrack> alltracks) {
		if ((alltracks == null) || (alltracks.size() <= 0)) {
			return;
		} else {
			for (MediaAlbumTrack mediaAlbumTrack : alltracks) {
				// Going through the single-track delete means null entries in the list are
				// skipped.
				deleteMediaTrack(mediaAlbumTrack);
			}
		}
	}
}
