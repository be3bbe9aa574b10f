/*
 * Hosts the question-and-answer screen: a title, an ask button, a logo button and a tab host with
 * three child fragments. initData sets up the tab host on the child fragment manager, adds two
 * QaFragment tabs and one QaSearchFragment tab, all with no arguments, and then restyles the tab
 * indicators. A click opens either the ask screen or the main tabs activity.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.ParentAskActivity;
import com.lannerio.android.utils.UIUtils;

/**
 * 往期问答主界面
 */
public class QaTabsFragment extends BaseFragment  implements View.OnClickListener{
	/**
	 * Tags passed to newTabSpec; they tell the three tabs apart inside the tab host.
	 */
	public static final String TAG_TAb_NEW = "tag_new";
	public static final String TAG_TAb_MINE = "tag_mine";
	public static final String TAG_TAb_SEARCH = "tag_search";
	private FragmentTabHost mTabHost;
	private TextView mTitleName;
	private Button mAskBtn;
	public QaTabsFragment() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_qa_tab;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		mTitleName = (TextView) viewcontainer.findViewById(R.id.title_name);
		mTabHost = (FragmentTabHost) viewcontainer.findViewById(R.id.tabhost);
		mAskBtn = (Button) viewcontainer.findViewById(R.id.jz_ask);
		mAskBtn.setVisibility(View.VISIBLE);
		mAskBtn.setOnClickListener(this);
		
		ImageButton goCaihong = (ImageButton) viewcontainer.findViewById(R.id.jz_go_caihong_logo);
		goCaihong.setVisibility(View.VISIBLE);
		goCaihong.setOnClickListener(this);

	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.jz_qa_title);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// setup has to run before any addTab. The child fragments are placed in the container with
		// id content.
		mTabHost.setup(mCurrentActivity, getChildFragmentManager(),
				R.id.content);
		mTabHost.addTab(
				mTabHost.newTabSpec(TAG_TAb_NEW).setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_news)),
				QaFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(TAG_TAb_MINE).setIndicator(
						mCurrentActivity.getString(R.string.jz_qa_tab_mine)),
				QaFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec(TAG_TAb_SEARCH).setIndicator(mCurrentActivity.getString(R.string.jz_qa_tab_search)),
				QaSearchFragment.class, null);
		TabWidget mtab = mTabHost.getTabWidget();
		// Each indicator that has a standard title view gets the selector background. Indicators
		// without one keep their default look.
		for (int i = 0; i < mtab.getChildCount(); i++) {
			View v = mtab.getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv != null) {
				v.setBackgroundResource(R.drawable.jz_tab_fragment_selector);
			}
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	/**
	 * No broadcasts are received, which matches the empty filter above.
	 */
	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.jz_ask) {
			startAskActivity();
		} else if (id == R.id.jz_go_caihong_logo) {
			 Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
			 // The activity is started with FLAG_ACTIVITY_NEW_TASK, so the system places it in a
			 // task matching its affinity instead of always stacking it on the current one.
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}
	}
	
	private void startAskActivity(){
		Intent intent = new Intent(mCurrentActivity, ParentAskActivity.class);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
}
