/*
 * Lists the teacher's chat groups and keeps their summaries in step with the server. initData
 * fills the adapter from GroupDbUtils. Each onResume then requests "chat_groups", sending for each
 * group the newest chat id stored locally. The reply arrives as a "chat_groups" broadcast, and
 * handleResult writes it to the database and refreshes the adapter, with AppTipsManager showing
 * loading, empty or error tips over default_page. Tapping a group clears its unread count and
 * opens GroupsChatActivity, and class switches and cache clears reload or empty the list.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.GroupDbUtils;
import com.lannerio.teacher.android.db.common.Groups;
import com.lannerio.teacher.android.db.common.GroupsChat;
import com.lannerio.teacher.android.db.common.GroupsChatDbUtils;
import com.lannerio.teacher.android.manager.AppTipsManager;
import com.lannerio.teacher.android.net.hanlder.GroupChatSessionHandler;
import com.lannerio.teacher.android.ui.adapter.GroupChatSessionAdapter;
import com.lannerio.teacher.android.utils.ImageLoader;

import java.util.List;
import java.util.TreeMap;

public class GroupsChatSessionActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener {

	private ListView lv_content;
	private GroupChatSessionAdapter mAdapter;
	private AppTipsManager mAppTipsManager;
	private TextView titleName;
	public GroupDbUtils mDbUtils;
	private GroupsChatDbUtils mGroupsChatDbUtils;
	private View view;
	private View default_page;
	public ImageLoader mImageLoader;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupschatsession_layout;
	}

	/**
	 * onResume runs after initData, so the adapter and tips manager exist here. The tip shown
	 * depends on whether any groups are already listed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter.getCount() > 0) {
			mAppTipsManager.showTips(4, -1, true);
		} else {
			mAppTipsManager.showTips(1, R.string.tips_in_loading, true);
		}
		mAdapter.notifyDataSetChanged();
		// Requests fresh summaries from the server each time the screen returns to the foreground.
		getChartGroupDatas(mDbUtils.queryAllDatas());
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		view = findViewById(R.id.title_bar);
		titleName = (TextView) view.findViewById(R.id.title_name);
		lv_content = (ListView) findViewById(R.id.lv_content);
		default_page = findViewById(R.id.default_page);
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_chart_groups);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.image_in_loading);
		mAdapter = new GroupChatSessionAdapter(mCurrentActivity, mImageLoader);
		mDbUtils = new GroupDbUtils();
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		// Must come after findViewById has set default_page, since tips are drawn into that view.
		mAppTipsManager.init(default_page);
		List<Groups> groups = mDbUtils.queryAllDatas();
		// A null query result shows the loading tip, and the list stays empty until the server
		// reply arrives.
		if (groups != null) {
			mAdapter.addDatas(groups, -1);
		} else {
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}

		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);

	}

	/**
	 * Returns the server chat id of the group's newest stored message, or -1 when the group has no
	 * stored chats.
	 */
	private int getLastGroupsChatCid(Long groupId) {
		GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(groupId.intValue());
		return mChat != null ? mChat.getG_chat_id().intValue() : -1;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("chat_groups");
		filter.addAction("switch_classes");
		filter.addAction("cache_clear");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equals("chat_groups")) {
			// Any type other than this one is treated as a network failure, and the tip call
			// differs only by whether the list already has rows.
			if (type == 1048581) {
				GroupChatSessionHandler handler = (GroupChatSessionHandler) bundle.get("chat_groups_key");
				handleResult(handler);
			} else {
				if (mAdapter.getCount() == 0) {
					mAppTipsManager.showTips(2, R.string.tips_network_error, false);
				} else {
					mAppTipsManager.showTips(2, R.string.tips_network_error, true);
				}
			}
		} else if (action.equalsIgnoreCase("switch_classes")) {
			onSwitchClasses();
		} else if (action.equalsIgnoreCase("cache_clear")) {
			clearCache();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Groups mGroup = mAdapter.getItem(position);
		// Writes the reset to the database only when the count is non-zero, avoiding a needless
		// update.
		if (mGroup.getUnread() != 0) {
			mGroup.setUnread(0);
			mDbUtils.updateGroup(mGroup);
		}

		Intent intent = new Intent(this, GroupsChatActivity.class);
		// The adapter's item id is narrowed to int, and GroupsChatActivity reads it back with
		// getIntExtra.
		intent.putExtra("group_id", (int) mAdapter.getItemId(position));
		intent.putExtra("group_name", mAdapter.getItem(position).getTitle());
		startActivity(intent);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	private void getChartGroupDatas(List<Groups> groups) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (groups != null && groups.size() > 0) {
			mAdapter.addDatas(groups, -1);
			for (Groups group : groups) {
				int chat_id = getLastGroupsChatCid(group.getG_cgroup_id());
				// Groups without stored chats add no key, so the request may go out with no
				// parameters. For example, group 12 whose newest chat is 340 adds "cg_12" = "340".
				if (chat_id != -1) {
					params.put("cg_" + group.getG_cgroup_id(), "" + chat_id);
				}
			}
		}
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups", params);
	}

	private void handleResult(GroupChatSessionHandler handler) {
		// On success with rows already listed, the database is updated both by the background task
		// and by the loop on this thread. With an empty list, the server data is shown directly,
		// or the empty-data tip when there is none.
		if ("e0000".equals(handler.code)) {
			if (mAdapter.getCount() > 0) {
				mAppTipsManager.showTips(4, -1, false);
				new UpdateDbAsyncTask().execute(handler.data.getData());
				for (Groups group : handler.data.getData()) {
					mDbUtils.updateGroupChat(group);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				if (handler.data.getData().size() > 0) {
					mAppTipsManager.showTips(4, -1, false);
					mAdapter.addDatas(handler.data.getData(), -1);
					mAdapter.notifyDataSetChanged();
				} else {
					mAppTipsManager.showTips(3, R.string.tips_data_null, false);
				}
			}
		} else {
			if (mAdapter.getCount() == 0) {
				mAppTipsManager.showTips(5, R.string.tips_server_error, false);
			} else {
				mAppTipsManager.showTips(5, R.string.tips_server_error, true);
			}
		}
	}

	@Override
	protected void onSwitchClasses() {
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
		mAdapter.groups.clear();
		// New database helpers are made after the class switch before anything is queried again.
		mDbUtils = new GroupDbUtils();
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		List<Groups> groups = mDbUtils.queryAllDatas();
		if (groups != null) {
			mAdapter.addDatas(groups, -1);
			mAppTipsManager.showTips(4, -1, true);
		} else {
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
		getChartGroupDatas(mDbUtils.queryAllDatas());
	}

	@Override
	public void clearCache() {
		super.clearCache();
		mAdapter.groups.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes the server summaries to the database off the main thread, then rebuilds the adapter
	 * from them.
	 */
	private class UpdateDbAsyncTask extends AsyncTask<List<Groups>, Void, Void> {
		private List<Groups> datas;
		private boolean flag;

		@Override
		protected Void doInBackground(List<Groups>... params) {
			datas = params[0];
			for (Groups group : params[0]) {
				// flag keeps only the last group's result. With updates returning true, true,
				// false, flag ends false and the adapter is not rebuilt.
				flag = mDbUtils.updateGroupChat(group);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (flag) {
				mAdapter.clearDatas();
				mAdapter.addDatas(datas, -1);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

}
