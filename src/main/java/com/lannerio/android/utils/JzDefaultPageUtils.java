/*
 * Switches one overlay between three states: hidden, a progress bar, or a tip text. The three
 * views are looked up once in the constructor, so the container must hold all three ids. Each show
 * method sets both inner views, so the states can follow one another in any order.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lannerio.android.R;

/**
 * The default page of a parenting list: a progress bar while loading, or a line of text for no
 * result or no network, over the list's container.
 */
public class JzDefaultPageUtils {

	private View mDefaultPage;
	private View mProgressBar;
	private TextView mTipsView;

	public JzDefaultPageUtils(Activity activity, View container) {
		mDefaultPage = container.findViewById(R.id.jz_default_page);
		mProgressBar = container.findViewById(R.id.jz_pb_default);
		mTipsView = (TextView) container.findViewById(R.id.jz_tv_default_tips);
	}

	/**
	 * Only the outer page is hidden. The inner views keep their last state until the next show
	 * call sets them again.
	 */
	public void goneALl() {
		mDefaultPage.setVisibility(View.GONE);
	}

	public void showProgressBar() {
		mDefaultPage.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTipsView.setVisibility(View.GONE);
	}

	/**
	 * strRes is a string resource id, not text. setText resolves it from the view's resources.
	 */
	public void showLoadingResult(int strRes) {
		mDefaultPage.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTipsView.setVisibility(View.VISIBLE);
		mTipsView.setText(strRes);
	}

	public void showNoNetWork() {
		// The no-network state is simply the result state with a fixed tip.
		showLoadingResult(R.string.jz_tips_default_no_network);
	}
}
