/*
 * Fetches new chat messages for one group. Each start reads "group_id" (default 0), looks up the
 * highest stored chat id for that group and queues a PollRunnable. The runnable GETs
 * "chat_groups/chats" with those two values. On code "e0000" with a non-empty list, it broadcasts
 * the messages as "pollmessage_refresh" and then batch-inserts them into the database.
 */
package com.lannerio.teacher.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.db.common.GroupsChatDbUtils;
import com.lannerio.teacher.android.net.hanlder.MessageHandler;
import com.lannerio.teacher.android.utils.LogUtils;
import com.lannerio.teacher.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * @desc 该服务主要是为了获取新消息
 * 
 */
public class PollService extends Service {

	private static final String TAG = PollService.class.getSimpleName();

	ThreadPoolManager mThreadPoolManager = null;

	/**
	 * 当前班级的ID
	 * 
	 */
	private int mGroupId;

	private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();

	public PollService() {
		mThreadPoolManager = ThreadPoolManager.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) { 
			mGroupId = intent.getIntExtra("group_id", 0);
			// The highest stored chat id is sent as the "new" parameter.
			int maxchatId = mGroupsChatDbUtils.queryMaxGroupsChatId(mGroupId);
			LogUtils.d(TAG, "maxchatId =" + maxchatId);
			PollRunnable runnable = new PollRunnable(mGroupId, maxchatId);
			mThreadPoolManager.addTask(runnable);
		}
		// With START_STICKY the system may restart the service with a null intent, and then
		// nothing is queued.
		return Service.START_STICKY;
	}

	class PollRunnable implements Runnable {

		private int mGroupId;
		private int mMaxChatId;

		public PollRunnable(int groupId, int maxChatId) {
			mGroupId = groupId;
			mMaxChatId = maxChatId;
		}

		@Override
		public void run() {
			TreeMap<String, String> paramsmap = new TreeMap<String, String>();
			paramsmap.put("cgroup_id", mGroupId + "");
			paramsmap.put("new", mMaxChatId + "");
			String value = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("chat_groups/chats", paramsmap);
			if (!TextUtils.isEmpty(value)) {
				MessageHandler handler = new Gson().fromJson(value,
						MessageHandler.class);
				if (handler.code.equalsIgnoreCase("e0000")
						&& handler.data != null && handler.data.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("group_message",
							(ArrayList) handler.data);
					AppContext
							.getInstance()
							.getBroadcast()
							.sendBroadcast(
									"pollmessage_refresh",
									1048581,
									bundle);
					// The insert runs after the broadcast, so a receiver that queries the database
					// at once may not yet see these rows.
					mGroupsChatDbUtils.batchInsertGroupsChat(handler.data);
				}

			}
		}
	}

}
