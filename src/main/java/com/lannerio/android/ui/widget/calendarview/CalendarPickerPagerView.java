/*
 * Adds the kid's leave records to the month pager. init stores the kid and class ids used in every
 * request and builds the month pages. Each page the pager creates triggers loadMonth, whose
 * successful reply fills mLeaveIds and the inherited mMarks before showMarks redraws. onDayClicked
 * checks mLeaveIds at tap time to decide whether to delete or create a leave. On a success code it
 * updates both maps, redraws, and reports to the listener on the main thread.
 */
package com.lannerio.android.ui.widget.calendarview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Leave;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.net.handler.LeaveHandler;
import com.lannerio.android.net.handler.LeaveListHandler;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The kid's leave calendar: each month shown loads its leave days (GET kids/leave); a tap on a
 * day marks it as a leave day (POST kids/leave) or, on a marked day, removes the leave (POST
 * kids/delete_leave), and tells the listener.
 */
public class CalendarPickerPagerView extends MonthPagerView {

	public enum SelectionMode {
		SINGLE, MULTIPLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cellDescriptor, CalendarPickerPagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cellDescriptor, CalendarPickerPagerView calendarPickerView);
	}

	/** The leave id of each marked day, by yyyyMMdd. */
	private final Map<Integer, Integer> mLeaveIds = new HashMap<Integer, Integer>();
	private OnDateSelectedListener mListener;
	private SelectionMode mSelectionMode = SelectionMode.SINGLE;
	private int mKidId;
	private int mClassId;

	public CalendarPickerPagerView(Context context) {
		super(context);
	}

	public CalendarPickerPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before the view is shown, since initMonths sets the adapter that creates the pages,
	 * and those pages call loadMonth with these ids.
	 */
	public CalendarPickerPagerView init(Date minDate, Date maxDate, int kidId, int classId) {
		mKidId = kidId;
		mClassId = classId;
		initMonths(minDate, maxDate);
		return this;
	}

	public CalendarPickerPagerView inMode(SelectionMode mode) {
		mSelectionMode = mode;
		return this;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * leave_date is used as the key as it comes, so it must be in the yyyyMMdd form of dayKey for
	 * the mark to land on a cell.
	 */
	private void mark(Leave leave) {
		mLeaveIds.put(leave.leave_date, leave.leave_id);
		mMarks.put(leave.leave_date, getContext().getString(R.string.calendar_leave));
	}

	@Override
	protected void loadMonth(final Calendar month) {
		new AsyncTask<Void, Void, LeaveListHandler>() {
			@Override
			protected LeaveListHandler doInBackground(Void... params) {
				TreeMap<String, String> query = new TreeMap<String, String>();
				query.put(ApiParams.LEAVE.YEAR, String.valueOf(month.get(Calendar.YEAR)));
				// Calendar months run from 0, so one is added to send January as 1.
				query.put(ApiParams.LEAVE.MONTH, String.valueOf(month.get(Calendar.MONTH) + 1));
				query.put(ApiParams.LEAVE.KID_ID, String.valueOf(mKidId));
				query.put(ApiParams.LEAVE.CLASSID, String.valueOf(mClassId));
				String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(Config.API.API_QUERYLEAVE, query);
				return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, LeaveListHandler.class);
			}

			@Override
			protected void onPostExecute(LeaveListHandler handler) {
				// Only a reply with code "e0000" and data counts; anything else leaves the marks
				// as they were. Marks from other months are kept, never cleared here.
				if (handler != null && "e0000".equals(handler.code) && handler.data != null) {
					for (Leave leave : handler.data) {
						mark(leave);
					}
					showMarks();
				}
			}
		}.execute();
	}

	@Override
	protected void onDayClicked(final Date date, final int day) {
		// Read on the main thread when the cell is tapped, so the request matches what the cell
		// showed.
		final boolean marked = mLeaveIds.containsKey(day);
		new AsyncTask<Void, Void, LeaveHandler>() {
			@Override
			protected LeaveHandler doInBackground(Void... params) {
				TreeMap<String, String> form = new TreeMap<String, String>();
				form.put(ApiParams.LEAVE.KID_ID, String.valueOf(mKidId));
				form.put(ApiParams.LEAVE.CLASSID, String.valueOf(mClassId));
				String result;
				if (marked) {
					form.put(ApiParams.LEAVE.LEAVEID, String.valueOf(mLeaveIds.get(day)));
					result = AppContext.getInstance().mNetManager.sendHttpPostRequest(Config.API.API_DELETELEAVE, form);
				} else {
					// The new leave's date is sent as the day key, e.g. the 5th of March of year Y
					// as Y*10000 + 305.
					form.put(ApiParams.LEAVE.DATE, String.valueOf(day));
					result = AppContext.getInstance().mNetManager.sendHttpPostRequest(Config.API.API_CREATELEAVE, form);
				}
				return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, LeaveHandler.class);
			}

			@Override
			protected void onPostExecute(LeaveHandler handler) {
				// A failed request or an error code changes nothing, and the listener is not told.
				if (handler == null || !"e0000".equals(handler.code)) {
					return;
				}
				if (marked) {
					mLeaveIds.remove(day);
					mMarks.remove(day);
				} else if (handler.data != null) {
					mark(handler.data);
				}
				showMarks();
				if (mListener != null) {
					// selected is true when the tap just created a leave and false when it removed
					// one.
					MonthCellDescriptor cell = new MonthCellDescriptor(date, !marked);
					if (marked) {
						mListener.onDateUnselected(date, cell, CalendarPickerPagerView.this);
					} else {
						mListener.onDateSelected(date, cell, CalendarPickerPagerView.this);
					}
				}
			}
		}.execute();
	}
}
