/*
 * An immutable pair of a day and its label, built new for each tap and passed to the date
 * listener.
 */
package com.lannerio.android.ui.widget.calendarweightview;

import java.util.Date;

/**
 * One day of a measurement calendar as the listener gets it: its recorded value, or null.
 */
public class MonthCellDescriptor {

	private final Date date;
	private final String value;

	public MonthCellDescriptor(Date date, String value) {
		this.date = date;
		this.value = value;
	}

	public Date getDate() {
		return date;
	}

	public String getValue() {
		return value;
	}
}
