package com.lannerio.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lannerio.android.AppContext;

import java.io.File;

public class NotificationUtils {
	/**
	 * Every notify uses the same id, so each update replaces the previous notification.
	 */
	private static final int NOTIFICATIONID = 0;

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;

	public NotificationUtils(Context context) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Must run before either update method, which use mBuilder. The small icon is set only for a
	 * positive resId.
	 */
	public void prepareNotifaction(String title, String content, int resId) {
		mBuilder = new NotificationCompat.Builder(AppContext.getInstance()
				.getContext());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(content);
		if (resId > 0) {
			mBuilder.setSmallIcon(resId);
		}
	}

	public void updateDownloadProgress(int max, int progress) {
		mBuilder.setProgress(max, progress, false);
		mNotificationManager.notify(NOTIFICATIONID, mBuilder.build());
	}

	public void updateDownloadComplete(String title, String content,
			String filepath) {
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(content);
		// Max and progress of 0 remove the progress bar.
		mBuilder.setProgress(0, 0, false);

		Intent installintent = new Intent(Intent.ACTION_VIEW);
		// Tapping the finished notification opens the file as an APK for install.
		installintent.setDataAndType(Uri.fromFile(new File(filepath)),
				"application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(
				AppContext.getInstance().getContext(), 0, installintent, 0);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(NOTIFICATIONID, mBuilder.build());
	}

}
