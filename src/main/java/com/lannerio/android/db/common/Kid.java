/*
 * Carries one kid's profile plus in-memory links to the family's Parent entries. The two link
 * methods run in opposite directions: setParentKidId copies this kid's id into every Parent in
 * family_info, so it must run after id is set. parseParent takes only the kid id from a Parent and
 * leaves every other field as it was.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;
import java.util.List;

/**
 * One kid of the class, as class/kids and class/kid give it and as KID stores it. id is the
 * server kid id and the table key. confirmed and family_info are not columns.
 */
public class Kid implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Server kid id and table key; null until it is set.
	 */
	private Long id;
	private String name;
	private String nick; // 小名
	private String avatar;
	private String birth;
	private String ethnic; // 民族
	private String address;
	private String health; // 健康状况
	private String guardian; // 监护人
	private String guardian_mobile;
	/**
	 * Defaults to -1 only with the no-argument and key-only constructors; the full constructor
	 * stores whatever it is given, null included.
	 */
	private Integer cgroup_id = -1; // 家庭群聊id，-1为没有
	/**
	 * false only for a kid waiting for the teacher's approval; the server's kids and the stored
	 * ones are confirmed.
	 */
	public boolean confirmed = true;
	/**
	 * null until filled, and setParentKidId does nothing while it is null.
	 */
	public List<Parent> family_info;

	public Kid() {
	}

	public Kid(Long id) {
		this.id = id;
	}

	public Kid(Long id, String name, String nick, String avatar, String birth,
			String ethnic, String address, String health, String guardian,
			String guardian_mobile, Integer cgroup_id) {
		this.id = id;
		this.name = name;
		this.nick = nick;
		this.avatar = avatar;
		this.birth = birth;
		this.ethnic = ethnic;
		this.address = address;
		this.health = health;
		this.guardian = guardian;
		this.guardian_mobile = guardian_mobile;
		this.cgroup_id = cgroup_id;
	}

	/**
	 * Gives every family member this kid's id, so they are stored under it.
	 */
	public void setParentKidId() {
		// A null list is skipped; if id is still null, every Parent gets null as its kid.
		if (family_info != null) {
			for (Parent parent : family_info) {
				parent.kid = id;
			}
		}
	}

	/**
	 * Makes this the kid of the given family member: only the kid id is known from it.
	 */
	public void parseParent(Parent parent) {
		if (parent != null) {
			// Only the id changes, and a null parent leaves the kid untouched.
			id = parent.kid;
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getEthnic() {
		return ethnic;
	}

	public void setEthnic(String ethnic) {
		this.ethnic = ethnic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHealth() {
		return health;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	public String getGuardian() {
		return guardian;
	}

	public void setGuardian(String guardian) {
		this.guardian = guardian;
	}

	public String getGuardian_mobile() {
		return guardian_mobile;
	}

	public void setGuardian_mobile(String guardian_mobile) {
		this.guardian_mobile = guardian_mobile;
	}

	public Integer getCgroup_id() {
		return cgroup_id;
	}

	public void setCgroup_id(Integer cgroup_id) {
		this.cgroup_id = cgroup_id;
	}

}
