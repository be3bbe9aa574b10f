/*
 * Shows the phone-and-password login screen, sends the credentials to the server and routes the
 * user based on the reply that arrives as a broadcast. Opening the screen first logs out whatever
 * account is current. Tapping login posts to "auth/login" and shows a progress dialog. The
 * "auth_login" broadcast toggles that dialog off again and then opens the class list, shows a
 * no-classes tip or shows an error toast. The activate and reset-password buttons both open the
 * same registration screen, told apart by an intent flag.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Classes;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mLoginBtn, mActiveBtn;
	private TextView titleName;
	private EditText mPhoneNumber, mPassword;
	private AlertDialog mTips;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.bt_login_resetpassword).setOnClickListener(this);
		mActiveBtn = (Button) findViewById(R.id.bt_login_activate);
		mActiveBtn.setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.et_login_phone);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		mLoginBtn = (Button)findViewById(R.id.bt_login_login);
		mLoginBtn.setOnClickListener(this);
		titleName = (TextView)findViewById(R.id.title_name);
		
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_login);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		//登录时先退出账号
		AccountDbUtils mAccountDbUtils=new AccountDbUtils(AppContext.getInstance().mDbManager);
		// Clears the current account both in the account table and, on the next line, in
		// mAccountManager, so the two agree that no one is logged in.
		mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());
		AppContext.getInstance().mAccountManager.LoginOut();
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("auth_login");
		filter.addAction("active_success");
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equalsIgnoreCase("auth_login")) {
			// This second call toggles off the dialog that the login tap showed. It runs before
			// any branch, so the dialog is dismissed on every outcome, including the network error
			// just below.
			showProgressDialog();
			// 1048580: 网络错误
			if (type == 1048580) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
				return;
			}
			LoginHandler handler = (LoginHandler)bundle.get("authresult");
			if (handler != null) {
				Log.i("chjy", "handler.code------ "+handler.code);
			}
			// Code "e0000" is success and "e1008" gets its own message. Any other code falls back
			// to the generic login failure, and a null handler shows nothing at all.
			if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
				//使用输入的手机号作为账号
				handler.data.setMobile(mPhoneNumber.getText().toString());
				// Only an account with at least one class is recorded through LoginSuccess and
				// moved on. With none, showTips explains this and the user stays on this screen.
				if (handler.data.classes != null && handler.data.classes.size() > 0) {
					Log.i("chjy", "handler.data------ "+handler.data.getMobile());
					// The classes are copied into an ArrayList so they can go into the intent as
					// the "classes_list" extra.
					ArrayList<Classes> allclasses = new ArrayList<Classes>();
					allclasses.addAll(handler.data.classes);
					AppContext.getInstance().mAccountManager.LoginSuccess(handler.data,false);
					Intent intent = new Intent(mCurrentActivity, ClassListActivity.class);
					intent.putExtra("classes_list", allclasses);
					UIUtils.startActivityWrapper(mCurrentActivity, intent);
					finish();
				} else {
					showTips();
				}
			}
			else if(handler != null && handler.code.equalsIgnoreCase("e1008")){
				ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
			}
			else if(handler != null){
				ToastUtils.showLongToast(mCurrentActivity, R.string.login_fail);
			}
		}else if(action.equals("active_success")){
			finish();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Activation and password reset open the same RegistActivity. is_active_account is true
		// only for activation, and setting_reset is false for both.
		case R.id.bt_login_activate:
			Intent intent = new Intent(mCurrentActivity, RegistActivity.class);
			intent.putExtra("setting_reset", false);
			intent.putExtra("is_active_account", true);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
			break;
        case R.id.bt_login_resetpassword:
			Intent intent2 = new Intent(mCurrentActivity, RegistActivity.class);
			intent2.putExtra("setting_reset", false);
			intent2.putExtra("is_active_account", false);
			UIUtils.startActivityWrapper(mCurrentActivity, intent2);
            break;
        case R.id.bt_login_login:
			// Only the phone number is trimmed and then passed through trimPhonNumber. The
			// password is taken as typed and sent only after sha1Hash.
			String username = mPhoneNumber.getText().toString().trim();
			String password = mPassword.getText().toString();
			login(UIUtils.trimPhonNumber(username),UIUtils.sha1Hash(password));
			showProgressDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the request body in a TreeMap, so the parameters are held sorted by key, and posts it
	 * without waiting. The reply is handled later in onReceive under "auth_login".
	 */
	private void login(String phone, String password){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", phone);
		params.put("password", password);
		params.put("os", UIUtils.getOsVersion());
		params.put("device", UIUtils.getDeviceName());
		params.put("device_id",UIUtils.getPhoneUid(getApplicationContext()));
		Log.i("chjy", "auth/login device: " + params.get("device"));
		AppContext.getInstance().mNetManager.sendPostRequest("auth/login", params);
	}
	
	private void showTips() {
		mTips = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_no_classes)
				.setNegativeButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mTips.dismiss();
					}
				}).create();
		mTips.show();
	}
	
	/**
	 * Creates the dialog once and reuses it. Each call flips it between shown and dismissed, so
	 * calls must pair up: one on the login tap and one when the reply arrives. Touching outside
	 * the dialog does not close it.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mCurrentActivity);
			mProgressDialog.setMessage(mCurrentActivity.getString(R.string.login_in_loading));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog.show();
		}
	}

	private int getSettingValue(Account mAccount){
		int result = mAccount.getSetting();
		if(mAccount != null && mAccount.settings != null){
			if(mAccount.settings.group_chat_push_sw == 1){
				result = SettingManager.getSettingCode(true, 8, result);
			}
			else{
				result = SettingManager.getSettingCode(false, 8, result);
			}
			if(mAccount.settings.kid_chat_push_sw == 1){
				result = SettingManager.getSettingCode(true, 32, result);
			}
			else{
				result = SettingManager.getSettingCode(false, 32, result);
			}
		}
		return result;
	}


}
