/*
 * Holds the app's single set of shared managers and device facts, built once by initialize and
 * read back through getInstance, which returns null until then. The constructor wires them in a
 * fixed order: the DBManager is created and its account database opened first, because
 * AccountManager and SettingManager are built on it. The per-account database is opened only when
 * a current account exists. Screen size and the bitmap cache are static, so they can be reached
 * without the instance.
 */
package com.lannerio.teacher.android;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.lannerio.teacher.android.broadcast.DataBroadcast;
import com.lannerio.teacher.android.manager.AccountManager;
import com.lannerio.teacher.android.manager.AppTipsManager;
import com.lannerio.teacher.android.manager.DBManager;
import com.lannerio.teacher.android.manager.NetManager;
import com.lannerio.teacher.android.manager.SettingManager;
import com.lannerio.teacher.android.utils.BitmapCache;
import com.lannerio.teacher.android.utils.NotificationUtils;
import com.lannerio.teacher.android.utils.localcache.ImageFetcher;

public class AppContext {

	// 单实例
	private static AppContext instance = null;

	// 账户管理器管理
	public AccountManager mAccountManager = null;
	// 网络管理器
	public NetManager mNetManager = null;
	// 数据存储器
	public DBManager mDbManager = null;
	// 设置管理器
	public SettingManager mSettingManager = null;
	// app提示管理器
	public AppTipsManager mAppTipsManager = null;
	// bitmap缓存器
	public static BitmapCache mBitmapCache = null;
	// bitmap管理器，负责图片资源缓存
	public ImageFetcher mImageFetcher = null;
	// 通知栏管理器
	public NotificationUtils mNotificationUtils = null;
	/**
	 * 附着上下文
	 */
	protected Context mContext = null;

	public static int mScreenWidth;
	public static int mScreenHeight;

	private DataBroadcast mBroadcast = null;

	/**
	 * Reopens the per-account database with the current account's uuid and class id; the
	 * constructor always sets mAccountManager, so on a constructed instance this guard never
	 * skips.
	 */
	public void init(){
		if (mAccountManager!=null){
			mDbManager.init(mAccountManager.getUUid(),mAccountManager.getClassId());
		}
	}
	public DataBroadcast getBroadcast() {
		return mBroadcast;
	}
	public Context getContext() {
		return mContext;
	}
	/**
	 * Delegates to the DataBroadcast made in the constructor, so mBroadcast is never null here;
	 * the two-argument form below passes a null bundle.
	 */
	public void sendBroadcast(String action, int type, Bundle data) {
		mBroadcast.sendBroadcast(action, type, data);
	}

	public void sendBroadcast(String action, int type) {
		sendBroadcast(action, type, null);
	}

	private AppContext(Context context) {
		mContext = context;

		if (mBitmapCache == null) {
			mBitmapCache = BitmapCache.getInstance();
		}
		if (mBroadcast == null) {
			mBroadcast = new DataBroadcast(mContext);
		}

		if (mDbManager == null) {
			mDbManager = new DBManager(mContext);
		}

		mDbManager.initAccountDb();

		if (mAccountManager == null) {
			mAccountManager = new AccountManager(mDbManager);
		}
		if (mAccountManager.getCurrentAccount() != null) {
			mDbManager.init(mAccountManager.getUUid(),
					mAccountManager.getClassId());
		}
		if (mNetManager == null) {
			mNetManager = new NetManager(mContext);
		}
		if (mSettingManager == null) {
			mSettingManager = new SettingManager(mDbManager);
		}
		if (mAppTipsManager == null) {
			mAppTipsManager = new AppTipsManager(mContext);
		}

		// Width and height are read once, at construction, and are not refreshed if the display
		// changes later.
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(mContext);
			mImageFetcher.setImageCache(mBitmapCache);
			mImageFetcher.setImageFadeIn(true);
		}
		if (mNotificationUtils == null) {
			mNotificationUtils = new NotificationUtils(mContext);
		}
	}

	/**
	 * 初始化单实例
	 * 
	 * @param context
	 */
	public static void initialize(Context context) {
		// Only the first call builds the instance; later calls, even with another Context, keep
		// the first one.
		if (instance == null) {
			instance = new AppContext(context);
		}
	}

	public static AppContext getInstance() {
		return instance;
	}
}
