/*
 * Shows and edits the signed-in account's settings screen: name, phone, avatar, mobile-network
 * data switches, two chat push switches, cache clearing, password reset and logout. initData loads
 * the current Account, copies any server push settings into SettingManager with
 * initSwitchByServer, then initView and initSwitchState read those values back to draw every
 * switch. Each onResume requests "profile"; the "profile" broadcast then refreshes the labels, the
 * avatar and the push switches, and saves the Account. Push switch changes go to the server
 * through UpdatePushSatusTask and are kept only if it answers "e0000". Logout, and a
 * "reset_password_setting" broadcast, both clear the local session and return to MainTabsActivity.
 */
package com.lannerio.android.ui;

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

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.datastatistics.StatisticsAllStudentActivity;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.jboxipnc.SettingBoxIpncActivity;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.net.handler.SettingHandler;
import com.lannerio.android.net.handler.UpdateHandler;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.utils.DbUtils;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;

import java.util.TreeMap;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the two-step avatar flow: a gallery pick returns RESULT_LOAD_IMAGE, which
     * starts a crop that returns RESULT_CROP_IMAGE.
     */
    public static final int RESULT_LOAD_IMAGE = 120;
    public static final int RESULT_CROP_IMAGE = 121;
    //群聊推送
    public static int TAG_SET_PUSH_GROUP = 101;
    //宝宝聊天推送
    public static int TAG_SET_SINGLE_PUSH_GROUP = 102;
    private ImageButton ib_back;
    private ImageView babyAvatar;
    private TextView babyName;
    private TextView phoneInfo;
    private TextView feedbackPhone;
 
    /**
     * Current account from the account manager, set in initData; later methods read it without a
     * null check, so initData must run before them.
     */
    private Account mAccount;
    private AccountDbUtils mAccountDbUtils;
    private Button exitBtn;

    private ProgressDialog mDialog;
    private Button mDeleateCacheBtn;
    private ImageLoader mImageLoader;
    /**
     * Setting code used when the account has no stored setting; initSwitchState writes it back
     * into the account.
     */
    public int default_mark=1;//默认设置值

    private ImageView mDownloadImageSwatch;
    /**
     * Each of these flags mirrors the switch icon beside it; onClick flips the flag and stores the
     * new value through SettingManager at once, with no server call.
     */
    private boolean mUseMoblieNetDImg;
    private ImageView mDownloadVideoSwatch;
    private boolean mUseMobileNetDVdo;
    private ImageView mUploadDataSwitch;
    private boolean mUseMobileNetUploadData;
    private SettingManager mSettingManager;
    private ProgressDialog mProgress;
    private ProgressDialog mExitingDialog;
    private ThreadPoolManager mThreadPoolManager;
    
   private ImageView mGroupPushSwatch;//群聊推送开关
   private ImageView mGroupPushSwatchSingle; //宝宝聊天推送开关
   /**
    * Push flags can briefly run ahead of their icons: onClick flips them before the server call,
    * and UpdatePushSatusTask flips them back if the update fails.
    */
   private boolean mOpenGpush; //群聊推送是否打开
   private boolean mOpenGpushSingle; //宝宝聊天推送是否打开

	@Override
	protected void findViewById() {
		// Binds views and sends every clickable row, switch and button to the shared onClick
		// switch.
		ib_back = (ImageButton) findViewById(R.id.back);
		babyAvatar = (ImageView) findViewById(R.id.iv_setting_avatar);
		babyName = (TextView) findViewById(R.id.tv_babyname);
		phoneInfo = (TextView) findViewById(R.id.tv_setting_phone_number);
		feedbackPhone=(TextView)findViewById(R.id.tv_setting_feedback_phonenumber);
		feedbackPhone.setOnClickListener(this);
		
		findViewById(R.id.rl_data_statistics).setOnClickListener(this);
		findViewById(R.id.bt_setting_feedback).setOnClickListener(this);
		findViewById(R.id.bt_setting_jboxipnc).setOnClickListener(this);
		
		exitBtn = (Button) findViewById(R.id.bt_setting_exit);
		mDeleateCacheBtn = (Button) findViewById(R.id.bt_setting_deleteCache);
		mDownloadImageSwatch = (ImageView) findViewById(R.id.iv_download_image);
		findViewById(R.id.rl_reset_password).setOnClickListener(this);
		
		ib_back.setVisibility(View.VISIBLE);
		mDeleateCacheBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		babyAvatar.setOnClickListener(this);
		mUploadDataSwitch = (ImageView)findViewById(R.id.iv_uploaddata);
		mUploadDataSwitch.setOnClickListener(this);
		mDownloadImageSwatch.setOnClickListener(this);
		mDownloadVideoSwatch = (ImageView) findViewById(R.id.iv_download_video);
		mDownloadVideoSwatch.setOnClickListener(this);
		//群聊推送按钮监听
		mGroupPushSwatch=(ImageView) findViewById(R.id.iv_gpush_switch);
		mGroupPushSwatch.setOnClickListener(this);
		//宝宝聊天推送按钮监听
		mGroupPushSwatchSingle =(ImageView) findViewById(R.id.iv_gpush_switch_single);
		mGroupPushSwatchSingle.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks the server for the profile on every resume; the reply comes back as a "profile"
		// broadcast handled in onReceive.
		AppContext.getInstance().mNetManager.sendGetRequest("profile", null);
	}

	/**
	 * Handles the two actions registered in setBroadcastFilter; any other action only reaches the
	 * base class.
	 */
	@Override
	public void onReceive(String action,int errorCode,Bundle data) {
		super.onReceive(action,errorCode,data);
        //宝宝相关信息的初始化
		if(action.equalsIgnoreCase("profile")){
			// The "profile" bundle entry is cast to LoginHandler; only code "e0000" updates the
			// screen, and any other code changes nothing.
			LoginHandler handler=(LoginHandler)data.get("profile");
			if("e0000".equals(handler.code)){
				if(handler.data.getName()!=null){
					babyName.setText(handler.data.getName());
				}
				phoneInfo.setText(handler.data.getMobile());
				if(!TextUtils.isEmpty(handler.data.getAvatar_url())){
					mImageLoader.get(handler.data.getAvatar_url(), babyAvatar);
				}
				// The avatar URL is copied even when it is empty, so a server-side removal also
				// clears it in the stored account.
				mAccount.setAvatar_url(handler.data.getAvatar_url());
				// The server settings must be copied in before initSwitchByServer runs, since that
				// method reads mAccount.settings to set the push flags and SettingManager.
				mAccount.settings = handler.data.settings;
				//初始化按钮状态
				initSwitchByServer();
				// Only the push icons are redrawn here; the three data switches keep the state set
				// by initSwitchState.
				setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
				setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
				mAccountDbUtils.updateAccount(mAccount);
			}
		}else if(action.equalsIgnoreCase("reset_password_setting")){
			 // A password reset logs the user out locally: account row, account manager, a return
			 // to MainTabsActivity with "login_out" = 1, and UploadService stopped before the
			 // activity finishes.
			 mAccountDbUtils.loginOut(mAccount);
			 AppContext.getInstance().mAccountManager.LoginOut();
		     Intent intent=new Intent(this,MainTabsActivity.class);
			 intent.putExtra("login_out", 1);
			 UIUtils.startActivityWrapper(this, intent);
			 
			 Intent uploadservice= new Intent(this,UploadService.class);
			 stopService(uploadservice);
			 AppContext.getInstance().sendBroadcast("login_out", 1048579);
			 finish();
		}
	}

	/**
	 * Fills the version label and the cached name and phone, then draws every switch from local
	 * state.
	 */
	private void initView() {
		findViewById(R.id.title_bar);
		TextView mVersionInfo = (TextView) findViewById(R.id.tv_setting_version_info);

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Reads the "RELESE_DATE" and "DEBUG" meta-data values from the manifest; a missing
			// key gives 0 or false.
			int debug_date = appInfo.metaData.getInt("RELESE_DATE");
			boolean isDebug = appInfo.metaData.getBoolean("DEBUG");
			String versionCode;
			// With DEBUG true the date value follows the version name after three spaces, so
			// version "2.1" with value 5 shows "2.1   5"; otherwise only the version name is
			// shown.
			if (isDebug) {
				versionCode = UIUtils.getAppVersionName(this) + "   " + debug_date;
			} else {

				versionCode = UIUtils.getAppVersionName(this);
			}
			mVersionInfo.setText(getString(R.string.caihong_version, versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Name and phone come from the cached account first; the profile reply in onReceive may
		// overwrite them later.
		if (mAccount != null) {
			if (mAccount.getName() != null) {
				babyName.setText(mAccount.getName());
			}
			phoneInfo.setText(mAccount.getMobile());
		}
		initSwitchState();
		
	}
	
	/**
	 * Draws the three data switches from the account's setting code and the two push switches from
	 * SettingManager.
	 */
	private void initSwitchState() {
		int mCurrentSwitchCode;
		// A null setting falls back to default_mark (1), which is also saved into the in-memory
		// account so later reads agree.
		if(mAccount.getSetting()==null){
			mCurrentSwitchCode=default_mark;
			mAccount.setSetting(default_mark);
		}else{
			mCurrentSwitchCode=mAccount.getSetting();
		}
		//初始化图片获取按钮
		mUseMoblieNetDImg = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 1);
		//初始化视频获取按钮
		mUseMobileNetDVdo = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 2);
		//初始化上传数据按钮
		mUseMobileNetUploadData = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 4);	
		
		// Each data flag comes from SettingManager.getPreferenceTag with the same setting code and
		// a tag of 1, 2 or 4.
		setSwitchByStatus(mDownloadImageSwatch, mUseMoblieNetDImg);
		setSwitchByStatus(mUploadDataSwitch, mUseMobileNetUploadData);
		setSwitchByStatus(mDownloadVideoSwatch, mUseMobileNetDVdo);
		
		
		//初始化群聊推送按钮
		mOpenGpush=mSettingManager.getGroupPushSwitchState();
		// The push states are read back from SettingManager, which initSwitchByServer updated just
		// before whenever the account carried server settings.
		setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
		//初始化宝宝聊天推送按钮
		mOpenGpushSingle = mSettingManager.getGroupPushSingleSwitchState();
		setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
		
		
	}

	//根据状态设置开关图标,1-代表打开
	private void setSwitchByStatus(ImageView mCurrentSwitch,
			boolean mCurrentStatus) {
		// Image level 1 draws the switch as on and level 0 as off.
		if (mCurrentStatus) {
			mCurrentSwitch.setImageLevel(1);

		} else {
			mCurrentSwitch.setImageLevel(0);
		}
		
		
	}

	/**
	 * One click handler for every view bound in findViewById, chosen by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_setting_exit:
			tellServerImOut();
            
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.iv_setting_avatar:
			ImageUtils.startActivityGallery(this, RESULT_LOAD_IMAGE);
			break;
		case R.id.bt_setting_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);            
            agent.startFeedbackActivity();
			break;
		case R.id.bt_setting_jboxipnc:
			Intent intent=new Intent();
			intent.setClass(mCurrentActivity, SettingBoxIpncActivity.class);
			mCurrentActivity.startActivity(intent);			
			break;
		case R.id.bt_setting_deleteCache:
			clearCache();
			break;
		case R.id.iv_download_image:
			// The image switch flips its flag first and then redraws; the video and upload
			// switches below redraw from the old value and then flip. Both give the same result.
			mUseMoblieNetDImg=!mUseMoblieNetDImg;
			setSwitchByStatus(mDownloadImageSwatch,mUseMoblieNetDImg);
			AppContext.getInstance().mSettingManager.setImageSwitchStatus(mUseMoblieNetDImg);
			break;
		case R.id.iv_download_video:
			if (mUseMobileNetDVdo) {
				mDownloadVideoSwatch.setImageLevel(0);
			} else {
				mDownloadVideoSwatch.setImageLevel(1);
			}
			mUseMobileNetDVdo=!mUseMobileNetDVdo;
			AppContext.getInstance().mSettingManager.setVideoSwitchStatus(mUseMobileNetDVdo);
			break;
		case R.id.iv_uploaddata:
			if(mUseMobileNetUploadData){
				mUploadDataSwitch.setImageLevel(0);
			}else{
				mUploadDataSwitch.setImageLevel(1);
			}
			mUseMobileNetUploadData=!mUseMobileNetUploadData;
			AppContext.getInstance().mSettingManager.setUploadDataSwitchStatus(mUseMobileNetUploadData);
			break;
		case R.id.rl_reset_password:
			startRegistAcitivity();
			break;
         //若网络可用，则跟新是否打开群组信息按钮的状态
		case R.id.iv_gpush_switch:
			// Push switches need the network; offline, the flag is not touched and only a toast is
			// shown.
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				showAndDismissProgressDialog();
				// The flag is flipped before the task starts because the task reads it in the
				// background to choose the value it sends; the progress dialog shown here is
				// dismissed in onPostExecute.
				mOpenGpush=!mOpenGpush;
				new UpdatePushSatusTask(TAG_SET_PUSH_GROUP).execute();
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_network);
			}
			break;
		//拨打反馈电话
		case R.id.tv_setting_feedback_phonenumber:
			String phoneNumber=feedbackPhone.getText().toString();
			// Keeps the text after the first colon, so "Tel:12345" dials "12345"; with no colon,
			// indexOf gives -1 and the whole text is used.
			phoneNumber=phoneNumber.substring(phoneNumber.indexOf(":") + 1, phoneNumber.length());
			callFeedBackPhone(phoneNumber);
			break;
        //宝宝聊天推送按钮
		case R.id.iv_gpush_switch_single:
			if (NetUtils.hasNetwork(mCurrentActivity)) {
				showAndDismissProgressDialog();
				mOpenGpushSingle=!mOpenGpushSingle;
				new UpdatePushSatusTask(TAG_SET_SINGLE_PUSH_GROUP).execute();
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_network);
			}
			break;	
		case R.id.rl_data_statistics:
			Intent intentStatistics=new Intent();
			intentStatistics.setClass(mCurrentActivity, StatisticsAllStudentActivity.class);
			mCurrentActivity.startActivity(intentStatistics);
			break;
		default:
			break;
		}

	}

	/**
	 * Opens RegistActivity with "setting_reset" true to change the password.
	 */
	private void startRegistAcitivity() {
		Intent intent = new Intent(mCurrentActivity, RegistActivity.class);
		intent.putExtra("setting_reset", true);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop can return null data, and then nothing happens.
		if (data != null) {
			try {
				// Gallery result: crop the chosen image. Crop result: show and upload it. Any
				// Exception or Error from either step is printed and the screen stays as it was.
				if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
					// Get the Image from data
					Uri selectedImage = data.getData();
					ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE, selectedImage);
				} else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK) {
					getImageToView(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (java.lang.Error e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 裁剪过后
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// The cropped bitmap arrives under the "data" extra; if it is missing, a short toast is
		// shown and nothing is uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				Toast.makeText(this, "\u83b7\u53d6\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
			} else {
				babyAvatar.setImageBitmap(photo);
				new UploadAvatarTask().execute(photo);
			}
		}
	}

	/**
	 * Loads the cached avatar URL into the view; an empty URL leaves the current image.
	 */
	private void setAvatar() {
		if (!TextUtils.isEmpty(mAccount.getAvatar_url())) {
			mImageLoader.get(mAccount.getAvatar_url(), babyAvatar);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initTitle() {
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(R.string.title_setting);
	}

    
	/**
	 * Setup order matters: fields first, then initSwitchByServer so SettingManager holds the
	 * server push states before initView and initSwitchState read them, then the avatar.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		mImageLoader = new ImageLoader(this, R.drawable.image_in_loading);
		mSettingManager = AppContext.getInstance().mSettingManager;
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mDialog = new ProgressDialog(mCurrentActivity);
		
		mDialog.setTitle(getString(R.string.cache_clear));
		mDialog.setMessage(getString(R.string.cache_clear_in_working));
		mDialog.setIndeterminate(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		//初始化按钮状态
		initSwitchByServer();
		
		// Reads mAccount, so it must follow the account lookup above.
		initView();
		setAvatar();
		mThreadPoolManager = ThreadPoolManager.getInstance();
	}
	/**
	 * Only these two actions reach onReceive from this screen's receiver, which registerReceiver
	 * turns on by returning true.
	 */
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("profile");
		filter.addAction("reset_password_setting");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	
	@Override
    public void clearCache(){
    	// The cache dialog is shown before the task starts and dismissed in
    	// ClearCacheTask.onPostExecute.
    	mDialog.show();
    	new ClearCacheTask().execute();
    }

	/**
	 * Clears the cache off the main thread, then closes the dialog, shows a toast and sends a
	 * "cache_clear" broadcast.
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			DbUtils.clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			ToastUtils.showShortToast(mCurrentActivity, R.string.cache_clear_success);
			AppContext.getInstance().getBroadcast().sendBroadcast("cache_clear", 1048581);

		}
	}



    /**
     *更新推送开关设置到服务器
     */
    class UpdatePushSatusTask extends AsyncTask<Void, Void, String> {
    	/**
    	 * Either TAG_SET_PUSH_GROUP or TAG_SET_SINGLE_PUSH_GROUP; it picks both the parameter sent
    	 * and the switch updated afterwards.
    	 */
    	private int setTypeTag;
    	public UpdatePushSatusTask(int setTypeTag){
    		this.setTypeTag=setTypeTag;
    	}
		@Override
		protected String doInBackground(Void... params) {
			// Exactly one key is sent: "group_chat_push_sw" or "kid_chat_push_sw", with "1" for on
			// and "0" for off, read from the flag onClick already flipped.
			TreeMap<String, String> param = new TreeMap<String, String>();	
			if(TAG_SET_PUSH_GROUP==setTypeTag){
				if (mOpenGpush) {
					param.put("group_chat_push_sw", "1");
				} else {
					param.put("group_chat_push_sw", "0");
				}
			}else if (TAG_SET_SINGLE_PUSH_GROUP==setTypeTag) {
				if (mOpenGpushSingle) {
					param.put("kid_chat_push_sw", "1");
				} else {
					param.put("kid_chat_push_sw", "0");
				}
			}
			
			// The raw response text is passed to onPostExecute; an empty result is treated as a
			// failure there.
			return AppContext.getInstance().mNetManager.sendHttpPostRequest("profile/settings", param);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Second call of the toggle helper, so this hides the dialog shown in onClick.
			showAndDismissProgressDialog();
			// Success ("e0000") redraws the icon and stores the new state in SettingManager; an
			// empty reply, bad code or null parse flips the flag back so it again matches the
			// unchanged icon.
			if(TAG_SET_PUSH_GROUP==setTypeTag){
				if (!TextUtils.isEmpty(result)) {
					SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
					if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
						setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
						AppContext.getInstance().mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
					} else {
						mOpenGpush=!mOpenGpush;
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
					}
				} else {
					mOpenGpush=!mOpenGpush;
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
				}				
			}else if (TAG_SET_SINGLE_PUSH_GROUP==setTypeTag) {
				if (!TextUtils.isEmpty(result)) {
					SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
					if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
						setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
						AppContext.getInstance().mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
					} else {
						mOpenGpushSingle=!mOpenGpushSingle;
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
					}
				} else {
					mOpenGpushSingle=!mOpenGpushSingle;
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
				}	
			}
			// Sent after success and failure alike.
			AppContext.getInstance().sendBroadcast("maintab_update_push_setting", 1048581);
		}

    	
    }
    
    /**
     * Shows the dialog when it is hidden and hides it when shown, so calls must come in pairs: one
     * in onClick, one when the push task ends.
     */
    private void showAndDismissProgressDialog() {
    	if (mProgress == null) {
    		mProgress = new ProgressDialog(mCurrentActivity);
    		mProgress.setMessage(getString(R.string.tips_setting_update_gpush));
    	}
    	if (mProgress.isShowing()) {
    		mProgress.dismiss();
    	} else {
    		mProgress.show();
    	}
    }

	/**
	 * Saves the cropped bitmap to a file, uploads it to "profile/avatar" and, on "e0000", stores
	 * the returned URL in the in-memory account.
	 */
	class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			// Runs in the background, so file writing and the upload stay off the main thread.
			String filePath = ImageUtils.saveImage(params[0], mCurrentActivity);
			String result = uploadAvatar(filePath);
			return result;
		}

		private String uploadAvatar(String filePath) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			// Timestamp in whole seconds as text: 12345678 ms becomes "12345".
			params.put("timestamp", System.currentTimeMillis() / 1000 + "");
			String result = AppContext.getInstance().mNetManager.uploadMedia("profile/avatar", params, filePath);

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or failed reply keeps the old URL; the new bitmap is still shown because
			// getImageToView set it before the upload. This method does not write the account to
			// the database.
			if (result != null) {
				UpdateHandler handler = new Gson().fromJson(result, UpdateHandler.class);
				if (handler != null && "e0000".equals(handler.code)) {
					mAccount.setAvatar_url(handler.data.url);
				}
			}
		}
	}
	
	/**
    *根据服务器返回的设置初始化推送开关状态
    */
	private void initSwitchByServer(){
		// With no server settings, neither the push flags nor SettingManager change; otherwise a
		// value of 1 means on and anything else means off, and each state is both held in a field
		// and stored.
		if(mAccount.settings!=null){
			//群聊推送
			if(mAccount.settings.group_chat_push_sw==1){
				mOpenGpush=true;
				mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
			}else{
				mOpenGpush=false;
				mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
			}
			//宝宝聊天推送
			if(mAccount.settings.kid_chat_push_sw==1){
				mOpenGpushSingle=true;
				mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
			}else{
				mOpenGpushSingle=false;
				mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
			}
		}
	}

	/**
	 * Dials straight away with ACTION_CALL rather than opening the dialer.
	 */
	private void callFeedBackPhone(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));  
		startActivity(intent);
	}
	
	/**
	 * Tells the server about the logout, then clears the local session in onPostExecute whatever
	 * the server answered.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The reply is parsed only to catch errors; the task always returns false and
			// onPostExecute ignores its result.
			String result=AppContext.getInstance().mNetManager.sendHttpPostRequest("auth/logout", null);
			try {
				JsonHandler handler = new Gson().fromJson(result, JsonHandler.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Closes the dialog opened by tellServerImOut before tearing down the session.
			mExitingDialog.cancel();
			
			// Local logout: account row and account manager first, then MainTabsActivity with
			// "login_out" = 1, then the message, upload, websocket and pull services are stopped,
			// a "login_out" broadcast is sent and the app context's loginOut runs before this
			// screen finishes.
			mAccountDbUtils.loginOut(mAccount);
			AppContext.getInstance().mAccountManager.LoginOut();
			Intent intent = new Intent(SettingActivity.this, MainTabsActivity.class);
			intent.putExtra("login_out", 1);
			UIUtils.startActivityWrapper(SettingActivity.this, intent);

			Intent uploadservice = new Intent(SettingActivity.this, UploadService.class);
			stopSendMessageService();
			stopService(uploadservice);
			stopWebsocketService();
			stopPullService();

			AppContext.getInstance().sendBroadcast("login_out", 1048579);
			AppContext.getInstance().loginOut();
			finish();
		}
		
	}
	

	private void stopWebsocketService() {
		Intent intent = new Intent(mCurrentActivity, WebSocketService.class);
		stopService(intent);		
	}
	
	/**
	 * 通知服务器注销并退出登录
	 */
	private void tellServerImOut() {
		// Shows the blocking exit dialog first; LogoutTask.onPostExecute cancels it.
		showProgressDialog(R.string.setting_in_exiting_tips);
		new LogoutTask().execute();
	}
	
	private void stopSendMessageService() {
		Intent intent = new Intent(mCurrentActivity, SendChatMessageService.class);
		stopService(intent);
	}
	
	private void stopPullService(){
		Intent intent = new Intent(mCurrentActivity, PullService.class);
		stopService(intent);
	}
	
	/**
	 * The dialog is made once and reused; later calls only change its message and show it if it is
	 * hidden, and a tap outside does not close it.
	 */
	private void showProgressDialog(int id) {
		if (mExitingDialog == null) {
			mExitingDialog = new ProgressDialog(mCurrentActivity);
			mExitingDialog.setCanceledOnTouchOutside(false);
		}

		mExitingDialog.setMessage(getString(id));
		if (!mExitingDialog.isShowing()) {
			mExitingDialog.show();
		}
	}
	
}
