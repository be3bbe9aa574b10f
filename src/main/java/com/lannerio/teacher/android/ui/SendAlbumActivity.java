/*
 * Builds the screen for publishing a local album, either a set of photos or a single video. The
 * screen is chosen by the launching intent's "allpics" list. With that list, the photos go into a
 * pager. Without it, the "video" path goes into a looping MediaPlayer drawn on a SurfaceView, and
 * Back asks before leaving. Sending needs a title. It saves the album through AlbumDbUtils, sends
 * two broadcasts, starts UploadService with the album and closes the screen.
 */
package com.lannerio.teacher.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.db.common.Album;
import com.lannerio.teacher.android.db.common.AlbumDbUtils;
import com.lannerio.teacher.android.service.UploadService;
import com.lannerio.teacher.android.ui.widget.AlbumViewPager;
import com.lannerio.teacher.android.utils.DialogFactory;
import com.lannerio.teacher.android.utils.DialogFactory.WarningDialogListener;
import com.lannerio.teacher.android.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

public class SendAlbumActivity extends BaseActivity implements
		OnClickListener, OnPreparedListener, OnErrorListener,
		OnCompletionListener, Callback, WarningDialogListener {
	private AlbumViewPager mAlbumViewPager;
	private Button mBtnSend ;
	private TextView title_name ;
	private ImageButton back_button ;
	private EditText  mTextView , mTitleView;
	private Album mAlbum ;
	private List<String> allPicPaths;
	private Dialog mQuitDialog;
	private SurfaceView mSurfaceView ;
	private MediaPlayer mMediaPlayer ;
	private SurfaceHolder mHolder ;
	private String videodirpath ;
	/**
	 * Set on the first surfaceCreated so prepareAsync runs once per player, even if the surface is
	 * created again.
	 */
	private boolean mPrepareStarted = false ;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_sendalbum_layout;
	}

	@Override
	protected void findViewById() {
		mTitleView = (EditText) findViewById(R.id.et_title) ;
		mTextView = (EditText) findViewById(R.id.et_text) ;
		mAlbumViewPager = (AlbumViewPager) findViewById(R.id.pager_photos) ;
		
		mBtnSend = (Button) findViewById(R.id.send) ;
		mBtnSend.setOnClickListener(this);
		mBtnSend.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(R.id.title_name) ;
		back_button = (ImageButton) findViewById(R.id.back) ;
		back_button.setVisibility(View.VISIBLE);
		back_button.setOnClickListener(this);
		
		mSurfaceView = (SurfaceView) findViewById(R.id.video_preview) ;
	}
	
	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_allbum_publish);
	}
	
	private AlbumDbUtils mAlbumDbUtils ;
	@Override
	protected void initData(Bundle savedInstanceState) {
		mAlbumDbUtils =new AlbumDbUtils() ;
		 // A non-null "allpics" list picks photo mode; a null list falls through to video mode.
		 allPicPaths = getIntent().getStringArrayListExtra("allpics");
		 
		if(allPicPaths != null){
			mAlbum = Album.getLocalAlbumByLocalMedia(allPicPaths) ;
			init(false);
		}else{
			// The quit dialog exists only in video mode, which is the only mode in which
			// onBackPressed shows it.
			mQuitDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0,
					R.string.common_alert,
					R.string.camera_alertdialg_sendalbumwarning,
					R.string.common_goonedit,R.string.camera_video_rerecord, 0, 0, this, true);
			// The video path is read only when "allpics" is missing.
			videodirpath = getIntent().getStringExtra("video") ;
			mAlbum = Album.getLocalAlbumByLocalMedia(videodirpath) ;
			init(true) ;
		}
	}
	
	boolean mIsVideoAlbumType = false ;
	/**
	 * Stores the mode for onBackPressed and shows either the surface or the pager, never both.
	 */
	public void init(boolean isVideo){
		mIsVideoAlbumType = isVideo ;
		if(isVideo){
			mSurfaceView.setVisibility(View.VISIBLE);
			mAlbumViewPager.setVisibility(View.GONE);
			// The player and surface callback are set up only once, so calling init again does not
			// create a second player.
			if(mMediaPlayer == null){
				mMediaPlayer = new MediaPlayer();
				try {
					// With a null or empty album no data source is set. Later errors from
					// prepareAsync are caught only here and just printed.
					if(mAlbum != null && mAlbum.data.size() > 0){
					mMediaPlayer.setDataSource(mAlbum.data.get(0).getLocalpath());
					}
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
				mHolder = mSurfaceView.getHolder(); // 取得holder
				// Registering this activity makes surfaceCreated attach the display and start
				// preparing once the surface exists.
				mHolder.addCallback(this); // holder加入回调接口
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置类型
			}
			// A tap on the preview toggles pause and play. Playback never starts by itself,
			// because onPrepared does not call start.
			mSurfaceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mMediaPlayer != null){
						if(mMediaPlayer.isPlaying()){
							mMediaPlayer.pause();
						}else{
							mMediaPlayer.start();
						}
					}
				}
			});
			
			
		}else{
			mSurfaceView.setVisibility(View.GONE);
			mAlbumViewPager.setVisibility(View.VISIBLE);
			if(mAlbum != null){
				mAlbumViewPager.setMediaList(mAlbum.data);
				mAlbumViewPager.setIsLocal(true);
			}
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId() ;
		switch (viewid) {
		case R.id.back: // 后退
			onBackPressed();
			break;
		case R.id.send: // 发送
			// An empty title only shows a toast. The album is saved, broadcast and handed to the
			// upload service only when a title is present.
			if(!TextUtils.isEmpty(mTitleView.getText().toString())){
				mAlbum.setTitle(mTitleView.getText().toString());
				mAlbum.setText(mTextView.getText().toString());
				// The album is stored locally before the upload service gets it. The
				// "addlocal_album" broadcast carries the same album object in its bundle.
				mAlbumDbUtils.insertAlbum(mAlbum, true) ;
				Bundle bundle = new Bundle() ;
				bundle.putSerializable("albums", mAlbum);
				AppContext.getInstance().sendBroadcast("addlocal_album", 1048581, bundle);
				
				Intent intent = new Intent(this, UploadService.class) ;
				intent.putExtra("album", mAlbum);
				startService(intent);
				AppContext.getInstance().getBroadcast().sendBroadcast("album_save", 1048581) ;
				finish();
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.album_titlenotnull);
			}
			break;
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
		// Moves to 1 ms without starting playback, so the video stays paused until the surface is
		// tapped.
		mMediaPlayer.seekTo(1) ;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display must be attached before prepareAsync, and the surface exists only from this
		// callback on.
		mMediaPlayer.setDisplay(mSurfaceView.getHolder());
		if(!mPrepareStarted){
			mPrepareStarted = true ;
			mMediaPlayer.prepareAsync();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onWarningDialogOK(int id) {
	}

	/**
	 * The dialog's cancel-side button is the one labelled with the re-record string, and it closes
	 * this screen.
	 */
	@Override
	public void onWarningDialogCancel(int id) {
		finish();
	}

	@Override
	public void onWarningDialogMiddle(int id) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// In video mode Back opens the quit dialog instead of leaving. Photo mode leaves at once.
		if(mIsVideoAlbumType){
			mQuitDialog.show();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the player and clears the field, so later null checks such as the tap toggle
		// skip it.
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null ;
		}
		super.onDestroy();
	}
}
