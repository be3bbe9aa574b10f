/*
 * Holds one process-wide set of managers (database, account, settings, network, tips, split-class
 * saving, image fetching, notifications) plus the screen size, built once by initialize and read
 * through getInstance. The constructor wires them in dependency order: the account database opens
 * first, the account manager reads from it, and the per-account database and split saver are set
 * up with its uuid and class id only when a current account exists. loginOut drops the
 * account-bound managers and the singleton, so getInstance returns null until initialize runs
 * again. getSplitSaveManager rebuilds its chain lazily if that chain was cleared.
 */
package com.lannerio.android;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.manager.DBManager;
import com.lannerio.android.manager.NetManager;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.manager.SplitClassDbSaveManager;
import com.lannerio.android.utils.BitmapCache;
import com.lannerio.android.utils.NotificationUtils;
import com.lannerio.android.utils.localcache.ImageFetcher;

public class AppContext {
    private static AppContext instance = null;
    /**屏幕的宽度*/
    public static int mScreenWidth;
    /**屏幕的高度*/
    public static int mScreenHeight;
    public DBManager mDbManager = null;
    public AccountManager mAccountManager = null;
    public NetManager mNetManager = null;
    public SettingManager mSettingManager = null;
    /**
     * Static, so it is not cleared by loginOut and stays shared with the image fetcher.
     */
    public static BitmapCache mBitmapCache;
    public AppTipsManager mAppTipsManager = null;
    public SplitClassDbSaveManager mSplitDbSaveManager = null;
    protected Context mContext = null;
    private DataBroadcast mBroadcast = null;
    public ImageFetcher mImageFetcher;
    public NotificationUtils mNotificationUtils;

    private AppContext(Context context) {
        mContext = context;
        if (null == mBitmapCache){
            mBitmapCache = BitmapCache.getInstance();
        }
        if(null == mBroadcast) {
            mBroadcast = new DataBroadcast(mContext);
        }
        if(null == mDbManager){
            mDbManager = new DBManager(mContext);
        }
        // Opens the account database before AccountManager is created from this DBManager.
        mDbManager.initAccountDb();
        if(null == mAccountManager){
            mAccountManager = new AccountManager(mDbManager);
        }
        if(null == mSplitDbSaveManager) {
            mSplitDbSaveManager = SplitClassDbSaveManager.getInstance();
        }

        // With no current account, the per-account database and split saver are left uninitialized
        // here.
        if(mAccountManager.getCurrentAccount() != null) {
            mDbManager.init(mAccountManager.getUUid(), mAccountManager.getClassId());
            mSplitDbSaveManager.init(mAccountManager.getUUid(), mAccountManager.getClassId(), mDbManager);
        }

        if (null == mSettingManager){
            mSettingManager = new SettingManager(mAccountManager);
        }
        if(null == mNetManager){
            mNetManager = new NetManager(mContext);
        }
        if (null == mAppTipsManager){
            mAppTipsManager = new AppTipsManager(mContext);
        }
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();

        // Width always gets the shorter side and height the longer, whatever the orientation; for
        // example, a 1920x1080 landscape display gives width 1080 and height 1920.
        if (display.getWidth() > display.getHeight()){
           mScreenWidth = display.getHeight();
           mScreenHeight = display.getWidth();
        }else{
          mScreenWidth = display.getWidth();
          mScreenHeight = display.getHeight();
        }
        if (null == mImageFetcher){
            mImageFetcher = new ImageFetcher(mContext);
            // The fetcher stores and reads its images through the static bitmap cache.
            mImageFetcher.setImageCache(mBitmapCache);
            mImageFetcher.setImageFadeIn(true);
        }
        if(null == mNotificationUtils){
            mNotificationUtils = new NotificationUtils(mContext);
        }
    }

    /**
     * Does nothing if an instance already exists, so a later call with another context has no
     * effect.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new AppContext(context);
        }
    }

    /**
     * Returns null before initialize and after loginOut.
     */
    public static AppContext getInstance(){
        return instance;
    }


    /**
     * Re-initializes the per-account database with the current ids; unlike the constructor, it
     * does not check for a current account and leaves the split saver alone.
     */
    public void init(){
        if(mAccountManager != null) {
            mDbManager.init(mAccountManager.getUUid(), mAccountManager.getClassId());
        }
    }

    public DataBroadcast getBroadcast() {
        return mBroadcast;
    }

    public Context getContext() {
        return mContext;
    }

    public void sendBroadcast(String action, int type, Bundle data) {
        mBroadcast.sendBroadcast(action, type, data);
    }

    /**
     * Same as the three-argument form, with a null data bundle.
     */
    public void sendBroadcast(String action, int type) {
        sendBroadcast(action, type, null);
    }

    /**
     * Only when the saver has been cleared does it rebuild the database and account manager as
     * needed and set up the saver for a current account; otherwise it returns the existing saver.
     */
    public SplitClassDbSaveManager getSplitSaveManager(){
        if(null == mSplitDbSaveManager) {
            mSplitDbSaveManager = SplitClassDbSaveManager.getInstance();
            if (null == mDbManager) {
                mDbManager = new DBManager(mContext);
            }
            mDbManager.initAccountDb();
            if (null == mAccountManager) {
                mAccountManager = new AccountManager(mDbManager);
            }

            if (mAccountManager.getCurrentAccount() != null) {
                mDbManager.init(mAccountManager.getUUid(), mAccountManager.getClassId());
                mSplitDbSaveManager.init(mAccountManager.getUUid(), mAccountManager.getClassId(), mDbManager);
            }
        }

        return mSplitDbSaveManager;
    }

    /**
     * The broadcast, tips, image fetcher and notifications are dropped along with this instance,
     * while the static screen size and bitmap cache are kept; initialize must run again before
     * getInstance returns non-null.
     */
    public void loginOut(){
        mNetManager = null;
        mSettingManager = null;
        mSplitDbSaveManager = null;
        mAccountManager = null;
        mDbManager = null;

        instance = null;
    }
}
