/*
 * Serializable pair of parent lists split into read and unread; both stay null until assigned.
 */
package com.lannerio.android.bean;

import java.io.Serializable;
import java.util.List;

public class ParentListWrapper implements Serializable{
	private static final long serialVersionUID = 2159255150340343549L;
	/**
	 * 已查看的家长列表
	 */
	public  List<com.lannerio.android.db.common.Parent> reads;
	/**
	 * 未查看的家长列表
	 */
	public List<com.lannerio.android.db.common.Parent> unreads;
}
