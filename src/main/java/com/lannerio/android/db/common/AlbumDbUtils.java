/*
 * AlbumDbUtils stores and loads Album rows through greenDAO's AlbumDao, taken from the app's
 * shared common session, and uses a MediaDbUtils instance for each album's media. Every query
 * fills album.data by looking up media through the album's global id, or through its client id for
 * local albums. Inserts skip albums already stored under the same global id or positive client id.
 * Paging merges local unuploaded albums with up to five server albums taken in descending
 * global-id order.
 */
package com.lannerio.android.db.common;

import com.lannerio.android.AppContext;
import com.lannerio.android.utils.LogUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlbumDbUtils {
	private AlbumDao mAlbumDao;
	private MediaDbUtils mMediaUtils;
	private static final String TAG="AlbumDbUtils";
	public AlbumDbUtils() {
		LogUtils.d(TAG, "AppContext.getInstance().mDbManager"+AppContext.getInstance().mDbManager);
		LogUtils.d(TAG, "AppContext.getInstance().mDbManager.CommonDaoSession"+AppContext.getInstance().mDbManager.getCommonDaoSession());
		mAlbumDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getAlbumDao();
		mMediaUtils = new MediaDbUtils();
	}

	public void insertAlbum(Album album) {
		insertAlbum(album, false);
	}

	@SuppressWarnings("unused")
	public void insertAlbum(Album album, boolean isIncludeMedia) {
		if (album != null) {
			List<Album> albums = queryAlbumByGlobalId(album.getG_album_id());
			if (albums != null && (albums.size() == 0)
					&& album.getClient_album_id() > 0)
				albums = queryAlbumByClientId(album.getClient_album_id());
			if (albums != null && albums.size() == 0 || albums == null) {
				mAlbumDao.insert(album);
				for (Media media : album.data) {
					mMediaUtils.insertMedia(media);
				}
			}
		}
	}

	public List<Album> queryAlbumByGlobalId(int g_album_id) {
		// The notEq(0) condition makes a global id of 0 match nothing, so albums that exist only
		// locally are never found here.
		QueryBuilder<Album> qb = mAlbumDao.queryBuilder().where(
				AlbumDao.Properties.G_album_id.eq(g_album_id),
				AlbumDao.Properties.G_album_id.notEq(0));
		for (Album album : qb.list()) {
			album.data = mMediaUtils.queryMediaByAlbumGlobalId(g_album_id);
		}
		return qb.list();
	}

	public List<Album> queryAlbumByClientId(int client_album_id) {
		// The gt(0) condition makes a client id of 0 or below return an empty list.
		QueryBuilder<Album> qb = mAlbumDao.queryBuilder().where(
				AlbumDao.Properties.Client_album_id.eq(client_album_id),
				AlbumDao.Properties.Client_album_id.gt(0));
		List<Album> allalbums = qb.list();

		for (Album album : allalbums) {
			album.data = mMediaUtils.queryMediaByAlbumClientId(client_album_id);
		}

		return allalbums;
	}

	public void updateAlbumt(Album album) {
		mAlbumDao.update(album);
	}

	/**
	 * Sorts by global id descending and keeps one row; it returns null on an empty table, which
	 * getMaxGlobalId turns into 0.
	 */
	public Album queryMaxGlobalIdAlbum() {
		List<Album> maxalbum = mAlbumDao.queryBuilder()
				.orderDesc(AlbumDao.Properties.G_album_id).limit(1).list();
		return maxalbum.size() > 0 ? maxalbum.get(0) : null;
	}

	public int getMaxGlobalId() {
		Album album=queryMaxGlobalIdAlbum();
		return album!=null?album.getG_album_id(): 0;
	}

	/**
	 * isincludeself picks le over lt: with globalId 20, the first call can return 20 down to 16,
	 * and passing 16 with false then continues below 16. Only positive global ids are paged, five
	 * at a time.
	 */
	public List<Album> getNextPageAlbmsByGlobalId(int globalId,
			boolean isincludeself, boolean isFirstPage) {
		List<Album> allalbums = new ArrayList<Album>();
		// On the first page, local albums with status 0 come before the server albums and keep the
		// media that queryAlbumByStatusLocal attached.
		if (isFirstPage) {
			List<Album> localunuploadalbums = queryAlbumByStatusLocal();
			if (localunuploadalbums != null && localunuploadalbums.size() > 0) {
				allalbums.addAll(localunuploadalbums);
			}
		}
		if (isincludeself) {
			allalbums.addAll(mAlbumDao.queryBuilder()
					.where(AlbumDao.Properties.G_album_id.le(globalId),
							AlbumDao.Properties.G_album_id.gt(0))
					.orderDesc(AlbumDao.Properties.G_album_id,
							AlbumDao.Properties.Created_at).limit(5).list());
		} else {
			allalbums.addAll(mAlbumDao.queryBuilder()
					.where(AlbumDao.Properties.G_album_id.lt(globalId),
							AlbumDao.Properties.G_album_id.gt(0))
					.orderDesc(AlbumDao.Properties.G_album_id,
							AlbumDao.Properties.Created_at).limit(5).list());
		}

		// Albums without a positive global id are skipped, which leaves the client-id media of
		// local albums in place.
		for (Album album : allalbums) {
			if (album.getG_album_id() != null && album.getG_album_id() > 0)
				album.data = mMediaUtils.queryMediaByAlbumGlobalId(album
						.getG_album_id());
		}

		return allalbums;
	}
	
	/**
	 * 根据g_album_id,加载更新数据
	 */
	public List<Album> getAllDataGtGlobalId(int globalId) {
		List<Album> allalbums = new ArrayList<Album>();
		// Unlike paging, this returns only public albums and has no limit, so every newer public
		// album is loaded.
		allalbums.addAll(mAlbumDao.queryBuilder()
				.where(AlbumDao.Properties.G_album_id.gt(globalId),
						AlbumDao.Properties.Owned.eq(Album.OWNED_PUBLIC))
				.orderDesc(AlbumDao.Properties.G_album_id,
						AlbumDao.Properties.Created_at).list());

		for (Album album : allalbums) {
			if (album.getG_album_id() != null && album.getG_album_id() > 0)
				album.data = mMediaUtils.queryMediaByAlbumGlobalId(album
						.getG_album_id());
		}
		
		
		
		return allalbums;
	}

	
	/**
	 * Begins at the largest stored global id and includes it, which gives the newest five server
	 * albums plus any local unuploaded ones.
	 */
	public List<Album> getFirstPageAlbums() {
		return getNextPageAlbmsByGlobalId(getMaxGlobalId(), true, true);
	}

	public void batchInertAlbum(List<Album> allbums) {
		if (allbums != null && allbums.size() > 0) {
			for (Album album : allbums) {
				// The global id must reach the media before the insert, because insertAlbum saves
				// the media rows as they are.
				album.resetGalbumId();
				insertAlbum(album, true);
			}
		}
	}

	public MediaDbUtils getMediaUtils() {
		return mMediaUtils;
	}

	public List<Album> queryAlbumByStatusLocal() {
		// Local unuploaded albums: non-zero client id and status 0, oldest client id first; for
		// albums built by Album's factories, that order is their creation time.
		QueryBuilder<Album> qb = mAlbumDao.queryBuilder().where(
				AlbumDao.Properties.Client_album_id.notEq(0),
				AlbumDao.Properties.Status.eq(0)).orderAsc(
				AlbumDao.Properties.Client_album_id);
		List<Album> allalbums = qb.list();
		for (Album album : allalbums) {
			album.data = mMediaUtils.queryMediaByAlbumClientId(album
					.getClient_album_id());
		}

		return allalbums;
	}

	public void deleteAlbum(Album mAlbum){
		mAlbumDao.delete(mAlbum);
	}
	
	public int getMaxGlobalId(boolean flag) {
		return getMaxGlobalId();
	}
	/**
	 * 删除client_album_id为0或status为1(正上传)的相册及其媒体
	 */
	public void deleteUnUploadingAlbum(){
		QueryBuilder<Album> qb = mAlbumDao.queryBuilder().whereOr(
				AlbumDao.Properties.Client_album_id.eq(0),
				AlbumDao.Properties.Status.eq(1));
		List<Album> allalbums = qb.list();
		// Each matching album's media are deleted through the album's global id, and then the
		// album row itself.
		for (Album album : allalbums) {
			mMediaUtils.deleteMediaById(album.getG_album_id());
			mAlbumDao.delete(album);
		}
	}
}
