package com.lannerio.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;

import java.io.File;

public class NotificationUtils {
	/**
	 * Every notify uses the same id, so each update replaces the previous notification.
	 */
	private static final int NOTIFICATIONID = 0;

	/**
	 * The ids of the pulled album, notice and chat notifications, kept apart from the download's
	 * and from the chat groups' ids that cancelNotification takes.
	 */
	private static final int NOTIFICATIONID_ALBUM = -1;
	private static final int NOTIFICATIONID_NOTICE = -2;
	private static final int NOTIFICATIONID_CHAT = -3;

	/** The tab MainTabsActivity opens for a tapped notification: 1 album, 2 notice, 3 chat. */
	private static final int FLAG_ALBUM = 1;
	private static final int FLAG_NOTICE = 2;
	private static final int FLAG_CHAT = 3;

	private Context mContext;

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder mBuilder;

	public NotificationUtils(Context context) {
		mContext = context;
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

	/** Removes the download notification. */
	public void clearNotify() {
		mNotificationManager.cancel(NOTIFICATIONID);
	}

	public void pushAlbum(String title, String text) {
		push(NOTIFICATIONID_ALBUM, FLAG_ALBUM, title, text);
	}

	public void pushNotice(String title, String text) {
		push(NOTIFICATIONID_NOTICE, FLAG_NOTICE, title, text);
	}

	public void pushChat(String title, String text) {
		pushChat(NOTIFICATIONID_CHAT, title, text);
	}

	/** A chat group's message, under the group's id, which cancelNotification takes; a count under NOTIFICATIONID_CHAT. */
	public void pushChat(int groupId, String title, String text) {
		push(groupId, FLAG_CHAT, title, text);
	}

	/** Removes the notification of the chat group. */
	public void cancelNotification(int groupId) {
		mNotificationManager.cancel(groupId);
	}

	/**
	 * Shows a notification that, tapped, brings MainTabsActivity up with "notify_flag" naming the
	 * tab to show. The screen is named by its class name, so that this class, which AppContext
	 * builds, does not need the whole main screen to compile.
	 */
	private void push(int id, int flag, String title, String text) {
		Intent intent = new Intent();
		intent.setClassName(mContext, "com.lannerio.android.ui.MainTabsActivity");
		intent.putExtra("notify_flag", flag);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, flag, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setTicker(title);
		builder.setAutoCancel(true);
		builder.setDefaults(android.app.Notification.DEFAULT_SOUND);
		builder.setContentIntent(pendingIntent);
		mNotificationManager.notify(id, builder.build());
	}

}
