/*
 * Lets the user enter a phone number. The activate button sends it as the "mobile" parameter of an
 * "auth/register" GET request. The link text opens CheckAuthCodeActivity with the typed number.
 * The back button closes the screen. The activity registers for the "auth_request_authcode"
 * broadcast action.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.utils.UIUtils;

import java.util.TreeMap;

public class InputPhoneNumberActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title_name;

	private ImageButton backButton;
	private TextView mGoToCheckAuthCode;
	private Button mBtnActive;
	private EditText mEtPhoneNumber;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_inputphonenumber_layout;
	}

	@Override
	protected void findViewById() {
		mGoToCheckAuthCode = (TextView) findViewById(R.id.tv_2_checkcode);
		mGoToCheckAuthCode.setOnClickListener(this);
		mBtnActive = (Button) findViewById(R.id.bt_register_activate);
		mBtnActive.setOnClickListener(this);
		mEtPhoneNumber = (EditText) findViewById(R.id.et_phonenumber);
		View view = findViewById(R.id.title_bar);
		title_name = (TextView) view.findViewById(R.id.title_name);
		backButton = (ImageButton) view.findViewById(R.id.back);
		// The shared title bar's back button is made visible on this screen and wired to finish.
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_input_phone);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// The only action this screen registers for, so onReceive sees only this action besides
		// whatever the base class handles.
		filter.addAction("auth_request_authcode");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		action.equalsIgnoreCase("auth_request_authcode");
	}

	@Override
	public void onClick(View view) {
		int viewid = view.getId();
		switch(viewid){
		case R.id.back:
			// Ends this screen and returns to the one below it in the stack.
			finish();
			break;
		case R.id.tv_2_checkcode:
			Intent intent = new Intent(mCurrentActivity,CheckAuthCodeActivity.class);
			// The code screen checks the code for the number typed here.
			intent.putExtra("mobile", mEtPhoneNumber.getText().toString());
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
			break;
		case R.id.bt_register_activate:
			// The text is sent as typed, with no trimming or check; an empty field sends an empty
			// "mobile" value.
			String phonenumber = mEtPhoneNumber.getText().toString();
			submitPhoneNumber(phonenumber);
			break;
		}
	}

	private void submitPhoneNumber(String phonenumber) {
		// TreeMap keeps the parameters ordered by key when the network manager reads them.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", phonenumber);
		AppContext.getInstance().mNetManager.sendGetRequest("auth/register", params);
	}
}
