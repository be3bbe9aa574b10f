package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * One family member of a kid (role such as 爸爸 or 妈妈), as class/kid and messages/access_list
 * give it and as PARENT stores it. id is the local key; kid is the kid's id.
 */
public class Parent implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long id;
	public Long kid;
	public String role;
	public String name;
	public String mobile;
	public String avatar;

	public Parent() {
	}

	public Parent(Long id) {
		this.id = id;
	}

	public Parent(Long id, Long kid, String role, String name, String mobile,
			String avatar) {
		this.id = id;
		this.kid = kid;
		this.role = role;
		this.name = name;
		this.mobile = mobile;
		this.avatar = avatar;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getKid() {
		return kid;
	}

	public void setKid(Long kid) {
		this.kid = kid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
