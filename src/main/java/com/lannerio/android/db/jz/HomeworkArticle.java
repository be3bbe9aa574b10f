/*
 * Holds one HOMEWORK_ARTICLE row as a serializable bean with public fields and matching getters
 * and setters. HomeworkArticleDao builds it with the eight-argument constructor in column order
 * and writes it back through the getters.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

/***
 * 作业文章: one article of a homework, kept in HOMEWORK_ARTICLE and linked to its homework by
 * cp_esr_homework_id (set by Homework.resetHomeworkId).
 */
public class HomeworkArticle implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Fields start at 0 or the empty string rather than null, so an instance from the no-argument
	 * constructor is written with those values. In particular its key binds as 0 rather than NULL,
	 * and SQLite stores 0 instead of choosing a row id.
	 */
	public Long cp_esr_homework_article_id = 0L;
	public String title = "";
	public String url = ""; // 原文地址
	public Integer reads = 0;
	public Integer updated_at = 0;
	public String title_image_url = ""; // 封面地址
	public String author = "";
	/**
	 * Holds the linked homework's key; nothing in this class checks that such a homework exists.
	 */
	public Long cp_esr_homework_id = 0L;

	public HomeworkArticle() {
	}

	public HomeworkArticle(Long cp_esr_homework_article_id) {
		this.cp_esr_homework_article_id = cp_esr_homework_article_id;
	}

	/**
	 * Takes the values in HOMEWORK_ARTICLE column order and stores them as given, so null
	 * arguments replace the defaults with null.
	 */
	public HomeworkArticle(Long cp_esr_homework_article_id, String title,
			String url, Integer reads, Integer updated_at,
			String title_image_url, String author, Long cp_esr_homework_id) {
		this.cp_esr_homework_article_id = cp_esr_homework_article_id;
		this.title = title;
		this.url = url;
		this.reads = reads;
		this.updated_at = updated_at;
		this.title_image_url = title_image_url;
		this.author = author;
		this.cp_esr_homework_id = cp_esr_homework_id;
	}

	public Long getCp_esr_homework_article_id() {
		return cp_esr_homework_article_id;
	}

	public void setCp_esr_homework_article_id(Long cp_esr_homework_article_id) {
		this.cp_esr_homework_article_id = cp_esr_homework_article_id;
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

	public Long getCp_esr_homework_id() {
		return cp_esr_homework_id;
	}

	public void setCp_esr_homework_id(Long cp_esr_homework_id) {
		this.cp_esr_homework_id = cp_esr_homework_id;
	}

}
