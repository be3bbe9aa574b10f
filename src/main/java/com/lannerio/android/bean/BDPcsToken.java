/*
 * Serializable holder of the API key, secret key, token, storage key and app ID strings, all
 * public and mutable.
 */
package com.lannerio.android.bean;

/**
 * 用链接上传百度云存储空间的token
 * 
 */
public class BDPcsToken extends BaseData {
	private static final long serialVersionUID = 2079578397579537783L;

	public String api_key;
	public String secret_key;
	public String token;
	public String pcs_sk;
	public String app_id;
	
}
