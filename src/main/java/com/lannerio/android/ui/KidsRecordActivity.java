/*
 * Shows the kid list for the current class, first filled from the local database cache and then
 * replaced by the server's list. Requests go out through the shared network manager on each
 * resume, on a "refresh_kidrecrod" broadcast and after a class switch; the reply comes back as a
 * "class_kids" broadcast that onReceive hands to handleResult. handleResult puts unconfirmed kids
 * ahead of confirmed ones in the adapter and stores only the confirmed kids in the database on a
 * background task. A class switch or cache clear empties the adapter before anything else is
 * shown.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.UnconfirmKid;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.KidsRecordHandler;
import com.lannerio.android.ui.adapter.KidsRecordAdapter;
import com.lannerio.android.ui.widget.listviewanimations.AlphaInAnimationAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝档案
 */
public class KidsRecordActivity extends BaseActivity implements
		ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {

	private View view;
	private TextView titleName;
	private ImageButton settingButton;
	private ListView lv_content;
	private KidsRecordAdapter mAdapter;
	public KidRecordDbUtils mDbUtils;
	private View default_page;
	private AppTipsManager mAppTipsManager;
	/**
	 * Set by the first back press and reset by a delayed runnable two seconds later; only a second
	 * press while it is true leaves the screen.
	 */
	private boolean doubleBackToExitPressedOnce;

	public ImageLoader mImageLoader;
	private View mGaoToJz;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kids_record;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Depends on mAdapter having been created in initData; a non-empty list gets passive tips
		// while an empty one shows the loading text during the fresh request.
		if (mAdapter.getCount() > 0) {
			mAppTipsManager.showTips(4, -1, true);
		} else {
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, true);
		}
		getRecords();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		view = findViewById(R.id.title_bar);
		titleName = (TextView) view.findViewById(R.id.title_name);
		settingButton = (ImageButton) view.findViewById(R.id.setting);
		lv_content = (ListView) findViewById(R.id.lv_content);
		mGaoToJz = (ImageButton) findViewById(R.id.jingzhun);
		mGaoToJz.setVisibility(View.VISIBLE);
		mGaoToJz.setOnClickListener(this);
		default_page = findViewById(R.id.default_page);
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_kids_record);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		mAdapter = new KidsRecordAdapter(mCurrentActivity, mImageLoader);
		AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(
				mAdapter);
		alphaInAnimationAdapter.setAbsListView(lv_content);
		alphaInAnimationAdapter.setInitialDelayMillis(500);
		mDbUtils = new KidRecordDbUtils();
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		// Cached kids are shown right away so the list is not empty while the network request is
		// pending.
		List<Kid> kids = mDbUtils.queryAllDatas();
		if (kids != null && kids.size() > 0) {
			mAdapter.addDatas(kids, -1);
		} else {
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, false);
		}
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("class_kids");
		filter.addAction("switch_classes");
		filter.addAction("cache_clear");
		filter.addAction("refresh_kidrecrod");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equals("class_kids")) {
			// Only these two type codes are acted on for "class_kids": 1048581 carries a
			// KidsRecordHandler under "class_kids_key", and 1048580 shows the network error tip,
			// whose last argument differs only by whether the list already has rows.
			if (type == 1048581) {
				KidsRecordHandler handler = (KidsRecordHandler) bundle
						.get("class_kids_key");
				handleResult(handler);
			} else if (type == 1048580) {
				if (mAdapter.getCount() == 0) {
					mAppTipsManager.showTips(2,
							R.string.tips_network_error, false);
				} else {
					mAppTipsManager.showTips(2,
							R.string.tips_network_error, true);
				}
			}
		} else if (action.equalsIgnoreCase("switch_classes")) {
			onSwitchClasses();
		} else if (action.equalsIgnoreCase("cache_clear")) {
			clearCache();
		}else if(action.equalsIgnoreCase("refresh_kidrecrod")){
			getRecords();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	private void getRecords() {
		AppContext.getInstance().mNetManager
				.sendGetRequest("class/kids", null);
	}

	private void handleResult(KidsRecordHandler handler) {
		// Any code other than "e0000" leaves the current rows in place and only shows the server
		// error tip.
		if (handler.code.equals("e0000")) {
			if (handler.data != null) {
				mAppTipsManager.showTips(4, -1, false);
				List<Kid> kids = new ArrayList<Kid>();
				if (handler.data.unconfirm_kids != null
						&& handler.data.unconfirm_kids.size() > 0) {
					// Unconfirmed entries are turned into Kid objects with confirmed set to false,
					// so in the merged list they always come before the confirmed kids added
					// below.
					for (UnconfirmKid unconfirmKid : handler.data.unconfirm_kids) {
						Kid kid = new Kid();
						kid.confirmed = false;
						kid.setId(unconfirmKid.getKid_id());
						kid.setName(unconfirmKid.getKid_name());
						kid.setAvatar(unconfirmKid.getAvatar_url());
						kids.add(kid);
					}
				}
				kids.addAll(handler.data.kids);
				mAdapter.refershListView(kids);
				// Only the confirmed kids are written to the database; unconfirmed ones appear on
				// screen but are not cached.
				new UpdateDbAsyncTask().execute(handler.data.kids);
			} else {
				if (mAdapter.getCount() > 0) {
					mAppTipsManager.showTips(4, -1, false);
				} else {
					mAppTipsManager.showTips(3,
							R.string.tips_kidsrecord_null, false);
				}
			}
		} else {
			if (mAdapter.getCount() == 0) {
				mAppTipsManager.showTips(5,
						R.string.tips_server_error, false);
			} else {
				mAppTipsManager.showTips(5,
						R.string.tips_server_error, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting) {
			Intent intent = new Intent(mCurrentActivity, SettingActivity.class);
			startActivity(intent);
		} else if (id == R.id.jingzhun) {
			Intent intentjz = new Intent(mCurrentActivity,MainTabsFragmentActivity.class);
			intentjz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intentjz);
		}
	}

	@Override
	protected void onSwitchClasses() {
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager
				.getCurrentClassesName());
		// The adapter's list is cleared directly and then notified, so rows from the previous
		// class are not shown while the new cache is loaded.
		mAdapter.kids.clear();
		mAdapter.notifyDataSetChanged();
		// A new instance is made before querying, so the cache reload after the switch runs on a
		// fresh database helper.
		mDbUtils = new KidRecordDbUtils();
		List<Kid> kids = mDbUtils.queryAllDatas();
		if (kids != null && kids.size() > 0) {
			mAdapter.addDatas(kids, -1);
			mAppTipsManager.showTips(4, -1, true);
		} else {
			mAppTipsManager.showTips(1,
					R.string.tips_in_loading, false);
		}
		getRecords();
	}

	@Override
	public void clearCache() {
		super.clearCache();
		mAdapter.kids.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		ToastUtils
				.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
		// Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms just show the
		// toast again, because the flag was reset at 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	private class UpdateDbAsyncTask extends AsyncTask<List<Kid>, Void, Void> {

		@Override
		protected Void doInBackground(List<Kid>... params) {
			// Reads mDbUtils when the task runs, not when it was queued, so it writes through
			// whichever helper the field holds at that moment.
			mDbUtils.bulkInsertKids(params[0]);
			return null;
		}

	}

}
