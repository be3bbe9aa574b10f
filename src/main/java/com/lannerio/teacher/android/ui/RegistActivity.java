/*
 * Runs a three-step phone verification: request a code for a number, check the code, then set a
 * password, with each step shown as one of three layouts. Each button sends a request through the
 * shared net manager, and the outcome comes back as a broadcast that onReceive uses to move to the
 * next layout or show a toast. mCurrentLayoutState records the visible step so the back button can
 * go back one step. The "setting_reset" extra switches to password-reset mode, which changes the
 * title, requires the number to match the current account's mobile and skips the class list at the
 * end.
 */
package com.lannerio.teacher.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.account.Account;
import com.lannerio.teacher.android.manager.AccountManager;
import com.lannerio.teacher.android.net.hanlder.JsonHandler;
import com.lannerio.teacher.android.net.hanlder.LoginHandler;
import com.lannerio.teacher.android.utils.ToastUtils;
import com.lannerio.teacher.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * @Description 注册功能 
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Distinct step markers that are only compared with each other, in switchLayout and
     * handlerBackClick.
     */
    private static final int REGIST = 201,CHECKCODE=202,PASSWORD_SET=203;

    private TextView mTitleNameView,mCheckCodeTextView;

    private ImageButton mBackImgBtn;

    private EditText mPhoneNumberEditText,mAuthCodeEditText,mPasswordEditText;

    private Button mGetCodeBtn,mHasGetBtn,mCheckCodeBtn,mPasswordSet;

    private LinearLayout mRegistLayout,mCheckcodeLayout,mPasswordsetLayout;

    /**
     * Holds one of the three step constants from initData onward and changes only through
     * switchLayout.
     */
    private int mCurrentLayoutState ;

    /**
     * Captured when the code is requested and reused when the code is checked, so auth/token gets
     * the number that received the code rather than the field's current text.
     */
    private String mPhoneNumber;

    /**
     * Set only after a successful code request; it lets bt_hasget_code go to the check step
     * without requesting another code.
     */
    private boolean isGetedCode = false;
    
    private Account mAccount;
    
    private AccountManager mAccountManager;
    
    /**
     * True in password-reset mode. It comes from the "setting_reset" extra, which defaults to
     * false.
     */
    private boolean flag;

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
        
        mGetCodeBtn = (Button)findViewById(R.id.bt_get_code);
        mCheckCodeBtn = (Button)findViewById(R.id.bt_auth_code);
        mPasswordSet = (Button)findViewById(R.id.bt_password_set);
        mHasGetBtn = (Button)findViewById(R.id.bt_hasget_code);
        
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
        // Depends on flag, which initData sets, so the title shows reset mode only if initData has
        // already run.
        if(flag){
            mTitleNameView.setText(R.string.title_resetpassword);
        }else{
            mTitleNameView.setText(R.string.title_activite_accout);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mCurrentLayoutState = REGIST;
        mAccountManager = AppContext.getInstance().mAccountManager;
        mAccount = mAccountManager.getCurrentAccount();
        Intent intent = getIntent();
        flag = intent.getExtras().getBoolean("setting_reset",false);
        if(flag){
            // In reset mode the number is prefilled from the current account, and bt_get_code
            // later requires the entered number to match it.
            mPhoneNumberEditText.setText(mAccount.getMobile());
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("auth_request_authcode");
        filter.addAction("auth_check_authcode");
        filter.addAction("password_setting");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        
        if(action.equalsIgnoreCase("auth_request_authcode")){
            // A type of 1048580 is treated as a network failure for all three actions; any other
            // type carries a handler in the bundle.
            if(type!=1048580){
                JsonHandler handler = (JsonHandler)bundle.get("result_code");
                // Success marks the code as received and moves to the check step. "e2001" shows
                // the activated-number toast, while "e2000" and any other code show the
                // invalid-number toast.
                if("e0000".equals(handler.code)){
                    isGetedCode = true;
                    switchLayout(CHECKCODE);
                }else if("e2001".equals(handler.code)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_activited);
                }
                else if("e2000".equals(handler.code)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_invalid);
                }else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_invalid);
                }
            }else{
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
            
        }
        if(action.equalsIgnoreCase("auth_check_authcode")){
            if(type!=1048580){
                LoginHandler handler = (LoginHandler) bundle.get("authresult");
                // On success the screen moves to the password step and the returned account is
                // stored through LoginSuccess, so the later set_password request runs as that
                // account.
                if("e0000".equals(handler.code)){
                    switchLayout(PASSWORD_SET);
                    mAccountManager.LoginSuccess(handler.data, false);                  
                }
                else if("e2002".equals(handler.code)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_overdue);
                }else{
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_error);
                }
            }else{
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
            
        }
        
        if(action.equalsIgnoreCase("password_setting")){
            if(type!=1048580){
                LoginHandler handler = (LoginHandler)bundle.get("password_set");
                if("e0000".equals(handler.code)){
                    // A non-empty returned token replaces the token on the stored current account,
                    // which keeps its other fields, and that account is saved again through
                    // LoginSuccess.
                    Account mAccount = handler.data;
                    if(mAccount!=null && !TextUtils.isEmpty(mAccount.getToken())){
                        Account currentAccount = mAccountManager.getCurrentAccount();
                        currentAccount.setToken(mAccount.getToken());
                        mAccountManager.LoginSuccess(currentAccount, false);
                    }
                    // Only the activation flow goes on to ClassListActivity with the account's
                    // classes; in reset mode the screen simply closes.
                    if(!flag){
                        Intent intent = new Intent(mCurrentActivity, ClassListActivity.class);
                        intent.putExtra("classes_list", (ArrayList)mAccountManager.getCurrentAccount().classes);
                        UIUtils.startActivityWrapper(mCurrentActivity, intent);
                    }
                    // The "active_success" broadcast is sent in both modes before finishing. A
                    // non-success code shows the network-error toast and leaves the screen open.
                    AppContext.getInstance().getBroadcast().sendBroadcast("active_success", 1048581);
                    this.finish();
                }else{
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
                }
            }else{
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                handlerBackClick(mCurrentLayoutState);
                break;
            case R.id.bt_get_code:
                mPhoneNumber = mPhoneNumberEditText.getText().toString();
                // A number shorter than 11 characters is rejected before any request is sent; for
                // example "12345" stops here. In reset mode the number must also equal the
                // account's mobile.
                if("".equals(mPhoneNumber) || mPhoneNumber.length()<11){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_error);
                    return;
                }
                if(flag){
                    if(!mPhoneNumber.equals(mAccount.getMobile())){
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_not_current);
                        return;
                    }
                }
                getAuthCode(mPhoneNumber);
                break;
            case R.id.bt_hasget_code:
                // Without a successful code request in this activity instance the check step
                // cannot be opened, so mPhoneNumber is always set when the code is checked.
                if(!isGetedCode) {
                	ToastUtils.showLongToast(mCurrentActivity, R.string.tips_not_getcode);
                    return;
                }
                switchLayout(CHECKCODE);
                break;
            case R.id.bt_auth_code:
                String auth_code = mAuthCodeEditText.getText().toString();
                // Only an empty code is rejected here; whether the code is correct is left to the
                // server.
                if("".equals(auth_code)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_exception);                  
                    return;
                }
                checkAuthCode(auth_code, mPhoneNumber);
                break;
            case R.id.bt_password_set:
                String password = mPasswordEditText.getText().toString();
                // Passwords under 6 characters are rejected, so "abc12" (5 characters) shows the
                // length toast. setPassword only ever receives the UIUtils.sha1Hash output, never
                // the text as typed.
                if("".equals(password) || password.length()<6){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_length);                  
                    return;
                }
               setPassword(UIUtils.sha1Hash(password));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the stored number and the entered code, together with the OS version and device name,
     * as a POST to auth/token.
     */
    private void checkAuthCode(String authcode, String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobilenumber);
        params.put("code", authcode);
        params.put("os", UIUtils.getOsVersion());
        params.put("device", UIUtils.getDeviceName());
        AppContext.getInstance().mNetManager.sendPostRequest("auth/token",params);
    }

    /**
     * Requests a code with a GET carrying only the mobile number; the reply is read from
     * "result_code" in onReceive.
     */
    private void getAuthCode(String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobilenumber);
        AppContext.getInstance().mNetManager.sendGetRequest("auth/request",params);
    }

    private void setPassword(String password) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("password", password);
        AppContext.getInstance().mNetManager.sendPostRequest("profile/set_password",params);
    }

    private void switchLayout(int layoutState){
        // The state is recorded before visibility changes, so an unknown value updates the state
        // but leaves the layouts as they were.
        mCurrentLayoutState = layoutState;
        switch (layoutState) {
            case REGIST:
                mCheckcodeLayout.setVisibility(View.GONE);
                mRegistLayout.setVisibility(View.VISIBLE);
                mPasswordsetLayout.setVisibility(View.GONE);
                break;
            case CHECKCODE:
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

    private void handlerBackClick(int state) {
        // All three fields are cleared before going back, including a number prefilled in reset
        // mode, while mPhoneNumber itself is kept.
        clearEditTextView();
        // Back goes one step: from the password step to the code step, from the code step to the
        // request step, and from the request step or an unknown state it leaves through
        // onBackPressed.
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
    
    private void clearEditTextView(){
        mPasswordEditText.setText("");
        mAuthCodeEditText.setText("");
        mPhoneNumberEditText.setText("");
    }
}
