/*
 * Runs a three-step phone flow on one screen: request a code for a mobile number, submit the code,
 * then set a password. Each step is shown by making one of three layouts visible. Clicks check the
 * input, show a progress dialog and send a request through the shared net manager. Replies arrive
 * later as broadcasts in onReceive, which closes the dialog and then either moves the step forward
 * or shows a toast. mCurrentLayoutState records the visible step, so the back button and back key
 * step backwards instead of leaving. The flag and isActiveAccount extras, read in initData, choose
 * the titles, the number check and what follows a saved password.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.manager.AccountManager;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private Button mGetCodeBtn;
	private Button mCheckCodeBtn;
	private Button mPasswordSet;
	private Button mHasGetBtn;
	private TextView mCheckCodeTextView;
	private EditText mPasswordEditText;
	private EditText mAuthCodeEditText;
	private EditText mPhoneNumberEditText;
	private LinearLayout mRegistLayout;
	private LinearLayout mCheckcodeLayout;
	private LinearLayout mPasswordsetLayout;
	private String mPhoneNumber;
	private ImageButton mBackImgBtn;
	private TextView mTitleNameView;
	/**
	 * Step values kept in mCurrentLayoutState and passed to switchLayout: REGIST is number entry,
	 * CHECKCODE is code entry, PASSWORD_SET is password entry.
	 */
	private static final int REGIST = 201;
	private static final int CHECKCODE = 202;
	private static final int PASSWORD_SET = 203;
	private AlertDialog mDialog;
	private AccountDbUtils mAccountDbUtils;
	private AccountManager mAccountManager;
	private ProgressDialog mProgressDialog;
	private Dialog mTipsDialog;
	private int mCurrentLayoutState = REGIST;
	private static final String MOBILE = "mobile";
	/**
	 * Preferences file sp_common, holding the number that last got a code and the time of the last
	 * allowed code request.
	 */
	private SharePreferenceUtil mCommenSp;
	private Account mAccount;
	/**
	 * Holds the setting_reset extra; when true, the number field is prefilled with the current
	 * account's number and only that number may request a code.
	 */
	private boolean flag;
	private boolean isActiveAccount;//是否是激活用户
	public RegistActivity() {
		super();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_regist_layout;
	}

	@Override
	protected void findViewById() {
		mTitleNameView = (TextView) findViewById(R.id.title_name);

		mBackImgBtn = (ImageButton) findViewById(R.id.back);
		mBackImgBtn.setVisibility(View.VISIBLE);
		mBackImgBtn.setOnClickListener(this);

		mRegistLayout = (LinearLayout) findViewById(R.id.ll_regst_layout);
		mCheckcodeLayout = (LinearLayout) findViewById(R.id.ll_checkcode_layout);
		mPasswordsetLayout = (LinearLayout) findViewById(R.id.ll_passwordset_layout);
		mGetCodeBtn = (Button) findViewById(R.id.bt_get_code);
		mCheckCodeBtn = (Button) findViewById(R.id.bt_auth_code);
		mPasswordSet = (Button) findViewById(R.id.bt_password_set);
		mHasGetBtn = (Button) findViewById(R.id.bt_hasget_code);

		mGetCodeBtn.setOnClickListener(this);
		mCheckCodeBtn.setOnClickListener(this);
		mPasswordSet.setOnClickListener(this);
		mHasGetBtn.setOnClickListener(this);

		mCheckCodeTextView = (TextView) findViewById(R.id.tv_2_checkcode);
		mCheckCodeTextView.setOnClickListener(this);

		mPasswordEditText = (EditText) findViewById(R.id.et_password);
		mAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
		mPhoneNumberEditText = (EditText) findViewById(R.id.et_regist_phonenumber);
	}

	@Override
	protected void initTitle() {
		// The reset-password title is used in reset mode or whenever not activating; the
		// activation title appears only when activating outside reset mode.
		if(flag || !isActiveAccount){
			mTitleNameView.setText(R.string.title_resetpassword);
		}else{
			mTitleNameView.setText(R.string.title_activite_accout);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Only the state value is reset here; switchLayout is not called, so layout visibility
		// stays as the layout file declares it.
		mCurrentLayoutState = REGIST;

		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		mAccountManager = AppContext.getInstance().mAccountManager;
		mAccount = mAccountManager.getCurrentAccount();
		mCommenSp = new SharePreferenceUtil(mCurrentActivity, "sp_common");

		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry at least one
		// extra or this line throws.
		flag = intent.getExtras().getBoolean("setting_reset", false);
		isActiveAccount = intent.getBooleanExtra("is_active_account", false);

		// In reset mode the current account's number is prefilled, so a current account must exist
		// here.
		if(flag){
			mPhoneNumberEditText.setText(mAccount.getMobile());
		}
	}

	/*****************************************************************************************
	 * @说明 实现广播的过程关键方法start.
	 *
	 ***************************************************************************************** 
	 */
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("auth_check_authcode");
		filter.addAction("auth_request_authcode");
		filter.addAction("password_setting");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle data) {
		super.onReceive(action, resultCode, data);
		// Every reply closes the progress dialog first, including replies for actions this method
		// does not act on.
		dissmissProgressDialog();
		// Reply to getAuthCode. A resultCode of 1048580 gives a network-error toast. Otherwise the
		// JsonHandler under result_code decides: e0000 saves the number and moves to the code
		// step, e2001 shows the already-registered dialog, e2020 shows a no-class toast, and any
		// other code shows an invalid-number toast.
		if (action.equalsIgnoreCase("auth_request_authcode")) {
			if (resultCode != 1048580) {
				JsonHandler handler = (JsonHandler) data.get("result_code");
				if ("e0000".equals(handler.code)) {
					// Saving the number lets checkAuthCode find it later when mPhoneNumber is
					// empty, as after reaching the code step through bt_hasget_code.
					mCommenSp.writeStringValue("mobile", mPhoneNumber);
					switchLayout(CHECKCODE);
				} else if ("e2001".equals(handler.code)) {
					showTipsDialog();
				} else if ("e2000".equals(handler.code)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_invalid);
				}else if("e2020".equals(handler.code)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_teacher_hasno_class);
				}else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_invalid);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
			}
		}
		// Reply to checkAuthCode. On e0000 the saved number is cleared, the password step is shown
		// and the returned account is passed to LoginSuccess. e2002 gives an expired-code toast,
		// and other codes give a wrong-code toast.
		if (action.equalsIgnoreCase("auth_check_authcode")) {
			if (resultCode != 1048580) {
				LoginHandler handler = (LoginHandler) data.get("authresult");
				if ("e0000".equals(handler.code)) {
					mCommenSp.writeStringValue("mobile", "");
					switchLayout(PASSWORD_SET);
					AppContext.getInstance().mAccountManager.LoginSuccess(handler.data, false);
				} else if ("e2002".equals(handler.code)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_overdue);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_error);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
			}
		}
		if (action.equalsIgnoreCase("password_setting")) {
			if (resultCode != 1048580) {
				LoginHandler handler = (LoginHandler) data.get("password_set");
				if ("e0000".equals(handler.code)) {
					// This local shadows the mAccount field, so the field still holds the account
					// read in initData.
					Account mAccount = handler.data;
					// Only the token of the returned account is copied onto the current account;
					// see loginCurrentAccount.
					loginCurrentAccount(mAccount);
					// Outside reset mode: when not activating, or when no account came back, the
					// default success dialog is shown. An activated account with no classes gets
					// the activation-success text. Otherwise the classes go to ClassListActivity,
					// active_success is broadcast and the screen closes. In reset mode the default
					// dialog is always shown.
					if(!flag){
						if(!isActiveAccount || mAccount == null){ 
						
							showSuccessTipsDialog(-1);
						}else if(mAccount.classes == null || mAccount.classes.size() == 0){
							showSuccessTipsDialog(R.string.tips_active_success);
						}else {
							Intent intent = new Intent(mCurrentActivity, ClassListActivity.class);
							// The classes come from the account manager's current account, not
							// from the reply, and the cast needs that list to be an ArrayList at
							// runtime.
							intent.putExtra("classes_list", (ArrayList)mAccountManager.getCurrentAccount().classes);
							UIUtils.startActivityWrapper(mCurrentActivity, intent);
							AppContext.getInstance().getBroadcast().sendBroadcast("active_success", 1048581);
							finish();
						}
					}else{
						showSuccessTipsDialog(-1);
					}
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
			}
		}
	}

	/*****************************************************************************************
	 * @说明 实现广播的过程关键方法 end.
	 *
	 ***************************************************************************************** 
	 */

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.bt_get_code:
			// The number is kept in the field so the code reply and checkAuthCode can reuse it.
			mPhoneNumber = mPhoneNumberEditText.getText().toString();
			if (!UIUtils.validateMobilePhonenumber(mPhoneNumber)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_error);
			}else if(flag && !mPhoneNumber.equals(mAccount.getMobile())){
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_not_current);
			} else {
				// isFastRequest records the time only when it returns false, so a refused tap
				// neither sends a request nor restarts the wait.
				if(!isFastRequest()){
					showProgressDialog(R.string.tips_get_authcode);
					getAuthCode(mPhoneNumber);
				}else{
					ToastUtils.showLongToast(mCurrentActivity, R.string.request_frequent_operation);
				}
			}
			break;

		case R.id.bt_password_set:
			String password = mPasswordEditText.getText().toString();
			// Any password shorter than 6 characters is refused; the text is then sent as
			// UIUtils.sha1Hash of it, never as typed.
			if ("".equals(password) || password.length() < 6) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_length);
			} else {
				showProgressDialog(R.string.tips_setting_password);
				setPassword(UIUtils.sha1Hash(password));
			}
			break;

		case R.id.bt_auth_code:
			String mAuthCode = mAuthCodeEditText.getText().toString();
			if (TextUtils.isEmpty(mAuthCode)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_exception);
			} else {
				showProgressDialog(R.string.tips_check_authcode);
				// mPhoneNumber is null when the code step was reached through bt_hasget_code;
				// checkAuthCode then falls back to the saved number.
				checkAuthCode(mAuthCode, mPhoneNumber);
			}
			break;

		case R.id.back:
			handlerBackClick(mCurrentLayoutState);
			break;
		case R.id.tv_2_checkcode:
			break;

		// Goes straight to the code step without requesting a code.
		case R.id.bt_hasget_code:
			switchLayout(CHECKCODE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Allows one code request per two minutes, and the limit holds across launches because the
	 * time lives in preferences. For example, if the last allowed request was at t, a tap at t+90
	 * s is refused, while a tap at t+120 s is allowed and stores t+120 s. With no stored time the
	 * comparison is against 0, so the first request passes.
	 */
	public boolean isFastRequest(){
		boolean isfast = true;
		long time = System.currentTimeMillis();
		long lastRequestTime_date = mCommenSp.getLongValue("lastrequesttiem", 0);
		if(time - lastRequestTime_date < 2 * 60 * 1000){
			isfast = true;
		}else{
			isfast = false;
			mCommenSp.writeLongValue("lastrequesttiem", time);
		}
		return isfast;
	}

	/**
	 * Sends a POST to auth/token with mobile, code, os and device. When no number is found in the
	 * argument or in preferences, it shows a toast instead of sending.
	 */
	private void checkAuthCode(String authcode, String mobilenumber) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		if(TextUtils.isEmpty(mobilenumber)){
			mobilenumber = mCommenSp.getStringValue(MOBILE, "");
		}
		if(TextUtils.isEmpty(mobilenumber)){
			ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_data_error);
		}else{
			params.put(MOBILE, mobilenumber);
			params.put("code", authcode);
			params.put("os", UIUtils.getOsVersion());
			params.put("device", UIUtils.getDeviceName());
			AppContext.getInstance().mNetManager.sendPostRequest("auth/token", params);
		}
	}

	/**
	 * Sends a GET to auth/register; rp=1 is added only when not activating, which includes reset
	 * mode.
	 */
	private void getAuthCode(String mobilenumber) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(MOBILE, mobilenumber);
		if(!isActiveAccount){
			params.put("rp", "1");
		}
		AppContext.getInstance().mNetManager.sendGetRequest("auth/register", params);
	}

	/**
	 * Only the hashed password goes in the body; this method does not name the account the
	 * password applies to.
	 */
	private void setPassword(String password) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("password", password);
		AppContext.getInstance().mNetManager.sendPostRequest("profile/set_password", params);
	}

	/**
	 * Each known state shows exactly one of the three layouts. The state is stored before the
	 * switch, so an unknown value changes mCurrentLayoutState without changing visibility.
	 */
	private void switchLayout(int layoutState) {
		mCurrentLayoutState = layoutState;
		switch (layoutState) {
		case REGIST:
			mCheckcodeLayout.setVisibility(View.GONE);
			mRegistLayout.setVisibility(View.VISIBLE);
			mPasswordsetLayout.setVisibility(View.GONE);
			break;
		case CHECKCODE:
			// The code button text follows the same rule as the title in initTitle.
			if(flag || !isActiveAccount){
				mCheckCodeBtn.setText(R.string.title_resetpassword);
			}else{
				mCheckCodeBtn.setText(R.string.title_activite_accout);
			}
			mCheckcodeLayout.setVisibility(View.VISIBLE);
			mRegistLayout.setVisibility(View.GONE);
			mPasswordsetLayout.setVisibility(View.GONE);
			break;
		case PASSWORD_SET:
			mCheckcodeLayout.setVisibility(View.GONE);
			mRegistLayout.setVisibility(View.GONE);
			mPasswordsetLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * All three fields are cleared on every back step, so returning to the number step also loses
	 * a reset-mode prefill. Back from the password step returns to the code step, not to the
	 * number step.
	 */
	private void handlerBackClick(int state) {
		clearEditTextView();
		switch (state) {
		case REGIST:
			onBackPressed();
			break;
		case CHECKCODE:
			switchLayout(REGIST);
			break;
		case PASSWORD_SET:
			switchLayout(CHECKCODE);
			break;
		default:
			onBackPressed();
			break;
		}
	}

	private void clearEditTextView() {
		mPasswordEditText.setText("");
		mAuthCodeEditText.setText("");
		mPhoneNumberEditText.setText("");
	}

	/**
	 * Any earlier tips dialog is dismissed before being replaced; confirming the new one closes
	 * the activity.
	 */
	private void showTipsDialog() {
		if(mTipsDialog != null && mTipsDialog.isShowing()){
			mTipsDialog.dismiss();
		}
		mTipsDialog = new AlertDialog.Builder(mCurrentActivity)
		.setTitle(getString(R.string.dialog_title_tips))
		.setMessage(R.string.tips_regist_hasregist)
		.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTipsDialog.dismiss();
				finish();
			}
		}).create();
		mTipsDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same step-back path as the back button and is always consumed, so
		// only the number step leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handlerBackClick(mCurrentLayoutState);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A single ProgressDialog is created lazily and reused; only its message changes for each
	 * request.
	 */
	private void showProgressDialog(int stringId) {
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mCurrentActivity);
		}
		mProgressDialog.setMessage(getString(stringId));
		mProgressDialog.show();
	}

	private void dissmissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Acts only when the reply carries a non-empty token. The token is copied onto the existing
	 * current account, which is passed to LoginSuccess again, and the reply's other fields are
	 * ignored. A current account must exist.
	 */
	private void loginCurrentAccount(Account mAccount){
		if(mAccount != null){
			if(!TextUtils.isEmpty(mAccount.getToken())){
				Account currentAccount = mAccountManager.getCurrentAccount();
				currentAccount.setToken(mAccount.getToken());
				mAccountManager.LoginSuccess(currentAccount, false);	
			}
		}
	}

	/**
	 * Logs the current account out in the local database and then in the account manager.
	 */
	private void loginOut(){
		Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mAccountDbUtils.loginOut(mAccount);
		mAccountManager.LoginOut();
	}

	/**
	 * A resId of -1 keeps the password-reset success message; any other id replaces it. On
	 * confirm, reset mode broadcasts reset_password_setting, while other modes log the account
	 * out; the dialog is then dismissed and the screen closed.
	 */
	private void showSuccessTipsDialog(int resId) {
		mDialog = new AlertDialog.Builder(mCurrentActivity)
		.setTitle(R.string.dialog_title_tips)
		.setMessage(R.string.tips_password_reset_success)
		.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(flag){
					AppContext.getInstance().sendBroadcast("reset_password_setting", 1048581);
				}else{
					loginOut();
				}
				mDialog.dismiss();
				finish();
			}
		}).create();
		if(resId != -1){
			mDialog.setMessage(getString(resId));
		}
		mDialog.show();
	}
}
