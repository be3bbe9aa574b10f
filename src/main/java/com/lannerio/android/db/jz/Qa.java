/*
 * Holds one question-and-answer post as a serializable value object, carrying a type string such
 * as one of the two constants declared here. Equality and hashing rest only on the post id, not on
 * id or type. Two objects with the same post id but different types therefore compare equal.
 */
package com.lannerio.android.db.jz;

import java.io.Serializable;

public class Qa implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long qa_post_id = 0l;
	public String birth = "";
	public String title = "";
	public String text = "";
	public Integer updated_at = 0;
	public String post_by = "";
	public String gender = "";
	public String avatar_url = "";
	public String counter = "";
	public static final String TYPE_MY = "type_my";// 我的问答
	public static final String TYPE_NEWEST = "type_newest";// 最新问答

	/**
	 * Kept separate from the post id and ignored by equals and hashCode.
	 */
	public Long id;
	public String type; // 问题类型，用于分类展示
	private Integer post_by_id;

	public Qa() {
	}

	public Qa(Long id) {
		this.id = id;
	}

    /**
     * Parameters do not follow the field declaration order: id comes first and birth comes after
     * avatar_url, so positional calls must match this list. Null arguments replace the field
     * defaults.
     */
    public Qa(Long id, Long qa_post_id, String title, String text, Integer updated_at, String post_by, String avatar_url, String birth, String gender, String counter, String type, Integer post_by_id) {
        this.id = id;
        this.qa_post_id = qa_post_id;
        this.title = title;
        this.text = text;
        this.updated_at = updated_at;
        this.post_by = post_by;
        this.avatar_url = avatar_url;
        this.birth = birth;
        this.gender = gender;
        this.counter = counter;
        this.type=type;
        this.post_by_id = post_by_id;
    }

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getQa_post_id() {
		return qa_post_id;
	}

	public void setQa_post_id(Long qa_post_id) {
		this.qa_post_id = qa_post_id;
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

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public String getPost_by() {
		return post_by;
	}

	public void setPost_by(String post_by) {
		this.post_by = post_by;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getPost_by_id() {
		return post_by_id;
	}

	public void setPost_by_id(Integer post_by_id) {
		this.post_by_id = post_by_id;
	}

	@Override
	public int hashCode() {
		// A null post id hashes to 0, matching equals, where two null post ids count as equal.
		return qa_post_id == null ? 0 : qa_post_id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a plain Qa even
		// when the post id is the same.
		if (getClass() != obj.getClass())
			return false;
		Qa other = (Qa) obj;
		if (qa_post_id == null) {
			if (other.qa_post_id != null)
				return false;
		} else if (!qa_post_id.equals(other.qa_post_id))
			return false;
		return true;
	}

}
