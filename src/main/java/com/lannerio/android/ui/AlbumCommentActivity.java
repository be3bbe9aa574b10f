/*
 * Shows one album media item, with its photo or cover, title and description, above a list of its
 * comments, and lets the user post a new comment. Requests go through NetManager with a type code:
 * 1048582 for loading and 1048583 for posting. Replies reach onReceive under the "album_discuss"
 * action, and handleResult sorts them by that code. Loaded pages are appended, and a posted
 * comment is inserted at the top. Both kinds of success save the server's total as the media's
 * comment count; a post also adds one to the album's stored count and broadcasts the album.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.db.common.MediaDbUtils;
import com.lannerio.android.net.handler.CommentHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.AlbumCommentAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.StringUtils;
import com.lannerio.android.utils.ToastUtils;

import java.util.TreeMap;

public class AlbumCommentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ImageLoader.ImageLoaderProvider {

	private ImageButton back;
	private TextView title;
	/**
	 * Pull-to-refresh list whose pull-up gesture loads the next page of comments. It starts
	 * DISABLED and is switched on only by switchListViewMode.
	 */
	private PullToRefreshListView mListView;
	private Button mBtnSend;
	private EditText mMessageTextView;
	private ImageView mCommentPhoto;
	private TextView albumTitle;
	private TextView albumDescribe;
	private Media media;
	/**
	 * Media kind taken from the intent. It is sent with every request, and the value "video" shows
	 * the play icon.
	 */
	private String type;
	private String mAlbumTitle;
	private String mAlbumDescribe;
	private ImageLoader mImageLoader;
	private ImageView mPlayicon;
	private AlbumCommentAdapter mAdapter;
	private ProgressDialog mDialog;
	private MediaDbUtils mMediaDbUtils;
	private AlbumDbUtils mAlbumDbUtils;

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
		// Send starts disabled. The watcher below enables it only while the trimmed text is
		// non-empty, so input like "  " keeps it off.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() > 0) {
					mBtnSend.setEnabled(true);
				} else {
					mBtnSend.setEnabled(false);
				}
			}
		});
		initListView();
	}

	private void initListView() {
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<RefreshListView> refreshView) {
						setPulltoRefreshTime(refreshView);
						int discuss_id;
						// Uses the last item's discussion_id as the cursor for the next page. This
						// needs at least one item, which holds because pull-up is enabled only
						// once the list has more than nine.
						int position = mAdapter.getCount() - 1;
						discuss_id = mAdapter.getItem(position)
								.getDiscussion_id();
						getCommentMsg(media.getG_media_id(), discuss_id, type);
					}

				});
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		display.getRotation();
		ListView actualListView = mListView.getRefreshableView();
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView.setScrollingCacheEnabled(false);
		actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initTitle() {
		title.setText(R.string.title_album_comment);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Replies to both comment requests arrive under this one action.
		filter.addAction("album_discuss");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAlbumDbUtils = new AlbumDbUtils();
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.image_in_loading);
		Intent intent = getIntent();
		media = (Media) intent.getSerializableExtra("album_comment_media");
		// Without a Media extra nothing can be loaded, so the screen shows a toast and finishes
		// before any further setup.
		if (media == null) {
			ToastUtils.showShortToast(mCurrentActivity, R.string.data_geterror);
			finish();
			return;
		}
		type = intent.getExtras().getString("album_comment_type");
		mAlbumTitle = intent.getStringExtra("album_title");
		mAlbumDescribe = intent.getStringExtra("album_describe");
		initCommentTitle();
		setAdapter();
		// First page request. It passes -1 as discussion_id because no item exists yet to page
		// from.
		getCommentMsg(media.getG_media_id(), -1, type);
		mMediaDbUtils = new MediaDbUtils();
	}

	private void initCommentTitle() {
		// A photo shows its own url, and any other media type shows its cover url. An empty url
		// leaves the image view unset.
		if (!TextUtils.isEmpty(media.getType())
				&& media.getType().equals("photo")) {
			if (!TextUtils.isEmpty(media.getUrl())) {
				mImageLoader.get(media.getUrl(), mCommentPhoto);
			}
		} else {
			if (!TextUtils.isEmpty(media.getCover_url())) {
				mImageLoader.get(media.getCover_url(), mCommentPhoto);
			}
		}
		if ("video".equals(type)) {
			mPlayicon.setVisibility(View.VISIBLE);
		}
		albumTitle = (TextView) findViewById(R.id.comment_album_title);
		albumDescribe = (TextView) findViewById(R.id.comment_album_preview);
		// An empty description falls back to a placeholder string.
		if (!TextUtils.isEmpty(mAlbumDescribe)) {
			albumDescribe.setText(mAlbumDescribe);
		} else {
			albumDescribe.setText(R.string.albumcomment_photo_no_description);
		}
		albumTitle.setText(mAlbumTitle);
	}

	private void setAdapter() {
		mAdapter = new AlbumCommentAdapter(mCurrentActivity, mImageLoader);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// Every broadcast ends the refresh animation and, through closeDialog below, closes the
		// sending dialog, whatever the outcome.
		mListView.onRefreshComplete();
		// Type 1048580 under this action, or any other action, is shown as a network error instead
		// of being parsed.
		if (action.equals("album_discuss")
				&& type != 1048580) {
			CommentHandler handler = (CommentHandler) bundle
					.get("album_discuss");
			handleResult(handler, type);
		} else {
			ToastUtils.showShortToast(mCurrentActivity,
					R.string.network_exception);
		}
		closeDialog();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			String messageString = mMessageTextView.getText().toString();
			// When StringUtils.checkString returns true for the text, a toast is shown and nothing
			// is sent.
			if (StringUtils.checkString(messageString)) {
				ToastUtils.showShortToast(mCurrentActivity,
						R.string.comment_content_is_null);
			} else {
				// Strips trailing line breaks only, so "nice\n\n" becomes "nice"; inner newlines
				// stay.
				messageString = messageString.replaceAll("\n*$", "");
				postCommentMsg(media.getG_media_id(), messageString, type);
				// The dialog swallows BACK until onReceive closes it.
				showDialog();
				hideKeyBoard(mMessageTextView);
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

	/**
	 * type is the request code echoed back: 1048582 is a page load from getCommentMsg, and 1048583
	 * is a post from postCommentMsg.
	 */
	private void handleResult(CommentHandler handler, int type) {
		if ("e0000".equals(handler.code)) {
			int size = handler.data.getList().size();
			int total = handler.data.getTotal();
			if (type == 1048582) {
				// A non-empty page is appended with position -1 and may turn paging on. An empty
				// page whose total equals the number of items held means all comments are loaded,
				// so paging is turned off with a no-more toast.
				if (size > 0) {
					mAdapter.addDatas(handler.data.getList(), -1);
					mAdapter.notifyDataSetChanged();
					switchListViewMode();
				} else if (total == mAdapter.getCount()) {
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					ToastUtils.showShortToast(mCurrentActivity,
							R.string.response_pulltorefresh_no_more);
				}
			}
			if (type == 1048583) {
				// The posted comment comes back in the list and is inserted at index 0. Then the
				// album count is raised and the input cleared.
				mAdapter.addDatas(handler.data.getList(), 0);
				mAdapter.notifyDataSetChanged();
				updateTotalCountAndRefreshUi();
				switchListViewMode();
				mMessageTextView.setText("");
				closeDialog();
			}
			// 此处没有return
			media.setDiscussions(total);
			// Runs for both request codes and stores the server total as the media's comment
			// count; for example, a total of 12 saves 12.
			mMediaDbUtils.updateMedia(media);
		} else {
			// Any code other than "e0000" shows the login-status error toast.
			ToastUtils.showShortToast(mCurrentActivity,
					R.string.response_error_login_status);
		}
		closeDialog();
		mListView.onRefreshComplete();
	}

	private void updateTotalCountAndRefreshUi() {
		// Takes the first album matching the media's global album id and adds one to its stored
		// comment count, so 4 becomes 5. It then saves the album and broadcasts it under
		// "albumwall_refresh_commentcount" with code 1048581.
		Album album = (Album) mAlbumDbUtils.queryAlbumByGlobalId(
				media.getG_album_id()).get(0);
		int commentCount = album.getTotal_discussions();
		album.setTotal_discussions(commentCount + 1);
		mAlbumDbUtils.updateAlbumt(album);
		Bundle bundle = new Bundle();
		bundle.putSerializable("album_discuss", album);
		AppContext.getInstance().sendBroadcast(
				"albumwall_refresh_commentcount",
				1048581, bundle);
	}

	private void postCommentMsg(int g_media_id, String content, String type) {
		// Sends g_media_id, content and type as string fields; the reply is matched by code
		// 1048583.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_media_id", String.valueOf(g_media_id));
		params.put("content", content);
		params.put("type", type);
		AppContext.getInstance().mNetManager.sendPostRequest(
				"album/discussions", params,
				1048583);
	}

	private void getCommentMsg(int g_media_id, int discussion_id, String type) {
		// discussion_id is -1 on the first load and the last shown item's id when paging.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_media_id", String.valueOf(g_media_id));
		params.put("type", type);
		params.put("discussion_id", String.valueOf(discussion_id));
		AppContext.getInstance().mNetManager.sendGetRequest(
				"album/discussions", params,
				1048582);
	}

	private void showDialog() {
		// Created once. The key listener consumes BACK, so that key cannot dismiss the dialog
		// while a comment is sending.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
		mDialog.setMessage(mCurrentActivity
				.getString(R.string.tips_message_sending));
		mDialog.show();
	}

	private void closeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void switchListViewMode() {
		// More than nine items, that is ten or more, turns pull-up paging on. This method never
		// turns it off.
		if (mAdapter.getCount() > 9) {
			mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		}
	}

	public void hideKeyBoard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	// 刷新更新时间的显示
	private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView) {
		// Formats the current time, showing date and time with abbreviated fields, for the list's
		// last-updated label.
		String label = DateUtils.formatDateTime(
				getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}
}
