/*
 * Account object whose eight private fields match ACCOUNT's columns one for one; classes and
 * settings are public and AccountDao never touches them. Three helpers work on classes in place.
 * getSelectedClassId finds the row whose isselected is 1, setSelectedId rewrites every row's flag,
 * and resetUserId copies user_id onto each row. Each of them does nothing when classes is null.
 */
package com.lannerio.android.db.account;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in teacher, as the login and profile replies give it and as ACCOUNT stores it.
 * classes and settings are not columns: the classes are kept in CLASSES, and the push switches
 * are folded into setting by the screens that read them.
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * This is 0 only for objects built by the short constructors; the full constructor, which
	 * AccountDao uses when reading, passes null for a NULL column.
	 */
	private Integer user_id = 0;
	private String token;
	private String name;
	private String mobile;
	private String tel;
	private String avatar_url;
	/**
	 * Switch bits (1 image, 2 video, 4 upload, 8 group push, 32 kid push); null until set.
	 */
	private Integer setting;

	public List<Classes> classes;

	public Settings settings;

	/**
	 * The push switches of the profile reply; 1 is on.
	 */
	public static class Settings implements Serializable {
		private static final long serialVersionUID = 1L;
		public int group_chat_push_sw;
		public int kid_chat_push_sw;
	}

	public Account() {
	}

	public Account(Long id) {
		this.id = id;
	}

	public Account(Long id, Integer user_id, String token, String name,
			String mobile, String tel, String avatar_url, Integer setting) {
		this.id = id;
		this.user_id = user_id;
		this.token = token;
		this.name = name;
		this.mobile = mobile;
		this.tel = tel;
		this.avatar_url = avatar_url;
		this.setting = setting;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public Integer getSetting() {
		return setting;
	}

	public void setSetting(Integer setting) {
		this.setting = setting;
	}

	/**
	 * The class id of the class marked selected, or 0 when none is.
	 */
	public int getSelectedClassId() {
		if (classes != null) {
			for (Classes clase : classes) {
				// The null check comes before the comparison because isselected is an Integer. The
				// first row holding 1 wins, so if two rows hold 1, the earlier one in the list is
				// returned.
				if (clase.getIsselected() != null && clase.getIsselected() == 1) {
					return clase.getClase_id();
				}
			}
		}
		return 0;
	}

	/**
	 * Marks the class with this id selected and every other class not selected.
	 */
	public void setSelectedId(int classId) {
		if (classes != null) {
			for (Classes clase : classes) {
				// Example: for classes with ids 3, 5 and 7 and classId 5, the flags become 0, 1,
				// 0. A classId that matches none clears them all, and getSelectedClassId then
				// returns 0.
				clase.setIsselected(clase.getClase_id() != null && clase.getClase_id() == classId ? 1 : 0);
			}
		}
	}

	/**
	 * Gives every class this account's user id, so the classes are stored under it.
	 */
	public void resetUserId() {
		if (classes != null) {
			for (Classes clase : classes) {
				clase.setUser_id(user_id);
			}
		}
	}

}
