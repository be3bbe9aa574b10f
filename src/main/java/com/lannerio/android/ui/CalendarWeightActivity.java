/*
 * Shows one kid's weight records on a paged calendar picker. initData reads the kid and class ids
 * from the launching Intent and opens the picker on a window from a year back to two years ahead.
 * It then scrolls the picker to today and titles the screen with the kid's name. The back button
 * finishes the activity, and no broadcasts are received.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.widget.calendarweightview.CalendarPickerTempPagerView;
import com.lannerio.android.ui.widget.calendarweightview.CalendarPickerWeightPagerView;

import java.util.Calendar;

/**
 * Same structure as CalendarTemperatureActivity, showing a kid's weights by day.
 */
public class CalendarWeightActivity extends BaseActivity implements View.OnClickListener {

	private CalendarPickerWeightPagerView mCalenarPickView;

	private TextView mTitleNameView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_calendarweight_layout;
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// kid_id comes as a long extra and is narrowed to int. A missing extra gives 0, as does a
		// missing class_id.
		int kidId = (int) getIntent().getLongExtra("kid_id", 0);
		int classId = getIntent().getIntExtra("class_id", 0);

		// Selectable range runs from one year before today to two years after.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 2);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		mCalenarPickView.init(lastYear.getTime(), nextYear.getTime(), kidId, classId)
				.inMode(CalendarPickerTempPagerView.SelectionMode.MULTIPLE);
		// Called after init, so the picker already has its date range when it scrolls.
		mCalenarPickView.scrollToToday();
		mTitleNameView.setText(getString(R.string.weight_titlerecord, getIntent().getStringExtra("kid_name")));
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void findViewById() {
		// The base hook runs first. mTitleClassView, which is hidden below, is inherited from
		// BaseActivity.
		super.findViewById();
		mCalenarPickView = (CalendarPickerWeightPagerView) findViewById(R.id.calendar_view);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitleClassView.setVisibility(View.GONE);
		// title_name is looked up inside title_bar rather than across the whole layout.
		mTitleNameView = (TextView) findViewById(R.id.title_bar).findViewById(R.id.title_name);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
