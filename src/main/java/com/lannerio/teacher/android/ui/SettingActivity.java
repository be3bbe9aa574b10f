/*
 * Settings screen for the signed-in account: it shows name, phone, avatar and version, toggles two
 * download switches, clears the cache, opens reset-password and feedback, and logs out. initView
 * and initSwitchState read both views and mAccount, so they need the views bound in findViewById
 * and the account loaded in initData first. Each onResume asks the network manager for "profile",
 * and the reply comes back through onReceive under that action. Picking an avatar goes gallery,
 * then crop, through onActivityResult; the cropped bitmap is shown and then uploaded on the shared
 * thread pool.
 */
package com.lannerio.teacher.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.account.Account;
import com.lannerio.teacher.android.db.account.AccountDbUtils;
import com.lannerio.teacher.android.manager.SettingManager;
import com.lannerio.teacher.android.net.hanlder.LoginHandler;
import com.lannerio.teacher.android.net.hanlder.UpdateHandler;
import com.lannerio.teacher.android.service.UploadService;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.ImageUtils;
import com.lannerio.teacher.android.utils.ThreadPoolManager;
import com.lannerio.teacher.android.utils.ToastUtils;
import com.lannerio.teacher.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;

import java.util.TreeMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Current state of the image and video download switches; each tap flips it, and it picks the
	 * icon level.
	 */
	private boolean net_switch_image;
	private boolean net_switch_video;
	/**
	 * Setting code used when the account has none stored; initSwitchState also writes it into
	 * mAccount.
	 */
	public int default_mark = 1;
	private TextView phoneInfo;
	private ImageButton ib_back;
	private Button bt_delete_cache;
	private Button bt_exit;
	private ImageView iv_download_image;
	private ImageView iv_download_video;
	private Account mAccount;
	private AccountDbUtils mAccountDbUtils;
	/**
	 * Request codes for the gallery pick and the crop step, matched in onActivityResult.
	 */
	public static final int RESULT_LOAD_IMAGE = 120;
	public static final int RESULT_CROP_IMAGE = 121;
	private ProgressDialog mDialog;
	private ImageLoader mImageLoader;
	private ImageView babyAvatar;
	private SettingManager mSettingManager;
	/**
	 * Last setting code computed in onClick, shared by both switch cases.
	 */
	private int code;
	private ThreadPoolManager mThreadPoolManager;
	private TextView babyName;
	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.back);
		babyAvatar = (ImageView) findViewById(R.id.iv_setting_avatar);
		babyName = (TextView) findViewById(R.id.tv_babyname);
		phoneInfo=(TextView) findViewById(R.id.tv_setting_phone_number);
		// The feedback and reset-password rows only need click routing, so they are not kept as
		// fields.
		findViewById(R.id.bt_setting_feedback).setOnClickListener(this);
		bt_exit = (Button) findViewById(R.id.bt_setting_exit);
		bt_delete_cache = (Button) findViewById(R.id.bt_setting_deleteCache);
		iv_download_image = (ImageView) findViewById(R.id.iv_download_image);
		
		findViewById(R.id.rl_reset_password).setOnClickListener(this);
		
		ib_back.setVisibility(View.VISIBLE);
		bt_delete_cache.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		babyAvatar.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the profile each time the screen returns; the answer arrives asynchronously in
		// onReceive under the "profile" action.
		AppContext.getInstance().mNetManager.sendGetRequest("profile", null);
		
	}
	@Override
	public void onReceive(String action, int m_key, Bundle m_bundle) {
		super.onReceive(action, m_key, m_bundle);
		if (action.equalsIgnoreCase("profile")) {
			// The bundle carries a LoginHandler under the same key as the action; its data
			// supplies the mobile number and avatar URL.
			LoginHandler handler = (LoginHandler) m_bundle.get("profile");
			if (handler.data.getName() != null) {
				babyName.setText(mAccount.getName());
			}
			phoneInfo.setText(handler.data.getMobile());
			
			// Skips a null or empty URL so the loader keeps the current image.
			if (!TextUtils.isEmpty(handler.data.getAvatar_url())) {
				mImageLoader.get(handler.data.getAvatar_url(), babyAvatar);
			}
		}
	}
	
	private void initView() {
		findViewById(R.id.title_bar);

		TextView tv_version_info = (TextView) findViewById(R.id.tv_setting_version_info);
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Reads build meta-data; when DEBUG is set the release integer is appended after three
			// spaces, e.g. version name "2.1" and value 42 give "2.1   42".
			int debug_date = appInfo.metaData.getInt("RELESE_DATE");
			boolean isDebug = appInfo.metaData.getBoolean("DEBUG");
			String version_info = null;
			if (isDebug) {
				version_info = UIUtils.getAppVersionName(this)+"   "+debug_date;
			}else {
				version_info =  UIUtils.getAppVersionName(this);
			}
			tv_version_info.setText(version_info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		babyName.setText(mAccount.getName());
		phoneInfo.setText(mAccount.getMobile());
		initSwitchState();
	}
	private void initSwitchState() {
		int switch_state_code;
		// A null setting is replaced by default_mark in memory only; nothing is written to the
		// database here.
		if (mAccount.getSetting() == null) {
			switch_state_code = default_mark;
			mAccount.setSetting(default_mark);
		}else {
			switch_state_code = mAccount.getSetting();
		}
		// Index 1 selects the image switch and index 2 the video switch from the same setting
		// code; onClick passes the same indices to getSettingCode.
		net_switch_image = mSettingManager.getPreferenceTag(switch_state_code, 1);
		net_switch_video = mSettingManager.getPreferenceTag(switch_state_code, 2);
		// Image level 1 marks a switch on and 0 off; onClick uses the same mapping.
		if (net_switch_image) {
			iv_download_image.setImageLevel(1);
		}else {
			iv_download_image.setImageLevel(0);
		}
		iv_download_image.setOnClickListener(this);
		// The video switch view is bound here rather than in findViewById, so it exists only once
		// initSwitchState has run.
		iv_download_video = (ImageView) findViewById(R.id.iv_download_video);
		if (net_switch_video) {
			iv_download_video.setImageLevel(1);
		}else {
			iv_download_video.setImageLevel(0);
		}
		iv_download_video.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.iv_setting_avatar:
			ImageUtils.startActivityGallery(this,RESULT_LOAD_IMAGE);
			break;
		case R.id.rl_reset_password:
			startRegistAcitivity();
			break;
		case R.id.iv_download_image:
			// The icon flips first, then the new code is built from the negated flag and the
			// account's current setting, e.g. image off gives getSettingCode(true, 1, setting);
			// the flag is toggled only after that call.
			if (net_switch_image) {
				iv_download_image.setImageLevel(0);
			}else {
				iv_download_image.setImageLevel(1);
			}
			code = mSettingManager.getSettingCode(!net_switch_image, 1, mAccount.getSetting());
			net_switch_image=net_switch_image?false:true;
			mAccount.setSetting(code);
			// Writes the changed account back to the account database.
			mAccountDbUtils.insertAccount(mAccount, false);
			//本地存储的mAccount.setSettiing  更新数据库中的
			
			break;
		case R.id.iv_download_video:
			// Same order as the image switch, using index 2.
			if (net_switch_video) {
				iv_download_video.setImageLevel(0);
			}else {
				iv_download_video.setImageLevel(1);
			}
			 code = mSettingManager.getSettingCode(!net_switch_video, 2, mAccount.getSetting());
			 net_switch_video=net_switch_video?false:true;
			 mAccount.setSetting(code);
			 mAccountDbUtils.insertAccount(mAccount, false);
			 //本地存储的mAccount.setSettiing  更新数据库中的
			break;
		case R.id.bt_setting_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.bt_setting_deleteCache:
			clearCache();
			break;
		case R.id.bt_setting_exit:
			// Logout clears the account in the database and in the account manager, opens
			// MainTabsActivity with a login_out extra, stops the upload service and closes this
			// screen.
			mAccountDbUtils.loginOut(mAccount);
			AppContext.getInstance().mAccountManager.LoginOut();
			Intent intent =new Intent(this,MainTabsActivity.class);
			intent.putExtra("login_out", 1);
			UIUtils.startActivityWrapper(this, intent);
			Intent uploadservice = new Intent(this,UploadService.class);
			stopService(uploadservice);
			finish();
			
			break;

		default:
			break;
		}
		
	}

	private void startRegistAcitivity() {
		Intent intent = new Intent();//此处实现重置密码的功能
		intent.setClass(mCurrentActivity, RegistActivity.class);
		intent.putExtra("setting_reset", true);
 		startActivity(intent);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a result intent neither the pick nor the crop can proceed, so both are skipped.
		if (data != null) {
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
					Uri uri;
					try {
						uri = data.getData();
						// The gallery result feeds the crop activity, whose result comes back
						// under RESULT_CROP_IMAGE.
						ImageUtils.startActivityCrop(this, RESULT_CROP_IMAGE, uri);
					} catch (Exception e) {
						e.printStackTrace();
					}catch(Error error){
						error.printStackTrace();
					}
				} else if(requestCode==RESULT_CROP_IMAGE&& resultCode==Activity.RESULT_OK) {
					try {
					getImageToView(data);
					} catch (Exception e) {
						e.printStackTrace();
					}catch(Error error){
						error.printStackTrace();
					}
				}
		}
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The crop activity returns the bitmap under the "data" extra; a null bitmap shows a
			// failure toast instead.
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			}else {
				// Shows the bitmap at once, then saves it to a file through ImageUtils and queues
				// the upload of that path on the shared pool.
				babyAvatar.setImageBitmap(photo);
				cutImage(photo);
				UpdataAvatarTask mTask = new UpdataAvatarTask(ImageUtils.getAvatarFilePath(photo));
				mThreadPoolManager.addTask(mTask);
			}
		}
		
	}
	private void cutImage(Bitmap photo) {
		
	}
	
	/**
	 * Runs on a pool thread: uploads the avatar file and, when the reply code is "e0000", stores
	 * the returned URL in mAccount and the database; it touches no views.
	 */
	public class UpdataAvatarTask implements Runnable {
		private String filePath;
		public UpdataAvatarTask(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void run() {
			String string = AppContext.getInstance().mNetManager.uploadMedia("profile/avatar", buildParams(), filePath);
			//上传成功后，
						 //更新mAccount中的avata_url
						UpdateHandler  handler = new Gson().fromJson(string, UpdateHandler.class);
						if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
							mAccount.setAvatar_url(handler.data.url);
							mAccountDbUtils.updateAccount(mAccount);
						}
		}
		private TreeMap<String, String> buildParams() {
			TreeMap<String, String> params = new TreeMap<String, String>();
			// Only a timestamp is sent; TreeMap keeps keys in sorted order.
			params.put("timestamp", String.valueOf(System.currentTimeMillis()));
			
			return params;
		}
	}
	
	private void setAvatar() {
		// Uses the stored URL so the avatar appears before the profile request returns.
		if (!TextUtils.isEmpty(mAccount.getAvatar_url())) {
			mImageLoader.get(mAccount.getAvatar_url(), babyAvatar);
		}
	}

	private void startPasswordSetting() {
		
	}
	@Override
	protected int getLayoutId() {

		return R.layout.activity_setting;
	}

	@Override
	protected void initTitle() {
		
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.title_setting);
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		mImageLoader = new ImageLoader(this, R.drawable.image_in_loading);
		mSettingManager = AppContext.getInstance().mSettingManager;
		mAccount = mSettingManager.getCurrentAccount();
		// Shown while ClearCacheTask runs and dismissed in its onPostExecute.
		mDialog = new ProgressDialog(mCurrentActivity);  
		mDialog.setTitle(getString(R.string.cache_clear));  
		mDialog.setMessage(getString(R.string.cache_clear_in_working));
		mDialog.setIndeterminate(false);//设置进度条是否为不明确
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		initView();
		setAvatar();
		mThreadPoolManager = ThreadPoolManager.getInstance();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Subscribes to the profile reply so onReceive is called with it.
		filter.addAction("profile");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void clearCache() {
		
		// Broadcasts the cache_clear action with its fixed code before the files are deleted, then
		// shows the dialog and starts the background delete.
		AppContext.getInstance().getBroadcast().sendBroadcast("cache_clear", 1048581);
		mDialog.show();
		new ClearCacheTask().execute();
		
	}

	/**
	 * Deletes the cache off the main thread; onPostExecute runs on the main thread, so it can
	 * dismiss the dialog and show the success toast.
	 */
	class ClearCacheTask extends AsyncTask<Void, Void , Void>{
		@Override
		protected Void doInBackground(Void... params) {
			UIUtils.clearCache();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			ToastUtils.showShortToast(mCurrentActivity, R.string.cache_clear_success);
		}
	}
}
