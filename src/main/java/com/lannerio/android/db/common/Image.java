/*
 * Entity for one IMAGE row, the picture of a chat message. g_chat_id and local_id tie it to its
 * chat, url and localpath hold the two copies of the picture, and id is the table key, which stays
 * null until the row is inserted.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * The picture of an image chat (type 1). It is linked to its chat by g_chat_id and local_id, which
 * GroupsChat.resetImage copies over.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * Both link ids start at 0 when the no-argument or key-only constructor is used; the full
	 * constructor replaces them, with null for NULL columns.
	 */
	private Integer g_chat_id = 0;
	private Integer local_id = 0;
	private String url; // 服务器图片地址
	private String localpath; // 本地图片路径
	/**
	 * Upload size set by NetManager.uploadChatMedia; not a column.
	 */
	public long filelength;

	public Image() {
	}

	public Image(Long id) {
		this.id = id;
	}

	public Image(Long id, Integer g_chat_id, Integer local_id, String url,
			String localpath) {
		this.id = id;
		this.g_chat_id = g_chat_id;
		this.local_id = local_id;
		this.url = url;
		this.localpath = localpath;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getG_chat_id() {
		return g_chat_id;
	}

	public void setG_chat_id(Integer g_chat_id) {
		this.g_chat_id = g_chat_id;
	}

	public Integer getLocal_id() {
		return local_id;
	}

	public void setLocal_id(Integer local_id) {
		this.local_id = local_id;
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

}
