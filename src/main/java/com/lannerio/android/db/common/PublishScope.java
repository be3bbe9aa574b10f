/*
 * Holds one PUBLISH_SCOPE row as a serializable bean. PublishScopeDao builds it with the
 * three-argument constructor and reads it back through the getters, mapping the fields to the ID,
 * TITLE and SCOPE columns.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * One album publish scope: the title shown in the chooser and the scope value sent with the
 * album.
 */
public class PublishScope implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until the row is stored, unless the caller sets it; PublishScopeDao then copies
	 * the new row id in.
	 */
	private Long id;
	private String title;
	private String scope;

	public PublishScope() {
	}

	public PublishScope(Long id) {
		this.id = id;
	}

	public PublishScope(Long id, String title, String scope) {
		this.id = id;
		this.title = title;
		this.scope = scope;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

}
