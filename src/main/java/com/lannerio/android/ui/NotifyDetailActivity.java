/*
 * Shows one notice as a web page under a title bar with back and reply controls. initData builds
 * an HTML5WebView from the launching intent's extras, inflates the layout around it and sets it as
 * the content view, then wires the buttons and shows a progress dialog. The view hierarchy must
 * exist before initView looks up its views. The web view's state is saved with the activity state
 * and restored on recreation instead of reloading the URL, and the view is paused through
 * reflection in onPause. Reply opens NotifyCommentActivity with the same notice id.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.widget.HTML5WebView;

import java.lang.reflect.InvocationTargetException;

/**
 * @Description 通知详情
 */
public class NotifyDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;

    protected ProgressDialog progressDialog;

    private HTML5WebView content;

    /**
     * Read from the "isNotification" extra; it selects which extra holds the URL and whether back
     * calls finish or goes through onBackPressed.
     */
    private boolean isNotification;

    /**
     * Read with Bundle.getLong, so a missing "notice_id" extra gives 0 rather than null; it is
     * passed unchanged to the comment screen.
     */
    private Long message_id;

    @Override
    protected boolean registerReceiver() {
        // Returning false means this screen listens for no broadcast actions, so
        // setBroadcastFilter adds none.
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The web view and content view must be set up first, because initView's findViewById
        // calls find nothing before setContentView has run.
        initHTML5WebView(savedInstanceState);
        initView();
        showProgressDialog();
    }

    private void initHTML5WebView(Bundle savedInstanceState){
        Intent intent = getIntent();
        message_id = intent.getExtras().getLong("notice_id");
        isNotification = intent.getExtras().getBoolean("isNotification");
        String url;
        // A URL from a notification comes as a plain string extra; otherwise it comes from the
        // extras Bundle under a different key.
        if(isNotification){
            url = intent.getStringExtra("notification_url");
        }else{
            url = intent.getExtras().getString("notice_url");
        }
        content = new HTML5WebView(this);
        // On recreation the saved page state is restored, so the URL is not loaded a second time.
        if(savedInstanceState!=null){
            content.restoreState(savedInstanceState);
        }else{
            content.loadUrl(url);
        }
        // The layout is inflated and set directly here, with the web view's own layout placed
        // inside its fl_content frame.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_notify_detail, null);
        FrameLayout fl_content =  (FrameLayout)view.findViewById(R.id.fl_content);
        fl_content.addView(content.getLayout());
        setContentView(view);
    }

    private void initView() {
        View reply = findViewById(R.id.ll_notify_reply);
        reply.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_name);
        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        content.saveState(outState);
    }

    @Override
    protected void initTitle() {
        title.setText(R.string.title_notify_detial);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0; the content view is set in initHTML5WebView instead.
        return 0;
    }

    @Override
    protected void findViewById() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if(isNotification){
                    finish();
                }else{
                    onBackPressed();
                }
                break;
            case R.id.ll_notify_reply:
                startCommentActivity();
                break;
            default:
                break;
        }
    }

    public void showProgressDialog() {

        if (!isFinishing()) {
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this);
            }
        }

        // The title and message are set again on every call, while the dialog instance is reused
        // once it has been created.
        progressDialog.setTitle("正在加载");
        progressDialog.setMessage(" 请稍等");
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    private void startCommentActivity() {
        Intent replyIntent = new Intent(getApplicationContext(), NotifyCommentActivity.class);
        replyIntent.putExtra("notice_id", message_id);
        startActivity(replyIntent);
    }

    private void tranasmit() {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        // pause the web view through reflection
        try {
            // WebView.onPause is looked up and called by reflection. Any of the four lookup or
            // call failures is caught and ignored, so pausing the activity goes on even when this
            // call fails.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(content, (Object[]) null);
        } catch(ClassNotFoundException cnfe) {

        } catch(NoSuchMethodException nsme) {

        } catch(InvocationTargetException ite) {

        } catch (IllegalAccessException iae) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view shows a custom view, back only hides that view and the key is
        // consumed; otherwise normal key handling applies.
        if((keyCode == KeyEvent.KEYCODE_BACK) && content.inCustomView()) {
            content.hideCustomView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
