/*
 * Entity for one CONTACTS row: the key stays null until the row is inserted, and ContactsDao uses
 * the two-argument constructor when it reads rows.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * A phone number already invited by SMS, so it is not offered again.
 */
public class Contacts implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String phone_number;

	public Contacts() {
	}

	public Contacts(Long id) {
		this.id = id;
	}

	public Contacts(Long id, String phone_number) {
		this.id = id;
		this.phone_number = phone_number;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

}
