package com.lannerio.android.bean;

/**
 * Unlike the other beans this is not Serializable, and g_message_id is a string here.
 */
public class UpdateNoticeInfo {
	public String g_message_id;
	public String url;
	public String filename;
}
