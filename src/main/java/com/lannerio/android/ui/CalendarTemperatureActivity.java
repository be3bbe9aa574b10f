/*
 * Shows a multi-select, paged temperature calendar for one kid and class from the launching
 * intent. It covers one year back to two years ahead of today and is scrolled to today.
 * findViewById, run by BaseActivity before initData, shows the back button and title view and
 * hides the base class-name title. initData then sets up the calendar and titles the screen with
 * the kid's name.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.widget.calendarweightview.CalendarPickerTempPagerView;
import com.lannerio.android.ui.widget.calendarweightview.MonthCellDescriptor;

import java.util.Calendar;
import java.util.Date;

public class CalendarTemperatureActivity extends BaseActivity implements
		View.OnClickListener {

	private CalendarPickerTempPagerView mCalenarPickView;

	private ImageButton mBackBtn;
	private View mTitleBar;

	private TextView mTitleNameView;

	private String mKid_Name;
	private int mKid_id;
	private int mClass_id;

	private AlertDialog mTips;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_calendartemp_layout;
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		// Missing extras give id 0, and the long kid id is narrowed to int.
		mKid_id = (int) getIntent().getLongExtra("kid_id", 0);
		mClass_id = getIntent().getIntExtra("class_id", 0);
		mKid_Name = getIntent().getStringExtra("kid_name");

		// Example: opened on a given day of year Y, the range runs from that day in Y-1 to the
		// same day in Y+2.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 2);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		mCalenarPickView = (CalendarPickerTempPagerView) findViewById(R.id.calendar_view);
		mCalenarPickView
				.setOnDateSelectedListener(new CalendarPickerTempPagerView.OnDateSelectedListener() {
					@Override
					public void onDateSelected(Date date,
							MonthCellDescriptor cellDescriptor,
							CalendarPickerTempPagerView calendarPickerView) {

					}

					@Override
					public void onDateUnselected(Date date,
							MonthCellDescriptor cellDescriptor,
							CalendarPickerTempPagerView calendarPickerView) {

					}
				});

		// The selection callbacks above are empty, so selections are handled only inside the
		// calendar view.
		mCalenarPickView
				.init(lastYear.getTime(), nextYear.getTime(), mKid_id, mClass_id)
				.inMode(CalendarPickerTempPagerView.SelectionMode.MULTIPLE);
		mCalenarPickView.scrollToToday();

		mTitleNameView.setText(getString(R.string.temp_titlerecord, mKid_Name));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("cache_clear");

	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void findViewById() {
		// Calls super first so the base title-class view exists before it is hidden. The layout
		// needs title_class, back, and title_bar containing title_name.
		super.findViewById();

		mCalenarPickView = (CalendarPickerTempPagerView) findViewById(R.id.calendar_view);

		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);

		mTitleClassView.setVisibility(View.GONE);
		mTitleBar = findViewById(R.id.title_bar);
		mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);
		mTitleNameView.setVisibility(View.VISIBLE);
	}

	@Override
	public void clearCache() {
		super.clearCache();

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void showTipsDialog() {
		// Builds and shows the calendar tips dialog. The button dismisses it through mTips, which
		// is assigned before show().
		mTips = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_calendar_print)
				.setPositiveButton(R.string.btn_i_know,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mTips.dismiss();
							}
						}).create();
		mTips.show();
	}
}
