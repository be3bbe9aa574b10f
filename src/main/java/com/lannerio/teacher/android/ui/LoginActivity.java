/*
 * Handles teacher login and the route to account activation. initData ends any current session
 * first. The login button sends the phone number, a SHA-1 hash of the password and device details
 * to "auth/login". The reply arrives as an "auth_login" broadcast; on success the account is
 * stored, ClassListActivity opens with the teacher's classes and this screen finishes. An
 * "active_success" broadcast also closes this screen.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.account.Classes;
import com.lannerio.teacher.android.net.hanlder.LoginHandler;
import com.lannerio.teacher.android.utils.ToastUtils;
import com.lannerio.teacher.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{

	private Button mActiveBtn, mLoginBtn;

	// 账号
	private EditText mPhoneNumber, mPassword;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_login;
	}

	@Override
	protected void findViewById()
	{
		mActiveBtn = (Button) findViewById(R.id.bt_login_activate);
		mActiveBtn.setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.et_login_phone);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		mLoginBtn = (Button) findViewById(R.id.bt_login_login);
		mLoginBtn.setOnClickListener(this);

	}

	@Override
	protected void initTitle()
	{
	}

	@Override
	protected void initData(final Bundle savedInstanceState)
	{
		// This runs each time the screen is created, so reaching it always starts signed out.
		AppContext.getInstance().mAccountManager.LoginOut();
	}

	@Override
	protected void setBroadcastFilter(final IntentFilter filter)
	{
		filter.addAction("auth_login");
		filter.addAction("active_success");
	}

	@Override
	protected boolean registerReceiver()
	{
		return true;
	}

	// response result
	@Override
	public void onReceive(final String action, final int type, final Bundle bundle)
	{
		super.onReceive(action, type, bundle);
		if (action.equalsIgnoreCase("auth_login"))
		{
			// Type 1048580 is treated as a network failure and gives only a toast; any other type
			// is read as a reply.
			if (type != 1048580)
			{
				LoginHandler result = (LoginHandler) bundle.get("authresult");

				// A null result shows nothing. "e1008" gives the invalid-request toast and any
				// other code the generic failure toast.
				if (result != null && result.code.equalsIgnoreCase("e0000"))
				{

					// The mobile is read from the input field when the reply arrives, not from the
					// request, so text edited in between is what gets stored.
					result.data.setMobile(mPhoneNumber.getText().toString());

					// The ArrayList copy is what goes into the intent as the classes extra.
					ArrayList<Classes> allclasses = new ArrayList<Classes>();
					allclasses.addAll(result.data.classes);
					AppContext.getInstance().mAccountManager.LoginSuccess(result.data, false);

					Intent intent = new Intent(mCurrentActivity, ClassListActivity.class);
					intent.putExtra("classes_list", allclasses);
					UIUtils.startActivityWrapper(mCurrentActivity, intent);
					finish();
				}
				else if (result != null && result.code.equalsIgnoreCase("e1008"))
				{
					ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
				}
				else if (result != null)
				{
					ToastUtils.showLongToast(mCurrentActivity, R.string.login_fail);
				}

			}
			else
			{
				ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
			}
		}
		else if (action.equals("active_success"))
		{
			finish();
		}
	}

	// For button
	@Override
	public void onClick(final View v)
	{
		int viewId = v.getId();
		switch (viewId)
		{
			case R.id.bt_login_login:
				String phone = mPhoneNumber.getText().toString();
				String password = mPassword.getText().toString();
				// Only the hash of the password leaves the device; empty fields are sent as they
				// are, with no check here.
				login(phone, UIUtils.sha1Hash(password));
				break;
			case R.id.bt_login_activate:
				Intent intent = new Intent(mCurrentActivity, RegistActivity.class);
				intent.putExtra("setting_reset", false);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
				break;
		}
	}

	/**
	 * 发起登陆
	 * @param phone
	 * @param password
	 */
	private void login(final String phone, final String password)
	{
		// TreeMap keeps the parameters ordered by key name.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", phone);
		params.put("password", password);
		params.put("os", UIUtils.getOsVersion());
		params.put("device", UIUtils.getDeviceName());
		params.put("device_id", UIUtils.getPhoneImei());
		AppContext.getInstance().mNetManager.sendPostRequest("auth/login", params);
	}
}
