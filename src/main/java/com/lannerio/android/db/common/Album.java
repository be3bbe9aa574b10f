/*
 * Album is a serializable album record for a local database, holding its media list, a global id
 * and a client id, a privacy flag and an upload progress counter. The static factories build
 * unsaved local albums from picture paths or from one video and its capture image. They stamp the
 * album with the current time in seconds and number its media from 1. Instance helpers keep the
 * media in step with the album: they copy the global id down, renumber client ids and derive the
 * upload percent from media status.
 */
package com.lannerio.android.db.common;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Album implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String OWNED_PRIVATE = "private";
	public static final String OWNED_PUBLIC = "public";
	public static final String PHOTO_TYPE = "photo_album";
	public static final String VIDEO_TYPE = "video_album";
	public static final String VIDEO_FILENAME = "stream.mp4";
	public static final String VIDEO_CAPTUREFILENAME = "capture.png";
	private Long id;
	private String type = PHOTO_TYPE;
	private Integer g_album_id = 0;
	private Integer client_album_id = 0;
	private String title;
	private String text;
	private Integer created_at  = 0;
	private Integer numbers = 0;
	private Integer total_discussions  = 0;
	/**
	 * private: 私密相册
	 * public:公开相册
	 */
	private String owned = OWNED_PUBLIC;
	/**
	 * 未完善:0 正上传：1
	 */
	private Integer status = 0;
	/**
	 * Media belonging to this album; the helper methods below skip their work when it is null or
	 * empty.
	 */
	public List<Media> data;
	
	/**
	 * 相册可见范围描述
	 */
	private String scope;
	
	private Integer clase_id;
	
	/**
	 * Upload progress from 0 to 100, written only by calUploadPercent; atomic so that it can be
	 * read from another thread while it is updated.
	 */
	public AtomicInteger uploadpercent = new AtomicInteger(0);
	
	public Album() {
	}

	public Album(Long id) {
		this.id = id;
	}

	public Album(Long id, String type, Integer g_album_id,
			Integer client_album_id, String title, String text,
			Integer created_at, Integer numbers, Integer clase_id,
			Integer total_discussions, String owned, Integer status,String scope) {
		super();
		this.id = id;
		this.type = type;
		this.g_album_id = g_album_id;
		this.client_album_id = client_album_id;
		this.title = title;
		this.text = text;
		this.created_at = created_at;
		this.numbers = numbers;
		this.clase_id = clase_id;
		this.total_discussions = total_discussions;
		this.owned = owned;
		this.status = status;
		this.scope=scope;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getG_album_id() {
		return g_album_id;
	}

	public void setG_album_id(Integer g_album_id) {
		this.g_album_id = g_album_id;
	}

	public Integer getClient_album_id() {
		return client_album_id;
	}

	public void setClient_album_id(Integer client_album_id) {
		this.client_album_id = client_album_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Integer created_at) {
		this.created_at = created_at;
	}

	public Integer getNumbers() {
		return numbers;
	}

	public void setNumbers(Integer numbers) {
		this.numbers = numbers;
	}

	public Integer getClase_id() {
		return clase_id;
	}

	public void setClase_id(Integer clase_id) {
		this.clase_id = clase_id;
	}

	public Integer getTotal_discussions() {
		return total_discussions;
	}

	public void setTotal_discussions(Integer total_discussions) {
		this.total_discussions = total_discussions;
	}

	public String getOwned() {
		return owned;
	}

	public void setOwned(String owned) {
		this.owned = owned;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getScope(){
		return this.scope;
	}
	
	public void setScope(String scope){
		this.scope=scope;
	}
	
	/**
	 * Copies this album's global id onto each of its media, so that media saved afterwards are
	 * linked to the album by that id.
	 */
	public void resetGalbumId() {
		if (data != null && data.size() > 0) {
			for (Media media : data) {
				media.setG_album_id(g_album_id);
			}
		}

	}
	
	/**
	 * Builds a photo album from local picture paths: both the client album id and created_at are
	 * the current epoch seconds, and media client ids run 1, 2, 3 for three paths in list order.
	 */
	public static Album getLocalAlbumByLocalMedia(List<String> allpics){
		Album album=new Album();
		// Seconds rather than milliseconds, so that the value fits the int fields after the cast.
		int currenttimemillis=(int) (System.currentTimeMillis()/1000);
		album.setClient_album_id(currenttimemillis);
		album.setCreated_at(currenttimemillis);
		album.setNumbers(allpics.size());
		List<Media> allmedias=new ArrayList<Media>();
		int mediaclientId=1;
		if(allpics!=null&&allpics.size()>0){
			Media media;
			for(String picpath:allpics){
				 media=new Media();
				 media.setClient_album_id(currenttimemillis);
				 media.setClient_media_id(mediaclientId++);
				 media.setLocalpath(picpath);
				 allmedias.add(media);
			}
		}
		album.data=allmedias;
		return album;
	} 
	
	/**
	 * Builds a one-item video album whose single media has type "video", its local path set to the
	 * video and its cover_url set to the capture image path.
	 */
	public static Album getLocalAlbumByLocalMedia(String videopath,String capturePath){
		Album album=new Album();
		int currenttimemillis=(int) (System.currentTimeMillis()/1000);
		album.setClient_album_id(currenttimemillis);
		album.setCreated_at(currenttimemillis);
		album.setType(VIDEO_TYPE);
		album.setNumbers(1);
		List<Media> allmedias=new ArrayList<Media>();
		int mediaclientId=1;
		Media media;
		media=new Media();
		media.setClient_album_id(currenttimemillis);
		media.setClient_media_id(mediaclientId);
		media.setLocalpath(videopath);
		media.setCover_url(capturePath);
		media.setType("video");
		allmedias.add(media);
		album.data=allmedias;
		return album;
	} 
	
	/**
	 * Joins with the platform separator and no trimming, so ("/a", "stream.mp4") gives
	 * "/a/stream.mp4", while "/a/" gives "/a//stream.mp4".
	 */
	public static String getFilePath(String path, String filename) {
		return path + File.separator + filename;
	}
	
	/**
	 * If the other album has client id 0, only the global ids are compared. Otherwise the albums
	 * match on equal client ids, or on equal non-zero global ids. For example, other {client 1700,
	 * global 5} and this {client 0, global 5} fail on client ids but match on global id 5.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Album) {
			Album album = (Album) o;
			if (album.getClient_album_id() == 0
					&& album.getG_album_id().intValue() == getG_album_id().intValue()) {
				result = true;
			} else if ((album.getClient_album_id() != 0)
					&& album.getClient_album_id().intValue() == getClient_album_id().intValue()) {
				result = true;
			} else if (album.getClient_album_id() != 0
					&& album.getG_album_id() != 0
					&& album.getG_album_id().intValue() == getG_album_id().intValue()) {
				result = true;
			}
		} 

		return result;
	}
	
	/**
	 * Counts media with status 1 as uploaded and truncates the result: 2 of 3 gives 66.67, which
	 * is stored as 66; with no media the previous value is kept.
	 */
	public void calUploadPercent(){
		if(data!=null&&data.size()>0){
			float total=data.size();
			float uploadsuccess=0;
			for(Media media:data){
				if(media.getStatus()==1){
					uploadsuccess++;
				}
			}
			uploadpercent.set((int)(uploadsuccess/total*100));
		}
	}
	
	/**
	 * Renumbers media client ids from 1 in list order, so after removing the second of three media
	 * the remaining two become 1 and 2.
	 */
	public void resetMediaClentId(){
		if(data!=null&&data.size()>0){
			for(int i=0;i<data.size();i++){
				data.get(i).setClient_media_id(i+1);
			}
		}
	}
	
}
