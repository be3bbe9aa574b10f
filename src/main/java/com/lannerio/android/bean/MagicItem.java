/*
 * Display data for one dashboard element; strings default to empty, unread to -1, and data carries
 * an arbitrary serializable payload.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * 这个数据类应用于显示仪表盘各个元素
 * 
 */
public class MagicItem implements Serializable {
	/**
	 * 分组头部的ID，可以用来区服务器的返回，如果没有头部，这个数为0
	 */
	public int headerId = 0;
	public String iconUrl = "";
	public String name = "";
	public String title = "";
	public String option = "";
	public int unread = -1;
	/**
	 * String itemType 用来区别ui显示的类型
	 */
	public String itemType = "";
	public Serializable data;
	public boolean isEnd = false;

}
