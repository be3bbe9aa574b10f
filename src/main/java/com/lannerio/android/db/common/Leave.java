/*
 * Plain holder of four public int fields with no behaviour of its own.
 */
package com.lannerio.android.db.common;

public class Leave {
	public int clase_id;
	public int leave_id;
	public int kid_id;
	public int leave_date;
}
