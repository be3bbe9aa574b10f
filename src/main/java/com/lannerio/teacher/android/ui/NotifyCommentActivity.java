/*
 * Shows the discussion under one notice and lets the user post a comment to it. Replies for both
 * fetching and posting come back as "notify_discuss" broadcasts. getMsgComment and postMsgComment
 * each set the shared isGet flag just before sending, and handleResult uses that flag to decide
 * whether a reply is a fetched page or a newly posted comment. Fetched pages are appended at the
 * bottom, pulling up asks for the page after the last discussion_id, and a posted comment is
 * inserted at the top. A progress dialog covers the screen while a post is in flight, and it
 * closes when the reply arrives.
 */
package com.lannerio.teacher.android.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.manager.AppTipsManager;
import com.lannerio.teacher.android.net.hanlder.CommentHandler;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshListView;
import com.lannerio.teacher.android.ui.adapter.NotifyCommentAdapter;
import com.lannerio.teacher.android.ui.widget.RefreshListView;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.LogUtils;
import com.lannerio.teacher.android.utils.StringUtils;
import com.lannerio.teacher.android.utils.ToastUtils;

import java.util.TreeMap;

public class NotifyCommentActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, ImageLoader.ImageLoaderProvider {
    private ImageButton back;
    private TextView title;
    private EditText mMessageTextView;
    private Button mBtnSend;
    private PullToRefreshListView lv_content;
    private NotifyCommentAdapter mAdapter;
    private int message_id;
    private ImageLoader mImageLoader;
    private AppTipsManager mAppTipsManager;
    private View default_page;
    private ProgressDialog dialog;
    /**
     * Starts true because the first request sent is a fetch. From then on, the most recently sent
     * request decides how the next reply is read.
     */
    private boolean isGet = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_comment;
    }

    @Override
    protected void findViewById() {
        View title_bar = findViewById(R.id.title_bar);
        title = (TextView) title_bar.findViewById(R.id.title_name);
        back = (ImageButton) title_bar.findViewById(R.id.back);

        lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
        mMessageTextView = (EditText) findViewById(R.id.et_sendmessage);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        // Disabled until afterTextChanged sees non-blank text.
        mBtnSend.setEnabled(false);
        mMessageTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.d("s = " +s);
                LogUtils.d("start = " + start);
                LogUtils.d("before = " + before);
                LogUtils.d("count = " + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input leaves the button disabled, because the text is trimmed
                // before its length is checked.
                if (s.toString().trim().length() > 0) {
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setEnabled(false);
                }
            }
        });
        default_page = findViewById(R.id.default_page);
    }

    private void initListView(BaseAdapter adapter) {

        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // 设置最后一次刷新时间
                setPulltoRefreshTime(refreshView);
                // With an empty adapter, position is -1 and the pull is ignored. Otherwise the
                // last row's discussion_id is sent as the paging cursor.
                int position = mAdapter.getCount() - 1;
                int discussion_id = -1;
                if (position > -1) {
                    discussion_id = mAdapter.getItem(position).getDiscussion_id();
                    getMsgComment(message_id, discussion_id);
                }
            }
        });
        ListView actualListView = lv_content.getRefreshableView();
        // Starts in pull-up mode. handleResult may later disable it, and switchListViewMode turns
        // it back on.
        lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        actualListView.setScrollingCacheEnabled(false);
        actualListView.setAdapter(adapter);
        actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void initTitle() {
        title.setText(R.string.title_notify_comment);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("notify_discuss");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 进入时隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.image_in_loading);
        // Uses the app-wide AppTipsManager, re-pointed at this screen's default_page.
        mAppTipsManager = AppContext.getInstance().mAppTipsManager;
        mAppTipsManager.init(default_page);
        Intent intent = getIntent();
        // The notice id arrives as a long extra and is narrowed to int, the type the request
        // helpers take.
        message_id = (int) intent.getExtras().getLong("notice_id");
        mAdapter = new NotifyCommentAdapter(getApplicationContext(), mImageLoader);
        initListView(mAdapter);
        // Passing -1 leaves discussion_id out of the request, which asks for the first page.
        getMsgComment(message_id, -1);
        mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
    }

    @Override
    public void onReceive(String action, int code, Bundle params) {
        super.onReceive(action, code, params);
        lv_content.onRefreshComplete();
        if (action.equals("notify_discuss")) {
            // Code 1048580 skips handleResult. The server-error tip is shown over existing rows,
            // and the network-error page over an empty list.
            if (code != 1048580) {
                CommentHandler handler = (CommentHandler) params.get("notify_discuss");
                handleResult(handler);
            } else {
                if (mAdapter.getCount() > 0) {
                    mAppTipsManager.showTips(5,
                            R.string.tips_server_error, true);
                } else {
                    mAppTipsManager.showTips(2,
                            R.string.tips_network_error, false);
                }
            }
            // Closes any sending dialog whatever the outcome, so a failed post does not leave the
            // screen blocked.
            closeDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String messageString = mMessageTextView.getText().toString();
                if (!StringUtils.checkString(messageString)) {
                    // Strips only trailing newlines. For example, "hi\n\n" is sent as "hi", while
                    // leading text and inner newlines stay.
                    messageString = messageString.replaceAll("\n*$", "");
                    postMsgComment(message_id, messageString);
                    showDialog();
                    hideKeyBoard(mMessageTextView);
                } else {
                    ToastUtils.showShortToast(mCurrentActivity, R.string.comment_content_is_null);
                }
                // The input is cleared on both branches, so after a rejected send the box is also
                // empty.
                mMessageTextView.setText("");
                break;
            case R.id.back:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyBoard(mMessageTextView);
    }

    private void handleResult(CommentHandler handler) {
        if (handler.code.equals("e0000")) {
            if (isGet) {
                // This path handles a page fetch. Rows are appended at the end, and the pull-up
                // mode is recomputed.
                int size = handler.data.getList().size();
                int total = handler.data.getTotal();
                if (size > 0) {
                    mAppTipsManager.showTips(4, -1, false);
                    mAdapter.addDatas(handler.data.getList(), -1);
                    mAdapter.notifyDataSetChanged();
                    switchListViewMode();
                } else {
                    // No rows while total is above zero means earlier pages exist but there are no
                    // more. Pulling is turned off and a toast says there is nothing more. With
                    // total at zero, the empty-comments tip is shown.
                    if (total > 0) {
                        lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
                        ToastUtils.showShortToast(mCurrentActivity,
                                R.string.response_pulltorefresh_no_more);
                        mAppTipsManager.showTips(4, -1, false);
                    } else {
                        mAppTipsManager.showTips(3,
                                R.string.tips_comment_null, false);
                    }
                }
                // Resets to false so that a reply arriving without a new fetch being sent is read
                // as a post result.
                isGet = false;
            } else {
                mAppTipsManager.showTips(4, -1, false);
                // This path handles a post reply. The returned list goes in at index 0, so the new
                // comment appears first.
                mAdapter.addDatas(handler.data.getList(), 0);
                mAdapter.notifyDataSetChanged();
                switchListViewMode();
                mMessageTextView.setText("");
                closeDialog();
            }
        } else {
            if (mAdapter.getCount() > 0) {
                mAppTipsManager.showTips(5,
                        R.string.tips_server_error, true);
            } else {
                mAppTipsManager.showTips(5,
                        R.string.tips_server_error, false);
            }
        }
    }

    private void postMsgComment(int g_message_id, String content) {
        // Set before sending so the reply is routed to the post branch of handleResult.
        isGet = false;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("message_id", g_message_id + "");
        params.put("content", content);
        AppContext.getInstance().mNetManager.sendPostRequest("messages/discussions", params);
    }

    private void getMsgComment(int g_message_id, int discussion_id) {
        // Set before sending so the reply is routed to the fetch branch of handleResult.
        isGet = true;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("message_id", g_message_id + "");
        if (discussion_id != -1) {
            params.put("discussion_id", discussion_id + "");
        }
        AppContext.getInstance().mNetManager.sendGetRequest("messages/discussions", params);
    }

    private void showDialog() {
        // The dialog is created once and reused. Only its message is reset on each show.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the back key so the user cannot dismiss the dialog while a comment
                    // is being sent.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        dialog.setMessage(getResources().getString(R.string.tips_is_sending));
        dialog.show();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void switchListViewMode() {
        // 加载更多;
        if (mAdapter.getCount() > 9) {
            lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        }
    }

    public void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard that belongs to the given field's window, so the list is visible
        // again.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;
    }
    
    /**
     * 设置刷新时间
     */
    private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView)
    {
        String label;
        // Labels the pull header with the current date and time in abbreviated form.
        label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }
}
