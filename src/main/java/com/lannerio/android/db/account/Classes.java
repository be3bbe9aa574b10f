/*
 * Class row whose fields follow the CLASSES column order; all fields are boxed, so an SQL NULL can
 * come back as null.
 */
package com.lannerio.android.db.account;

import java.io.Serializable;

/**
 * One class of a user, as the login reply lists it and as CLASSES stores it. isselected is 1 for
 * the class the app shows. A row made with no class id (clase_id 0) stands for a whole school.
 */
public class Classes implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * user_id, clase_id and isselected start at 0 only with the first two constructors; the full
	 * constructor, which ClassesDao uses on read, copies nulls through.
	 */
	private Integer user_id = 0;
	private Integer clase_id = 0;
	private String name;
	private Integer school_id;
	private String school_name;
	/**
	 * Account counts a row as selected only when this is 1, so 0, any other number or null all
	 * mean not selected.
	 */
	private Integer isselected = 0;

	public Classes() {
	}

	public Classes(Long id) {
		this.id = id;
	}

	/**
	 * Parameter order equals ClassesDao's cursor positions 0 to 6, so the two must change
	 * together.
	 */
	public Classes(Long id, Integer user_id, Integer clase_id, String name,
			Integer school_id, String school_name, Integer isselected) {
		this.id = id;
		this.user_id = user_id;
		this.clase_id = clase_id;
		this.name = name;
		this.school_id = school_id;
		this.school_name = school_name;
		this.isselected = isselected;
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

	public Integer getClase_id() {
		return clase_id;
	}

	public void setClase_id(Integer clase_id) {
		this.clase_id = clase_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSchool_id() {
		return school_id;
	}

	public void setSchool_id(Integer school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public Integer getIsselected() {
		return isselected;
	}

	public void setIsselected(Integer isselected) {
		this.isselected = isselected;
	}

}
