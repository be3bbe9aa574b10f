/*
 * Stores and pages albums and their media through the common DAO session of the application's
 * DBManager, and attaches media through MediaDbUtils. An album is matched first by global id, then
 * by client id, and is inserted together with its media only when neither matches. The first page
 * lists local albums that are not yet uploaded (global id 0, status 0). After them come up to five
 * uploaded albums in descending global id order.
 */
package com.lannerio.teacher.android.db.common;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.utils.LogUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlbumDbUtils {

    private static final String TAG = "AlbumDbUtils";
    
	private AlbumDao mAlbumDao;
	private MediaDbUtils mMediaUtils;
	
	public AlbumDbUtils() {
	    LogUtils.d(TAG, "AppContext.getInstance().mDbManager" + AppContext.getInstance().mDbManager);
	    LogUtils.d(TAG, "AppContext.getInstance().mDbManager.CommonDaoSession"
                + AppContext.getInstance().mDbManager.getCommonDaoSession());
		mAlbumDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getAlbumDao();
		mMediaUtils= new MediaDbUtils();
	}
	
		/**
	 * 插入album 及其 Media
	 * 
	 * @param album
	 */
	public void insertAlbum(Album album) {
		insertAlbum(album, false);
	};
	
	
	/**
	 * 插入album 及其 Media
	 * 
	 * @param album
	 * @param isIncludeMedia
	 *            是否包括
	 */
	public void insertAlbum(Album album, boolean isIncludeMedia) {
		if (album != null) {
			
			// The global-id lookup finds nothing for id 0, because the query also requires a
			// non-zero id; the client id is tried next, but only when it is positive.
			List<Album> albums=queryAlbumByGlobalId(album.getG_album_id());
			if(albums!=null&&albums.size()==0&&album.getClient_album_id()>0)
				albums=queryAlbumByClientId(album.getClient_album_id()
				);
			if (
					(albums!=null&&albums.size() == 0)||albums==null) {
				// An album matching an existing row is skipped, not updated; data must be non-null
				// here because each media is passed to insertMedia.
				mAlbumDao.insert(album);
				for (Media media : album.data) {
					mMediaUtils.insertMedia(media);
				}
			}
		}
	}
	
	
	/**
	 * 根据网络Id
	 * 查询本地相册
	 * 
	 * @param g_album_id
	 * @return
	 */
	public  List<Album> queryAlbumByGlobalId(int g_album_id){
		// Excluding 0 keeps albums that were never uploaded out of global-id lookups.
		QueryBuilder<Album> qb=mAlbumDao.queryBuilder().where(AlbumDao.Properties.G_album_id.eq(g_album_id),AlbumDao.Properties.G_album_id.notEq(0));
		List<Album> allalums=qb.list();
		
		for(Album album:allalums){
			album.data=mMediaUtils.queryMediaByAlbumGlobalId(g_album_id);
		}
		return qb.list();
	}
	
	
	/**
	 * 根据 本地id 查询本地相册
	 * 
	 * @param client_album_id
	 * @return
	 */
	public  List<Album> queryAlbumByClientId(int client_album_id){
		// The gt(0) condition makes a non-positive client id return an empty list.
		QueryBuilder<Album> qb=mAlbumDao.queryBuilder().where(AlbumDao.Properties.Client_album_id.eq(client_album_id),AlbumDao.Properties.Client_album_id.gt(0));
		List<Album> allalbums=qb.list();
		for(Album album:allalbums){
			album.data=mMediaUtils.queryMediaByAlbumClientId(client_album_id);
		}
		return allalbums;
	}
	
	
	/**
	 * 更新 album
	 * 
	 * @param album
	 */
	public void updateAlbumt(Album album) {
		mAlbumDao.update(album);
	}
	
	
	
	/**
	 * 根据G_album_Id查询最新的相册
	 * 
	 * @return
	 */
	public Album queryMaxGlobalIdAlbum() {
		List<Album> maxalbum = mAlbumDao.queryBuilder().orderDesc(AlbumDao.Properties.G_album_id).limit(1).list();
		if (maxalbum.size() > 0) {
			return maxalbum.get(0);
		}
		return null;
	}
	
	
	
	/**
	 * 查询最大的GlobalId
	 * 
	 * @return
	 */
	public int getMaxGlobalId() {
		Album album = queryMaxGlobalIdAlbum();
		return album != null ? album.getG_album_id() : 0;
	}
	
	/**
	 * 根据GlobalId 判断获取前一页 或者当前的 Album
	 * 
	 * @param globalId
	 * @param isincludeself
	 * @param isFirstPage
	 * @return
	 */
	public List<Album> getNextPageAlbmsByGlobalId(int globalId, boolean isincludeself, boolean isFirstPage) {
		List<Album> allalbums = new ArrayList<Album>();
		if (isFirstPage) {
			List<Album> localunuploadalbums = queryAlbumByStatusLocal();
			if (localunuploadalbums != null && localunuploadalbums.size() > 0)
				allalbums.addAll(localunuploadalbums);
		}
		// le includes the album at globalId itself, while lt starts strictly below it; with ids
		// 20, 18, 15 and globalId 20, le begins at 20 and lt at 18. Equal global ids are ordered
		// by newest creation time.
		if (isincludeself) {
			List<Album> currrentendAlbum = mAlbumDao
					.queryBuilder()
					.where(AlbumDao.Properties.G_album_id.le(globalId), AlbumDao.Properties.G_album_id.gt(0))
					.orderDesc(AlbumDao.Properties.G_album_id, AlbumDao.Properties.Created_at).limit(5).list();

			allalbums.addAll(currrentendAlbum);
		} else {
			List<Album> nextalbums = mAlbumDao
					.queryBuilder()
					.where(AlbumDao.Properties.G_album_id.lt(globalId), AlbumDao.Properties.G_album_id.gt(0))
					.orderDesc(AlbumDao.Properties.G_album_id, AlbumDao.Properties.Created_at).limit(5).list();
			allalbums.addAll(nextalbums);
		}
		for (Album album : allalbums) {
			// Only uploaded albums get media here; local ones already received theirs, by client
			// id, in queryAlbumByStatusLocal.
			if (album.getG_album_id() != null && album.getG_album_id() > 0)
				album.data = mMediaUtils.queryMediaByAlbumGlobalId(album.getG_album_id());
		}
		return allalbums;
	}

	public List<Album> getFirstPageAlbums() {
		// With no albums, getMaxGlobalId returns 0, so le(0) together with gt(0) matches nothing
		// and only local albums are returned.
		return getNextPageAlbmsByGlobalId(getMaxGlobalId(), true, true);
	}
	
	
	
	/**
	 * 批量插入Album
	 * 
	 * @param allbums
	 */
	public void batchInertAlbum(List<Album> allbums) {
		if (allbums != null && allbums.size() > 0) {
			for (Album album : allbums) {
				// Copies each album's global id into its media before insertion, so the media rows
				// carry it.
				album.resetGalbumId();
				insertAlbum(album, true);
			}
		}
	}

	public MediaDbUtils getMediaUtils() {
		
		return mMediaUtils;
	}
	
	/**
	 * 查询本本地未上传的 相册 用于发送后瞬间显示
	 * 
	 * @return
	 */
	public List<Album> queryAlbumByStatusLocal() {
		// Global id 0 with status 0 marks albums saved locally but not yet uploaded; their media
		// are found by client id because no global id exists.
		QueryBuilder<Album> qb = mAlbumDao.queryBuilder().where(AlbumDao.Properties.G_album_id.eq(0),
				AlbumDao.Properties.Status.eq(0));
		List<Album> allalbums = qb.list();
		for (Album album : allalbums) {
			album.data = mMediaUtils.queryMediaByAlbumClientId(album.getClient_album_id());
		}
		return allalbums;

	}
}
