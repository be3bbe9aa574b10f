/*
 * Common base for the teacher app's screens. onCreate fixes the setup order that subclasses fill
 * in through abstract hooks: set the layout, optionally register a broadcast receiver, look up
 * views, load data, then set the title. When registerReceiver() returns true, a receiver from the
 * app's DataBroadcast is registered for the actions the subclass adds in setBroadcastFilter, and
 * onDestroy unregisters it. The base findViewById also shows an optional class-name title view;
 * tapping it opens a dialog listing the current account's classes.
 */
package com.lannerio.teacher.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.broadcast.DataBroadcast;
import com.lannerio.teacher.android.manager.AccountManager;
import com.lannerio.teacher.android.ui.widget.ClassesListDialog;
import com.lannerio.teacher.android.utils.ThreadPoolManager;

public abstract class BaseActivity extends Activity implements DataBroadcast.DataBroadcasterListener {

	protected BaseActivity mCurrentActivity;

	public TextView mTitleClassView;

	private BroadcastReceiver receiver;

	private ClassesListDialog mClassesListDialog;

	private AccountManager mAccountManager;

	protected ThreadPoolManager mThreadPooManager;

	/**
	 * Reacts only to the class title view; any other id falls through to the default and is
	 * ignored.
	 */
	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.title_class:
				// The dialog is built anew on each tap from the current account's class list, so
				// it shows that list as it is at tap time.
				mClassesListDialog = new ClassesListDialog(mCurrentActivity,
						mAccountManager.getCurrentAccount().classes);
				mClassesListDialog.showDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccountManager = AppContext.getInstance().mAccountManager;
		mCurrentActivity = this;
		// A subclass returning 0 gets no content view, so its later view lookups find nothing.
		if (getLayoutId() != 0) {
			this.setContentView(getLayoutId());
		}
		// registerReceiver() is asked again in onDestroy, so it must give the same answer both
		// times for registering and unregistering to pair up.
		if (registerReceiver()) {
			receiver = getDataBroadcase().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getDataBroadcase().registerReceiver(receiver, filter);
		}
		// initData runs before initTitle, so a title can use data loaded there, as
		// ClassListActivity does with the account name.
		findViewById();
		initData(savedInstanceState);
		initTitle();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected abstract int getLayoutId();

	/**
	 * A subclass that overrides this without calling super skips the class title setup. A layout
	 * without title_class leaves mTitleClassView null, and setClassesName relies on that view
	 * having been found.
	 */
	protected void findViewById() {
		mTitleClassView = (TextView) this.findViewById(R.id.title_class);
		if (mTitleClassView != null) {
			mTitleClassView.setVisibility(View.VISIBLE);
			mTitleClassView.setOnClickListener(mTitleClickListener);
			mTitleClassView.setText(getResources().getString(
					R.string.title_classname,
					mAccountManager.getCurrentClassesName()));
		}
	}

	protected abstract void initTitle();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract boolean registerReceiver();

	private DataBroadcast getDataBroadcase() {
		return AppContext.getInstance().getBroadcast();
	}

	protected abstract void setBroadcastFilter(IntentFilter filter);

	@Override
	public void onReceive(String action, int resultCode, Bundle resultData) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registerReceiver()) {
			getDataBroadcase().unregisterReceiver(receiver);
		}
	}

	protected void onSwitchClasses() {

	}

	protected void setClassesName(String classesName) {
		mTitleClassView.setText(getResources().getString(R.string.title_classname, classesName));
	}

	public void clearCache() {

	}
}
