/*
 * Keeps one push WebSocket per signed-in AppContext and fans incoming chats out to bound screens.
 * Screens bind, receive IncomingHandler's Messenger and register, which also triggers connect;
 * connect reuses the current socket when it belongs to the same AppContext. onMessage and retries
 * are posted to a main-looper Handler, so pushes, map updates and DB writes share the main thread.
 * onPush saves each chat, raises unread counts, tells screens and may post a notification;
 * NewGroupTask fetches the group list when a chat names an unknown group.
 */
package com.lannerio.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.bean.WebSocketServiceHelper;
import com.lannerio.android.db.common.CommonDaoSession;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.Groups;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsDao;
import com.lannerio.android.manager.WebSocketManager;
import com.lannerio.android.net.ApiParams;
import com.lannerio.android.net.handler.GroupChatSessionHandler;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 热聊服务：界面通过Messenger绑定并登记自己（1 登记，2 注销），告知推送设置（9，arg1=设置值）、
 * 退出登录（11）和切换班级（12，arg1=班级ID）。登记的界面的Messenger用于回发消息。
 * 它保持推送的WebSocket：每条推来的群聊消息存进它班级的数据库，加未读数，告诉登记的界面
 * （7 新消息，10 新群组），界面没在看那个群时按推送设置发通知。
 */
public class WebSocketService extends Service implements WebSocketClient.Listener {

	private static final String TAG = "WebSocketService";
	/** 断开后重连的间隔 */
	private static final int RETRY_DELAY = 5 * 1000;
	/** Account.setting 的推送位：群聊 8，点对点（孩子）聊天 32 */
	private static final int PUSH_GROUP_CHAT = 8;
	private static final int PUSH_KID_CHAT = 32;

	/** 已登记的界面：界面类名 → 它的Messenger */
	final Map<String, Messenger> mClients = new HashMap<String, Messenger>();
	/** 已登记的界面：界面类名 → 它告知的状态（打开的群组） */
	final Map<String, WebSocketServiceHelper> mHelpers = new HashMap<String, WebSocketServiceHelper>();
	/** 推送设置（Account.setting） */
	int mSetting;
	/** 当前班级ID */
	int mClassesId;

	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private WebSocketManager mWebSocketManager;
	/** 连接时登录的那个AppContext；退出登录后它不再是当前的，旧连接就关掉 */
	private AppContext mConnectedContext;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connect();
		// START_STICKY: if the process is killed the system recreates the service and calls
		// onStartCommand again, which reconnects.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing mWebSocketManager and mConnectedContext makes any pending retry or late push
		// find no match and do nothing.
		disconnect();
	}

	/** 已登录且还没连上时，连到推送地址，握手带签名 */
	private void connect() {
		AppContext context = AppContext.getInstance();
		if (context == null || context.mAccountManager == null
				|| context.mAccountManager.getCurrentAccount() == null
				|| TextUtils.isEmpty(context.mAccountManager.getAuthToken())) {
			return;
		}
		// The same login already has a manager: it only reconnects when the socket is down,
		// without building a new client.
		if (mWebSocketManager != null && mConnectedContext == context) {
			if (!mWebSocketManager.isWebSocketConnected()) {
				mWebSocketManager.retryConnect();
			}
			return;
		}
		// A new or different login: the old socket is dropped first so only one connection exists,
		// then the owning context is recorded.
		disconnect();
		mConnectedContext = context;
		mClassesId = context.mAccountManager.getClassId();
		// Setting may be null; then mSetting keeps its previous value, 0 on a fresh service, so no
		// notification bits are on.
		if (context.mAccountManager.getCurrentAccount().getSetting() != null) {
			mSetting = context.mAccountManager.getCurrentAccount().getSetting();
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(ApiParams.WebSocket.UID, context.mAccountManager.getUUid() + "");
		params.put(ApiParams.WebSocket.USERTYPE, Config.USERTYPE);
		mWebSocketManager = new WebSocketManager(getApplicationContext());
		mWebSocketManager.initWebClient(Config.WS_PUSH, params, this);
		mWebSocketManager.retryConnect();
	}

	private void disconnect() {
		if (mWebSocketManager != null) {
			mWebSocketManager.disconnect();
			mWebSocketManager = null;
		}
		mConnectedContext = null;
	}

	@Override
	public void onConnect() {
		LogUtils.d(TAG, "connected");
	}

	@Override
	public void onMessage(final String message) {
		// Hops to the main thread so pushes are handled in order on the same thread as
		// IncomingHandler's map updates.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				onPush(message);
			}
		});
	}

	@Override
	public void onMessage(byte[] data) {
	}

	@Override
	public void onDisconnect(int code, String reason) {
		LogUtils.d(TAG, "disconnected " + code + " " + reason);
		// the same login connects again, unless the socket was closed on purpose (logout)
		final WebSocketManager manager = mWebSocketManager;
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (manager != null && manager == mWebSocketManager && mConnectedContext == AppContext.getInstance()) {
					manager.retryConnect();
				}
			}
		}, RETRY_DELAY);
	}

	@Override
	public void onError(Exception error) {
		LogUtils.e(TAG, "socket error " + error);
	}

	/** 一条推送的群聊消息（GroupsChat的JSON） */
	private void onPush(String message) {
		// A push arriving for a login that is no longer current closes the stale socket instead of
		// writing into the new account's data.
		if (mConnectedContext == null || AppContext.getInstance() != mConnectedContext) {
			disconnect();
			return;
		}
		GroupsChat chat;
		try {
			chat = new Gson().fromJson(message, GroupsChat.class);
		} catch (RuntimeException e) {
			LogUtils.e(TAG, "not a chat: " + message);
			return;
		}
		if (chat == null || chat.getCg_id() == null) {
			return;
		}
		int groupId = chat.getCg_id();
		// Chats whose class id is null or 0 are filed under the current class.
		if (chat.getClass_id() == null || chat.getClass_id() == 0) {
			chat.setClass_id(mClassesId);
		}
		List<GroupsChat> chats = new ArrayList<GroupsChat>();
		chats.add(chat);
		AppContext.getInstance().getSplitSaveManager().batchInsertGroupsChat(chats);

		// Computed once and reused: it decides whether unread is raised, which screens hear of the
		// chat, and whether to notify.
		boolean showing = isGroupShowing(groupId);
		Groups group = null;
		// Current class: its default session is used and screens are told. Another class only gets
		// its unread count raised in that class's session, with no screen message.
		if (chat.getClass_id() == mClassesId) {
			group = new GroupDbUtils().queryGroupByGroupId(groupId);
			// Unknown group: NewGroupTask fetches it and raises its unread count after saving, so
			// nothing is raised here.
			if (group == null) {
				ThreadPoolManager.getInstance().addTask(new NewGroupTask(groupId, showing));
			} else if (!showing) {
				raiseUnread(AppContext.getInstance().mDbManager.getCommonDaoSession(), groupId);
			}
			HashMap<Integer, ArrayList<GroupsChat>> pushDatas = new HashMap<Integer, ArrayList<GroupsChat>>();
			pushDatas.put(groupId, new ArrayList<GroupsChat>(chats));
			// -1 means no screen has this group open, so every registered screen receives the
			// message.
			tellClients(pushDatas, showing ? groupId : -1);
		} else {
			group = raiseUnread(AppContext.getInstance().mDbManager.getCommonDaoSession(chat.getClass_id()), groupId);
		}
		// Example: mSetting 40 (8+32) notifies for both kinds; mSetting 8 notifies only group
		// chats, since a p2p chat needs bit 32.
		int pushBit = chat.getP2p() == 1 ? PUSH_KID_CHAT : PUSH_GROUP_CHAT;
		if (!showing && (mSetting & pushBit) != 0) {
			// Falls back to the sender as title when the group row is not known, e.g. while it is
			// still being fetched.
			String title = group != null ? group.getTitle() : chat.getSender();
			String text = chat.getType() != null && chat.getType() == GroupsChat.TYPE_IMAGE ? "[图片]" : chat.getText();
			AppContext.getInstance().mNotificationUtils.pushChat(groupId, title,
					TextUtils.isEmpty(chat.getSender()) ? text : chat.getSender() + "：" + text);
		}
	}

	/** 某个登记的界面正打开着这个群组的聊天 */
	private boolean isGroupShowing(int groupId) {
		for (WebSocketServiceHelper helper : mHelpers.values()) {
			if (helper.activityStatus && helper.groupId == groupId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * what=7 带着按群组分的新消息；群组的聊天正打开着时只告诉那个界面（未读数不加）。
	 */
	private void tellClients(HashMap<Integer, ArrayList<GroupsChat>> pushDatas, int showingGroupId) {
		for (Map.Entry<String, Messenger> client : mClients.entrySet()) {
			WebSocketServiceHelper helper = mHelpers.get(client.getKey());
			// While a group is open, only screens whose helper shows that group get the message;
			// others, including ones without a helper, are skipped.
			if (showingGroupId != -1 && (helper == null || helper.groupId != showingGroupId)) {
				continue;
			}
			// A fresh Message per client, since a Message cannot be sent twice; all of them carry
			// the same map.
			Message msg = Message.obtain(null, 7);
			msg.getData().putSerializable("groupschat_push_datas", pushDatas);
			send(client.getValue(), msg);
		}
	}

	private void send(Messenger messenger, Message msg) {
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			LogUtils.e(TAG, "client gone " + e);
		}
	}

	/**
	 * 群组的本地未读数加一（存在班级的数据库里）。存的是一个新对象：界面拿着的是已载入的那个
	 * （会话的identity scope），它们自己加上推来的条数（what=7）。
	 */
	private Groups raiseUnread(CommonDaoSession session, long groupId) {
		// No session for that class means there is nothing to update.
		if (session == null) {
			return null;
		}
		GroupsDao dao = session.getGroupsDao();
		// Matched by the server group id; only the first match is updated.
		List<Groups> groups = dao.queryBuilder().where(GroupsDao.Properties.G_cgroup_id.eq(groupId)).list();
		if (groups.isEmpty()) {
			return null;
		}
		Groups g = groups.get(0);
		// Example: local_unread 3 becomes 4; the server unread and the other columns are copied
		// unchanged.
		Groups raised = new Groups(g.getG_cgroup_id(), g.getTitle(), g.getAvatar(), g.getUnread(),
				g.getLocal_unread() + 1, g.getVersion(), g.getP2p());
		dao.update(raised);
		return raised;
	}

	/**
	 * 推来的消息属于本地还没有的群组：取群组列表存下，再告诉界面（what=10 和 "update_groups_session"）。
	 */
	class NewGroupTask implements Runnable {
		private final int mGroupId;
		private final boolean mShowing;

		NewGroupTask(int groupId, boolean showing) {
			mGroupId = groupId;
			mShowing = showing;
		}

		@Override
		public void run() {
			// Runs on a pool thread: the request and parse happen here, while DB writes and client
			// messages are posted back to the main thread.
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups",
					new TreeMap<String, String>());
			if (TextUtils.isEmpty(result)) {
				return;
			}
			final GroupChatSessionHandler handler = new Gson().fromJson(result, GroupChatSessionHandler.class);
			if (handler == null || !"e0000".equalsIgnoreCase(handler.code) || handler.data == null) {
				return;
			}
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The fetched groups are saved first so raiseUnread can find the new row; if
					// the list still lacks it, raiseUnread returns null and nothing is raised.
					new GroupDbUtils().branchInsert(handler.data.getData());
					if (!mShowing) {
						raiseUnread(AppContext.getInstance().mDbManager.getCommonDaoSession(), mGroupId);
					}
					for (Messenger client : mClients.values()) {
						// what=10 carries the group id in arg1 and 0 in arg2.
						send(client, Message.obtain(null, 10, mGroupId, 0));
					}
					AppContext.getInstance().sendBroadcast("update_groups_session", 1048581);
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any message may carry a helper, but only registration and unregistration use it.
			WebSocketServiceHelper helper = (WebSocketServiceHelper) msg.getData()
					.getSerializable("websocketservice_helper");
			switch (msg.what) {
			case 1:
				if (helper != null && msg.replyTo != null) {
					// Keyed by the activity name, so a screen that registers again replaces its
					// earlier Messenger and state.
					mClients.put(helper.activity, msg.replyTo);
					mHelpers.put(helper.activity, helper);
				}
				// Registering also connects, so binding after sign-in is enough to start the
				// socket.
				connect();
				break;
			case 2:
				if (helper != null) {
					mClients.remove(helper.activity);
					mHelpers.remove(helper.activity);
				}
				break;
			case 9:
				// Takes effect from the next push on; the socket is not touched.
				mSetting = msg.arg1;
				break;
			case 11:
				// Logout forgets every screen and closes the socket; a registration after the next
				// sign-in connects again.
				mClients.clear();
				mHelpers.clear();
				disconnect();
				break;
			case 12:
				// Only changes which class counts as current for later pushes; the connection
				// itself is kept.
				mClassesId = msg.arg1;
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
}
