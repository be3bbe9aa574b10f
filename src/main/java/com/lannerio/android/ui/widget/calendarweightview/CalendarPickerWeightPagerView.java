/*
 * Reads daily weights instead of temperatures by overriding only the two hooks that the parent's
 * month loading calls.
 */
package com.lannerio.android.ui.widget.calendarweightview;

import android.content.Context;
import android.util.AttributeSet;

import com.lannerio.android.Config;

import java.util.Calendar;
import java.util.TreeMap;

/**
 * The kid's weights by day: the temperature calendar reading GET kids/weight instead.
 */
public class CalendarPickerWeightPagerView extends CalendarPickerTempPagerView {

	public CalendarPickerWeightPagerView(Context context) {
		super(context);
	}

	public CalendarPickerWeightPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String monthQuery(Calendar month, TreeMap<String, String> query) {
		// Adds no type, so the request carries only kid, year and month.
		return Config.API.API_GET_WEIGHT;
	}

	@Override
	protected String format(float value) {
		// For example, 12.5 shows as 12.5kg.
		return value + "kg";
	}
}
