/*
 * Shows one question with its replies, and lets the user post a reply, page in further replies and
 * report a reply. The first load runs in GetQATask: it fetches page 0 of "qa/replies"
 * synchronously on a worker thread and keeps the question in mQuestion. Later requests go through
 * mNetManager with a type tag, and their results return as "qa_detail" broadcasts handled in
 * onReceive. The task, the pull-to-refresh listener and onReceive all share mCurrentPage,
 * mQuestion and mLoading. mQaId must be set in initData before any request builds its parameters.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.bean.QuestionReplies;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.net.handler.QaDetailHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.QaDetailAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

public class QaDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleName;// 中间文字

    private Dialog mWarningDialog;
    private PullToRefreshListView mListView;
    private ProgressDialog mProgress;
    private ProgressDialog mPostProgress;
    private QaDetailAdapter mAdapter;
    private EditText mEtMessage;
    private Button mSendBtn;
    /**
     * This is the question id read from the launching intent's "qa_id" extra. Every request sends
     * it as qa_post_id.
     */
    private int mQaId;
    /**
     * The page number sent as "p". It starts at 0, is set to 1 when the first load returns
     * replies, and goes up by one for each paged result of type 1048583.
     */
    private int mCurrentPage = 0;
    /**
     * Stays null until GetQATask receives a successful reply, so the initial load is retried on
     * each resume until then.
     */
    private Qa mQuestion;
    /**
     * Prevents a second GetQATask from starting while one is still running, for example if the
     * activity resumes during the first load. It is cleared in onPostExecute whether the load
     * succeeded or not.
     */
    private boolean mLoading;

    /**
     * Loads the question and first page on resume until the question has been loaded once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mQuestion == null && !mLoading) {
            mLoading = true;
            showProgressDialog();
            new GetQATask().execute();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qadetail_layout;
    }

    @Override
    protected void findViewById() {
        titleName = (TextView) findViewById(R.id.title_name);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mSendBtn = (Button) findViewById(R.id.btn_send);
        // Send starts disabled and afterTextChanged switches it on only while the trimmed text is
        // non-empty. For example, " hi " enables it, while "   " keeps it disabled.
        mSendBtn.setEnabled(false);
        mSendBtn.setOnClickListener(this);
        mEtMessage = (EditText) findViewById(R.id.et_sendmessage);
        mListView = (PullToRefreshListView) findViewById(R.id.jz_lv_qadetail);
        mEtMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This callback only logs its arguments and changes no state.
                LogUtils.d("s = " + s);
                LogUtils.d("start = " + start);
                LogUtils.d("before = " + before);
                LogUtils.d("count = " + count);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        titleName.setText(R.string.jz_title_qa_detail);
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ImageLoader mImageLoader = new ImageLoader(mCurrentActivity, -1);
        mAdapter = new QaDetailAdapter(mCurrentActivity, mImageLoader);
        mAdapter.setOnClickListener(this);
        // The extra is cast to Integer and unboxed, so the intent must carry an integer "qa_id".
        mQaId = (Integer) getIntent().getExtras().get("qa_id");
        mListView.setAdapter(mAdapter);
        // PULL_FROM_END means only a pull at the bottom of the list triggers onRefresh. The
        // listener then requests the page held in mCurrentPage.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                getReplies();

            }
        };
        mListView.setOnRefreshListener(onRefreshListener);

    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        // Both the post dialog and the pull indicator are reset for every broadcast this activity
        // receives, before the action is checked. Success and failure therefore both clear them.
        dismissPostProgressDialog();
        mListView.onRefreshComplete();
        if ("qa_detail".equalsIgnoreCase(action)) {
            QaDetailHandler result = (QaDetailHandler) bundle.get("qa_replies");
            if (result != null && "e0000".equalsIgnoreCase(result.code)) {
                // A successful reply that carries no replies still shows the error toast, and the
                // list is left unchanged.
                if (result.data == null || result.data.replies == null || result.data.replies.size() <= 0) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_error);
                } else {
                    // 1048582 is the tag that postReplies sends. Its replies are appended without
                    // moving the page counter.
                    if (1048582 == type) {
                        mAdapter.appendQas(result.data.replies);
                        // The stored question is passed to the adapter again after each append,
                        // just as GetQATask does, and then the list is redrawn.
                        mAdapter.insertProblem(mQuestion);
                        mAdapter.notifyDataSetChanged();
                    } else if (1048583 == type) {
                        mAdapter.appendQas(result.data.replies);
                        mAdapter.insertProblem(mQuestion);
                        mAdapter.notifyDataSetChanged();
                        mCurrentPage++;
                    }
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_server_error);
            }
        }

    }

    public void showProgressDialog() {
        // The dialog is created once and then reused. It can be cancelled with the back key but
        // not by touching outside it.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mCurrentActivity);
            mProgress.setMessage(getString(R.string.jz_dialog_message_inloading));
            mProgress.setIndeterminate(false);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.show();
    }

    public void disMissProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    private void showWarningDialog(final Long replyId) {
        // Any report prompt still on screen is cancelled first, so only one is open at a time.
        if (null != mWarningDialog && mWarningDialog.isShowing()) {
            mWarningDialog.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        // Confirming sends a report POST with the reply id as qa_post_id. No progress dialog or
        // result handling is attached to it here.
        builder.setPositiveButton(R.string.jz_dialog_report, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                TreeMap<String, String> paramsMap = new TreeMap<String, String>();
                paramsMap.put("qa_post_id", replyId + "");
                AppContext.getInstance().mNetManager.sendPostRequest(Config.API.API_QA_REPORT, paramsMap);
            }
        });
        builder.setNegativeButton(R.string.jz_dialog_dismiss, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWarningDialog.dismiss();

            }
        });
        builder.setTitle(R.string.jz_dialog_title_qadetail);
        builder.setMessage(getString(R.string.jz_dialog_report_message));
        mWarningDialog = builder.create();
        mWarningDialog.show();

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("qa_detail");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.back:
                finish();
                break;
            case R.id.jz_bt_report:
                // Report buttons come from the adapter, which receives this listener in initData.
                // Each button's tag is cast to Long and used as the reply id.
                Long tag = (Long) v.getTag();
                showWarningDialog(tag);
                break;
            case R.id.btn_send:
                if (NetUtils.hasNetwork(mCurrentActivity)) {
                    String text = mEtMessage.getText().toString();
                    // The field is cleared before the post is sent, so if the post fails the typed
                    // text is gone from the box.
                    mEtMessage.setText("");
                    postReplies(text);
                    // This dialog is dismissed in onReceive as soon as any broadcast arrives.
                    showPostProgressDialog();
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
                }
                break;
        }

    }

    private void postReplies(String text) {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("qa_post_id", mQaId + "");
        paramsMap.put("text", text);
        // The reply is sent with tag 1048582, which onReceive uses to append the returned replies
        // without paging.
        AppContext.getInstance().mNetManager.sendPostRequest("qa/replies", paramsMap, 1048582);

    }

    private void getReplies() {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("qa_post_id", mQaId + "");
        // The current page number is sent here. After a first load that returned replies,
        // mCurrentPage is 1, so the first pull asks for p=1.
        paramsMap.put("p", mCurrentPage + "");
        AppContext.getInstance().mNetManager.sendGetRequest("qa/replies", paramsMap, 1048583);

    }

    public void showPostProgressDialog() {
        if (mPostProgress == null) {
            mPostProgress = new ProgressDialog(mCurrentActivity);
            mPostProgress.setTitle(R.string.jz_dialog_title_qadetail);
            mPostProgress.setMessage(getString(R.string.tips_commit_answer));
            mPostProgress.setIndeterminate(false);
            mPostProgress.setCancelable(true);
            mPostProgress.setCanceledOnTouchOutside(false);
        }
        mPostProgress.show();
    }

    public void dismissPostProgressDialog() {
        if (mPostProgress != null && mPostProgress.isShowing()) {
            mPostProgress.dismiss();
        }
    }

    class GetQATask extends AsyncTask<Void, Void, QuestionReplies> {

        @Override
        protected QuestionReplies doInBackground(Void... params) {
            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("qa_post_id", mQaId + "");
            paramsMap.put("p", mCurrentPage + "");
            // Unlike getReplies, this request is synchronous on the worker thread, so its result
            // comes back here and not through onReceive.
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("qa/replies", paramsMap);
            if (!TextUtils.isEmpty(result)) {
                QaDetailHandler handler = new Gson().fromJson(result, QaDetailHandler.class);
                // Only code "e0000" returns the data. Anything else returns null, which
                // onPostExecute handles as a failed load.
                if (handler != null && "e0000".equals(handler.code)) {
                    return handler.data;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(QuestionReplies result) {
            super.onPostExecute(result);
            // mLoading is reset before the result is checked, so a failed load can be retried on
            // the next onResume.
            mLoading = false;
            disMissProgressDialog();
            if (result != null) {
                if (result.replies != null && result.replies.size() > 0) {
                    // The page is set to 1 only when replies came back. An empty first page leaves
                    // it at 0, so the next pull asks for page 0 again.
                    mCurrentPage = 1;
                    mAdapter.appendQas(result.replies);
                }
                // The question is stored even when there are no replies, which stops onResume from
                // loading again.
                mQuestion = result.question;
                mAdapter.insertProblem(result.question);
                mAdapter.notifyDataSetChanged();

            }
        }
    }
}
