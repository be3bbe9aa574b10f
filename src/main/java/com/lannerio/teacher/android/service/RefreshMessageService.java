/*
 * Each start queues a RefreshRunnable, which GETs "messages/refresh" with no parameters and parses
 * the reply. On code "e0000" it broadcasts the whole parsed reply as "message_refresh" and then
 * passes its data to NoticeDbUtils.bulkRefresh. Nothing here retries a failed request.
 */
package com.lannerio.teacher.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.db.common.NoticeDbUtils;
import com.lannerio.teacher.android.net.hanlder.MessageRrefreshHanlder;
import com.lannerio.teacher.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

public class RefreshMessageService extends Service {

	private static final String TAG = RefreshMessageService.class
			.getSimpleName();

	ThreadPoolManager mManager = ThreadPoolManager.getInstance();

	NoticeDbUtils mNoticeDbUtils;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created on the first start and shared by every later runnable.
		if (mNoticeDbUtils == null) {
			mNoticeDbUtils = new NoticeDbUtils();
		}
		mManager.addTask(new RefreshRunnable());
		return Service.START_NOT_STICKY;
	}

	class RefreshRunnable implements Runnable {

		@Override
		public void run() {
			String str = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("messages/refresh", null);
			Gson gson = new Gson();
			MessageRrefreshHanlder messageHandler = gson.fromJson(str,
					MessageRrefreshHanlder.class);
			// Gson returns null for a null or empty response, so that case sends nothing and
			// updates nothing.
			if (messageHandler != null
					&& messageHandler.code
							.equals("e0000")) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("message_refresh", messageHandler);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast(
								"message_refresh",
								1048577,
								bundle);
				// The database is refreshed after the broadcast has been sent.
				mNoticeDbUtils.bulkRefresh(messageHandler.data);
			}
		}
	}
}
