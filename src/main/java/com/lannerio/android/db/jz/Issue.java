/*
 * A serializable record for one issue, with its articles in data. Two issues are equal when both
 * have non-null ids with the same long value, and hashCode uses the same id, so sets and maps
 * treat copies from different loads as one issue. resetIssueId copies the issue id onto each
 * article so the articles can be stored and later queried by cp_issue_id.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;
import java.util.List;

/**
 * 宝宝成长 论坛 主表：cp_issue 
 * 字段：Long cp_issue_id =0L; //精选集ID 列表
 * Integer draft = 0; // 是否草稿
 * Integer free = 0; // 是否免费
 * Integer price_level = 0; // 金额级别
 * Integer online = 0; // 用户是否在线
 * Integer updated_at = 0; // 更新时间
 * 
 * Long cp_issue_id是cp_issue表主键。
 * List<Article> data;作文文章集合
 */
public class Issue implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long cp_issue_id =0L; //精选集ID 列表
	public Integer draft = 0; 
	public Integer free = 0;
	public Integer price_level = 0; 
	public Integer online = 0; 
	public Integer updated_at = 0;
	//cp_issue_article文章列表
	public List<Article> data;
	public Issue() {
	}

	public Issue(Long cp_issue_id) {
		this.cp_issue_id = cp_issue_id;
	}
	
	public Issue(Long cp_issue_id, Integer draft, Integer free,
			Integer price_level, Integer online, Integer updated_at) {
		super();
		this.cp_issue_id = cp_issue_id;
		this.draft = draft;
		this.free = free;
		this.price_level = price_level;
		this.online = online;
		this.updated_at = updated_at;
	}

	public Long getCp_issue_id() {
		return cp_issue_id;
	}

	public void setCp_issue_id(Long cp_issue_id) {
		this.cp_issue_id = cp_issue_id;
	}

	public Integer getDraft() {
		return draft;
	}

	public void setDraft(Integer draft) {
		this.draft = draft;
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

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * 根据IssueID判断是否相同
	 * 
	 * @param object
	 * @return boolean
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object == null) {
			result = false;
		} else {
			if (object == this) {
				result = true;
			} else if (object instanceof Issue) {
				Issue issue = (Issue) object;
				// Unlike Homework, two issues with null ids are equal only when they are the same
				// object. Because instanceof is used, a subclass instance can equal a plain Issue.
				if (null != issue.getCp_issue_id()
						&& null != getCp_issue_id() 
						&& issue.getCp_issue_id().longValue() == getCp_issue_id().longValue()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 为了保证hashSet能有效工作，所以重写hashCode(),也是根据精选集ID
	 * 
	 * @return
	 */
	@Override
	public int hashCode() {
		// Truncates the id to its low 32 bits. Unequal ids may share a hash, which is allowed,
		// while equal ids always hash alike.
		return getCp_issue_id().intValue();
	}

	/**
	 * 给精选文章赋值issue_id;
	 */
	public void resetIssueId() {
		if (null != data && data.size() > 0) {
			for (Article mArticle : data) {
				mArticle.setCp_issue_id(cp_issue_id);
			}
		}
	}

}
