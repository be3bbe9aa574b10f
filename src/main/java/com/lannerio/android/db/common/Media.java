/*
 * Serializable model of an item whose type is the PHOTO or VIDEO string. It has a local id, global
 * and client ids for its album and itself, a remote url and a local path, a cover url, a
 * discussions count and a status. It only holds data through getters and setters. The field
 * initialisers give a new object zero ids, pickable true, type photo and status 0.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

public class Media implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 2367146980736264426L;

	/**
	 * type holds one of these strings, though nothing here stops other values.
	 */
	public static final String PHOTO = "photo";
	public static final String VIDEO = "video";

	private Long id;
	private Integer g_album_id = 0;
	private Integer client_album_id = 0;
	private Integer g_media_id = 0;
	private Integer client_media_id = 0;
	private String url;
	private String localpath;
	private Boolean pickable = true;
	private Integer discussions = 0;
	private String cover_url;
	private String type = PHOTO;// 默认为图片
	private Integer status = 0;
	/**
	 * Public and set by no constructor, so it stays null until assigned directly.
	 */
	public Long filelength;


	public Media() {
		super();
	}

	/**
	 * Keeps every initialiser default apart from the id.
	 */
	public Media(Long id) {
		super();
		this.id = id;
	}

	/**
	 * Overwrites every initialiser default, so a null argument leaves that field null rather than
	 * at its default.
	 */
	public Media(Long id, Integer g_album_id, Integer client_album_id,
			Integer g_media_id, Integer client_media_id, String url,
			String localpath, Boolean pickable, Integer discussions,
			String cover_url, String type, Integer status) {
		super();
		this.id = id;
		this.g_album_id = g_album_id;
		this.client_album_id = client_album_id;
		this.g_media_id = g_media_id;
		this.client_media_id = client_media_id;
		this.url = url;
		this.localpath = localpath;
		this.pickable = pickable;
		this.discussions = discussions;
		this.cover_url = cover_url;
		this.type = type;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getG_media_id() {
		return g_media_id;
	}

	public void setG_media_id(Integer g_media_id) {
		this.g_media_id = g_media_id;
	}

	public Integer getClient_media_id() {
		return client_media_id;
	}

	public void setClient_media_id(Integer client_media_id) {
		this.client_media_id = client_media_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public Boolean getPickable() {
		return pickable;
	}

	public void setPickable(Boolean pickable) {
		this.pickable = pickable;
	}

	public Integer getDiscussions() {
		return discussions;
	}

	public void setDiscussions(Integer discussions) {
		this.discussions = discussions;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
