/*
 * Holds one notice's data in plain fields with getters and setters, and NoticeDao reads and writes
 * each of them as one NOTICE column. g_message_id is the only field NoticeDao treats as the key.
 * The Integer counters start at 0 only when the no-argument or id-only constructor is used.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * One class notice, as the messages reply gives it and as NOTICE stores it. g_message_id is the
 * server id and the table key.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long g_message_id;
	private String title;
	private String summary;
	private String url; // 详情页地址
	private String image_url; // 插图
	/**
	 * The 0 defaults apply only to the first two constructors. The full constructor and
	 * NoticeDao.readEntity can set any of these fields to null.
	 */
	private Integer image_w = 0;
	private Integer image_h = 0;
	private Integer publish_time = 0; // 发布时间(秒)
	private Integer read = 0; // 已读人数
	private Integer unread = 0; // 未读人数
	private Integer discussions = 0; // 评论数

	public Notice() {
	}

	public Notice(Long g_message_id) {
		this.g_message_id = g_message_id;
	}

	/**
	 * Parameter order must match the NOTICE column order, because NoticeDao.readEntity passes the
	 * cursor values in that order.
	 */
	public Notice(Long g_message_id, String title, String summary, String url,
			String image_url, Integer image_w, Integer image_h,
			Integer publish_time, Integer read, Integer unread,
			Integer discussions) {
		this.g_message_id = g_message_id;
		this.title = title;
		this.summary = summary;
		this.url = url;
		this.image_url = image_url;
		this.image_w = image_w;
		this.image_h = image_h;
		this.publish_time = publish_time;
		this.read = read;
		this.unread = unread;
		this.discussions = discussions;
	}

	public Long getG_message_id() {
		return g_message_id;
	}

	public void setG_message_id(Long g_message_id) {
		this.g_message_id = g_message_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public Integer getImage_w() {
		return image_w;
	}

	public void setImage_w(Integer image_w) {
		this.image_w = image_w;
	}

	public Integer getImage_h() {
		return image_h;
	}

	public void setImage_h(Integer image_h) {
		this.image_h = image_h;
	}

	public Integer getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(Integer publish_time) {
		this.publish_time = publish_time;
	}

	public Integer getRead() {
		return read;
	}

	public void setRead(Integer read) {
		this.read = read;
	}

	public Integer getUnread() {
		return unread;
	}

	public void setUnread(Integer unread) {
		this.unread = unread;
	}

	public Integer getDiscussions() {
		return discussions;
	}

	public void setDiscussions(Integer discussions) {
		this.discussions = discussions;
	}

}
