/*
 * Start screen that checks for a newer app version and then routes to the main tabs or the login
 * screen. initData sets up AppContext before anything else uses it, starts CheckUpdateTask and
 * builds the account database helper. When the server reports an update, a dialog offers the
 * download; for a forced update the activity finishes after either choice, otherwise init routes
 * onward. DownloadTask saves the package into the external cache and reports progress and
 * completion through the notification helper.
 */
package com.lannerio.teacher.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.bean.UpdateInfo;
import com.lannerio.teacher.android.db.account.Account;
import com.lannerio.teacher.android.db.account.AccountDbUtils;
import com.lannerio.teacher.android.net.hanlder.UpdateHandler;
import com.lannerio.teacher.android.utils.DialogFactory;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.NetUtils;
import com.lannerio.teacher.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

public class SplashActivity  extends BaseActivity{
	
	private AccountDbUtils mAccountDbUtils;
	private Dialog mUpdateAlertDialog;
	/**
	 * Subfolder of the external cache where the downloaded package is written.
	 */
	private static final String DOWNLOAD_APKDIR = "download_apk";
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
		// Must come first: the database and network managers used below and in the tasks come from
		// this instance.
		AppContext.initialize(getApplicationContext());
		// The check starts before mAccountDbUtils is set; its onPostExecute, which may call init,
		// runs later on the main thread, after initData has returned.
		new CheckUpdateTask().execute();//检测版本更新
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	private boolean isHasLogined() {
		// Counts as logged in only if a current account exists with at least one class; that
		// account is then passed to the account manager before returning true.
		Account currentaccount = mAccountDbUtils.getCurrentLoginAccount();
		if (currentaccount != null && currentaccount.classes != null && currentaccount.classes.size()>0) {
			AppContext.getInstance().mAccountManager.LoginSuccess(currentaccount, true);
			return true;
		}
		return false;
	}
	
	
	
	
	
	
	public void init(){
		if (isHasLogined()) {
			Intent Main = new  Intent(mCurrentActivity,MainTabsActivity.class);
			// CLEAR_TOP clears activities above an existing instance of the target, and finish
			// removes the splash in either branch.
			Main.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIUtils.startActivityWrapper(mCurrentActivity, Main );	
		}else {
			Intent Login = new Intent(mCurrentActivity,LoginActivity.class);
			Login.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIUtils.startActivityWrapper(mCurrentActivity, Login);
		}
		finish();
	}
	
	private void startDownload(UpdateInfo info) {
		// Does nothing without update info or a URL; otherwise the download notification is
		// prepared before the task starts.
		if (info != null && !TextUtils.isEmpty(info.url)) {
			AppContext.getInstance().mNotificationUtils.prepareNotifaction(getString(R.string.app_name),getString(R.string.update_downloading),R.drawable.icon);
			DownloadTask task = new DownloadTask(mCurrentActivity);
			task.execute(info.url);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a still-visible update dialog so it is not left on a destroyed activity.
		if(mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()){
			mUpdateAlertDialog.cancel();
		}
	}
	
	class CheckUpdateTask extends AsyncTask<Void, Void, UpdateHandler>{
		
		@Override
		protected UpdateHandler doInBackground(Void... params) {
			return checkNewVersion();
		}
		@Override
		protected void onPostExecute(final UpdateHandler result) {
			super.onPostExecute(result);
			// Only a reply with code "e0000" shows the dialog; null, a failed parse or any other
			// code goes straight to init.
			if (result != null && result.code.equalsIgnoreCase("e0000")) {
				
				DialogFactory.WarningDialogListener listener = new DialogFactory.WarningDialogListener() {
					@Override
					public void onWarningDialogOK(int what) {
						// OK always starts the download; with force set or no data the activity
						// then finishes instead of routing on.
						startDownload(result.data);//开启下载
						
						if (result.data != null && !result.data.force) {
							init();
						}else{
							finish();
						}
					}

					@Override
					public void onWarningDialogMiddle(int what) {
						
					}

					@Override
					public void onWarningDialogCancel(int what) {
						if (result.data != null && !result.data.force) {
							init();
						}else{
							finish();
						}
					}
				};
				mUpdateAlertDialog = DialogFactory.createSureCancleWarningDialog(mCurrentActivity, -1, getString(R.string.update_title), result.data.message, -1, listener);
				// A forced update makes the dialog non-cancelable, so back cannot dismiss it.
				if (result.data != null && result.data.force) {
					mUpdateAlertDialog.setCancelable(false);
				}
				if(!mUpdateAlertDialog.isShowing()){
					mUpdateAlertDialog.show();
				};
			}else {
				init();
			}
		}
		
		private UpdateHandler checkNewVersion() {
			UpdateHandler result = null;
			// Without a network the check returns null and the splash routes on at once; the
			// version name is sent as "ver", and an empty reply or malformed JSON also yields
			// null.
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				String url = "current_version";
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("ver", UIUtils.getAppVersionName(mCurrentActivity));
				String version_result = AppContext.getInstance().mNetManager.sendHttpGetRequest(url, params);
				if (!TextUtils.isEmpty(version_result)) {
					Gson gson = new Gson();
					try {
						result = gson.fromJson(version_result, UpdateHandler.class);
					} catch (JsonSyntaxException e) {
						result = null;
					}
				}
			}
			return result;
		}
	}
	private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private String filepath;
        public int fileLength = 0;
        public DownloadTask(Context context) {
            this.context = context;
            File apkdir = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath()+File.separator+DOWNLOAD_APKDIR);
            if (!apkdir.exists()) {
    			apkdir.mkdirs();
    		}
            // The file name is fixed, so each download overwrites the previous package.
            filepath =ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator+DOWNLOAD_APKDIR+File.separator+"lannerio.apk";
        }
        @Override
        protected String doInBackground(String... sUrl) {
            // keep the CPU running while the download is in progress
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the transfer; the finally block
            // releases it on every path, including early return and cancel.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status returns a message instead of saving the body; any non-null
                    // result skips the completion notification.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(filepath);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads 4 KB chunks and publishes the running byte total, e.g. three full reads
                // publish 12288; nothing is published when the server gave no length, since
                // getContentLength then returns -1.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // On cancel AsyncTask calls onCancelled rather than onPostExecute, so no
                        // completion notice is shown.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) total);
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes a non-null result string, which also suppresses the
                // completion notification.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    
                }
                if (connection != null)
                    connection.disconnect();
                wl.release();
            }
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
        	super.onProgressUpdate(values);
        	// Passes the total length and bytes so far to the notification helper, on the main
        	// thread.
        	AppContext.getInstance().mNotificationUtils.updateDownloadProgress(fileLength, values[0]);
        }
 
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null means the whole body was written; the completion notification receives the file
            // path.
            if (result == null) {
                AppContext.getInstance().mNotificationUtils.updateDownloadComplete(getString(R.string.app_name),getString(R.string.update_downloadcomplete),filepath);
            }
        }
    }
	
}
