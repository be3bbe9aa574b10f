/*
 * Gives support fragments one start-up sequence and a paging helper. onCreateView takes the host
 * activity, makes an ImageLoader and inflates the layout. It then optionally registers a receiver
 * built for this listener and runs the subclass hooks on the new view. onDestroyView unregisters
 * the receiver. getPage makes one GET through AppContext's network manager and parses the reply
 * with Gson.
 */
package com.lannerio.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannerio.android.AppContext;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.utils.ImageLoader;
import com.google.gson.Gson;

import java.util.TreeMap;

/**
 * The BaseActivity hooks for a support Fragment: onCreateView inflates getLayoutId, registers the
 * receiver, then runs findViewById, initData and initTitle in that order.
 */
public abstract class BaseFragment extends Fragment implements DataBroadcast.DataBroadcasterListener {

	protected FragmentActivity mCurrentActivity;

	/**
	 * Made anew each time the view is created.
	 */
	protected ImageLoader mImageLoader;

	private BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCurrentActivity = getActivity();
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		View view = inflater.inflate(getLayoutId(), container, false);
		if (registerReceiver()) {
			receiver = AppContext.getInstance().getBroadcast().getReceiver(this);
			IntentFilter filter = new IntentFilter();
			setBroadcastFilter(filter);
			AppContext.getInstance().getBroadcast().registerReceiver(receiver, filter);
		}
		findViewById(view);
		initData(savedInstanceState);
		initTitle();
		return view;
	}

	protected abstract int getLayoutId();

	protected abstract void findViewById(View viewcontainer);

	protected abstract void initTitle();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void setBroadcastFilter(IntentFilter filter);

	protected abstract boolean registerReceiver();

	/**
	 * One page of a list: GET api with params, plus lastIdKey when lastId is above 0 (0 asks for
	 * the newest page). The reply parsed as type, or null when none came or its code is not e0000.
	 * Blocks, so it runs on a worker thread.
	 */
	protected <T extends JsonHandler> T getPage(String api, TreeMap<String, String> params, String lastIdKey, long lastId,
			Class<T> type) {
		if (lastId > 0) {
			// Writes into the caller's map: lastId 42 adds lastIdKey mapped to "42", while lastId
			// 0 adds nothing.
			params.put(lastIdKey, String.valueOf(lastId));
		}
		String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(api, params);
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		// Malformed JSON makes Gson throw, and this method does not catch it.
		T handler = new Gson().fromJson(result, type);
		return handler != null && "e0000".equals(handler.code) ? handler : null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The field decides here, not registerReceiver(). It is cleared so a view created again
		// registers afresh and the same receiver is never unregistered twice.
		if (receiver != null) {
			AppContext.getInstance().getBroadcast().unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
