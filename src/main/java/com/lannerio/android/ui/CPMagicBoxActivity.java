/*
 * Builds a sectioned list of chat groups read from the local group database, followed by fixed
 * entries under three further headers. LoadMagicDatasTask rebuilds the shared mMagicDatas list off
 * the main thread and hands it to CPMagicBoxAdapter in onPostExecute. The adapter's option button
 * switches between showing all groups and only groups with unread messages, then reruns the task.
 * On start a chat_groups GET request is sent, and successful chat_groups broadcasts are written
 * into the database. Tapping an entry passes its MagicItem to MagicBoxManager.
 */
package com.lannerio.android.ui;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.MagicItem;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.manager.MagicBoxManager;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.ui.adapter.CPMagicBoxAdapter;
import com.lannerio.android.ui.widget.stickylistheaderslistview.StickyListHeadersListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class CPMagicBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

	private static final String TAG = "CPMagicBoxActivity";

	private TextView mTitleName;
	private StickyListHeadersListView mContentLv;
	private CPMagicBoxAdapter mAdapter;
	private ImageLoader mImageLoader;

	private SharePreferenceUtil mSpUtils;
	private MagicBoxManager mMagicBoxManager;

	public GroupDbUtils mDbUtils;

	private List<MagicItem> mMagicDatas;

	private boolean mGroupsShowAllFlag;

	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_magicbox;
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_magicbox);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		mSpUtils = new SharePreferenceUtil(mCurrentActivity, "caihong");
		// The starting mode comes from the "caihong" preferences and defaults to all groups; the
		// toggle below changes only this field.
		mGroupsShowAllFlag = mSpUtils.getBooleanValue("magicbox_groups_show", true);

		mMagicBoxManager = MagicBoxManager.getInstance();

		mImageLoader = new ImageLoader(mCurrentActivity, -1);

		mAdapter = new CPMagicBoxAdapter(mCurrentActivity, mImageLoader);
		mAdapter.setOnOptionClickListener(new CPMagicBoxAdapter.OnOptionClickListener() {

			@Override
			public void onClick(View v) {

				// Flipping the flag changes both which groups getDatasFromDb queries and the
				// header id they get, so the list is rebuilt rather than filtered.
				mGroupsShowAllFlag = !mGroupsShowAllFlag;
				new LoadMagicDatasTask().execute();
			}
		});
		mContentLv.setAdapter(mAdapter);
		mContentLv.setOnItemClickListener(this);
		mContentLv.setOnStickyHeaderChangedListener(this);
		mContentLv.setOnStickyHeaderOffsetChangedListener(this);
		mContentLv.setDrawingListUnderStickyHeader(true);
		mContentLv.setAreHeadersSticky(false);

		mDbUtils = new GroupDbUtils();

		mMagicDatas = new ArrayList<MagicItem>();

		// Only sends the request; its result arrives later through onReceive as a chat_groups
		// broadcast.
		getChartGroupDatas();

		new LoadMagicDatasTask().execute();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("chat_groups");
		filter.addAction("cache_clear");
		filter.addAction("groupchat_refresh");
		filter.addAction("update_groups_session");
		filter.addAction("magic_box");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		mContentLv = (StickyListHeadersListView) findViewById(R.id.lv_content);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Adapter adapter = (Adapter) parent.getAdapter();
		// Relies on the adapter returning a MagicItem for every position.
		MagicItem item = (MagicItem) adapter.getItem(position);
		mMagicBoxManager.startMagicItemActivity(mCurrentActivity, item);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);

		if (action.equals("chat_groups")) {
			// Only responses whose type equals 1048581 and whose handler code is "e0000" reach the
			// database; other chat_groups broadcasts are ignored.
			if (type == 1048581) {
				GroupChatSessionHandler handler = (GroupChatSessionHandler) bundle
						.get("chat_groups_key");

				if ("e0000".equals(handler.code)) {
					// Stores the received groups; the visible list changes only on the next run of
					// LoadMagicDatasTask.
					mDbUtils.branchInsert(handler.data.data);
				}
			}
		} else if (action.equalsIgnoreCase("magic_box")) {
			LogUtils.e(TAG, "you  have  a  message ");
		}
	}

	class LoadMagicDatasTask extends AsyncTask<Void, Void, Void> {

		/**
		 * getDatasFromDb must run first because it clears mMagicDatas. The three fixed sections
		 * are then appended after the groups, in header order 2, 3, 4.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// 0 聊群
			getDatasFromDb();

			// 1 教育资讯
			getEsrMagicItem();

			// 2 购物信息
			getBuyInfoMagicItem();

			// 3 其他
			getOtherMagicItem();

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the main thread and gives the adapter the same list instance that
			// doInBackground filled.
			mAdapter.setMagicItemDatas(mMagicDatas);
		}
	}

	private void getDatasFromDb() {
		mMagicDatas.clear();

		List<Groups> mGroups;
		String option;
		// Example: with the flag true, every stored group is listed under header 0 with the
		// show-all option text. With it false, only groups with unread messages are listed, under
		// header 1.
		if (mGroupsShowAllFlag) {
			mGroups = mDbUtils.queryAllDatas();
			option = getString(R.string.header_operation_groups_showall);
		} else {
			mGroups = mDbUtils.queryHasUnreadChatGroups();
			option = getString(R.string.header_operation_groups_showunread);
		}

		// A null query result leaves the groups section empty, while the fixed sections are still
		// added.
		if (mGroups != null) {
			for (int i = 0; i < mGroups.size(); i++) {
				Groups groups = mGroups.get(i);

				MagicItem item = new MagicItem();
				item.option = option;
				item.title = getString(R.string.header_title_groups);
				if (mGroupsShowAllFlag) {
					item.headerId = 0;
				} else {
					item.headerId = 1;
				}
				item.iconUrl = groups.getAvatar();
				// Each group entry carries the full Groups row in data, plus the unread count from
				// its local field.
				item.itemType = "groups";
				item.name = groups.getTitle();
				item.unread = groups.getLocal_unread();
				item.data = groups;

				mMagicDatas.add(item);
			}
		}

	}

	private void getEsrMagicItem() {
		String[] name = { "育儿资讯", "培育方案", "音视频课堂", "育儿问答" };
		String[] type = { "", "", "", "" };

		// Only the first entry of the section gets a title; the rest leave it unset. type must be
		// at least as long as name, since both are indexed by i.
		for (int i = 0; i < name.length; i++) {
			MagicItem item = new MagicItem();
			if (i == 0) {
				item.title = "教育相关";
			}
			item.headerId = 2;
			item.name = name[i];
			item.itemType = type[i];

			mMagicDatas.add(item);
		}
	}

	private void getBuyInfoMagicItem() {
		String[] name = { "兴趣圈", "宝宝值得买" };
		String[] type = { "", "", "", "" };

		// Same pattern as the education section: the loop is bounded by name, so the extra type
		// entries are never read.
		for (int i = 0; i < name.length; i++) {
			MagicItem item = new MagicItem();
			if (i == 0) {
				item.title = "休闲娱乐";
			}
			item.headerId = 3;
			item.name = name[i];
			item.itemType = type[i];

			mMagicDatas.add(item);
		}
	}

	private void getOtherMagicItem() {
		String[] name = { "我的设置", "使用帮助" };
		// "我的设置" opens the settings through MagicBoxManager's "settings" type
		String[] type = { "settings", "", "", "" };

		// Every entry here shares header id 4, and only the first carries the section title.
		for (int i = 0; i < name.length; i++) {
			MagicItem item = new MagicItem();
			if (i == 0) {
				item.title = "其他项目";
			}
			item.headerId = 4;
			item.name = name[i];
			item.itemType = type[i];

			mMagicDatas.add(item);
		}
	}

	/** 发送网络请求 */

	private void getChartGroupDatas() {
		// The empty sorted map sends the request with no parameters.
		TreeMap<String, String> params = new TreeMap<String, String>();

		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups", params);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

		LogUtils.e(TAG, "offset = " + offset);
	}

	private void getEsrFromServer() {
		TreeMap<String, String> params = new TreeMap<String, String>();

		AppContext.getInstance().mNetManager.sendGetRequest("album/discussions", params);
	}
}
