/*
 * An immutable pair of a day's Date and whether the tap just marked it (true) or unmarked it
 * (false).
 */
package com.lannerio.android.ui.widget.calendarview;

import java.util.Date;

/**
 * One day of the leave calendar as the listener gets it.
 */
public class MonthCellDescriptor {

	private final Date date;
	private final boolean selected;

	public MonthCellDescriptor(Date date, boolean selected) {
		this.date = date;
		this.selected = selected;
	}

	public Date getDate() {
		return date;
	}

	public boolean isSelected() {
		return selected;
	}
}
