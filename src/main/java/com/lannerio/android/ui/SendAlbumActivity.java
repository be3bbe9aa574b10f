/*
 * Publishes a new album from captured media. An "allpics" path list in the intent yields a photo
 * album shown in a pager. Without it, a video path and its capture image yield a video album,
 * previewed in a SurfaceView by a looping MediaPlayer whose prepare starts once the surface
 * exists. Send needs a non-empty title; it then fills in text, scope, count and class id, stores
 * the album locally, sends broadcasts, starts UploadService and finishes. Publish scopes come from
 * the database or a resource array, with the default title moved to index 0. Back shows a quit
 * warning for video and returns to CameraActivity for photos.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.PublishScope;
import com.lannerio.android.db.common.PublishScopeDbUtils;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.ui.widget.AlbumViewPager;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendAlbumActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback,
		DialogFactory.WarningDialogListener {
	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mHolder;
	private EditText mTitleView, mTextView;
	private String videodirpath;
	private ImageButton back_button;
	private TextView title_name;
	private Button mBtnSend;
	private List<String> allPicPaths;
	private String videoPath;
	private String captureImgPath;
	private Album mAlbum;
	private AlbumViewPager mAlbumViewPager;
	private AlbumDbUtils mAlbumDbUtils;
	private Dialog mQuitDialog;
	private TextView mPublishScope;
	private String[] mDefaultScopeTitles;
	private Map<String, String> mDefaultScopes;
	private String mCurrentScope;
	private Dialog mPublishScopeDialog;
	private PublishScopeDbUtils mPublishSopeDbutils;
	private Button mLimits;
	/**
	 * Set by init. It decides whether back shows the quit dialog, which is created only in video
	 * mode.
	 */
	boolean mIsVideoAlbumType = false;
	/**
	 * Guards against a second prepareAsync if the surface is created again.
	 */
	private boolean mPrepareStarted = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sendalbum_layout;
	}

	@Override
	protected void findViewById() {
		mTitleView = (EditText) findViewById(R.id.et_title);
		mTextView = (EditText) findViewById(R.id.et_text);
		mAlbumViewPager = (AlbumViewPager) findViewById(R.id.pager_photos);
		mBtnSend = (Button) findViewById(R.id.send);
		mBtnSend.setOnClickListener(this);
		mBtnSend.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(R.id.title_name);
		back_button = (ImageButton) findViewById(R.id.back);
		back_button.setVisibility(View.VISIBLE);
		back_button.setOnClickListener(this);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_preview);
		mPublishScope = (TextView) findViewById(R.id.tv_publishscope);
		mPublishScope.setOnClickListener(this);
		UIUtils.setViewSize(mSurfaceView, AppContext.getInstance().mScreenWidth
				- UIUtils.dip2px(mCurrentActivity, 20.0F));
		UIUtils.setViewSize(mAlbumViewPager, AppContext.getInstance().mScreenWidth
				- UIUtils.dip2px(mCurrentActivity, 20.0F));

	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_allbum_publish);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAlbumDbUtils = new AlbumDbUtils();
		allPicPaths = getIntent().getStringArrayListExtra("allpics");
		if (allPicPaths != null) {
			// In photo mode mQuitDialog is never created; it is only shown when mIsVideoAlbumType
			// is true.
			mAlbum = Album.getLocalAlbumByLocalMedia(allPicPaths);
			init(false);
		} else {
			// The dialog's cancel callback, onWarningDialogCancel, finishes the activity.
			mQuitDialog = DialogFactory
					.createWarningDialog(
							mCurrentActivity,
							0,
							R.string.common_alert,
							R.string.camera_alertdialg_sendalbumwarning,
							R.string.common_goonedit,
							R.string.camera_video_rerecord, 0, 0, this, true);
			videoPath = getIntent().getStringExtra("album_media_video_path");
			captureImgPath = getIntent().getStringExtra(
					"album_media_video_capture");
			mAlbum = Album
					.getLocalAlbumByLocalMedia(videoPath, captureImgPath);
			init(true);
		}
		mDefaultScopes = new HashMap<String, String>();
		mPublishSopeDbutils = new PublishScopeDbUtils();
		initPublishScope();
		// mPublishScopeIndex starts at 0, and sortScopes puts the default title at index 0, so the
		// default is shown first.
		mPublishScope.setText(mDefaultScopeTitles[mPublishScopeIndex]);// 设置默认权限
		// The class id read here is stamped onto the album when it is sent.
		claseId = AppContext.getInstance().mAccountManager.getClassId();
	}

	public void init(boolean isVideo) {
		mIsVideoAlbumType = isVideo;
		if (isVideo) {
			mSurfaceView.setVisibility(View.VISIBLE);
			mAlbumViewPager.setVisibility(View.GONE);
			// The player is built only once. Its data source is set only when the album has media,
			// and exceptions are printed without stopping setup.
			if (null == mMediaPlayer) {
				mMediaPlayer = new MediaPlayer();
				try {
					if (mAlbum != null && mAlbum.data.size() > 0)
						mMediaPlayer.setDataSource(mAlbum.data.get(0)
								.getLocalpath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(true);

				// Preparation waits for the surface callback, because the display must be attached
				// before prepareAsync.
				mHolder = mSurfaceView.getHolder();
				mHolder.addCallback(this);
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			// Tapping the preview toggles between play and pause.
			mSurfaceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
						} else {
							mMediaPlayer.start();
						}
					}
				}
			});
		} else {
			mSurfaceView.setVisibility(View.GONE);
			mAlbumViewPager.setVisibility(View.VISIBLE);
			if (mAlbum != null) {
				mAlbumViewPager.setMediaList(mAlbum.data);
				mAlbumViewPager.setIsLocal(true);
				mAlbumViewPager.isUploading(true);
			}
		}

	}
	
	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		super.onReceive(action, resultCode, bundle);
		if ("send_album_delete_all_photo".equalsIgnoreCase(action)) {
			finish();
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("send_album_delete_all_photo");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.send) {
			// An empty title blocks sending and shows a toast instead.
			if (!TextUtils.isEmpty(mTitleView.getText().toString())) {
				mAlbum.setTitle(mTitleView.getText().toString());
				mAlbum.setText(mTextView.getText().toString());
				// The scope value is looked up through the title at mPublishScopeIndex.
				mAlbum.setScope(mDefaultScopes
						.get(mDefaultScopeTitles[mPublishScopeIndex]));
				// 图片大小=总张数
				if (mAlbumViewPager.mAllMedias != null)
					mAlbum.setNumbers(mAlbumViewPager.mAllMedias.size());
				// The album is stored locally before the broadcasts and the upload service see it.
				mAlbum.resetMediaClentId();
				mAlbum.setClase_id(claseId);
				mAlbumDbUtils.insertAlbum(mAlbum, true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("albums", mAlbum);

				AppContext.getInstance().sendBroadcast(
						"send_allbum", 1048581,
						null);

				AppContext.getInstance().sendBroadcast(
						"addlocal_album", 1048581,
						bundle);
				Intent intent = new Intent(this, UploadService.class);
				intent.putExtra("album", mAlbum);
				startService(intent);
				AppContext.getInstance()
						.getBroadcast().sendBroadcast(
								"album_save",
								1048581);
				// Disabled so a second tap can't send again before finish takes effect.
				mBtnSend.setEnabled(false);
				finish();
			} else {
				ToastUtils.showLongToast(mCurrentActivity,
						R.string.album_titlenotnull);
			}
		} else if (i == R.id.tv_publishscope) {
			showPublishScopeDialog(mPublishScopeIndex);
		} else if (i == R.id.back) {
			if (mIsVideoAlbumType) {
				mQuitDialog.show();
			} else
				backToCameraActivity();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Moves to 1 ms without starting playback; playback begins only when the surface is
		// tapped.
		mMediaPlayer.seekTo(1);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is attached first, then preparation starts at most once.
		mMediaPlayer.setDisplay(mSurfaceView.getHolder());
		if (!mPrepareStarted) {
			mPrepareStarted = true;
			mMediaPlayer.prepareAsync();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected void onDestroy() {
		if (mMediaPlayer != null) {
			// The reference is set to null after release so later checks skip the released player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onWarningDialogOK(int id) {

	}

	@Override
	public void onWarningDialogCancel(int id) {
		finish();
	}

	@Override
	public void onWarningDialogMiddle(int id) {

	}

	/**
	 * An index into mDefaultScopeTitles; 0 is the default scope after sortScopes.
	 */
	private int mPublishScopeIndex = 0;
	PublishScopeClickListener mPublishScopeClickListener = new PublishScopeClickListener();

	private class PublishScopeClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped row's position in mDefaultScopeTitles, so the title, scope and
			// index stay aligned.
			mPublishScopeIndex = which;
			mPublishScope.setText(mDefaultScopeTitles[which]);
			mCurrentScope = mDefaultScopes.get(mDefaultScopeTitles[which]);
			mPublishScopeDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// In video mode only the warning appears. In photo mode backToCameraActivity already calls
		// finish before the default back handling.
		if (mIsVideoAlbumType) {
			mQuitDialog.show();
		} else {
			backToCameraActivity();

			super.onBackPressed();
		}
	}

	/**
	 * 功 能: 初始化默认的发布权限
	 */
	private void initPublishScope() {
		List<PublishScope> mScopes = mPublishSopeDbutils.queryAllPublishScope();
		// Scopes from the database take priority. The resource fallback splits each entry on an
		// escaped pipe, because split takes a regex.
		if (mScopes != null && mScopes.size() > 0) {
			for (PublishScope publishScope : mScopes) {
				mDefaultScopes.put(publishScope.getTitle(),
						publishScope.getScope());
			}
		} else {
			String[] scopes = getResources().getStringArray(
					R.array.album_defaultscopes);
			for (String string : scopes) {
				String[] values = string.split("\\|");
				mDefaultScopes.put(values[0], values[1]);
			}
		}
		// HashMap key order is not defined, which is why sortScopes must move the default title to
		// the front.
		mDefaultScopeTitles = new String[0];
		mDefaultScopeTitles = mDefaultScopes.keySet().toArray(
				mDefaultScopeTitles);
		sortScopes();
	}

	/**
	 * 功 能:弹出发布权限窗口
	 */
	private void showPublishScopeDialog(int defaultchecked) {
		// Any dialog still showing is cancelled before a new one is built with the current choice
		// checked.
		if (mPublishScopeDialog != null && mPublishScopeDialog.isShowing())
			mPublishScopeDialog.cancel();
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setSingleChoiceItems(mDefaultScopeTitles, defaultchecked,
				mPublishScopeClickListener);
		mPublishScopeDialog = builder.create();
		mPublishScopeDialog.show();
	}

	private void sortScopes() {
		String defaultScope = getString(R.string.album_defaultscope);
		int tempIndex = 0;
		// Finds the last index whose title equals the default and swaps it with index 0. For
		// example [A, D, B] with default D gives tempIndex 1, then [D, A, B]. If the default is
		// absent or already first, nothing changes.
		for (int i = 0; i < mDefaultScopeTitles.length; i++) {
			if (mDefaultScopeTitles[i].equals(defaultScope)) {
				tempIndex = i;
			}
		}
		if (tempIndex != 0) {
			mDefaultScopeTitles[tempIndex] = mDefaultScopeTitles[0];
			mDefaultScopeTitles[0] = defaultScope;
		}
	}

	public void backToCameraActivity() {
		// The current album goes back to CameraActivity with FLAG_ACTIVITY_SINGLE_TOP, and this
		// page finishes before the start call.
		Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
		intent.putExtra("album", mAlbum);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		finish();
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

	private int claseId = 0;

}
