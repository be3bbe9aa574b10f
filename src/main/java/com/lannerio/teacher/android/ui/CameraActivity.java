/*
 * Camera screen that takes a series of photos and shows the latest as a thumbnail with a running
 * count. The CameraControler owns the camera and the list of captured paths, and this activity
 * drives it from surface and lifecycle callbacks. It reports back through a Handler whose three
 * message kinds resize the preview, record a finished capture or report a failed one. Paths go
 * back to the caller as a result when camera_tag names SendNoticeActivity, and otherwise on to
 * SendAlbumActivity. Leaving with photos asks for confirmation, and confirming deletes the files.
 */
package com.lannerio.teacher.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.teacher.android.AppContext;
import com.lannerio.teacher.android.R;
import com.lannerio.teacher.android.utils.CameraControler;
import com.lannerio.teacher.android.utils.DialogFactory;
import com.lannerio.teacher.android.utils.LogUtils;
import com.lannerio.teacher.android.utils.ToastUtils;
import com.lannerio.teacher.android.utils.UIUtils;

import java.io.File;
import java.util.List;

/**
 * 照相
 * 
 */
public class CameraActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener, DialogFactory.WarningDialogListener {

	private static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Values of Message.what that mHandler switches on; arg1, arg2 and obj carry the data each
	 * case reads.
	 */
	public static final int WHAT_SET_PREVIEW_IMAGE = 0;
	public static final int WHAT_SET_CAPTURE_IAMGE = 1;
	public static final int WHAT_SET_CAPTURE_IAMGE_FAIL = 2;


	private SurfaceView mSurfaceView;

	private Button mCaptureBtn;

	private Button mSaveBtn;
	private Button mCancelBtn;
	private TextView mLeftPictureView;

	private SurfaceHolder mSurfaceHolder;

	private ImageView mCameraPictureView;
	private Dialog mQuitCameraDialog = null;

	private CameraControler mCameraControler;

	private Handler mHandler;

	/**
	 * Free-space threshold in bytes, equal to screen width times screen height. For example, a
	 * 1080x1920 screen gives 2,073,600 bytes; on a failed capture, less free space than this is
	 * reported as a full card rather than an image-processing failure.
	 */
	private int mLeftSmallestBytes;

	private RelativeLayout mAllPanel;

	private ImageButton mVideoBtn;

	/**
	 * Set when the video button opens the quit dialog, so that confirming goes on to the recorder
	 * instead of only closing; cancelling the dialog clears it.
	 */
	private boolean mIsGoToVideoRecorder;

	/**
	 * Picture limit passed in by the caller and read only when cameraTag is SendNoticeActivity. It
	 * stays 0 if the extras cannot be read.
	 */
	private int availableCount;
	private String cameraTag;//相机调用源的标志
	
	private SoundPool mSoundPool;
	private int soundId;
	
	private View mCover;

	//为了使拍照的时候画面更有冲击力
	Animation animation = new AlphaAnimation(1.0f - 0.2f, 0.0f);
	@Override
	protected int getLayoutId() {
		return R.layout.activity_camera_layout;
	}

	@Override
	protected void findViewById() {
		mCaptureBtn = (Button) this.findViewById(R.id.capture);
		mCaptureBtn.setOnClickListener(this);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceView.setDrawingCacheQuality(100);
		mSurfaceView.setDrawingCacheEnabled(true);

		mSurfaceHolder = mSurfaceView.getHolder();

		mSurfaceHolder.addCallback(this);
		// With push buffers the camera feeds the surface directly. The callback added above makes
		// surfaceCreated configure the camera once the surface exists.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);		
		mCameraPictureView = (ImageView) findViewById(R.id.camera_picture);
		mSaveBtn = (Button) findViewById(R.id.camera_save);
		mCancelBtn = (Button) findViewById(R.id.camera_cancel);
		mLeftPictureView = (TextView) findViewById(R.id.camera_leftpiccount);

		mSaveBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		mAllPanel = (RelativeLayout) findViewById(R.id.all_panel);
		mCover = findViewById(R.id.cover);
		
		// 小视频按钮
		mVideoBtn = (ImageButton) findViewById(R.id.video_button);
		mVideoBtn.setOnClickListener(this);

	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mLeftSmallestBytes = AppContext.mScreenWidth
				* AppContext.mScreenHeight;
        
		//拍照声音设置
		final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The music stream is set to half its maximum, rounded down, because the shutter sound
		// plays on that stream; for example, a maximum of 15 gives 7.
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = max / 2;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);

		// A pool with room for one stream; the shutter sound loaded here is played when the flash
		// animation starts.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = mSoundPool.load(mCurrentActivity, R.raw.camera_sound, 1);
		Intent intent = getIntent();
		if (intent != null) {
			// getExtras() returns null when the intent has no extras. The catch then leaves
			// cameraTag null and availableCount 0, which selects the SendAlbumActivity path.
			try {
				cameraTag = intent.getExtras().getString("camera_tag");
				availableCount = intent.getExtras().getInt("available_count");
			} catch (Exception e) {
				
			}			
		}

		// Shows a count of 0 and enables capture before any photo exists. mCameraControler is
		// still null at this point, which is why the send-notice branch checks it, while in the
		// other branch a count of 0 ends the test before the controller is touched.
		setCaptureImageAndLeftCount(null, 0);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);

		// One dialog serves cancel, back and the video button. Its OK and cancel come back through
		// onWarningDialogOK and onWarningDialogCancel, because this activity is passed as the
		// listener.
		mQuitCameraDialog = DialogFactory.createWarningDialog(mCurrentActivity,
				0,R.string.common_alert, R.string.camera_alertdialg_warning,
				R.string.common_notsave, R.string.common_gooncapture, 0, 0,
				this, true);

		// Created on the main thread, so messages posted to it from any thread are handled where
		// views may be changed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SET_PREVIEW_IMAGE:
					setPreviewImage(msg.arg1, msg.arg2);
					break;
				case WHAT_SET_CAPTURE_IAMGE:
					setCaptureImageAndLeftCount((String) msg.obj, msg.arg1);
					break;
				case WHAT_SET_CAPTURE_IAMGE_FAIL:
					// Capture is enabled again after a failure. If free space is above the
					// threshold, the image could not be processed; otherwise storage is treated as
					// full.
					mCaptureBtn.setEnabled(true);
					if (UIUtils.getAvailableSpaceInBytes() > mLeftSmallestBytes) {
						// 拍摄的图片处理失败了
						ToastUtils.showLongToast(mCurrentActivity,R.string.camera_bitmapcreatefail);
					} else {
						// 保存失败，内存满了
						ToastUtils.showLongToast(mCurrentActivity,R.string.camera_sdcardfull);
					}
					break;

				default:
					break;
				}
			}
		};

		// Created after mHandler because the controller is given it to post its results.
		mCameraControler = new CameraControler(mHandler, mCurrentActivity);
		
		// A 60 ms linear fade of the cover from alpha 0.8 to 0. The shutter sound plays as it
		// starts, and the cover is hidden again when it ends.
		animation.setDuration(60);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mSoundPool.play(soundId, 1, 1, 0, 0, 1);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mCover.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("album_save");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle resultData) {
		super.onReceive(action, resultCode, resultData);
		if (action.equalsIgnoreCase("album_save")) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is configured only once the surface exists; the other two surface callbacks
		// do nothing here.
		mCameraControler.configCamera(mSurfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.capture:
			//当前集合大小 >= 最大集合大小时去   发送界面
			if (mCameraControler.mAllPicPaths.size() >= 30) {
				Intent intent = new Intent(this, SendAlbumActivity.class);
				intent.putExtra("allpics",
						mCameraControler.mAllPicPaths);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
				break;
			}
			//开始动画
			mCover.setVisibility(View.VISIBLE);
			mCover.startAnimation(animation);
            //拍照
			mCameraControler.startImageCapture();
			// Stays disabled until the Handler reports success or failure, so taps cannot start
			// overlapping captures.
			mCaptureBtn.setEnabled(false);
			break;
		case R.id.camera_save:
			// With no photos nothing happens. With photos, a send-notice caller gets them back as
			// a result; otherwise SendAlbumActivity opens and this screen stays open.
			if (mCameraControler.mAllPicPaths.size() > 0) {
				if ("SendNoticeActivity"
						.equalsIgnoreCase(cameraTag)) {
					backToSendNoticeActivity();
					return;
				}
				Intent intent = new Intent(this, SendAlbumActivity.class);
				intent.putExtra("allpics",
						mCameraControler.mAllPicPaths);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
			}
			break;
		case R.id.camera_cancel:
			if (mCameraControler.mAllPicPaths != null
					&& mCameraControler.mAllPicPaths.size() > 0) {
				if (!mQuitCameraDialog.isShowing()) {
					mQuitCameraDialog.show();
				}
			} else {
				finish();
			}
			break;
		case R.id.video_button:
			// The flag is set before the check so that OK on the dialog leads on to the recorder.
			// With no photos, the screen goes straight to the recorder and closes.
			mIsGoToVideoRecorder = true;
			if (mCameraControler.mAllPicPaths != null
					&& mCameraControler.mAllPicPaths.size() > 0) {
				if (!mQuitCameraDialog.isShowing()) {
					mQuitCameraDialog.show();
				}
			} else {
				Intent intent = new Intent(this,
						MediaRecorderActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCameraControler.uiResume(mSurfaceView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCameraControler.uiPause();
	}

	private void setPreviewImage(int width, int height) {
		LogUtils.d(TAG, "setPreviewImage(width:" + width + ",height:" + height
				+ ")");
		ViewGroup.LayoutParams lParams = mSurfaceView.getLayoutParams();
		// Resizes the surface to the preview size that the controller reports in arg1 and arg2.
		lParams.width = width;
		lParams.height = height;
		mSurfaceView.setLayoutParams(lParams);
		mSurfaceView.invalidate();
	}

	/**
	 * count is the number of photos taken so far, from arg1. For a send-notice caller, reaching
	 * availableCount returns the photos at once; for example, with availableCount 3 the third
	 * capture ends the screen. Otherwise, reaching 30 opens SendAlbumActivity.
	 */
	private void setCaptureImageAndLeftCount(String filepath, int count) {
		// The save button is enabled only here, once at least one photo exists.
		if (count > 0) {
			mSaveBtn.setEnabled(true);
		}
		mCaptureBtn.setEnabled(true);
		if (filepath != null) {
			AppContext.getInstance().mImageFetcher.loadImage(filepath,
					mCameraPictureView, null,true);
		}
		if ("SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
			 mLeftPictureView.setText(getString(R.string.camera_leftcount_sendnotice, count, availableCount));
			 if (count >= availableCount && mCameraControler != null
					 && mCameraControler.mAllPicPaths.size() > 0) {
				 backToSendNoticeActivity();
			 }
		} else {
			mLeftPictureView
					.setText(getString(R.string.camera_leftcount, count));
			if (count >= 30 && mCameraControler.mAllPicPaths.size() > 0) {
				Intent intent = new Intent(this, SendAlbumActivity.class);
				intent.putExtra("allpics",
						mCameraControler.mAllPicPaths);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
			}
		}
		
	}

	@Override
	public void onWarningDialogOK(int dialogid) {
		// Files are deleted off the main thread, and the screen finishes without waiting for the
		// deletion.
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteFile(mCameraControler.mAllPicPaths);
			}
		}).start();
		if (mIsGoToVideoRecorder) {
			Intent intent = new Intent(this,
					MediaRecorderActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onWarningDialogCancel(int dialogid) {
		// Clearing the flag means a later OK from the cancel or back path only closes the screen.
		mIsGoToVideoRecorder = false;
	}

	@Override
	public void onWarningDialogMiddle(int dialogid) {

	}

	@Override
	public void onBackPressed() {
		if (mCameraControler.mAllPicPaths != null
				&& mCameraControler.mAllPicPaths.size() > 0) {
			if (!mQuitCameraDialog.isShowing()) {
				mQuitCameraDialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void deleteFile(List<String> allfilepaths) {
		// Synchronizes on the list so that code locking the same list waits during the walk; files
		// that no longer exist are skipped.
		synchronized (allfilepaths) {
			if (allfilepaths != null && allfilepaths.size() > 0) {
				for (String path : allfilepaths) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	private void backToSendNoticeActivity() {
		Intent intent = new Intent();
		// The calling activity reads the paths from this extra. Finishing right after setResult
		// delivers the result to it.
		intent.putExtra("sendnotice_insert_pics",
				mCameraControler.mAllPicPaths);
		setResult(RESULT_OK, intent);
		finish();
	}
}
