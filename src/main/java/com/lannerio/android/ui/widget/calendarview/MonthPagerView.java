/*
 * Builds one page per month, from the month of the min date to the month of the max date. Each
 * page is a title over a 6 by 7 grid of TextViews, and the live pages are kept in mPages by
 * position. MonthAdapter creates a page, fills it from mMarks, and calls the subclass's loadMonth
 * for that month. When the subclass has new marks it calls showMarks, which refills every live
 * page. Taps on in-range days of a page's own month go to onDayClicked with the date and its
 * dayKey.
 */
package com.lannerio.android.ui.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A calendar paged by month, from the month of the first date to the month of the last: each page
 * a title and six weeks of day cells. The days are keyed yyyyMMdd; a subclass loads a month's
 * marks (loadMonth, then showMarks) and answers a tap on a day of that month.
 */
public abstract class MonthPagerView extends ViewPager {

	protected static final int MARKED_COLOR = 0xFFF08C1E;

	/** The text shown under a day, by yyyyMMdd. */
	protected final Map<Integer, String> mMarks = new HashMap<Integer, String>();

	/**
	 * Holds only the pages the pager currently has; destroyItem removes them, so showMarks never
	 * refills discarded views.
	 */
	private final Map<Integer, LinearLayout> mPages = new HashMap<Integer, LinearLayout>();
	private Calendar mFirstMonth;
	private Date mMinDate;
	private Date mMaxDate;
	private int mMonthCount;

	public MonthPagerView(Context context) {
		super(context);
	}

	public MonthPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void initMonths(Date minDate, Date maxDate) {
		mMinDate = minDate;
		mMaxDate = maxDate;
		mFirstMonth = monthOf(minDate);
		Calendar last = monthOf(maxDate);
		// Counts months inclusively. From November of one year to February of the next gives 12 +
		// 1 - 10 + 1 = 4 pages, since Calendar months run from 0.
		mMonthCount = (last.get(Calendar.YEAR) - mFirstMonth.get(Calendar.YEAR)) * 12
				+ last.get(Calendar.MONTH) - mFirstMonth.get(Calendar.MONTH) + 1;
		setAdapter(new MonthAdapter());
	}

	public void scrollToToday() {
		Calendar today = monthOf(new Date());
		// The same month difference as in mMonthCount, without the +1, gives the index of today's
		// page.
		setCurrentItem((today.get(Calendar.YEAR) - mFirstMonth.get(Calendar.YEAR)) * 12
				+ today.get(Calendar.MONTH) - mFirstMonth.get(Calendar.MONTH), false);
	}

	/** Reads the marks of the month (first day given) and hands them to showMarks. */
	protected abstract void loadMonth(Calendar month);

	/** A tap on a selectable day of the shown month. */
	protected abstract void onDayClicked(Date date, int day);

	/** Redraws the pages with the marks now held. */
	protected void showMarks() {
		for (Map.Entry<Integer, LinearLayout> page : mPages.entrySet()) {
			fillPage(page.getValue(), page.getKey());
		}
	}

	public static int dayKey(Calendar c) {
		// Packs a day as year*10000 + month*100 + day, with the month counted from 1. The 5th of
		// March of year Y becomes Y*10000 + 305, so keys sort in date order.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	protected boolean isSelectable(Date date) {
		// Both ends are inclusive, and dates are compared to the millisecond.
		return !date.before(mMinDate) && !date.after(mMaxDate);
	}

	/**
	 * Truncates to midnight on the 1st, so month arithmetic and the day cells start from the month
	 * boundary.
	 */
	private static Calendar monthOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private Calendar month(int position) {
		// Cloned so that adding months never moves mFirstMonth.
		Calendar c = (Calendar) mFirstMonth.clone();
		c.add(Calendar.MONTH, position);
		return c;
	}

	private LinearLayout createPage(int position) {
		Context context = getContext();
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 12, 0, 12);
		page.addView(title);
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(context);
			for (int d = 0; d < 7; d++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 16, 0, 16);
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			page.addView(row);
		}
		fillPage(page, position);
		return page;
	}

	private void fillPage(LinearLayout page, int position) {
		Calendar month = month(position);
		((TextView) page.getChildAt(0)).setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		Calendar day = (Calendar) month.clone();
		// Steps back to the Sunday on or before the 1st; a month starting on a Wednesday
		// (DAY_OF_WEEK 4) goes back 3 days. Six weeks (42 cells) cover any month, since 6 leading
		// days plus 31 days need at most 37.
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int week = 0; week < 6; week++) {
			LinearLayout row = (LinearLayout) page.getChildAt(week + 1);
			for (int d = 0; d < 7; d++) {
				TextView cell = (TextView) row.getChildAt(d);
				final Date date = day.getTime();
				final int key = dayKey(day);
				boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				String mark = mMarks.get(key);
				// Days outside the page's month are blank and unmarked; a mark adds a second line
				// under the number.
				cell.setText(inMonth ? day.get(Calendar.DAY_OF_MONTH) + (mark == null ? "" : "\n" + mark) : "");
				cell.setBackgroundColor(inMonth && mark != null ? MARKED_COLOR : Color.TRANSPARENT);
				// The tag holds the dayKey for days of this month and null otherwise.
				cell.setTag(inMonth ? Integer.valueOf(key) : null);
				if (inMonth && isSelectable(date)) {
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onDayClicked(date, key);
						}
					});
				} else {
					// Listeners are reset on every fill because showMarks refills the same cells.
					cell.setOnClickListener(null);
					cell.setClickable(false);
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private class MonthAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mMonthCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = createPage(position);
			mPages.put(position, page);
			container.addView(page);
			// Every time a page is created, including when the user returns to a month whose page
			// was discarded, its marks are requested again.
			loadMonth(month(position));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mPages.remove(position);
			container.removeView((View) object);
		}
	}
}
