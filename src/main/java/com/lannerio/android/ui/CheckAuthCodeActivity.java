/*
 * Screen where the user types a verification code and submits it. Tapping the activate button
 * posts the code to the auth/token endpoint through the app's shared network manager, along with
 * the mobile number from the starting intent and the device's OS version and name. The title bar's
 * back button closes the screen, and the screen asks to receive three broadcast actions.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.utils.UIUtils;

import java.util.TreeMap;

/**
 * 注册-验证码界面
 * 
 * 
 */
public class CheckAuthCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mAuthCodeEt;
	private Button mAuthBtn;

	private TextView title_name;
	private ImageButton backButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_checkauthcode_layout;
	}

	/**
	 * Both buttons report to this activity's onClick. The title text and back button are looked up
	 * inside the included title_bar view, not the whole layout.
	 */
	@Override
	protected void findViewById() {
		mAuthCodeEt = (EditText) this.findViewById(R.id.et_register_code);
		mAuthBtn = (Button) this.findViewById(R.id.bt_register_activate);
		mAuthBtn.setOnClickListener(this);

		View title = findViewById(R.id.title_bar);
		title_name = (TextView) title.findViewById(R.id.title_name);

		backButton = (ImageButton) title.findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_input_verify_code);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	/**
	 * The actions added here are the ones onReceive compares its action argument against.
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
	public void onReceive(String action, int resultCode, Bundle resultData) {
		super.onReceive(action, resultCode, resultData);
		System.out.println("hahah");
		mAuthBtn.setText("haha");
		if (action.equalsIgnoreCase("auth_check_authcode")) {
			
		} else {
			System.out.println("hahah");
			mAuthBtn.setText("haha");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_register_activate:
			String authcode = mAuthCodeEt.getText().toString();
			// An empty field sends nothing. If the starting intent has no mobile extra,
			// getStringExtra returns null and that null is passed on as is.
			if (!TextUtils.isEmpty(authcode)) {
				checkAuthCode(authcode, getIntent().getStringExtra("mobile"));
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void checkAuthCode(String authcode, String mobilenumber) {
		// A TreeMap keeps the parameters ordered by key (code, device, mobile, os), whatever order
		// the put calls use.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", mobilenumber);
		params.put("code", authcode);
		params.put("os", UIUtils.getOsVersion());
		params.put("device", UIUtils.getDeviceName());
		AppContext.getInstance().mNetManager.sendPostRequest("auth/token",
				params);
	}
	
	/**
	 * Asks for a code for the given number with a GET to auth/request, sending only the mobile
	 * parameter.
	 */
	private void getAuthCode(String mobilenumber) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", mobilenumber);
		System.out.println("mobile***" + mobilenumber);
		AppContext.getInstance().mNetManager.sendGetRequest("auth/request",
				params);
	}
}
