/*
 * Pairs one kid record with the parent records of its family. The fields are public and also have
 * getters and setters, which read and assign the same references directly.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.common.Kid;

import java.util.List;

public class UnConfirmKidInfo extends BaseData {
	private static final long serialVersionUID = 1L;
	public Kid kid_info;
	public List<com.lannerio.android.db.common.Parent> family_info;
	public Kid getKid_info() {
		return kid_info;
	}
	public void setKid_info(Kid kid_info) {
		this.kid_info = kid_info;
	}
	public List<com.lannerio.android.db.common.Parent> getFamily_info() {
		return family_info;
	}
	public void setFamily_info(List<com.lannerio.android.db.common.Parent> family_info) {
		this.family_info = family_info;
	}

}
