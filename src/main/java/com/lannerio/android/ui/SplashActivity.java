package com.lannerio.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.net.handler.UpdateHandler;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

/**
 * Shows a splash layout for 1.5 seconds and then routes the user onward. initData posts a delayed
 * message to the handler, which starts CheckUpdateTask and calls init. init restores a saved login
 * into the account manager and opens the main tabs, or else opens the login screen, and then
 * finishes the splash. The update check reports its result by broadcasting through the application
 * object, because by then this screen has usually closed.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before the handler routes away from the splash.
	 */
	private static final int DELEYED_TIME = 1500;
	private static final int START_MAIN_TAB = 1;
	private static final String DOWNLOAD_APKDIR = "download_apk";

	private Dialog mUpdateAlertDialog;
	private AccountDbUtils mAccountDbUtils;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			switch (what) {
			case START_MAIN_TAB:
				// 检查更新
				new CheckUpdateTask().execute();
				init();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		MobclickAgent.updateOnlineConfig(mCurrentActivity);
		// Routing waits for this delayed message; onDestroy removes it if the screen is closed
		// first.
		handler.sendEmptyMessageDelayed(START_MAIN_TAB, DELEYED_TIME);

		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	/**
	 * 检查之前用户是否已登录
	 */
	private boolean isHasLogined() {

		boolean result = false;
		Account currentaccount = mAccountDbUtils.getCurrentLoginAccount();
		// A stored account counts as logged in only when its classes field is non-null as well.
		if (currentaccount != null && currentaccount.classes != null) {
			// Loads the restored account into the in-memory account manager before the main tabs
			// open.
			AppContext.getInstance().mAccountManager.LoginSuccess(currentaccount, true);// 保存到缓存当中
			result = true;
		}
		return result;
	}

	public void init() {

		if (isHasLogined()) {
			// 打开首页
			Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		} else {
			// 进入登录的activity
			Intent intent = new Intent(mCurrentActivity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}
		// Finishing the splash keeps back navigation from returning to it.
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending routing message so a splash closed within 1.5 seconds does not still
		// open another screen.
		handler.removeMessages(START_MAIN_TAB);
		if (mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()) {
			mUpdateAlertDialog.cancel();
		}
	}

	/**
	 * 开启上传队列服务
	 */
	private void startUploadService() {
		Intent intent = new Intent(mCurrentActivity, UploadService.class);
		startService(intent);
	}

	class CheckUpdateTask extends AsyncTask<Void, Void, UpdateHandler> {

		/**
		 * 工作线程,后台线程
		 * 
		 * 运行在非UI线程，主要用于异步操作，通过publicProgress来更新进度信息
		 */
		@Override
		protected UpdateHandler doInBackground(Void... params) {
			return checkNewVersion();
		}

		/**
		 * 在doInBackGround方法之后执行的方法，运行在UI线程
		 * 
		 * 一般用于执行后更新UI
		 */
		@Override
		protected void onPostExecute(UpdateHandler result) {
			super.onPostExecute(result);

			// Only a reply with code "e0000" is broadcast, with its data under the "updateinfo"
			// key; a null reply, from no network or bad JSON, sends nothing.
			if (result != null && result.code.equalsIgnoreCase("e0000")) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("updateinfo", result.data);
				AppContext.getInstance().sendBroadcast("check_update",
						1048581, mBundle);
			}
		}

		/**
		 * 检测版本更新
		 */
		private UpdateHandler checkNewVersion() {
			UpdateHandler mUpdateHandler = null;
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				TreeMap<String, String> params = new TreeMap<String, String>();
				// 获取应用程序的版本号
				params.put("ver", UIUtils.getAppVersionName(mCurrentActivity));
				// A timeout of 5000 is passed as a request parameter string.
				params.put("so_timeout", "5000");

				// 网络请求方法
				String json = AppContext.getInstance().mNetManager.sendHttpGetRequest(
						"current_version", params);

				// An empty response or JsonSyntaxException leaves the result null.
				if (!TextUtils.isEmpty(json)) {

					try {
						mUpdateHandler = new Gson().fromJson(json, UpdateHandler.class);
					} catch (JsonSyntaxException e) {
						mUpdateHandler = null;
					}
				}
			}
			return mUpdateHandler;
		}
	}

}
