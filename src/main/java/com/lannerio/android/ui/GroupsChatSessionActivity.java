/*
 * Shows the chat group list. It is filled first from the local group database, then refreshed by a
 * "chat_groups" request whose result comes back through onReceive. A successful result is written
 * to the database on a background task, and the rows are then rebuilt from the database. The
 * activity also binds to WebSocketService and talks to it through Messengers: it announces itself
 * on connect and before unbinding, and the service's replies update unread counts or add groups.
 * Class switches, cache clears and refresh broadcasts reset or reload the list. A row click clears
 * that group's unread count and opens its chat.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.adapter.GroupChatSessionAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NotificationUtils;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.lannerio.android.wifiSignIn.ParentSignInActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class GroupsChatSessionActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider,
		AdapterView.OnItemClickListener, View.OnClickListener, ServiceConnection {
	private View view;
	private TextView titleName;
	private RefreshListView lv_content;
	private GroupChatSessionAdapter mAdapter;
	public ImageLoader mImageLoader;
	private AppTipsManager mAppTipsManager;
	private View default_page;
	private ImageButton mGaoToJz;
	private NotificationUtils mNotificationUtils;
	private Button btn_signin;
	/**
	 * Group database helper shared with the adapter and both background tasks; onSwitchClasses
	 * replaces it with a new instance.
	 */
	public GroupDbUtils mDbUtils;
	private GroupsChatDbUtils mGroupsChatDbUtils;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupschatsession_layout;
	}
	
	/**
	 * The tip depends on whether rows are already shown. The server is asked for fresh groups on
	 * every resume, and the answer arrives later through onReceive.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mAdapter.getCount()>0){
			mAppTipsManager.showTips(4,
					-1, true);
		}else{
			mAppTipsManager.showTips(1, R.string.tips_in_loading, true);
		}
		getChartGroupDatas();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service was bound on the application context, so the binding is not tied to this
		// activity and must be released here.
		doUnbindService();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		view = findViewById(R.id.title_bar);
		titleName = (TextView) view.findViewById(R.id.title_name);

		lv_content = (RefreshListView) findViewById(R.id.lv_content);
		mGaoToJz = (ImageButton)findViewById(R.id.jingzhun);
		mGaoToJz.setVisibility(View.VISIBLE);
		mGaoToJz.setOnClickListener(this);

		default_page = findViewById(R.id.default_page);
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_chart_groups);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		mDbUtils = new GroupDbUtils();
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		List<Groups> groups;
		
		mAdapter = new GroupChatSessionAdapter(mCurrentActivity,mImageLoader);
		mAdapter.setDbUtils(mGroupsChatDbUtils,mDbUtils);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		// The tips manager draws into default_page, which findViewById assigns, so it has to be
		// initialized before any showTips call.
		mAppTipsManager.init(default_page);

		// Cached groups are shown at once; a null result shows the loading tip until the server
		// answers.
		groups = mDbUtils.queryAllDatas();

		if (groups != null) {
			mAdapter.addDatas(groups,-1);
		} else {
			mAppTipsManager.showTips(
					1,
					R.string.tips_in_loading, false);
			
		}
	
		lv_content.setAdapter(mAdapter);
		lv_content.setOnItemClickListener(this);
		// Binding happens after the adapter exists, because service replies go straight to
		// mAdapter.
		doBindService();
		mNotificationUtils = new NotificationUtils(mCurrentActivity);
	}
	/**
	 * Returns the chat id of the newest stored chat for the group, or -1 when none is stored; the
	 * Long group id is narrowed to int for the query.
	 */
	private int getLastGroupsChatCid(Long groupId){
		GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(groupId.intValue());
		if(mChat != null){
			return mChat.getG_chat_id().intValue();
		}else{
			return -1;
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// The filter names the actions this screen listens for; onReceive branches on them.
		filter.addAction("chat_groups");
		filter.addAction("switch_classes");
		filter.addAction("cache_clear");
		filter.addAction("groupchat_refresh");
		filter.addAction("update_groups_session");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if(action.equals("chat_groups")){//获取群组结果
			// A handler object carried under "chat_groups_key" holds the server response and is
			// passed on to handleResult.
			if(type == 1048581){//获取群组成功
				GroupChatSessionHandler handler = (GroupChatSessionHandler) bundle
						.get("chat_groups_key");
				handleResult(handler);
			}else{//失败
				
				// The last showTips flag differs only by whether rows are already on screen.
				if(mAdapter.getCount()==0){
					mAppTipsManager.showTips(2,
							R.string.tips_network_error, false);
				}else{
					mAppTipsManager.showTips(2,
							R.string.tips_network_error, true);
				}
			}
		}else if(action.equalsIgnoreCase("switch_classes")){//监听到切换班级
			onSwitchClasses();
		}else if(action.equalsIgnoreCase("cache_clear")){//监听到清理页面和数据库缓存
			clearCache();
		}else if(action.equalsIgnoreCase("groupchat_refresh")){//监听到刷新
			if(mAdapter.getCount()>0){
				mAppTipsManager.showTips(4,
						-1, true);
			}
			getChartGroupDatas();
		}else if (action.equalsIgnoreCase("chatsession_clear_unreader")){//监听到未读消息刷新
			// Unboxing cast: the bundle must hold "groups_id" as an Integer, or this throws.
			int groupsId = (Integer)bundle.get("groups_id");
			mAdapter.refreshGroupUnreadByGroupsId(groupsId);
			mAdapter.notifyDataSetChanged();
		}else if(action.equalsIgnoreCase("update_groups_session")){//监听到更新群组消息列表
			// Rereads the groups from the database off the main thread and then replaces the rows.
			new UpdateSessionTask().execute();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View view, int position,
			long id) {
		//修改此群组未读条数为0
		Groups mGroup = mAdapter.getItem(position);
		// The database write and the notification cancel happen only when the group has unread
		// messages. The notification id is the group's g_cgroup_id as an int.
		if(mGroup.getLocal_unread().intValue()!=0){
			mGroup.setLocal_unread(0);
			mDbUtils.updateGroup(mGroup);
			mNotificationUtils.cancelNotification(mGroup.getG_cgroup_id().intValue());
		}
		Intent intent = new Intent(this, GroupsChatActivity.class);
		// The group id passed on is the adapter's item id, narrowed to int.
		intent.putExtra("group_id", (int) mAdapter.getItemId(position));
		intent.putExtra("group_name", mAdapter.getItem(position).getTitle());
		intent.putExtra("group_p2p", mAdapter.getItem(position).getP2p());
		startActivity(intent);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	/**
	 * Sends an empty parameter map. The reply is handled in onReceive under the action of the same
	 * name.
	 */
	private void getChartGroupDatas() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		AppContext.getInstance().mNetManager
				.sendGetRequest("chat_groups", params);
	}

	private void handleResult(GroupChatSessionHandler handler) {
		// "e0000" marks success. The tips are chosen from the row count at this moment, before the
		// async task replaces the rows. With an empty list, the server list decides: 0 groups
		// gives the empty-data tip, and 3 groups gives the plain state.
		if ("e0000".equals(handler.code)) {// 成功
			new UpdateDbAsyncTask().execute(handler.data.getData());
			if(mAdapter.getCount()>0){//以前是有数据的
				mAppTipsManager.showTips(4, -1, false);
			}else{
				if(handler.data.getData().size() > 0){//线上共有数据
					mAppTipsManager.showTips(4, -1, false);
				}else{
					mAppTipsManager.showTips(3, R.string.tips_data_null, false);
				}
			}
		} else {//失败
			// Non-success code: a server error tip, with the flag depending on whether rows are
			// shown.
			if(mAdapter.getCount()==0){
				mAppTipsManager.showTips(5,
						R.string.tips_server_error, false);
			}else{
				mAppTipsManager.showTips(5,
						R.string.tips_server_error, true);
			}
		}
	}

	@Override
	protected void onSwitchClasses() {
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager
				.getCurrentClassesName());
		
		mAdapter.clearDatas();
		mAdapter.notifyDataSetChanged();
		// New helper instances are created and handed to the adapter, so the activity and the
		// adapter keep using the same pair.
		mDbUtils = new GroupDbUtils();
		mGroupsChatDbUtils = new GroupsChatDbUtils();
		mAdapter.setDbUtils(mGroupsChatDbUtils,mDbUtils);
		List<Groups> groups = mDbUtils.queryAllDatas();

		if (groups != null) {
			mAdapter.addDatas(groups,-1);
			mAppTipsManager.showTips(4,
					-1, true);
		} else {
			mAppTipsManager.showTips(
					1,
					R.string.tips_in_loading, false);
		}
		// After the cached groups are shown for the new class, the server is asked for an update.
		getChartGroupDatas();
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Only the adapter's in-memory list is emptied here.
		mAdapter.groups.clear();
		mAdapter.notifyDataSetChanged();
	}

	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.jingzhun){//跳转到精准教育
			Intent intentjz = new Intent(mCurrentActivity,
					MainTabsFragmentActivity.class);
			// FLAG_ACTIVITY_NEW_TASK starts the target in a new task.
			intentjz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intentjz);
		}else if(viewId == R.id.sign_in){//签到
			Intent intent = new Intent(mCurrentActivity,
					ParentSignInActivity.class);
			startActivity(intent);
		}
		
	}

	/**
	 * Set by the first back press. A second press while it is still true exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	
	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			ToastUtils.showShortToast(mCurrentActivity,
					R.string.jz_twitcexit_app);

			// The flag resets after 2000 ms. A second press within two seconds calls
			// super.onBackPressed; a later one shows the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}
	
	/**
	 * Only params[0] is used. The insert and the requery run off the main thread, and
	 * onPostExecute swaps the rows on the main thread.
	 */
	private class UpdateDbAsyncTask extends
			AsyncTask<List<Groups>, Void, List<Groups>> {

		@Override
		protected List<Groups> doInBackground(List<Groups>... params) {
			//更新数据库
			mDbUtils.branchInsert(params[0]);
			//返回最新列表
			return mDbUtils.queryAllDatas();
		}

		@Override
		protected void onPostExecute(List<Groups> result) {
			super.onPostExecute(result);
			mAdapter.clearDatas();
			mAdapter.addDatas(result,-1);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class UpdateSessionTask extends AsyncTask<Void,Void,Void>{

		/**
		 * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step.
		 */
		private List<Groups> latestGroups;

		@Override
		protected Void doInBackground(Void... params) {
			latestGroups = mDbUtils.queryAllDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//清空列表
			mAdapter.clearDatas();
			//加载最新列表
			mAdapter.addDatas(latestGroups,-1);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Passed to the service as replyTo, so service messages arrive at IncomingMessageHandler,
	 * created with this activity on the main thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
	private class IncomingMessageHandler extends Handler {
		 
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Code 7 carries an Integer-keyed map of pushed chats under "groupschat_push_datas".
			// Code 10 carries a group id in arg1, and that group is added with its unread count
			// reset to 0. The list is redrawn after every message, including unknown codes.
			switch (msg.what) {
			case 7:
				Map<Integer,ArrayList<GroupsChat>> allPushDatas = (Map<Integer, ArrayList<GroupsChat>>) msg.getData().getSerializable("groupschat_push_datas");
				if (allPushDatas != null && allPushDatas.size() > 0) {
					//未读更新
					mAdapter.refreshGroupUnreadCount(allPushDatas);
				}
				LogUtils.e("chat", "new msg -----");
				break;
				
			case 10:
				LogUtils.e("chat", "new session -----");
				int groupsId = msg.arg1;
				Groups groups = mDbUtils.queryGroupByGroupId(groupsId);
				if(groups != null){
					groups.setLocal_unread(0);
					mAdapter.addGroup(groups);
				}
				
				break;

			default:
				super.handleMessage(msg);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 初始化跟service相关的一些对象
	 */
	private Messenger mServiceMessenger = null;
	private ServiceConnection mConnection = this;
	/**
	 * Lets doUnbindService skip the goodbye message and the unbind call when no bind was made.
	 */
	boolean mIsBound;
	private void doBindService() {
		getApplicationContext().bindService(new Intent(this,WebSocketService.class), mConnection,Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			if(mServiceMessenger != null){
				try{
					// Message code 2 mirrors the connect message but sets activityStatus to false.
					// It is sent only while a service Messenger exists, and a RemoteException is
					// ignored so the unbind still happens.
					Message msg = Message.obtain(null,2);
					msg.replyTo = mMessenger;
					WebSocketServiceHelper helper = new WebSocketServiceHelper();
					helper.activity = GroupsChatSessionActivity.class.getSimpleName();
					helper.activityStatus = false;
					helper.groupId = -1;
					msg.getData().putSerializable("websocketservice_helper", helper);
					mServiceMessenger.send(msg);
				}catch(RemoteException e){}
			}
			getApplicationContext().unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder so messages can be sent; the first message, code 1, marks this screen
		// active with groupId -1.
		mServiceMessenger = new Messenger(service);
		try {
			WebSocketServiceHelper helper = new WebSocketServiceHelper();
			helper.activity = GroupsChatSessionActivity.class.getSimpleName();
			helper.activityStatus = true;
			helper.groupId = -1;
			Message msg = Message.obtain(null,1);
			msg.getData().putSerializable("websocketservice_helper", helper);
			msg.replyTo = mMessenger;
			mServiceMessenger.send(msg);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the Messenger makes doUnbindService skip the send after the service is gone.
		mServiceMessenger = null;
	}
}
