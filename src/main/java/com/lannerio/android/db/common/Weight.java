package com.lannerio.android.db.common;

/**
 * 宝宝成长(敏感属性) 体重数据表 Weight表
 * 
 * 
 */
public class Weight {
	public float weight;/** 体重 ,如 ：69.00 公斤 */

	/**
	 * Stored as an int in yyyyMMdd form, so numeric order matches date order.
	 */
	public int weight_date;/** 记录数据的日期yyyyMMdd */

	public int kid_id;/** 记录数据的kid_id */
}
