/*
 * Screen where the user types a phone number to request an authorization code. The activate button
 * sends the number as the "mobile" parameter of a GET to "auth/request", and the text link opens
 * CheckAuthCodeActivity for entering a code. The back button closes the screen. It registers for
 * "auth_request_authcode" broadcasts.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.utils.UIUtils;

import java.util.TreeMap;

public class InputPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private ImageButton backButton;
    private Button mBtnActive;

    private TextView mGoToCheckAuthCode;

    private EditText mEtPhoneNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inputphonenumber_layout;
    }

    @Override
    protected void findViewById() {

        mGoToCheckAuthCode = (TextView) findViewById(R.id.tv_2_checkcode);
        // Lets the user skip to code entry without submitting a number first.
        mGoToCheckAuthCode.setOnClickListener(this);

        mBtnActive = (Button) findViewById(R.id.bt_register_activate);
        mBtnActive.setOnClickListener(this);

        mEtPhoneNumber = (EditText) findViewById(R.id.et_phonenumber);

        View view = findViewById(R.id.title_bar);
        title_name = (TextView) view.findViewById(R.id.title_name);
        backButton = (ImageButton) view.findViewById(R.id.back);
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
    public void onClick(View v) {
        int viewid = v.getId();
        switch (viewid) {
            case R.id.bt_register_activate:
                // The text is sent as typed, with no trimming or format check here, so an empty
                // field still sends an empty "mobile".
                String phonenumber = mEtPhoneNumber.getText().toString();
                submitPhoneNumber(phonenumber);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_2_checkcode:
                Intent intent = new Intent(mCurrentActivity, CheckAuthCodeActivity.class);
                // Started through UIUtils.startActivityWrapper instead of a direct startActivity
                // call.
                UIUtils.startActivityWrapper(mCurrentActivity, intent);
                break;
            default:
                break;
        }

    }

    /**
     * Sends the request and returns at once. Nothing in this method waits for or reads the reply.
     */
    private void submitPhoneNumber(String phonenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", phonenumber);
        AppContext.getInstance().mNetManager
                .sendGetRequest("auth/request", params);

    }

}
