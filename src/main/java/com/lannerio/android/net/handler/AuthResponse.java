/*
 * Plain holder for an authentication reply: token, avatar URL, numeric user id and class list.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.Classes;

import java.util.List;

public class AuthResponse {
	private static final long serialVersionUID = 3116968766554519012L;
	public String token;
	public String avatar_url;
	public int user_id;
	private List<Classes> classes;

}
