/*
 * Lets the user write a question with a title and a description, then publishes it in a background
 * task. onClick checks that the title is not empty, shows the progress dialog and starts
 * PublishQuestionTask. The task posts both fields to the "qa" endpoint, parses the reply with Gson
 * and saves the returned entry through QaDbUtils. If the publish succeeds the screen closes; if it
 * fails, a long toast reports the failure. onClick and the task use the progress dialog and
 * mQaDbUtils created in initData, so initData must run before the first click arrives.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.jz.QaDbUtils;
import com.lannerio.android.net.handler.PostQaHandler;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

/**
 * 家长提问界面
 */
public class ParentAskActivity extends BaseActivity implements View.OnClickListener {

    private EditText mAskTitle;
    private EditText mAskDescription;
    private AlertDialog mListDialog;
    private ProgressDialog mProgress;
    private TextView mTitleName;
    private ImageButton mBackBtn;
    private Button mPublicBtn;
    private TextView mSelectedChild;
    private String[] kidsNameArrays;
    private int currentKIdPosition;
    private QaDbUtils mQaDbUtils;
    private Account mAccount;
    private AccountDbUtils mAccountDbUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_layout;
    }

    @Override
    protected void findViewById() {
        mAskTitle = (EditText) findViewById(R.id.et_ask_title);
        mAskDescription = (EditText) findViewById(R.id.et_ask_text);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mBackBtn = (ImageButton) findViewById(R.id.back);
        mPublicBtn = (Button) findViewById(R.id.jz_ask_public);
        mBackBtn.setVisibility(View.VISIBLE);
        mPublicBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mPublicBtn.setOnClickListener(this);
        if (mSelectedChild != null) {
            mSelectedChild.setOnClickListener(this);
        }
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.jz_titlename_ask);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mProgress = new ProgressDialog(mCurrentActivity);
        mProgress.setTitle(R.string.jz_dialog_title_ask);
        mProgress.setMessage(getString(R.string.jz_dialog_messag_ask));
        mProgress.setIndeterminate(false);
        mQaDbUtils = new QaDbUtils();
        mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        mAccount = mAccountDbUtils.getCurrentLoginAccount();
        currentKIdPosition = 0;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.back:
                finish();
                break;
            case R.id.jz_ask_public:
                String title = mAskTitle.getEditableText().toString();
                String description = mAskDescription.getEditableText().toString();
                // Only the title is required, and the description may be an empty string.
                // TextUtils.isEmpty does not trim, so a title made only of spaces passes this
                // check.
                if (!TextUtils.isEmpty(title)) {
                    // The dialog is shown before the task starts and is dismissed only in
                    // onPostExecute, so it stays up for the whole request.
                    mProgress.show();
                    new PublishQuestionTask().execute(title, description);
                } else {
                    ToastUtils.showShortToast(mCurrentActivity, R.string.jz_tips_qatab_cannot_null);
                }
                break;
        }
    }

    class PublishQuestionTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Parameters go in a TreeMap, so they are held sorted by key: "text" comes before
            // "title".
            TreeMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("title", params[0]);
            paramsMap.put("text", params[1]);
            // This is a blocking call made on the worker thread. A null or empty result skips
            // parsing and falls through to return false.
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("qa", paramsMap);
            if (!TextUtils.isEmpty(result)) {
                PostQaHandler handler;
                try {
                    // Malformed JSON is caught and counted as a failed publish, so it does not
                    // crash the task.
                    handler = new Gson().fromJson(result, PostQaHandler.class);
                } catch (JsonParseException e) {
                    return false;
                }
                // Success needs both the "e0000" code and a non-null data payload. Only then is
                // the new entry stored locally and true returned.
                if (handler != null && "e0000".equals(handler.code) && handler.data != null) {
                    mQaDbUtils.insertQa(handler.data);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgress.dismiss();
            // doInBackground returns only true or false, so unboxing result here never sees null.
            if (result) {
                // On failure the activity stays open with the typed text still in place, so the
                // user can try again.
                finish();
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.jz_ask_publish_fail);
            }
        }
    }

}
