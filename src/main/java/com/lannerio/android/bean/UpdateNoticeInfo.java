package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * The created notice's id (a string here), or an uploaded attachment's url and file name.
 * Serializable: it travels in a broadcast bundle inside UpdateNoticeHandler.
 */
public class UpdateNoticeInfo implements Serializable {
	private static final long serialVersionUID = -3906427170372853319L;
	public String g_message_id;
	public String url;
	public String filename;
}
