/*
 * Album entity holding the album's columns, its media list and factories that build unsaved albums
 * from local files. Two ids coexist: g_album_id, 0 by default, and client_album_id, which the
 * factories set to the current time in seconds. The factories copy client_album_id into each
 * media, so media can be tied to an album before a global id exists. resetGalbumId pushes the
 * album's global id down into its media, and equality compares both ids.
 */
package com.lannerio.teacher.android.db.common;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {

	public static final String OWNED_PRIVATE = "private";
	public static final String OWNED_PUBLIC = "public";
	public static final String PHOTO_TYPE = "photo_album";
	public static final String VIDEO_TYPE = "video_album";
	public static final String VIDEO_FILENAME ="stream.mp4";
	public static final String VIDEO_CAPTUREFILENAME="capture.png";
	private static final long serialVersionUID = 1L;
	private Long id;
	// 类型 默认相册
	private String type = PHOTO_TYPE;
	// 相册全局id
	private Integer g_album_id = 0;
	// 本地id 时间戳
	private Integer client_album_id = 0;
	// 标题
	private String title;
	// 内容
	private String text;
	// 创建时间
	private Integer created_at = 0;
	// media个数
	private Integer numbers = 0;
	// 总评论
	private Integer total_discussions = 0;
	// 是否公开
	private String owned = OWNED_PUBLIC;
	// 状态
	private Integer status = 0;
	/**
	 * Not among the constructor's fields; it is filled by the factories here or by AlbumDbUtils
	 * queries.
	 */
	public List<Media> data;

	public Album() {
	}

	public Album(Long id) {
		this.id = id;
	}

	/**
	 * Sets every column field; data stays null.
	 */
	public Album(Long id, String type, Integer g_album_id, Integer client_album_id, String title, String text,
			Integer created_at, Integer numbers, Integer total_discussions, String owned, Integer status) {
		this.id = id;
		this.type = type;
		this.g_album_id = g_album_id;
		this.client_album_id = client_album_id;
		this.title = title;
		this.text = text;
		this.created_at = created_at;
		this.numbers = numbers;
		this.total_discussions = total_discussions;
		this.owned = owned;
		this.status = status;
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

	public Integer getTotal_discussions() {
		return total_discussions;
	}

	public void setTotal_discussions(Integer total_discussions) {
		this.total_discussions = total_discussions;
	}

	public String getOwned() {
		return owned;
	}

	public void setOwned(String _owned) {
		this.owned = _owned;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * 全局id 被修改后 重置 album 的 Media 的全局 id
	 */
	public void resetGalbumId() {
		// Does nothing when data is null or empty; otherwise each media gets the same g_album_id,
		// even if it is still 0.
		if (data != null && data.size() > 0) {
			for (Media media : data) {
				media.setG_album_id(g_album_id);
			}
		}
	}

	public static Album getLocalAlbumByLocalMedia(List<String> allpics) {
		Album album = new Album();
		// Seconds since the epoch cast to int; the same value serves as the client id and as the
		// creation time, so albums built within one second get equal client ids.
		int currenttimemillis = (int) (System.currentTimeMillis() / 1000);
		album.setClient_album_id(currenttimemillis);
		album.setCreated_at(currenttimemillis);
		album.setNumbers(allpics.size());
		// Media client ids count from 1 in list order, so three paths give ids 1, 2 and 3.
		int mediaclientId = 1;
		List<Media> allmedias = new ArrayList<Media>();
		if (allpics != null && allpics.size() > 0)
			for (String picpath : allpics) {
				Media media = new Media();
				media.setClient_album_id(currenttimemillis);
				media.setClient_media_id(mediaclientId++);
				media.setLocalpath(picpath);
				allmedias.add(media);
			}
		album.data = allmedias;
		return album;
	}
	
	/**
	 * Builds a one-item video album from a directory: the media's local path is stream.mp4 in that
	 * directory and its cover is capture.png there.
	 */
	public static Album getLocalAlbumByLocalMedia(String videopath){
		Album album = new Album();
		int currenttimemillis = (int) (System.currentTimeMillis() / 1000);
		album.setClient_album_id(currenttimemillis);
		album.setCreated_at(currenttimemillis);
		album.setType(VIDEO_TYPE);
		album.setNumbers(1);
		int mediaclientId = 1;
		List<Media> allmedias = new ArrayList<Media>();
		Media media = new Media();
		media.setClient_album_id(currenttimemillis);
		media.setClient_media_id(mediaclientId);
		media.setLocalpath(getFilePath(videopath, VIDEO_FILENAME));
		media.setCover_url(getFilePath(videopath, VIDEO_CAPTUREFILENAME));
		media.setType("video");
		allmedias.add(media);
		album.data = allmedias;
		return album;
	}
	
	public static String getFilePath(String path, String filename) {
		// String.valueOf turns a null path into the text "null"; on Android, "/a" with
		// "stream.mp4" gives "/a/stream.mp4".
		return new StringBuilder(String.valueOf(path)).append(File.separator).append(filename).toString();
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		boolean equals=false;
		if(o!=null&&o instanceof Album){
			Album album=(Album)o;
			// Albums are equal when both their client ids and their global ids match; intValue
			// requires both ids to be non-null, and a non-Album falls back to Object.equals.
			equals=(album.getClient_album_id().intValue()==getClient_album_id().intValue())&&(album.getG_album_id().intValue()==getG_album_id().intValue());
		}else{
			equals= super.equals(o);
		}
		return equals;
	}
	
}
