/*
 * Shows the discussion comments of one notice and posts new ones. The notice id comes from the
 * launching intent; an initial GET loads the first page, and each pull-up fetches the page after
 * the last row's discussion_id. Posting and loading share mPendingRequests and the isGet flag:
 * each reply arrives as a notify_discuss broadcast, and handleResult uses isGet, as set by the
 * latest request, to decide whether the reply is a page or a posted comment. Comments submitted
 * while a load is pending are queued and sent after its reply. A successful post updates the
 * cached notice's discussion count and broadcasts message_refresh_discuss to the notice list.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Notice;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.CommentHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.NotifyCommentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.StringUtils;
import com.lannerio.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NotifyCommentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ImageLoader.ImageLoaderProvider {
	private PullToRefreshListView lv_content;
	private EditText mMessageTextView;
	private Button mBtnSend;
	private int message_id;
	private TextView title;
	private ImageButton back;
	private NotifyCommentAdapter mAdapter;
	
	private ImageLoader mImageLoader;
	private AppTipsManager mAppTipsManager;
	private View default_page;
	private ProgressDialog dialog;
	/**
	 * Set by getMsgComment and cleared by postMsgComment or once a page reply is handled;
	 * handleResult reads it to tell a page reply from a post reply.
	 */
	private boolean isGet = true;
	// Requests sent and not yet answered, and comments waiting for a page load to finish.
	private int mPendingRequests = 0;
	private final List<String> mQueuedComments = new ArrayList<String>();
	private NoticeDbUtils mNoticeDbUtils = new NoticeDbUtils();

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
		// Stays disabled until the text watcher sees non-blank input.
		mBtnSend.setEnabled(false);
		mMessageTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.d("s = " + s);
				LogUtils.d("start = " + start);
				LogUtils.d("before = " + before);
				LogUtils.d("count = " + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input of only spaces or newlines keeps the button
				// disabled; for example "  " leaves it disabled and " a" enables it.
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

		// Set a listener to be invoked when the list should be refreshed.

		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
				// Pages are keyed by the last row's discussion_id; the request is skipped when the
				// list is empty or any request is still pending, so only one load or post is
				// outstanding at a time.
				int position = mAdapter.getCount()-1;
				if(position>-1 && mPendingRequests == 0){
					int discussion_id = mAdapter.getItem(position).getDiscussion_id();
					getMsgComment(message_id, discussion_id);
				}
				
			}

		});
		ListView actualListView = lv_content.getRefreshableView();
		// Pull-up is enabled from the start; handleResult disables it when the server reports no
		// more rows, and switchListViewMode turns it back on.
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
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mImageLoader = new ImageLoader(mCurrentActivity,R.drawable.image_in_loading);
		// The tips manager is the shared one from AppContext, bound here to this screen's default
		// page.
		mAppTipsManager = AppContext.getInstance().mAppTipsManager;
		mAppTipsManager.init(default_page);
		Intent intent = getIntent();
		// The notice_id extra is read as a long and narrowed to int for the request parameter.
		message_id = (int) intent.getExtras().getLong("notice_id");
		mAdapter = new NotifyCommentAdapter(getApplicationContext(),mImageLoader);
		initListView(mAdapter);
		// A discussion_id of -1 leaves that parameter out, which requests the first page; the
		// loading tip stays up until the reply arrives.
		getMsgComment(message_id, -1);
		mAppTipsManager.showTips(1, R.string.tips_in_loading, false);

	}

	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		lv_content.onRefreshComplete();
		if (action.equals("notify_discuss")) {
			// Decremented once per reply, but never below zero.
			if (mPendingRequests > 0) {
				mPendingRequests--;
			}
			// Code 1048580 skips handleResult and shows the server-error tip when rows exist, or
			// the network-error tip when none do.
			if (code != 1048580) {
				CommentHandler commentHandler = (CommentHandler) bundle
						.get("notify_discuss");
				handleResult(commentHandler);
			} else {
				if (mAdapter.getCount() > 0) {
					mAppTipsManager.showTips(5,
							R.string.tips_server_error, true);
				} else {
					mAppTipsManager.showTips(2,
							R.string.tips_network_error, false);
				}
			}
			// The dialog is closed for every reply and reopened if queued comments are now being
			// sent.
			closeDialog();
			if (!mQueuedComments.isEmpty()) {
				// Queued comments are taken from the front, in the order they were entered.
				while (!mQueuedComments.isEmpty()) {
					postMsgComment(message_id, mQueuedComments.remove(0));
				}
				showDialog();
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_send) {// 发布评论
			String messageString = mMessageTextView.getText().toString();
			if (!StringUtils.checkString(messageString)) {
				// Trailing newlines are stripped, so "ok\n\n" is sent as "ok" while newlines
				// inside the text are kept; the input is cleared in both branches.
				messageString = messageString.replaceAll("\n*$", "");
				postMsgComment(message_id, messageString);
				showDialog();
				hideKeyBoard(mMessageTextView);
			} else {
				ToastUtils.showShortToast(mCurrentActivity, R.string.comment_content_is_null);
			}
			mMessageTextView.setText("");
		} else if (id == R.id.back) {
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideKeyBoard(mMessageTextView);

	}

	private void handleResult(CommentHandler commentHandler) {
		if (commentHandler.code.equals("e0000")) {// 操作成功
			// For a page reply, rows are appended at the end (index -1).
			if (isGet) {// get数据
				int size = commentHandler.data.getList().size();
				int total = commentHandler.data.getTotal();
				if (size > 0) {
					mAppTipsManager.showTips(4,
							-1, false);
					mAdapter.addDatas(commentHandler.data.getList(),
							-1);
					mAdapter.notifyDataSetChanged();
					
					switchListViewMode();
				} else if (total > 0) {
					lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
					ToastUtils.showShortToast(mCurrentActivity,
							R.string.response_pulltorefresh_no_more);
					mAppTipsManager.showTips(4,
							-1, false);
				}else{
					mAppTipsManager.showTips(3,
							R.string.tips_comment_null, false);
				}
				// Cleared after any page reply, so the next reply is treated as a post result
				// unless another GET is sent first.
				isGet = false;
			} else {// post数据成功
				mAppTipsManager.showTips(4, -1,
						false);
				// A posted comment is inserted at the top (index 0).
				mAdapter.addDatas(commentHandler.data.getList(),
						0);
				// g_id is set to the notice id before the data is broadcast, so receivers can
				// match the comment to its notice.
				commentHandler.data.g_id = message_id;
				mAdapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				// The cached notice's discussion count is replaced by the total from the reply;
				// when the notice is not in the store, only the broadcast happens.
				List<Notice> found = mNoticeDbUtils.queryNoticeById(message_id);
				Notice notice = found != null && !found.isEmpty() ? (Notice) found.get(0) : null; 
				if(notice!=null){
					notice.setDiscussions(commentHandler.data.getTotal());
					mNoticeDbUtils.updateNotice(notice);
				}
				bundle.putSerializable("message_refresh_discuss", commentHandler.data);
				// NotifyActivity handles this action by passing the data to its adapter's
				// refreshMessageDiscusses.
				AppContext.getInstance().getBroadcast().sendBroadcast(
						"message_refresh_discuss",
						1048577, bundle);
				switchListViewMode();
				mMessageTextView.setText("");
				closeDialog();
			}

		} else {// 操作失败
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
		// A post is queued only while a page load (isGet) is in flight; onReceive sends it after
		// that reply.
		if (mPendingRequests > 0 && isGet) {
			mQueuedComments.add(content);
			return;
		}
		// Clearing isGet here makes handleResult treat the next reply as a post result.
		isGet = false;
		mPendingRequests++;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("message_id",
				new StringBuilder(String.valueOf(g_message_id)).toString());
		params.put("content", content);
		AppContext.getInstance().mNetManager
				.sendPostRequest("messages/discussions", params);
	}

	private void getMsgComment(int g_message_id, int discussion_id) {
		isGet = true;
		// Counts toward mPendingRequests, so a pull-up or post that arrives before the reply is
		// held back.
		mPendingRequests++;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("message_id",
				new StringBuilder(String.valueOf(g_message_id)).toString());
		if(discussion_id!=-1){
			params.put("discussion_id",
					new StringBuilder(String.valueOf(discussion_id)).toString());
		}
		AppContext.getInstance().mNetManager
				.sendGetRequest("messages/discussions", params);
	}

	private void showDialog() {
		// A single dialog is created lazily and reused; it can be cancelled with back but not by
		// touching outside it.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(getResources().getString(R.string.tips_is_sending));
		dialog.show();
	}

	private void closeDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	private void setPulltoRefreshTime(
			PullToRefreshBase<RefreshListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	private void switchListViewMode() {
		int count = mAdapter.getCount();
		// More than nine rows re-enable pull-up, so 10 rows enable it while nine or fewer leave
		// the mode as it is.
		if (count > 9) {
			lv_content.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		}
	}

	public void hideKeyBoard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Closes the soft keyboard for the window that holds the message field.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}
}
