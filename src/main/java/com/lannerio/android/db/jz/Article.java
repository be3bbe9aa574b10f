/*
 * A serializable record for one article of an issue, read and written by ArticleDbUtils. Most
 * fields are public with defaults of 0 or an empty string, so a bare instance holds no nulls.
 * image_w and image_h are private and reached only through their accessors. cp_issue_id ties the
 * article to its Issue and is filled in by Issue.resetIssueId. Equality is the Object default, by
 * identity.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

/***
 * cp_issue_article表对应的文章对象
 * 表结构：cp_issue_article 文章列表
 * Long cp_issue_article_id; //文章ID *主键
 * String title = "";//标题
 * String url = ""; // 原文地址
 * Integer reads = 0;//阅读数
 * Integer updated_at = 0; // 更新时间
 * String title_image_url = ""; //封面地址
 * String author = "";   // 作者;
 * Long cp_issue_id=0L;//精选集id;
 * ************
 * image_w,image_h为预留字段，忽略
 *
 */
public class Article implements Serializable {
	/**
	 * Fixed so that serialized articles stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public Long cp_issue_article_id=0L;
	public String title = "";
	public String url = "";
	public Integer reads = 0;
	public Integer updated_at = 0;
	public String title_image_url = "";
	public String author = "";
	public Long cp_issue_id=0L;
	private Integer image_w = 0;
	private Integer image_h = 0;

	public Article() {
	}

	/**
	 * Only the id is set here; every other field keeps its default.
	 */
	public Article(Long cp_issue_article_id) {
		this.cp_issue_article_id = cp_issue_article_id;
	}

	/**
	 * Values are taken as given, so null arguments replace the non-null defaults with null.
	 */
	public Article(Long cp_issue_article_id, String title, String url,
			Integer reads, Integer updated_at, String title_image_url,
			String author, Long cp_issue_id, Integer image_w, Integer image_h) {
		this.cp_issue_article_id = cp_issue_article_id;
		this.title = title;
		this.url = url;
		this.reads = reads;
		this.updated_at = updated_at;
		this.title_image_url = title_image_url;
		this.author = author;
		this.cp_issue_id = cp_issue_id;
		this.image_w = image_w;
		this.image_h = image_h;
	}

	public Long getCp_issue_article_id() {
		return cp_issue_article_id;
	}

	public void setCp_issue_article_id(Long cp_issue_article_id) {
		this.cp_issue_article_id = cp_issue_article_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getReads() {
		return reads;
	}

	public void setReads(Integer reads) {
		this.reads = reads;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public String getTitle_image_url() {
		return title_image_url;
	}

	public void setTitle_image_url(String title_image_url) {
		this.title_image_url = title_image_url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Long getCp_issue_id() {
		return cp_issue_id;
	}

	public void setCp_issue_id(Long cp_issue_id) {
		this.cp_issue_id = cp_issue_id;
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
}
