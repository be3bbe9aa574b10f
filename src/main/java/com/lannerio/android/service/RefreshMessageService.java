/*
 * Refreshes notices once per start command. A RefreshRunnable on the shared thread pool calls the
 * messages/refresh endpoint, broadcasts the parsed reply when its code is e0000, and passes its
 * data to the notice database helper for a bulk refresh. START_NOT_STICKY means the system does
 * not restart the service after killing it.
 */
package com.lannerio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.net.handler.MessageRrefreshHanlder;
import com.lannerio.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.acra.ACRA;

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
		// Created on the first start and reused by every later runnable.
		if (mNoticeDbUtils == null)
			mNoticeDbUtils = new NoticeDbUtils();
		mManager.addTask(new RefreshRunnable());
		return START_NOT_STICKY;
	}

	class RefreshRunnable implements Runnable {

		public void run() {
			String result = "";
			try {
				result = AppContext.getInstance().mNetManager
						.sendHttpGetRequest("messages/refresh", null);
				MessageRrefreshHanlder handler = new Gson().fromJson(result,
						MessageRrefreshHanlder.class);
				if (handler != null
						&& handler.code.equals("e0000")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("message_refresh", handler);
					AppContext
							.getInstance()
							.getBroadcast()
							.sendBroadcast("message_refresh",
									1048577,
									bundle);
					mNoticeDbUtils.bulkRefresh(handler.data);
				}
			} catch (JsonSyntaxException e) {
				ACRA.getErrorReporter().putCustomData("jsonresult", result);
				ACRA.getErrorReporter().uncaughtException(
						Thread.currentThread(), e);
			}

		}

	}

}
