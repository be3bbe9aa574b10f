/*
 * Gives support-library activities one fixed start-up sequence. Subclasses supply the layout,
 * views, data, title and broadcast filter through abstract hooks, and onCreate drives those hooks.
 * onDestroy undoes the receiver registration. Broadcasts arrive at onReceive, which does nothing
 * unless a subclass overrides it.
 */
package com.lannerio.android.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lannerio.android.AppContext;
import com.lannerio.android.broadcast.DataBroadcast;

/**
 * The BaseActivity hooks for a support FragmentActivity: onCreate runs setContentView, receiver
 * registration, findViewById, initData and initTitle in that order.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements DataBroadcast.DataBroadcasterListener {

	/**
	 * Set to this in onCreate, so subclasses and their anonymous classes can use it as a Context.
	 */
	protected BaseFragmentActivity mCurrentActivity;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.initialize(getApplicationContext());
		mCurrentActivity = this;
		// A layout id of 0 skips setContentView, for subclasses that build their content another
		// way.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
		}
		// onDestroy asks registerReceiver again instead of checking the field, so a subclass must
		// return the same answer both times.
		if (registerReceiver()) {
			receiver = AppContext.getInstance().getBroadcast().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			AppContext.getInstance().getBroadcast().registerReceiver(receiver, filter);
		}
		findViewById();
		initData(savedInstanceState);
		initTitle();
	}

	protected abstract void setBroadcastFilter(IntentFilter filter);

	protected abstract boolean registerReceiver();

	protected abstract int getLayoutId();

	protected abstract void findViewById();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initTitle();

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registerReceiver()) {
			AppContext.getInstance().getBroadcast().unregisterReceiver(receiver);
		}
	}
}
