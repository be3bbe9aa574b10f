/*
 * Serializable entity for one photo or video in an album, read and written through MediaDao and
 * MediaDbUtils. Albums and media each carry a global id and a client id, and MediaDbUtils queries
 * by each separately. Fields start with defaults, so an object made with the empty or key-only
 * constructor has zero ids and discussions, status 0, is pickable and has type photo.
 */
package com.lannerio.teacher.android.db.common;

import java.io.Serializable;

public class Media implements Serializable {

	/**
	 * The serialized form stays compatible across builds only as long as this value is unchanged.
	 */
	private static final long serialVersionUID = 2367146980736264426L;
	/**
	 * The two allowed values for type.
	 */
	public static final String PHOTO = "photo";
	public static final String VIDEO = "video";
	/**
	 * Primary key that the DAO reads and writes; the other constructors leave it null or set it
	 * directly.
	 */
	private Long id;
    private Integer g_album_id = 0;
    private Integer client_album_id = 0;
    /**
     * Media ids default to 0, so lookups by id 0 also match rows that never got an id.
     */
    private Integer g_media_id = 0;
    private Integer client_media_id = 0;
    private String url;
    private String localpath;
    private Boolean pickable = true;
    /**
     * Discussion count; MediaDbUtils.getMaxCommentMedia sorts an album's media by it.
     */
    private Integer discussions = 0;
    private String cover_url;
    private String type = PHOTO;//取值范围photo或video，默认photo
    private Integer status = 0;

    public Media() {
    }

    /**
     * Key-only constructor; every other field keeps its default.
     */
    public Media(Long id) {
        this.id = id;
    }

    /**
     * Sets every field as given, so passing null replaces its default; for example, a null type
     * stays null rather than photo.
     */
    public Media(Long id, Integer g_album_id, Integer client_album_id, Integer g_media_id, Integer client_media_id, String url, String localpath, Boolean pickable, Integer discussions, String cover_url, String type, Integer status) {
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
