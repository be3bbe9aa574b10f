/*
 * Shows the discussion for one album media item and lets the user post a comment to it. initData
 * reads the Media, type, title and description from the launching Intent, fills the header,
 * installs the adapter and sends a GET with discussion_id -1. Pulling up later asks again, using
 * the last adapter item's discussion_id. The GET (code 1048582) and the POST (code 1048583) both
 * go through the shared network manager. Their replies arrive as "album_discuss" broadcasts in
 * onReceive, which hands them to handleResult; loaded pages are added at position -1 and a post
 * reply at position 0.
 */
package com.lannerio.teacher.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Album;
import com.lannerio.teacher.android.db.common.AlbumDbUtils;
import com.lannerio.teacher.android.db.common.Media;
import com.lannerio.teacher.android.net.hanlder.CommentHandler;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase.Mode;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshBase.OnRefreshListener;
import com.lannerio.teacher.android.pulltolistview.PullToRefreshListView;
import com.lannerio.teacher.android.ui.adapter.AlbumCommentAdapter;
import com.lannerio.teacher.android.ui.widget.RefreshListView;
import com.lannerio.teacher.android.utils.ImageLoader;
import com.lannerio.teacher.android.utils.LogUtils;
import com.lannerio.teacher.android.utils.StringUtils;
import com.lannerio.teacher.android.utils.ToastUtils;

import java.util.TreeMap;

public class AlbumCommentActivity extends BaseActivity implements
		OnItemClickListener, OnClickListener ,ImageLoader.ImageLoaderProvider{

	private TextView title;
	private ImageButton back;
	private PullToRefreshListView mListView;
	private AlbumCommentAdapter mAdapter;
	private EditText mMessageTextView;
	private Button mBtnSend;
	private ProgressDialog mDialog;
	private int mMessageId;
	private ImageView mCommentPhoto;
	private TextView albumTitle;
	private ImageView mPlayicon; 
	private TextView albumDescribe;
	private ImageLoader mImageLoader;
	/**
	 * Media taken from the Intent; its g_media_id keys every request and its url feeds the header
	 * image.
	 */
	private Media media;
	/**
	 * Sent as the type parameter on every request; the value "video" also shows the play icon over
	 * the header image.
	 */
	private String type;
	private String mAlbumTitle;
	private AlbumDbUtils mAlbumDbUtils;

	private String mAlbumDescribe;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_album_comment;
	}

	@Override
	protected void findViewById() {
		View title_bar = findViewById(R.id.title_bar);
		title = (TextView) title_bar.findViewById(R.id.title_name);
		back = (ImageButton) title_bar.findViewById(R.id.back);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_content);
		mMessageTextView = (EditText) findViewById(R.id.et_sendmessage);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		mCommentPhoto = (ImageView) findViewById(R.id.comment_photo);
		albumTitle = (TextView) findViewById(R.id.comment_album_title);
		albumDescribe = (TextView) findViewById(R.id.comment_album_preview);
		mPlayicon = (ImageView) findViewById(R.id.iv_comment_play_icon);
		// Send starts disabled; the TextWatcher below turns it on only once the text holds a
		// non-whitespace character.
		mBtnSend.setEnabled(false);
		//文本输入框
		mMessageTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.d("s = " + s);
				LogUtils.d("start = " + start);
				LogUtils.d("before = " + before);
				LogUtils.d("count = " + count);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input, e.g. three spaces, trims to length 0 and keeps Send
				// disabled.
				if(s.toString().trim().length()>0){
					mBtnSend.setEnabled(true);
				}else{
					mBtnSend.setEnabled(false);
				}
			}
		});
		initListView();
	}
	/**
	 * 初始化listview
	 */
	private void initListView() {
		mListView
				.setOnRefreshListener(new OnRefreshListener<RefreshListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<RefreshListView> refreshView) {
						setPulltoRefreshTime(refreshView);
						// The last adapter position supplies the discussion_id that serves as the
						// cursor for the next GET.
						int first = mAdapter.getCount() - 1;

						int discussion_id = mAdapter.getItem(first).getDiscussion_id();
						getCommentMsg(media.getG_media_id(),discussion_id , type);

					}
				});
		ListView actualListView = mListView.getRefreshableView();
		// Pull-up stays off until switchListViewMode sees more than 9 items, so a short list
		// cannot start a load.
		mListView.setMode(Mode.DISABLED);
		actualListView.setScrollingCacheEnabled(false);
		actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

	}
	

	
	private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}
	@Override
	protected void initTitle() {
		title.setText(R.string.title_album_comment);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		// Matches the action that onReceive checks before reading the CommentHandler from the
		// bundle.
		intentFilter.addAction("album_discuss");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		mAlbumDbUtils = new AlbumDbUtils();
		
		// 控制键盘是否自动弹出 软键盘默认不弹出
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		Intent intent = getIntent();
		media = (Media) intent
				.getSerializableExtra("album_comment_media");
		// getExtras() is used directly, so the activity must be started with extras present.
		type=intent.getExtras().getString("album_comment_type");
		mAlbumTitle =intent.getStringExtra("album_title");
		mAlbumDescribe = intent.getStringExtra("album_describe");
		initCommentTitle();
		setAdapter();
		// Uses -1 as the cursor for the first load, since no item exists yet to read one from.
		getCommentMsg(media.getG_media_id(), -1, type);
	}

	private void initCommentTitle() {
		mImageLoader.get(media.getUrl(), mCommentPhoto);
		if ("video".equals(type)) {
			mPlayicon.setVisibility(View.VISIBLE);
		}
		albumTitle = (TextView) findViewById(R.id.comment_album_title);
		albumDescribe = (TextView) findViewById(R.id.comment_album_preview);
		if(!TextUtils.isEmpty(mAlbumDescribe)){
			albumDescribe.setText(mAlbumDescribe);
		}else{
			albumDescribe.setText(R.string.albumcomment_photo_no_description);
		}
		
		albumTitle.setText(mAlbumTitle);
	}

	private void setAdapter() {
		mAdapter = new AlbumCommentAdapter(mCurrentActivity,mImageLoader);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onReceive(String action, int statusCode, Bundle bundles) {
		super.onReceive(action, statusCode, bundles);
		// Ends any pull-up spinner whatever the outcome of the reply.
		mListView.onRefreshComplete();
		// Only an "album_discuss" reply whose status is not 1048580 is parsed; every other case
		// shows the network-exception toast.
		if (action.equals("album_discuss") && statusCode != 1048580) {
			CommentHandler resultHandler = (CommentHandler) bundles.get("album_discuss");
			handleResult(resultHandler,statusCode);
		}else {
			ToastUtils.showShortToast(mCurrentActivity, R.string.network_exception);
		}
		// The sending dialog is dismissed on every broadcast, so a failed post does not leave it
		// on screen.
		closeDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String msg = mMessageTextView.getText().toString();
			if (!StringUtils.checkString(msg)) {
				// Strips only trailing newlines, e.g. "hi\n\n" becomes "hi"; leading and inner
				// line breaks are kept.
				msg = msg.replaceAll("\n*$", "");
				
				postCommentMsg(media.getG_media_id(),msg,type);
				// The dialog swallows Back (see showDialog) until onReceive or handleResult closes
				// it.
				showDialog();
				hideKeyBoard(mMessageTextView);
			}else {
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.comment_content_is_null);
			}
			break;
		case R.id.back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideKeyBoard(mMessageTextView);
	}

	private void handleResult(CommentHandler result,int statusCode) {
			// Any code other than e0000 shows the login-status error instead of touching the list.
			if ("e0000".equals(result.code)) {
				int resultSize = result.data.getList().size();
				int total = result.data.getTotal();
				// A load reply with items is added at position -1 and may enable pull-up. An empty
				// reply turns pull-up off once the adapter already holds total items, e.g. total
				// 12 with 12 shown.
				if (statusCode == 1048582) {
					if (resultSize > 0) {
						mAdapter.addDatas(result.data.getList(), -1);
						mAdapter.notifyDataSetChanged();
						switchListViewMode();
					} else if (total == mAdapter.getCount()) {
						mListView.setMode(Mode.DISABLED);
						ToastUtils
								.showShortToast(
										mCurrentActivity,
										R.string.response_pulltorefresh_no_more);
					}
				}

				// A post reply is added at position 0 and the input is cleared, which also
				// disables Send through the TextWatcher.
				if (statusCode == 1048583) {
					mAdapter.addDatas(result.data.getList(), 0);
					mAdapter.notifyDataSetChanged();
					switchListViewMode();
					mMessageTextView.setText("");
					closeDialog();
				}
			} else {
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.response_error_login_status);
			}
		closeDialog();
		mListView.onRefreshComplete();
	}
	
	/**
	 * Looks up the stored album for this media's g_album_id and reads its current discussion
	 * total.
	 */
	private void updateTotalCountAndRefreshUi(int count,boolean isAddNew){
		Album album = (Album) mAlbumDbUtils
				.queryAlbumByGlobalId(media.getG_album_id())
				.get(0);
		int oldCount = album.getTotal_discussions();
	}
	
	/**
	 * Posts the comment; the reply comes back tagged 1048583, which handleResult treats as a new
	 * comment.
	 */
	private void postCommentMsg(int g_media_id,String content,String type) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_media_id", g_media_id + "");
		params.put("content", content);
		params.put("type", type);
		AppContext.getInstance().mNetManager.sendPostRequest("album/discussions", params,1048583);
	}

	/**
	 * Requests comments relative to discussion_id; the code 1048582 routes the reply to the load
	 * branch of handleResult.
	 */
	private void getCommentMsg(int g_media_id, int discussion_id, String type) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_media_id", g_media_id + "");
		params.put("type", type);
		params.put("discussion_id", discussion_id + "");

		AppContext.getInstance().mNetManager.sendGetRequest("album/discussions", params,1048582);
	}

	private void showDialog() {
		// The dialog is created once and reused; only its message is reset on each show.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consuming Back keeps the dialog up until a reply dismisses it; other keys
					// are passed on.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
		mDialog.setMessage(mCurrentActivity.getString(R.string.tips_message_sending));
		mDialog.show();
	}

	private void closeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void switchListViewMode() {
		// Pull-up is enabled only when more than 9 comments are shown, e.g. 10 enables it; with
		// fewer the mode is left as it is.
		if (mAdapter.getCount() > 9) {
			mListView.setMode(Mode.PULL_UP_TO_REFRESH);
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param v
	 *            当前输入的EditText
	 */
	public void hideKeyBoard(EditText v) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The EditText's window token tells the input manager which window's keyboard to hide.
		imm.hideSoftInputFromWindow(v
				.getWindowToken(), 0);

	}
	
	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}
}
