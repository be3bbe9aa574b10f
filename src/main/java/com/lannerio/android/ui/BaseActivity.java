/*
 * Provides the shared lifecycle for the app's screens. onCreate initialises the app context,
 * inflates the subclass layout and optionally registers a data-broadcast receiver. It then calls
 * the subclass hooks findViewById, initData and initTitle in that order, so views exist before
 * data is loaded and data exists before the title is set. Resume and pause are reported to
 * MobclickAgent unless umengStatistics is cleared. The default findViewById wires an optional
 * class-name title that opens a class picker dialog, and onDestroy undoes the receiver
 * registration.
 */
package com.lannerio.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.ui.widget.ClassesListDialog;
import com.lannerio.android.utils.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements DataBroadcast.DataBroadcasterListener {

	/**
	 * Set to this in onCreate; subclasses use it as the Context for dialogs, loaders and
	 * preferences.
	 */
	protected BaseActivity mCurrentActivity;

	protected ThreadPoolManager mThreadPooManager;

	public TextView mTitleClassView;

	private ClassesListDialog mClassesListDialog;

	private AccountManager mAccountManager;

	/**
	 * Subclasses can set this to false before onResume to skip the analytics calls in onResume and
	 * onPause.
	 */
	public boolean umengStatistics = true;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.initialize(getApplicationContext());
		mAccountManager = AppContext.getInstance().mAccountManager;

		mCurrentActivity = this;

		// A subclass returning 0 gets no content view, and later view lookups then return null.
		int situation = getLayoutId();
		if (situation != 0) {
			setContentView(getLayoutId());
		}

		// registerReceiver() is asked again in onDestroy, so a subclass must return the same value
		// both times to keep registration and unregistration paired.
		if (registerReceiver()) {
			receiver = getDataBroadcase().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			getDataBroadcase().registerReceiver(receiver, filter);
		}

		// Runs after the receiver is set up and before initData, so a subclass's initData can rely
		// on fields assigned in findViewById.
		findViewById();

		initData(savedInstanceState);

		initTitle();
	}

	protected abstract void setBroadcastFilter(IntentFilter filter);

	protected abstract boolean registerReceiver();

	protected abstract int getLayoutId();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initTitle();

	@Override
	protected void onResume() {
		super.onResume();
		if (umengStatistics) {
			MobclickAgent.onResume(mCurrentActivity);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (umengStatistics) {
			MobclickAgent.onPause(mCurrentActivity);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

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

	/**
	 * Initialize the views in the layout.<br>
	 * {@code <p>} should call the method after the views' layout.
	 */
	protected void findViewById() {

		mTitleClassView = (TextView) findViewById(R.id.title_class);
		// Layouts without R.id.title_class skip this block, and subclasses that use
		// mTitleClassView after super.findViewById need that view in their layout.
		if (mTitleClassView != null) {
			mTitleClassView.setVisibility(View.VISIBLE);
			// 增加触摸区域
			final View parent = (View) mTitleClassView.getParent();
			// Posted so the hit rect is read after the parent has laid out the title. Example: a
			// title spanning top 10 to bottom 60 gets a touch area from -190 to 260 pixels in the
			// parent.
			parent.post(new Runnable() {
				public void run() {
					final Rect rc = new Rect();
					mTitleClassView.getHitRect(rc);
					rc.bottom += 200;
					rc.top -= 200;
					parent.setTouchDelegate(new TouchDelegate(rc, mTitleClassView));
				}
			});
			mTitleClassView.setOnClickListener(mTitleClickListener);
			mTitleClassView.setText(getResources().getString(R.string.title_classname,
					mAccountManager.getCurrentClassesName()));
		}
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate calls findViewById and
	 * attaches it.
	 */
	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.title_class:
				// Builds a fresh dialog on every tap from the current account's classes.
				mClassesListDialog = new ClassesListDialog(mCurrentActivity,
						mAccountManager.getCurrentAccount().classes);
				mClassesListDialog.showDialog();

				break;
			}
		}
	};

	private DataBroadcast getDataBroadcase() {
		return AppContext.getInstance().getBroadcast();
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the check in onCreate; receiver is the object stored there.
		if (registerReceiver()) {
			getDataBroadcase().unregisterReceiver(receiver);
		}
	}

	protected void onSwitchClasses() {

	}

	/**
	 * Needs mTitleClassView to be non-null, which holds only when the layout has R.id.title_class
	 * and the base findViewById ran.
	 */
	protected void setClassesName(String classesName) {
		mTitleClassView.setText(getResources().getString(R.string.title_classname, classesName));
	}

	public void clearCache() {

	}
}
