/*
 * Uploads queued image chats in the background: a start request, when no pass is running and an
 * account is signed in, sets a class-wide flag and queues a SendRunnable on the thread pool. The
 * runnable reads the unsent chats, re-reads each one, uploads those with an image, and clears the
 * flag in finally so a later start can run another pass. PercentListener turns byte counts into
 * percent broadcasts while a file goes up; on a success reply the chat is marked sent, saved and
 * broadcast.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.net.handler.SendMessageHandler;
import com.lannerio.android.net.upload.ProgressMultipartEntity.ProgressListener;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * 发送还没传上去的图片聊天消息（状态1，类型1）：逐条上传，进度用 "update_filechat_uploadpercent"
 * 广播，成功后标为已发送（状态0）并广播 "send_message_success"。
 */
public class SendChatMessageService extends Service {

	public static final String TAG = "SendChatMessageService";
	/** 正在上传，再次启动时不重复上传 */
	private static boolean sUploading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Locks on the class because the flag is static and cleared from the pool thread; check
		// and set happen together so two starts cannot queue two passes.
		synchronized (SendChatMessageService.class) {
			if (!sUploading && AppContext.getInstance() != null
					&& AppContext.getInstance().mAccountManager.getCurrentAccount() != null) {
				sUploading = true;
				ThreadPoolManager.getInstance().addTask(new SendRunnable(new GroupsChatDbUtils()));
			}
		}
		// START_NOT_STICKY: if the process is killed the service is not recreated until something
		// starts it again.
		return Service.START_NOT_STICKY;
	}

	class SendRunnable implements Runnable {
		private final GroupsChatDbUtils mGroupsChatDbUtils;

		SendRunnable(GroupsChatDbUtils groupsChatDbUtils) {
			mGroupsChatDbUtils = groupsChatDbUtils;
		}

		@Override
		public void run() {
			try {
				List<GroupsChat> chats = mGroupsChatDbUtils.queryUnuploadChat();
				for (GroupsChat chat : chats) {
					// Re-read so the upload uses the current stored row; chats whose row is gone
					// or that have no image are skipped.
					GroupsChat stored = mGroupsChatDbUtils.queryGroupsChat(chat);
					if (stored != null && stored.image != null) {
						upload(stored);
					}
				}
			} finally {
				synchronized (SendChatMessageService.class) {
					sUploading = false;
				}
			}
		}

		private void upload(GroupsChat chat) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("cgroup_id", chat.getCg_id() + "");
			String result = AppContext.getInstance().mNetManager.uploadChatMedia("chat_groups/chats", params,
					new PercentListener(chat), chat);
			// An empty result leaves the stored chat untouched, still unsent.
			if (TextUtils.isEmpty(result)) {
				return;
			}
			SendMessageHandler handler = null;
			try {
				handler = new Gson().fromJson(result, SendMessageHandler.class);
			} catch (JsonSyntaxException e) {
				LogUtils.e(TAG, "bad reply " + result);
			}
			// Only a reply with code e0000 and data updates the chat; parse failures and error
			// codes leave it untouched.
			if (handler != null && "e0000".equalsIgnoreCase(handler.code) && handler.data != null) {
				chat.setG_chat_id(handler.data.getG_chat_id());
				chat.setCreated_at(handler.data.getCreated_at());
				chat.setStatus(0);
				if (handler.data.image != null) {
					chat.image.setUrl(handler.data.image.getUrl());
				}
				chat.resetImage();
				mGroupsChatDbUtils.updateChatGroup(chat);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupschat", chat);
				AppContext.getInstance().sendBroadcast("send_message_success", 1048581, bundle);
			}
		}
	}

	/** 按已发送的字节数算出百分比，变了才广播 */
	static class PercentListener implements ProgressListener {
		private final GroupsChat mChat;
		private int mLastPercent = -1;

		PercentListener(GroupsChat chat) {
			mChat = chat;
		}

		@Override
		public void transferred(long num) {
			// Guards the division below; without a known length no progress is broadcast.
			if (mChat.image.filelength <= 0) {
				return;
			}
			// Capped at 100 since the counted multipart body can be longer than the file; e.g.
			// 51200 of 102400 bytes gives 50.
			int percent = (int) Math.min(100, num * 100 / mChat.image.filelength);
			// Broadcasts only on change, so a file produces at most 101 broadcasts (0 to 100)
			// however many write calls occur.
			if (percent != mLastPercent) {
				mLastPercent = percent;
				mChat.progress.set(percent);
				Hashtable<Long, GroupsChat> chats = new Hashtable<Long, GroupsChat>();
				chats.put(mChat.getId(), mChat);
				Bundle bundle = new Bundle();
				bundle.putSerializable("refresh_filechat_list", chats);
				AppContext.getInstance().sendBroadcast("update_filechat_uploadpercent", 1048581, bundle);
			}
		}
	}
}
