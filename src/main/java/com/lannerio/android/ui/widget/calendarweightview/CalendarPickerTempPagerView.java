/*
 * Marks one measurement per day on a month pager: each month shown is fetched on a background
 * task, and every returned value is labeled under its day. loadMonth builds the shared query,
 * monthQuery adds the path and any extra parameters, and format makes each label, so a subclass
 * changes only those two hooks to read another measure. Day taps go to the single listener.
 */
package com.lannerio.android.ui.widget.calendarweightview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.db.common.Weight;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.net.handler.WeightHandler;
import com.lannerio.android.ui.widget.calendarview.MonthPagerView;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

/**
 * The kid's temperatures by day: each month shown loads its records (GET kids/measurable, type
 * temperature) and shows each value under its day; a tap on a day tells the listener.
 */
public class CalendarPickerTempPagerView extends MonthPagerView {

	public enum SelectionMode {
		SINGLE, MULTIPLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cellDescriptor, CalendarPickerTempPagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cellDescriptor, CalendarPickerTempPagerView calendarPickerView);
	}

	private OnDateSelectedListener mListener;
	private SelectionMode mSelectionMode = SelectionMode.SINGLE;
	protected int mKidId;

	public CalendarPickerTempPagerView(Context context) {
		super(context);
	}

	public CalendarPickerTempPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The kid id set here is read by every later month load.
	 */
	public CalendarPickerTempPagerView init(Date minDate, Date maxDate, int kidId, int classId) {
		mKidId = kidId;
		initMonths(minDate, maxDate);
		return this;
	}

	public CalendarPickerTempPagerView inMode(SelectionMode mode) {
		mSelectionMode = mode;
		return this;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	/** The request of one month's records: its path and parameters. */
	protected String monthQuery(Calendar month, TreeMap<String, String> query) {
		// The type joins the map loadMonth has already filled with kid, year and month; the return
		// value is the request path.
		query.put(ApiParams.Measurable.TYPE, Config.Measurable.TEMPERATURE);
		return Config.API.API_GET_MEASURABLE;
	}

	/** How a record's value shows under its day. */
	protected String format(float value) {
		// Java prints the float as it is, so 36.5 shows as 36.5℃.
		return value + "℃";
	}

	@Override
	protected void loadMonth(final Calendar month) {
		new AsyncTask<Void, Void, WeightHandler>() {
			@Override
			protected WeightHandler doInBackground(Void... params) {
				TreeMap<String, String> query = new TreeMap<String, String>();
				query.put(ApiParams.Measurable.KID_ID, String.valueOf(mKidId));
				query.put(ApiParams.Measurable.YEAR, String.valueOf(month.get(Calendar.YEAR)));
				// Calendar months count from 0, so March is sent as 3.
				query.put(ApiParams.Measurable.MONTH, String.valueOf(month.get(Calendar.MONTH) + 1));
				String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(monthQuery(month, query), query);
				// An empty reply gives null, and onPostExecute then marks nothing for this month.
				return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, WeightHandler.class);
			}

			@Override
			protected void onPostExecute(WeightHandler handler) {
				// Back on the main thread: a month is marked only for code e0000 with a data list.
				if (handler != null && "e0000".equals(handler.code) && handler.data != null) {
					for (Weight record : handler.data) {
						mMarks.put(record.weight_date, format(record.weight));
					}
					showMarks();
				}
			}
		}.execute();
	}

	@Override
	protected void onDayClicked(Date date, int day) {
		if (mListener != null) {
			// Only onDateSelected is ever called; the cell gets what mMarks holds for that day.
			mListener.onDateSelected(date, new MonthCellDescriptor(date, mMarks.get(day)), this);
		}
	}
}
