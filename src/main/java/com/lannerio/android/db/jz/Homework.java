/*
 * A serializable record for one homework entry, with its HomeworkArticle items in data.
 * HomeworkDbUtils stores and loads it. Before saving, resetHomeworkId copies this entry's id onto
 * each article so the articles can later be found by that id; after loading, data is filled from
 * the article table. The homework id alone decides identity in both equals and hashCode, so copies
 * from different queries with the same id match in sets and maps.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;
import java.util.List;

/***
 * 宝宝成长论坛数据模型
 * 
 */
public class Homework implements Serializable {

	private static final long serialVersionUID = 1L;
	public String cover_url = "";// 封面地址
	public String category = "";// 分类
	public Long cp_esr_homework_id = 0L;// [int cp_esr_homework_id] 作业id
	public String title = "";// [varchar(128) title] 作业标题
	public Integer online = 0;// [int online] 是否在线监测
	public Integer free = 0;// [int free] 免费
	public Integer price_level = 0;// [int price_level] 金额级别
	public Integer suitable_age_min = 0;// [int suitable_age_min] 适合年龄最小
	public Integer suitable_age_max = 0;// [int suitable_age_max] 适合年龄最大
	public Integer attendences = 0;// [int attendences] 参与人数
	public Integer draft = 0;// [int draft] 草稿
	public Integer updated_at = 0;// [unsigned int updated_at] 更新时间
	public String author = "";// 作者;
	private Integer image_w = 0; // 封面图宽度 预留
	private Integer image_h = 0; // 封面图高度 预留

	/**
	 * No constructor sets this list, so it stays null until assigned, and resetHomeworkId skips it
	 * while it is null or empty.
	 */
	public List<HomeworkArticle> data;// [list] data 作业文章集合

	public Homework() {
	}

	public Homework(Long cp_esr_homework_id) {
		this.cp_esr_homework_id = cp_esr_homework_id;
	}

	/**
	 * Values are taken as given, so null arguments replace the non-null defaults with null.
	 */
	public Homework(Long cp_esr_homework_id, String title, Integer online,
			Integer free, Integer price_level, Integer suitable_age_min,
			Integer suitable_age_max, Integer image_w, Integer image_h,
			Integer attendences, Integer draft, String category,
			Integer updated_at, String cover_url, String author) {
		this.cp_esr_homework_id = cp_esr_homework_id;
		this.title = title;
		this.online = online;
		this.free = free;
		this.price_level = price_level;
		this.suitable_age_min = suitable_age_min;
		this.suitable_age_max = suitable_age_max;
		this.image_w = image_w;
		this.image_h = image_h;
		this.attendences = attendences;
		this.draft = draft;
		this.category = category;
		this.updated_at = updated_at;
		this.cover_url = cover_url;
		this.author = author;
	}

	public Long getCp_esr_homework_id() {
		return cp_esr_homework_id;
	}

	public void setCp_esr_homework_id(Long cp_esr_homework_id) {
		this.cp_esr_homework_id = cp_esr_homework_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	public Integer getFree() {
		return free;
	}

	public void setFree(Integer free) {
		this.free = free;
	}

	public Integer getPrice_level() {
		return price_level;
	}

	public void setPrice_level(Integer price_level) {
		this.price_level = price_level;
	}

	public Integer getSuitable_age_min() {
		return suitable_age_min;
	}

	public void setSuitable_age_min(Integer suitable_age_min) {
		this.suitable_age_min = suitable_age_min;
	}

	public Integer getSuitable_age_max() {
		return suitable_age_max;
	}

	public void setSuitable_age_max(Integer suitable_age_max) {
		this.suitable_age_max = suitable_age_max;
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

	public Integer getAttendences() {
		return attendences;
	}

	public void setAttendences(Integer attendences) {
		this.attendences = attendences;
	}

	public Integer getDraft() {
		return draft;
	}

	public void setDraft(Integer draft) {
		this.draft = draft;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public int hashCode() {
		// Uses the low 32 bits of the id, so ids 1 and 4294967297 share a hash code. This still
		// agrees with equals, which compares the full value.
		return getCp_esr_homework_id().intValue();
	}

	@Override
	public boolean equals(Object obj) {
		// Starts true and is cleared by any mismatch: a null argument, one of another class, or a
		// different id. Two homeworks whose ids are both null count as equal, and other fields are
		// never compared.
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (null == obj) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			Homework other = (Homework) obj;
			if (cp_esr_homework_id == null) {
				if (other.cp_esr_homework_id != null) {
					result = false;
				}
			} else if (!cp_esr_homework_id.equals(other.cp_esr_homework_id)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 给作业文章赋值homework_id
	 */
	public void resetHomeworkId() {
		if (null != data && data.size() > 0) {
			for (HomeworkArticle mHomeworkArticle : data) {
				// This must run before the articles are saved. Without it an article keeps
				// whatever id it arrived with and may not be found by this homework's id.
				mHomeworkArticle.setCp_esr_homework_id(cp_esr_homework_id);
			}
		}
	}
}
